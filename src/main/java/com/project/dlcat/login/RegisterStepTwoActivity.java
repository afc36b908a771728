/*
 * Second step of phone registration: it takes the phone and password passed in by the previous
 * screen, lets the user request an SMS code, and submits the registration with that code and an
 * optional invite code. A successful code request starts a countdown. The countdown runs on a
 * Handler that reposts message 1000 once a second, and the "get code" button stays disabled until
 * it reaches zero. onPause drops pending ticks and onResume restarts them, so the count only
 * advances while the screen is visible. A successful registration stores the login info and saved
 * credentials, then moves on to gesture setup.
 */
package com.project.dlcat.login;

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
import com.project.dlcat.base.LoginInfoHolder;
import com.project.dlcat.base.ResponseUtils;
import com.project.dlcat.utils.ConfigPrefs;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;

import org.json.JSONObject;

/**
 * 账户注册-第二步
 *
 */
public class RegisterStepTwoActivity extends BaseActivity {

    @ViewInject(R.id.tv_user_account)
    private TextView accountText;

    @ViewInject(R.id.et_code)
    private EditText codeInput;

    @ViewInject(R.id.et_invate_account)
    private EditText inviteInput;

    @ViewInject(R.id.view_line)
    private View lineView;

    @ViewInject(R.id.invate_content)
    private View inviteLayout;

    @ViewInject(R.id.tv_input_invate)
    private TextView inviteToggle;

    @ViewInject(R.id.tv_get_code)
    private TextView getCodeButton;

    /**
     * Filled from intent extras in initActivity and reused by both the code request and the
     * registration request; null if the caller omitted the extra.
     */
    private String phone;

    private String password;

    @Override
    public int getContentView() {
        return R.layout.activity_register_step_two;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle("获取验证码");
        phone = getIntent().getStringExtra("phone");
        password = getIntent().getStringExtra("password");
        accountText.setText(phone);
    }

    @OnClick({R.id.btn_next_step,
            R.id.tv_input_invate,
            R.id.tv_user_account,
            R.id.tv_get_code})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_input_invate:
                // The current visibility of the invite layout is the toggle state, and the icon
                // and divider are switched with it so all three stay in step.
                if (inviteLayout.getVisibility() == View.GONE) {
                    inviteToggle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_clicked_input_invate, 0, 0, 0);
                    inviteLayout.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                } else {
                    inviteToggle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_normal_input_invate, 0, 0, 0);
                    inviteLayout.setVisibility(View.GONE);
                    lineView.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_next_step:
                // Both inputs are trimmed, and only the code is required. An empty invite code
                // still goes to the server as an empty "referrer".
                String code = codeInput.getText().toString().trim();
                String inviteCode = inviteInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showResMessage(this, R.string.input_code_tip);
                    return;
                }
                register(phone, code, password, inviteCode);
                break;
            // Each tap sends a request. Taps are blocked only once a successful response disables
            // the button.
            case R.id.tv_get_code:
                sendCode(phone);
                break;
        }
    }

    private void register(String phone, String code, String password, String inviteCode) {
        // Progress dialog is closed in both callbacks, so every outcome dismisses it.
        showProgressDialog(false);
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("phone_code", code);
        params.put("password", password);
        params.put("referrer", inviteCode);
        HttpClient.getInstance().post(this, "https://api.app-service.example/phone/public/reg", params, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                // Replaces the global login info with the parsed response so later screens see the
                // new account as logged in.
                LoginInfoHolder.loginInfo = (LoginInfoBean) ResponseUtils.parseData(response, LoginInfoBean.class);
                // SplashActivity reads these keys on the next launch. An empty "gesture_pwd" makes
                // it auto-login with the saved phone and password until a gesture is set.
                ConfigPrefs.getInstance(context).putString("user_phone", phone);
                ConfigPrefs.getInstance(context).putString("user_pwd", password);
                ConfigPrefs.getInstance(context).putString("gesture_pwd", "");
                startActivity(new Intent(RegisterStepTwoActivity.this, GestureSettingActivity.class));
                finish();
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                closeProgressDialog();
                ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, errorResponse));
            }
        });
    }

    /**
     * Countdown trace: sendCode sets countdown to 60 and sends an immediate tick, which decrements
     * it to 59 and shows 59. Later ticks follow every 1000 ms, and the tick that reaches 0
     * re-enables the button about 59 seconds later.
     */
    private final int countdownStart = 60;
    private int countdown = countdownStart;
    private final int delayMillis = 1000;
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    countdown--;
                    if (countdown <= 0) {
                        getCodeButton.setText(R.string.get_code);
                        getCodeButton.setEnabled(true);
                        // Removes any extra pending tick, such as one queued by onResume, so the
                        // stopped countdown cannot fire again.
                        timerHandler.removeMessages(1000);
                    } else {
                        // Each non-final tick schedules exactly one successor, which keeps the
                        // chain running at one step per delayMillis.
                        getCodeButton.setText(getString(R.string.time_down, countdown));
                        timerHandler.sendEmptyMessageDelayed(1000, delayMillis);
                    }
                    break;
            }
        }
    };

    private void sendCode(String phone) {
        showProgressDialog(false);
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("is_check", "1");
        params.put("type", "reg");
        HttpClient.getInstance().post(this, "https://api.app-service.example/phone/public/sendSms", params, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                getCodeButton.setEnabled(false);
                // Reset before the first tick so a second request after a finished countdown
                // starts again from the full value.
                countdown = countdownStart;
                timerHandler.sendEmptyMessage(1000);
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                closeProgressDialog();
                ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, errorResponse));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A disabled button means a countdown is in progress. The immediate message resumes it,
        // and it also takes one step at once, so each pause and resume consumes one extra count.
        if (!getCodeButton.isEnabled()) {
            timerHandler.sendEmptyMessage(1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping queued ticks freezes the countdown value while the activity is not in the
        // foreground.
        timerHandler.removeMessages(1000);
    }
}
