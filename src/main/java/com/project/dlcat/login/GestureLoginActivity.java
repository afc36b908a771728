/*
 * Unlocks the app with a stored gesture, then signs in again with the saved phone and password.
 * GestureLockView checks each drawing against the "gesture_pwd" preference and reports onCorrect
 * or onWrong. On onCorrect the screen goes straight to MainActivity when no credentials are saved.
 * Otherwise it posts a login request, and on success the parsed user goes into LoginInfoHolder
 * before MainActivity opens. Wrong drawings are counted in errorCount, and reaching maxErrorCount
 * sends the user to LoginActivity with "toMain" set.
 */
package com.project.dlcat.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.widget.lock.GestureLockView;
import com.project.dlcat.widget.lock.listener.GestureLockListener;

import org.json.JSONObject;

public class GestureLoginActivity extends BaseActivity {

    @ViewInject(R.id.tv_geture_tip) private TextView tipText;
    @ViewInject(R.id.gesture_content) private FrameLayout gestureContent;
    private GestureLockView gestureLockView;
    /**
     * Number of wrong drawings allowed. With 5, the fifth wrong attempt leaves this screen.
     */
    private int maxErrorCount = 5;
    /**
     * Only ever increases while this activity lives, because a correct drawing leaves the screen
     * instead of resetting it.
     */
    private int errorCount = 0;

    @Override
    public int getContentView() {
        return R.layout.activity_gesture_setting;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.input_set_gesture);
        setLeftVisibility(View.INVISIBLE);
        tipText.setText(R.string.input_set_gesture);

        final String savedGesture = ConfigPrefs.getInstance(this).getString("gesture_pwd", "");
        // The saved gesture is handed to the view, and the callbacks below act only on the outcome
        // of each drawing.
        gestureLockView = new GestureLockView(this, true, savedGesture, new GestureLockListener() {

            // Left empty because this screen reacts only to the correct or wrong outcome.
            @Override
            public void onComplete(String gesture) {

            }

            @Override
            public void onCorrect() {
                String phone = ConfigPrefs.getInstance(context).getString("user_phone", "");
                String pwd = ConfigPrefs.getInstance(context).getString("user_pwd", "");
                // Without both a saved phone and password there is nothing to resubmit, so the
                // user goes to MainActivity with no login request.
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwd)) {
                    startActivity(new Intent(GestureLoginActivity.this, MainActivity.class));
                    finish();
                } else {
                    loginSavedAccount(phone, pwd);
                }
            }

            @Override
            public void onWrong() {
                errorCount++;
                // Example with maxErrorCount 5: after the second wrong drawing the tip shows 3
                // attempts left. On the fifth, errorCount reaches 5 and the user is sent to
                // password login.
                if (errorCount >= maxErrorCount) {
                    ToastUtil.showShortMessage(GestureLoginActivity.this, "超过最大次数，请重新使用密码登录");
                    Intent intent = new Intent(GestureLoginActivity.this, LoginActivity.class);
                    intent.putExtra("toMain", true);
                    startActivity(intent);
                    finish();
                } else {
                    tipText.setText(getString(R.string.input_gesture_error, (maxErrorCount - errorCount)));
                    tipText.setTextColor(getResources().getColor(R.color.pink));
                    // Clears the pattern after one second, so the error tip and its colour are
                    // visible first.
                    gestureLockView.resetWithDelay(1000L);
                }
            }
        });
        gestureLockView.setParentView(gestureContent);
    }

    /**
     * Sends the same login request as LoginActivity, but with stored credentials. On failure the
     * server's message is toasted and the user stays on this screen.
     */
    private void loginSavedAccount(String phone, String pwd) {
        showProgressDialog(false);
        RequestParams params = new RequestParams();
        params.put("member_name", phone);
        params.put("password", pwd);
        params.put("type", "2");
        params.put("phone_type", "1");
        HttpClient.getInstance().post(context, "https://api.appserver.example/phone/member/login", params, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject response) {
                closeProgressDialog();
                // Later screens read fields such as login_token from this holder, so it is set
                // before MainActivity starts.
                LoginInfoHolder.loginInfo = (LoginInfoBean) ResponseUtils.parseData(response, LoginInfoBean.class);
                startActivity(new Intent(GestureLoginActivity.this, MainActivity.class));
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
