/*
 * Shows the signed-in member's account summary and acts as the menu into account features.
 * onResume chooses between two states. With LoginInfoHolder.loginInfo set, it hides the login
 * overlay and requests the member center, whose parsed AccountInfoBean goes to setView; otherwise
 * it blanks the fields and shows the overlay. setView stores the bean in the static mAccountInfo,
 * which onClick checks before opening most destinations and passes along as the "accountInfo"
 * extra. The injection in onCreateView has to run before onResume or setView touch any of the
 * injected views.
 */
package com.project.dlcat.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.http.HttpClient;
import com.project.dlcat.http.JsonCallback;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.base.BaseFragment;
import com.project.dlcat.base.LoginInfoHolder;
import com.project.dlcat.base.ResponseUtils;
import com.project.dlcat.login.LoginActivity;
import com.project.dlcat.personal.AutoBidsActivity;
import com.project.dlcat.personal.BankCardBean;
import com.project.dlcat.personal.CardPackageActivity;
import com.project.dlcat.personal.FinaceFlowActivity;
import com.project.dlcat.personal.MessageCenterActivity;
import com.project.dlcat.personal.MyInvestmentActivity;
import com.project.dlcat.personal.MyInvitationActivity;
import com.project.dlcat.personal.PersonalSettingActivity;
import com.project.dlcat.personal.RechargeActivity;
import com.project.dlcat.personal.SettingActivity;
import com.project.dlcat.personal.WithdrawActivity;
import com.project.dlcat.utils.UrlUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.utils.view.ViewInjector;
import com.project.dlcat.widget.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class MineFragment extends BaseFragment {

    /**
     * Each view field below is bound by ViewInjector.inject to the view with the given id in the
     * inflated fragment_mine layout, and stays null until onCreateView has run.
     */
    @ViewInject(R.id.tv_total_income)
    private TextView totalIncome;
    @ViewInject(R.id.tv_total)
    private TextView balance;
    @ViewInject(R.id.tv_save_money)
    private TextView saveMoney;
    @ViewInject(R.id.tv_user_name)
    private TextView userName;
    @ViewInject(R.id.tv_user_leavel)
    private TextView userLevel;
    @ViewInject(R.id.image_red_point)
    private ImageView redPoint;
    /**
     * Made visible only while no login info exists, covering the account controls.
     */
    @ViewInject(R.id.tip_content)
    private View tipContent;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mine, null);
        ViewInjector.inject(this, v);
        // consume touches so the views beneath the tip stay inactive
        tipContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check runs on every resume, so returning from LoginActivity or after a logout
        // elsewhere refreshes the page without recreating the fragment.
        if (LoginInfoHolder.loginInfo != null) {
            tipContent.setVisibility(View.GONE);
            loadAccountInfo();
        } else {
            resetViews();
            tipContent.setVisibility(View.VISIBLE);
        }
    }

    private void loadAccountInfo() {
        HttpClient.getInstance().request(getActivity(), "https://api.service.example/phone/member/memberCenter", new RequestParams(),
                new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(int code, JSONObject response) {
                        // If the parsed result is null, setView blanks the fields instead of
                        // showing stale values.
                        AccountInfoBean data = (AccountInfoBean) ResponseUtils
                                .parseData(response, AccountInfoBean.class);
                        setView(data);
                    }

                    @Override
                    public void onFailure(int errorNo, Throwable error, JSONObject content) {
                        // A failed request keeps whatever the views already show, unless the login
                        // info has been cleared in the meantime, in which case the fields are
                        // blanked.
                        if (LoginInfoHolder.loginInfo == null) {
                            resetViews();
                        }
                    }
                });
    }

    /**
     * Puts placeholder dashes in the three amounts, clears name and level and hides the red dot;
     * mAccountInfo is left as it is.
     */
    private void resetViews() {
        totalIncome.setText("- -");
        saveMoney.setText("- -");
        balance.setText("- -");
        userName.setText("");
        userLevel.setText("");
        redPoint.setVisibility(View.GONE);
    }

    /**
     * Static, so the last loaded account info is shared across fragment instances and outlives
     * this fragment's views; in this class it is assigned only by setView.
     */
    public static AccountInfoBean mAccountInfo;

    public void setView(AccountInfoBean accountInfo) {
        if (accountInfo != null) {
            mAccountInfo = accountInfo;
            // isQuickpay becomes 1 as soon as one bank card has is_quickpay 1, and the loop stops
            // there; a null or empty list, or no such card, leaves the parsed value unchanged.
            if(!(mAccountInfo.bankList == null || mAccountInfo.bankList.size() == 0)){
                for(BankCardBean bankCardBean :accountInfo.bankList){
                    if(bankCardBean.is_quickpay == 1){
                        mAccountInfo.isQuickpay = 1;
                        break;
                    }
                }
            }

            userName.setText(mAccountInfo.member_name);
            userLevel.setText("普通会员Lv." + mAccountInfo.user_level);
            // Empty or null amounts fall back to "0.00" before the unit is appended, so "" shows
            // "0.00元" and "12.50" shows "12.50元".
            totalIncome.setText((TextUtils.isEmpty(accountInfo.interest_award) ? "0.00" : accountInfo.interest_award) + "元");
            saveMoney.setText((TextUtils.isEmpty(accountInfo.save_amount) ? "0.00" : accountInfo.save_amount) + "元");
            balance.setText((TextUtils.isEmpty(accountInfo.balance_amount) ? "0.00" : accountInfo.balance_amount) + "元");
            // A positive count shows the red dot; zero or negative hides it, which matters when
            // the view still shows the dot from an earlier resume.
            if (accountInfo.count > 0) {
                redPoint.setVisibility(View.VISIBLE);
            } else {
                redPoint.setVisibility(View.GONE);
            }
        } else {
            resetViews();
        }
    }

    @OnClick({R.id.tv_recharge, R.id.btn_login, R.id.iv_user_image, R.id.msg_content, R.id.info_content,
            R.id.tv_withdraw, R.id.tv_my_bids, R.id.tv_auto_bids, R.id.tv_finacial_detail,
            R.id.tv_card_pkg, R.id.tv_property_analysis, R.id.tv_my_invitation, R.id.tv_setting, R.id.tv_normal_question})
    public void onClick(View v) {
        // Cases that launch an activity only assign intent, and the shared tail starts it; web
        // page cases call UrlUtil directly and leave intent null, as do gated cases while
        // mAccountInfo is null, so nothing starts.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_recharge:
                if (mAccountInfo != null) {
                    // Analytics events are sent only after the gate passes, so taps made before
                    // account info is loaded are not counted.
                    MobclickAgent.onEvent(getContext(), "Action_Me_recharge_recharge");
                    intent = new Intent(getActivity(), RechargeActivity.class);
                }
                break;
            case R.id.btn_login:
                // Login is the one destination opened without account info.
                intent = new Intent(getActivity(), LoginActivity.class);
                break;
            case R.id.iv_user_image:
                if (mAccountInfo != null) {
                    MobclickAgent.onEvent(getContext(), "Action_Me_userInfo");
                    intent = new Intent(getActivity(), PersonalSettingActivity.class);
                }
                break;
            case R.id.msg_content:
                if (mAccountInfo != null) {
                    MobclickAgent.onEvent(getContext(), "Action_Me_userInfo_message");
                    intent = new Intent(getActivity(), MessageCenterActivity.class);
                }
                break;
            case R.id.info_content:
                if (mAccountInfo != null) {
                    MobclickAgent.onEvent(getContext(), "Action_Me_moneyBox");
                    UrlUtil.openWebView(getActivity(), "/statistics/index.html");
                }
                break;
            case R.id.tv_withdraw:
                if (mAccountInfo != null) {
                    intent = new Intent(getActivity(), WithdrawActivity.class);
                }
                break;
            case R.id.tv_my_bids:
                if (mAccountInfo != null) {
                    intent = new Intent(getActivity(), MyInvestmentActivity.class);
                }
                break;
            case R.id.tv_auto_bids:
                if (mAccountInfo != null) {
                    // Auto bidding opens only when is_openauto is 1; any other value shows a
                    // notice dialog whose button listener is empty, and intent stays null.
                    if (mAccountInfo.is_openauto == 1) {
                        intent = new Intent(getActivity(), AutoBidsActivity.class);
                    } else {
                        ConfirmDialog dialog = new ConfirmDialog(getActivity()).builder();
                        dialog.setMessage("自动投标功能尚未开放，敬请关注！");
                        dialog.setPositiveButton("我知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        dialog.show();
                    }
                }
                break;
            case R.id.tv_finacial_detail:
                if (mAccountInfo != null) {
                    intent = new Intent(getActivity(), FinaceFlowActivity.class);
                }
                break;

            case R.id.tv_card_pkg:
                if (mAccountInfo != null) {
                    intent = new Intent(getActivity(), CardPackageActivity.class);
                }
                break;
            case R.id.tv_property_analysis:
                if (mAccountInfo != null) {
                    MobclickAgent.onEvent(getContext(), "Action_Me_assets_start.html");
                    // is_assess 1 opens the results page and anything else the start page; the
                    // analytics event is sent in both cases.
                    if (mAccountInfo.is_assess == 1) {
                        UrlUtil.openWebView(getActivity(), "/Assets/assets_fruit.html");
                    } else {
                        UrlUtil.openWebView(getActivity(), "/Assets/assets_start.html");
                    }
                }
                break;
            case R.id.tv_my_invitation:
                if (mAccountInfo != null) {
                    intent = new Intent(getActivity(), MyInvitationActivity.class);
                }
                break;
            case R.id.tv_setting:
                if (mAccountInfo != null) {
                    intent = new Intent(getActivity(), SettingActivity.class);
                }
                break;
            case R.id.tv_normal_question:
                if (mAccountInfo != null) {
                    MobclickAgent.onEvent(getContext(), "Action_Me_question");
                    UrlUtil.openWebView(getActivity(), "/problem/often_problem.html");
                }
                break;
        }
        if (intent != null) {
            // Every launched activity receives the same mAccountInfo under "accountInfo"; for the
            // login case this may be null.
            intent.putExtra("accountInfo", mAccountInfo);
            startActivity(intent);
        }

    }

}
