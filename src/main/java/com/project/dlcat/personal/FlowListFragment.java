/*
 * Shows one fund-flow list whose rows come from the account log endpoint, filtered by a type
 * string. It builds a FlowListAdapter with the list view, the endpoint and a "type" parameter,
 * sets an empty-list message that matches the type, and attaches the adapter. FinaceFlowActivity
 * supplies the type for each of its tabs.
 */
package com.project.dlcat.personal;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.project.dlcat.R;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.base.BaseFragment;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.utils.view.ViewInjector;
import com.project.dlcat.widget.pull.PullToRefreshListView;

public class FlowListFragment extends BaseFragment {

    @ViewInject(R.id.pull_to_refresh_list)
    private PullToRefreshListView pullList;

    /**
     * Must be set before onCreateView, because loadList switches on it, and a switch on a null
     * String throws NullPointerException.
     */
    private String type;

    public void setType(String type) {
        this.type = type;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_list, null);
        ViewInjector.inject(this, view);
        loadList();
        return view;
    }

    /**
     * No request is made here directly; the adapter receives the list view, URL and parameters.
     */
    private void loadList() {
        RequestParams params = new RequestParams();
        params.put("type", type);
        FlowListAdapter adapter = new FlowListAdapter(getActivity(), pullList,
                "https://api.service.example/phone/member/accountLog", params);

        // Add Empty message.
        switch (type) {
            // A type other than these four leaves the empty text unset.
            case "tender":
                adapter.setEmptyText(R.string.no_invest_record);
                break;

            case "recharge":
                adapter.setEmptyText(R.string.no_recharge_record);
                break;

            case "profit":
                adapter.setEmptyText(R.string.no_income_record);
                break;

            case "draw":
                adapter.setEmptyText(R.string.no_withdraw_record);
                break;
        }
        pullList.setAdapter(adapter);
    }
}
