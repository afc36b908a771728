/*
 * Opens the Umeng share panel for a ShareBean, offering the four listed platforms. The title, text
 * and click URL are copied straight from the bean, at most one image is attached, and
 * ShareResultListener reports the outcome with a toast.
 */
package com.project.dlcat.share;

import android.app.Activity;
import android.text.TextUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareHelper {
    public static void share(Activity context, ShareBean shareBean) {
        ShareAction shareAction = new ShareAction(context);
        shareAction.setDisplayList(SHARE_MEDIA.QQ,
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.SINA
        );
        shareAction.withTitle(shareBean.title);
        shareAction.withText(shareBean.content);
        shareAction.withTargetUrl(shareBean.clickUrl);
        // A network image URL takes priority over a local resource id. If neither is set, the
        // share carries no image.
        if (!TextUtils.isEmpty(shareBean.imageUrl)) {// 网络图片
            UMImage image = new UMImage(context, shareBean.imageUrl);
            shareAction.withMedia(image);
        } else if (shareBean.imageRes != 0) {// 本地资源图片
            UMImage image = new UMImage(context, shareBean.imageRes);
            shareAction.withMedia(image);
        }
        shareAction.setCallback(new ShareResultListener(context));
        shareAction.open();
    }
}
