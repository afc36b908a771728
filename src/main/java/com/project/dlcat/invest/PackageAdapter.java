/*
 * Lists red packets for selection using two kinds of row, a packet row and a divider row, chosen
 * per item by PackageBean.isDivider. createItemView inflates the matching layout. createHolder
 * looks up the packet views only when the view has no divider line, and fillHolder leaves divider
 * rows untouched. Enabled packets get package_red_top_bg and disabled ones package_disable_top_bg.
 * Tapping an enabled packet returns it as the "package" extra with RESULT_OK and closes the host
 * activity.
 */
package com.project.dlcat.invest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.widget.pull.BaseListAdapter2;

import java.util.List;

public class PackageAdapter extends BaseListAdapter2<PackageBean, PackageAdapter.PackageHolder> {
	private int inputAmount;
	
	public PackageAdapter(Context context, ListView listView, List<PackageBean> dataList, int inputAmount) {
		super(context, listView, dataList);
		this.inputAmount = inputAmount;
	}

	@Override
	protected View createItemView(int position) {
		// The layout is picked from the item at this position, so a divider bean always gets the
		// divider layout.
		PackageBean bean = dataList.get(position);
		if(bean.isDivider) {
			return inflater.inflate(R.layout.layout_package_divider, null);
		}
		return inflater.inflate(R.layout.layout_select_package_item, null);
	}

	@Override
	protected PackageHolder createHolder(View convertView) {
		PackageHolder holder = new PackageHolder();
		// A divider view is recognised by containing tv_divider_line, and its holder keeps every
		// field null. fillHolder never touches those fields because it checks isDivider first.
		if(convertView.findViewById(R.id.tv_divider_line) == null) {
			holder.limitText = (TextView)convertView.findViewById(R.id.tv_limit);
			holder.disableText = (TextView)convertView.findViewById(R.id.tv_disable);
			holder.moneyText = (TextView)convertView.findViewById(R.id.tv_money);
			holder.nameText = (TextView)convertView.findViewById(R.id.tv_name);
			holder.endTimeText = (TextView)convertView.findViewById(R.id.tv_end_time);
			holder.useLimitText = (TextView)convertView.findViewById(R.id.tv_use_limit);
			holder.contentLayout = (LinearLayout)convertView.findViewById(R.id.package_content);
		}
		return holder;
	}

	@Override
	protected void fillHolder(PackageHolder holder, PackageBean item, int position) {
		if(!item.isDivider) {
			holder.limitText.setText("限期≥"+ item.bounty_tender_period + "天内的产品使用");
			holder.disableText.setText("新手标、活动标不可用");
			holder.nameText.setText("投资红包");
			holder.moneyText.setText(item.amount + " 元");
			holder.endTimeText.setText(item.end_time + "到期");
			// The minimum tender amount is inserted into the invest_package_least string and the
			// result is parsed as HTML, so the resource can carry markup.
			holder.useLimitText.setText(Html.fromHtml(context.getString(R.string.invest_package_least, item.bounty_tender_min_money)));
			if(item.isEnable) {
				holder.contentLayout.setBackgroundResource(R.drawable.package_red_top_bg);
			}else{
				holder.contentLayout.setBackgroundResource(R.drawable.package_disable_top_bg);
			}
		}
	}
	
	@Override
	protected void onItemClick(int position, PackageBean bean) {
		// Divider rows and disabled rows ignore taps, so only packets that passed the amount and
		// period check in SelectEnvelopeActivity can be returned.
		if(bean.isDivider || !bean.isEnable) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("package", bean);
		((BaseActivity)context).setResult(Activity.RESULT_OK, intent);
		((BaseActivity)context).finish();
	}
	
	class PackageHolder {
		TextView limitText;
		TextView disableText;
		TextView moneyText;
		TextView nameText;
		TextView endTimeText;
		TextView useLimitText;
		LinearLayout contentLayout;
	}

}
