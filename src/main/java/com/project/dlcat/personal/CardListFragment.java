/*
 * Shows one list of card-package items for a given status, loaded once from the bounty list
 * endpoint when the view is created. The JSON "bountylist" array is parsed with Gson into
 * PackageBean objects and handed to PackageListAdapter together with the status. An empty list
 * shows the empty tip instead. A failed load shows the activity's failure view, whose click
 * retries the load.
 */
package com.project.dlcat.personal;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.dlcat.R;
import com.project.dlcat.http.HttpClient;
import com.project.dlcat.http.JsonCallback;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.BaseFragment;
import com.project.dlcat.invest.PackageBean;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.utils.view.ViewInjector;
import com.project.dlcat.widget.pull.PullToRefreshBase;
import com.project.dlcat.widget.pull.PullToRefreshListView;

import java.util.List;

import org.json.JSONObject;

public class CardListFragment extends BaseFragment {

  @ViewInject(R.id.empty_tip)
  private TextView emptyTipView;

  @ViewInject(R.id.empty_content)
  private LinearLayout emptyContent;

  @ViewInject(R.id.pull_to_refresh_list)
  private PullToRefreshListView pullList;

  /**
   * Must be set through setArgs before onCreateView runs, because it is sent in the request and
   * passed to the adapter.
   */
  private int status;

  /**
   * CardPackageActivity supplies 2, 3 or 1 for its three tabs under the "setArgs" key.
   */
  public void setArgs(Integer status) {
    this.status = status;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.layout_list, null);
    ViewInjector.inject(this, v);
    pullList.getRefreshableView().setDivider(null);
    // Pull-to-refresh is disabled, so the list loads once per view creation and can only be
    // retried from the failure view.
    pullList.setMode(PullToRefreshBase.Mode.DISABLED);
    emptyTipView.setText(R.string.no_package);
    loadCards();
    return v;
  }

  private void loadCards() {
    ((BaseActivity) getActivity()).showProgress(false);
    RequestParams params = new RequestParams();
    // Converts the int to a string parameter, e.g. 2 becomes "2".
    params.put("status", status + "");
    params.put("show_tender_bounty", "0");
    HttpClient.getInstance().post(getActivity(), "https://api.service.example/phone/bounty/list", params, new JsonCallback<JSONObject>() {
      @Override
      public void onSuccess(int statusCode, JSONObject result) {
        ((BaseActivity) getActivity()).closeProgress();
        JSONObject data = result.optJSONObject("data");
        // When "bountylist" is null, neither the list nor the empty view is touched.
        if (!data.isNull("bountylist")) {
          Gson gson = new Gson();
          List<PackageBean> list = gson.fromJson(data.optString("bountylist"),
              new TypeToken<List<PackageBean>>() {}.getType());
          // A null or zero-size parse result shows the empty content with the no_package tip set
          // in onCreateView.
          if (list != null && list.size() > 0) {
            emptyContent.setVisibility(View.GONE);
            PackageListAdapter adapter = new PackageListAdapter(getActivity(),
                pullList.getRefreshableView(), list, status);
            pullList.setAdapter(adapter);
          } else {
            emptyContent.setVisibility(View.VISIBLE);
          }
        }
      }

      @Override
      public void onFailure(int code, Throwable error, JSONObject response) {
        ((BaseActivity) getActivity()).showFailedView(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The retry repeats the whole request, including showing the progress indicator again.
            loadCards();
          }
        });
      }
    });
  }
}
