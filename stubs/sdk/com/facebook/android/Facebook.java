// Stand-in for the Facebook Android SDK (com.facebook.android), written from the project's calls
// (ShareToFacebook, LoginDialogListener). Sign-in completes at once with a fresh token, valid for an
// hour; a post to the wall with a valid session is kept in sWall and answered with its id.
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

	private final String mAppId;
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

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		mAccessToken = mAppId + "|" + UUID.randomUUID();
		mAccessExpires = System.currentTimeMillis() + 3600 * 1000L;
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		values.putString("expires_in", "3600");
		listener.onComplete(values);
	}

	/** authorize completes without a login screen, so no result is ever pending here. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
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
