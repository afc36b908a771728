/*
 * Holds the fields of one loan listing as public members with no logic of its own. Numeric amounts
 * and tender bounds appear as doubles; most other values, including apr, period and progress, are
 * strings, and the flag fields are ints.
 */
package com.project.dlcat.main;

import com.project.dlcat.base.BaseBean;

/**
 * 标信息
 */
public class LoanBean extends BaseBean {

    public String category_id;
    public String id;
    public String name;
    public String type;
    public String serialno;
    public String amount;
    public String credited_amount;
    public double wait_amount;
    public String apr;
    public String period;
    public String progress;
    public String repay_type;
    public String repay_type_name;
    public double tender_amount_max;
    public double tender_amount_min;
    public String status;
    public String category_name;
    public String period_name;
    public String monitor_url;
    public double balance_amount;
    public String additional_apr;
    public int additional_status;
    public String tender_count;
    public String award_proportion;
    public int mobile_exclusive;
    public String sale_date;
    public int activity_status;//（0=XX活动，1=XX活动）扩展，如无活动则为0
    public int is_preview;//（表示是否可以预约，0否，1是）
    public int vip_status;//（0=非会员标，1=会员标）

}
