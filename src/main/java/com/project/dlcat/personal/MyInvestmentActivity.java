/*
 * Lists the user's investments in a pull-to-refresh list and offers a customer-service call from
 * the title bar. initActivity styles the list dividers and attaches an InvestListAdapter built
 * with the tender-list endpoint; the adapter also carries the empty-state text and image. Tapping
 * the right title image opens a ListDialog filled from menu_array. Only position 0 is handled, and
 * it opens a confirm dialog whose positive button opens the phone dialer with the service number.
 */
package com.project.dlcat.personal;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.widget.ConfirmDialog;
import com.project.dlcat.widget.ListDialog;
import com.project.dlcat.widget.pull.PullToRefreshListView;

/**
 * 我的投资
 */
public class MyInvestmentActivity extends BaseActivity {

    @ViewInject(R.id.pull_to_refresh_list)
    private PullToRefreshListView refreshList;

    @Override
    public int getContentView() {
        return R.layout.layout_list;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.my_investment);
        setRightImage(R.drawable.nav_more);
        // Dividers use the grey background color at px6 height, so items appear separated by grey
        // gaps.
        refreshList.getRefreshableView().setDivider(new ColorDrawable(getResources().getColor(R.color.grey_bg)));
        refreshList.getRefreshableView().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.px6));
        // The adapter receives the list view and the request URL; the last argument is null. No
        // field keeps a reference to the adapter after setup.
        InvestListAdapter investListAdapter = new InvestListAdapter(this, refreshList, "https://api.finance.example/phone/tender/myTenderList", null);
        investListAdapter.setEmptyText(R.string.no_my_invest);
        investListAdapter.setEmptyImage(R.drawable.icon_no_invest);
        refreshList.setAdapter(investListAdapter);
    }

    @OnClick(R.id.right_content)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right_content:
                showMoreMenu();
                break;
        }
    }

    /**
     * 显示更多菜单
     */
    private void showMoreMenu() {
        ListDialog menudialog = new ListDialog(this, R.style.dialog);
        menudialog.setOnItemClickListener(new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Other menu positions fall through with no action.
                switch (position) {
                    case 0:
                        showServiceCallDialog();
                        break;
                }
            }
        });
        menudialog.setItems(getResources().getStringArray(R.array.menu_array));
        menudialog.show();
    }

    /**
     * 显示弹出对话框
     */
    private void showServiceCallDialog() {
        ConfirmDialog callDialog = new ConfirmDialog(this).builder();
        callDialog.setMessage("是否拨打客服热线？\n服务时间：9:00-17:30");
        callDialog.setPositiveButton("", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_DIAL only pre-fills the dialer with the tel: URI and the user still
                // places the call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + getString(R.string.service_phone));
                intent.setData(data);
                startActivity(intent);
            }
        });
        // The negative button runs no code of its own.
        callDialog.setNegativeButton("", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        callDialog.show();
    }
}
