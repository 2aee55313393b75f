/*
 * Opens a store page for the given package name, with the target chosen by the fixed storeType
 * constant.
 */
package com.calteto.pro.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class StoreLauncher {
	private static final StoreType storeType = StoreType.PLAYSTORE;

	private static enum StoreType {
		PLAYSTORE,
		AMAZONSTORE,
		APPSTOREVN
	}
	
	public static void open(Activity activity, String appName) {
		switch (storeType) {
		case PLAYSTORE:
			openPlayStore(activity, appName);
			break;
		case AMAZONSTORE:
			openAmazonStore(activity, appName);
			break;
		case APPSTOREVN:
			break;
		}
	}
	
	private static void openPlayStore(Activity activity, String appName) {
		try {
			// The market scheme needs an installed store app. If none handles it,
			// ActivityNotFoundException sends the user to the web details page instead.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
		} catch (ActivityNotFoundException anfe) {
			// An ActivityNotFoundException thrown by this second start reaches the caller.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
		}
	}
	
	private static void openAmazonStore(Activity activity, String appName) {
		// Open Amazon Appstore
		Intent launchAmazon = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="+appName));
		// Starts the page in a new task rather than on top of the caller's task.
		launchAmazon.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(launchAmazon);
	}
}
