/*
 * Pages a list from a server. It binds itself to a pull-to-refresh list and posts url with params
 * plus page and epage. The data object of each response goes to the subclass's parseResponse,
 * which passes rows back through setItems. Pulling down or calling refresh reloads page 1, which
 * replaces the rows. Pulling up loads page + 1 while that stays within total_pages, which appends.
 * page and totalPages change only on success, so a failed load leaves the position as it was. Rows
 * are built with holder reuse via createItemView, createViewHolder and fillView, and taps go to
 * openDetail.
 */
package com.project.dlcat.widget.pull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.base.ResponseUtils;
import com.project.dlcat.http.HttpClient;
import com.project.dlcat.http.JsonCallback;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.utils.ToastUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 自己分页加载的列表：请求url（参数加page、epage），返回的data交给parseResponse，
 * 下拉重新加载第一页，上拉加载下一页（不超过data.total_pages）
 */
public abstract class BaseListAdapter<T, H> extends BaseAdapter {

    /** 每页条数 */
    private static final int PAGE_SIZE = 10;

    protected Context context;
    protected LayoutInflater inflater;

    private PullToRefreshAdapterViewBase listView;
    private String url;
    private RequestParams params;
    private List<T> items = new ArrayList<T>();
    /** 已加载的页 */
    private int page = 0;
    /**
     * Taken from total_pages of the last response. It is 0 when that is absent, and then pull-up
     * never loads.
     */
    private int totalPages = 0;
    /**
     * A value of 0 keeps whatever text or image the layout already has.
     */
    private int emptyText = 0;
    private int emptyImage = 0;

    public BaseListAdapter(Context context, PullToRefreshAdapterViewBase listView, String url, RequestParams params) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listView = listView;
        this.url = url;
        this.params = params;
        listView.setAdapter(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                load(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // For example, at page 2 of 3 this loads page 3. At page 3 no request is sent;
                // only the refresh state is ended so the list can be pulled again.
                if (page < totalPages) {
                    load(page + 1);
                } else {
                    BaseListAdapter.this.listView.onRefreshComplete();
                }
            }
        });
        ((AbsListView) listView.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDetail(position, items.get(position));
            }
        });
        // Hides the empty hint while the first page loads. A view with id empty_content must be
        // reachable from the list's ancestors, because showEmpty uses the lookup result directly.
        showEmpty(false);
        load(1);
    }

    /** 列表项的view */
    protected abstract View createItemView(int position);

    /** 列表项的holder */
    protected abstract H createViewHolder(View view);

    /** 填充列表项 */
    protected abstract void fillView(H holder, T item, int position);

    /** 解析返回的data，调用setItems */
    protected abstract void parseResponse(JSONObject data);

    /** 点击列表项 */
    protected void openDetail(int position, T item) {
    }

    /** 列表为空时的文字 */
    public void setEmptyText(int resId) {
        emptyText = resId;
    }

    /** 列表为空时的图片 */
    public void setEmptyImage(int resId) {
        emptyImage = resId;
    }

    /** 换参数重新加载第一页 */
    public void refresh(RequestParams params) {
        this.params = params;
        load(1);
    }

    /** 第一页时替换数据，之后的页追加 */
    protected void setItems(List<T> list) {
        // Relies on onSuccess setting page before calling parseResponse, so a setItems call from
        // parseResponse sees the page just loaded.
        if (page == 1) {
            items.clear();
        }
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
        // The empty hint is re-evaluated only for page 1; an empty later page leaves it unchanged.
        if (page == 1) {
            showEmpty(items.isEmpty());
        }
    }

    private void load(final int targetPage) {
        // When params is set, put is called on the caller's own object, so page and epage are
        // written into it on every load.
        RequestParams requestParams = params == null ? new RequestParams() : params;
        requestParams.put("page", "" + targetPage);
        requestParams.put("epage", "" + PAGE_SIZE);
        HttpClient.getInstance().post(context, url, requestParams, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                listView.onRefreshComplete();
                // A missing response or data object becomes an empty object, so parseResponse
                // always receives non-null data and totalPages falls back to 0.
                JSONObject data = response == null ? null : response.optJSONObject("data");
                if (data == null) {
                    data = new JSONObject();
                }
                page = targetPage;
                totalPages = data.optInt("total_pages", 0);
                parseResponse(data);
            }

            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject response) {
                // Ends the refresh state on failure too, so the user can pull again.
                listView.onRefreshComplete();
                ToastUtil.showShortMessage(context, ResponseUtils.getErrorMessage(context, response));
            }
        });
    }

    /** 显示或隐藏布局里的空列表提示（empty_content，其中的empty_tip和图片） */
    private void showEmpty(boolean empty) {
        View emptyContent = findEmptyContent();
        emptyContent.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (!empty) {
            return;
        }
        TextView tipView = (TextView) emptyContent.findViewById(R.id.empty_tip);
        if (emptyText != 0) {
            tipView.setText(emptyText);
        }
        if (emptyImage != 0) {
            // Treats empty_content as a ViewGroup and sets the image on each of its direct
            // ImageView children.
            ViewGroup group = (ViewGroup) emptyContent;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) instanceof ImageView) {
                    ((ImageView) group.getChildAt(i)).setImageResource(emptyImage);
                }
            }
        }
    }

    /** 从列表往上找最近的empty_content */
    private View findEmptyContent() {
        ViewParent parent = listView.getParent();
        // Walks up from the list's parent. findViewById on each ancestor searches that ancestor's
        // subtree, so the nearest enclosing match is returned first.
        while (parent instanceof View) {
            View found = ((View) parent).findViewById(R.id.empty_content);
            if (found != null) {
                return found;
            }
            parent = parent.getParent();
        }
        return null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        H holder;
        // A new row gets a holder stored in its tag; a recycled row reuses the holder from its
        // tag.
        if (convertView == null) {
            convertView = createItemView(position);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (H) convertView.getTag();
        }
        fillView(holder, items.get(position), position);
        return convertView;
    }
}
