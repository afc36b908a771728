/*
 * Shows a paged list of special items fetched from the server, plus four shortcut entries that
 * open web pages or the login screen. onCreateView injects views, enables pulling in both
 * directions and loads the first page through getListData. getListData posts currentPage and
 * pageSize, records total_pages from the reply and hands the parsed list to showSpecials.
 * showSpecials clears the container only for page 1 and appends one inflated row per item. Pulling
 * down resets currentPage to 1; pulling up advances it and sends a request only when it does not
 * pass totalPages.
 */
package com.project.dlcat.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.dlcat.R;
import com.project.dlcat.image.ImageLoader;
import com.project.dlcat.http.HttpClient;
import com.project.dlcat.http.JsonCallback;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.base.BaseFragment;
import com.project.dlcat.base.LoginInfoHolder;
import com.project.dlcat.base.ResponseUtils;
import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.login.LoginActivity;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.UrlUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.utils.view.ViewInjector;
import com.project.dlcat.widget.ScrollViewWithListener;
import com.project.dlcat.widget.pull.PullToRefreshBase;
import com.project.dlcat.widget.pull.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

/**
 * 发现
 */
public class FindFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ScrollViewWithListener> {

    @ViewInject(R.id.scroll_content)
    private PullToRefreshScrollView scrollView;
    @ViewInject(R.id.data_content)
    private LinearLayout dataContainer;

    /**
     * Sent as the epage parameter: the number of items asked for per request.
     */
    private final int pageSize = 20;
    /**
     * 1-based page sent with each request; page 1 also decides whether showSpecials clears the old
     * rows.
     */
    private int currentPage = 1;
    /**
     * Set from each successful reply. It stays 0 until the first reply arrives, so a pull-up made
     * before then ends without sending a request.
     */
    private int totalPages = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find, null);
        ViewInjector.inject(this, view);
        scrollView.setOnRefreshListener(this);
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        getListData();
        return view;
    }

    @OnClick({R.id.find_point_shop, R.id.find_daily_task, R.id.find_safe_introduce, R.id.find_about_us_content})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_point_shop://积分商城
                MobclickAgent.onEvent(getContext(), "Action_Discover_score");
                UrlUtil.openWebView(getActivity(), "/store/store.html");
                break;
            case R.id.find_daily_task://签到
                // The check-in page opens only while a login is held; otherwise the login screen
                // is shown instead.
                if (null != LoginInfoHolder.loginInfo) {
                    MobclickAgent.onEvent(getContext(), "Action_Discover_checkIn");
                    UrlUtil.openWebView(getActivity(), "/sign_in/sign_in.html");
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.find_safe_introduce://安全保障
                MobclickAgent.onEvent(getContext(), "Action_Discover_security");
                UrlUtil.openWebView(getActivity(), "/safeguard/safeguard.html");
                break;
            case R.id.find_about_us_content:
                MobclickAgent.onEvent(getContext(), "Action_Discover_about");
                UrlUtil.openWebView(getActivity(), "/about_us/about.html");
                break;
        }
    }

    public void getListData() {
        RequestParams params = new RequestParams();
        params.put("page", currentPage + "");
        params.put("epage", pageSize + "");
        HttpClient.getInstance().post(getActivity(), "https://api.lender.example/phone/credit/specialcreditlog", params, new JsonCallback<JSONObject>() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // The refresh state is ended before parsing, so the pull indicator stops on both
                // success and failure.
                scrollView.onRefreshComplete();
                JSONObject jsonObject = response.optJSONObject("data");
                // optInt yields 0 when the field is absent, which makes every later pull-up end
                // without a request.
                totalPages = jsonObject.optInt("total_pages");
                String data = jsonObject.optString("list");
                Gson gson = new Gson();
                // The list field is read back as a JSON string and parsed by Gson into SpecialBean
                // objects; the TypeToken carries the generic element type.
                List<SpecialBean> list = gson.fromJson(data, new TypeToken<List<SpecialBean>>() {
                }.getType());
                showSpecials(list);
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, JSONObject error) {
                scrollView.onRefreshComplete();
                ToastUtil.showShortMessage(getActivity(), ResponseUtils.getErrorMessage(getActivity(), error));
            }
        });
    }

    private void showSpecials(List<SpecialBean> list) {
        // Rows are cleared only when page 1 arrives, so later pages append beneath earlier ones;
        // an empty page 1 leaves the container empty.
        if (currentPage == 1) {
            dataContainer.removeAllViews();
        }
        if (list == null || list.size() == 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            View view = View.inflate(getActivity(), R.layout.layout_special_item, null);
            TextView title = (TextView) view.findViewById(R.id.tv_name);
            TextView time = (TextView) view.findViewById(R.id.tv_time);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            // Declared final so the click listener can still read this row's jumpurl after the
            // loop moves on.
            final SpecialBean special = list.get(i);
            title.setText(special.title);
            time.setText(special.upd_time);
            ImageLoader.getInstance(getActivity()).displayImage(special.image, image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转webview
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    // Each row opens its own jumpurl in the in-app web view.
                    intent.putExtra(WebViewActivity.URL_KEY, special.jumpurl);
                    startActivity(intent);
                }
            });
            dataContainer.addView(view);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollViewWithListener> refreshView) {
        // Going back to page 1 makes the reply replace all rows instead of appending.
        currentPage = 1;
        getListData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollViewWithListener> refreshView) {
        // Example: with totalPages 3 and currentPage 3, the increment gives 4, which exceeds 3, so
        // only the indicator is closed and no request is sent.
        currentPage++;
        if (currentPage > totalPages) {
            scrollView.onRefreshComplete();
        } else {
            getListData();
        }
    }

}
