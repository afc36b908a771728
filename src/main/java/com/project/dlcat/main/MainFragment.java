/*
 * Builds the home screen from a single index request. onCreateView injects the layout views,
 * attaches the banner page listener, then calls getMainIndex. Its success callback reads the
 * response's data object and hands the banner, noticelist and loan arrays to three loaders in that
 * order. Banners fill an endlessly paging ViewPager with one radio dot per banner, notices become
 * single-line TextViews in a flipper, and loans become inflated cards with badges and tap
 * handling. The banners field is shared between loadBanners and the page listener. Pre-sale loans
 * start a once-per-second countdown through countdownHandler, whose queued messages onDestroy
 * clears.
 */
package com.project.dlcat.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.dlcat.R;
import com.project.dlcat.image.ImageLoader;
import com.project.dlcat.http.HttpClient;
import com.project.dlcat.http.JsonCallback;
import com.project.dlcat.base.BaseFragment;
import com.project.dlcat.base.LoginInfoHolder;
import com.project.dlcat.base.ResponseUtils;
import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.invest.BidsInfoActivity;
import com.project.dlcat.login.LoginActivity;
import com.project.dlcat.personal.MyInvitationActivity;
import com.project.dlcat.utils.FormatUtil;
import com.project.dlcat.utils.UrlUtil;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.utils.view.ViewInjector;
import com.project.dlcat.widget.AdViewPager;
import com.project.dlcat.widget.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主页
 * 
 */

public class MainFragment extends BaseFragment {
	
	@ViewInject(R.id.banner_content)
	private View bannerContent;
	
	@ViewInject(R.id.ad_banner)
	private AdViewPager adBanner;
	
	@ViewInject(R.id.notification_content)
	private View notificationContent;
	
	@ViewInject(R.id.filpper)
	private ViewFlipper noticeFlipper;
	
	@ViewInject(R.id.recommand_content)
	private LinearLayout recommendContent;
	
	@ViewInject(R.id.point_content)
	private RadioGroup pointContent;
	
	/**
	 * Set by loadBanners and read by the page listener to turn an unbounded pager position into a
	 * dot index; stays null until a banner array has been parsed.
	 */
	private List<BannerBean> banners;
	
	// 每秒刷新一次开售倒计时
	private Handler countdownHandler = new Handler() {
		
		// Each message carries the seconds left under "time" and the TextView to update in obj.
		// The handler decrements once, redraws and posts a new message with the smaller value. The
		// chain ends after the message that brings the count to zero, because a message holding 0
		// or a negative value is ignored.
		public void handleMessage(Message message) {
			long countDown = message.getData().getLong("time");
			if (countDown > 0) {
				countDown -= 1; 
				TextView timeText = (TextView) message.obj;
				// Splits the seconds into days, hours, minutes and seconds by subtracting each
				// larger unit. For example 90062 arrives and becomes 90061, giving 1 day, (90061 -
				// 86400) / 3600 = 1 hour, (3661 - 3600) / 60 = 1 minute and 1 second.
				long day = countDown / 60 / 60 / 24;
				long hour = (countDown - 60 * day * 60 * 24) / 60 / 60 ;
				long min = (countDown - 60 * day * 60 * 24 - 60 * hour * 60) / 60;
				timeText.setText(
					"距开售：" + day + "天" + hour + "时" + min + "分" + 
						( countDown - 60 * day * 60 * 24 - 60 * hour * 60 - 60 * min ) + "秒");
				timeText.setTextColor(getResources().getColor(R.color.green));
				// A fresh message is built because the Looper recycles the incoming one after
				// handleMessage returns. what stays 1000 so that onDestroy's removeMessages(1000)
				// can cancel the chain.
				Message nextMessage = Message.obtain();
				nextMessage.what = 1000;
				nextMessage.obj = timeText;
				Bundle data = new Bundle();
				data.putLong("time", countDown);
				nextMessage.setData(data);
				this.sendMessageDelayed(nextMessage, 1000);
			}
		};
	};
	
	/**
	 * Views must be injected before setupBannerListener and getMainIndex run, since both use
	 * injected fields; the index request is sent each time the view is created.
	 */
	@Nullable
	public View onCreateView(LayoutInflater inflater, 
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, null);
		ViewInjector.inject(this, view);
		setupBannerListener();
		getMainIndex();
		return view;
	}
	
	/**
	 * Drops any countdown message still queued, so the handler stops updating card views once the
	 * fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		countdownHandler.removeMessages(1000);
	}
	
	/**
	 * Sign-in opens a web page directly and leaves intent null; the other two branches pick an
	 * activity that is started after the switch. The invite target depends on whether
	 * LoginInfoHolder holds login info.
	 */
	@OnClick({R.id.sign_in_content,R.id.invite_friend_content,R.id.notification_content})
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.notification_content:
			intent = new Intent(getActivity(),NoticeListActivity.class);
			break;
		case R.id.sign_in_content:
			MobclickAgent.onEvent(getActivity(), "Action_Home_Finance");
			UrlUtil.openWebView(getActivity(), "/finance/finance.html");
			break;
		case R.id.invite_friend_content:
			MobclickAgent.onEvent(getActivity(), "Action_Home_Invition");
			if (LoginInfoHolder.loginInfo != null) {
				intent = new Intent(getActivity(),MyInvitationActivity.class);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
			}
			break;

		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}
	
	
	/**
	 * 首页相关数据加载
	 */
	public void getMainIndex() {
		// Success fills the three sections. Failure shows a short toast with the message
		// ResponseUtils extracts from the error body.
		HttpClient.getInstance().request(getActivity(),
				"https://api.lending.example/phone/index/index", new JsonCallback<JSONObject>() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						// Any exception from parsing or view building lands in this catch and is
						// only printed. A failure in an earlier loader therefore skips the later
						// ones (banners, then notices, then loans).
						try {
							JSONObject data = response.optJSONObject("data");
							loadBanners(data.optJSONArray("banner"));
							loadNotices(data.optJSONArray("noticelist"));
							loadLoans(data.optJSONArray("loan"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Throwable throwable, JSONObject response) {
						ToastUtil.showShortMessage(getActivity(), ResponseUtils.getErrorMessage(getActivity(), response));
					}
				});
	}
	
	/**
	 * 加载banner
	 * @param array
	 */
	private void loadBanners(JSONArray array) {
		Gson gson = new Gson();
		// String.valueOf turns a missing array into the text "null", which Gson parses to a null
		// list, so the check below covers both an absent and an empty array.
		banners = gson.fromJson(String.valueOf(array),new TypeToken<List<BannerBean>>(){}.getType());
		// The banner block is only shown when there is at least one banner. Dots are set up before
		// the adapter, so the first page already has a selected dot.
		if (banners != null && banners.size() > 0) {
			bannerContent.setVisibility(View.VISIBLE);
			setupPoints(banners.size());
			adBanner.setAdapter(new BannerAdapter(getActivity(), banners));
			adBanner.startAutoScroll();
		}
	}
	
	/**
	 * 加载公告
	 * @param array
	 */
	private void loadNotices(JSONArray array) {
		Gson gson = new Gson();
		List<NoticeBean> notices = gson.fromJson(String.valueOf(array),new TypeToken<List<NoticeBean>>(){}.getType());
		if (notices != null && notices.size() > 0) {
			notificationContent.setVisibility(View.VISIBLE);
			showNotices(notices);
		}
	}
	
	private void showNotices(List<NoticeBean> notices) {
		noticeFlipper.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < notices.size(); i ++) {
			TextView textView = new TextView(getActivity());
			textView.setSingleLine(true);
			textView.setTextColor(getResources().getColor(R.color.black));
			textView.setSingleLine();
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			textView.setText(notices.get(i).title);
			noticeFlipper.addView(textView,params);
		}
		noticeFlipper.setVisibility(View.VISIBLE);
		// Flipping cycles through the added TextViews one at a time.
		noticeFlipper.startFlipping();
	}
	
	/**
	 * 加载推荐标
	 * @param array
	 */
	private void loadLoans(JSONArray array) {
		Gson gson = new Gson();
		// Parsed the same way as the banners. A null or empty list leaves the previous cards in
		// place, while a non-empty one replaces them all.
		List<LoanBean> loans = gson.fromJson(String.valueOf(array),new TypeToken<List<LoanBean>>(){}.getType());
		if (loans != null && loans.size() > 0) {
			recommendContent.removeAllViews();
			for (int i = 0; i < loans.size(); i ++) {
				View recommendView = View.inflate(getActivity(), R.layout.layout_item_loan, null);
				LinearLayout imageContent = (LinearLayout) recommendView.findViewById(R.id.image_content);
				TextView loanNameText = (TextView) recommendView.findViewById(R.id.tv_loan_name);
				TextView aprText = (TextView) recommendView.findViewById(R.id.tv_aqr);
				TextView timeText = (TextView) recommendView.findViewById(R.id.tv_time);
				TextView otherText = (TextView) recommendView.findViewById(R.id.tv_other);
				TextView progressText = (TextView) recommendView.findViewById(R.id.tv_progress);
				ProgressBar progress = (ProgressBar) recommendView.findViewById(R.id.loan_progress);
				final LoanBean loan = loans.get(i);
				loanNameText.setText(loan.name);
				aprText.setText(loan.apr + "%");
				// Category "3" gives a period in days, every other category a period in months.
				if ("3".equals(loan.category_id)) {
					timeText.setText("项目期限：" + loan.period + "天");
				} else {
					timeText.setText("项目期限：" + loan.period + "个月");
				}
				if (loan.is_preview == 1) {
					// sale_date is read as a decimal count of seconds and compared with the
					// current time in seconds. The text is drawn now, and the same value is posted
					// for one second later, where the handler starts decrementing. A non-numeric
					// sale_date throws here and ends loading through the catch in getMainIndex.
					long countDown = Long.parseLong(loan.sale_date) - System.currentTimeMillis() / 1000;
					long day = countDown / 60 / 60 / 24;
					long hour = (countDown - 60 * day * 60 * 24) / 60 / 60 ;
					long min = (countDown - 60 * day * 60 * 24 - 60 * hour * 60) / 60;
					otherText.setText(
						"距开售：" + day + "天" + hour + "时" + min + "分" + 
							( countDown - 60 * day * 60 * 24 - 60 * hour * 60 - 60 * min ) + "秒");
					otherText.setTextColor(getResources().getColor(R.color.green));
					Message message = Message.obtain();
					message.what = 1000;
					message.obj = otherText;
					Bundle data = new Bundle();
					data.putLong("time", countDown);
					message.setData(data);
					countdownHandler.sendMessageDelayed(message, 1000);
				} else {
					// Loans already on sale show the remaining amount through the money_left
					// string, parsed as HTML for its markup.
					otherText.setText(Html.fromHtml(getString(R.string.money_left, FormatUtil.formatMoney(loan.wait_amount))));
					otherText.setTextColor(getResources().getColor(R.color.black));
				}
				// The bar takes the progress truncated to an int, so "45.8" gives 45, while the
				// label keeps the original string.
				progress.setProgress((int) Double.parseDouble(loan.progress));
				progressText.setText(loan.progress + "%");
				recommendView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The final loan captured here decides the tap. A pre-sale card shows a
						// notice dialog whose button listener does no work of its own. Any other
						// card opens the bid details with the loan id under the key "loadId".
						if (loan.is_preview == 1) {
							ConfirmDialog dialog = new ConfirmDialog(getActivity()).builder();
							dialog.setMessage("该标尚未开售，敬请关注！");
							dialog.setPositiveButton("我知道了", new View.OnClickListener() {
								public void onClick(View v) {}
							});
							dialog.show();
						} else {
							Intent intent = new Intent(getActivity(), BidsInfoActivity.class);
							intent.putExtra("loadId", loan.id);
							startActivity(intent);
						}
					}
				});
				// Each matching category or flag adds one badge image with a 10px right margin to
				// image_content, so a card can carry several badges in this fixed order.
				if ("11".equals(loan.category_id)) {
					ImageView labelView = new ImageView(getActivity());
					LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					labelParams.rightMargin = 10;
					labelView.setLayoutParams(labelParams);
					labelView.setImageResource(R.drawable.loan_car_sign);
					imageContent.addView(labelView);
				}
				if ("12".equals(loan.category_id)) {
					ImageView labelView = new ImageView(getActivity());
					LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					labelParams.rightMargin = 10;
					labelView.setLayoutParams(labelParams);
					labelView.setImageResource(R.drawable.loan_credit_sign);
					imageContent.addView(labelView);
				}
				if ("13".equals(loan.category_id)) {
					ImageView labelView = new ImageView(getActivity());
					LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					labelParams.rightMargin = 10;
					labelView.setLayoutParams(labelParams);
					labelView.setImageResource(R.drawable.loan_housing_sign);
					imageContent.addView(labelView);
				}
				if (loan.activity_status == 1) {
					ImageView labelView = new ImageView(getActivity());
					LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					labelParams.rightMargin = 10;
					labelView.setLayoutParams(labelParams);
					labelView.setImageResource(R.drawable.activity_sign);
					imageContent.addView(labelView);
				}
				if (loan.mobile_exclusive == 1) {
					ImageView labelView = new ImageView(getActivity());
					LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					labelParams.rightMargin = 10;
					labelView.setLayoutParams(labelParams);
					labelView.setImageResource(R.drawable.app_sign);
					imageContent.addView(labelView);
				}
				if (loan.vip_status == 1) {
					ImageView labelView = new ImageView(getActivity());
					LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					labelParams.rightMargin = 10;
					labelView.setLayoutParams(labelParams);
					labelView.setImageResource(R.drawable.vip_sign);
					imageContent.addView(labelView);
				}
				if (loan.additional_status == 1) {
					ImageView labelView = new ImageView(getActivity());
					LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					labelParams.rightMargin = 10;
					labelView.setLayoutParams(labelParams);
					labelView.setImageResource(R.drawable.newuser_sign);
					imageContent.addView(labelView);
				}
				// Cards are appended in the order the server listed the loans.
				recommendContent.addView(recommendView);
			}
		}
	}
	
	/**
	 * Registered before any banners exist, so selections that happen after loading reach the dot
	 * group.
	 */
	private void setupBannerListener() {
		adBanner.setOnPageChangeListener(pageChangeListener);
	}
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageSelected(int position) {
			// Pager positions run far past the banner count, so the modulus maps them back: with 3
			// banners, position 7 selects dot 1.
			selectPoint(position % banners.size());
		}
	};
	
	/**
	 * Inflates one radio button per banner into the group, replacing any previous set, then
	 * selects the first.
	 */
	private void setupPoints(int count) {
		pointContent.removeAllViews();
		for (int i = 0; i < count; i ++) {
			pointContent.addView(View.inflate(getActivity(), R.layout.layout_radio_button, null));
		}
		selectPoint(0);
	}
	
	/**
	 * performClick lets the RadioGroup check this button and uncheck the others; an index without
	 * a child is ignored.
	 */
	private void selectPoint(int position) {
		if (pointContent.getChildAt(position) != null)
			pointContent.getChildAt(position).performClick();
	}
	
	/**
	 * Serves banner pages for an unbounded pager by cycling through the list. Each page is a
	 * layout_ad view whose image is loaded from the banner's image URL. A tap on the page logs an
	 * analytics event and opens banner.jumpurl in WebViewActivity.
	 */
	class BannerAdapter extends PagerAdapter {
		
		List<BannerBean> banners;
		
		LayoutInflater inflater;
		
		ImageLoader imageLoader;
		
		public BannerAdapter(Context context, List<BannerBean> banners) {
			this.banners = banners;
			this.inflater = LayoutInflater.from(context);
			this.imageLoader = ImageLoader.getInstance(context);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View adView = inflater.inflate(R.layout.layout_ad, null);
			ImageView adImage = (ImageView) adView.findViewById(R.id.ad_image);
			// Uses the same modulus as the page listener, so the page and its dot refer to the
			// same banner.
			final BannerBean banner = banners.get(position % banners.size());
			imageLoader.displayImage(banner.image,adImage);
			adView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(getActivity(), "Action_Home_Banner");
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra(WebViewActivity.URL_KEY, banner.jumpurl);
					startActivity(intent);
				}
			});
			container.addView(adView);
			return adView;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added for this page.
			if (container != null)
				container.removeView((View) object);
		}
		
		@Override
		public int getCount() {
			// The huge count lets the pager keep paging forward without reaching an end;
			// instantiateItem folds every position into the list.
			return Integer.MAX_VALUE;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// is enough.
			return view == object;
		}
	};
}
