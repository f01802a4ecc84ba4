package com.welberex.offerlib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welberex.offerlib.model.WelberexApp;
import com.welberex.offerlib.model.WelberexOffer;

/**
 * Helper class for applications searching in app.
 * 
 */
public final class ApplicationUtils {

	/**
	 * Throws so that even reflective instantiation fails.
	 */
	private ApplicationUtils() {
		throw new UnsupportedOperationException("Unable to create instance of utility class");
	}
	
	/**
	 * Check if application with provided package name is installed.
	 *    
	 * @param context Application context
	 * @param packageName Application package name
	 * @return {@code true} if app is installed or {@code false} if it is not  
	 */
	public static boolean isApplicationInstalled(Context context, String packageName) {
		context = context.getApplicationContext();
		Intent i = context.getPackageManager()
				.getLaunchIntentForPackage(packageName);
	    // A package without a launcher activity counts as not installed.
	    return i != null;
	}
	
	/**
	 * Open target application or, if it is not installed, open URL to find it.
	 * 
	 * @param context Application context
	 * @param offer Offer that contains target application
	 * @return {@code true} if app or URL was opened 
	 */
	public static boolean openOrInstallApplication(Context context, WelberexOffer offer) {
		boolean result = true;
		
		WelberexApp app = offer.getTargetApp();
		// The application context is used, so the intent needs FLAG_ACTIVITY_NEW_TASK, which is
		// added below for both branches.
		context = context.getApplicationContext();
	   
		String appPackage = app.getGooglePackage();
		Intent i = context.getPackageManager().getLaunchIntentForPackage(appPackage );
		// Order when not installed: the offer URL first, then the store URL. A failed browser
		// launch falls through to the store.
		if (i == null) {
			if (! TextUtils.isEmpty(offer.getUrl())) {
				// Try to open URL from offer
				if (openBrowser(context, offer.getUrl())) {
					return true;
				}
			}
			
			i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(app.getAppStoreUrl()));
		} else {
			i.addCategory(Intent.CATEGORY_LAUNCHER);
		}
		
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Any launch failure, such as no activity handling the URI, is logged and returned as
		// false rather than thrown.
		try {
			context.startActivity(i);
		} catch (Exception e) {
			WelberexLog.e("Unable to start activity for package " + appPackage);
			result = false;
		}
		return result;
	}
	
	/**
	 * Open web browser and show given URL.
	 *  
	 * @param context Application context
	 * @param url Url to show
	 * @return {@code true} if action was completed successfully
	 */
	public static boolean openBrowser(Context context, String url) {
		boolean result = true;
		// Application context again, so NEW_TASK is needed to start from outside an activity.
		context = context.getApplicationContext();
		Intent i = new Intent();
		i.setData(Uri.parse(url));
		i.setAction(Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(i);
		} catch (Exception e) {
			WelberexLog.e("Unable to open url " + url);
			result = false;
		}
		return result;
	}
}
