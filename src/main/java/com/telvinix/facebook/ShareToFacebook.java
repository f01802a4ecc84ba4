/*
 * Shares a text message to the user's wall through the Facebook Android SDK, using shared static
 * state. start must run first: it stores the activity, the callback and the app id, and creates
 * the client only when the native app package is found. share either posts at once when the
 * session is valid or starts a login run that restores cached credentials or opens the
 * authorization dialog. Every login and post runs through the callback's postToGameThread. The
 * access token and its expiry are cached in private shared preferences between runs.
 */
package com.telvinix.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.Facebook;

import org.json.JSONObject;

public class ShareToFacebook {

    private static final String TAG = "facebook";
    private static ShareToFacebookCallback facebookCallback;
    static final String[] PERMISSIONS = new String[] { "publish_stream" };
    private static String APP_ID;
    static Activity sActivity;
    static Facebook facebook;
    /** Message text that is preset by player in game */
    static String messageToPost;
    private static final String KEY = "facebook-credentials";
    private static final String TOKEN = "access_token";
    private static final String EXPIRES = "expires_in";
    /**
     * Set by start. When it is false, both share methods do nothing and facebook is never created.
     */
    public static boolean sIsAppInstalled;

    public static void start(Activity activity, String app_id, ShareToFacebookCallback callback) {
        sActivity = activity;
        APP_ID = app_id;
        facebookCallback = callback;
        // This must come after the sActivity assignment, because the package lookup goes through
        // that activity.
        sIsAppInstalled = isFacebookAppInstalled();
        if (sIsAppInstalled) {
            facebook = new Facebook(APP_ID);    
        }
    }

    /**
     * Forwards an activity result to the SDK so that a pending authorize call can finish and reach
     * LoginDialogListener. Like every other client call here, it runs on the game thread.
     */
    public static void authorizeCallback(final int requestCode, final int resultCode, final Intent data) {
        facebookCallback.postToGameThread(new Runnable() {
            
            @Override
            public void run() {
                facebook.authorizeCallback(requestCode, resultCode, data);
            }
        });
    }
  
    public static void setMessageText(String message) {
        messageToPost = message;
    }

    /*
     * Save the access token so that it is "cached" for future use.
     */
    static boolean saveCredentials(Facebook facebook) {
        SharedPreferences.Editor editor = sActivity.getApplicationContext()
                .getSharedPreferences(KEY, Context.MODE_PRIVATE)
                .edit();
        // Read back by restoreCredentials, which uses a null token and an expiry of 0 when nothing
        // has been saved.
        editor.putString(TOKEN, facebook.getAccessToken());
        editor.putLong(EXPIRES, facebook.getAccessExpires());
        return editor.commit();
    }
   
    /*
     * Restore saved credentials.
     */
    private static boolean restoreCredentials(Facebook facebook) {
        SharedPreferences sharedPreferences = sActivity.getApplicationContext()
                .getSharedPreferences(KEY, Context.MODE_PRIVATE);
        facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
        facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
        // The result decides whether LoginRunnable can post directly or must open the
        // authorization dialog.
        return facebook.isSessionValid();
    }

    /**
     * If message text is preset then it will autopost it
     */
    public static void share() {
        if (sIsAppInstalled) {
            if (!facebook.isSessionValid()) {
                loginAndPostToWall();
            }
            else {
                postToWall(messageToPost);
            }
        }
    }

    /**
     * Make login (if necessary) to Facebook and post message text to the wall
     * @param message Text to be posted
     */
    public static void share(String message) {
        if (sIsAppInstalled) {
            Log.e(TAG, "Share. Set text");
            // The message goes into the shared field, not a parameter, because LoginRunnable and
            // LoginDialogListener.onComplete read it only after authentication ends.
            setMessageText(message);
            Log.e(TAG, "Share. Check session");
            if (!facebook.isSessionValid()) {
                Log.d(TAG, "Session is not valid!");
                loginAndPostToWall();
            }
            else {
                Log.d(TAG, "Session is valid!");
                postToWall(messageToPost);
            }            
        }
    }
    
    public static void loginAndPostToWall() {
        facebookCallback.postToGameThread(new LoginRunnable());
    }

    /**
     * The request is built inside the posted runnable, so the blocking call runs on whatever
     * thread postToGameThread uses. message is final so the runnable can capture it.
     */
    public static void postToWall(final String message){ 
        facebookCallback.postToGameThread(new Runnable() {
            
            @Override
            public void run() {
                 Bundle parameters = new Bundle();
                parameters.putString("message", message);
                try {
                    String response = facebook.request("me/feed", parameters,
                        "POST");        
                    Log.d(TAG, "got response: " + response);
                    // A null, empty or literal "false" body counts as blank. Any other body is
                    // parsed as JSON, and an "error" key means failure. A parse failure falls into
                    // the catch. Outcomes are only logged, never returned.
                    if (response == null || response.equals("") || 
                            response.equals("false")) {
                        Log.d(TAG, "Blank response.");
                    } else if (new JSONObject(response).has("error")) {
                        Log.d(TAG, "Failed to post to wall: " + response);
                    } else {
                        Log.d(TAG, "Message posted to your facebook wall!");
                    }
                    } catch(Exception e) {
                        Log.d(TAG, "Failed to post to wall!");
                    e.printStackTrace();
                }
            }
        });
           
    }
    
    /**
     * Asks the package manager about the package named below. A NameNotFoundException means it is
     * not installed. sActivity must already be set.
     */
    public static boolean isFacebookAppInstalled() {
        boolean isInstalled = false;
        try {
            sActivity.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    /*
     * Restores saved credentials or asks the user to log in, then posts the preset message.
     */
    private static class LoginRunnable implements Runnable {

        LoginDialogListener listener;
        
        LoginRunnable() {
            listener = new LoginDialogListener();
        }
        
        @Override
        public void run() {
            // Tries the cached token first. The authorization dialog, whose result goes to
            // listener, opens only when the cached session is not valid.
            if (!restoreCredentials(facebook)) {
                facebook.authorize(sActivity, PERMISSIONS, listener);
            }
            else {
                if (messageToPost != null) {
                    postToWall(messageToPost);
                }
                Log.d(TAG, "Authentication success!");
            }
        }
    }
}
