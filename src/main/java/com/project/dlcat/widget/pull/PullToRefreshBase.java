/*
 * Wraps a view created by the subclass and turns vertical drags at its ends into refresh
 * callbacks. onInterceptTouchEvent takes over a gesture once it moves more than the touch slop
 * toward an end the inner view can no longer scroll past. onTouchEvent then measures the whole
 * drag on release and calls startRefresh if it reaches the threshold. refreshing blocks further
 * pulls until onRefreshComplete. downY and pulling are reset for each gesture. No view is moved or
 * drawn during the drag.
 */
package com.project.dlcat.widget.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 下拉刷新、上拉加载的容器：纵向LinearLayout包住可刷新的view。
 * 可刷新的view在顶部时下拉、在底部时上拉，超过一段距离松手即回调监听。
 */
public abstract class PullToRefreshBase<V extends View> extends LinearLayout {

    /** 刷新模式 */
    public enum Mode {
        /** 不可刷新 */
        DISABLED,
        /** 可下拉也可上拉 */
        BOTH
    }

    /** 刷新监听，区分下拉和上拉 */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private V refreshableView;
    private Mode mode = Mode.BOTH;
    private OnRefreshListener2<V> onRefreshListener2;
    /** 正在刷新，直到onRefreshComplete */
    private boolean refreshing = false;
    /** 正在拖动本容器 */
    private boolean pulling = false;
    private float downY;
    private int touchSlop;
    /** 松手时触发刷新的最小拖动距离 */
    private int threshold;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 50dp, e.g. 100 px at density 2.0.
        threshold = (int) (50 * context.getResources().getDisplayMetrics().density);
        // Called from this superclass constructor, so fields of the subclass are not yet
        // initialized when createRefreshableView runs.
        refreshableView = createRefreshableView(context, attrs);
        // Goes through the addView override. Since the child is refreshableView itself, it is
        // added to this container rather than into itself.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** 创建可刷新的view */
    protected abstract V createRefreshableView(Context context, AttributeSet attrs);

    public final V getRefreshableView() {
        return refreshableView;
    }

    /** 布局里写在本容器中的子view加到可刷新的view里（如ScrollView的内容） */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children declared inside this container in a layout file go into the inner view when it
        // is a ViewGroup. While refreshableView is still null, the instanceof check fails and
        // super is used.
        if (refreshableView instanceof ViewGroup && child != refreshableView) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<V> listener) {
        onRefreshListener2 = listener;
    }

    /** 刷新结束 */
    public void onRefreshComplete() {
        refreshing = false;
        pulling = false;
    }

    /** 可刷新的view已在顶部 */
    protected boolean isReadyForPullDown() {
        // canScrollVertically(-1) is false when the view cannot scroll further up, i.e. it is at
        // the top.
        return !refreshableView.canScrollVertically(-1);
    }

    /** 可刷新的view已在底部 */
    protected boolean isReadyForPullUp() {
        return !refreshableView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // && binds tighter than ||: this means a downward drag past the slop at the top,
                // or an upward drag past the slop at the bottom. With a slop of 16, dy 20 at the
                // top sets pulling.
                if (dy > touchSlop && isReadyForPullDown() || dy < -touchSlop && isReadyForPullUp()) {
                    pulling = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                break;
        }
        // Returning true takes the rest of the gesture from the child, so later events reach
        // onTouchEvent.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child consumed the down; otherwise downY was already set in
                // onInterceptTouchEvent.
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                pulling = false;
                // Distance from down to release. With a threshold of 100, dy 130 at the top starts
                // a pull-down refresh, and dy 60 does nothing.
                float dy = ev.getY() - downY;
                if (dy >= threshold && isReadyForPullDown()) {
                    startRefresh(true);
                } else if (dy <= -threshold && isReadyForPullUp()) {
                    startRefresh(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                break;
        }
        // Consumes every event so the rest of the gesture keeps arriving here.
        return true;
    }

    /** 回调监听；监听里可直接调用onRefreshComplete */
    private void startRefresh(boolean pullDown) {
        // Set before the listener runs, so a listener that calls onRefreshComplete right away
        // clears it. Without a listener it is cleared at once.
        refreshing = true;
        if (onRefreshListener2 != null) {
            if (pullDown) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        } else {
            refreshing = false;
        }
    }
}
