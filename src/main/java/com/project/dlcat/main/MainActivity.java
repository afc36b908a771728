/*
 * Hosts the four main tabs, changes the title, header and right-hand icon as tabs switch, and
 * checks the server for a newer version at startup. initView builds the tabs from a string array
 * and four fragment classes. It then opens customer service when launched from its notification,
 * and calls checkAppUpdate. When the reply reports a higher version code with a URL, promptUpdate
 * asks the user and starts DownloadService with that URL. The first tab's fragment reloads its
 * index data on resume and whenever that tab is selected. onDestroy clears the shared login and
 * account fields.
 */
package com.project.dlcat.main;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import com.project.dlcat.R;
import com.project.dlcat.http.HttpClient;
import com.project.dlcat.http.JsonCallback;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.base.BaseTabActivity;
import com.project.dlcat.base.LoginInfoHolder;
import com.project.dlcat.utils.AppVersionUtils;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.widget.ConfirmDialog;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnreadCountChangeListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 首页及tab页
 */
public class MainActivity extends BaseTabActivity {

    /**
     * Time of the last back press that showed the exit hint; a second press within 2000 ms
     * finishes the activity.
     */
    private long lastBackPressed;
    /**
     * Indexed by tab position both for the first title and in onCheckedChanged, so it holds one
     * entry per tab.
     */
    private String[] tabNames;
    private UnreadCountChangeListener unreadListener = new UnreadCountChangeListener() {

        @Override
        public void onUnreadCountChange(int count) {
            System.out.println("unread msg count==>" + count);
        }
    };

    @Override
    public void initView() {
        setLeftVisibility(View.INVISIBLE);
        setHeadHeight(102);
        tabNames = getResources().getStringArray(R.array.main_tabs);
        // The order here (index 0 to 3) is the tab order that onResume, onNewIntent and
        // onCheckedChanged rely on.
        List fragmentList = new ArrayList<>();
        fragmentList.add(MainFragment.class);
        fragmentList.add(ManagerFragment.class);
        fragmentList.add(FindFragment.class);
        fragmentList.add(MineFragment.class);

        int[] colorArr = {R.drawable.purple_color_selector,R.drawable.purple_color_selector,R.drawable.purple_color_selector, R.drawable.purple_color_selector};
        int[] drawableArr = {R.drawable.main_one_selector, R.drawable.main_two_selector, R.drawable.main_three_selector,R.drawable.main_four_selector};
        // A failure while building tabs is only printed, and setup goes on to set the title and
        // check for updates.
        try {
            addViews(tabNames, colorArr, drawableArr, fragmentList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setTitle(tabNames[0]);
        // A launch from the customer-service notification carries this extra, so the chat opens
        // straight away.
        if (getIntent().hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN")) {
            openCustomerService();
        }
        checkAppUpdate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The index data is refreshed only while the first tab is showing and its fragment exists,
        // so returning to the app updates it.
        if (getPos() == 0 && getFragment(0) != null) {
            MainFragment fragment = (MainFragment) getFragment(0);
            fragment.getMainIndex();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        int position = intent.getIntExtra("position", -1);
        // Positions outside 0 to 3, including the -1 default, are ignored; this matches the four
        // tabs added in initView.
        if (position != -1 && position >= 0 && position < 4) {//安全校验
            setCurrentTab(position);
        }
        if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN")) {
            openCustomerService();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shared static login and account state is cleared here, so later reads find no login.
        LoginInfoHolder.loginInfo = null;
        MineFragment.mAccountInfo = null;
    }

    @OnClick({R.id.right_image})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_image:
                MobclickAgent.onEvent(this, "Action_Loan_Service");
                openCustomerService();
                break;
        }
    }

    private void openCustomerService() {
        // The consult screen opens only when the service reports itself available; otherwise the
        // tap does nothing.
        if (Unicorn.isServiceAvailable()) {// 判断客服服务是否可用
            ConsultSource source = new ConsultSource(ManagerFragment.class.getSimpleName(), "理财", "custom information string");
            Unicorn.openServiceActivity(this, getString(R.string.app_name), source);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        super.onCheckedChanged(group, checkedId);
        // checkedId is used directly as a tab index for the fragment, the header choice and
        // tabNames.
        if (checkedId == 0 && getFragment(0) != null) {
            MainFragment fragment = (MainFragment) getFragment(0);
            fragment.getMainIndex();
        }
        // Tab 3 hides the header; tab 1 shows the service icon, and other tabs clear the icon by
        // passing 0.
        if (checkedId == 3) {//我的
            setHeadVisible(false);
        } else {
            setHeadVisible(true);
            if (checkedId == 1) {
                setRightImage(R.drawable.icon_service);
            }else{
                setRightImage(0);
            }
        }
        setTitle(tabNames[checkedId]);
    }

    @Override
    public void onBackPressed() {
        long currentTimeMillis = System.currentTimeMillis();
        // Example: a press at time t shows the hint and stores t; a press at t+1500 finishes,
        // while a press at t+2500 shows the hint again and stores the new time.
        if (currentTimeMillis - lastBackPressed > 2000) {
            lastBackPressed = currentTimeMillis;
            ToastUtil.showShortMessage(this, "再按一次退出");
        } else {
            finish();
        }
    }

    private void checkAppUpdate() {
        RequestParams params = new RequestParams();
        params.put("phone_type","1");//1 安卓
        // The installed version code is sent, and it is compared again locally against the reply.
        params.put("version",""+ AppVersionUtils.getVersionCode(this));//当前版本code
        HttpClient.getInstance().post(this, "https://api.lender.example/phone/member/updateVersion", params, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                if (data == null) {
                    return;
                }
                String url = data.optString("url");
                int versionCode = data.optInt("version");
                int currentVersion = AppVersionUtils.getVersionCode(context);
                // Example: installed code 5 and reply version 6 with a URL prompts the user; equal
                // codes, a missing version (read as 0) or an empty url do nothing.
                if(currentVersion < versionCode && !TextUtils.isEmpty(url)){
                    promptUpdate(url);
                }
            }

            // A failed check is silent, and the app goes on without prompting.
            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
            }
        });
    }

    private void promptUpdate(final String downloadUrl) {
        ConfirmDialog dialog = new ConfirmDialog(this).builder();
        dialog.setTitle("提示");
        dialog.setMessage("发现版本更新，是否立即更新？");
        dialog.setNegativeButton("稍后升级", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        dialog.setPositiveButton("立即更新", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen URL goes to DownloadService under the key that onStartCommand reads.
                Intent intent = new Intent(context,DownloadService.class);
                intent.putExtra("download_url",downloadUrl);
                startService(intent);
            }
        });
        dialog.show();
    }
}
