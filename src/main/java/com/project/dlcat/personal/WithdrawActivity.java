/*
 * Lets the user withdraw from the account balance passed in through the intent extra
 * "accountInfo". A TextWatcher keeps the typed amount valid as it changes: a lone "." is cleared,
 * values above 50000 are capped, at most two decimals are kept, and the button is enabled only
 * when text is present. The withdraw click checks account flags and the balance before posting the
 * amount. On success it opens the returned redirect_url in WebViewActivity and finishes. The "all"
 * shortcut fills in the full balance, or offers the 50000 cap through a dialog.
 */
package com.project.dlcat.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.http.HttpClient;
import com.project.dlcat.http.JsonCallback;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.ResponseUtils;
import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.invest.LimitListActivity;
import com.project.dlcat.main.AccountInfoBean;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.widget.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class WithdrawActivity extends BaseActivity {
	@ViewInject(R.id.tv_money)
	private TextView balanceView;
	@ViewInject(R.id.et_withdraw_money)
	private EditText amountInput;
	@ViewInject(R.id.btn_withdraw)
	private Button withdrawButton;
	
	/**
	 * Set once in initActivity from the intent. The click handlers read balance_amount and the
	 * three account flags from it.
	 */
	private AccountInfoBean accountInfo;
	/**
	 * Single-withdrawal cap, shared by the watcher, the "all" shortcut and the limit dialog.
	 */
	private final int withdrawLimit = 50000;
	
	@Override
	public int getContentView() {
		return R.layout.activity_withdraw;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		setTitle(R.string.account_withdraw);
		
		accountInfo = (AccountInfoBean)getIntent().getSerializableExtra("accountInfo");
		balanceView.setText(accountInfo.balance_amount);
		// The watcher is attached after the balance is shown. Only typing in amountInput, or
		// setText on it, triggers the validation below.
		amountInput.addTextChangedListener(amountWatcher);
	}
	
	@OnClick(value = { R.id.right_text, R.id.btn_withdraw, R.id.tv_all_withdraw })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_text:
			MobclickAgent.onEvent(this, "Action_Me_withDraw_limt");
			Intent intent = new Intent(this, LimitListActivity.class);
			intent.putExtra("isNeedFooter", true);
			startActivity(intent);
			break;
		case R.id.btn_withdraw:
			MobclickAgent.onEvent(this, "Action_Me_withDraw_withDraw");
			// Same three checks, in the same order, as red-packet use: real name, quick pay,
			// payment password. Each one stops at a toast.
			if(accountInfo.is_realname != 1) {
				ToastUtil.showShortMessage(this, "请先实名认证");
				return;
			}
			if(accountInfo.isQuickpay != 1) {
				ToastUtil.showShortMessage(this, "请开通快捷支付");
				return;
			}
			if(accountInfo.is_paypassword != 1) {
				ToastUtil.showShortMessage(this, "请设置支付密码");
				return;
			}
			String amount = amountInput.getText().toString().trim();
			// The watcher clears a lone ".", but it is checked here again, because
			// parseDouble(".") would throw.
			if(TextUtils.isEmpty(amount) || ".".equals(amount)) {
				ToastUtil.showShortMessage(context, "请输入提现金额");
				return;
			}
			// Compares as doubles. For example, balance "100.00" and amount "100.01" are refused,
			// while "100" is allowed.
			if(Double.parseDouble(accountInfo.balance_amount) < Double.parseDouble(amount)) {
				ToastUtil.showShortMessage(context, "账户余额不足");
				return;
			}
			submitWithdraw(amount);
			break;
		case R.id.tv_all_withdraw:
			MobclickAgent.onEvent(this, "Action_Me_withDraw_allWithDraw");
			if(Double.parseDouble(accountInfo.balance_amount) > 0) {
				// For example, balance 62000.5 exceeds 50000, so the dialog offers the cap instead
				// of filling in the full balance. 30000 is copied verbatim and the cursor moves to
				// the end.
				if(Double.parseDouble(accountInfo.balance_amount) > withdrawLimit) {
					showWithdrawLimitDialog();
				} else {
					amountInput.setText(accountInfo.balance_amount);
					amountInput.setSelection(accountInfo.balance_amount.length());
				}
			} else {
				ToastUtil.showShortMessage(context, "账户余额不足");
			}
			break;
		default:
			break;
		}
	}
	
	
	private void showWithdrawLimitDialog() {
		ConfirmDialog builder = new ConfirmDialog(this).builder();
		builder.setMessage("提现单笔限额5万");
		builder.setPositiveButton("确定", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting the text fires amountWatcher again. "50000" is not above the cap and has
				// no ".", so it just enables the button.
				String limit = String.valueOf(withdrawLimit);
				amountInput.setText(limit);
				amountInput.setSelection(limit.length());
			}
		});
		builder.setNegativeButton("暂时不了", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		builder.show();
	}
	
	
	private void submitWithdraw(String amount) {
		showProgressDialog(true);
		RequestParams params = new RequestParams();
		params.put("amount", amount);
		// Sends the amount as the trimmed input string, together with the fixed parameter
		// return_url_id "4".
		params.put("return_url_id", "4");
		HttpClient.getInstance().post(context, "https://api.lending.example/phone/trust/createHostingWithdraw", params, new JsonCallback<JSONObject>() {

			@Override
			public void onSuccess(int statusCode, JSONObject obj) {
				closeProgressDialog();
				JSONObject data = obj.optJSONObject("data");
				// If data has no redirect_url, the activity stays open with no message. Only a
				// non-empty URL opens the web view and finishes this screen. A response without a
				// "data" object makes data null here.
				String url = data.optString("redirect_url", "");
				if(!TextUtils.isEmpty(url)) {
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra(WebViewActivity.URL_KEY, url);
					intent.putExtra(WebViewActivity.LOADING_TYPE, 2);
					startActivity(intent);
					finish();
				}
			}
			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject obj) {
				closeProgressDialog();
				ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, obj));
			}
		});
	}
	
	/**
	 * Editable.replace and clear inside afterTextChanged fire the watcher again with the new text.
	 * Each path below converges after at most one extra pass.
	 */
	private TextWatcher amountWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			String amount = s.toString();
			if(!TextUtils.isEmpty(amount)) {
				if(".".equals(amount)) {
					s.clear();
				} else if(Double.parseDouble(amount) > withdrawLimit) {
					s.replace(0, amount.length(), String.valueOf(withdrawLimit));
					withdrawButton.setEnabled(true);
				} else if(amount.contains(".")) {
					// keep at most two decimal places
					String[] splits = amount.split("\\.");
					if(splits.length == 2 && splits[1].length() > 2) {
						// For example, "12.345" gives splits ["12","345"]; indexOf(".") is 2, so
						// characters from index 5 on are removed, leaving "12.34". "12." splits to
						// ["12"] only and is kept.
						s.replace(amount.indexOf(".") + 3, amount.length(), "");
					}
					withdrawButton.setEnabled(true);
				} else {
					withdrawButton.setEnabled(true);
				}
			} else {
				// Empty input disables the withdraw button. Every non-empty path above re-enables
				// it.
				withdrawButton.setEnabled(false);
			}
		}
	};
}
