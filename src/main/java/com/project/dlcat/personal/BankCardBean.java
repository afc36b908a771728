/*
 * Plain bank card fields with public access; is_quickpay is the only numeric field, and the rest
 * are strings.
 */
package com.project.dlcat.personal;

import com.project.dlcat.base.BaseBean;

public class BankCardBean extends BaseBean {

    public String bank_card_id;
    public String status;
    public String name;
    public String account;
    public String bank_id;
    public String id;
    public String bank_img;
    public int is_quickpay;
    public String bank_nid;
}
