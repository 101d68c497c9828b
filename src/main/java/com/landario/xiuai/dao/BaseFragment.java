/*
 * Template base for support fragments. onCreateView builds the view, runs initData and initView,
 * then returns the view. getChildFragmentManager is redirected to the host's manager.
 */
package com.landario.xiuai.dao;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base fragment: onCreateView runs createView, then initData, then initView.
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = createView(inflater, container, savedInstanceState);
		// initData and initView run before the view is returned, while getView() is still null, so
		// they must work on the inflated view instead.
		initData();
		initView();
		return view;
	}

	/**
	 * This support library has no nested fragment manager: children go into the host's manager,
	 * inside a container of this fragment's view.
	 */
	public FragmentManager getChildFragmentManager() {
		// Child transactions therefore share the host's back stack and tag space with sibling
		// fragments.
		return getFragmentManager();
	}

	public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	public abstract void initData();

	public abstract void initView();
}
