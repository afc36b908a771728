/*
 * Final step of password recovery: it receives the phone and verification code from the launching
 * intent, checks the two new-password fields, and posts them to the recovery endpoint. On success
 * it returns to LoginActivity; on failure it shows the server's error message and stays on this
 * screen.
 */
package com.project.dlcat.login;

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
import com.project.dlcat.base.ResponseUtils;
import com.project.dlcat.utils.InputValidator;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;

import org.json.JSONObject;

/**
 * 账户找回-重设登陆密码
 *
 */
public class ResetPasswordActivity extends BaseActivity {

    @ViewInject(R.id.et_first_password)
    private EditText firstPasswordInput;

    @ViewInject(R.id.et_second_password)
    private EditText secondPasswordInput;

    /**
     * Both come from intent extras set by the previous recovery screen and are sent unchanged with
     * the reset request.
     */
    private String phone;

    private String code;

    @Override
    public int getContentView() {
        return R.layout.activity_reset_password;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.reset_password);
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
    }

    @OnClick(R.id.btn_finish_set)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish_set:
                // Inputs are trimmed, so leading and trailing spaces never become part of the
                // password.
                String password1 = firstPasswordInput.getText().toString().trim();
                String password2 = secondPasswordInput.getText().toString().trim();
                // Checks run in order (empty, mismatch, format), and the first failure shows its
                // message and stops. For example, "abc" against "abd" reports the mismatch and
                // never reaches the format check.
                if (TextUtils.isEmpty(password1) || TextUtils.isEmpty(password2)) {
                    ToastUtil.showShortMessage(this, "请输入新密码");
                    return;
                }

                if (!password1.equals(password2)) {
                    ToastUtil.showResMessage(this, R.string.input_twice_error);
                    return;
                }

                if (!InputValidator.isValidPassword(password1)) {
                    ToastUtil.showResMessage(this, R.string.pwd_error_tip);
                    return;
                }
                // The two entries are equal at this point, so only one is passed and it is sent as
                // both new and confirm password.
                resetPassword(password1);
                break;
        }
    }

    private void resetPassword(String password) {
        showProgressDialog(false);
        RequestParams params = new RequestParams();
        params.put("code", code);
        params.put("type", "1");
        params.put("username", phone);
        params.put("new_password", password);
        params.put("confirm_password", password);
        HttpClient.getInstance().post(context, "https://api.app-service.example/phone/member/editRecoverPwd", params, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                Intent intent = new Intent(context, LoginActivity.class);
                // With CLEAR_TOP, if a LoginActivity is already in the back stack, the activities
                // above it are removed and it comes to the front instead of a second copy being
                // stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                closeProgressDialog();
                ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, errorResponse));
            }
        });
    }
}
