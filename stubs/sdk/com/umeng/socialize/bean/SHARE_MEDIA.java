/* Stand-in for the social-share SDK's platform list: the platforms the app offers. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, WEIXIN_CIRCLE, SINA
}
