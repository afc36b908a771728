/*
 * First registration step. Checks the phone number and the password pair locally and hands them to
 * RegisterStepTwoActivity, with no request made here. The agreement link opens a web page through
 * UrlUtil.
 */
package com.project.dlcat.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.utils.InputValidator;
import com.project.dlcat.utils.UrlUtil;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;

public class RegisterStepOneActivity extends BaseActivity {

    @ViewInject(R.id.et_phone) private EditText phoneInput;
    @ViewInject(R.id.et_one_password) private EditText onePasswordInput;
    @ViewInject(R.id.et_two_password) private EditText twoPasswordInput;

    @Override
    public int getContentView() {
        return R.layout.activity_register_step_one;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.register);
    }

    @OnClick({R.id.btn_next_step, R.id.tv_register_agreeement})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next_step:
                String phone = phoneInput.getText().toString().trim();
                String onePassword = onePasswordInput.getText().toString().trim();
                String twoPassword = twoPasswordInput.getText().toString().trim();
                // The checks run in order and only the first failure is shown: phone format, both
                // passwords present, passwords equal, then InputValidator's password rule. For
                // example, a valid phone with "abc" and "abd" shows the mismatch message, whatever
                // the rule would say about "abc".
                if (!InputValidator.isValidPhone(phone)) {
                    ToastUtil.showResMessage(this, R.string.error_phone_number);
                } else if (TextUtils.isEmpty(onePassword) || TextUtils.isEmpty(twoPassword)) {
                    ToastUtil.showResMessage(this, R.string.input_pwd);
                } else if (!onePassword.equals(twoPassword)) {
                    ToastUtil.showResMessage(this, R.string.input_twice_error);
                } else if (!InputValidator.isValidPassword(onePassword)) {
                    ToastUtil.showResMessage(this, R.string.pwd_error_tip);
                } else {
                    // This screen is not finished, so it stays on the back stack under step two.
                    Intent intent = new Intent(this, RegisterStepTwoActivity.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("password", onePassword);
                    startActivity(intent);
                }
                break;
            case R.id.tv_register_agreeement:
                UrlUtil.openWebView(this, "/agreement/register_agreement.html");
                break;
        }
    }
}
