/*
 * Receives Umeng share callbacks and shows one toast for each outcome (cancel, failure or
 * success), ignoring the platform and any error details.
 */
package com.project.dlcat.share;

import android.content.Context;

import com.project.dlcat.R;
import com.project.dlcat.utils.ToastUtil;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareResultListener implements UMShareListener {
    /**
     * Used only to resolve and show the toast strings; ShareHelper passes in the launching
     * Activity.
     */
    Context context;

    public ShareResultListener(Context context) {
        this.context = context;
    }
    @Override
    public void onCancel(SHARE_MEDIA platform) {
        ToastUtil.showResMessage(context, R.string.share_cancel);
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable error) {
        ToastUtil.showResMessage(context, R.string.share_failed);
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        ToastUtil.showResMessage(context, R.string.share_success);
    }

}
