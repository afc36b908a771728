/*
 * Shows the message list in a pull-to-refresh list view. initActivity sets the title and styles
 * the list divider. It then gives MessageListAdapter the list view and the message-log endpoint.
 * This activity makes no request of its own.
 */
package com.project.dlcat.personal;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.widget.pull.PullToRefreshListView;

public class MessageCenterActivity extends BaseActivity {
    @ViewInject(R.id.pull_to_refresh_list)
    private PullToRefreshListView pullToRefreshList;

    @Override
    public int getContentView() {
        return R.layout.layout_list;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.message);
        // Divider color and height are set on the wrapped ListView returned by getRefreshableView,
        // with the height read in pixels from a dimension resource.
        pullToRefreshList.getRefreshableView().setDivider(new ColorDrawable(getResources().getColor(R.color.grey_bg)));
        pullToRefreshList.getRefreshableView().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.px10));
        MessageListAdapter adapter = new MessageListAdapter(this, pullToRefreshList, "https://api.invest.example/phone/member/messageLog", null);
        pullToRefreshList.setAdapter(adapter);
    }
}
