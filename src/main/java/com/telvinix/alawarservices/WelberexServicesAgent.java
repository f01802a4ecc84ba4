/*
 * Static client for a remote HTTP service that signs GET requests and fetches a user bonus code.
 * init stores the app id, user id and hash key in static fields. The getters for those fields
 * throw NullPointerException until init has set them. buildUrl appends the sorted parameters and
 * an MD5 hash, and getResponse performs a synchronous GET, returning the body or null.
 * getUserBonusCode combines the two and pulls the code out of the JSON reply.
 */
package com.telvinix.alawarservices;

import com.telvinix.diag.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class WelberexServicesAgent {
    private static final String BASE_URL = "http://services.example/entry.php";

    /**
     * Throws instead of returning null so a missing init fails while the request is being built
     * rather than producing a malformed URL.
     */
    private static String getAppId() {
        if (s_AppId == null) {
            throw new NullPointerException("Invalid AppId. WelberexServicesAgent wasn't inititalized.");
        }
        return s_AppId;
    }
    private static String s_AppId  = null;

    private static String getUserId() {
        if (s_UserId == null) {
            throw new NullPointerException("Invalid UserId. WelberexServicesAgent wasn't inititalized.");
        }
        return s_UserId;
    }
    private static String s_UserId = null;

    private static String getHashKey() {
        if (s_HashKey == null) {
            throw new NullPointerException("Invalid UserId. WelberexServicesAgent wasn't inititalized.");
        }
        return s_HashKey;
    }
    private static String s_HashKey = null;

    /**
     * No checks are made; passing null for any value leaves that getter throwing as if init had
     * never run.
     */
    public static void init(String appId, String userId, String hashKey) {
        s_AppId   = appId;
        s_UserId  = userId;
        s_HashKey = hashKey;
    }

    private static final String KEY_APP_ID   = "appid";
    private static final String KEY_USER_ID  = "userid";
    private static final String ACTION_GET_BONUS_CODE = "get-user-bonus-code";

    /**
     * Example: action "get-user-bonus-code" with {userid=u, appid=a} yields BASE_URL +
     * "?get-user-bonus-code&appid=a&userid=u&hash=" plus the hex MD5 of "appiduserid" followed by
     * the hash key.
     */
    private static String buildUrl(String action, Map<String, String> parameters) {
        String hashPart  = "";
        String requestUrl = BASE_URL + "?" + action;

        if (parameters != null) {
            ArrayList<String> sortedKeys = new ArrayList<String>(parameters.keySet());
            // Sorting makes both the query order and the hash input independent of the map's
            // iteration order.
            Collections.sort(sortedKeys);

            for (String key : sortedKeys) {
                // A null value for any key throws NullPointerException at toString.
                requestUrl += "&" + key + "=" + parameters.get(key).toString();
                // Only the key names go into the hash input; the values do not.
                hashPart += key;
            }
        }

        // Called even when parameters is null, so an uninitialised agent throws here in every
        // case.
        String hashAddon = getHashKey();
        String md5Message = hashPart + hashAddon;
        // If either caught exception occurs, the URL is returned without any hash parameter.
        try {
            byte[] bytesOfMessage = md5Message.getBytes("UTF-8");

            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(bytesOfMessage);
            // Signum 1 keeps the digest non-negative, and "%032x" pads with leading zeros so that
            // a digest starting with zero bytes still gives 32 hex digits.
            BigInteger bigInt = new BigInteger(1,digest);
            String md5Hex = String.format("%032x", bigInt);
            requestUrl += "&hash=" + md5Hex;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "Request url has been built. Url: " + requestUrl);
        return requestUrl;
    }

    /**
     * Returns the body only for HTTP 200. Any other status, protocol error or I/O error is printed
     * and the method returns null.
     */
    public static String getResponse(String action, Map<String, String> parameters) {

        String responseContent = null;

        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpResponse response = httpclient.execute(new HttpGet(buildUrl(action, parameters)));
            StatusLine statusLine = response.getStatusLine();
            if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                out.close();
                // ByteArrayOutputStream.toString decodes using the platform default charset.
                responseContent = out.toString();

            } else{
                //Closes the connection.
                response.getEntity().getContent().close();
                // This IOException is caught just below, so a non-200 status also ends in a null
                // return.
                throw new IOException(statusLine.getReasonPhrase());
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // A new client is created for each call, and its connection manager is shut down on
            // every path.
            httpclient.getConnectionManager().shutdown();
        }

        return responseContent;
    }

    private static final String TAG = "TelvinixWelberexServicesAgent";
    /**
     * Performs the network request on the calling thread. Returns null when the request fails or
     * the reply lacks the code.
     */
    public static String getUserBonusCode() {
        String bonusCode = null;

        Map<String, String> parameters = new TreeMap<String, String>();
        parameters.put(KEY_APP_ID,  getAppId());
        parameters.put(KEY_USER_ID, getUserId());

        String userBonusCodeResponse = getResponse(ACTION_GET_BONUS_CODE, parameters);
        Log.d(TAG, "Response for request for new user bonus code is: " + userBonusCodeResponse);

        try {
            JSONObject userBonusCodeJsonObject = new JSONObject(userBonusCodeResponse);
            // Expects a reply shaped as {"Response":{"code":...}}. A missing field throws
            // JSONException, and a null response is covered by the NullPointerException branch.
            // Either way bonusCode stays null.
            bonusCode = userBonusCodeJsonObject.getJSONObject("Response").getString("code");

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "New bonus code is: " + bonusCode);

	return bonusCode;
    }
}
