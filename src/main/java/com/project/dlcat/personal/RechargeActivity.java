/*
 * Collects a recharge amount, checks that the account is ready to pay, and sends the user to a
 * server-provided web page to complete the deposit. Account state comes either from the caller's
 * "accountInfo" extra or from a member-centre request started in initActivity, and the next-step
 * checks in onClick read it. A valid amount is posted by submitRecharge, and its response carries
 * the redirect URL that is opened in WebViewActivity. A text watcher enables the next button while
 * the field has text and disables it when the field is empty.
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
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class RechargeActivity extends BaseActivity {

    @ViewInject(R.id.et_input_money)
    private EditText moneyInput;

    @ViewInject(R.id.btn_next_step)
    private Button nextButton;

    /**
     * Account flags read by the next-step checks; set in initActivity from the intent extra or,
     * once the member-centre request succeeds, by loadAccountInfo.
     */
    private AccountInfoBean accountInfo;

    @Override
    public int getContentView() {
        return R.layout.activity_recharge;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.recharge_account);

        setRightText(R.string.money_limited);
        // An extra supplied by the caller wins, and the network load runs only when there is none.
        if (getIntent().getSerializableExtra("accountInfo") != null) {
            accountInfo = (AccountInfoBean) getIntent().getSerializableExtra("accountInfo");
        } else {
            loadAccountInfo();
        }

        moneyInput.addTextChangedListener(amountWatcher);
    }

    @OnClick({R.id.btn_next_step, R.id.right_text})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right_text:
                // Records an analytics event, then opens the limit list with isNeedFooter set to
                // true.
                MobclickAgent.onEvent(this, "Action_Me_recharge_limt");
                Intent intent = new Intent(this, LimitListActivity.class);
                intent.putExtra("isNeedFooter", true);
                startActivity(intent);
                break;
            case R.id.btn_next_step:

                // The three account checks run in this order, and the first unmet one shows its
                // own toast and stops. For example, a verified user without quick pay sees only
                // the quick-pay prompt, even if the pay password is also missing.
                if (accountInfo.is_realname != 1) {
                    ToastUtil.showShortMessage(this, "请先实名认证");
                    break;
                }
                if (accountInfo.isQuickpay != 1) {
                    ToastUtil.showShortMessage(this, "请开通快捷支付");
                    break;
                }
                if (accountInfo.is_paypassword != 1) {
                    ToastUtil.showShortMessage(this, "请设置支付密码");
                    break;
                }

                String moneyStr = moneyInput.getText().toString().trim();

                // The watcher enables the button for any text, so an input that is blank after
                // trimming, or a lone ".", can still reach here and is rejected. Any other string
                // is sent as typed, without numeric parsing.
                if (TextUtils.isEmpty(moneyStr) || ".".equals(moneyStr)) {
                    ToastUtil.showShortMessage(context, "请输入充值金额");
                    break;
                }
                submitRecharge(moneyStr);
                break;
        }

    }

    /**
     * Posts an empty parameter set to the member centre and replaces accountInfo with the parsed
     * result, then derives isQuickpay from the bank list. On failure it shows the failed view,
     * whose click simply repeats this request.
     */
    private void loadAccountInfo() {

        showProgress(false, false);
        RequestParams params = new RequestParams();

        HttpClient.getInstance().post(this, "https://api.lending.example/phone/member/memberCenter", params, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();

                accountInfo = (AccountInfoBean) ResponseUtils.parseData(response, AccountInfoBean.class);
                // Sets isQuickpay to 1 at the first bound card with is_quickpay == 1; when no card
                // has it, the parsed value is left unchanged. This runs only on this load path,
                // not for an accountInfo taken from the intent.
                if (accountInfo.bankList != null && accountInfo.bankList.size() > 0) {
                    for (BankCardBean bank : accountInfo.bankList) {
                        if (bank.is_quickpay == 1) {
                            accountInfo.isQuickpay = 1;
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject response) {
                showFailedView(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadAccountInfo();
                    }
                });
            }
        });
    }


    /**
     * Posts the amount string with a fixed return_url_id and opens the redirect page the server
     * returns.
     */
    private void submitRecharge(String amount) {
        showProgressDialog(true);

        RequestParams params = new RequestParams();
        params.put("amount", amount);
        params.put("return_url_id", "4");//充值4

        HttpClient.getInstance().post(context, "https://api.lending.example/phone/trust/createHostingDeposit", params, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();

                JSONObject dataJson = response.optJSONObject("data");
                String url = dataJson.optString("redirect_url", "");

                // If redirect_url is empty or absent, the user stays on this screen with the
                // dialog closed.
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra(WebViewActivity.URL_KEY, url);
                    intent.putExtra(WebViewActivity.LOADING_TYPE, 2);
                    startActivity(intent);
                    // Finishing here takes the form off the back stack, so backing out of the web
                    // page returns to the screen before this one.
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject response) {
                closeProgressDialog();

                ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, response));
            }
        });
    }

    /**
     * The field initializer runs at construction, so the watcher exists before initActivity
     * registers it. Only afterTextChanged acts: a length above 0 enables next, and 0 disables it.
     */
    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }
    };
}
