/*
 * Binds a paged list of account flow records: each server response is parsed into FlowBean rows,
 * and each row shows time, name and a formatted amount. It plugs into BaseListAdapter by
 * overriding its hooks for item view inflation, response parsing, holder creation and row filling.
 * createViewHolder looks up the row's three TextViews once, and fillView writes one bean into
 * them.
 */
package com.project.dlcat.personal;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.dlcat.R;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.utils.FormatUtil;
import com.project.dlcat.widget.pull.BaseListAdapter;
import com.project.dlcat.widget.pull.PullToRefreshAdapterViewBase;

import java.util.List;

import org.json.JSONObject;

public class FlowListAdapter extends BaseListAdapter {

	public FlowListAdapter(Context context, PullToRefreshAdapterViewBase listView, String url, RequestParams params) {
		super(context, listView, url, params);
	}

	@Override
	protected View createItemView(int position) {
		return inflater.inflate(R.layout.layout_flow_list_item, null);
	}

	@Override
	protected void parseResponse(JSONObject obj) {
		try {
			Gson gson = new Gson();
			// When "accountlist" is absent, optJSONArray returns null and toString throws. The
			// catch then passes null to setItems. A present array is turned into FlowBean objects
			// by Gson.
			List<FlowBean> items = gson.fromJson(obj.optJSONArray("accountlist").toString(), 
					new TypeToken<List<FlowBean>>(){}.getType());
			setItems(items);
		} catch (Exception e) {
			e.printStackTrace();
			setItems(null);
		}
	}

	protected FlowViewHolder createHolder(View view) {
		FlowViewHolder holder = new FlowViewHolder();
		holder.timeText = (TextView) view.findViewById(R.id.tv_time);
		holder.nameText = (TextView) view.findViewById(R.id.tv_name);
		holder.moneyText = (TextView) view.findViewById(R.id.tv_money);
		return holder;
	}
	
	@Override
	protected void fillView(Object holder, Object obj, int position) {
		// Bridges the untyped base hook to the typed overload. A holder or item of any other type
		// throws ClassCastException.
		fillView((FlowViewHolder) holder, (FlowBean) obj, position);
	}
	
	protected void fillView(FlowViewHolder holder, FlowBean bean, int position) {
		holder.timeText.setText(bean.add_time);
		holder.nameText.setText(bean.name);
		// money arrives as a string and goes through parseDouble before FormatUtil.formatMoney;
		// the unit "元" is appended after formatting.
		holder.moneyText.setText(FormatUtil.formatMoney(Double.parseDouble(bean.money)) + "元");
	}
	
	@Override
	protected Object createViewHolder(View view) {
		return createHolder(view);
	}
	
	class FlowViewHolder {
		TextView timeText;
		TextView moneyText;
		TextView nameText;
	}

}
