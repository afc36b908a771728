/*
 * Form that saves the auto-bid rule: a per-bid amount, an amount to keep in the account, and one
 * of three term types. The available balance arrives in the total_amount extra and bounds both
 * amounts. Saving validates the fields in a fixed order, toasting the first problem, then posts
 * them. Success returns RESULT_OK so AutoBidsActivity reloads its config.
 */
package com.project.dlcat.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.http.HttpClient;
import com.project.dlcat.http.JsonCallback;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.ResponseUtils;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;

import org.json.JSONObject;

public class AutoBidsSettingActivity extends BaseActivity {

    @ViewInject(R.id.tv_money)
    private TextView moneyText;
    @ViewInject(R.id.et_bids_money)
    private EditText bidsMoneyEdit;
    @ViewInject(R.id.et_save_money)
    private EditText saveMoneyEdit;
    @ViewInject(R.id.cb_first_type)
    private CheckBox firstTypeBox;
    @ViewInject(R.id.cb_second_type)
    private CheckBox secondTypeBox;
    @ViewInject(R.id.cb_third_type)
    private CheckBox thirdTypeBox;

    /**
     * Balance as passed by the caller; it is shown as is and parsed as a double when saving.
     */
    private String totalAmount;

    @Override
    public int getContentView() {
        return R.layout.activity_auto_bids_setting;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.auto_bids);
        totalAmount = getIntent().getStringExtra("total_amount");
        moneyText.setText(totalAmount);
    }

    @OnClick({R.id.btn_save, R.id.cb_first_type, R.id.cb_second_type, R.id.cb_third_type})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cb_first_type:
                // The three boxes act like radio buttons: checking one unchecks the others.
                // Unchecking leaves none selected, which save later rejects.
                if (firstTypeBox.isChecked()) {
                    secondTypeBox.setChecked(false);
                    thirdTypeBox.setChecked(false);
                }
                break;
            case R.id.cb_second_type:
                if (secondTypeBox.isChecked()) {
                    firstTypeBox.setChecked(false);
                    thirdTypeBox.setChecked(false);
                }
                break;
            case R.id.cb_third_type:
                if (thirdTypeBox.isChecked()) {
                    secondTypeBox.setChecked(false);
                    firstTypeBox.setChecked(false);
                }
                break;
            case R.id.btn_save:
                String bidsMoney = bidsMoneyEdit.getText().toString().trim();
                String saveMoney = saveMoneyEdit.getText().toString().trim();
                // A lone dot passes the isEmpty check but cannot be parsed, so it is rejected here
                // along with empty input.
                if (TextUtils.isEmpty(bidsMoney) || ".".equals(bidsMoney)) {
                    ToastUtil.showShortMessage(context, "请输入单笔投资金额");
                } else if (Double.parseDouble(bidsMoney) % 10 != 0) {
                    ToastUtil.showShortMessage(context, "单笔投资金额必须为10的整数倍");
                } else if (TextUtils.isEmpty(saveMoney) || ".".equals(saveMoney)) {
                    ToastUtil.showShortMessage(context, "请输入账户保留金额");
                } else if (Double.parseDouble(bidsMoney) > Double.parseDouble(totalAmount)) {
                    ToastUtil.showShortMessage(context, "单笔投资金额大于可用余额");
                } else if ((Double.parseDouble(saveMoney) + Double.parseDouble(bidsMoney)) >
                        Double.parseDouble(totalAmount)) {
                    ToastUtil.showShortMessage(context, "单笔投资金额和账户保留金额大于可用余额");
                } else if (!firstTypeBox.isChecked() && !secondTypeBox.isChecked() && !thirdTypeBox.isChecked()) {
                    ToastUtil.showShortMessage(context, "请选择自动投资内容");
                } else {
                    // apr gets 1, 2 or 3 from the checked box; the branch above guarantees at
                    // least one box is checked, so 0 is never sent.
                    int apr = 0;
                    if (firstTypeBox.isChecked()) {
                        apr = 1;
                    } else if (secondTypeBox.isChecked()) {
                        apr = 2;
                    } else if (thirdTypeBox.isChecked()) {
                        apr = 3;
                    }
                    submitAutoBids(bidsMoney, saveMoney, apr);
                }
                break;
        }
    }

    private void submitAutoBids(String amount, String balance, int apr) {
        showProgressDialog(false);
        RequestParams requestParams = new RequestParams();
        requestParams.put("amount", amount);
        requestParams.put("account_amount_balance", balance);
        // apr is sent as its decimal string.
        requestParams.put("apr", apr + "");
        HttpClient.getInstance().request(this, "https://api.loanapp.example/phone/member/phoneauto", requestParams, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                // RESULT_OK is set only on success, so the caller reloads only after a saved
                // change; a failure keeps the form open.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                closeProgressDialog();
                ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, errorResponse));
            }
        });
    }
}
