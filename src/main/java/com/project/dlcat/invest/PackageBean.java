/*
 * Holds one red packet from the server, plus client-side flags for the divider row and for whether
 * the packet is selectable.
 */
package com.project.dlcat.invest;

import com.project.dlcat.base.BaseBean;

public class PackageBean extends BaseBean {
	public boolean isDivider = false;
	public boolean isEnable = true;
	
	public int type;
	public String bounty_id;			// 钱袋ID
	public String name;
	public String amount;				// 金额
	public String end_time;
	public String bounty_tender_min_money;		// 最小金额
	public String bounty_tender_period;			// 多少天以内的产品使用
	
}
