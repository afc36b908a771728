/*
 * Lists invitation reward records page by page in a pull-to-refresh scroll view. initActivity
 * shows the invited total taken from the intent, enables pulling in both directions and loads page
 * 1. Pull-down resets page to 1 and pull-up advances it, while loadRecords sends the current page
 * with a fixed page size of 20. The shared page and totalPages fields tie these together: the
 * success callback stores total_pages and passes the list to showRecords, which replaces rows on
 * page 1 and appends otherwise.
 */
package com.project.dlcat.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.dlcat.R;
import com.project.dlcat.http.HttpClient;
import com.project.dlcat.http.JsonCallback;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.ResponseUtils;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.widget.ScrollViewWithListener;
import com.project.dlcat.widget.pull.PullToRefreshBase;
import com.project.dlcat.widget.pull.PullToRefreshScrollView;

import java.util.List;

import org.json.JSONObject;

public class InvitationRecordActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ScrollViewWithListener> {
    @ViewInject(R.id.pull_scroll_view)
    private PullToRefreshScrollView pullScrollView;
    @ViewInject(R.id.tv_invited_total)
    private TextView invitedTotalText;
    @ViewInject(R.id.list_record)
    private LinearLayout recordList;
    /**
     * page is 1-based and holds the last page requested. totalPages stays 0 until the first
     * response, so a pull-up before then computes page 2, finds it greater than 0, and undoes the
     * step.
     */
    private final int pageSize = 20;
    private int page = 1;
    private int totalPages;

    @Override
    public int getContentView() {
        return R.layout.activity_invitation_record;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.invite_record);
        // The total comes from the caller's intent, defaults to 0, and is not updated by any page
        // load.
        invitedTotalText.setText("" + getIntent().getIntExtra("invitation_total", 0));
        pullScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullScrollView.setOnRefreshListener(this);
        loadRecords(true);
    }

    /**
     * Only the initial load shows the blocking progress view. Refresh loads rely on the pull
     * animation, which both callbacks end with onRefreshComplete.
     */
    private void loadRecords(final boolean isFirst) {
        if (isFirst) {
            showProgress(false, false);
        }
        RequestParams params = new RequestParams();
        params.put("page", "" + page);
        params.put("epage", "" + pageSize);
        HttpClient.getInstance().post(this, "https://api.invest.example/phone/spread/mySpreadLog", params, new JsonCallback<JSONObject>() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                pullScrollView.onRefreshComplete();
                JSONObject dataObj = response.optJSONObject("data");
                // A missing total_pages yields 0, which makes every later pull-up stop without a
                // request.
                totalPages = dataObj.optInt("total_pages", 0);
                List<InvitationRecordBean> records = new Gson().fromJson(dataObj.optJSONArray("tenderlist").toString(),
                        new TypeToken<List<InvitationRecordBean>>() {
                        }.getType());
                showRecords(records);
            }

            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                closeProgress();
                pullScrollView.onRefreshComplete();
                // A failed pull-up undoes its page step, so the next pull-up asks for the same page.
                if (page > 1) {
                    page--;
                }
                ToastUtil.showShortMessage(InvitationRecordActivity.this, ResponseUtils.getErrorMessage(context, errorResponse));
            }
        });
    }

    /**
     * Because page 1 replaces the rows and later pages append, a pull-down after several pull-ups
     * starts the list over from the first page.
     */
    private void showRecords(List<InvitationRecordBean> records) {
        // An empty first page hides the record header and clears any old rows.
        if (page == 1 && (records == null || records.size() == 0)) {
            findViewById(R.id.tv_record).setVisibility(View.GONE);
            recordList.removeAllViews();
        } else {
            if (page == 1) {
                findViewById(R.id.tv_record).setVisibility(View.VISIBLE);
                recordList.removeAllViews();
            }
            // Each record becomes one inflated row showing its time, member name and award, each
            // with a fixed text prefix.
            for (InvitationRecordBean bean : records) {
                View item = getLayoutInflater().inflate(R.layout.layout_buy_record, null);
                TextView timeText = (TextView) item.findViewById(R.id.tv_time);
                TextView nameText = (TextView) item.findViewById(R.id.tv_name);
                TextView moneyText = (TextView) item.findViewById(R.id.tv_money);

                timeText.setText(bean.add_time);
                nameText.setText("投资成功：" + bean.spreaded_member_name);
                moneyText.setText("奖励红包" + bean.award + "元");
                recordList.addView(item);
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollViewWithListener> refreshView) {
        // page is reset before loading so showRecords treats the response as a fresh first page
        // and clears the old rows.
        page = 1;
        loadRecords(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollViewWithListener> refreshView) {
        // With totalPages 3 and page 3, the increment makes 4, which exceeds 3 and is undone,
        // leaving page at 3 with no request sent.
        page++;
        // no more pages: undo the increment and stop the refresh animation
        if (page > totalPages) {
            page--;
            pullScrollView.onRefreshComplete();
        } else {
            loadRecords(false);
        }
    }
}
