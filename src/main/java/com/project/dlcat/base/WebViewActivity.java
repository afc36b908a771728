/*
 * Shows a URL or an HTML string from the starting intent inside a WebView, with a progress bar, an
 * optional image loading dialog, and a title taken from the intent or the page. initActivity sets
 * up the WebView clients first; loadPage then prefers url over content and records each loaded URL
 * in history. The WebViewClient sends in-page navigation through the same history, hands mailto,
 * geo and tel links to the system, and finishes on an auto-close marker. The back key steps back
 * one history entry at a time and finishes once one entry is left.
 */
package com.project.dlcat.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.project.dlcat.R;
import com.project.dlcat.utils.UrlUtil;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.widget.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WebViewActivity extends BaseActivity {
    public static String URL_KEY = "urlKey";
    public static String TITLE_KEY = "titleKey";
    public static String CONTENT_KEY = "contentKey";
    /**
     * Intent extra choosing the loading image: 1 is the link image, 2 the transaction image; the
     * default -1 or any other value shows no dialog.
     */
    public static String LOADING_TYPE = "loading_type";
    /**
     * onActivityResult checks this request code before answering filePathCallback.
     */
    private final int fileChooserRequestCode = 502;

    /**
     * URLs loaded in this screen, newest last; refresh reloads the last entry and handleBack pops
     * entries as it goes back.
     */
    private List<String> history;

    private String url;
    private String title;
    private String content;
    private int loadingType;

    @ViewInject(R.id.web_progress)
    private ProgressBar progressBar;
    @ViewInject(R.id.web)
    private WebView webView;

    private ValueCallback<Uri> filePathCallback;
    /**
     * A file path read when the file chooser result comes back without an intent.
     */
    private String filePath;

    private Dialog loadingDialog;

    @Override
    public int getContentView() {
        return R.layout.activity_webview;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initActivity(Bundle savedInstanceState) {
        // history must exist before loadPage and the WebViewClient callbacks add to it.
        history=new ArrayList<>();
        // The clients and settings are in place before the first load, so its progress and errors
        // reach them.
        initWebView();
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra(TITLE_KEY);
            url = intent.getStringExtra(URL_KEY);
            content = intent.getStringExtra(CONTENT_KEY);
            loadingType = intent.getIntExtra(LOADING_TYPE, -1);

            if (url != null) {
                url = UrlUtil.encryptUrlParams(url);
            }
            // An explicit intent title wins; onReceivedTitle only applies page titles while title
            // is empty.
            if(!TextUtils.isEmpty(title)){
                setTitle(title);
            }
            loadPage(false);
        } else {
            showLoadError();
        }
    }

    // 没有协议头时补上 http://
    private void addHttpScheme() {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
    }

    private void loadPage(boolean refresh) {
        // A refresh reloads the newest history entry without a loading dialog; with empty history
        // it falls through to the first-load path.
        if (refresh && history.size() > 0) {
            webView.loadUrl(history.get(history.size() - 1));
        } else {
            if (!TextUtils.isEmpty(url)) {
                showLoadingDialog();
                addHttpScheme();
                // The entry is stored after the scheme is added, so history matches what the
                // WebView actually loads.
                history.add(url);
                webView.loadUrl(url);
            } else if (!TextUtils.isEmpty(content)) {
                showLoadingDialog();
                // Inline HTML gets a null base URL and is not added to history, so back finishes
                // the screen.
                webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
            } else {
                showLoadError();
            }
        }
    }

    private void showLoadingDialog() {
        // Each call makes a new Dialog and only the latest is kept; for other loadingType values
        // it is never shown, so dismissLoadingDialog does nothing.
        loadingDialog = new Dialog(this, R.style.dialog);
        ImageView loadingImg = new ImageView(this);
        if (loadingType == 1) {
            loadingImg.setImageResource(R.drawable.loading_link);
            loadingDialog.setContentView(loadingImg);
            loadingDialog.show();
        } else if (loadingType == 2) {
            loadingImg.setImageResource(R.drawable.loading_transaction);
            loadingDialog.setContentView(loadingImg);
            loadingDialog.show();
        }
    }

    @SuppressLint("NewApi")
    private void dismissLoadingDialog() {
        // Also covers the case where no dialog was ever created.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume and pause to the WebView so page activity follows the
        // screen state.
        webView.onResume();
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public void finish() {
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        // The decor view's children, the WebView among them, are removed just above before the
        // activity finishes.
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is hidden, then destroyed; history is set to null, so nothing may use it
        // after this point.
        webView.setVisibility(View.GONE);
        webView.destroy();
        history.clear();
        history=null;
    }

    private void showLoadError() {
        // Replaces the title with the failure text and clears the shown page and the WebView's
        // back list; the history list is left unchanged.
        setTitle(R.string.base_load_failed_title);
        webView.clearView();
        webView.clearHistory();
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void initWebView() {

        WebSettings webSetting = webView.getSettings();
        // 设置WebView属性，能够执行JavaScript脚本
        webSetting.setJavaScriptEnabled(true);
        //打开插件开关
        webSetting.setPluginState(WebSettings.PluginState.ON);
        // 允许JS自动打开窗口
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置JS允许使用位置功能
        webSetting.setGeolocationEnabled(true);
        // 允许访问文件系统
        webSetting.setAllowFileAccess(true);
        // 设置Web视图支持HTML5的DOM存储功能
        webSetting.setDomStorageEnabled(true);
        //设置是否支持Zoom
        webSetting.setSupportZoom(true);
        //启用内置的缩放装置
        webSetting.setBuiltInZoomControls(true);
        //内置的缩放控件不在画面上显示
        webSetting.setDisplayZoomControls(false);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Example: progress 40 shows the bar at 40; at 100 the bar is hidden and the
                // loading dialog is dismissed.
                progressBar.setProgress(newProgress);
                if (newProgress >= 100) {
                    dismissLoadingDialog();
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin,
                                                           final GeolocationPermissions.Callback callback) {
                // 处理定位请求：询问用户，只对本次有效
                ConfirmDialog dialog = new ConfirmDialog(WebViewActivity.this).builder();
                // The last argument false means the answer is not retained, so each request asks
                // again.
                dialog.setMessage(origin + " 请求获取您的位置");
                dialog.setNegativeButton("拒绝", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.invoke(origin, false, false);
                    }
                });
                dialog.setPositiveButton("允许", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.invoke(origin, true, false);
                    }
                });
                dialog.show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // Page titles are used only when the intent gave no title.
                if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(pageTitle)) {
                    setTitle(pageTitle);
                }
            }
        });

        //设置Web视图
        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true below stops the WebView from loading on its own, so every URL
                // either leaves the app, closes the screen, or is loaded here after being added to
                // history.
                super.shouldOverrideUrlLoading(view, url);
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                    //mailto:、geo:、tel: 交给系统处理
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    if (url.contains("isAutoClose=1")) {
                        WebViewActivity.this.setResult(RESULT_OK);
                        finish();
                    } else {
                        history.add(url);
                        //设置不用系统浏览器打开,直接显示在当前Webview
                        view.loadUrl(url);
                    }
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // After the superclass call, the page is cleared and the failure title is shown.
                showLoadError();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error clears the page and shows the failure title.
                showLoadError();
            }

        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {

        // Only a pending callback for the chooser request is answered; it is set to null
        // afterwards so each request gets exactly one value.
        if (requestCode == fileChooserRequestCode && filePathCallback != null) {
            if (resultCode != Activity.RESULT_OK) {
                filePathCallback.onReceiveValue(null);
            } else {
                Uri result = null;
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    result = intent.getData();
                }
                // With no intent returned, the file at filePath is used instead; filePath must be
                // non-null here, since new File(null) throws. If the file exists, a media scan is
                // requested for it.
                if (result == null && intent == null) {
                    File imgFile = new File(filePath);
                    if (imgFile.exists()) {
                        result = Uri.fromFile(imgFile);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    }
                }
                filePathCallback.onReceiveValue(result);
            }
            filePathCallback = null;
        }
    }

    private void handleBack() {
        // Example: with history [A, B], back goes to A and leaves [A]; the next back finishes even
        // if the WebView could still go back.
        if (webView.canGoBack()) {
            int histSize = history.size();
            if (histSize > 1) {
                webView.goBack();
                history.remove(histSize - 1);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
