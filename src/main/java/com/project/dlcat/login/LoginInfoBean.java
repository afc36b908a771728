/*
 * Public string fields for the user record that login parses into LoginInfoHolder.
 * NameAuthActivity later sends its login_token.
 */
package com.project.dlcat.login;

import com.project.dlcat.base.BaseBean;

public class LoginInfoBean extends BaseBean {

    public String id;
    public String role;
    public String name;
    public String status;
    public String phone;
    public String lastlogin_ip;
    public String lastlogin_time;
    public String email;
    public String trust_account;
    public String login_token;
    public String count;
}
