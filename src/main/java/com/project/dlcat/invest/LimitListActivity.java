/*
 * Shows a fixed table of banks and their limits, built from two string-array resources plus inline
 * icon and code arrays. The "isNeedFooter" extra decides whether a footer is added, and
 * LimitAdapter receives its inverse. Pulling to refresh is disabled since nothing is ever
 * reloaded.
 */
package com.project.dlcat.invest;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.widget.pull.PullToRefreshBase;
import com.project.dlcat.widget.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class LimitListActivity extends BaseActivity {

    @ViewInject(R.id.pull_to_refresh_list)
    private PullToRefreshListView limitListView;

    private boolean needFooter = false;

    @Override
    public int getContentView() {
        return R.layout.layout_list;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.money_limited);

        needFooter = getIntent().getBooleanExtra("isNeedFooter", false);

        // The footer is added before setAdapter, which older ListView versions require; adding it
        // afterwards throws on those versions.
        if (needFooter) {
            ListView listView = limitListView.getRefreshableView();
            listView.addFooterView(View.inflate(this, R.layout.layout_limited_footer, null));
        }

        limitListView.setMode(PullToRefreshBase.Mode.DISABLED);

        LimitAdapter adapter = new LimitAdapter(this, limitListView
                .getRefreshableView(), buildLimitList(), !needFooter);
        limitListView.setAdapter(adapter);
    }

    private List<LimitBean> buildLimitList() {
        List<LimitBean> list = new ArrayList<LimitBean>();

        String banks[] = getResources().getStringArray(R.array.limit_bank_array);
        String money[] = getResources().getStringArray(R.array.limit_money_array);
        int icons[] = new int[]{R.drawable.icon_limit1, R.drawable.icon_limit2, R.drawable.icon_limit3,
                R.drawable.icon_limit4, R.drawable.icon_limit5, R.drawable.icon_limit6,
                R.drawable.icon_limit7, R.drawable.icon_limit8, R.drawable.icon_limit9,
                R.drawable.icon_limit10, R.drawable.icon_limit11, R.drawable.icon_limit12,
                R.drawable.icon_limit13, R.drawable.icon_limit14, R.drawable.icon_limit15, R.drawable.icon_limit16};
        String code[] = new String[]{"COMM", "ICBC", "CCB", "CMB", "CITIC", "CEB", "CMBC",
                "SZPAB", "GDB", "CIB", "HXB", "BOC", "ABC", "BOS", "PSBC", "SPDB"};

        // Rows pair entries by index across the four arrays, so their orders must match. The loop
        // runs over banks, so the money array needs at least as many entries, and icons and code
        // hold 16 each; a 17th bank would throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < banks.length; i++) {
            LimitBean bean = new LimitBean();
            bean.icon = icons[i];
            bean.name = banks[i];
            bean.money = money[i];
            bean.code = code[i];

            list.add(bean);
        }

        return list;
    }

}
