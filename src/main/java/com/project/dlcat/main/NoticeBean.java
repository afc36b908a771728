/*
 * Announcement entry in which every field, including the highlight flag and both timestamps, is a
 * string.
 */
package com.project.dlcat.main;

import com.project.dlcat.base.BaseBean;

/**
 * 公告
 */
public class NoticeBean extends BaseBean {

    public String id;
    public String title;
    public String is_highlight;
    public String upd_time;
    public String add_time;
    public String summary;
}
