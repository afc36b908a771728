/*
 * Holds one invitation record row: the invited member name, time and award.
 */
package com.project.dlcat.personal;

import com.project.dlcat.base.BaseBean;

public class InvitationRecordBean extends BaseBean {
    public String spreaded_member_name;
    public String add_time;
    public String award;
}
