/*
 * Launch screen that decides the first destination. On the first launch of each app version it
 * shows a four-page guide pager, and the last page leads to MainActivity. Otherwise it uses stored
 * preferences: a saved gesture password routes to gesture login, and saved phone and password
 * trigger a silent login. Without either it goes straight to main. Every non-guide route waits
 * 2000 ms before starting the next activity, and key presses are swallowed so the user cannot
 * leave early.
 */
package com.project.dlcat.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.project.dlcat.R;
import com.project.dlcat.http.HttpClient;
import com.project.dlcat.http.JsonCallback;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.LoginInfoHolder;
import com.project.dlcat.base.ResponseUtils;
import com.project.dlcat.main.MainActivity;
import com.project.dlcat.utils.AppVersionUtils;
import com.project.dlcat.utils.ConfigPrefs;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.ViewInject;

import org.json.JSONObject;

/**
 * launch activity
 */
public class SplashActivity extends BaseActivity {

    @ViewInject(R.id.image_lancher)
    private ImageView launchImage;

    @ViewInject(R.id.guid_pager)
    private ViewPager guidePager;

    @Override
    public int getContentView() {
        return R.layout.activity_splash;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setHeadVisible(false);
        // The key includes the app version, so a new version reads a fresh key that defaults to
        // true and shows the guide again after an upgrade.
        boolean versionFirst = ConfigPrefs.getInstance(this).getBoolean("version_first" + AppVersionUtils.getAppVersion(this), true);
        if (versionFirst) {
            // The flag is cleared before the guide is shown, so quitting midway still skips the
            // guide on the next launch.
            ConfigPrefs.getInstance(this).putBoolean("version_first" + AppVersionUtils.getAppVersion(this), false);
            launchImage.setVisibility(View.GONE);
            guidePager.setVisibility(View.VISIBLE);
            // Four images, matching the adapter's check for position 3, which marks the last page
            // as the only one that opens MainActivity.
            int[] adImages = new int[]{R.drawable.guid1, R.drawable.guid2, R.drawable.guid3, R.drawable.guid4};
            guidePager.setAdapter(new GuidePagerAdapter(this, adImages));
        } else {
            String gesturePwd = ConfigPrefs.getInstance(this).getString("gesture_pwd", "");
            // A saved gesture takes priority over saved credentials. RegisterStepTwoActivity
            // writes an empty "gesture_pwd", which leads here to the credential branch.
            if (!TextUtils.isEmpty(gesturePwd)) {
                goToGesture();
            } else {
                String phone = ConfigPrefs.getInstance(this).getString("user_phone", "");
                String password = ConfigPrefs.getInstance(this).getString("user_pwd", "");
                // Both values are needed for a silent login. If either is missing, the user
                // reaches main unauthenticated.
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
                    goToMain();
                } else {
                    login(phone, password);
                }
            }
        }
    }

    private void login(String phone, String password) {
        RequestParams params = new RequestParams();
        params.put("member_name", phone);
        params.put("password", password);
        params.put("type", "2");
        params.put("phone_type", "1");
        HttpClient.getInstance().post(context, "https://api.app-service.example/phone/member/login", params, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // Stored globally so MainActivity starts with the logged-in state.
                LoginInfoHolder.loginInfo = (LoginInfoBean) ResponseUtils.parseData(response, LoginInfoBean.class);
                goToMain();
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, errorResponse));
                // A failed login still continues to main, after showing the server's error
                // message.
                goToMain();
            }
        });
    }

    private void goToMain() {
        // The delay starts when this is called. On the login path that is after the response
        // arrives, so the wait is the network time plus 2000 ms.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }, 2000);
    }

    private void goToGesture() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                startActivity(new Intent(SplashActivity.this, GestureLoginActivity.class));
                finish();
            }
        }, 2000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key, including back, so the splash cannot be dismissed before it
        // finishes.
        return true;
    }

    class GuidePagerAdapter extends PagerAdapter {

        int[] images;

        LayoutInflater inflater;

        public GuidePagerAdapter(Context context, int[] images) {
            this.images = images;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's inflated view is also its key object returned by instantiateItem, so an
            // identity check is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (container != null) {
                container.removeView((View) object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = inflater.inflate(R.layout.layout_ad, null);
            ImageView adImage = (ImageView) view.findViewById(R.id.ad_image);
            adImage.setImageResource(images[position]);
            // Only the last of the four pages gets a click listener, and tapping it opens
            // MainActivity and finishes the splash.
            if (position == 3) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }
            container.addView(view);
            return view;
        }
    }
}
