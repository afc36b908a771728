/*
 * Shows the invite-a-friend screen: the reward earned and the number of friends invited, plus
 * sharing and a rules page. initActivity first fills both texts with zero values. loadInvitation
 * then fetches the data object and parses it with Gson into the invitation field, and
 * showInvitationInfo rewrites the texts. onClick reads the same field for the record screen and
 * the share payload, so those taps depend on a completed load. Every tap logs a MobclickAgent
 * event before acting.
 */
package com.project.dlcat.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.http.HttpClient;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.http.JsonCallback;
import com.project.dlcat.share.ShareBean;
import com.project.dlcat.share.ShareHelper;
import com.project.dlcat.utils.FormatUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 邀请好友
 */
public class MyInvitationActivity extends BaseActivity {

    @ViewInject(R.id.tv_invite_reword)
    private TextView rewardText;
    @ViewInject(R.id.tv_invited_number)
    private TextView invitedCountText;

    /**
     * Null until the first successful load; it is assigned only in onSuccess.
     */
    private InvitationBean invitation;

    @Override
    public int getContentView() {
        return R.layout.activity_my_invitation;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.invite_friend);
        // Placeholder values keep the formatted HTML strings visible before the network result
        // arrives. The reward slot takes a string and the count slot an int.
        rewardText.setText(Html.fromHtml(getString(R.string.invite_reward, "0")));
        invitedCountText.setText(Html.fromHtml(getString(R.string.invited_number, 0)));
        loadInvitation();
    }

    @OnClick({R.id.tv_more_info, R.id.btn_invite, R.id.tv_invite_reword, R.id.tv_invited_number})
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            // The reward text and the count text both open the same record screen, passing
            // person_count as invitation_total.
            case R.id.tv_invite_reword:
                MobclickAgent.onEvent(this, "Action_Me_Invition_record");
                intent = new Intent(this, InvitationRecordActivity.class);
                intent.putExtra("invitation_total", invitation.person_count);
                startActivity(intent);
                break;
            case R.id.tv_invited_number:
                MobclickAgent.onEvent(this, "Action_Me_Invition_record");
                intent = new Intent(this, InvitationRecordActivity.class);
                intent.putExtra("invitation_total", invitation.person_count);
                startActivity(intent);
                break;
            case R.id.tv_more_info:
                MobclickAgent.onEvent(this, "Action_Me_Invition_more");
                intent = new Intent(this, WebViewActivity.class);
                // The rules page is sent as inline HTML through CONTENT_KEY rather than as a URL,
                // using <br/> tags for line breaks.
                intent.putExtra(WebViewActivity.CONTENT_KEY, "<br/>" +
                        "活动规则<br/>" +
                        "1.通过示例理财移动端（APP/微信）邀请好友，好友通过被邀请链接、或注册流程中填写邀请人手机号码形成绑定关系注册成功后，您可获得10元投资红包。<br/><br/>" +
                        "2.好友在活动期内单笔成功投资满1000元（一个月及其以上月份的标的）您的10元红包方可发放使用。<br/><br/>" +
                        "3.每人通过活动最多可获得400元奖励。<br/><br/>" +
                        "4.获得的红包可示例理财移动端中【我】—【我的卡包】中进行查看。<br/><br/><br/>" +
                        "此活动最终解释权归示例理财所有。");
                intent.putExtra(WebViewActivity.TITLE_KEY, "规则详情");
                startActivity(intent);
                break;
            case R.id.btn_invite:
                MobclickAgent.onEvent(this, "Action_Me_Invition_share");
                // Copies the four share fields from the server response into a ShareBean for
                // ShareHelper.
                ShareBean shareBean = new ShareBean();
                shareBean.clickUrl = invitation.share_pageUrl;
                shareBean.content = invitation.share_description;
                shareBean.title = invitation.share_title;
                shareBean.imageUrl = invitation.share_icon;
                ShareHelper.share(this, shareBean);
                break;
        }
    }

    /**
     * 显示邀请奖励和邀请人数
     */
    private void showInvitationInfo() {
        // If parsing produced null, the zero placeholders stay on screen.
        if (invitation != null) {
            // tender_income is formatted with FormatUtil.formatMoney before it is placed into the
            // HTML template.
            rewardText.setText(Html.fromHtml(getString(R.string.invite_reward, FormatUtil.formatMoney(invitation.tender_income))));
            invitedCountText.setText(Html.fromHtml(getString(R.string.invited_number, invitation.person_count)));
        }
    }

    /**
     * 加载邀请好友的信息
     */
    private void loadInvitation() {
        showProgress(false, false);
        HttpClient.getInstance().request(this, "https://api.finance.example/phone/spread/mySpreadAll", new RequestParams(), new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject rawResponse) {
                closeProgress();
                // The data object is reserialized to text for Gson, and the TypeToken supplies the
                // target type.
                String json = rawResponse.optJSONObject("data").toString();
                Gson gson = new Gson();
                invitation = gson.fromJson(json, new TypeToken<InvitationBean>() {
                }.getType());
                showInvitationInfo();
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject rawResponse) {
                // The retry view calls loadInvitation again, which repeats the whole load
                // including the progress indicator.
                showFailedView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadInvitation();
                    }
                });
            }
        });
    }
}
