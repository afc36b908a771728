/*
 * Serializable investment record with the time, member name and amount, all kept as strings.
 */
package com.project.dlcat.invest;

import com.project.dlcat.base.BaseBean;

/**
 * 投资记录
 */
public class BuyRecordBean extends BaseBean {

    public String add_time;
    public String member_name;
    public String amount;
}
