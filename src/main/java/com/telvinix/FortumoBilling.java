/*
 * Runs one non-consumable purchase through the payment library's PaymentActivity and hands the
 * outcome to native code on the game thread. initialize() must store a callback before start()
 * launches this activity with the callback's external directory as an extra. onCreate reads the
 * service ID and secret from manifest meta-data and builds a product name from an MD5 of the
 * package name plus a number read from pid.txt. It then starts the payment. The canceled, failed
 * and success results post a native call and close the activity, while a pending result only
 * posts.
 */
package com.telvinix;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.fortumo.android.PaymentActivity;
import com.fortumo.android.PaymentRequestBuilder;
import com.fortumo.android.PaymentResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Scanner;

public final class FortumoBilling extends PaymentActivity {

	private static final String LOG_TAG = "FortumoBilling";
	/**
	 * Shared by start() and the result callbacks; it stays null until initialize() runs, and the
	 * callbacks dereference it without a check.
	 */
	private static FortumoBillingCallback sCallback;
	
	public static void initialize(FortumoBillingCallback callback) {
		sCallback = callback;
	}
	
	/**
	 * Returns false when initialize() was never called or launching the activity throws; true
	 * means only that startActivity returned.
	 */
	public static boolean start() {
		boolean ok = true;
		if (sCallback == null) {
			Log.e(LOG_TAG, "Not initialized");
			ok = false;
		}
		else {
			try {
				Activity activity = sCallback.getActivity();
				Intent starter = new Intent(activity, FortumoBilling.class);
				starter.putExtra("externalDir", sCallback.getExternalDir());
				activity.startActivity(starter);
			}
			catch (Exception ex) {
				Log.e(LOG_TAG, "Can't start billing activity: " + ex.getMessage());
				ok = false;
			}
		}
		
		return ok;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PaymentRequestBuilder requestBuilder = new PaymentRequestBuilder();
		try {
			// Both values come from the app's manifest meta-data; a missing package entry throws
			// and jumps past the product setup.
			requestBuilder
				.setService(getFortumoServiceID(), getFortumoInAppSecret());
			
			// Generate product name from the package name hash and the stored pid
			MessageDigest md = MessageDigest.getInstance("MD5"); 
			final byte[] data = getPackageName().getBytes();
			md.update(data, 0, data.length);
			final byte[] hash = md.digest();
		    // The 16-byte digest is split into two 8-byte halves that are folded by XOR into one
		    // 64-bit value.
		    byte[] hi = new byte[8];
		    byte[] lo = new byte[8];
		    for (int i = 0; i < 8; i++) {
		    	hi[i] = hash[i];
		    	lo[i] = hash[i + 8];
		    }
		    // Signum 1 reads each half as unsigned, so the hex form never has a minus sign;
		    // leading zeros are dropped by toString(16).
		    BigInteger key = new BigInteger(1, hi).xor(new BigInteger(1, lo));
		    // Stays -1 when pid.txt is missing, unreadable or does not start with a number, so the
		    // name then ends in "-1".
		    long pid = -1;
		    File externalDir = (File)getIntent().getExtras().get("externalDir");
		    File pidPath = new File(externalDir, "pid.txt");
		    try {
		    	FileInputStream ins = new FileInputStream(pidPath);
		    	try {
		    		Scanner scan = new Scanner(ins);
		    		if (scan.hasNextLong()) {
		    			pid = scan.nextLong();
		    		}
		    		scan.close();
		    	}
		    	finally {
		    		ins.close();
		    	}
		    }
		    catch(IOException ex) {
		    }
		    // A key of "a1b2" and a pid of 7 give the name "a1b27"; nothing separates the two
		    // parts.
		    String product_name = key.toString(16) + Long.toString(pid);
		    
			requestBuilder
				.setConsumable(false)
				.setProductName(product_name);
		}
		catch (Exception ignored) {
		}
		
		// Runs even when setup threw, using whatever the builder had been given before the
		// exception.
		makePayment(requestBuilder.build());
	}
	
	@Override
	protected void onPaymentCanceled(PaymentResponse response) {
		sCallback.postToGameThread(new Runnable() {
			public void run() {
				onPaymentCanceled();
			}
		});
		
		finish();
	}
	
	@Override
	protected void onPaymentFailed(PaymentResponse response) {
		sCallback.postToGameThread(new Runnable() {
			public void run() {
				onPaymentFailed();
			}
		});
		
		finish();
	}
	
	@Override
	protected void onPaymentPending(PaymentResponse response) {
		// A pending payment leaves the activity open, so a later success or failure callback can
		// still finish it.
		sCallback.postToGameThread(new Runnable() {
			public void run() {
				onPaymentPending();
			}
		});
	}
	
	@Override
	protected void onPaymentSuccess(PaymentResponse response) {
		sCallback.postToGameThread(new Runnable() {
			public void run() {
				onPaymentSuccess();
			}
		});
		
		finish();
	}
	
	private String getFortumoServiceID() throws PackageManager.NameNotFoundException {
	    ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
	    return appInfo.metaData.getString("FORTUMO_SERVICE_ID");
	}
	
	private String getFortumoInAppSecret() throws PackageManager.NameNotFoundException {
	    ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
	    return appInfo.metaData.getString("FORTUMO_IN_APP_SECRET");
	}
	
	/**
	 * Implemented in native code; each is called through postToGameThread rather than from the
	 * payment callback's thread.
	 */
	static native void onPaymentCanceled();
	static native void onPaymentFailed();
	static native void onPaymentPending();
	static native void onPaymentSuccess();
}
