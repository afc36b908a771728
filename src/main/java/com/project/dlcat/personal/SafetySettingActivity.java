/*
 * Shows whether five account-security items are complete (phone, real-name, pay password, bank
 * card and email) and routes taps to the screen or web flow that sets each one up. Account data is
 * fetched from the member centre again on every onResume, parsed into accountInfo and painted by
 * refreshStates, so coming back from any launched screen refreshes the labels. onClick reads the
 * same field and ignores taps until the first response has arrived. Setting and changing the pay
 * password are both server-driven: each request returns a redirect_url that is opened in
 * WebViewActivity.
 */
package com.project.dlcat.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.http.HttpClient;
import com.project.dlcat.http.JsonCallback;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.ResponseUtils;
import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.login.NameAuthActivity;
import com.project.dlcat.main.AccountInfoBean;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;

import org.json.JSONObject;

public class SafetySettingActivity extends BaseActivity {

    /**
     * Intent extra key; this screen passes false under it when opening NameAuthActivity.
     */
    public static final String NEED_TOP = "need_top";

    @ViewInject(R.id.tv_phone_state)
    private TextView phoneStateView;
    @ViewInject(R.id.tv_name_state)
    private TextView nameStateView;
    @ViewInject(R.id.tv_exchange_password_state)
    private TextView payPasswordStateView;
    @ViewInject(R.id.tv_bank_card_state)
    private TextView bankCardStateView;
    @ViewInject(R.id.tv_email_state)
    private TextView emailStateView;

    /**
     * Last parsed member-centre response. It is null until the first request succeeds, and both
     * refreshStates and onClick check for that.
     */
    private AccountInfoBean accountInfo;

    @Override
    public int getContentView() {
        return R.layout.activity_safety_setting;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.safety_setting);
    }

    /**
     * Because the fetch happens on every resume rather than once in initActivity, the rows update
     * after the user returns from name auth, card binding, email binding or the pay-password web
     * page.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestAccountInfo();
    }

    /**
     * Shows no progress indicator. On failure it only toasts the server's error message and leaves
     * the previous labels in place.
     */
    private void requestAccountInfo() {

        RequestParams params = new RequestParams();

        HttpClient.getInstance().post(this, "https://api.lending.example/phone/member/memberCenter", params, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                accountInfo = (AccountInfoBean) ResponseUtils.parseData(response, AccountInfoBean.class);
                refreshStates();
            }

            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject response) {
                ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, response));
            }
        });

    }

    /**
     * All five rows follow one rule. A flag equal to 1 (for bank cards, a non-empty list) shows a
     * done label in grey with a right arrow; any other value shows a not-done label in orange. For
     * example, is_email == 0 shows the not-bound text in orange.
     */
    private void refreshStates() {
        if (accountInfo != null) {
            int greyColor = getResources().getColor(R.color.grey);
            int orangeColor = getResources().getColor(R.color.orange);

            if (accountInfo.is_phone == 1) {
                phoneStateView.setText("已认证");
                phoneStateView.setTextColor(greyColor);
                phoneStateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_right, 0);
            } else {
                phoneStateView.setText("尚未认证");
                phoneStateView.setTextColor(orangeColor);
            }

            if (accountInfo.is_realname == 1) {
                nameStateView.setText("已认证");
                nameStateView.setTextColor(greyColor);
                nameStateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_right, 0);
            } else {
                nameStateView.setText("尚未认证");
                nameStateView.setTextColor(orangeColor);
            }

            // Bank binding is judged by list size rather than by a flag, so a single card counts
            // as bound.
            if (accountInfo.bankList != null && accountInfo.bankList.size() > 0) {
                bankCardStateView.setText("已绑定");
                bankCardStateView.setTextColor(greyColor);
                bankCardStateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_right, 0);
            } else {
                bankCardStateView.setText("尚未绑定");
                bankCardStateView.setTextColor(orangeColor);
            }

            if (accountInfo.is_email == 1) {
                emailStateView.setText("已绑定");
                emailStateView.setTextColor(greyColor);
                emailStateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_right, 0);
            } else {
                emailStateView.setText("尚未绑定");
                emailStateView.setTextColor(orangeColor);
            }

            if (accountInfo.is_paypassword == 1) {
                payPasswordStateView.setText("已创建");
                payPasswordStateView.setTextColor(greyColor);
                payPasswordStateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_right, 0);
            } else {
                payPasswordStateView.setText("未创建");
                payPasswordStateView.setTextColor(orangeColor);
            }
        }
    }

    @OnClick({R.id.name_auth_content, R.id.bind_email_content, R.id.bank_card_content, R.id.pay_pwd_content})
    public void onClick(View view) {
        // Taps that arrive before the first member-centre response are ignored, because every
        // branch reads accountInfo.
        if (accountInfo == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.name_auth_content:
                // Opens name authentication only when the account is not yet verified, passing
                // NEED_TOP = false.
                if (accountInfo.is_realname != 1) {
                    Intent intent = new Intent(this, NameAuthActivity.class);
                    intent.putExtra(NEED_TOP, false);
                    startActivity(intent);
                }
                break;
            case R.id.bank_card_content:
                // The bank card row opens binding only when no card is bound. The email row below
                // always opens BindEmailActivity, whatever is_email holds.
                if (accountInfo.bankList == null || accountInfo.bankList.size() == 0) {
                    startActivity(new Intent(this, BindBankCardActivity.class));
                }
                break;
            case R.id.bind_email_content:
                startActivity(new Intent(this, BindEmailActivity.class));
                break;
            case R.id.pay_pwd_content:

                // A pay password can only be set or changed after real-name verification;
                // otherwise the user gets a toast and no request is sent.
                if (accountInfo.is_realname != 1 ) {
                    ToastUtil.showShortMessage(this, "请先实名认证");
                    break;
                }

                // is_paypassword == 1 picks the modify flow, and any other value picks first-time
                // setup.
                if (accountInfo.is_paypassword == 1) {
                    requestModifyPayPassword();
                } else {
                    requestSetPayPassword();
                }
                break;
        }
    }

    /**
     * Posts return_url_id "1" and opens the returned redirect_url in WebViewActivity with loading
     * type 1. This screen stays open, so onResume fetches the states again when the user comes
     * back.
     */
    private void requestSetPayPassword() {
        showProgressDialog(true);

        RequestParams params = new RequestParams();
        params.put("return_url_id", "1");

        HttpClient.getInstance().post(this, "https://api.lending.example/phone/trust/setPayPassword", params, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();

                JSONObject dataJson = response.optJSONObject("data");
                String url = dataJson.optString("redirect_url", "");

                // Nothing opens when redirect_url is empty or absent; the dialog is already
                // closed.
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra(WebViewActivity.URL_KEY, url);
                    intent.putExtra(WebViewActivity.LOADING_TYPE, 1);
                    startActivity(intent);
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
     * Same redirect flow as requestSetPayPassword, but it hits the modify endpoint and sends no
     * parameters.
     */
    private void requestModifyPayPassword() {
        showProgressDialog(true);
        RequestParams params = new RequestParams();
        HttpClient.getInstance().post(this, "https://api.lending.example/phone/trust/modifyPayPassword", params, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();

                JSONObject dataJson = response.optJSONObject("data");
                String url = dataJson.optString("redirect_url", "");

                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra(WebViewActivity.URL_KEY, url);
                    intent.putExtra(WebViewActivity.LOADING_TYPE, 1);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject response) {
                closeProgressDialog();

                ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, response));
            }
        });
    }
}
