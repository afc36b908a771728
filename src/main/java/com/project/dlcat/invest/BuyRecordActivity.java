/*
 * Lists the purchase records of one loan, fetched once using the "loanId" extra, with
 * pull-to-refresh turned off. A successful reply is parsed with Gson into BuyRecordBean items and
 * bound to a new BuyRecordAdapter, or the empty tip is shown when there are no items. A failure
 * shows a failed view whose retry repeats the same request.
 */
package com.project.dlcat.invest;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.dlcat.R;
import com.project.dlcat.http.HttpClient;
import com.project.dlcat.http.JsonCallback;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.widget.pull.PullToRefreshBase;
import com.project.dlcat.widget.pull.PullToRefreshListView;

import java.util.List;

import org.json.JSONObject;

public class BuyRecordActivity extends BaseActivity {

    @ViewInject(R.id.pull_to_refresh_list)
    private PullToRefreshListView recordList;
    @ViewInject(R.id.empty_tip)
    private TextView emptyTipView;
    @ViewInject(R.id.empty_content)
    private LinearLayout emptyContainer;

    @Override
    public int getContentView() {
        return R.layout.layout_list;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.buy_record);

        // The tip text is set up front, while emptyContainer becomes visible only when a reply
        // holds no records.
        emptyTipView.setText("尚无购买记录");
        // Pulling is disabled, so the list loads only here and on retry.
        recordList.setMode(PullToRefreshBase.Mode.DISABLED);

        String loanId = getIntent().getStringExtra("loanId");
        loadRecords(loanId);
    }

    private void loadRecords(final String loanId) {
        showProgress(false);
        RequestParams params = new RequestParams();
        params.put("loan_id", loanId);

        HttpClient.getInstance().request(this, "https://api.lending.example/phone/tender/tenderList", params,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        closeProgress();

                        // optString turns the "data" value back into JSON text for Gson; the
                        // TypeToken keeps the element type, so the result is a List of
                        // BuyRecordBean rather than generic maps.
                        Gson gson = new Gson();
                        // A reply without a "data" array parses to null and shows the empty tip.
                        List<BuyRecordBean> records = gson.fromJson(response
                                .optString("data"),
                                new TypeToken<List<BuyRecordBean>>() {
                                }.getType());

                        if (records != null && records.size() > 0) {
                            emptyContainer.setVisibility(View.GONE);
                            // A new adapter is built from the parsed list on each success and
                            // replaces any earlier one.
                            BuyRecordAdapter adapter = new BuyRecordAdapter(BuyRecordActivity.this, recordList
                                    .getRefreshableView(), records);
                            recordList.setAdapter(adapter);
                        } else {
                            emptyContainer.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable throwable,
                                                JSONObject errorResponse) {

                        // Progress is left as is here; the failed view's retry reloads with the
                        // same loanId.
                        showFailedView(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                loadRecords(loanId);
                            }
                        });
                    }
                });
    }
}
