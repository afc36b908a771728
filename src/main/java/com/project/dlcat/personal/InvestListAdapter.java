/*
 * Shows a paged list of the user's investments. Each server response is parsed into InvestInfoBean
 * rows. A row shows loan name, time, invested amount, earned interest and a status label coloured
 * by status_type. It overrides the BaseListAdapter hooks for inflating, parsing, holder creation
 * and filling. Tapping a row goes through openDetail, which starts InvestDetailActivity with the
 * bean's id.
 */
package com.project.dlcat.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.dlcat.R;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.widget.pull.BaseListAdapter;
import com.project.dlcat.widget.pull.PullToRefreshAdapterViewBase;

import java.util.List;

import org.json.JSONObject;

public class InvestListAdapter extends BaseListAdapter {

	public InvestListAdapter(Context context, PullToRefreshAdapterViewBase listView, String url, RequestParams params) {
		super(context, listView, url, params);
	}

	@Override
	protected View createItemView(int position) {
		return inflater.inflate(R.layout.layout_invest_list_item, null);
	}

	@Override
	protected void parseResponse(JSONObject obj) {
		try {
			Gson gson = new Gson();
			// Reads the "items" array. If it is missing, the null from optJSONArray makes toString
			// throw, and the catch clears the items with setItems(null).
			List<InvestInfoBean> items = gson.fromJson(obj.optJSONArray("items").toString(), 
					new TypeToken<List<InvestInfoBean>>(){}.getType());
			setItems(items);
		} catch (Exception e) {
			e.printStackTrace();
			setItems(null);
		}
	}

	protected InvestViewHolder createHolder(View view) {
		InvestViewHolder holder = new InvestViewHolder();
		holder.nameText = (TextView) view.findViewById(R.id.tv_name);
		holder.timeText = (TextView) view.findViewById(R.id.tv_time);
		holder.totalIncomeText = (TextView) view.findViewById(R.id.tv_total_income);
		holder.investMoneyText = (TextView) view.findViewById(R.id.tv_invest_money);
		holder.statusText = (TextView) view.findViewById(R.id.tv_status);
		return holder;
	}
	
	@Override
	protected void fillView(Object holder, Object obj, int position) {
		fillView((InvestViewHolder) holder, (InvestInfoBean) obj, position);
	}
	
	protected void fillView(InvestViewHolder holder, InvestInfoBean bean, int position) {
		holder.nameText.setText(bean.loan_name);
		holder.timeText.setText(bean.add_time);
		// amount and award_interest are shown exactly as received, with "元" appended. Unlike the
		// flow list, there is no numeric formatting.
		holder.investMoneyText.setText(bean.amount + "元");
		holder.totalIncomeText.setText(bean.award_interest + "元");
		holder.statusText.setText(bean.status_name);
		
		// Every branch sets a colour, so a holder reused for another bean never keeps the previous
		// row's colour. For example, status_type 2 is orange, and 4 or any other value not listed
		// falls to black.
		switch(bean.status_type) {
		case 1:
			holder.statusText.setTextColor(context.getResources().getColor(R.color.green));
			break;
		case 2:
			holder.statusText.setTextColor(context.getResources().getColor(R.color.orange));
			break;
		case 3:
			holder.statusText.setTextColor(context.getResources().getColor(R.color.grey));
			break;
		case 5:
			// Status 5 uses a literal colour value instead of a colour resource.
			holder.statusText.setTextColor(Color.parseColor("#63AEFF"));
			break;
		default:
			holder.statusText.setTextColor(context.getResources().getColor(R.color.black));
		}
	}
	
	@Override
	protected Object createViewHolder(View view) {
		return createHolder(view);
	}

	@Override
	protected void openDetail(int position, Object obj) {
		openDetail(position, (InvestInfoBean) obj);
	}
	
	/**
	 * Only the id goes into the intent under the key "id"; the detail screen gets nothing else
	 * from the bean.
	 */
	protected void openDetail(int position, InvestInfoBean bean) {
		Intent intent = new Intent(context, InvestDetailActivity.class);
		intent.putExtra("id", bean.id);
		context.startActivity(intent);
	}
	
	class InvestViewHolder {
		TextView nameText;
		TextView timeText;
		TextView investMoneyText;
		TextView totalIncomeText;
		TextView statusText;
	}

}
