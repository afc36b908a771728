/*
 * Shows the fund-flow history in four tabs, each a FlowListFragment with its own type string. The
 * type strings are given per tab index through the map passed to BaseTabActivity.addViews, and
 * each tab change records an analytics event.
 */
package com.project.dlcat.personal;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseFragment;
import com.project.dlcat.base.BaseTabActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinaceFlowActivity extends BaseTabActivity {

  @Override
  public void initView() {
    setTitle(R.string.finacal);
    String[] titles = getResources().getStringArray(R.array.finance_flow);
    List<Class<? extends BaseFragment>> fragments = new ArrayList<>();
    Map<Integer, Map<String, Object>> values = new HashMap<>();

    fragments.add(FlowListFragment.class);
    fragments.add(FlowListFragment.class);
    fragments.add(FlowListFragment.class);
    fragments.add(FlowListFragment.class);

    // These four strings must match the cases in FlowListFragment.loadList, which picks the
    // empty-list text from them.
    Map<String, Object> tender = new HashMap<>();
    tender.put("setType", "tender");
    values.put(0, tender);

    Map<String, Object> recharge = new HashMap<>();
    recharge.put("setType", "recharge");
    values.put(1, recharge);

    Map<String, Object> profit = new HashMap<>();
    profit.put("setType", "profit");
    values.put(2, profit);

    Map<String, Object> draw = new HashMap<>();
    draw.put("setType", "draw");
    values.put(3, draw);

    try {
      // Any exception from addViews is only printed and not passed on.
      addViews(titles, fragments, values);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onPageChanged(int position) {
    switch (position) {
      case 0:
        MobclickAgent.onEvent(this, "Action_Me_FundsFlow_invest");
        break;
      case 1:
        MobclickAgent.onEvent(this, "Action_Me_FundsFlow_recharge");
        break;
      case 2:
        MobclickAgent.onEvent(this, "Action_Me_FundsFlow_income");
        break;
      case 3:
        MobclickAgent.onEvent(this, "Action_Me_FundsFlow_withDraw");
        break;
    }
  }
}
