package com.telvinix.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.telvinix.GameActivity;
import com.telvinix.TelvinixException;
import com.telvinix.Utils;
import com.telvinix.message.PurchaseMessage;

import org.w3c.dom.Node;

/**
 * The base of every tool wrapper: the application and activity lifecycle the start hands on, all
 * empty by default, and access to the app, the game activity and the tools.
 */
public abstract class TelvinixWrapper {

    /**
     * Set through setTelvinixTools; every accessor below needs it set first.
     */
    private TelvinixTools mTelvinixTools;

    /**
     * TelvinixTools calls load, then initApplication, later init and onCreate once the activity
     * exists; a TelvinixException from load, initApplication or init drops the wrapper.
     */
    public void load() throws TelvinixException {
    }

    public void initApplication(Node node) throws TelvinixException {
    }

    public void onCreateApplication() {
    }

    public void init(Node node) throws TelvinixException {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /**
     * Returns true when the wrapper consumed the back press.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void processMessage(PurchaseMessage message) {
    }

    /**
     * The game activity once the start has handed it, else the application.
     */
    public Context getContext() {
        GameActivity gameActivity = getGameActivity();
        return gameActivity != null ? gameActivity.getActivity() : getApplicationContext();
    }

    public Context getApplicationContext() {
        return mTelvinixTools.getApplication();
    }

    public GameActivity getGameActivity() {
        return mTelvinixTools.getGameActivity();
    }

    public String getStringResource(String name) {
        return Utils.getStringResource(getApplicationContext(), name);
    }

    public void runOnUiThread(Runnable runnable) {
        // Callable only once the game activity is handed over; before then getGameActivity returns
        // null.
        Activity activity = getGameActivity().getActivity();
        activity.runOnUiThread(runnable);
    }

    public TelvinixTools getTelvinixTools() {
        return mTelvinixTools;
    }

    public void setTelvinixTools(TelvinixTools telvinixTools) {
        mTelvinixTools = telvinixTools;
    }
}
