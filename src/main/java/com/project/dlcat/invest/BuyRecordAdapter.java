/*
 * Binds purchase records to rows of R.layout.layout_buy_record in a ListView through the
 * create-view, create-holder and fill-holder hooks of BaseListAdapter2. Each row shows the
 * record's time, the member name followed by a fixed suffix, and the amount followed by a unit
 * suffix.
 */
package com.project.dlcat.invest;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.widget.pull.BaseListAdapter2;

import java.util.List;

public class BuyRecordAdapter extends BaseListAdapter2<BuyRecordBean, BuyRecordAdapter.BuyRecordHolder> {

	public BuyRecordAdapter(Context context, ListView listView, List<BuyRecordBean> dataList) {
		super(context, listView, dataList);
	}

	@Override
	protected View createItemView(int position) {
		return inflater.inflate(R.layout.layout_buy_record, null);
	}

	@Override
	protected BuyRecordHolder createHolder(View convertView) {
		// The holder keeps the three TextViews found in the row view, so fillHolder only has to
		// set text.
		BuyRecordHolder holder = new BuyRecordHolder();
		holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
		holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
		holder.moneyText = (TextView) convertView.findViewById(R.id.tv_money);
		return holder;
	}

	@Override
	protected void fillHolder(BuyRecordHolder holder, BuyRecordBean item, int position) {
		holder.timeText.setText(item.add_time);
		// Concatenation turns a null member_name or amount into the literal text "null" followed
		// by the suffix.
		holder.nameText.setText(item.member_name + "投资成功");
		holder.moneyText.setText(item.amount + "元");
	}
	
	class BuyRecordHolder {
		TextView timeText;
		TextView nameText;
		TextView moneyText;
	}

}
