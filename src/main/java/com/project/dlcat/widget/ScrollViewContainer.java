/*
 * Stacks its first two children as full-height pages, one directly below the other. onLayout
 * shifts both children so that only one page is visible at a time. dispatchTouchEvent watches each
 * gesture. When the shown page cannot scroll any further toward the other page, and the finger
 * then travels the threshold past that edge, switchPage flips page, requests layout and notifies
 * the listener. page is shared by onLayout, isAtEdge and the touch code. Children beyond the
 * second are not laid out.
 */
package com.project.dlcat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 上下两页的容器：第一页到底后继续上拉显示第二页，第二页在顶部时下拉回到第一页
 */
public class ScrollViewContainer extends FrameLayout {

    /** 页面切换监听，status为当前页：0第一页，1第二页 */
    public interface ScrollListener {
        void onScrollerListener(int status);
    }

    private ScrollListener scrollListener;
    /** 当前页 */
    private int page = 0;
    private float downY;
    /** 按下时当前页已到可切换的边缘 */
    private boolean atEdge;
    /** 切换所需的拖动距离 */
    private int threshold;

    public ScrollViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnScrollerListener(ScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // 两页上下相接，按当前页偏移
        int height = bottom - top;
        // With a height of 800 on page 1, offset is -800. Child 0 then sits at -800..0, off
        // screen, and child 1 at 0..800.
        int offset = -page * height;
        for (int i = 0; i < getChildCount() && i < 2; i++) {
            View child = getChildAt(i);
            child.layout(0, offset + i * height, right - left, offset + (i + 1) * height);
        }
    }

    /** 当前页已到切换边缘：第一页到底，第二页到顶 */
    private boolean isAtEdge() {
        if (getChildCount() < 2) {
            return false;
        }
        // Page 0 is at its edge when child 0 can no longer scroll down; page 1 when child 1 can no
        // longer scroll up. With fewer than two children it is never at an edge, so no switch
        // happens.
        return page == 0 ? !getChildAt(0).canScrollVertically(1) : !getChildAt(1).canScrollVertically(-1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // If the drag starts away from the edge, the move branch keeps checking and resets
                // downY once the edge is reached. Only the distance dragged beyond the edge
                // counts.
                atEdge = isAtEdge();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!atEdge) {
                    // 滑动中到了边缘，从这里开始计算距离
                    if (isAtEdge()) {
                        atEdge = true;
                        downY = ev.getY();
                    }
                    break;
                }
                float dy = ev.getY() - downY;
                // A negative dy means the finger moved up. At density 2.0 the threshold is 120 px,
                // so reaching page 1 takes a 120 px upward drag past the bottom of page 0.
                if (page == 0 && dy <= -threshold) {
                    switchPage(1);
                    // Rewriting this event to CANCEL before passing it on tells the children that
                    // the drag which caused the switch has ended.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                } else if (page == 1 && dy >= threshold) {
                    switchPage(0);
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void switchPage(int newPage) {
        page = newPage;
        // Cleared so that the new page must reach its own edge before another switch can start.
        atEdge = false;
        requestLayout();
        // The listener is called directly, so it must be set before a switch can happen.
        scrollListener.onScrollerListener(page);
    }
}
