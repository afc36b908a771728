/*
 * ViewPager that, once startAutoScroll is called, moves on one page every four seconds and wraps
 * back to the first page, using a handler on the thread that created it. Pending scrolls are
 * cleared on detach and scheduled again on reattach if auto-scroll was started.
 */
package com.project.dlcat.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 广告轮播：startAutoScroll后每隔几秒翻到下一页，离开窗口时停止
 */
public class AdViewPager extends ViewPager {

    /** 翻页间隔 */
    private static final long INTERVAL = 4000L;

    private Handler handler = new Handler();
    private boolean autoScroll = false;

    private Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // Wraps around: with 3 pages, page 2 goes to (2+1)%3 = 0.
            setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
            handler.postDelayed(this, INTERVAL);
        }
    };

    public AdViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 开始自动翻页 */
    public void startAutoScroll() {
        autoScroll = true;
        // Clearing first keeps repeated calls from stacking several timers.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, INTERVAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            handler.removeCallbacks(scrollTask);
            handler.postDelayed(scrollTask, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
