/*
 * Holds one bank row: icon resource, name, limit text, code.
 */
package com.project.dlcat.invest;

import com.project.dlcat.base.BaseBean;

public class LimitBean extends BaseBean {
    public int icon;
    public String name;
    public String money;
    public String code;
}
