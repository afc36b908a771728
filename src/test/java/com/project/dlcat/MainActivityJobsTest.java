/*
 * Exercises the main screen's customer-service entry, the version check with its download, and the
 * press-back-twice exit. The customer-service source and title are read back from Unicorn after
 * each click. latestVersion is set back in a finally block, so a failing assertion does not leave
 * a newer version for later tests.
 */
package com.project.dlcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.project.dlcat.invest.BidsInfoActivity;
import com.project.dlcat.main.DownloadService;
import com.project.dlcat.main.MainActivity;
import com.qiyukf.unicorn.api.Unicorn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** 主界面：客服、版本更新、按两次返回退出 */
public class MainActivityJobsTest extends ServerTestBase {

    @Test
    public void customerServiceFromManagerTabAndLoanDetail() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.base_tab_bottom)).getChildAt(1).performClick();
        main.findViewById(R.id.right_image).performClick();
        // Each screen passes its own name as the uri and its page title.
        assertEquals("ManagerFragment", Unicorn.lastSource.uri);
        assertEquals("理财", Unicorn.lastSource.title);
        assertEquals(main.getString(R.string.app_name), Unicorn.lastTitle);

        Intent intent = new Intent(main, BidsInfoActivity.class).putExtra("loadId", "101");
        BidsInfoActivity detail = Robolectric.buildActivity(BidsInfoActivity.class, intent).setup().get();
        detail.findViewById(R.id.right_content).performClick();
        assertEquals("BidsInfoActivity", Unicorn.lastSource.uri);
        assertEquals("标详情", Unicorn.lastSource.title);
    }

    @Test
    public void newerVersionPromptsAndDownloads() {
        // Raising the server's latest version to 2 is what makes the startup check show the update
        // dialog.
        server.latestVersion = 2;
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The dialog appears only after the asynchronous reply, so the wait requires it to be
            // both present and showing.
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // button1 is the dialog's positive button.
            dialog.findViewById(android.R.id.button1).performClick();
            Intent service = shadowOf(main).getNextStartedService();
            assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
            assertEquals("http://app.example/download/loanapp.apk", service.getStringExtra("download_url"));

            // 下载服务把安装包交给系统下载
            Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
            DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
            ShadowDownloadManager shadow = shadowOf(dm);
            // Exactly one request was queued, so the repeat checks below read that one.
            assertEquals(1, shadow.getRequestCount());
            // 第一个下载的id为0
            assertEquals("http://app.example/download/loanapp.apk", shadowOf(shadow.getRequest(0)).getUri().toString());
            // The file is saved under the name taken from the download URL's last segment.
            assertTrue(shadowOf(shadow.getRequest(0)).getDestination().getPath().endsWith("/loanapp.apk"));
        } finally {
            server.latestVersion = 1;
        }
    }

    @Test
    public void updateReplyWithoutDataPromptsNothing() {
        server.rawReplies.put("/phone/member/updateVersion", "{\"description\":\"已是最新版本\"}");
        Robolectric.buildActivity(MainActivity.class).setup();
        // There is no positive condition to wait on, so the test waits a fixed second of wall time
        // for the reply to be handled.
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);
        // Null means no dialog was ever created, not just that one was dismissed.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first press only warns.
        main.onBackPressed();
        // ToastUtil的提示是自定义view
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content);
        assertEquals("再按一次退出", toast.getText().toString());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // The second press finishes the activity.
        assertTrue(main.isFinishing());
    }
}
