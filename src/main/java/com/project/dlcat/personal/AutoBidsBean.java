/*
 * Auto-bid config parsed from the data object of the auto-bid log response.
 */
package com.project.dlcat.personal;

import com.project.dlcat.base.BaseBean;

public class AutoBidsBean extends BaseBean {

    public int config;
    public int isauto;
    public String balanceAmount;
    public String ranking;
    public String line;
}
