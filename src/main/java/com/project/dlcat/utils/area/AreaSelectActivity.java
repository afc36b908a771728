/*
 * Two-step province and city picker backed by a JSON asset. initActivity loads every province and
 * its cities into two parallel lists and shows the provinces. The first tap stores the province
 * and switches the adapter to that province's cities; the second tap returns both beans with
 * RESULT_OK and finishes. The list is a PullToRefreshListView with pulling turned off, and each
 * row is a plain TextView built by AreaAdapter.
 */
package com.project.dlcat.utils.area;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.utils.StreamUtil;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.widget.pull.BaseListAdapter2;
import com.project.dlcat.widget.pull.PullToRefreshBase;
import com.project.dlcat.widget.pull.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 省市选择：先列出省份，选省后列出该省的城市。
 * 返回RESULT_OK，firstBean为省，secondBean为市。
 * 数据来自assets/area.json
 */
public class AreaSelectActivity extends BaseActivity {

    @ViewInject(R.id.pull_to_refresh_list)
    private PullToRefreshListView areaList;

    /** 选择层级：1省，2省和市 */
    private int selectedLevel;
    /**
     * Province beans in file order; a province's index here is also its index into cities.
     */
    private List<AreaBean> provinces = new ArrayList<AreaBean>();
    /** 每个省的城市，与provinces同序 */
    private List<List<AreaBean>> cities = new ArrayList<List<AreaBean>>();
    /** 已选的省，为空时显示省列表 */
    private AreaBean firstBean;

    @Override
    public int getContentView() {
        return R.layout.layout_list;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        // Defaults to 2 when the caller passes no extra under this key.
        selectedLevel = getIntent().getIntExtra("selectedLeavel", 2);
        // Pulling is disabled, because the list only shows local data.
        areaList.setMode(PullToRefreshBase.Mode.DISABLED);
        // Runs before showProvinces, so the first adapter gets the loaded list.
        loadAreas();
        showProvinces();
    }

    /** 读取省市数据 */
    private void loadAreas() {
        try {
            // Reads the whole asset into memory with an 8 KB buffer and parses it as UTF-8 JSON.
            // The expected shape is an array of provinces, each with id, name and a cities array
            // of id/name objects.
            InputStream in = getAssets().open("area.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StreamUtil.copyStream(in, out, null, 8192);
            StreamUtil.closeQuietly(in);
            Gson gson = new Gson();
            JSONArray array = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject province = array.getJSONObject(i);
                // Gson maps only the fields AreaBean declares, so the nested cities array in the
                // same object is ignored here.
                provinces.add(gson.fromJson(province.toString(), AreaBean.class));
                List<AreaBean> cityList = new ArrayList<AreaBean>();
                JSONArray cityArray = province.getJSONArray("cities");
                for (int j = 0; j < cityArray.length(); j++) {
                    cityList.add(gson.fromJson(cityArray.getJSONObject(j).toString(), AreaBean.class));
                }
                cities.add(cityList);
            }
        } catch (Exception e) {
            // A read or parse error is only logged, and the lists keep whatever was added before
            // the failure.
            e.printStackTrace();
        }
    }

    private void showProvinces() {
        setTitle("选择省份");
        areaList.setAdapter(new AreaAdapter(provinces));
    }

    private void showCities(int provinceIndex) {
        setTitle("选择城市");
        areaList.setAdapter(new AreaAdapter(cities.get(provinceIndex)));
    }

    private void onAreaClick(int position, AreaBean area) {
        // firstBean doubles as the step marker: null means the province list is showing.
        if (firstBean == null) {
            firstBean = area;
            // The tapped position indexes cities, which holds the city lists in province order.
            showCities(position);
        } else {
            Intent data = new Intent();
            // AreaBean is Serializable through BaseBean, so both beans go into the intent as
            // Serializable extras.
            data.putExtra("firstBean", firstBean);
            data.putExtra("secondBean", area);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    class AreaAdapter extends BaseListAdapter2<AreaBean, TextView> {

        AreaAdapter(List<AreaBean> areas) {
            super(AreaSelectActivity.this, areaList.getRefreshableView(), areas);
        }

        @Override
        protected View createItemView(int position) {
            // 15 dp converted to pixels and truncated: density 2.0 gives 30 px and density 1.5
            // gives 22 px.
            int padding = (int) (15 * getResources().getDisplayMetrics().density);
            TextView textView = new TextView(context);
            textView.setTextSize(16);
            textView.setTextColor(getResources().getColor(R.color.black));
            textView.setPadding(padding, padding, padding, padding);
            return textView;
        }

        @Override
        protected TextView createHolder(View view) {
            // Rows are bare TextViews, so the view itself serves as the holder.
            return (TextView) view;
        }

        @Override
        protected void fillHolder(TextView holder, AreaBean item, int position) {
            holder.setText(item.name);
        }

        @Override
        protected void onItemClick(int position, AreaBean item) {
            onAreaClick(position, item);
        }
    }
}
