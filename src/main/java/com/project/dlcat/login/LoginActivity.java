/*
 * Signs in with a typed account and password, and links to registration and password recovery. A
 * successful login puts the parsed user in LoginInfoHolder, saves the credentials that
 * GestureLoginActivity reuses, clears the saved gesture and returns RESULT_OK to the caller. The
 * "toMain" extra, set by GestureLoginActivity after too many wrong gestures, makes this screen
 * also open MainActivity.
 */
package com.project.dlcat.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.project.dlcat.R;
import com.project.dlcat.http.HttpClient;
import com.project.dlcat.http.JsonCallback;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.LoginInfoHolder;
import com.project.dlcat.base.ResponseUtils;
import com.project.dlcat.main.MainActivity;
import com.project.dlcat.utils.ConfigPrefs;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;
import com.qiyukf.unicorn.api.Unicorn;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.et_user_account) private EditText accountInput;
    @ViewInject(R.id.et_user_password) private EditText passwordInput;
    /**
     * Read from "toMain" and false when the extra is absent. In that case only the RESULT_OK
     * result tells the caller about the login.
     */
    private boolean openMainAfterLogin = false;

    @Override
    public int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.login);
        openMainAfterLogin = getIntent().getBooleanExtra("toMain", false);
    }

    @OnClick({R.id.btn_login, R.id.tv_register, R.id.tv_forget_pwd})
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterStepOneActivity.class));
                break;
            case R.id.tv_forget_pwd:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
            case R.id.btn_login:
                // Both values are trimmed, so input made only of spaces counts as empty and is
                // rejected below.
                final String account = accountInput.getText().toString().trim();
                final String password = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                    ToastUtil.showResMessage(this, R.string.account_or_pwd_null);
                } else {
                    loginWithAccount(account, password);
                }
                break;
        }
    }

    private void loginWithAccount(final String account, final String password) {
        showProgressDialog(false);
        RequestParams params = new RequestParams();
        params.put("member_name", account);
        params.put("password", password);
        params.put("type", "2");
        params.put("phone_type", "1");
        HttpClient.getInstance().post(context, "https://api.appserver.example/phone/member/login", params, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject response) {
                closeProgressDialog();
                LoginInfoHolder.loginInfo = (LoginInfoBean) ResponseUtils.parseData(response, LoginInfoBean.class);
                ConfigPrefs.getInstance(context).putString("user_phone", account);
                ConfigPrefs.getInstance(context).putString("user_pwd", password);
                // With the gesture cleared, GestureSettingActivity treats its next visit as
                // creating a new gesture.
                ConfigPrefs.getInstance(context).putString("gesture_pwd", "");
                Unicorn.setUserInfo(null);

                if (openMainAfterLogin) {
                    startActivity(new Intent(context, MainActivity.class));
                }
                // Set in both branches, so a caller waiting for a result learns of the login even
                // when MainActivity is also opened.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, Throwable error, JSONObject failData) {
                // The screen stays open with its inputs, so the user can correct them and retry.
                closeProgressDialog();
                ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, failData));
            }
        });
    }
}
