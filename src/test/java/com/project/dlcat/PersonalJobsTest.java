/*
 * Drives the personal-setting, safety-setting, QR-code and password screens against the stub
 * server from ServerTestBase, logging in first and reading the account state each screen shows
 * once loaded. The click helper taps a row and returns the activity it started. The open helper
 * builds a screen and waits for its state text to fill. A local ContentProvider registered under
 * the MediaStore authority receives the QR-code save, so the saved image becomes a real temp file.
 * One test edits the server's member record in place and puts it back in a finally block.
 */
package com.project.dlcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.dlcat.base.LoginInfoHolder;
import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.login.GestureSettingActivity;
import com.project.dlcat.login.NameAuthActivity;
import com.project.dlcat.main.MainActivity;
import com.project.dlcat.personal.BindBankCardActivity;
import com.project.dlcat.personal.BindEmailActivity;
import com.project.dlcat.personal.MotifyExchangePasswordActivity;
import com.project.dlcat.personal.MotifyLoginPasswordActivity;
import com.project.dlcat.personal.MyBankCardActivity;
import com.project.dlcat.personal.PasswordManagerActivity;
import com.project.dlcat.personal.PersonalSettingActivity;
import com.project.dlcat.personal.SafetySettingActivity;
import com.project.dlcat.personal.UserCodeActivity;
import com.project.dlcat.utils.ConfigPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import lending.LendingStore;

/** 个人设置与安全设置 */
public class PersonalJobsTest extends ServerTestBase {

    /** 点击一行，返回启动的页面 */
    static Intent click(Activity activity, int id) {
        // Clicks, waits until a start request is queued, then removes it. peekNextStartedActivity
        // leaves the intent in place so the await condition can be rechecked.
        // getNextStartedActivity consumes it, so a later click on the same activity returns only
        // its own intent.
        activity.findViewById(id).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Fully qualified class name of the intent's explicit component. A NullPointerException is
     * thrown if the intent has no component.
     */
    static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** 打开页面，等账户信息显示（状态文字由 id 给出） */
    private static <T extends Activity> T open(Class<T> screen, int stateId) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // The state TextView stays empty until the account data arrives, so non-empty text means
        // the screen has been filled in. stateId must name a TextView or the cast fails.
        await(() -> ((TextView) activity.findViewById(stateId)).length() > 0);
        return activity;
    }

    @Test
    public void personalSettingShowsAccountAndQrCode() {
        login();
        // tv_user_name serves both as the ready marker and as the first asserted field.
        PersonalSettingActivity a = open(PersonalSettingActivity.class, R.id.tv_user_name);
        assertEquals(PHONE, text(a, R.id.tv_user_name));
        assertEquals(PHONE, text(a, R.id.tv_sina_state));
        assertEquals("已绑定", text(a, R.id.tv_bank_card_state));
        // 邮箱未绑定
        assertEquals("未认证", text(a, R.id.tv_safe_status));
        assertEquals("普通会员Lv.1", text(a, R.id.tv_user_leavel));

        Intent code = click(a, R.id.user_code_content);
        // The QR screen is built from the intent the row started, so it gets whatever extras the
        // settings screen put in.
        UserCodeActivity u = Robolectric.buildActivity(UserCodeActivity.class, code).setup().get();
        assertEquals(PHONE, text(u, R.id.tv_name));
        ImageView qr = u.findViewById(R.id.iv_bar_image);
        // The generated QR bitmap must be exactly 400 pixels wide.
        assertEquals(400, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
        // 长按二维码，选“保存到手机相册”
        qr.performLongClick();
        // The long-press dialog's content frame holds one ViewGroup, and its first child is the
        // save option; the test relies on that layout order.
        ViewGroup items = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("保存到手机相册", ((TextView) items.getChildAt(0)).getText().toString());
        // Registered before the click, so the image insert made on save resolves to Gallery.
        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        items.getChildAt(0).performClick();
        assertEquals("保存成功", toast());
        // A non-empty file shows that bytes were written through openFile after insert.
        assertTrue(gallery.saved.length() > 0);
    }

    /** 系统相册：收下插入的图片 */
    public static class Gallery extends ContentProvider {
        /**
         * Fixed temp path shared by every instance and every run; it is the only place image bytes
         * go.
         */
        final File saved = new File(System.getProperty("java.io.tmpdir"), "dlcat-gallery.jpg");

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Deleting on insert means bytes left from an earlier run can't make the length check
            // pass. openFile recreates the file when the mode includes create, as "w" does.
            saved.delete();
            // Row id is always 1, so every insert returns the same content uri.
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The mode string is turned into ParcelFileDescriptor flags; "w", for example, becomes
            // write-only, create and truncate.
            return ParcelFileDescriptor.open(saved, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query gets a null cursor, so nothing can be read back from this provider.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Same MIME type for every uri.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports one updated row for any update without changing anything.
            return 1;
        }
    }

    @Test
    public void personalSettingRowsOpenTheirScreens() {
        login();
        PersonalSettingActivity a = open(PersonalSettingActivity.class, R.id.tv_user_name);
        Intent pay = click(a, R.id.pay_account_content);
        // The payment-account row opens a web page whose URL must carry op=showMemberInfosSina,
        // with loading type 1.
        assertTrue(pay.getStringExtra(WebViewActivity.URL_KEY).contains("op=showMemberInfosSina"));
        assertEquals(1, pay.getIntExtra(WebViewActivity.LOADING_TYPE, 0));
        assertEquals(MyBankCardActivity.class.getName(), target(click(a, R.id.bank_card_content)));
        Intent safety = click(a, R.id.safe_content);
        assertEquals(SafetySettingActivity.class.getName(), target(safety));
        // Only the presence of accountInfo is checked, not its content.
        assertTrue(safety.hasExtra("accountInfo"));
        Intent gesture = click(a, R.id.gesture_content);
        assertEquals(GestureSettingActivity.class.getName(), target(gesture));
        // Reading with default false means a true result proves the extra was put as true.
        assertTrue(gesture.getBooleanExtra("isFromSetting", false));
        Intent passwords = click(a, R.id.password_content);
        // The password manager is built from the row's intent, and then its two rows are clicked
        // in turn.
        PasswordManagerActivity p = Robolectric.buildActivity(PasswordManagerActivity.class, passwords).setup().get();
        assertEquals(MotifyLoginPasswordActivity.class.getName(), target(click(p, R.id.login_password_content)));
        assertEquals(MotifyExchangePasswordActivity.class.getName(), target(click(p, R.id.exchange_password_content)));
    }

    @Test
    public void logoutClearsCredentials() {
        login();
        ConfigPrefs prefs = ConfigPrefs.getInstance(RuntimeEnvironment.getApplication());
        // All three credentials are written first so the test can see logout wipe them.
        prefs.putString("user_phone", PHONE);
        prefs.putString("user_pwd", PASSWORD);
        prefs.putString("gesture_pwd", "0124");
        PersonalSettingActivity a = open(PersonalSettingActivity.class, R.id.tv_user_name);
        Intent home = click(a, R.id.btn_login_out);
        assertNull(LoginInfoHolder.loginInfo);
        // With a null default, a missing key would add "null" to the joined string. Matching ""
        // therefore means all three keys are present and hold empty strings.
        assertEquals("", prefs.getString("user_phone", null) + prefs.getString("user_pwd", null) + prefs.getString("gesture_pwd", null));
        assertEquals(MainActivity.class.getName(), target(home));
        // The default here is -1, so reading 0 proves the extra was set to 0.
        assertEquals(0, home.getIntExtra("position", -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void safetySettingShowsStates() {
        login();
        // Email state is used as the ready marker; it is filled along with the other states.
        SafetySettingActivity s = open(SafetySettingActivity.class, R.id.tv_email_state);
        assertEquals("已认证", text(s, R.id.tv_phone_state));
        assertEquals("已认证", text(s, R.id.tv_name_state));
        assertEquals("已创建", text(s, R.id.tv_exchange_password_state));
        assertEquals("已绑定", text(s, R.id.tv_bank_card_state));
        assertEquals("尚未绑定", text(s, R.id.tv_email_state));
        assertEquals(BindEmailActivity.class.getName(), target(click(s, R.id.bind_email_content)));
        // 已设支付密码：修改支付密码的托管页
        Intent pay = click(s, R.id.pay_pwd_content);
        assertTrue(pay.getStringExtra(WebViewActivity.URL_KEY).contains("op=modifyPayPassword"));
        // 已实名：实名一行不再打开
        s.findViewById(R.id.name_auth_content).performClick();
        // No intent queued means the click on the verified member's row started nothing.
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void unverifiedMemberIsSentToVerify() {
        login();
        LendingStore.Member m = server.member(PHONE);
        String realName = m.realName;
        // Copied before clear(), since clear empties the very list the member holds.
        List<LendingStore.Card> cards = new ArrayList<LendingStore.Card>(m.cards);
        // A null real name and no cards make the member look unverified to the screens opened
        // next.
        m.realName = null;
        m.cards.clear();
        try {
            SafetySettingActivity s = open(SafetySettingActivity.class, R.id.tv_email_state);
            assertEquals("尚未认证", text(s, R.id.tv_name_state));
            assertEquals("尚未绑定", text(s, R.id.tv_bank_card_state));
            Intent auth = click(s, R.id.name_auth_content);
            assertEquals(NameAuthActivity.class.getName(), target(auth));
            // The default is true, so false here proves the extra was put as false.
            assertEquals(false, auth.getBooleanExtra(SafetySettingActivity.NEED_TOP, true));
            assertEquals(BindBankCardActivity.class.getName(), target(click(s, R.id.bank_card_content)));
            s.findViewById(R.id.pay_pwd_content).performClick();
            // Without a real name, the pay-password row shows this toast instead of opening a
            // page.
            assertEquals("请先实名认证", toast());

            PersonalSettingActivity a = open(PersonalSettingActivity.class, R.id.tv_user_name);
            assertEquals("未认证", text(a, R.id.tv_sina_state));
            a.findViewById(R.id.pay_account_content).performClick();
            assertEquals("请先实名认证", toast());
        } finally {
            // Restores name and cards so the member record leaves this test as it came in, even
            // when an assertion fails.
            m.realName = realName;
            m.cards.addAll(cards);
        }
    }
}
