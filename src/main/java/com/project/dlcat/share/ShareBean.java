/*
 * Content to share: title, text, click address, an image URL and an image resource id.
 */
package com.project.dlcat.share;

import com.project.dlcat.base.BaseBean;

/**
 * 分享内容
 */
public class ShareBean extends BaseBean {

    public String title;
    public String content;
    public String clickUrl;
    public String imageUrl;
    public int imageRes;
}
