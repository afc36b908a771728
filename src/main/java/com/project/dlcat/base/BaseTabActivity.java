/*
 * Base activity for tabbed screens. Its layout holds a top and a bottom RadioGroup and a content
 * container, and the subclass fills one of the groups from initView through one of the addViews
 * variants. Each call adds one RadioButton per title, with id equal to its index, and one fragment
 * per index to the shared fragments list, so a button id, a list index and pos all name the same
 * tab. Checking a button runs onCheckedChanged, which shows the chosen fragment, hides the rest
 * and then calls the onPageChanged hook.
 */
package com.project.dlcat.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.project.dlcat.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * tab页activity基类：tab条（RadioGroup，按钮id即tab序号）和fragment容器
 */
public abstract class BaseTabActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	/** 顶部tab */
	private RadioGroup topGroup;
	/** 底部tab */
	private RadioGroup bottomGroup;
	/** 正在使用的tab条 */
	private RadioGroup tabGroup;
	/** 各tab的fragment */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/** 当前tab */
	private int pos;

	/** 初始化子activity，在其中调用addViews */
	public abstract void initView();

	/**
	 * Layout that supplies base_tab_top, base_tab_bottom and base_tab_content, which are used
	 * below.
	 */
	@Override
	public int getContentView() {
		return R.layout.activity_base_tab;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		// Both groups are looked up before initView, so addViews can fill them when it is called
		// from there.
		topGroup = (RadioGroup) findViewById(R.id.base_tab_top);
		bottomGroup = (RadioGroup) findViewById(R.id.base_tab_bottom);
		initView();
	}

	/**
	 * 底部tab（文字颜色和图标均为selector）
	 */
	public void addViews(String[] titles, int[] colorSelectors, int[] iconSelectors, List fragmentClasses) throws Exception {
		// colorSelectors, iconSelectors and fragmentClasses must each have at least titles.length
		// entries. Weight 1 with width 0 gives every tab an equal share of the bar.
		for (int i = 0; i < titles.length; i++) {
			RadioButton button = createTab(titles[i], i);
			button.setTextColor(getResources().getColorStateList(colorSelectors[i]));
			// The icon goes above the text.
			button.setCompoundDrawablesWithIntrinsicBounds(0, iconSelectors[i], 0, 0);
			bottomGroup.addView(button, new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			Class<?> clazz = (Class<?>) fragmentClasses.get(i);
			// Each class needs an accessible no-argument constructor; otherwise reflection throws,
			// and the exception leaves addViews.
			fragments.add((Fragment) clazz.getDeclaredConstructor().newInstance());
		}
		showTabs(bottomGroup);
	}

	/**
	 * 顶部tab：反射创建fragment，在其view创建前调用setterArgs中第i个fragment的setter
	 * （方法名 → 参数值，参数类型为值的类型，如 setArgs(Integer)）
	 */
	public void addViews(String[] titles, List<Class<? extends BaseFragment>> fragmentClasses,
			Map<Integer, Map<String, Object>> setterArgs) throws Exception {
		for (int i = 0; i < titles.length; i++) {
			RadioButton button = createTab(titles[i], i);
			button.setTextColor(getResources().getColorStateList(R.drawable.purple_color_selector));
			topGroup.addView(button, new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			Class<? extends BaseFragment> clazz = fragmentClasses.get(i);
			BaseFragment fragment = clazz.getDeclaredConstructor().newInstance();
			// setterArgs needs an entry for every index, or get returns null and the loop throws.
			for (Map.Entry<String, Object> entry : setterArgs.get(i).entrySet()) {
				// getMethod matches the value's runtime class exactly. A value of 3 boxes to
				// Integer, so setArgs(Integer) is found but setArgs(int) is not, and the setter
				// must be public.
				clazz.getMethod(entry.getKey(), entry.getValue().getClass()).invoke(fragment, entry.getValue());
			}
			fragments.add(fragment);
		}
		showTabs(topGroup);
	}

	private RadioButton createTab(String title, int id) {
		RadioButton button = new RadioButton(this);
		// The id is the tab index, which checkTab and onCheckedChanged rely on to map buttons to
		// fragments.
		button.setId(id);
		// Removes the radio circle so that only the text and icon show.
		button.setButtonDrawable((Drawable) null);
		button.setGravity(Gravity.CENTER);
		button.setText(title);
		return button;
	}

	/** 显示tab条并选中第一个 */
	private void showTabs(RadioGroup group) {
		tabGroup = group;
		group.setVisibility(View.VISIBLE);
		// The listener is set before checkTab(0), so the initial selection already runs
		// onCheckedChanged and shows the first fragment.
		group.setOnCheckedChangeListener(this);
		checkTab(0);
	}

	/** 选中tab：用按钮的setChecked，RadioGroup.check会回调两次 */
	private void checkTab(int position) {
		((RadioButton) tabGroup.findViewById(position)).setChecked(true);
	}

	/** 切换fragment：首次显示时加入容器，其余隐藏（保留状态） */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// pos is updated before the transaction, so getPos is already current inside
		// onPageChanged.
		pos = checkedId;
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			if (i == checkedId) {
				if (fragment.isAdded()) {
					transaction.show(fragment);
				} else {
					// A fragment is added only the first time its tab is chosen; later switches
					// only show and hide it.
					transaction.add(R.id.base_tab_content, fragment);
				}
			} else if (fragment.isAdded()) {
				transaction.hide(fragment);
			}
		}
		// commitAllowingStateLoss allows a switch after state has been saved, at the cost of that
		// change not being restored.
		transaction.commitAllowingStateLoss();
		// Runs the transaction now, so the fragment is attached by the time onPageChanged is
		// called.
		manager.executePendingTransactions();
		onPageChanged(checkedId);
	}

	/** tab切换后调用 */
	public void onPageChanged(int position) {
	}

	/** 设置头部高度（px） */
	public void setHeadHeight(int height) {
		// The height is in pixels and is applied to headView, a field this class inherits.
		ViewGroup.LayoutParams params = headView.getLayoutParams();
		params.height = height;
		headView.setLayoutParams(params);
	}

	/** 当前tab序号 */
	public int getPos() {
		return pos;
	}

	/** 第position个tab的fragment */
	public Fragment getFragment(int position) {
		// Throws IndexOutOfBoundsException for a position that has no tab.
		return fragments.get(position);
	}

	/** 切换到第position个tab */
	public void setCurrentTab(int position) {
		// position must be an existing tab id; otherwise the button lookup returns null and
		// setChecked throws.
		checkTab(position);
	}
}
