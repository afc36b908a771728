/*
 * Displays one loan's details, estimates the interest for the amount being typed, and checks that
 * amount before handing off to BidsEnsureActivity. initActivity configures the detail WebView and
 * fetches the loan by the "loadId" extra; the reply fills the loan field and showLoanInfo renders
 * it. The text watcher calls loadInterest on each valid edit once the loan is present, and the
 * scroll listener loads the HTML detail page the first time the container reports status 1. Clicks
 * lead to customer service, the video page, purchase records, recharge or confirmation, sending
 * logged-out users to LoginActivity first.
 */
package com.project.dlcat.invest;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.http.HttpClient;
import com.project.dlcat.http.JsonCallback;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.LoginInfoHolder;
import com.project.dlcat.base.ResponseUtils;
import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.login.LoginActivity;
import com.project.dlcat.main.LoanBean;
import com.project.dlcat.personal.RechargeActivity;
import com.project.dlcat.utils.FormatUtil;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.UrlUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.widget.ScrollViewContainer;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class BidsInfoActivity extends BaseActivity implements ScrollViewContainer.ScrollListener {

    @ViewInject(R.id.tv_video_view)
    private TextView videoView;
    @ViewInject(R.id.tv_bids_name)
    private TextView bidsNameView;
    @ViewInject(R.id.tv_bids_aqr)
    private TextView bidsAprView;
    @ViewInject(R.id.tv_time_limit)
    private TextView timeLimitView;
    @ViewInject(R.id.tv_max_invest)
    private TextView maxInvestView;
    @ViewInject(R.id.tv_min_invest)
    private TextView minInvestView;
    @ViewInject(R.id.tv_pay_back_way)
    private TextView payBackWayView;
    @ViewInject(R.id.tv_buy_record)
    private TextView buyRecordView;
    @ViewInject(R.id.tv_account_money)
    private TextView accountMoneyView;
    @ViewInject(R.id.tv_wish_get)
    private TextView wishGetView;
    @ViewInject(R.id.tv_addition)
    private TextView additionalView;
    @ViewInject(R.id.et_invest_money)
    private EditText investMoneyInput;
    @ViewInject(R.id.webview_detail)
    private WebView detailWebView;
    @ViewInject(R.id.btn_buy)
    private Button buyButton;
    @ViewInject(R.id.container)
    private ScrollViewContainer scrollContainer;
    @ViewInject(R.id.image_content)
    private LinearLayout imageContainer;

    /**
     * Null until investData succeeds. Click handlers read it without a check.
     */
    private LoanBean loan;

    /**
     * Registered in loadInvestData before the request is sent, so typing before the reply arrives
     * is covered by the watcher's loan == null test.
     */
    private TextWatcher investTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // An empty field or a lone "." would make parseDouble throw, so both are tested first.
            // Zero or less shows "0.00" without any request, and so does any amount before the
            // loan has loaded. Input such as "1.2.3" still throws.
            if (s.length() <= 0 || ".".equals(s.toString())
                    || Double.parseDouble(s.toString()) <= 0.0 || loan == null) {
                // Example: "0" or "0.0" shows 0.00 and sends no request, while "50" with a loaded
                // loan asks the server for its estimate.
                wishGetView.setText("0.00");
            } else {
                loadInterest(s.toString());
            }
        }
    };

    /**
     * Set once the detail page has been requested; it stays true, so later scroll events load
     * nothing again.
     */
    private boolean detailLoaded = false;

    @Override
    public int getContentView() {
        return R.layout.activity_bids_info;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.invest);

        // The click on this right-hand area arrives as R.id.right_content and opens customer
        // service.
        setRightImage(R.drawable.icon_service);

        scrollContainer.setOnScrollerListener(this);

        setupWebView();

        // The caller must store the id under the key "loadId"; this value is also what the retry
        // view reuses.
        String loanId = getIntent().getStringExtra("loadId");
        loadInvestData(loanId);
    }

    private void loadInvestData(final String loanId) {
        showProgress(false, false);
        RequestParams params = new RequestParams();
        params.put("loan_id", loanId);

        investMoneyInput.addTextChangedListener(investTextWatcher);

        HttpClient.getInstance().request(this, "https://api.lending.example/phone/tender/investData", params,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        closeProgress();

                        // ResponseUtils.parseData turns the reply into a LoanBean; showLoanInfo
                        // renders nothing if the result is null.
                        loan = (LoanBean) ResponseUtils.parseData(response,
                                LoanBean.class);

                        showLoanInfo();
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable throwable,
                                                JSONObject errorResponse) {
                        closeProgress();

                        ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, errorResponse));

                        // The failed view's retry calls loadInvestData again with the same id.
                        showFailedView(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                loadInvestData(loanId);
                            }
                        });
                    }
                });
    }

    /**
     * Each keystroke sends its own request; a reply is shown only while the field still holds the
     * amount it was asked for. Failures are ignored and keep the last shown value.
     */
    private void loadInterest(final String money) {
        RequestParams params = new RequestParams();
        params.put("amount", money);
        // Every rate parameter comes from the loaded loan, which the watcher guarantees is set
        // before calling here.
        params.put("period", loan.period);
        params.put("apr", loan.apr);
        params.put("repay_type", loan.repay_type);
        params.put("award_scale", loan.award_proportion);

        HttpClient.getInstance().request(this, "https://api.lending.example/phone/tender/investInterest", params,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        String award = response.optJSONObject("data").optString("interest_award");
                        // Example: the user types "10", then "100"; if the reply for "10" arrives
                        // while "100" is in the field it is dropped, so only the amount on screen
                        // gets its estimate. An empty interest_award also leaves the shown value
                        // unchanged.
                        if (!TextUtils.isEmpty(award) && money.equals(investMoneyInput.getText().toString())) {
                            wishGetView.setText(FormatUtil.formatMoney(Double.parseDouble(award)));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable throwable,
                                                JSONObject errorResponse) {

                    }
                });
    }

    private void showLoanInfo() {
        // Null when parseData could not build a loan; the views and the buy button then keep their
        // layout state.
        if (loan != null) {

            // The video link is shown only when the loan has a monitor URL; its click opens that
            // URL in WebViewActivity.
            if (TextUtils.isEmpty(loan.monitor_url)) {
                videoView.setVisibility(View.GONE);
            } else {
                videoView.setVisibility(View.VISIBLE);
            }

            bidsNameView.setText(loan.name);
            bidsAprView.setText(loan.apr);

            //判断有无加息奖励
            if (!TextUtils.isEmpty(loan.additional_apr) && Double.parseDouble(loan.additional_apr) > 0) {
                additionalView.setVisibility(View.VISIBLE);
                additionalView.setText("+" + loan.additional_apr + "%");
            }

            // Category "3" labels the period in days and every other category in months, so a
            // period of 30 reads as 30 days for category 3 and 30 months otherwise.
            if ("3".equals(loan.category_id)) {
                timeLimitView.setText(loan.period + "天");
            } else {
                timeLimitView.setText(loan.period + "个月");
            }

            // category_id matches at most one of "11", "12" and "13", so at most one category
            // badge is added. Each badge is a wrap-content ImageView with a 10-pixel right margin,
            // appended to imageContainer in this order.
            if ("11".equals(loan.category_id)) {
                ImageView carSignView = new ImageView(this);
                LayoutParams carParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                carParams.rightMargin = 10;
                carSignView.setLayoutParams(carParams);
                carSignView.setImageResource(R.drawable.loan_car_sign);
                imageContainer.addView(carSignView);
            }

            if ("12".equals(loan.category_id)) {
                ImageView creditSignView = new ImageView(this);
                LayoutParams creditParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                creditParams.rightMargin = 10;
                creditSignView.setLayoutParams(creditParams);
                creditSignView.setImageResource(R.drawable.loan_credit_sign);
                imageContainer.addView(creditSignView);
            }

            if ("13".equals(loan.category_id)) {
                ImageView housingSignView = new ImageView(this);
                LayoutParams housingParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                housingParams.rightMargin = 10;
                housingSignView.setLayoutParams(housingParams);
                housingSignView.setImageResource(R.drawable.loan_housing_sign);
                imageContainer.addView(housingSignView);
            }

            // The plan badge is added for every loan, after any category badge; each later badge
            // is added only when its flag equals 1.
            ImageView planSignView = new ImageView(this);
            LayoutParams planParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            planParams.rightMargin = 10;
            planSignView.setLayoutParams(planParams);
            planSignView.setImageResource(R.drawable.plan_sign);
            imageContainer.addView(planSignView);

            if (loan.activity_status == 1) {
                ImageView activitySignView = new ImageView(this);
                LayoutParams activeParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                activeParams.rightMargin = 10;
                activitySignView.setLayoutParams(activeParams);
                activitySignView.setImageResource(R.drawable.activity_sign);
                imageContainer.addView(activitySignView);
            }

            if (loan.mobile_exclusive == 1) {
                ImageView appSignView = new ImageView(this);
                LayoutParams appParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                appParams.rightMargin = 10;
                appSignView.setLayoutParams(appParams);
                appSignView.setImageResource(R.drawable.app_sign);
                imageContainer.addView(appSignView);
            }

            if (loan.vip_status == 1) {
                ImageView vipSignView = new ImageView(this);
                LayoutParams vipParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                vipParams.rightMargin = 10;
                vipSignView.setLayoutParams(vipParams);
                vipSignView.setImageResource(R.drawable.vip_sign);
                imageContainer.addView(vipSignView);
            }

            if (loan.additional_status == 1) {
                ImageView newUserSignView = new ImageView(this);
                LayoutParams newUserParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                newUserParams.rightMargin = 10;
                newUserSignView.setLayoutParams(newUserParams);
                newUserSignView.setImageResource(R.drawable.newuser_sign);
                imageContainer.addView(newUserSignView);
            }

            // Limits are shown as whole numbers through formatInteger, while the balance keeps
            // formatMoney's format.
            maxInvestView.setText(FormatUtil.formatInteger(loan.wait_amount) + "元");
            minInvestView.setText(FormatUtil.formatInteger(loan.tender_amount_min)
                    + "元");
            payBackWayView.setText(loan.repay_type_name);
            accountMoneyView.setText(FormatUtil.formatMoney(loan.balance_amount)
                    + "元");
            buyRecordView.setText("（已有" + loan.tender_count + "人购买）");

            // A loan with nothing left to invest shows the full-progress label and disables
            // buying; any other remainder enables the button again.
            if (loan.wait_amount == 0) {
                buyButton.setText(R.string.progress_max);
                buyButton.setEnabled(false);
            } else {
                buyButton.setText(R.string.buy_now);
                buyButton.setEnabled(true);
            }
        }
    }

    /**
     * JavaScript, DOM storage, file access and zoom are turned on for the detail page; built-in
     * zoom with hidden controls leaves pinch zoom without on-screen buttons.
     */
    private void setupWebView() {
        WebSettings webSettings = detailWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        // Ties the progress dialog to page loading: it is shown when a page starts and closed when
        // it finishes.
        detailWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showProgress(false);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                closeProgress();
            }
        });
    }

    @OnClick({R.id.tv_recharge, R.id.btn_buy, R.id.buy_record_content,
            R.id.tv_video_view, R.id.right_content})
    public void onClick(View v) {
        // A case leaves intent null when it only shows a toast or opens customer service itself;
        // otherwise it sets the screen that is started after the switch.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.right_content:
                // Nothing happens when the service is unavailable. The source passed along carries
                // this class's simple name and a fixed title.
                if (Unicorn.isServiceAvailable()) {
                    String sourceUrl = getClass().getSimpleName();
                    String sourceTitle = "标详情";
                    ConsultSource source = new ConsultSource(sourceUrl, sourceTitle, "custom information string");
                    Unicorn.openServiceActivity(this, getString(R.string.app_name), source);
                }
                break;
            case R.id.tv_video_view:
                MobclickAgent.onEvent(this, "Action_Loan_Viedo");
                intent = new Intent(BidsInfoActivity.this, WebViewActivity.class);
                intent.putExtra(WebViewActivity.URL_KEY, loan.monitor_url);
                break;
            case R.id.buy_record_content:
                MobclickAgent.onEvent(this, "Action_Loan_tenderList");
                // Records, recharge and buy all send a logged-out user to LoginActivity instead.
                if (LoginInfoHolder.loginInfo == null) {
                    intent = new Intent(BidsInfoActivity.this, LoginActivity.class);
                } else {
                    intent = new Intent(BidsInfoActivity.this, BuyRecordActivity.class);
                    intent.putExtra("loanId", loan.id);
                }
                break;
            case R.id.tv_recharge:
                MobclickAgent.onEvent(this, "Action_Loan_toRecharge");
                if (LoginInfoHolder.loginInfo == null) {
                    intent = new Intent(BidsInfoActivity.this, LoginActivity.class);
                } else {
                    intent = new Intent(BidsInfoActivity.this, RechargeActivity.class);
                }
                break;
            case R.id.btn_buy:
                MobclickAgent.onEvent(this, "Action_Loan_toOrderform");
                if (LoginInfoHolder.loginInfo == null) {
                    intent = new Intent(BidsInfoActivity.this, LoginActivity.class);
                } else {

                    // The trimmed text feeds every check below and is passed on unchanged as
                    // "inputMoney".
                    String inputStr = investMoneyInput.getText().toString().trim();

                    if (TextUtils.isEmpty(inputStr) || ".".equals(inputStr)) {
                        ToastUtil.showShortMessage(BidsInfoActivity.this, "请输入投资金额");
                        break;
                    }

                    // Balance is checked before the limits.
                    if (Double.parseDouble(inputStr) > loan.balance_amount) {
                        ToastUtil.showShortMessage(BidsInfoActivity.this, "账户余额不足，请充值");
                        break;
                    }

                    // Usual case, where at least the minimum remains: the amount must lie between
                    // tender_amount_min and wait_amount inclusive. Example: minimum 100, remaining
                    // 5000, balance 8000; 50 is too low, 6000 too high, and 100 to 5000 pass. With
                    // a balance of 300, an input of 500 already stops at the balance check.
                    if (loan.wait_amount >= loan.tender_amount_min) {
                        if (Double.parseDouble(inputStr) < loan.tender_amount_min) {
                            ToastUtil.showShortMessage(BidsInfoActivity.this, "投资金额低于起投金额");
                        } else if (Double.parseDouble(inputStr) > loan.wait_amount) {
                            ToastUtil.showShortMessage(BidsInfoActivity.this, "投资金额大于可投金额");
                        } else {
                            // The confirmation screen gets the trimmed text and the whole loan; no
                            // package is passed from here.
                            intent = new Intent(BidsInfoActivity.this, BidsEnsureActivity.class);
                            intent.putExtra("inputMoney", inputStr);
                            intent.putExtra("loanDetail", loan);
                        }
                    } else {
                        // When less than the minimum remains, only the exact remainder is
                        // accepted. Example: minimum 100, remaining 50; typing 50 proceeds, 80 is
                        // under the minimum and 200 is over the remainder, and both show a toast
                        // and refill the field with "50". Every other amount meets one of these
                        // two tests, and the refill runs the text watcher again.
                        if (Double.parseDouble(inputStr) == loan.wait_amount) {
                            intent = new Intent(BidsInfoActivity.this, BidsEnsureActivity.class);
                            intent.putExtra("inputMoney", inputStr);
                            intent.putExtra("loanDetail", loan);
                        } else if (Double.parseDouble(inputStr) < loan.tender_amount_min) {
                            ToastUtil.showShortMessage(BidsInfoActivity.this, "投资金额低于起投金额");
                            investMoneyInput.setText(FormatUtil.formatInteger(loan.wait_amount));
                        } else if (Double.parseDouble(inputStr) > loan.wait_amount) {
                            ToastUtil.showShortMessage(BidsInfoActivity.this, "投资金额大于可投金额");
                            investMoneyInput.setText(FormatUtil.formatInteger(loan.wait_amount));
                        }
                    }
                }
                break;

            default:
                break;
        }

        // The one place where a screen is started, so early breaks that only show a toast open
        // nothing.
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onScrollerListener(int status) {
        // Only status 1 does anything; every other status from the container is ignored.
        switch (status) {
            case 1:
                // Not before the loan has loaded: the page needs its id.
                if (!detailLoaded && loan != null) {
                    // Set before loading, so further status 1 events while the page loads do not
                    // request it again.
                    detailLoaded = true;

                    String detailUrl = "/loan_details/details.html";
                    String params = "loan_id=" + loan.id;

                    // The loan id is added as a query parameter, then the whole URL is passed
                    // through encryptUrlParams before loading.
                    detailUrl = UrlUtil.buildUrlWithParams(detailUrl, params);
                    detailUrl = UrlUtil.encryptUrlParams(detailUrl);

                    detailWebView.loadUrl(detailUrl);
                }
                break;
        }
    }

}
