/*
 * Shows a confirmation screen for an investment chosen on the previous screen, lets the user pick
 * a red-packet bonus, and submits the purchase. initActivity reads the loan, an optional package
 * and the amount string from the launching Intent and fills the views. A click on the envelope row
 * opens SelectEnvelopeActivity under request code 1000, and onActivityResult replaces the selected
 * package when that screen returns. The buy button posts the loan id, the amount and any selected
 * package's bounty id, then opens the returned redirect address in WebViewActivity and closes this
 * screen.
 */
package com.project.dlcat.invest;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.http.HttpClient;
import com.project.dlcat.http.JsonCallback;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.ResponseUtils;
import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.main.LoanBean;
import com.project.dlcat.utils.FormatUtil;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.UrlUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class BidsEnsureActivity extends BaseActivity {

    @ViewInject(R.id.tv_bids_name)
    private TextView bidsNameView;
    @ViewInject(R.id.tv_can_invest_money)
    private TextView canInvestMoneyView;
    @ViewInject(R.id.tv_account_money)
    private TextView accountMoneyView;
    @ViewInject(R.id.tv_invest_money)
    private TextView investMoneyView;
    @ViewInject(R.id.tv_agreement)
    private TextView agreementView;
    @ViewInject(R.id.tv_package_name)
    private TextView packageNameView;

    /**
     * Set from the "loanDetail" extra in initActivity; showLoanInfo and submitTrade read it
     * without a null check, so the launcher has to supply it.
     */
    private LoanBean loan;
    /**
     * Null when no package was passed in or picked; the label and the bounty_id request parameter
     * are then both skipped. onActivityResult sets it again after a selection.
     */
    private PackageBean selectedPackage;
    /**
     * Kept as the raw string typed on the previous screen; it is shown as-is and sent unchanged as
     * the amount.
     */
    private String inputMoney;

    @Override
    public int getContentView() {
        return R.layout.activity_bids_ensure;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.buy);

        // The extra keys must match the caller's; BidsInfoActivity puts "loanDetail" and
        // "inputMoney" but no "package", so when launched from there selectedPackage starts null.
        loan = (LoanBean) getIntent().getSerializableExtra("loanDetail");
        selectedPackage = (PackageBean) getIntent().getSerializableExtra("package");
        inputMoney = getIntent().getStringExtra("inputMoney");

        showLoanInfo();
    }

    private void showLoanInfo() {
        // The span from index 7 up to, not including, 16 covers the bracketed agreement title,
        // from the opening 《 at index 7 to the closing 》 at 15, so only that title is drawn in
        // purple. Changing the sentence means recounting both indices.
        SpannableString agreementStr = new SpannableString("投资即表示同意《云桥贷服务协议》");
        agreementStr.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.purple)),
                7,
                16,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreementView.setText(agreementStr);

        bidsNameView.setText(loan.name);
        canInvestMoneyView.setText(FormatUtil.formatMoney(loan.wait_amount));
        accountMoneyView.setText(FormatUtil.formatMoney(loan.balance_amount));
        investMoneyView.setText(inputMoney);

        // Without a package the label keeps whatever text the layout gives it.
        if (selectedPackage != null) {
            packageNameView.setText(selectedPackage.amount + "元红包");
        }
    }

    /**
     * Each branch first logs an analytics event and then acts.
     */
    @OnClick({R.id.choose_envelope_content, R.id.btn_ensure_buy, R.id.tv_agreement})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_agreement:
                MobclickAgent.onEvent(this, "Action_Loan_loanProtocal");
                UrlUtil.openWebView(this, "/agreement/serve_agreement.html");
                break;
            case R.id.choose_envelope_content:
                MobclickAgent.onEvent(this, "Action_Loan_bounty");
                Intent intent = new Intent(BidsEnsureActivity.this, SelectEnvelopeActivity.class);
                // The envelope screen gets the amount as an int together with the whole loan; 1000
                // is the request code that onActivityResult checks for.
                intent.putExtra("input", Integer.parseInt(inputMoney));
                intent.putExtra("bidsInfo", loan);
                startActivityForResult(intent, 1000);
                break;
            case R.id.btn_ensure_buy:
                MobclickAgent.onEvent(this, "Action_Loan_buyNow");
                submitTrade();
                break;
        }
    }

    private void submitTrade() {
        // The progress dialog shown here is closed in both callbacks.
        showProgressDialog(false);
        RequestParams params = new RequestParams();
        params.put("id", loan.id);
        params.put("amount", inputMoney);
        params.put("return_url_id", "3");

        if (selectedPackage != null) {
            params.put("bountry_id", selectedPackage.bounty_id);
        }

        HttpClient.getInstance().request(this, "https://api.lending.example/phone/trust/createHostingCollectTrade", params,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        closeProgressDialog();
                        // A response without a "data" object gives an empty address and the error
                        // toast.
                        JSONObject data = response.optJSONObject("data");
                        String redirectUrl = data == null ? "" : data.optString("redirect_url");

                        if (!TextUtils.isEmpty(redirectUrl)) {
                            Intent intent = new Intent(BidsEnsureActivity.this, WebViewActivity.class);
                            intent.putExtra(WebViewActivity.URL_KEY, redirectUrl);
                            startActivity(intent);
                            // Finishing removes the confirmation from the back stack, so leaving
                            // the payment page returns to the screen before this one.
                            finish();
                        } else {
                            ToastUtil.showShortMessage(BidsEnsureActivity.this, "购买发生错误，请重试");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                        closeProgressDialog();

                        ToastUtil.showShortMessage(BidsEnsureActivity.this, ResponseUtils.getErrorMessage(BidsEnsureActivity.this, errorResponse));
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled selection keeps the previous package and label; a result without a "package"
        // extra is ignored too.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    if (data != null && data.getSerializableExtra("package") != null) {
                        selectedPackage = (PackageBean) data.getSerializableExtra("package");
                        packageNameView.setText(selectedPackage.amount + "元红包");
                    }
                    break;
            }
        }

    }
}
