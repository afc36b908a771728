/*
 * Shows bank entries with an icon, a name and a money text in a ListView. When built in select
 * mode, a tap returns the entry to the calling screen as the "bank" extra of a RESULT_OK intent
 * and closes the hosting activity. Without select mode a tap does nothing here.
 */
package com.project.dlcat.invest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.widget.pull.BaseListAdapter2;

import java.util.List;

public class LimitAdapter extends BaseListAdapter2<LimitBean, LimitAdapter.LimitHolder>{
	
	/**
	 * Set once in the constructor; it decides whether onItemClick returns a result.
	 */
	private boolean selectMode = false;
			
	public LimitAdapter(Context context, ListView listView, List<LimitBean> dataList, boolean selectMode) {
		super(context, listView, dataList);
		this.selectMode = selectMode;
	}

	@Override
	protected View createItemView(int position) {
		return inflater.inflate(R.layout.layout_limit_item, null);
	}

	@Override
	protected LimitHolder createHolder(View convertView) {
		LimitHolder holder = new LimitHolder();
		holder.icon = (ImageView)convertView.findViewById(R.id.limit_image);
		holder.nameText = (TextView)convertView.findViewById(R.id.limit_name);
		holder.moneyText = (TextView)convertView.findViewById(R.id.limit_money);
		return holder;
	}

	@Override
	protected void fillHolder(LimitHolder holder, LimitBean item, int position) {
		// item.icon is used directly as a drawable resource id.
		holder.icon.setImageResource(item.icon);
		holder.nameText.setText(item.name);
		holder.moneyText.setText(item.money);
	}
	
	@Override
	protected void onItemClick(int position, LimitBean bean) {
		// The constructor's context must be a BaseActivity, because it is cast to one to set the
		// result and finish.
		if(selectMode) {
			Intent intent = new Intent();
			intent.putExtra("bank", bean);
			((BaseActivity)context).setResult(Activity.RESULT_OK, intent);
			((BaseActivity)context).finish();
		}
	}
	
	class LimitHolder {
		ImageView icon;
		TextView nameText;
		TextView moneyText;
	}

}
