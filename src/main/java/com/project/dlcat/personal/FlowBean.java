/*
 * Holds one fund-flow entry's name, amount and time, all as strings.
 */
package com.project.dlcat.personal;

import com.project.dlcat.base.BaseBean;

public class FlowBean extends BaseBean {

  public String name;
  public String money;
  public String add_time;
}
