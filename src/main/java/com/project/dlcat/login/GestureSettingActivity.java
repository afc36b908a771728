/*
 * Lets the user create a gesture by drawing it twice, or confirm an existing one. When
 * "gesture_pwd" is empty, onComplete keeps the first drawing in firstGesture and saves the gesture
 * only if the second drawing matches it. When a gesture is already saved, the view checks drawings
 * against it and onCorrect closes the screen. The "isFromSetting" extra separates the sign-up
 * flow, where closing goes to MainActivity and success or skip go to NameAuthActivity, from a
 * settings visit, which just finishes.
 */
package com.project.dlcat.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.main.MainActivity;
import com.project.dlcat.utils.ConfigPrefs;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.widget.lock.GestureLockView;
import com.project.dlcat.widget.lock.listener.GestureLockListener;

public class GestureSettingActivity extends BaseActivity {

    @ViewInject(R.id.tv_geture_tip) private TextView tipText;
    @ViewInject(R.id.gesture_content) private FrameLayout gestureContent;
    private GestureLockView gestureLockView;
    /**
     * Holds the first drawing until the confirming one arrives. While it is null or empty, the
     * next drawing counts as the first.
     */
    private String firstGesture;
    /**
     * True when opened from settings. In that case no close icon or skip text is set, and success
     * only finishes.
     */
    private boolean fromSetting = false;

    @Override
    public int getContentView() {
        return R.layout.activity_gesture_setting;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.set_gesture);

        fromSetting = getIntent().getBooleanExtra("isFromSetting", false);
        if (!fromSetting) {
            setLeftImage(R.drawable.icon_close);
            setRightText(R.string.ignore);
        }
        String savedGesture = ConfigPrefs.getInstance(this).getString("gesture_pwd", "");
        // Checking mode is on only when a gesture is saved, which matches onComplete recording
        // only when none is saved.
        gestureLockView = new GestureLockView(this, !TextUtils.isEmpty(savedGesture), savedGesture, new GestureLockListener() {

            @Override
            public void onComplete(String gesture) {
                // New gesture: the first drawing is recorded, the second must match it
                if (TextUtils.isEmpty(savedGesture)) {
                    if (TextUtils.isEmpty(firstGesture)) {
                        firstGesture = gesture;
                        tipText.setText(R.string.set_gesture_again_tip);
                        gestureLockView.resetWithDelay(500L);
                    } else {
                        if (firstGesture.equals(gesture)) {
                            ToastUtil.showResMessage(GestureSettingActivity.this, R.string.set_gesture_success);
                            // Overwrites the gesture that GestureLoginActivity later checks
                            // against.
                            ConfigPrefs.getInstance(GestureSettingActivity.this).putString("gesture_pwd", firstGesture);
                            if (!fromSetting) {
                                startActivity(new Intent(GestureSettingActivity.this, NameAuthActivity.class));
                            }
                            finish();
                        } else {
                            // A mismatch throws away the first drawing too, so the user starts
                            // over with two new drawings.
                            firstGesture = "";
                            gestureLockView.resetWithDelay(1000L);
                            tipText.setText(R.string.set_gesture_error);
                        }
                    }
                }
            }

            @Override
            public void onCorrect() {
                ToastUtil.showShortMessage(GestureSettingActivity.this, "验证成功");
                finish();
            }

            @Override
            public void onWrong() {
                ToastUtil.showShortMessage(GestureSettingActivity.this, "验证失败，请重新绘制");
                tipText.setText("验证失败，请重新绘制");
                gestureLockView.resetWithDelay(1000L);
            }
        });
        gestureLockView.setParentView(gestureContent);
    }

    @Override
    public boolean titleLeftListener() {
        // In the sign-up flow the left control leads to MainActivity. From settings it returns
        // false and does nothing here.
        if (!fromSetting) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return true;
        }
        return false;
    }

    /**
     * The skip text is set only outside the settings flow. Tapping it moves on to NameAuthActivity
     * without saving a gesture.
     */
    @OnClick({R.id.right_text})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_text:
                startActivity(new Intent(this, NameAuthActivity.class));
                finish();
                break;
        }
    }
}
