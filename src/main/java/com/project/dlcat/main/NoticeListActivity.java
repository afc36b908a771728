/*
 * Shows the notice list in a pull-to-refresh list, whose NoticeListAdapter fetches from the notice
 * list endpoint with no extra request parameters.
 */
package com.project.dlcat.main;

import android.os.Bundle;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.widget.pull.PullToRefreshListView;

public class NoticeListActivity extends BaseActivity {

    @ViewInject(R.id.pull_to_refresh_list)
    private PullToRefreshListView listView;

    @Override
    public int getContentView() {
        return R.layout.layout_list;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.notice);
        // The adapter receives the same list view it is then set on.
        NoticeListAdapter noticeListAdapter = new NoticeListAdapter(this, listView,
                "https://api.service.example/phone/articles/noticeList", null);
        listView.setAdapter(noticeListAdapter);
    }
}
