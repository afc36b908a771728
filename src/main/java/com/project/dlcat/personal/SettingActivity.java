package com.project.dlcat.personal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.widget.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SettingActivity extends BaseActivity {
    @Override
    public int getContentView() {
        return R.layout.activity_setting;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.setting);
    }

    @OnClick({R.id.borrow_content, R.id.help_content, R.id.about_content, R.id.assess_content, R.id.logout_text, R.id.service_phone_content})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.service_phone_content:
                MobclickAgent.onEvent(this, "Action_Me_Setting_service");
                showServiceCallDialog();
                break;
            case R.id.assess_content:
                MobclickAgent.onEvent(this, "Action_Me_Setting_encourage");
                openAppMarket();
                break;
            case R.id.about_content:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.borrow_content:
                startActivity(new Intent(this, BorrowActivity.class));
                break;
            case R.id.help_content:
                startActivity(new Intent(this, AdviceActivity.class));
                break;
        }
    }

    private void openAppMarket() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName(this));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (judgeMarket(intent)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            ToastUtil.showShortMessage(SettingActivity.this, "未安装应用市场");
        }
    }

    /**
     * Reads the package name back through PackageManager. On NameNotFoundException it prints the
     * stack trace and returns an empty string, which leaves the market URI with an empty id.
     */
    public static String getPackageName(Context context) {
        String packageName = "";
        try {
            packageName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * Returns true when at least one activity matches the intent. A null or empty result means
     * nothing can open the link, so openAppMarket skips startActivity instead of letting it throw.
     */
    public boolean judgeMarket(Intent intent) {
        final PackageManager packageManager = getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        if (null != resolveInfoList && resolveInfoList.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Asks for confirmation before dialling. The positive button uses ACTION_DIAL with the service
     * number from resources, which fills in the number and leaves placing the call to the user, so
     * no call permission is needed. The negative listener takes no action of its own.
     */
    private void showServiceCallDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this).builder();
        dialog.setMessage("是否拨打客服热线？\n服务时间：9:00-17:30");
        dialog.setPositiveButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + getString(R.string.service_phone)));
                startActivity(intent);
            }
        });
        dialog.setNegativeButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialog.show();
    }
}
