/*
 * Shows the account summary and settings entries, and handles logout. Account data is fetched from
 * the member-center endpoint on every onResume, so the summary refreshes after returning from any
 * sub-screen. onSuccess stores the data in accountInfo, and updateViews maps its flags to status
 * texts. onClick ignores taps until accountInfo is loaded; it then either builds an Intent that is
 * started at the end or acts directly. The payment-account entry makes a second request and opens
 * the returned redirect URL in WebViewActivity.
 */
package com.project.dlcat.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.LoginInfoHolder;
import com.project.dlcat.base.ResponseUtils;
import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.http.HttpClient;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.http.JsonCallback;
import com.project.dlcat.login.GestureSettingActivity;
import com.project.dlcat.main.AccountInfoBean;
import com.project.dlcat.main.MainActivity;
import com.project.dlcat.utils.ConfigPrefs;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;
import com.qiyukf.unicorn.api.Unicorn;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 个人设置主页面
 */
public class PersonalSettingActivity extends BaseActivity {

    @ViewInject(R.id.tv_user_name)
    private TextView userNameText;
    @ViewInject(R.id.tv_sina_state)
    private TextView sinaStateText;
    @ViewInject(R.id.tv_bank_card_state)
    private TextView bankCardStateText;
    @ViewInject(R.id.tv_safe_status)
    private TextView safeStatusText;
    @ViewInject(R.id.tv_user_leavel)
    private TextView userLevelText;

    /**
     * Shared by updateViews and onClick. It is null until the first load succeeds and is replaced
     * on each resume.
     */
    private AccountInfoBean accountInfo;

    @Override
    public int getContentView() {
        return R.layout.activity_personal_setting;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.personal_setting);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in initActivity refreshes the data whenever the screen returns
        // to the foreground.
        loadAccountInfo();
    }

    /**
     * 获取用户信息
     */
    private void loadAccountInfo() {
        // No progress indicator is shown for this load; a failure only shows a toast with the
        // server's error message.
        HttpClient.getInstance().request(this, "https://api.finance.example/phone/member/memberCenter", new RequestParams(), new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject rawResponse) {
                accountInfo = (AccountInfoBean) ResponseUtils.parseData(rawResponse, AccountInfoBean.class);
                updateViews();
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject rawResponse) {
                ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, rawResponse));
            }
        });
    }

    /**
     * 根据账户信息刷新界面
     */
    private void updateViews() {
        userNameText.setText(accountInfo.member_name);
        // A null or empty trust_account shows the unverified label; otherwise the account text
        // itself is shown.
        if (!TextUtils.isEmpty(accountInfo.trust_account)) {
            sinaStateText.setText(accountInfo.trust_account);
        } else {
            sinaStateText.setText("未认证");
        }
        // A null or empty bankList counts as unbound.
        if (accountInfo.bankList == null || accountInfo.bankList.size() == 0) {
            bankCardStateText.setText("未绑定");
        } else {
            bankCardStateText.setText("已绑定");
        }
        // Security shows as verified only when all five conditions hold: phone, email and real
        // name verified, at least one bank card, and a pay password set, with each flag equal to
        // 1. Example: everything set except is_email 0 shows unverified.
        if (accountInfo.is_phone == 1 && accountInfo.is_email == 1 && accountInfo.is_realname == 1
                && accountInfo.bankList != null && accountInfo.bankList.size() > 0 && accountInfo.is_paypassword == 1) {
            safeStatusText.setText("已认证");
        } else {
            safeStatusText.setText("未认证");
        }
        // user_level is appended unchanged after the Lv. prefix.
        userLevelText.setText("普通会员Lv." + accountInfo.user_level);
    }

    @OnClick({R.id.btn_login_out, R.id.password_content, R.id.safe_content, R.id.gesture_content, R.id.bank_card_content, R.id.pay_account_content, R.id.user_code_content})
    public void onClick(View view) {
        Intent intent = null;
        // Taps before the first successful load are dropped, since most branches read accountInfo.
        if (accountInfo == null) {
            return;
        }
        switch (view.getId()) {

            case R.id.user_code_content:
                intent = new Intent(this, UserCodeActivity.class);
                // The whole account bean is passed as an extra here and to SafetySettingActivity.
                intent.putExtra("accountInfo", accountInfo);
                break;
            case R.id.pay_account_content://新浪支付账户
                MobclickAgent.onEvent(this, "Action_Me_userInfo_moneyBox");
                // Opening the payment account requires real-name verification; otherwise only a
                // toast appears.
                if (accountInfo.is_realname == 1) {
                    openSinaAccount();
                } else {
                    ToastUtil.showShortMessage(this, "请先实名认证");
                }
                break;
            case R.id.bank_card_content:
                MobclickAgent.onEvent(this, "Action_Me_userInfo_myBankCard");
                intent = new Intent(this, MyBankCardActivity.class);
                break;
            case R.id.safe_content:
                intent = new Intent(this, SafetySettingActivity.class);
                intent.putExtra("accountInfo", accountInfo);
                break;
            case R.id.gesture_content:
                intent = new Intent(this, GestureSettingActivity.class);
                // The gesture screen receives isFromSetting set to true.
                intent.putExtra("isFromSetting", true);
                break;
            case R.id.password_content:
                intent = new Intent(this, PasswordManagerActivity.class);
                break;
            case R.id.btn_login_out:
                MobclickAgent.onEvent(this, "Action_Me_userInfo_logout");
                // Logout clears the in-memory login info and overwrites the saved phone, password
                // and gesture entries with empty strings.
                LoginInfoHolder.loginInfo = null;
                ConfigPrefs.getInstance(this).putString("user_phone", "");
                ConfigPrefs.getInstance(this).putString("user_pwd", "");
                ConfigPrefs.getInstance(this).putString("gesture_pwd", "");
                // 清除客服用户信息
                Unicorn.setUserInfo(null);
                // Returns to MainActivity with position 0 and finishes this screen so it leaves
                // the back stack.
                Intent homeIntent = new Intent(this, MainActivity.class);
                homeIntent.putExtra("position", 0);
                startActivity(homeIntent);
                finish();
                break;
        }
        // Only branches that built an Intent start an activity here; logout and the payment
        // account handle their own navigation.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * 跳转新浪支付账户页面
     */
    private void openSinaAccount() {
        // The dialog is closed in both callbacks.
        showProgressDialog(true);
        HttpClient.getInstance().request(this, "https://api.finance.example/phone/trust/showMemberInfosSina", new RequestParams(), new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject rawResponse) {
                closeProgressDialog();
                JSONObject dataObj = rawResponse.optJSONObject("data");
                // If redirect_url is missing or empty, the check below opens nothing.
                String url = dataObj.optString("redirect_url");
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra(WebViewActivity.URL_KEY, url);
                    intent.putExtra(WebViewActivity.LOADING_TYPE, 1);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject rawResponse) {
                closeProgressDialog();
                ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, rawResponse));
            }
        });
    }
}
