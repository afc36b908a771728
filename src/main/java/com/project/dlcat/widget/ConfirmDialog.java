/*
 * Builds a confirm dialog entirely in code: a white vertical panel holding an optional title, a
 * message, a one-pixel divider and a row of two equal-width buttons. The constructor creates every
 * view once and keeps them in the four fields. setTitle, setMessage and the button setters then
 * only change the text, visibility and click handlers of those views. The title and cancel button
 * start hidden and appear only once set. A click on a button configured through setButton runs the
 * caller's listener first and then dismisses.
 */
package com.project.dlcat.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.dlcat.R;

/**
 * 确认框：标题、内容和确定/取消按钮，点按钮先执行监听再关闭。
 * 按钮id为android.R.id.button1（确定）、button2（取消），内容为android.R.id.message
 */
public class ConfirmDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private TextView positiveButton;
    private TextView negativeButton;

    public ConfirmDialog(Context context) {
        super(context, R.style.dialog);
        float density = context.getResources().getDisplayMetrics().density;
        // Converts 16dp to pixels. At density 2.0 this is 32 px, shared as the padding of the
        // title, message and buttons.
        int padding = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // At density 2.0 the panel is at least 540 px wide.
        root.setMinimumWidth((int) (270 * density));

        titleView = new TextView(context);
        titleView.setId(android.R.id.title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(context.getResources().getColor(R.color.black));
        titleView.setPadding(padding, padding, padding, 0);
        // Stays hidden until setTitle gets non-empty text, so an untitled dialog has no empty gap
        // above the message.
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        messageView = new TextView(context);
        messageView.setId(android.R.id.message);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(16);
        messageView.setTextColor(context.getResources().getColor(R.color.black));
        messageView.setPadding(padding, padding, padding, padding);
        root.addView(messageView);

        View line = new View(context);
        line.setBackgroundColor(context.getResources().getColor(R.color.grey_bg));
        // The height of 1 is raw pixels, not dp, so the divider is one pixel thick at every
        // density.
        root.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        negativeButton = createButton(context, android.R.id.button2, "取消", R.color.grey, padding);
        // Each button gets weight 1 with zero width. While cancel is GONE the confirm button takes
        // the whole row; once shown, the two split it in half.
        negativeButton.setVisibility(View.GONE);
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        positiveButton = createButton(context, android.R.id.button1, "确定", R.color.purple, padding);
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        setContentView(root);
    }

    /**
     * The default handler only dismisses, so a button never passed to setButton still closes the
     * dialog when tapped.
     */
    private TextView createButton(Context context, int id, String text, int colorId, int padding) {
        TextView button = new TextView(context);
        button.setId(id);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(16);
        button.setText(text);
        button.setTextColor(context.getResources().getColor(colorId));
        // Vertical padding is three quarters of the shared padding, using integer division: 32 px
        // gives 24 px above and below.
        button.setPadding(0, padding * 3 / 4, 0, padding * 3 / 4);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return button;
    }

    /** 创建后调用，返回本身 */
    public ConfirmDialog builder() {
        return this;
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // Null or empty text hides the title again, so a title can be cleared after being set.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /** 确定按钮，文字为空时显示“确定” */
    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(positiveButton, TextUtils.isEmpty(text) ? "确定" : text, listener);
    }

    /** 取消按钮，文字为空时显示“取消” */
    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negativeButton, TextUtils.isEmpty(text) ? "取消" : text, listener);
    }

    /**
     * Replaces the dismiss-only handler from createButton. The listener is called directly, so
     * callers pass a non-null one.
     */
    private void setButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it can still read the dialog's views while
                // it is showing.
                listener.onClick(v);
                dismiss();
            }
        });
    }
}
