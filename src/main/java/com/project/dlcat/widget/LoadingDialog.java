/*
 * Shows a dialog in the app's dialog style whose only content is a default spinning ProgressBar.
 */
package com.project.dlcat.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.project.dlcat.R;

/**
 * 加载进度框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(new ProgressBar(context));
    }
}
