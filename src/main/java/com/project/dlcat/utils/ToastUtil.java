/*
 * Shows custom centered toasts that share one Toast object. Each message inflates the toast
 * layout, fills in the text and an optional icon, and hands the view to showView, which puts it on
 * the cached Toast and shows it.
 */
package com.project.dlcat.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.project.dlcat.R;

public class ToastUtil {
	/**
	 * Created lazily with the application context and then reused, so later messages replace the
	 * view instead of creating another Toast.
	 */
	private static Toast toast = null;
	
	public static void showView(Context context, View view, int duration, int gravity){
		if(toast == null){
			toast = new Toast(context.getApplicationContext());
		}
		toast.setView(view);
		toast.setGravity(gravity, 0, 0);
		toast.setDuration(duration);
		toast.show();
	}
	
	public static void showMessage(Context context, String msg, int duration){
		showIconMessage(context, 0, msg, duration);
	}

    public static void showIconMessage(Context context, int resid, String msg, int duration) {
            LayoutInflater inflater = LayoutInflater.from(context
                    .getApplicationContext());
            View layout = inflater.inflate(
                    R.layout.layout_custom_toast, null, false);
            TextView text = (TextView) layout.findViewById(R.id.toast_content);
            text.setText(msg);
            // resid 0 means no icon; the image view is changed only when an icon is given.
            if (resid != 0) {
                ImageView image = (ImageView) layout.findViewById(R.id.toast_img);
                image.setImageResource(resid);
                image.setVisibility(View.VISIBLE);
            }
            showView(context, layout, duration, Gravity.CENTER);
        }
	
	public static void showResMessage(Context context, int resid){
		// The string resource is resolved here, and 3000 is passed straight through to
		// Toast.setDuration.
		showMessage(context, context.getString(resid), 3000);
	}
	
	public static void showShortMessage(Context context, String msg){
		showMessage(context, msg, 3000);
	}
}
