/*
 * Swaps the fragment shown in one container of a support-library activity. The swap can optionally
 * be added to the back stack, so the back key restores the previous fragment.
 */
package com.calteto.pro.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

public class FragmentHelper {

	private static String tag = "FragmentTransactionHelper";
	/**
	 * ID of the view that holds the current fragment; each replace removes whatever fragment sits
	 * in it.
	 */
	private int containerId;
	private FragmentActivity activity;
	private FragmentManager fragmentManager;

	public FragmentHelper(FragmentActivity activity, int containerId) {
		this.activity = activity;
		this.containerId = containerId;
		this.fragmentManager = activity.getSupportFragmentManager();
	}

	public void replaceFragment(Fragment fragment, boolean isPushStack) {
		if (activity.getSupportFragmentManager() == null)
			return;

		// With addToBackStack, pressing back reverses this replace; without it, the old fragment
		// is removed for good.
		if (isPushStack) {
			fragmentManager.beginTransaction()
					.replace(containerId, fragment).addToBackStack(null)
					.commit();
		} else {
			Log.i(tag, "addFragmentToView - not stack");
			fragmentManager.beginTransaction()
					.replace(containerId, fragment).commit();
		}
	}

}
