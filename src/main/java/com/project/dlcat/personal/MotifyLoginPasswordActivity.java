/*
 * Changes the login password from three inputs: old, new and confirmation. A shared TextWatcher on
 * all three fields enables the submit button only while none of them is blank after trimming. On
 * click, each value is checked with InputValidator.isValidPassword and the new and confirmation
 * values must match before submitNewPassword posts them. On success it shows a toast and closes
 * the screen; on failure it shows the error and stays open for another try.
 */
package com.project.dlcat.personal;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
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

public class MotifyLoginPasswordActivity extends BaseActivity {
    @ViewInject(R.id.et_last_password)
    private EditText oldPasswordInput;
    @ViewInject(R.id.et_first_password)
    private EditText newPasswordInput;
    @ViewInject(R.id.et_second_password)
    private EditText confirmPasswordInput;
    @ViewInject(R.id.btn_motify_login_password)
    private Button submitButton;

    @Override
    public int getContentView() {
        return R.layout.activity_motify_login_password;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.motify_login_password);
        // passwordWatcher is set by a field initializer, so it already exists when initActivity
        // runs even though it is declared further down. The same instance on all three fields
        // means typing in any one re-checks all three.
        oldPasswordInput.addTextChangedListener(passwordWatcher);
        newPasswordInput.addTextChangedListener(passwordWatcher);
        confirmPasswordInput.addTextChangedListener(passwordWatcher);
    }

    @OnClick({R.id.btn_motify_login_password})
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.btn_motify_login_password:
                // Values are trimmed before both validation and sending, so surrounding spaces are
                // never part of what is posted.
                String oldPwd = oldPasswordInput.getText().toString().trim();
                String newPwd = newPasswordInput.getText().toString().trim();
                String confirmPwd = confirmPasswordInput.getText().toString().trim();
                // Format is checked before equality, so a pair that is both malformed and
                // mismatched gets the format message.
                if (!InputValidator.isValidPassword(oldPwd) || !InputValidator.isValidPassword(newPwd)
                        || !InputValidator.isValidPassword(confirmPwd)) {
                    ToastUtil.showShortMessage(this, "密码格式不正确");
                    return;
                }
                // Only the new and confirmation values are compared here. The old password is
                // checked only for format, and the server decides whether it is correct.
                if (!newPwd.equals(confirmPwd)) {
                    ToastUtil.showShortMessage(this, "两次输入的新密码不正确");
                    return;
                }
                submitNewPassword(oldPwd, newPwd);
                break;
        }
    }

    private void submitNewPassword(final String oldPwd, final String newPwd) {
        showProgressDialog(false);
        RequestParams params = new RequestParams();
        params.put("password", oldPwd);
        params.put("new_password", newPwd);
        // confirm_password is sent as newPwd, which equals the confirmation once the check in
        // onClick has passed.
        params.put("confirm_password", newPwd);
        HttpClient.getInstance().post(this, "https://api.invest.example/phone/member/editPwd", params, new JsonCallback<JSONObject>() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                // The success response is passed to ResponseUtils.getErrorMessage to get the toast
                // text, and then finish closes the screen.
                ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, response));
                finish();
            }

            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                closeProgressDialog();
                ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, errorResponse));
            }
        });
    }

    // enables the submit button only while all three password fields are filled
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // All three fields are read rather than the edited Editable s, so the button state
            // reflects the whole form after any single change.
            String oldPwd = oldPasswordInput.getText().toString().trim();
            String newPwd = newPasswordInput.getText().toString().trim();
            String confirmPwd = confirmPasswordInput.getText().toString().trim();
            if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd)) {
                submitButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
            }
        }
    };

}
