/*
 * Starts a password reset: the user requests an SMS code for a phone number, and the phone and the
 * typed code are then passed to ResetPasswordActivity. The code is not checked on this screen and
 * only travels in the intent extras. A successful SMS request shows the voice tip, disables the
 * get-code button and starts a 60-tick Handler countdown that re-enables it at zero. onPause
 * pauses the countdown and onResume continues it while it is running.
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
import com.project.dlcat.base.ResponseUtils;
import com.project.dlcat.utils.InputValidator;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;

import org.json.JSONObject;

/**
 * 忘记密码界面
 *
 */
public class ForgetPasswordActivity extends BaseActivity {
	@ViewInject(R.id.et_phone)
	private EditText phoneInput;
	@ViewInject(R.id.et_code)
	private EditText codeInput;
	@ViewInject(R.id.tv_get_code)
	private TextView getCodeButton;
	@ViewInject(R.id.voice_tip)
	private TextView voiceTipText;
	

	private final int countdownTotal = 60;
	/**
	 * Equals countdownTotal only when no countdown is running, and onResume relies on that.
	 */
	private int countdown = countdownTotal;
	/**
	 * Serves both as the message code and as the delay in milliseconds between ticks.
	 */
	private final int tickInterval = 1000;

	@Override
	public int getContentView() {
		return R.layout.activity_forget_password;
	}

	@Override
	public void initActivity(Bundle savedInstance) {
		setTitle(R.string.reset_password);
	}

	@OnClick({R.id.tv_get_code, R.id.btn_finish_set})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_get_code:
			String phone = phoneInput.getText().toString().trim();
			if (TextUtils.isEmpty(phone) || !InputValidator.isValidPhone(phone)) {
				ToastUtil.showShortMessage(this, "请输入正确的手机号");
				return;
			}
			sendSmsCode(phone);
			
			break;
		case R.id.btn_finish_set:
			String phoneText = phoneInput.getText().toString().trim();
			String code = codeInput.getText().toString().trim();
			// One toast covers both an invalid phone and an empty code.
			if (TextUtils.isEmpty(phoneText) || !InputValidator.isValidPhone(phoneText) || TextUtils.isEmpty(code)) {
				ToastUtil.showShortMessage(this, "请输入正确的手机号和验证码");
				return;
			}
			Intent intent = new Intent(this, ResetPasswordActivity.class);
			intent.putExtra("phone", phoneText);
			intent.putExtra("code", code);
			// No finish() follows, so this screen stays below the reset screen.
			startActivity(intent);
			break;
		}
	}
	
	private void sendSmsCode(String phone) {
		showProgressDialog(false);
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("is_check", "1");
		params.put("type", "pwd");
		HttpClient.getInstance().request(this, "https://api.lending.example/phone/public/sendSms", params, new JsonCallback<JSONObject>() {
			@Override
			public void onSuccess(int statusCode, JSONObject result) {
				closeProgressDialog();
				voiceTipText.setVisibility(View.VISIBLE);
				getCodeButton.setEnabled(false);
				// The first tick runs at once and shows 59; each later tick is posted 1000 ms
				// after the previous one.
				timer.sendEmptyMessage(tickInterval);
			}
			
			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				closeProgressDialog();
				ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, errorResponse));
			}
		});
	}

	private Handler timer = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case tickInterval:
				countdown--;
				// At zero the button is restored and countdown is reset, so onResume treats the
				// timer as idle.
				if (countdown <= 0) {
					getCodeButton.setText(R.string.get_code);
					getCodeButton.setEnabled(true);
					timer.removeMessages(tickInterval);
					countdown = countdownTotal;
				} else {
					getCodeButton.setText(getString(R.string.time_down, countdown));
					timer.sendEmptyMessageDelayed(tickInterval, tickInterval);
				}
				break;
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Restarts a countdown interrupted by onPause from its stored value, with the immediate
		// tick taking off one more second.
		if(countdown != countdownTotal) {
			timer.sendEmptyMessage(tickInterval);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Dropping pending ticks stops the chain, so nothing updates the button while the screen
		// is paused.
		timer.removeMessages(tickInterval);
	}

}
