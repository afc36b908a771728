/*
 * Loads the user's red packets from the server and shows them for choosing against one loan. The
 * intent supplies the entered amount as "input" and the loan as "bidsInfo". A packet is enabled
 * only if the amount meets its minimum and the loan's period in days meets the packet's period.
 * Enabled packets are listed first, then a divider, then the disabled ones. On failure a retry
 * view runs the same load again.
 */
package com.project.dlcat.invest;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.dlcat.R;
import com.project.dlcat.http.HttpClient;
import com.project.dlcat.http.JsonCallback;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.main.LoanBean;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.widget.pull.PullToRefreshBase;
import com.project.dlcat.widget.pull.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择我的钱袋
 */
public class SelectEnvelopeActivity extends BaseActivity{
	@ViewInject(R.id.pull_to_refresh_list)
	private PullToRefreshListView refreshList;

	private LoanBean loanBean;

	@Override
	public int getContentView() {
		return R.layout.layout_list;
	}

	@Override
	public void initActivity(Bundle savedInstance) {
		setTitle(R.string.choose_envelope);
		refreshList.getRefreshableView().setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
		// Pull-to-refresh is turned off, so the list is filled only by loadBounties.
		refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
		
		int bidsInput = getIntent().getIntExtra("input", 0);
		loadBounties(bidsInput);
		loanBean = (LoanBean)getIntent().getSerializableExtra("bidsInfo");
	}
	
	private void loadBounties(final int bidsInput) {
		showProgress(false);
		
		RequestParams params = new RequestParams();
		params.put("status", "2");
		params.put("show_tender_bounty", "1");

		HttpClient.getInstance().request(this, "https://api.lending.example/phone/bounty/list", params, new JsonCallback<JSONObject>() {
			@Override
			public void onSuccess(int statusCode, JSONObject result) {
				closeProgress();
				
				JSONObject data = result.optJSONObject("data");
				if(!data.isNull("bountylist")) {
					Gson gson = new Gson();
					Type type = new TypeToken<List<PackageBean>>(){}.getType();
					List<PackageBean> list = gson.fromJson(data.optString("bountylist"), type);
					
					List<PackageBean> resultList = new ArrayList<PackageBean>();
					List<PackageBean> enableList = new ArrayList<PackageBean>();
					List<PackageBean> disableList = new ArrayList<PackageBean>();

					int productPeriod = 0;

					// Periods are compared in days. For category "3" the loan period is taken as
					// days; otherwise it is taken as months at 30 days each, so "6" gives 180.
					// Non-numeric text makes parseInt throw NumberFormatException.
					if("3".equals(loanBean.category_id)){
						productPeriod = Integer.parseInt(loanBean.period);
					}else{
						productPeriod = Integer.parseInt(loanBean.period) * 30;
					}
					
					for(PackageBean bean : list) {
						// Example: with an input of 5000 on a 180-day loan, a packet with minimum
						// "1000" and period "30" is enabled, while an input of 800 moves it to the
						// disabled list. The minimum is parsed as a double, so "100.00" is
						// accepted, but the period must be an integer string.
						if(bidsInput >= Double.parseDouble(bean.bounty_tender_min_money) 
								&& productPeriod >= Integer.parseInt(bean.bounty_tender_period)) {
							bean.isEnable = true;
							enableList.add(bean);
						}else{
							bean.isEnable = false;
							disableList.add(bean);
						}
					}
					resultList.addAll(enableList);
					// The divider is added only when at least one packet is disabled, so a list
					// with no disabled packets has no divider row.
					if(disableList.size() > 0) {
						PackageBean divider = new PackageBean();
						divider.isDivider = true;
						resultList.add(divider);						
						resultList.addAll(disableList);
					}
					
					// Each successful load, including a retry, builds a new adapter that replaces
					// the old one.
					PackageAdapter adapter = new PackageAdapter(context, refreshList.getRefreshableView(), resultList, bidsInput);
					refreshList.setAdapter(adapter);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				showFailedView(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						loadBounties(bidsInput);
					}
				});
			}
		});
		
	}

}
