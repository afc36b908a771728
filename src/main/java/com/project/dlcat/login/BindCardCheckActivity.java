/*
 * Runs the SMS check that binds a bank card: the user requests a code for a phone number, then
 * submits it together with the ticket the server returned. The "isFrom" extra picks the flow. A
 * value of 1 re-sends for an existing BankCardBean through a separate endpoint; any other value
 * uses the bank, province, city and card number passed in. Only 0 keeps the skip link to
 * MainActivity. A successful code request starts a 60-tick Handler countdown that re-enables the
 * get-code button at zero; onPause stops it and onResume continues it. A successful confirmation
 * sets RESULT_OK and closes the screen.
 */
package com.project.dlcat.login;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.http.HttpClient;
import com.project.dlcat.http.JsonCallback;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.ResponseUtils;
import com.project.dlcat.invest.LimitBean;
import com.project.dlcat.main.MainActivity;
import com.project.dlcat.personal.BankCardBean;
import com.project.dlcat.utils.area.AreaBean;
import com.project.dlcat.utils.InputValidator;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.UrlUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;

import org.json.JSONObject;

/**
 * 绑卡验证界面
 */
public class BindCardCheckActivity extends BaseActivity {
	@ViewInject(R.id.et_phone)
	private EditText phoneInput;
	@ViewInject(R.id.et_code)
	private EditText codeInput;
	@ViewInject(R.id.tv_get_code)
	private TextView getCodeText;
	@ViewInject(R.id.tv_get_voice_code)
	private TextView voiceCodeText;
	@ViewInject(R.id.tv_sina_agreement)
	private TextView sinaAgreementText;
	
	/**
	 * Set from the reply to the last successful code request and sent back by confirmBindCard; it
	 * stays null until a code has been obtained.
	 */
	private String ticket;
	/**
	 * In the isFrom 1 flow this is filled from the trustAddBank reply rather than from the intent.
	 */
	private String cardNumber;
	private AreaBean province;
	private AreaBean city;
	private LimitBean selectedBank;
	private BankCardBean bankCard;
	
	private final int countdownTotal = 60;
	/**
	 * Remaining ticks. It equals countdownTotal exactly when no countdown is running, which
	 * onResume uses as its idle test.
	 */
	private int countdown = countdownTotal;
	private int fromType = 0;
	/**
	 * Serves both as the Handler message code and as the delay in milliseconds between ticks.
	 */
	private final int tickInterval = 1000;
	
	@Override
	public int getContentView() {
		return R.layout.activity_bind_card_check;
	}

	@Override
	public void initActivity(Bundle savedInstance) {
		setTitle(R.string.fast_pay);
		fromType = getIntent().getIntExtra("isFrom", 0);
		// Any non-zero isFrom hides the skip link.
		if(fromType != 0) {
			findViewById(R.id.tv_ignore).setVisibility(View.GONE);
			if(fromType == 1) {
				bankCard = (BankCardBean)getIntent().getSerializableExtra("bankCard");
			}else {
				selectedBank = (LimitBean)getIntent().getSerializableExtra("selectedBank");
				province = (AreaBean)getIntent().getSerializableExtra("province");
				city = (AreaBean)getIntent().getSerializableExtra("city");
				cardNumber = getIntent().getStringExtra("cardNumber");
			}
		}else {
			selectedBank = (LimitBean)getIntent().getSerializableExtra("selectedBank");
			province = (AreaBean)getIntent().getSerializableExtra("province");
			city = (AreaBean)getIntent().getSerializableExtra("city");
			cardNumber = getIntent().getStringExtra("cardNumber");
		}
		
		SpannableString agreement = new SpannableString(getString(R.string.sina_pay_agreement));
		// Colours characters 2 up to 14 of the agreement text purple. The offsets are fixed, so a
		// string shorter than 14 characters makes setSpan throw.
		agreement.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.purple)),
				2, 14,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sinaAgreementText.setText(agreement);
		
		SpannableString voiceCode = new SpannableString(getString(R.string.code_send_tip));
		
		// Makes characters 14 up to 19 of code_send_tip clickable; a click clears the highlight
		// colour and only shows a toast.
		voiceCode.setSpan(new ClickableSpan() {
			
			@Override
			public void onClick(View widget) {
				((TextView) widget).setHighlightColor(BindCardCheckActivity.this.getResources().getColor(android.R.color.transparent));
				ToastUtil.showShortMessage(BindCardCheckActivity.this, "语音验证码");
				
			}
			
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(BindCardCheckActivity.this.getResources().getColor(R.color.black));  
                ds.setUnderlineText(false); 
                ds.clearShadowLayer();
			}
		}, 14, 19,
        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		ColorStateList cs = getResources().getColorStateList(R.color.black);
		// A TextAppearanceSpan with a black ColorStateList over the same range keeps that text
		// black, matching updateDrawState.
		voiceCode.setSpan( new TextAppearanceSpan(null, 0, 0, cs, null), 14, 19, Spanned.SPAN_EXCLUSIVE_INCLUSIVE );
		voiceCodeText.setText(voiceCode);
		// LinkMovementMethod is needed for the ClickableSpan to receive taps.
		voiceCodeText.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	@OnClick({R.id.tv_get_code, R.id.btn_finish, R.id.tv_sina_agreement, R.id.tv_ignore})
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.tv_get_code:
			String phone = phoneInput.getText().toString();
			if(TextUtils.isEmpty(phone) || !InputValidator.isValidPhone(phone)) {
				ToastUtil.showShortMessage(context, "请输入正确手机号");
				return;
			}
			
			// Every flow except isFrom 1 requests a code with the full card details; isFrom 1
			// sends only the phone and the saved card id.
			if(fromType != 1) {
				requestBindCode(phone);
			}else {
				requestTrustBindCode(phone);
			}
			
			break;
		case R.id.btn_finish:
			String phoneText = phoneInput.getText().toString().trim();
			String code = codeInput.getText().toString().trim();
			if(TextUtils.isEmpty(phoneText) || !InputValidator.isValidPhone(phoneText)) {
				ToastUtil.showShortMessage(context, "请输入正确手机号");
				return;
			}
			if(TextUtils.isEmpty(code)) {
				ToastUtil.showShortMessage(context, "请输入验证码");
				return;
			}
			
			// The phone is checked here but not sent; confirmation uses only the ticket, the code
			// and the card number.
			confirmBindCard(code);
			
			break;
		case R.id.tv_sina_agreement:
			UrlUtil.openWebView(this, "/agreement/sina_agreement.html");
			break;
		case R.id.tv_ignore:
			Intent intent = new Intent(BindCardCheckActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}
	
	private void requestBindCode(String phoneText) {
		showProgressDialog(false);
		RequestParams params = new RequestParams();
		// A missing selectedBank, province or city extra makes these lines throw a
		// NullPointerException.
		params.put("bank_code", this.selectedBank.code);
		params.put("bank_account_no", this.cardNumber);
		params.put("phone_no", phoneText);
		params.put("province", province.id);
		params.put("city", city.id);
		HttpClient.getInstance().request(this, "https://api.lending.example/phone/trust/bindingBankCard", params, new JsonCallback<JSONObject>() {
			@Override
			public void onSuccess(int statusCode, JSONObject result) {
				closeProgressDialog();
				JSONObject data = result.optJSONObject("data");
				ticket = data.optString("ticket");
				voiceCodeText.setVisibility(View.VISIBLE);
				getCodeText.setEnabled(false);
				// The first tick runs at once and shows 59. Each later tick follows one second
				// after the previous one, until the 60th tick resets the button.
				timer.sendEmptyMessage(tickInterval);
				
			}
			
			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				closeProgressDialog();
				ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, errorResponse));
			}
		});
	}
	
	private void requestTrustBindCode(String phoneText) {
		showProgressDialog(false);
		RequestParams params = new RequestParams();
		params.put("phone_no", phoneText);
		params.put("id", bankCard.id);
		HttpClient.getInstance().request(this, "https://api.lending.example/phone/bank/trustAddBank", params, new JsonCallback<JSONObject>() {
			@Override
			public void onSuccess(int statusCode, JSONObject result) {
				closeProgressDialog();
				JSONObject data = result.optJSONObject("data");
				// An empty or missing data object leaves the screen unchanged, with no toast and
				// the button still enabled.
				if(data != null && data.length() > 0) {
					ticket = data.optString("ticket");
					// The card number from the reply is stored here so confirmBindCard can send
					// it.
					cardNumber = data.optString("bank_account_no");
					voiceCodeText.setVisibility(View.VISIBLE);
					getCodeText.setEnabled(false);
					timer.sendEmptyMessage(tickInterval);
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				closeProgressDialog();
				ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, errorResponse));
			}
		});
	}
	
	private void confirmBindCard(String code) {
		showProgressDialog(false);
		RequestParams params = new RequestParams();
		params.put("ticket", ticket);
		params.put("valid_code", code);
		params.put("bank_account_no", cardNumber);
		HttpClient.getInstance().request(this, "https://api.lending.example/phone/trust/bindingBankCardAdvance", params, new JsonCallback<JSONObject>() {
			@Override
			public void onSuccess(int statusCode, JSONObject result) {
				closeProgressDialog();
				ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, result));
				// RESULT_OK tells the calling screen that binding succeeded.
				setResult(RESULT_OK);
				finish();
			}
			
			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				closeProgressDialog();
				ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, errorResponse));
			}
		});
	}
	
	/**
	 * Created as a field initializer on the activity's thread, so ticks and UI updates run on that
	 * thread's looper.
	 */
	private Handler timer = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case tickInterval:
				countdown--;
				// At zero the button text and enabled state are restored and countdown is reset to
				// countdownTotal, which marks the timer as idle for onResume.
				if(countdown <= 0) {
					getCodeText.setText(R.string.get_code);
					getCodeText.setEnabled(true);
					timer.removeMessages(tickInterval);
					countdown = countdownTotal;
				}else {
					getCodeText.setText(getString(R.string.time_down, countdown));
					// Each tick posts the next one, so removing pending messages ends the chain.
					timer.sendEmptyMessageDelayed(tickInterval, tickInterval);
				}
				break;
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Restarts a countdown that onPause interrupted, continuing from the stored value. The
		// immediate tick removes one more second, and time spent paused is not counted.
		if(countdown != countdownTotal) {
			timer.sendEmptyMessage(tickInterval);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Only pending ticks are dropped; countdown keeps its value for onResume.
		timer.removeMessages(tickInterval);
	}
}
