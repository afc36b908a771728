/*
 * Stand-in for the social-share SDK's ShareAction (the real SDK is not served here).
 * It records what the app asked to share; open() shows nothing and reports no share result.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    /** The last share opened, for a caller (a test) to read. */
    public static ShareAction lastOpened;

    public final Activity activity;
    public SHARE_MEDIA[] displayList;
    public String title;
    public String text;
    public String targetUrl;
    public UMImage media;
    public UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        this.targetUrl = url;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.media = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.callback = listener;
        return this;
    }

    public void open() {
        // Only records the share, while the Umeng SDK's open() shows a share panel.
        lastOpened = this;
    }
}
