/*
 * Unit checks for the helper classes: phone, password and email validation, money and date
 * formatting, stream copying with a stop callback, building web URLs with or without the login
 * token, and picking an error message from a reply. Runs under Robolectric without the stub
 * server. Login state lives in the static LoginInfoHolder.loginInfo, which a test may set and the
 * After hook clears.
 */
package com.project.dlcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.project.dlcat.base.LoginInfoHolder;
import com.project.dlcat.base.ResponseUtils;
import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.login.LoginInfoBean;
import com.project.dlcat.utils.FormatUtil;
import com.project.dlcat.utils.InputValidator;
import com.project.dlcat.utils.StreamUtil;
import com.project.dlcat.utils.UrlUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 工具规则：输入校验、格式化、网页地址、错误信息 */
@RunWith(RobolectricTestRunner.class)
public class RulesUtilTest {

    @After
    public void loggedOut() {
        // loginInfo is static, so clearing it stops a token set by one test from leaking into URLs
        // built in another.
        LoginInfoHolder.loginInfo = null;
    }

    @Test
    public void validatorsAsTheFormsUseThem() {
        // 注册、找回密码、借款：11位、1开头
        assertTrue(InputValidator.isValidPhone("13800000000"));
        // Rejected: 10 digits, 12 digits, first digit 2, a letter, and null.
        for (String phone : new String[]{"1380000000", "138000000000", "23800000000", "1380000000a", null}) {
            assertFalse(phone, InputValidator.isValidPhone(phone));
        }
        // 注册、重置、修改密码：6-16位字母和数字都有
        assertTrue(InputValidator.isValidPassword("abc123"));
        // abcdefgh12345678 is 16 characters, the upper bound, and still passes; abc123 sits at the
        // lower bound of 6.
        assertTrue(InputValidator.isValidPassword("abcdefgh12345678"));
        // Rejected: 5 and 17 characters, digits only, letters only, a space, and null.
        for (String password : new String[]{"ab12c", "abcdefgh123456789", "123456", "abcdef", "abc 123", null}) {
            assertFalse(password, InputValidator.isValidPassword(password));
        }
        // 绑定邮箱
        assertTrue(InputValidator.isValidEmail("zhang.san@mail.example.com"));
        // Needs both an @ and a dot-separated domain after it.
        assertFalse(InputValidator.isValidEmail("zhang.san@mail"));
        assertFalse(InputValidator.isValidEmail("zhang.san.mail.com"));
    }

    @Test
    public void amountsAndDatesAsTheListsShowThem() {
        assertEquals("60,000", FormatUtil.formatInteger(60000));
        // formatMoney shows two decimals with grouping commas; formatInteger shows grouping only.
        assertEquals("85,000.00", FormatUtil.formatMoney(85000));
        assertEquals("0.50", FormatUtil.formatMoney(Double.parseDouble("0.5")));
        // 1234.567 rounds up to 1,234.57.
        assertEquals("1,234.57", FormatUtil.formatMoney(1234.567));
        // 10位的时间戳是秒，其余是毫秒
        String expected = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1500000000000L));
        // 1500000000 × 1000 = 1500000000000, so both calls must print the same text; the expected
        // text uses the default time zone, as formatDate is checked to.
        assertEquals(expected, FormatUtil.formatDate("yyyy-MM-dd HH:mm", 1500000000L));
        assertEquals(expected, FormatUtil.formatDate("yyyy-MM-dd HH:mm", 1500000000000L));
    }

    /** 复制流：进度回调不要求停止时全部复制，要求停止时中止 */
    @Test
    public void copyStreamHonoursTheStopRequest() throws Exception {
        byte[] data = new byte[10000];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The callback never asks to stop, so all 10000 bytes are copied in 4096-byte chunks
        // (4096, 4096, 1808) and copyStream returns true.
        assertTrue(StreamUtil.copyStream(new ByteArrayInputStream(data), out, (copied, total) -> false, 4096));
        assertEquals(10000, out.size());
        out.reset();
        // The callback asks to stop once 4096 bytes are copied, which happens after the first
        // chunk, so copyStream returns false with exactly 4096 bytes written.
        assertFalse(StreamUtil.copyStream(new ByteArrayInputStream(data), out, (copied, total) -> copied >= 4096, 4096));
        assertEquals(4096, out.size());
    }

    @Test
    public void webUrlsCarryTheTokenWhenLoggedIn() {
        String page = "http://app.example/mobile/notice/notice_details.html?";
        // Paths are appended to the mobile base URL with a trailing ?, even when no parameters
        // follow.
        assertEquals("http://app.example/mobile/agreement/tender_agreement.html?",
                UrlUtil.buildUrl("/agreement/tender_agreement.html"));
        assertEquals(page + "id=3", UrlUtil.buildUrlWithParams("/notice/notice_details.html", "id=3"));

        LoginInfoHolder.loginInfo = new LoginInfoBean();
        LoginInfoHolder.loginInfo.login_token = "T1";
        // When logged in, login_token comes first and caller parameters follow after &.
        assertEquals("http://app.example/mobile/store/store.html?login_token=T1", UrlUtil.buildUrl("/store/store.html"));
        assertEquals(page + "login_token=T1&id=3", UrlUtil.buildUrlWithParams("/notice/notice_details.html", "id=3"));

        Activity activity = Robolectric.setupActivity(Activity.class);
        // Builds the same token-bearing URL and starts WebViewActivity with it under URL_KEY.
        UrlUtil.openWebViewWithParams(activity, "/agreement/electronic_contract.html", "id=5");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://app.example/mobile/agreement/electronic_contract.html?login_token=T1&id=5",
                web.getStringExtra(WebViewActivity.URL_KEY));
    }

    @Test
    public void errorMessageIsDescriptionThenDataThenDefault() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String failed = app.getString(R.string.base_load_failed_title);
        // A non-empty description wins over data.
        assertEquals("余额不足", ResponseUtils.getErrorMessage(app, new JSONObject("{\"description\":\"余额不足\",\"data\":\"x\"}")));
        // An empty or JSON-null description falls back to data when data is a string.
        assertEquals("卡号有误", ResponseUtils.getErrorMessage(app, new JSONObject("{\"description\":\"\",\"data\":\"卡号有误\"}")));
        assertEquals("卡号有误", ResponseUtils.getErrorMessage(app, new JSONObject("{\"description\":null,\"data\":\"卡号有误\"}")));
        // Data given as an object, a reply with no fields, or a null reply all give the
        // load-failed string resource.
        assertEquals(failed, ResponseUtils.getErrorMessage(app, new JSONObject("{\"description\":\"\",\"data\":{}}")));
        assertEquals(failed, ResponseUtils.getErrorMessage(app, new JSONObject()));
        assertEquals(failed, ResponseUtils.getErrorMessage(app, null));
    }
}
