/*
 * Auto-bid screen driven by the AccountInfoBean passed in the accountInfo extra. When is_auto is
 * -1 it shows the tender agreement. Agreeing hides the agreement, shows the settings panel and
 * then checks real-name, quick pay, pay password and withhold authority in that order. Otherwise
 * the settings panel shows at once, the switch mirrors is_auto, and loadAutoBids fetches the saved
 * config into autoBidsBean and the text views. Flipping the switch calls changeAutoStatus. Editing
 * the config opens AutoBidsSettingActivity with request code 1000, and a RESULT_OK return reloads
 * the config.
 */
package com.project.dlcat.personal;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.http.HttpClient;
import com.project.dlcat.http.JsonCallback;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.ResponseUtils;
import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.main.AccountInfoBean;
import com.project.dlcat.utils.UrlUtil;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.OnCompoundButtonCheckedChange;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.widget.ConfirmDialog;

import org.json.JSONObject;

public class AutoBidsActivity extends BaseActivity {

    @ViewInject(R.id.protocol_content)
    private View protocolContent;
    @ViewInject(R.id.setting_content)
    private View settingContent;
    @ViewInject(R.id.btn_agree_protocol)
    private Button agreeButton;
    @ViewInject(R.id.tv_ranking)
    private TextView rankingText;
    @ViewInject(R.id.tv_financing)
    private TextView financingText;
    @ViewInject(R.id.status_change)
    private CheckBox statusCheckBox;
    @ViewInject(R.id.agreement_webview)
    private WebView agreementWebView;
    @ViewInject(R.id.auto_bids_info)
    private TextView autoBidsInfo;

    /**
     * Read once in initActivity from the accountInfo extra and never refreshed in this class, so
     * flags such as is_withhold_authoity keep their launch values even after the withhold page is
     * opened.
     */
    private AccountInfoBean accountInfo;
    /**
     * Last config from loadAutoBids. It stays null until a load returns a non-null bean, and both
     * the switch and the edit row check it.
     */
    private AutoBidsBean autoBidsBean;

    @Override
    public int getContentView() {
        return R.layout.activity_auto_bids;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.auto_bids);
        accountInfo = (AccountInfoBean) getIntent().getSerializableExtra("accountInfo");
        if (accountInfo.is_auto == -1) {
            // The tender agreement is loaded; users without withhold authority get the tips dialog
            // on top of it.
            agreementWebView.loadUrl(UrlUtil.buildUrl("/agreement/tender_agreement.html"));
            if (accountInfo.is_withhold_authoity != 1) {
                showAutoBidsTips();
            }
        } else {
            protocolContent.setVisibility(View.GONE);
            settingContent.setVisibility(View.VISIBLE);
            // Only 1 counts as on; any other value on this branch, such as 0, leaves the switch
            // off.
            if (accountInfo.is_auto == 1) {
                statusCheckBox.setChecked(true);
            } else {
                statusCheckBox.setChecked(false);
            }
            // The config is loaded right away only on this path; on the agreement path it waits
            // until the checks after agreeing all pass.
            loadAutoBids();
        }
    }

    // Shows the auto-bid tips dialog; it can only be closed through its read button
    private void showAutoBidsTips() {
        // Uses the project's dialog style; the layout is inflated with a null parent because the
        // dialog supplies its own window.
        final Dialog tipsDialog = new Dialog(this, R.style.dialog);
        View view = getLayoutInflater().inflate(R.layout.layout_auto_bids_tips, null);
        view.findViewById(R.id.btn_read).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
            }
        });
        tipsDialog.setCancelable(false);
        tipsDialog.setContentView(view);
        tipsDialog.show();
    }

    /**
     * A null bean is ignored, leaving the earlier texts and autoBidsBean unchanged.
     */
    private void showAutoBidsInfo(AutoBidsBean autoBidsBean) {
        if (autoBidsBean != null) {
            this.autoBidsBean = autoBidsBean;
            // The ranking and line values fill format string resources and are rendered as HTML,
            // so any markup in those resources takes effect.
            rankingText.setText(Html.fromHtml(getString(R.string.ranking, autoBidsBean.ranking)));
            financingText.setText(Html.fromHtml(getString(R.string.line, autoBidsBean.line)));
            // config 1, 2 and 3 pick the short, medium and long term descriptions, the same
            // numbering AutoBidsSettingActivity sends as apr. Any other value, including 0, clears
            // the text and shows a hint instead.
            switch (autoBidsBean.config) {
                case 1:
                    this.autoBidsInfo.setText("短期项目1-3个月（年利率6%-9%）");
                    break;
                case 2:
                    this.autoBidsInfo.setText("中期项目3-6个月（年利率9%-11%）");
                    break;

                case 3:
                    this.autoBidsInfo.setText("长期项目6-12个月（年利率11%-13%）");
                    break;
                default:
                    // Clearing the text is what lets the hint show.
                    autoBidsInfo.setText("");
                    autoBidsInfo.setHint("您尚未设置自动投标条件");
                    break;
            }
        }
    }

    @OnClick({R.id.btn_agree_protocol, R.id.status_change, R.id.set_auto_bids_content})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_agree_protocol:
                protocolContent.setVisibility(View.GONE);
                settingContent.setVisibility(View.VISIBLE);
                // The first failing prerequisite in this order is the only one reported. Each of
                // the first three just toasts and leaves the user on the panel, while missing
                // withhold authority opens a dialog instead of a toast.
                if (accountInfo.is_realname != 1) {
                    ToastUtil.showShortMessage(this, "请先实名认证");
                } else if (accountInfo.isQuickpay != 1) {
                    ToastUtil.showShortMessage(this, "请开通快捷支付");
                } else if (accountInfo.is_paypassword != 1) {
                    ToastUtil.showShortMessage(this, "请设置支付密码");
                } else if (accountInfo.is_withhold_authoity != 1) {
                    showWithholdDialog();
                } else {
                    loadAutoBids();
                }
                break;
            case R.id.status_change:
                if (statusCheckBox.isChecked()) {
                    // With no saved config (or none loaded yet), turning it on is undone and the
                    // setting screen opens instead, to reload after a save.
                    if (autoBidsBean == null || autoBidsBean.config == 0) {
                        statusCheckBox.setChecked(false);
                        Intent intent = new Intent(this, AutoBidsSettingActivity.class);
                        // Only the balance is passed here; without auto_bean the setting screen
                        // gets no current config.
                        intent.putExtra("total_amount", accountInfo.total_amount);
                        startActivityForResult(intent, 1000);
                    } else {
                        changeAutoStatus("open");
                    }
                } else {
                    changeAutoStatus("close");
                }
                break;
            case R.id.set_auto_bids_content:
                // The empty check runs first so parseDouble is never given an empty balance; a
                // balance equal to zero, e.g. "0.00", also blocks editing.
                if (TextUtils.isEmpty(accountInfo.total_amount) || Double.parseDouble(accountInfo.total_amount) == 0) {
                    ToastUtil.showShortMessage(this, "账户余额不足，请充值");
                } else {
                    Intent intent = new Intent(this, AutoBidsSettingActivity.class);
                    if (autoBidsBean != null) {
                        // The config is passed only once one has been loaded.
                        intent.putExtra("auto_bean", autoBidsBean);
                    }
                    intent.putExtra("total_amount", accountInfo.total_amount);
                    startActivityForResult(intent, 1000);
                }
                break;
        }
    }

    /**
     * The cancel listener is empty; the positive button starts the withhold request.
     */
    private void showWithholdDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this).builder();
        confirmDialog.setMessage("开启自动投标服务\n需要先开通委托扣款");
        confirmDialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        confirmDialog.setPositiveButton("委托扣款", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestWithhold();
            }
        });
        confirmDialog.show();
    }

    private void requestWithhold() {
        showProgressDialog(false);
        RequestParams requestParams = new RequestParams();
        requestParams.put("return_url_id", "4");
        HttpClient.getInstance().request(this, "https://api.loanapp.example/phone/trust/handleWithholdAuthority", requestParams, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                // The server returns a redirect_url under data, and the user is sent to it in
                // WebViewActivity; an empty value leaves the user on this screen.
                JSONObject dataObj = response.optJSONObject("data");
                String result = dataObj.optString("redirect_url");
                if (!TextUtils.isEmpty(result)) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra(WebViewActivity.URL_KEY, result);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                closeProgressDialog();
                ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, errorResponse));
            }
        });
    }

    /**
     * Mirrors the agreement checkbox: checking it enables the agree button, unchecking it disables
     * the button.
     */
    @OnCompoundButtonCheckedChange({R.id.checkbox})
    public void onCheckChangeListener(CompoundButton checkBox, boolean isChecked) {
        switch (checkBox.getId()) {
            case R.id.checkbox:
                if (isChecked) {
                    agreeButton.setEnabled(true);
                } else {
                    agreeButton.setEnabled(false);
                }
                break;
        }
    }

    /**
     * type is "open" or "close". The switch has already moved before this call, so success needs
     * no UI change and only failure reverts it.
     */
    private void changeAutoStatus(final String type) {
        showProgressDialog(false);
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", type);
        HttpClient.getInstance().request(this, "https://api.loanapp.example/phone/member/auto/changeAuto", requestParams, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                closeProgressDialog();
                ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, errorResponse));
                // A failure puts the switch back: on when closing failed, off when opening failed.
                statusCheckBox.setChecked("close".equals(type));
            }
        });
    }

    private void loadAutoBids() {
        // showFailedView later receives a listener that calls loadAutoBids again, so a retry
        // repeats the same request.
        showProgress(false, false);
        HttpClient.getInstance().request(this, "https://api.loanapp.example/phone/member/phoneautolog", new RequestParams(), new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                // parseData maps the data object onto AutoBidsBean, and the result goes through
                // showAutoBidsInfo, which skips null.
                JSONObject dataObj = response.optJSONObject("data");
                AutoBidsBean bidsBean = (AutoBidsBean) ResponseUtils.parseData(dataObj, AutoBidsBean.class);
                showAutoBidsInfo(bidsBean);
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                // The retry listener reruns loadAutoBids, repeating the same request with empty
                // parameters.
                showFailedView(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadAutoBids();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1000 comes from both launches of the setting screen. Only RESULT_OK, which is sent
        // after a successful save, triggers a reload; a cancelled return leaves the screen
        // unchanged.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            loadAutoBids();
        }
    }
}
