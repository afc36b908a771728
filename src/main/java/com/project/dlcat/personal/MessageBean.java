/*
 * In-app message in which send_time is a long, status is an int and the rest are strings.
 */
package com.project.dlcat.personal;

import com.project.dlcat.base.BaseBean;

/**
 * 站内消息
 */
public class MessageBean extends BaseBean {

    public String id;
    public String title;
    public String contents;
    public long send_time;
    public int status;
}
