/*
 * Collects a real name and an ID number and submits them with the current login token. The
 * "need_top" extra picks the mode. True, the default, is the sign-up chain: close or skip goes to
 * MainActivity, and success moves on to RegisterBindCardActivity. False hides the top area and the
 * skip link, relabels the button, and on success returns RESULT_OK to the caller.
 */
package com.project.dlcat.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.project.dlcat.R;
import com.project.dlcat.http.HttpClient;
import com.project.dlcat.http.JsonCallback;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.LoginInfoHolder;
import com.project.dlcat.base.ResponseUtils;
import com.project.dlcat.main.MainActivity;
import com.project.dlcat.utils.IdCardValidator;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;

import org.json.JSONObject;

public class NameAuthActivity extends BaseActivity {

    @ViewInject(R.id.et_name) private EditText nameInput;
    @ViewInject(R.id.et_id) private EditText idInput;
    /**
     * Defaults to true when the extra is absent, so GestureSettingActivity's launches use the
     * sign-up mode.
     */
    private boolean needTop = true;

    @Override
    public int getContentView() {
        return R.layout.activity_name_auth;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.safety);

        needTop = getIntent().getBooleanExtra("need_top", true);
        if (needTop) {
            setLeftImage(R.drawable.icon_close);
        } else {
            ((Button) findViewById(R.id.btn_next_step)).setText(R.string.finish);
            findViewById(R.id.name_top).setVisibility(View.GONE);
            findViewById(R.id.tv_ignore).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean titleLeftListener() {
        // Outside the sign-up chain the left control is not handled here.
        if(!needTop){
            return false;
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
        return true;
    }

    @OnClick({R.id.btn_next_step, R.id.tv_ignore})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next_step:
                String name = nameInput.getText().toString().trim();
                String idNum = idInput.getText().toString().trim();
                // The name only has to be non-empty after trimming, while the ID number must pass
                // IdCardValidator. Both failures show the same message.
                if (TextUtils.isEmpty(name) || !new IdCardValidator().validate(idNum)) {
                    ToastUtil.showResMessage(context, R.string.error_name_auth);
                } else {
                    submitRealName(name, idNum);
                }
                break;
            case R.id.tv_ignore:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
    }

    private void submitRealName(String name, String idNum) {
        showProgressDialog(false);
        RequestParams params = new RequestParams();
        // Needs LoginInfoHolder.loginInfo to be set by an earlier login, since it is read here
        // with no check.
        params.put("login_token", LoginInfoHolder.loginInfo.login_token);
        params.put("real_name", name);
        params.put("cert_no", idNum);
        HttpClient.getInstance().post(this, "https://api.appserver.example/phone/trust/setRealName", params, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject response) {
                closeProgressDialog();
                // The same flag as in initActivity picks the next step: continue the sign-up
                // chain, or report success back to the caller.
                if (needTop) {
                    startActivity(new Intent(context, RegisterBindCardActivity.class));
                } else {
                    setResult(RESULT_OK);
                }
                finish();
            }

            @Override
            public void onFailure(int code, Throwable error, JSONObject failData) {
                closeProgressDialog();
                ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, failData));
            }
        });
    }
}
