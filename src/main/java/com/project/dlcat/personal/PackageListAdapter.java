/*
 * Shows a fixed, caller-supplied list of red packets (PackageBean). Type 1 is an investment
 * packet; any other type is treated as a cash packet. When mode is 2, each row gets a use button.
 * An investment packet sends the user to MainActivity; a cash packet asks for confirmation, checks
 * the account flags held in MineFragment.mAccountInfo, and posts bounty_id to the server. On
 * success the row is removed from the adapter with removeItem.
 */
package com.project.dlcat.personal;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.http.HttpClient;
import com.project.dlcat.http.JsonCallback;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.ResponseUtils;
import com.project.dlcat.invest.PackageBean;
import com.project.dlcat.main.MainActivity;
import com.project.dlcat.main.MineFragment;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.widget.ConfirmDialog;
import com.project.dlcat.widget.pull.BaseListAdapter2;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class PackageListAdapter extends BaseListAdapter2 {
	/**
	 * Chosen by the caller. Only the value 2 shows the use button; every other value hides it.
	 */
	private int mode;
	
	public PackageListAdapter(Context context, ListView listView, List<PackageBean> items, int mode) {
		super(context, listView, items);
		this.mode = mode;
	}

	@Override
	protected View createItemView(int position) {
		return inflater.inflate(R.layout.layout_package_item, null);
	}

	protected PackageViewHolder createHolder(View view) {
		PackageViewHolder holder = new PackageViewHolder();
		holder.nameText = (TextView) view.findViewById(R.id.tv_name);
		holder.moneyText = (TextView) view.findViewById(R.id.tv_money);
		holder.endTimeText = (TextView) view.findViewById(R.id.tv_end_time);
		holder.contentLayout = (LinearLayout) view.findViewById(R.id.package_content);
		holder.limitText = (TextView) view.findViewById(R.id.tv_limit);
		holder.disableText = (TextView) view.findViewById(R.id.tv_disable);
		holder.useButton = (TextView) view.findViewById(R.id.tv_use);
		holder.useLimitText = (TextView) view.findViewById(R.id.tv_use_limit);
		return holder;
	}
	
	@Override
	protected void fillHolder(Object holder, Object obj, int position) {
		fillView((PackageViewHolder) holder, (PackageBean) obj, position);
	}
	
	protected void fillView(PackageViewHolder holder, final PackageBean bean, final int position) {
		holder.moneyText.setText(bean.amount + "元");
		holder.endTimeText.setText(bean.end_time + "到期");
		// Type 1 rows show a minimum period and a minimum investment. The else branch covers every
		// other type and clears useLimitText, so a reused holder does not keep the investment
		// text.
		if(bean.type == 1) {
			holder.nameText.setText("投资红包");
			holder.limitText.setText("限期≥" + bean.bounty_tender_period + "天内的产品使用");
			holder.disableText.setText("新手标、活动标不可用");
			// invest_package_least is formatted with bounty_tender_min_money and then parsed as
			// HTML, so markup in that string resource is rendered.
			holder.useLimitText.setText(Html.fromHtml(context.getString(R.string.invest_package_least, bean.bounty_tender_min_money)));
		} else {
			holder.nameText.setText("现金红包");
			holder.limitText.setText("立即使用现金红包");
			holder.disableText.setText("直接提现到存钱罐");
			holder.useLimitText.setText("");
		}
		
		if(mode == 2) { //可用的是显示使用按钮
			holder.useButton.setVisibility(View.VISIBLE);
			// A new listener is set on each fill. It captures this row's bean and position,
			// replacing any listener left from an earlier binding of the same view.
			holder.useButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(bean.type == 1) {//投资红包
						MobclickAgent.onEvent(context, "Action_Me_MyCard_useBtn");
						// Investment packets are not spent here. The user is sent to MainActivity
						// with "position" set to 1.
						Intent intent = new Intent(context, MainActivity.class);
						intent.putExtra("position", 1);
						context.startActivity(intent);
					} else {//现金红包
						ConfirmDialog builder = new ConfirmDialog(context).builder();
						builder.setMessage("确定使用现金红包？");
						builder.setNegativeButton("我再想想", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
						builder.setPositiveButton("立即使用", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Cash packets are only redeemed after the user confirms; the
								// negative button just dismisses the dialog.
								useBounty(bean, position);
							}
						});
						builder.show();
					}
				}
			});
		} else {//隐藏使用按钮
			holder.useButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reads the shared static MineFragment.mAccountInfo and checks three flags in order: real-name
	 * verification, quick pay, then payment password. The first flag not equal to 1 shows its
	 * toast and stops, so no request is sent.
	 */
	private void useBounty(PackageBean bean, final int position) {
		if(MineFragment.mAccountInfo.is_realname != 1) {
			ToastUtil.showShortMessage(context, "请先实名认证");
			return;
		}
		if(MineFragment.mAccountInfo.isQuickpay != 1) {
			ToastUtil.showShortMessage(context, "请开通快捷支付");
			return;
		}
		if(MineFragment.mAccountInfo.is_paypassword != 1) {
			ToastUtil.showShortMessage(context, "请设置支付密码");
			return;
		}
		((BaseActivity) context).showProgressDialog(false);
		RequestParams params = new RequestParams();
		params.put("bounty_id", bean.bounty_id);
		HttpClient.getInstance().post(context, "https://api.lending.example/phone/trust/useBountyCollectTrade", params, new JsonCallback<JSONObject>() {
			@Override
			public void onSuccess(int code, JSONObject obj) {
				((BaseActivity) context).closeProgressDialog();
				// Removes the row at the position captured when the row was bound, not the bean's
				// current index.
				removeItem(position);
			}
			
			@Override
			public void onFailure(int code, Throwable error, JSONObject obj) {
				((BaseActivity) context).closeProgressDialog();
				// The progress dialog is closed on both outcomes. A failure shows the server's
				// error message through ResponseUtils.
				ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, obj));
			}
		});
	}
	
	class PackageViewHolder {
		TextView nameText;
		TextView moneyText;
		TextView useLimitText;
		TextView endTimeText;
		TextView limitText;
		TextView disableText;
		TextView useButton;
		LinearLayout contentLayout;
	}
}
