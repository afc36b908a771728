/*
 * Discovery-page feature item with title, update time, image and jump target strings.
 */
package com.project.dlcat.main;

import com.project.dlcat.base.BaseBean;

/**
 * 发现页专题
 */
public class SpecialBean extends BaseBean {

    public String title;
    public String upd_time;
    public String image;
    public String jumpurl;
}
