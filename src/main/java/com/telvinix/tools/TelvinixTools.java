/*
 * Builds tool wrappers from the child elements of a tools element, then passes each lifecycle
 * call, back press and purchase message to every wrapper still held, in the element's order.
 * Construction runs each wrapper's load and initApplication. onCreate must come later: it stores
 * the game activity, runs init on each wrapper with its element, drops any that throw, and only
 * then calls onCreate on the rest. Links open from the activity once onCreate has run, and from
 * the application before that.
 */
package com.telvinix.tools;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.telvinix.GameActivity;
import com.telvinix.TelvinixException;
import com.telvinix.diag.Log;
import com.telvinix.message.PurchaseMessage;
import com.telvinix.purchase.manager.PurchaseOperationListener;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The wrappers the settings' tools element names, loaded at the application's start, and the
 * lifecycle and purchase messages handed on to each of them.
 */
public class TelvinixTools implements PurchaseOperationListener {

    private static final String TAG = "TelvinixTools";

    private final Application mApplication;
    private final String mId;
    /**
     * Insertion order keeps every broadcast in the tools element's document order; each wrapper's
     * own element is kept here for init in onCreate.
     */
    private final Map<TelvinixWrapper, Node> mWrappers = new LinkedHashMap<TelvinixWrapper, Node>();
    /**
     * Null until onCreate; startView and TelvinixWrapper.getContext fall back on the application
     * while it is null.
     */
    private GameActivity mGameActivity;

    /**
     * Builds, loads and initialises for the application each wrapper that the tools element
     * names; one that fails is logged and dropped.
     */
    public TelvinixTools(Application application, Element tools) {
        mApplication = application;
        mId = tools.getAttribute("id");
        // Walks direct children only; text and comment nodes are skipped just below.
        for (Node node = tools.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            String name = node.getNodeName();
            try {
                // A null result means the name is unknown: the wrapper is skipped with a warning
                // rather than an error.
                TelvinixWrapper wrapper = WrappersConstructor.build(name, this);
                if (wrapper == null) {
                    Log.w(TAG, "Unknown wrapper " + name);
                    continue;
                }
                wrapper.load();
                wrapper.initApplication(node);
                // Stored only after load and initApplication both succeed. Only TelvinixException
                // is caught, so any other exception ends the constructor.
                mWrappers.put(wrapper, node);
                Log.i(TAG, "Loaded wrapper " + name);
            } catch (TelvinixException e) {
                Log.e(TAG, "Wrapper " + name + " failed to load, dropped");
            }
        }
    }

    public void onCreateApplication() {
        for (TelvinixWrapper wrapper : wrappers()) {
            wrapper.onCreateApplication();
        }
    }

    /**
     * Hands the wrappers their game activity: each is initialised from its element, then created.
     */
    public void onCreate(GameActivity gameActivity, Bundle savedInstanceState) {
        mGameActivity = gameActivity;
        // Iterates a copy of the entries because the loop removes failed wrappers; removing from
        // the LinkedHashMap while iterating its own entry set would throw
        // ConcurrentModificationException.
        for (Map.Entry<TelvinixWrapper, Node> entry : new ArrayList<Map.Entry<TelvinixWrapper, Node>>(mWrappers.entrySet())) {
            String name = entry.getValue().getNodeName();
            try {
                entry.getKey().init(entry.getValue());
                Log.i(TAG, "Initialised wrapper " + name);
            } catch (TelvinixException e) {
                Log.e(TAG, "Wrapper " + name + " failed to initialise, dropped");
                mWrappers.remove(entry.getKey());
            }
        }
        // Runs only after every init call, so a wrapper dropped above never gets onCreate, and all
        // survivors are initialised before any is created.
        for (TelvinixWrapper wrapper : wrappers()) {
            wrapper.onCreate(savedInstanceState);
        }
    }

    public void onStart() {
        for (TelvinixWrapper wrapper : wrappers()) {
            wrapper.onStart();
        }
    }

    public void onResume() {
        for (TelvinixWrapper wrapper : wrappers()) {
            wrapper.onResume();
        }
    }

    public void onPause() {
        for (TelvinixWrapper wrapper : wrappers()) {
            wrapper.onPause();
        }
    }

    public void onStop() {
        for (TelvinixWrapper wrapper : wrappers()) {
            wrapper.onStop();
        }
    }

    public void onDestroy() {
        for (TelvinixWrapper wrapper : wrappers()) {
            wrapper.onDestroy();
        }
    }

    /**
     * Returns true when a wrapper consumed the back press.
     */
    public boolean onBackPressed() {
        // Stops at the first wrapper that returns true, so wrappers later in element order never
        // see that press.
        for (TelvinixWrapper wrapper : wrappers()) {
            if (wrapper.onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void OnPurchaseOperationComplete(PurchaseMessage message) {
        for (TelvinixWrapper wrapper : wrappers()) {
            wrapper.processMessage(message);
        }
    }

    /**
     * Returns the loaded wrapper of the class that the id stands for, or null.
     */
    @SuppressWarnings("unchecked")
    public <T extends TelvinixWrapper> T getWrapper(String id) {
        // Compares exact classes with ==, so an instance of a subclass does not match; the first
        // match in element order is returned. The cast is unchecked, so a wrong T fails at the
        // caller's assignment.
        Class<? extends TelvinixWrapper> wrapperClass = WrappersConstructor.getClassForName(id);
        for (TelvinixWrapper wrapper : wrappers()) {
            if (wrapper.getClass() == wrapperClass) {
                return (T) wrapper;
            }
        }
        return null;
    }

    public String getId() {
        return mId;
    }

    public void openURL(String url) {
        startView(Uri.parse(url));
    }

    public void openMarketPage(String packageName) {
        startView(Uri.parse("market://details?id=" + packageName));
    }

    private void startView(Uri uri) {
        // Before onCreate there is no activity, so the application starts the view. Starting an
        // activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, which is added below
        // in that case only.
        Context context = mGameActivity != null ? mGameActivity.getActivity() : mApplication;
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (mGameActivity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Package-private: TelvinixWrapper reads the application and the game activity through its
     * TelvinixTools reference.
     */
    Application getApplication() {
        return mApplication;
    }

    GameActivity getGameActivity() {
        return mGameActivity;
    }

    /**
     * A snapshot list, so the broadcast loops do not iterate the map itself.
     */
    private List<TelvinixWrapper> wrappers() {
        return new ArrayList<TelvinixWrapper>(mWrappers.keySet());
    }
}
