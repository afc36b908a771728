/*
 * Opens the message center, checks the first page and the unread marker on the newest message,
 * then opens that message and waits until the server marks it read. title() re-inflates row 0 on
 * each call, so the marker checks see the adapter's current state.
 */
package com.project.dlcat;

import static com.project.dlcat.PersonalJobsTest.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.project.dlcat.personal.MessageCenterActivity;
import com.project.dlcat.personal.MessageDetailActivity;
import com.project.dlcat.widget.pull.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import lending.LendingStore;

/** 消息中心：列表，读一条消息 */
public class MessageJobsTest extends ServerTestBase {

    private static TextView title(ListView list) {
        // A null convertView makes each call inflate a fresh row from current data rather than
        // reuse a cached view.
        return list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name);
    }

    @Test
    public void listAndReadMessage() {
        login();
        // 最新的一条（第12条）未读
        LendingStore.Message newest = server.member(PHONE).messages.get(11);
        MessageCenterActivity a = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_to_refresh_list)).getRefreshableView();
        // The first page holds 10 rows, newest first.
        await(() -> list.getAdapter().getCount() == 10);
        assertEquals("红包到账", title(list).getText().toString());
        // 未读：标题前有圆点
        assertNotNull(title(list).getCompoundDrawables()[0]);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), target(intent));
        // The marker clears as soon as the row is clicked, before the detail screen opens.
        assertNull(title(list).getCompoundDrawables()[0]);
        MessageDetailActivity d = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        assertEquals("红包到账", text(d, R.id.tv_msg_title));
        assertEquals("红包到账：这是第12条消息。", text(d, R.id.tv_msg_detail));
        // The read status reaches the server asynchronously, so the test waits for it.
        await(() -> newest.status == 2);
    }
}
