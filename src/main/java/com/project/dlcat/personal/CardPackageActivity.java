/*
 * Shows the user's card packages in three tabs, each a CardListFragment for one status. Each tab's
 * settings map is keyed by tab index and passed to BaseTabActivity.addViews together with the
 * titles and fragment classes. The right-hand "exchange" text opens the store page in a web view,
 * and each tab change records an analytics event.
 */
package com.project.dlcat.personal;

import android.view.View;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseFragment;
import com.project.dlcat.base.BaseTabActivity;
import com.project.dlcat.utils.UrlUtil;
import com.project.dlcat.utils.view.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardPackageActivity extends BaseTabActivity {

  @Override
  public void initView() {
    setTitle(R.string.my_card_pkg);
    setRightText(R.string.exchange);
    String[] titles = getResources().getStringArray(R.array.cards_title);
    List<Class<? extends BaseFragment>> fragments = new ArrayList<>();
    Map<Integer, Map<String, Object>> values = new HashMap<>();

    // All three tabs use the same fragment class and differ only by the status value in their map.
    fragments.add(CardListFragment.class);
    fragments.add(CardListFragment.class);
    fragments.add(CardListFragment.class);

    // Tab index to status: 0 gets 2, 1 gets 3 and 2 gets 1, so statuses do not follow tab order.
    Map<String, Object> unusedArgs = new HashMap<>();
    unusedArgs.put("setArgs", 2);
    values.put(0, unusedArgs);

    Map<String, Object> usedArgs = new HashMap<>();
    usedArgs.put("setArgs", 3);
    values.put(1, usedArgs);

    Map<String, Object> expiredArgs = new HashMap<>();
    expiredArgs.put("setArgs", 1);
    values.put(2, expiredArgs);

    try {
      // Any exception from addViews is only printed, and initView returns normally.
      addViews(titles, fragments, values);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @OnClick(R.id.right_content)
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.right_content:
        UrlUtil.openWebView(this, "/store/store.html");
        break;
    }
  }

  /**
   * Positions match the tab order above: unused, used, then the third tab.
   */
  @Override
  public void onPageChanged(int position) {
    switch (position) {
      case 0:
        MobclickAgent.onEvent(CardPackageActivity.this, "Action_Me_MyCard_unused");
        break;
      case 1:
        MobclickAgent.onEvent(CardPackageActivity.this, "Action_Me_MyCard_used");
        break;
      case 2:
        MobclickAgent.onEvent(CardPackageActivity.this, "Action_Me_MyCard_noused");
        break;
    }
  }
}
