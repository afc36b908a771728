/*
 * Guide screen that offers to set up a hosted payment account. The "need_top" extra (default true)
 * picks one of two modes. With it, the screen shows a close icon and an ignore link, and the
 * register button is active. Without it, the top section and ignore link are hidden, and both the
 * register button and the title-left tap do nothing. Registering requests a redirect URL from the
 * server and opens it in WebViewActivity for a result. A RESULT_OK for request 1000 then sends the
 * user to MainActivity.
 */
package com.project.dlcat.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.http.HttpClient;
import com.project.dlcat.http.JsonCallback;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.ResponseUtils;
import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.main.MainActivity;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.UrlUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;

import org.json.JSONObject;

/**
 * 新浪托管引导页
 */
public class SinaPayActivity extends BaseActivity {

    @ViewInject(R.id.tv_sina_agreement)
    private TextView agreementText;

    /**
     * Read once in initActivity and checked later by the click and title handlers to decide
     * whether navigation is allowed.
     */
    private boolean needTop = true;

    @Override
    public int getContentView() {
        return R.layout.activity_sina_pay;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.safety);
        needTop = getIntent().getBooleanExtra("need_top", true);

        if (needTop) {
            setLeftImage(R.drawable.icon_close);
        } else {
            findViewById(R.id.sina_top).setVisibility(View.GONE);
            findViewById(R.id.tv_ignore).setVisibility(View.GONE);
        }

        SpannableString span = new SpannableString(getString(R.string.sina_pay_agreement));
        // The span is end-exclusive, so characters at indices 2 through 13 (twelve characters)
        // turn purple. The agreement string must be at least 14 characters, or setSpan throws
        // IndexOutOfBoundsException.
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.purple)), 2, 14,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(span);
    }

    @Override
    public boolean titleLeftListener() {
        // In the mode without a top section this returns false and navigates nowhere. Otherwise it
        // leaves for MainActivity and reports the tap as handled.
        if (!needTop) {
            return false;
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
        return true;
    }

    @OnClick({R.id.tv_sina_agreement,
            R.id.tv_ignore,
            R.id.btn_sina_pay_register})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_sina_agreement:
                UrlUtil.openWebView(this, "/agreement/sina_agreement.html");
                break;
            case R.id.btn_sina_pay_register:
                // Mirrors the hidden-top mode: the register button does nothing there.
                if (!needTop) {
                    return;
                }
                requestPayPasswordPage();
                break;
            case R.id.tv_ignore:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
    }

    private void requestPayPasswordPage() {
        showProgressDialog(true);
        RequestParams params = new RequestParams();
        params.put("return_url_id", "1");
        HttpClient.getInstance().post(this, "https://api.app-service.example/phone/trust/setPayPassword", params, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                startActivity(new Intent(context, RegisterBindCardActivity.class));
                JSONObject dataJson = response.optJSONObject("data");
                // A missing redirect_url falls back to an empty string, and then no web page is
                // opened.
                String gotoUrl = dataJson.optString("redirect_url", "");
                if (!TextUtils.isEmpty(gotoUrl)) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra(WebViewActivity.URL_KEY, gotoUrl);
                    intent.putExtra(WebViewActivity.LOADING_TYPE, 1);
                    // Request code 1000 is matched in onActivityResult below.
                    startActivityForResult(intent, 1000);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                closeProgressDialog();
                ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, errorResponse));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as the user backing out of the web page, leaves the user on this
        // screen.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
