/*
 * Supplies the pull-to-refresh base with a ScrollViewWithListener as its refreshable view;
 * createRefreshableView receives the layout attributes but builds the scroll view from the context
 * alone.
 */
package com.project.dlcat.widget.pull;

import android.content.Context;
import android.util.AttributeSet;

import com.project.dlcat.widget.ScrollViewWithListener;

/**
 * 可刷新的ScrollView，布局里写在其中的子view放进ScrollView
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollViewWithListener> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollViewWithListener createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollViewWithListener(context);
    }
}
