/*
 * Home-page banner entry holding an image address and a jump target as strings.
 */
package com.project.dlcat.main;

import com.project.dlcat.base.BaseBean;

/**
 * 首页banner
 */
public class BannerBean extends BaseBean {

    public String image;
    public String jumpurl;
}
