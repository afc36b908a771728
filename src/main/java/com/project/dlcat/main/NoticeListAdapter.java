/*
 * Adapts the notice list response into rows and opens each notice as a web page. parseResponse
 * reads the "noticelist" field with Gson and passes the list to setItems. The row methods inflate
 * layout_notice_item, cache its three text views and fill title, time and summary. openDetail
 * starts WebViewActivity with a fixed title and a page URL carrying the notice id.
 */
package com.project.dlcat.main;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.dlcat.R;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.utils.UrlUtil;
import com.project.dlcat.widget.pull.BaseListAdapter;
import com.project.dlcat.widget.pull.PullToRefreshAdapterViewBase;

import java.util.List;

import org.json.JSONObject;

public class NoticeListAdapter extends BaseListAdapter<NoticeBean, NoticeListAdapter.NoticeViewHolder> {

    /**
     * Holds the title, time and summary views, looked up once per row view.
     */
    class NoticeViewHolder {
        TextView titleView;
        TextView timeView;
        TextView summaryView;
    }

    public NoticeListAdapter(Context context, PullToRefreshAdapterViewBase listView, String url, RequestParams params) {
        super(context, listView, url, params);
    }

    @Override
    protected View createItemView(int position) {
        return inflater.inflate(R.layout.layout_notice_item, null);
    }

    @Override
    protected NoticeViewHolder createViewHolder(View v) {
        NoticeViewHolder holder = new NoticeViewHolder();
        holder.titleView = (TextView) v.findViewById(R.id.tv_name);
        holder.timeView = (TextView) v.findViewById(R.id.tv_time);
        holder.summaryView = (TextView) v.findViewById(R.id.tv_content);
        return holder;
    }

    @Override
    protected void fillView(NoticeViewHolder holder, NoticeBean data, int position) {
        // is_highlight is compared as the string "1"; any other value, including null, gives a
        // purple title.
        if ("1".equals(data.is_highlight)) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.orange));
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.purple));
        }
        holder.titleView.setText(data.title);
        // The update time is preferred; when it is null or empty, the creation time is shown
        // instead.
        if (!TextUtils.isEmpty(data.upd_time)) {
            holder.timeView.setText(data.upd_time);
        } else {
            holder.timeView.setText(data.add_time);
        }
        holder.summaryView.setText(data.summary);
    }

    @Override
    protected void parseResponse(JSONObject response) {
        try {
            // A missing "noticelist" gives an empty string, which Gson turns into null rather than
            // an exception, so setItems(null) can be reached without the catch.
            List<NoticeBean> listResponse = new Gson().fromJson(
                    response.optString("noticelist"), new TypeToken<List<NoticeBean>>() {
                    }.getType());
            setItems(listResponse);
        } catch (Exception e) {
            e.printStackTrace();
            setItems(null);
        }
    }

    @Override
    protected void openDetail(int position, NoticeBean data) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.TITLE_KEY, "公告详情");
        // The id is passed as the query text "id=" plus its value, so id 42 gives "id=42" for
        // buildUrlWithParams to combine with the page path.
        intent.putExtra(WebViewActivity.URL_KEY, UrlUtil.buildUrlWithParams("/notice/notice_details.html", "id=" + data.id));
        context.startActivity(intent);
    }

}
