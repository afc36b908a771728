/*
 * A ScrollView subclass with only a code constructor, adding no behavior of its own.
 */
package com.project.dlcat.widget;

import android.content.Context;
import android.widget.ScrollView;

/**
 * PullToRefreshScrollView里的ScrollView
 */
public class ScrollViewWithListener extends ScrollView {

    public ScrollViewWithListener(Context context) {
        super(context);
    }
}
