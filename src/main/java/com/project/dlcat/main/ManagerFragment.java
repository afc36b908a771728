/*
 * Shows the loan list in a pull-to-refresh list and lets three header controls change its sort
 * order. setupList creates LoanListAdapter with the list endpoint and an order parameter. Each
 * header tap recolours the headers and arrows, updates the order string, and then refreshList
 * reloads the adapter with new parameters. The order field is the only state carried between taps,
 * and it decides which direction the next tap on the same header picks.
 */
package com.project.dlcat.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.base.BaseFragment;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.utils.view.ViewInjector;
import com.project.dlcat.widget.pull.PullToRefreshListView;

/**
 * 标的列表
 * 
 */

public class ManagerFragment extends BaseFragment {
	
	@ViewInject(R.id.list_loan)
	private PullToRefreshListView listView;
	
	@ViewInject(R.id.tv_kinds_name)
	private TextView kindsNameText;
	
	@ViewInject(R.id.tv_order)
	private TextView orderText;
	
	@ViewInject(R.id.tv_filter)
	private TextView filterText;
	
	private LoanListAdapter loanAdapter;
	
	/**
	 * Null until the first header tap; "" after the kinds header, otherwise one of apr_down,
	 * apr_up, period_down or period_up.
	 */
	private String order;
	
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_manager, null);
		ViewInjector.inject(this, view);
		setupList();
		return view;
	}
	
	private void setupList() {
		RequestParams params = new RequestParams();
		// order is still null when the view is first created, since no header has been tapped yet.
		params.put("order", order);
		loanAdapter = new LoanListAdapter(getActivity(), listView, "https://api.lending.example/phone/tender/index", params);
		loanAdapter.setEmptyText(R.string.no_loan);
		listView.setAdapter(loanAdapter);
	}
	
	/**
	 * Builds fresh parameters each time and adds order only when it is non-empty, so after the
	 * kinds header the list reloads with no order parameter.
	 */
	private void refreshList() {
		if (loanAdapter != null) {
			RequestParams params = new RequestParams();
			if (!TextUtils.isEmpty(order))
				params.put("order", order);
			loanAdapter.refresh(params);
		}
	}
	
	/**
	 * Each branch highlights its own header in purple and resets the other two to black with the
	 * neutral arrow. Tapping the same header again flips direction: apr_down, then apr_up, then
	 * apr_down, and likewise for period. From any other state the first tap picks the _down value.
	 */
	@OnClick({R.id.content_kinds, R.id.content_order, R.id.content_filter})
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.content_kinds:
			kindsNameText.setTextColor(getResources().getColor(R.color.purple));
			filterText.setTextColor(getResources().getColor(R.color.black));
			filterText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_n, 0);
			orderText.setTextColor(getResources().getColor(R.color.black));
			orderText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_n, 0);
			order = "";
			break;
		case R.id.content_order:
			kindsNameText.setTextColor(getResources().getColor(R.color.black));
			filterText.setTextColor(getResources().getColor(R.color.black));
			filterText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_n, 0);
			orderText.setTextColor(getResources().getColor(R.color.purple));
			if ("apr_down".equals(order)) {
				orderText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn__click_up, 0);
				order = "apr_up";
			} else {
				orderText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn__click_down, 0);
				order = "apr_down";
			}
			break;
		case R.id.content_filter:
			kindsNameText.setTextColor(getResources().getColor(R.color.black));
			orderText.setTextColor(getResources().getColor(R.color.black));
			orderText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_n, 0);
			filterText.setTextColor(getResources().getColor(R.color.purple));
			if ("period_down".equals(order)) {
				filterText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn__click_up, 0);
				order = "period_up";
			} else {
				filterText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn__click_down, 0);
				order = "period_down";
			}
			break;

		default:
			break;
		}	
		// Every tap reloads, including a repeated tap on kinds that leaves order empty.
		refreshList();
	}
}
