package com.project.dlcat.personal;

import com.project.dlcat.base.BaseBean;

/**
 * 回款计划
 */
public class PayBackPlanBean extends BaseBean{
    /**
     * period_no is the current period; period is the period count.
     */
    public String period_no; // 当前期数
    public String recover_time; //回款时间
    public String amount; //回款金额
    public String status_name; //回款状态
    public String period; //期数
}
