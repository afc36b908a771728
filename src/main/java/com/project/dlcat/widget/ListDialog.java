/*
 * Shows a white vertical list of centered text rows in a dialog and reports which row was tapped,
 * by index. setItems rebuilds the rows from an array on each call and puts one-pixel dividers
 * between them. Each row's click handler calls the listener stored by setOnItemClickListener and
 * then dismisses. The listener is read at click time, so it can be set before or after setItems. A
 * tap outside closes the dialog without any item callback.
 */
package com.project.dlcat.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.dlcat.R;

/**
 * 列表选择框，点一项先回调再关闭
 */
public class ListDialog extends Dialog {

    /** 点击列表项 */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    private LinearLayout content;
    private ItemClickListener itemClickListener;

    public ListDialog(Context context) {
        // Uses the app's dialog style when no style is given.
        this(context, R.style.dialog);
    }

    public ListDialog(Context context, int style) {
        super(context, style);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        // Minimum width of 270dp, e.g. 540 px at density 2.0.
        content.setMinimumWidth((int) (270 * context.getResources().getDisplayMetrics().density));
        setContentView(content);
        setCanceledOnTouchOutside(true);
    }

    public void setItems(String[] items) {
        // Clears the old rows so repeated calls replace the list instead of appending; an empty
        // array leaves the panel empty.
        content.removeAllViews();
        int padding = (int) (14 * getContext().getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.length; i++) {
            // Dividers go only between rows: three items give item, line, item, line, item.
            if (i > 0) {
                View line = new View(getContext());
                line.setBackgroundColor(getContext().getResources().getColor(R.color.grey_bg));
                content.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }
            TextView itemView = new TextView(getContext());
            itemView.setText(items[i]);
            itemView.setTextSize(16);
            itemView.setTextColor(getContext().getResources().getColor(R.color.black));
            itemView.setGravity(Gravity.CENTER);
            itemView.setPadding(padding, padding, padding, padding);
            // A final copy of the loop index is captured, so each row reports its own position.
            final int position = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener must be set before a row is tapped, because it is called
                    // without a check.
                    itemClickListener.onItemClick(position);
                    dismiss();
                }
            });
            content.addView(itemView);
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }
}
