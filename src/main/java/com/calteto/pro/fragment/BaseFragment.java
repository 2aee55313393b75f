/*
 * Supplies the shared lifecycle for the screens below. onAttach stores the host activity in a
 * field. onCreateView then passes any saved state to restoreState, inflates the layout a subclass
 * names through getLayoutResId, and lets initViews wire up the result.
 */
package com.calteto.pro.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

	protected abstract void initViews(View view);

	protected abstract int getLayoutResId();

	/**
	 * Set in onAttach, which the framework calls before onCreateView, so subclasses can use it
	 * inside initViews.
	 */
	protected Activity activity;

	public BaseFragment() {

	}

	protected void restoreState(Bundle bundle) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			this.restoreState(savedInstanceState);
		}

		// Passing false keeps the inflater from adding the view to container; the fragment manager
		// attaches the returned view itself.
		View view = inflater.inflate(getLayoutResId(), container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
}
