/*
 * Base screen for subclasses: onCreate installs a shared frame with a header bar, a content
 * container, a progress overlay and a failure overlay, inflates the subclass layout from
 * getContentView into the container, runs view injection, then calls initActivity. Each created
 * instance is added to a static list that clearExit uses to finish them all, and the last resumed
 * one is kept in a static field. The overlay and the loading dialog share the progressShowing
 * flag, which onKeyDown reads to decide what Back does. Destroying the screen and closing the
 * dialog both ask HttpClient to cancel requests for this activity.
 */
package com.project.dlcat.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.http.HttpClient;
import com.project.dlcat.utils.SystemUtil;
import com.project.dlcat.utils.view.ViewInjector;
import com.project.dlcat.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * activity基类
 */
public abstract class BaseActivity extends FragmentActivity {
	/** 用于finish所有activity */
	public static List<Activity> mActivityList;
	/** 当前activity */
	public static Activity mCurrentActivity;

	protected Context context;
	protected View headView;
	private FrameLayout contentLayout;
	private LinearLayout progressLayout;
	private LinearLayout failedLayout;

	/** 主布局 */
	private LinearLayout rootLayout;
	/** 标题 */
	private TextView titleText;
	/** 左键 */
	private ImageView leftButton;
	/** 右键图片 */
	private ImageView rightImage;
	/** 右键文字 */
	private TextView rightText;

	/** 进度显示*/
	private LoadingDialog progressDialog;
	/** 点击返回键时是否关闭进度显示 */
	protected boolean progressShowing = false;

	/** 初始化布局 */
	public abstract int getContentView();

	/** 初始化activity */
	public abstract void initActivity(Bundle savedInstanceState);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置主布局
		setContentView(R.layout.activity_base);
		
		context = this;

		rootLayout = (LinearLayout) findViewById(R.id.base_layout);
		contentLayout = (FrameLayout) findViewById(R.id.base_content);
		// 进度显示
		progressLayout = (LinearLayout) findViewById(R.id.base_progress);
		// Consuming every touch keeps taps from reaching the content underneath while the progress
		// overlay is visible.
		progressLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// 加载失败
		failedLayout = (LinearLayout) findViewById(R.id.base_failed);

		// 头部
		headView = findViewById(R.id.head);
		rightImage = (ImageView) findViewById(R.id.right_image);
		titleText = (TextView) findViewById(R.id.mid_text);
		leftButton = (ImageView) findViewById(R.id.left_button);
		rightText = (TextView) findViewById(R.id.right_text);

		// 可替换的内容布局
		int layoutId = getContentView();
		// A subclass returning 0 gets an empty content area, for example a screen that uses only
		// the header.
		if (layoutId != 0) {
			// Inflated with a null parent, so the layout params on the subclass layout's root
			// element are not applied inside contentLayout.
			contentLayout.addView(getLayoutInflater().inflate(layoutId, null));
		}

		// view注解
		ViewInjector.inject(this);
		// The left header button calls titleLeftListener first and finishes the screen only when
		// it returns false.
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!titleLeftListener()) {
					finish();
				}
			}
		});

		// 初始化子activity
		initActivity(savedInstanceState);

		// The list is created by the first instance and shared by all subclasses. Registration
		// happens after initActivity, so an exception thrown there leaves this screen out of the
		// list.
		if (mActivityList == null) {
			mActivityList = new ArrayList<Activity>();
		}
		mActivityList.add(this);
	}

	/**
	 * 
	 * 方法描述：头部左键监听<br>
	 * 操作步骤：若returnValue为true，按监听事件处理<br>
	 * 若false，finish当前activity<br>
	 */
	public boolean titleLeftListener() {
		// Returning false here makes the left button finish the screen; override and return true
		// to handle the click yourself.
		return false;
	}

	/**
	 * 
	 * 方法描述：是否显示头部<br>
	 * @param enable
	 */
	protected final void setHeadVisible(boolean enable) {
		if (enable) {
			headView.setVisibility(View.VISIBLE);
		} else {
			headView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set on every resume, so it holds the screen that was resumed most recently.
		mCurrentActivity = this;
		// Analytics session start, paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);

		// The keyboard is hidden only when a focused view exists and has a window token to pass.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			SystemUtil.hideKeyboard(this, getCurrentFocus().getWindowToken());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Leaves the shared list and cancels this screen's HTTP requests.
		mActivityList.remove(this);
		releaseCurrentActivity();
	}

	/**
	 * 
	 * 方法描述：释放当前activity<br>
	 */
	private void releaseCurrentActivity() {
		// 取消本activity发出的请求
		HttpClient.getInstance().cancelRequests(this);
	}

	/**
	 * 
	 * 方法描述：结束所有activity<br>
	 */
	public static void clearExit() {
		// finish() does not run onDestroy synchronously, so entries are not removed during this
		// loop and the indices stay valid. Screens already finishing are skipped.
		for (int i = 0; i < mActivityList.size(); i++) {
			Activity act = mActivityList.get(i);
			if (!act.isFinishing()) {
				act.finish();
			}
		}
	}

	/**
	 * 
	 * 方法描述：显示进度<br>
	 * @param showing 按返回键是否关闭进度显示
	 */
	public void showProgress(boolean showing) {
		// The background is black at alpha 100 of 255, so the content stays dimly visible.
		progressShowing = showing;
		failedLayout.setVisibility(View.GONE);
		progressLayout.setBackgroundColor(this.getResources().getColor(R.color.black));
		progressLayout.getBackground().setAlpha(100);
		progressLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 
	 * 方法描述：显示进度条<br>
	 * @param showing 按返回键是否关闭进度显示
	 * @param showBg 是否显示背景色
	 */
	public void showProgress(boolean showing, boolean showBg) {
		progressShowing = showing;
		failedLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
		// showBg false gives an opaque grey background that hides the content. True gives the same
		// dim black as the one-argument version.
		if (!showBg) {
			progressLayout.setBackgroundColor(this.getResources().getColor(R.color.grey_bg));
			progressLayout.getBackground().setAlpha(255);
		} else {
			progressLayout.setBackgroundColor(this.getResources().getColor(R.color.black));
			progressLayout.getBackground().setAlpha(100);
		}
	}

	/**
	 * 
	 * 方法描述：进度关闭<br>
	 */
	public void closeProgress() {
		// Also hides the failure view, so both overlays end up gone.
		progressShowing = false;
		progressLayout.setVisibility(View.GONE);
		failedLayout.setVisibility(View.GONE);
	}

	/**
	 * 
	 * 方法描述：显示加载失败<br>
	 * 操作步骤：在contentView的上层，点击后关闭此view<br>
	 * @param listener 监听事件
	 */
	public void showFailedView(View.OnClickListener listener) {
		// The failure view replaces the progress overlay. Each call replaces the previous click
		// listener.
		progressShowing = false;
		progressLayout.setVisibility(View.GONE);
		failedLayout.setVisibility(View.VISIBLE);
		failedLayout.setOnClickListener(listener);
	}

	@Override
	public void setTitle(int resId) {
		// Ids of 0 or below hide the title, but INVISIBLE keeps its space in the header.
		if (resId > 0 && this.getResources().getText(resId) != null) {
			titleText.setText(resId);
			titleText.setVisibility(View.VISIBLE);
		} else {
			titleText.setVisibility(View.INVISIBLE);
		}
	}

	public void setTitle(String s) {
		// A null or empty string hides the title and keeps its space.
		if (!TextUtils.isEmpty(s)) {
			titleText.setText(s);
			titleText.setVisibility(View.VISIBLE);
		} else {
			titleText.setVisibility(View.INVISIBLE);
		}
	}

	public void setLeftVisibility(int visibility) {
		leftButton.setVisibility(visibility);
	}

	public void setLeftImage(int resId) {
		leftButton.setImageResource(resId);
	}

	/**
	 * The right text and the right image are exclusive, so setting text hides the image.
	 */
	public void setRightText(int resId) {
		rightText.setText(resId);
		rightImage.setVisibility(View.GONE);
		rightText.setVisibility(View.VISIBLE);
	}

	public void setRightText(String s) {
		rightText.setText(s);
		rightImage.setVisibility(View.GONE);
		rightText.setVisibility(View.VISIBLE);
	}

	public void setRightImage(int resId) {
		// A resId of 0 or below hides both right-hand items.
		if (resId > 0) {
			rightImage.setImageResource(resId);
			rightImage.setVisibility(View.VISIBLE);
			rightText.setVisibility(View.GONE);
		} else {
			rightImage.setVisibility(View.GONE);
			rightText.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击返回键时，判断进度条和进度框是否显示，是由关闭显示
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is handled in order. If progressShowing is set, the overlay closes and the key
			// is consumed. If the overlay is visible or the dialog is showing, the key is consumed
			// with nothing closed. Otherwise the default handling runs. Example: after
			// showProgress(false), Back leaves the overlay up and does nothing else.
			if (progressShowing) {
				progressShowing = false;
				closeProgress();
				return true;
			} else if (progressLayout.getVisibility() == View.VISIBLE || progressDialog != null && progressDialog.isShowing()) {
				// 进度框开着
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 
	 * 方法描述：显示进度条对话框<br>
	 */
	public void showProgressDialog(boolean showing) {
		// One dialog is created lazily and reused. Its listeners are attached again on every call,
		// and it can be cancelled only when showing is true.
		progressShowing = showing;
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this);
		}

		progressDialog.setCancelable(progressShowing);
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Dismiss and cancel both cancel requests, so closeProgressDialog also stops this
				// screen's pending requests.
				releaseCurrentActivity();
				progressShowing = false;
			}
		});
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				releaseCurrentActivity();
				progressShowing = false;
			}
		});
		progressDialog.show();
	}

	/**
	 * 
	 * 方法描述：关闭进度<br>
	 */
	public void closeProgressDialog() {
		progressShowing = false;
		// When the dialog was never created or is already hidden, this only clears the flag.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 
	 * 方法描述：得到头部高度<br>
	 */
	public final int getHeadHeight() {
		// View.getHeight returns 0 until the header has been laid out.
		return headView.getHeight();
	}

	/**
	 * 
	 * 方法描述：设置背景色<br>
	 * @param colorId
	 */
	public final void setRootBackground(int colorId) {
		// Takes a color resource id, not a color value.
		rootLayout.setBackgroundColor(this.getResources().getColor(colorId));
	}
}
