/*
 * Holds one tender's fields with public members named after JSON keys. Gson fills it from the
 * "tender_info" section.
 */
package com.project.dlcat.personal;

import com.project.dlcat.base.BaseBean;

public class InvestInfoBean extends BaseBean {
    public String add_time;
    public String amount;
    public String ind;
    public String award_interest;
    public String loan_name;
    public String tender_id;
    public String status_name;
    public int status_type;
    public String id;
    public String recover_income;
    public String recover_income_all;
}
