/*
 * Plain data holder with public fields for invitation counts, income totals and share page texts.
 */
package com.project.dlcat.personal;

import com.project.dlcat.base.BaseBean;

public class InvitationBean extends BaseBean {
    public int person_count;
    public double income;
    public double tender_income;
    public String share_description;
    public String share_icon;
    public String share_pageUrl;
    public String share_title;
}
