/*
 * Lets the user bind an email address by requesting a verification code and then submitting the
 * address with that code, or skip straight to the main screen. A successful code request disables
 * the "get code" button and starts a countdown on timerHandler, which re-enables the button when
 * it reaches zero. The countdown is paused in onPause and restarted in onResume whenever the
 * button is still disabled. A successful bind returns RESULT_OK to the caller and closes the
 * screen.
 */
package com.project.dlcat.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.http.HttpClient;
import com.project.dlcat.http.JsonCallback;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.ResponseUtils;
import com.project.dlcat.main.MainActivity;
import com.project.dlcat.utils.InputValidator;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;

import org.json.JSONObject;

public class BindEmailActivity extends BaseActivity {

  @ViewInject(R.id.et_email)
  private EditText emailInput;

  @ViewInject(R.id.et_code)
  private EditText codeInput;

  @ViewInject(R.id.tv_get_code)
  private TextView getCodeButton;

  /**
   * Length of the resend countdown in seconds; remainingSeconds is reset to this value on each
   * successful code request.
   */
  private final int countdownSeconds = 60;
  private int remainingSeconds = countdownSeconds;
  /**
   * Delay in milliseconds between countdown ticks; this is separate from the message code 1000
   * that identifies a tick.
   */
  private final int tickInterval = 1000;

  @Override
  public int getContentView() {
    return R.layout.activity_bind_email;
  }

  @Override
  public void initActivity(Bundle savedInstanceState) {
    setTitle("绑定邮箱");
  }

  @OnClick({ R.id.tv_get_code, R.id.btn_finish, R.id.tv_ignore})
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.tv_get_code:
        // The code request checks the email text as typed, while the finish branch trims it before
        // checking.
        String email = emailInput.getText().toString();
        if (!TextUtils.isEmpty(email) && InputValidator.isValidEmail(email)) {
          sendCode(email);
        } else {
          ToastUtil.showShortMessage(context, "请输入正确邮箱");
        }
        break;

      case R.id.btn_finish:
        String emailToBind = emailInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        // The email is validated before the code, so an invalid email shows the email message even
        // when the code is empty.
        if (!TextUtils.isEmpty(emailToBind) && InputValidator.isValidEmail(emailToBind)) {
          if (TextUtils.isEmpty(code)) {
            ToastUtil.showShortMessage(context, "请输入验证码");
          } else {
            bindEmail(emailToBind, code);
          }
        } else {
          ToastUtil.showShortMessage(context, "请输入正确邮箱");
        }
        break;

      case R.id.tv_ignore:
        // Skipping opens the main screen and finishes this one, so no result is set for the
        // caller.
        startActivity(new Intent(this, MainActivity.class));
        finish();
        break;
    }
  }

  /**
   * A non-empty, valid email is required before this is called; the progress dialog is closed in
   * both callbacks.
   */
  private void sendCode(String email) {
    showProgressDialog(false);
    RequestParams params = new RequestParams();
    params.put("email", email);
    params.put("type", "1");
    HttpClient.getInstance().post(this, "https://api.service.example/phone/approve/sendApproveEmail", params, new JsonCallback<JSONObject>() {
      @Override
      public void onSuccess(int statusCode, JSONObject result) {
        closeProgressDialog();
        // Disabling the button both blocks repeat requests and marks the countdown as running for
        // onResume.
        getCodeButton.setEnabled(false);
        remainingSeconds = countdownSeconds;
        // The first tick fires at once, so the label shows 59 right away: 60 decrements to 59, and
        // later ticks follow every tickInterval.
        timerHandler.sendEmptyMessage(1000);
      }

      @Override
      public void onFailure(int statusCode, Throwable e, JSONObject response) {
        closeProgressDialog();
        ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, response));
      }
    });
  }

  private void bindEmail(String email, String code) {
    showProgressDialog(false);
    RequestParams params = new RequestParams();
    params.put("email", email);
    params.put("code", code);
    HttpClient.getInstance().post(this, "https://api.service.example/phone/approve/approveEmail", params, new JsonCallback<JSONObject>() {
      @Override
      public void onSuccess(int statusCode, JSONObject result) {
        closeProgressDialog();
        // On success the message shown is also read from the response by
        // ResponseUtils.getErrorMessage.
        ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, result));
        setResult(RESULT_OK);
        finish();
      }

      @Override
      public void onFailure(int statusCode, Throwable e, JSONObject response) {
        closeProgressDialog();
        ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, response));
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    // A disabled button means the countdown was still running when the screen was paused. The
    // immediate tick it sends also takes off one second.
    if (!getCodeButton.isEnabled()) {
      timerHandler.sendEmptyMessage(1000);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Removing pending ticks freezes remainingSeconds while the screen is not visible.
    timerHandler.removeMessages(1000);
  }

  // Counts down once per second until a new code may be requested.
  private Handler timerHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1000:
          // Starting from 60, the first tick shows 59. The 60th tick reaches 0, restores the label
          // and re-enables the button, so the wait is about 59 seconds after success.
          remainingSeconds--;
          if (remainingSeconds <= 0) {
            getCodeButton.setText(R.string.get_code);
            getCodeButton.setEnabled(true);
            timerHandler.removeMessages(1000);
          } else {
            getCodeButton.setText(getString(R.string.time_down, remainingSeconds));
            timerHandler.sendEmptyMessageDelayed(1000, tickInterval);
          }
          break;
      }
    }
  };
}
