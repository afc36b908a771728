/*
 * Shows the details of one investment whose id arrives as the "id" intent extra. initActivity
 * passes that id to loadDetail, whose success callback parses four sections of the response into
 * the investInfo, loanInfo, payBackPlans and packageInfo fields and only then calls showDetail.
 * showDetail reads those fields to fill the text views, add badge images and build one row per
 * repayment period. A missing id or a failed request shows the failed view instead, and on failure
 * its retry listener calls loadDetail again with the same id. The click handler reads loanInfo and
 * investInfo, so it expects a load to have set them first.
 */
package com.project.dlcat.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.dlcat.R;
import com.project.dlcat.http.HttpClient;
import com.project.dlcat.http.JsonCallback;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.invest.BidsInfoActivity;
import com.project.dlcat.invest.PackageBean;
import com.project.dlcat.main.LoanBean;
import com.project.dlcat.utils.UrlUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class InvestDetailActivity extends BaseActivity {
    @ViewInject(R.id.tv_name)
    private TextView nameText;
    @ViewInject(R.id.tv_money)
    private TextView moneyText;
    @ViewInject(R.id.tv_time)
    private TextView timeText;
    @ViewInject(R.id.tv_apr)
    private TextView aprText;
    @ViewInject(R.id.tv_time_limit)
    private TextView timeLimitText;
    @ViewInject(R.id.tv_pay_back_way)
    private TextView payBackWayText;
    @ViewInject(R.id.tv_reward)
    private TextView rewardText;
    @ViewInject(R.id.tv_package_name)
    private TextView packageNameText;
    @ViewInject(R.id.tv_electric_agreement)
    private TextView electricAgreementText;
    @ViewInject(R.id.plan_content)
    private LinearLayout planContent;
    @ViewInject(R.id.image_content)
    private LinearLayout imageContent;
    /**
     * These four fields are set only by the success callback of loadDetail and read by showDetail
     * and onClick. Each stays null until a response has been parsed.
     */
    private InvestInfoBean investInfo;
    private LoanBean loanInfo;
    private List<PayBackPlanBean> payBackPlans;
    private PackageBean packageInfo;

    @Override
    public int getContentView() {
        return R.layout.activity_invest_detail;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.invest_detail);
        String id = getIntent().getStringExtra("id");
        // An empty or absent id skips the request entirely and shows the failed view with a null
        // listener, so no retry is offered.
        if (!TextUtils.isEmpty(id)) {
            loadDetail(id);
        } else {
            showFailedView(null);
        }
    }

    /**
     * Each section is guarded on its own, so a response missing one section still fills the
     * others. Amounts are shown as the raw strings from the response with a currency suffix
     * appended, with no number formatting.
     */
    private void showDetail() {
        if (investInfo != null) {
            moneyText.setText(investInfo.amount + "元");
            timeText.setText(investInfo.add_time);
            rewardText.setText(investInfo.recover_income_all + "元");
        }
        if (loanInfo != null) {
            nameText.setText(loanInfo.name);
            aprText.setText(loanInfo.apr + "%");
            timeLimitText.setText(loanInfo.period_name);
            payBackWayText.setText(loanInfo.repay_type_name);
            // Category ids "11", "12" and "13" each add one badge image. The checks are separate
            // ifs, but a single category_id can match at most one of them.
            if ("11".equals(loanInfo.category_id)) {
                ImageView imageView = new ImageView(this);
                // Wrap-content sizing keeps each badge at its drawable's own size, and the 10 px
                // right margin separates it from the next badge in the row.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = 10;
                imageView.setLayoutParams(params);
                imageView.setImageResource(R.drawable.loan_car_sign);
                imageContent.addView(imageView);
            }
            if ("12".equals(loanInfo.category_id)) {
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = 10;
                imageView.setLayoutParams(params);
                imageView.setImageResource(R.drawable.loan_credit_sign);
                imageContent.addView(imageView);
            }
            if ("13".equals(loanInfo.category_id)) {
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = 10;
                imageView.setLayoutParams(params);
                imageView.setImageResource(R.drawable.loan_housing_sign);
                imageContent.addView(imageView);
            }
            // Each of the three flag fields adds a further badge when it equals 1. These are
            // appended after any category badge, so a loan with category "12" and vip_status 1
            // shows two badges side by side.
            if (loanInfo.activity_status == 1) {
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = 10;
                imageView.setLayoutParams(params);
                imageView.setImageResource(R.drawable.activity_sign);
                imageContent.addView(imageView);
            }
            if (loanInfo.mobile_exclusive == 1) {
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = 10;
                imageView.setLayoutParams(params);
                imageView.setImageResource(R.drawable.app_sign);
                imageContent.addView(imageView);
            }
            if (loanInfo.vip_status == 1) {
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = 10;
                imageView.setLayoutParams(params);
                imageView.setImageResource(R.drawable.vip_sign);
                imageContent.addView(imageView);
            }
            if (loanInfo.additional_status == 1) {
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = 10;
                imageView.setLayoutParams(params);
                imageView.setImageResource(R.drawable.newuser_sign);
                imageContent.addView(imageView);
            }

        }
        // With a null or empty plan list, both the agreement link and the plan header are hidden,
        // and planContent gets no rows.
        if (payBackPlans == null || payBackPlans.size() == 0) {
            electricAgreementText.setVisibility(View.GONE);
            findViewById(R.id.tv_plan).setVisibility(View.GONE);
        } else {
            for (int i = 0; i < payBackPlans.size(); i++) {
                PayBackPlanBean bean = payBackPlans.get(i);
                // Each row is inflated without a parent and then appended to planContent in list
                // order, so rows appear in the order the server sent them.
                View item = getLayoutInflater().inflate(R.layout.layout_pay_back_item, null);
                TextView periodText = (TextView) item.findViewById(R.id.tv_period);
                TextView recoverTimeText = (TextView) item.findViewById(R.id.tv_time);
                TextView infoText = (TextView) item.findViewById(R.id.tv_money);

                // For example, period_no 2 and period 6 display as "2/6".
                periodText.setText(bean.period_no + "/" + bean.period);
                recoverTimeText.setText(bean.recover_time);
                // the last period pays back principal and interest
                if (i == payBackPlans.size() - 1) {
                    // With three plan entries, only the row at index 2 takes this prefix, and
                    // indexes 0 and 1 take the other one.
                    infoText.setText("本息" + bean.amount + "元");
                } else {
                    infoText.setText("利息" + bean.amount + "元");
                }
                planContent.addView(item);
            }
        }
        // A null package and a package with an empty name are treated alike and both show the
        // fixed placeholder text instead of a name.
        if (packageInfo == null || TextUtils.isEmpty(packageInfo.name)) {
            packageNameText.setText("未使用红包");
        } else {
            packageNameText.setText(packageInfo.name);
        }
    }

    /**
     * The id is final so the retry listener built in onFailure can capture it and resend the same
     * value. A progress view is shown until a callback runs.
     */
    private void loadDetail(final String id) {
        showProgress(false, false);
        RequestParams params = new RequestParams();
        params.put("id", id);
        HttpClient.getInstance().post(this, "https://api.invest.example/phone/tender/tenderInfo", params, new JsonCallback<JSONObject>() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                // Every section is parsed with Gson from its JSON string. A missing key gives an
                // empty string, which parses to null, so only that section's views stay unset.
                JSONObject dataObj = response.optJSONObject("data");
                Gson gson = new Gson();
                investInfo = gson.fromJson(dataObj.optString("tender_info"), new TypeToken<InvestInfoBean>() {
                }.getType());
                loanInfo = gson.fromJson(dataObj.optString("loan_info"), new TypeToken<LoanBean>() {
                }.getType());
                // The anonymous TypeToken subclass keeps the List<PayBackPlanBean> element type at
                // runtime, so Gson builds PayBackPlanBean items rather than generic maps.
                payBackPlans = gson.fromJson(dataObj.optString("recover_info"), new TypeToken<List<PayBackPlanBean>>() {
                }.getType());
                packageInfo = gson.fromJson(dataObj.optString("bountry"), new TypeToken<PackageBean>() {
                }.getType());
                // showDetail runs only after all four fields are assigned, because it reads every
                // one of them.
                showDetail();
            }

            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                // The failed view's listener calls loadDetail again with the captured id, which
                // shows the progress view again and repeats the whole parse.
                showFailedView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadDetail(id);
                    }
                });
            }
        });
    }

    /**
     * The OnClick annotation binds both views to this one method, and the switch dispatches on the
     * view id.
     */
    @OnClick({R.id.name_content, R.id.tv_electric_agreement})
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.name_content:
                Intent intent = new Intent(this, BidsInfoActivity.class);
                // The loan id goes out under the extra key "loadId" exactly as written, so
                // whatever reads it has to use that same key.
                intent.putExtra("loadId", loanInfo.id);
                startActivity(intent);
                break;
            case R.id.tv_electric_agreement:
                // An analytics event is recorded before the contract path and a "tender_id=" query
                // string built from investInfo are handed to UrlUtil.
                MobclickAgent.onEvent(this, "Action_Me_MyInvest_electronContract");
                UrlUtil.openWebViewWithParams(this, "/agreement/electronic_contract.html",
                        "tender_id=" + investInfo.tender_id);
                break;
        }
    }
}
