// Stand-in for the Facebook Android SDK (com.facebook.android), written from the project's calls
// (ShareToFacebook, LoginDialogListener). Sign-in goes through the Facebook app, as the SDK's does:
// authorize starts it for a result on the activity it is given, and authorizeCallback for that
// request completes it, onComplete with a fresh token, valid for an hour, on RESULT_OK, onCancel on
// RESULT_CANCELED. A post to the wall with a valid session is kept in sWall and answered with its id.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	/** The messages posted to the wall, in order. */
	public static final List<String> sWall = new ArrayList<String>();

	private static final int AUTHORIZE_REQUEST = 0xFB;

	private final String mAppId;
	private DialogListener mAuthorizeListener;
	private String mAccessToken;
	private long mAccessExpires;

	public Facebook(String appId) {
		if (appId == null)
			throw new IllegalArgumentException("Facebook: app id is required");
		mAppId = appId;
	}

	public String getAccessToken() { return mAccessToken; }
	public long getAccessExpires() { return mAccessExpires; }
	public void setAccessToken(String token) { mAccessToken = token; }
	public void setAccessExpires(long time) { mAccessExpires = time; }

	/** A token with no expiry time (0) never expires. */
	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	/** Starts the Facebook app's sign-in for a result; authorizeCallback completes it. */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		mAuthorizeListener = listener;
		Intent signIn = new Intent("com.facebook.android.AUTHORIZE").setPackage("com.facebook.katana")
				.putExtra("client_id", mAppId).putExtra("scope", String.join(",", permissions));
		// Without the Facebook app installed this throws; the real authorize falls back to a
		// dialog.
		activity.startActivityForResult(signIn, AUTHORIZE_REQUEST);
	}

	/** Completes the sign-in that authorize started; results of other requests are not its own. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		DialogListener listener = mAuthorizeListener;
		if (requestCode != AUTHORIZE_REQUEST || listener == null)
			return;
		mAuthorizeListener = null;
		if (resultCode != Activity.RESULT_OK) {
			listener.onCancel();
			return;
		}
		mAccessToken = mAppId + "|" + UUID.randomUUID();
		mAccessExpires = System.currentTimeMillis() + 3600 * 1000L;
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		values.putString("expires_in", "3600");
		listener.onComplete(values);
	}

	public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
		// The real request returns Graph errors as JSON text instead of throwing.
		if (!"me/feed".equals(graphPath) || !"POST".equals(httpMethod))
			throw new FileNotFoundException(httpMethod + " " + graphPath);
		if (!isSessionValid())
			throw new IOException("An active access token must be used");
		synchronized (sWall) {
			sWall.add(parameters.getString("message"));
			return "{\"id\":\"" + mAppId + "_" + sWall.size() + "\"}";
		}
	}
}
