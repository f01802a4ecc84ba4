package com.welberex.offerlib.utils;

import android.content.Context;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.text.TextUtils;

import com.welberex.offerlib.cache.SimpleDiskCache;
import com.welberex.offerlib.model.WelberexAnchor;
import com.welberex.offerlib.model.WelberexCompletedOffer;
import com.welberex.offerlib.model.WelberexSession;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Helper class for communicating with backend.
 * 
 */
public final class BackendHelper {
	/**
	 * One static client is shared by every BackendHelper instance and is never closed here.
	 */
	private final static AndroidHttpClient client = AndroidHttpClient.newInstance("OfferFramework");
	private final Context context;
	private final SimpleDiskCache cache;
	
	public BackendHelper(Context context, SimpleDiskCache cache) {
		super();
		this.context = context.getApplicationContext();
		this.cache = cache;
	}
	
	/**
	 * Get app token for provided app key.
	 *   
	 * @param appId Application identifier
	 * @param appSignature Application signature
	 * @return Token for provided keys
	 * @throws Exception in case of error
	 */
	public String obtainToken(String appId, String appSignature) throws Exception {
		// Firstly, try to take it from cache
		String oldToken = PreferenceUtils.getToken(context);
		String oldAppId = PreferenceUtils.getAppId(context);
		String oldAppSign = PreferenceUtils.getAppSignature(context);

		// The cached token is reused only while both appId and signature match the stored ones.
		// Changing either forces a new token request.
		if (TextUtils.isEmpty(oldToken) || !TextUtils.equals(oldAppId, appId) ||
				!TextUtils.equals(oldAppSign, appSignature)) {
			JSONObject obj = new JSONObject();
			String deviceId = UniqueIdentifier.uniqueGlobalDeviceIdentifier(context);
			
			obj.put("user_id", deviceId);
			obj.put("app_id", appId);
			obj.put("app_key", appSignature);

			HttpPost request = new HttpPost("http://offers.example/app");
			HttpEntity entity = new StringEntity(obj.toString());
			request.setEntity(entity);
			// executeJson does not check the HTTP status, so an error response with a non-JSON
			// body surfaces as JSONException.
			JSONObject result = executeJson(request);
			
			// Throws if "token" is absent, before anything is stored, so the old cached values
			// remain.
			String token = result.getString("token");
			
			// The token is stored together with the keys it was issued for, so the next call with
			// the same keys skips the request.
			PreferenceUtils.putToken(context, token);
			PreferenceUtils.putAppId(context, appId);
			PreferenceUtils.putAppSignature(context, appSignature);
			return token;
		}
		return oldToken;
	}
	
	/**
	 * Get anchors declared for application with token.
	 * 
	 * @param token Application token
	 * @return Collection of anchor IDs
	 * @throws Exception in case of error
	 */
	public Collection<String> obtainAnchors(String token) throws Exception {
		Collection<String> result = new ArrayList<String>();
		Uri uri = Uri.parse("http://offers.example/app").buildUpon()
				.appendQueryParameter("token", token)
				.build();
		HttpGet request = new HttpGet(uri.toString());
		
		JSONArray anchors = executeJson(request).getJSONArray("anchors");
		for (int i = 0; i < anchors.length(); i++) {
			result.add(anchors.getString(i));
		}
		return result;
	}
	
	/**
	 * Create new session and download all anchors and completed offers.
	 * Method requires network, returns {@code null} if network is not available.
	 * 
	 * @param appId Application identifier
	 * @param appSignature Application signature
	 * @return New session 
	 * @throws Exception in case of error
	 */
	public WelberexSession startSession(String appId, String appSignature) throws Exception {
		// Returns null instead of throwing when offline, so callers must check for null.
		if (! DeviceUtils.isNetworkAvailable(context)) {
			WelberexLog.e("Network is unavailable");
			return null;
		}
		
		try {
			String token = obtainToken(appId, appSignature);
			// Completed offers are fetched before the anchors, and a failure here aborts the whole
			// session.
			Collection<WelberexCompletedOffer> offers = getCompletedOffers(token);
			Map<String, WelberexAnchor> anchors = new HashMap<String, WelberexAnchor>();
			
			for (String anchorId : obtainAnchors(token)) {
				// Only parse errors are skipped per anchor, leaving that anchor out of the map.
				// Network and other errors abort the session.
				try {
					anchors.put(anchorId, downloadAnchor(anchorId, token));
				} catch (JSONException e) {
					WelberexLog.e("Error while parsing anchor " + anchorId + " data");
				}
			}

			return new WelberexSession(token, anchors, offers);
		} catch (Exception e) {
			WelberexLog.e("Error while retrieving anchors, session is invalid");
			throw e;
		}
	}
	
	/**
	 * Get anchor data.
	 * 
	 * @param anchorId Anchor identifier
	 * @param token Application token
	 * @return Downloaded anchor
	 * @throws Exception in case of error
	 */
	public WelberexAnchor downloadAnchor(String anchorId, String token) throws Exception {
		// Screen size goes into the query string here, while registerAnchor sends the same
		// attributes in a JSON body.
		String screenWidth = String.valueOf(DeviceUtils.getScreenWidth(context));
		String screenHeight = String.valueOf(DeviceUtils.getScreenHeight(context));

		Uri.Builder builder = Uri.parse("http://offers.example/anchor").buildUpon()
		.appendPath(anchorId)
		.appendQueryParameter("token", token)
		.appendQueryParameter("screen_width", screenWidth)
		.appendQueryParameter("screen_height", screenHeight);
		
		String countryCode = LocationUtils.getCountryCodeFromLocation(context);
		String localeCountryCode = LocationUtils.getCountryCodeFromLocale();
		
		// Both country values are optional and are omitted entirely when empty.
		if (!TextUtils.isEmpty(countryCode)) {					
			builder.appendQueryParameter("country", countryCode);
		}
		
		if (!TextUtils.isEmpty(localeCountryCode)) 
			builder.appendQueryParameter("locale", localeCountryCode);
		
		HttpGet request = new HttpGet(builder.build().toString());
		JSONObject result = executeJson(request);
		return JsonFactory.toWelberexAnchor(result, anchorId);
	}
	
	/**
	 * Register anchor with the backend and get its data.
	 * 
	 * @param anchorId Anchor identifier
	 * @param token Application token
	 * @return Downloaded anchor
	 * @throws Exception in case of error
	 */
	public WelberexAnchor registerAnchor(String anchorId, String token) throws Exception {
		Uri.Builder builder = Uri.parse("http://offers.example/anchor").buildUpon();
				builder.appendPath(anchorId)
				.appendQueryParameter("token", token);
		String countryCode = LocationUtils.getCountryCodeFromLocation(context);
		String localeCountryCode = LocationUtils.getCountryCodeFromLocale();
		JSONObject attrs = new JSONObject();
		attrs.put("screen_width", DeviceUtils.getScreenWidth(context));
		attrs.put("screen_height", DeviceUtils.getScreenHeight(context));
		
		if (!TextUtils.isEmpty(countryCode)) 
			attrs.put("country", countryCode);
		
		if (!TextUtils.isEmpty(localeCountryCode)) 
			attrs.put("locale", localeCountryCode);
		
		HttpPost request = new HttpPost(builder.build().toString());
		HttpEntity entity = new StringEntity(attrs.toString());
		request.setEntity(entity);
		JSONObject result = executeJson(request);
		return JsonFactory.toWelberexAnchor(result, anchorId);
	}
	
	/**
	 * List all currently completed offers for session.
	 * 
	 * @param token Application token
	 * @return Collection of completed offers
	 * @throws Exception on error
	 */
	public Collection<WelberexCompletedOffer> getCompletedOffers(String token) throws Exception {
		Uri.Builder builder = Uri.parse("http://offers.example/offer/list")
				.buildUpon().appendQueryParameter("token", token);
		
		HttpGet get = new HttpGet(builder.build().toString());
		JSONObject json = executeJson(get);
		return JsonFactory.toWelberexCompletedOffers(json);
	}
	
	/**
	 * Download and store image to local cache.
	 * 
	 * @param url Image location
	 * @param cacheId Image cache id
	 * @throws Exception in case of error
	 */
	public void cacheImage(String url, String cacheId) throws Exception {
		// Does nothing without a cache or when cacheId is already stored, so repeated calls do not
		// download again.
		if (this.cache != null && !this.cache.contains(cacheId)) {
			HttpGet request = new HttpGet(url);
			HttpResponse response = client.execute(request);
			try {
				checkHttpStatus(response.getStatusLine());

				InputStream is = response.getEntity().getContent();
				is = new BufferedInputStream(is);
				cache.put(cacheId, is);
				is.close();
			} finally {
				// Releases the pooled connection on a bad status or a failed cache write too.
				response.getEntity().consumeContent();
			}
		}
	}
	
	/**
	 * Only 200 is accepted, so other 2xx codes such as 204 are treated as errors.
	 */
	private void checkHttpStatus(StatusLine status) throws IOException {
		checkHttpStatus(status, HttpStatus.SC_OK);
	}
	
	private void checkHttpStatus(StatusLine status, int expectedCode) throws IOException {
		int statusCode = status.getStatusCode();
		String reason = status.getReasonPhrase();
		if (statusCode != expectedCode) {
			throw new IOException("Got unexpected status " + statusCode + 
					" while executing request, reason: " + reason);
		}
	}
	
	/**
	 * The whole body is read into memory as a string, and the status code is not checked.
	 */
	private JSONObject executeJson(HttpUriRequest request) throws Exception {
		HttpResponse response = client.execute(request);
		HttpEntity entity = response.getEntity();
		return new JSONObject(EntityUtils.toString(entity));
	}
}
