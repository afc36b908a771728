/*
 * Fragment base class whose getContext returns the hosting activity, which is null while detached.
 */
package com.project.dlcat.base;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * fragment基类
 */
public class BaseFragment extends Fragment {

	/** support-v4 r7的Fragment没有getContext()，返回所在activity */
	public Context getContext() {
		return getActivity();
	}
}
