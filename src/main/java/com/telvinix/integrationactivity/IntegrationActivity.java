/*
 * Builds an empty FrameLayout as the game's view and starts a dedicated HandlerThread for game
 * work. It then initialises the tools loaded by the application, followed by the offers and
 * purchase managers, each from its own element in the settings. Each lifecycle callback is
 * forwarded in a fixed order to the tools (when loaded), OffersManager and PurchaseManager, with
 * some wrappers called in between. Activity results go to both managers, and to the Facebook share
 * when the app is installed. The inner Callback is the single object given to collaborators, and
 * it routes posted work to the UI thread or the game thread's handler.
 */
package com.telvinix.integrationactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.FrameLayout;

import com.telvinix.FortumoBillingCallback;
import com.telvinix.GameActivity;
import com.telvinix.PlayPhoneWrapper;
import com.telvinix.PostCallback;
import com.telvinix.SponsorPayWrapper;
import com.telvinix.diag.Log;
import com.telvinix.facebook.ShareToFacebook;
import com.telvinix.facebook.ShareToFacebookCallback;
import com.telvinix.offers.manager.OffersManager;
import com.telvinix.purchase.manager.PurchaseManager;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tstore.TStoreCallback;

import org.w3c.dom.Element;

import java.io.File;

/**
 * The game's activity: its view, its game thread, and the lifecycle handed on to the tools,
 * the purchases and the offers.
 */
public class IntegrationActivity extends Activity implements GameActivity {

    private FrameLayout mView;
    private HandlerThread mGameThread;
    /**
     * Bound to the game thread's looper; every postToGameThread call queues on this handler.
     */
    private Handler mGameHandler;
    private final Callback mCallback = new Callback();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = new FrameLayout(this);
        setContentView(mView);
        mGameThread = new HandlerThread("GameThread");
        // The thread must be started before getLooper, which returns null for an unstarted thread
        // and otherwise blocks until the looper exists.
        mGameThread.start();
        mGameHandler = new Handler(mGameThread.getLooper());
        TelvinixTools tools = getTelvinixTools();
        if (tools != null) {
            tools.onCreate(this, savedInstanceState);
            // The tools are registered with PurchaseManager as a purchase listener, so they hear
            // completed purchase operations.
            PurchaseManager.addPurchaseListener(tools);
        }
        // Null when the settings failed to load or have no offers element; OffersManager is then
        // never initialised, but its lifecycle methods below are still called.
        Element offers = ((IntegrationApplication) getApplication()).getSettingsElement("offers");
        if (offers != null) {
            OffersManager.init(this, offers);
            OffersManager.onCreate(savedInstanceState);
            Log.i("IntegrationActivity", "Offers initialised: " + offers.getAttribute("name"));
        }
        Element purchase = ((IntegrationApplication) getApplication()).getSettingsElement("purchase");
        if (purchase != null) {
            PurchaseManager.init(this, purchase);
        }
        // Runs whether or not a purchase element was found, like every other PurchaseManager
        // lifecycle call here.
        PurchaseManager.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getTelvinixTools() != null) {
            getTelvinixTools().onStart();
        }
        OffersManager.onStart();
        PurchaseManager.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        OffersManager.onRestart();
        PurchaseManager.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getTelvinixTools() != null) {
            getTelvinixTools().onResume();
        }
        OffersManager.onResume();
        SponsorPayWrapper.onResume(this);
        PlayPhoneWrapper.onResume(this);
        PurchaseManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getTelvinixTools() != null) {
            getTelvinixTools().onPause();
        }
        OffersManager.onPause();
        PlayPhoneWrapper.onPause();
        PurchaseManager.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (getTelvinixTools() != null) {
            getTelvinixTools().onStop();
        }
        OffersManager.onStop();
        PurchaseManager.onStop();
    }

    @Override
    protected void onDestroy() {
        if (getTelvinixTools() != null) {
            getTelvinixTools().onDestroy();
        }
        OffersManager.onDestroy();
        PurchaseManager.onDestroy();
        // quitSafely lets messages that are already due finish; anything posted afterwards through
        // postToGameThread is not run.
        mGameThread.quitSafely();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both managers see every activity result; which request codes each one acts on is decided
        // inside the managers.
        OffersManager.handleActivityResult(requestCode, resultCode, data);
        PurchaseManager.handleActivityResult(requestCode, resultCode, data);
        // The Facebook callback is used only when the share code found the Facebook app installed.
        if (ShareToFacebook.sIsAppInstalled) {
            ShareToFacebook.authorizeCallback(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PurchaseManager.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // The tools get the back key first; when they report it handled (true), the default
        // behaviour, finishing the activity, is skipped.
        if (getTelvinixTools() == null || !getTelvinixTools().onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public PostCallback getCallback() {
        return mCallback;
    }

    /**
     * The game thread, on which postToGameThread runs its work.
     */
    public HandlerThread getGameThread() {
        return mGameThread;
    }

    private TelvinixTools getTelvinixTools() {
        return ((IntegrationApplication) getApplication()).getTelvinixTools();
    }

    /**
     * One object serves four callback interfaces, so posting, sharing, TStore and Fortumo billing
     * all reach this same activity.
     */
    private class Callback implements PostCallback, ShareToFacebookCallback, TStoreCallback,
            FortumoBillingCallback {

        @Override
        public Activity getActivity() {
            return IntegrationActivity.this;
        }

        @Override
        public File getExternalDir() {
            // getExternalFilesDir(null) can return null when external storage is unavailable, so
            // callers must handle a null directory.
            return getExternalFilesDir(null);
        }

        @Override
        public void postToMainThread(Runnable runnable) {
            runOnUiThread(runnable);
        }

        @Override
        public void postToGameThread(Runnable runnable) {
            // Returns without running the task if the game thread has already quit in onDestroy.
            mGameHandler.post(runnable);
        }
    }
}
