/*
 * Adapter over a caller-supplied list, with no loading. It attaches itself to the ListView and
 * forwards taps to onItemClick. On every getView call it builds a new row view and holder through
 * the subclass's three abstract methods. The list is held by reference, so removeItem changes the
 * caller's list too, and a null list shows as empty.
 */
package com.project.dlcat.widget.pull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * 固定数据的列表
 */
public abstract class BaseListAdapter2<T, H> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> dataList;

    public BaseListAdapter2(Context context, final ListView listView, List<T> dataList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.dataList = dataList;
        listView.setAdapter(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 减去列表头
                position -= listView.getHeaderViewsCount();
                // Taps on headers give negative positions and taps on footers give positions at or
                // beyond the count; both are ignored. With one header, tapped position 3 becomes
                // item 2.
                if (position >= 0 && position < getCount()) {
                    BaseListAdapter2.this.onItemClick(position, BaseListAdapter2.this.dataList.get(position));
                }
            }
        });
    }

    /** 列表项的view，可按位置返回不同布局 */
    protected abstract View createItemView(int position);

    /** 列表项的holder */
    protected abstract H createHolder(View view);

    /** 填充列表项 */
    protected abstract void fillHolder(H holder, T item, int position);

    /** 点击列表项 */
    protected void onItemClick(int position, T item) {
    }

    /** 删除一项 */
    public void removeItem(int position) {
        // position must be a valid index; List.remove(int) throws IndexOutOfBoundsException
        // otherwise.
        dataList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // createItemView可按位置给出不同的布局，所以不复用convertView
        View view = createItemView(position);
        fillHolder(createHolder(view), dataList.get(position), position);
        return view;
    }
}
