package com.project.dlcat.main;

import com.project.dlcat.base.BaseBean;
import com.project.dlcat.personal.BankCardBean;

import java.util.List;

/**
 * 帐户信息
 */

public class AccountInfoBean extends BaseBean {

    /**
     * Monetary values are kept as the strings received, so any arithmetic on them needs parsing
     * first.
     */
    public String trust_account;

    public String total_amount;//总资产
    public String save_amount;//今日预收
    public String amount_total;
    public String interest_award;//累计收益
    public String balance_amount;//可用余额
    /**
     *  (邮箱验证状态) 1通过，2不通过 0未验证
     */
    public int is_email;
    /**
     *(手机号验证状态) 1通过，2不通过 0未验证
     */
    public int is_phone;
    /**
     * (实名认证状态) 1通过，3提现二次验证， 2不通过  4正在审核 0未验证
     */
    public int is_realname;
    /**
     * (设置交易密码状态) 1是0否
     */
    public int is_paypassword;
    /**
     * (自动投标) 对象-1已签约，0未签约， 1签约中 ，-2 签约失败
     */
    public int is_openauto ;
    /**
     * (自动投标) 对象-1已签约，0未签约， 1签约中 ，-2 签约失败
     */
    public int is_auto ;
    /**
     * 风险测评1已测评，0未测评
     */
    public int is_assess;
    /**
     * 快捷支付状态 1是，0否
     */
    public int isQuickpay;
    /**
     * 代扣授权1是，0否
     */
    public int is_withhold_authoity;

    public String member_name;
    public String user_level;
    public String avatar;
    /**
     * Held apart from bankList; nothing here ties this count to the list's size.
     */
    public int count;//银行卡数量
    public List<BankCardBean> bankList;

}
