/*
 * Static facade that forwards lifecycle, activity-result, catalog and availability calls to one
 * provider chosen at `init`. The static block calls `register` on each provider singleton with its
 * name. `init` picks the entry in `sOffersMap` matching the settings node's name attribute, and
 * every later call goes to that provider or does nothing if none matched. In debug mode, catalog
 * requests open `TestOfferActivity`, and its result is reported directly instead of through the
 * provider. Rewards reach native code through `offerInstalled`, which posts to the game thread.
 */
package com.telvinix.offers.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.telvinix.GameActivity;
import com.telvinix.PostCallback;
import com.telvinix.Utils;
import com.telvinix.offers.adcolony.AdColonyOffers;
import com.telvinix.offers.fyber.FyberOffers;
import com.telvinix.offers.getjar.GetJarOffers;
import com.telvinix.offers.sponsorpay.SponsorPayOffers;
import com.telvinix.offers.supersonic.SupersonicOffers;
import com.telvinix.offers.unityads.UnityAdsOffers;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class OffersManager {
    private static Activity sActivity;
    private static PostCallback sPostCallback;
    /**
     * Null when the configured name matches no registered provider; every forwarding method then
     * does nothing.
     */
    private static AndroidOffers sOffers;
    /**
     * When true, catalogs, availability checks and activity results bypass the provider and use
     * the test activity.
     */
    private static boolean sDebugMode = false;

    private static Map<String, AndroidOffers> sOffersMap = new HashMap<>();

    /**
     * Item id chosen by the last `openFakeCatalog` call; reported as the reward when the test
     * activity returns.
     */
    public static String mDebugItem;

    static {
        // Register offers providers
        SponsorPayOffers.instance.register("SponsorPay");
        GetJarOffers.instance.register("GetJar");
        UnityAdsOffers.instance.register("UnityAds");
        AdColonyOffers.instance.register("AdColony");
        SupersonicOffers.instance.register("Supersonic");
        FyberOffers.instance.register("Fyber");
    }

    private OffersManager() {
    }

    public static void init(GameActivity gameActivity, Node settings) {

        sActivity = gameActivity.getActivity();
        // `offerInstalled` and the catalog methods use this callback, so `init` must run before
        // them.
        sPostCallback = gameActivity.getCallback();

        // look up the configured provider
        String providerName = "";
        NamedNodeMap attrs = settings.getAttributes();
        Node attr = attrs.getNamedItem("name");
        if (attr != null) {
            providerName = attr.getNodeValue();
        }

        // An unregistered provider name leaves `sOffers` null, so no provider `init` is called.
        sOffers = sOffersMap.get(providerName);
        if (sOffers != null) {
            sOffers.init(gameActivity, Utils.parametersFromXmlNode(settings));
        }

        boolean debug = false;
        attr = attrs.getNamedItem("debug");
        if (attr != null) {
            // `Boolean.parseBoolean` enables debug only for "true", ignoring case; any other value
            // disables it.
            debug = Boolean.parseBoolean(attr.getNodeValue());
        }

        // Runs on every `init`, so the chosen provider also receives the debug flag.
        toggleDebugOffers(debug);
    }

    public static void onCreate(Bundle savedInstanceState) {
        if (sOffers != null) {
            sOffers.onCreate(savedInstanceState);
        }
    }

    public static void onResume() {
        if (sOffers != null) {
            sOffers.onResume();
        }
    }

    public static void onPause() {
        if (sOffers != null) {
            sOffers.onPause();
        }
    }

    public static void onStart() {
        if (sOffers != null) {
            sOffers.onStart();
        }
    }

    public static void onStop() {
        if (sOffers != null) {
            sOffers.onStop();
        }
    }

    public static void onDestroy() {
        if (sOffers != null) {
            sOffers.onDestroy();
        }
    }

    public static void onRestart() {
        if (sOffers != null) {
            sOffers.onRestart();
        }
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // In debug mode every result is treated as coming from the test activity, whatever the
        // request code, and the provider never sees it.
        if (sDebugMode) {
            /*
             * Callback from TestOfferActivity.java ("com.telvinix.offers.manager" package) returns the offers earn amount.
             */
            if (resultCode != Activity.RESULT_CANCELED) {

                if ((intent != null) && (resultCode == Activity.RESULT_OK)) {
                    if (mDebugItem != null && mDebugItem.length() > 0) {
                        String resValue = intent.getStringExtra(TestOfferActivity.DEBUG_RESULT_CODE);

                        sPostCallback.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(sActivity, "Getting '" + mDebugItem + "'", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        });

                        double res = 0;
                        try {
                            // A missing or unparseable value leaves the reward at 0; for example,
                            // "25" gives 25.0.
                            res = Double.parseDouble(resValue);
                        } catch (Exception ignored) {
                        }

                        // Reported even when the parsed amount is 0.
                        offerInstalled(mDebugItem, res);
                    }
                }
            }
        } else {
            if (sOffers != null) {
                sOffers.handleActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    public static void addOffersInstance(String providerName, AndroidOffers offersImpl) {
        sOffersMap.put(providerName, offersImpl);
    }

    public static void offerInstalled(final String id, final double count) {
        // The native callback always runs on the game thread, whatever thread calls this.
        sPostCallback.postToGameThread(new Runnable() {
            @Override
            public void run() {
                OffersManager.OnOfferInstalled(id, count);
            }
        });
    }

    public static boolean isAvailable(Map<String, String> parameters) {
        if (sDebugMode) {
            return true;
        }

        return (sOffers != null) ? sOffers.isAvailable(parameters) : false;
    }

    public static void openCatalog(final Map<String, String> parameters) {
        if (sDebugMode) {
            openFakeCatalog(parameters);
            return;
        }

        sPostCallback.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // Reads `sOffers` once, then synchronizes on that provider so concurrent catalog
                // calls to it run one at a time.
                final AndroidOffers offers = sOffers;
                if (offers != null) {
                    synchronized (offers) {
                        offers.openCatalog(parameters);
                    }
                }
            }
        });
    }

    public static void openFakeCatalog(Map<String, String> parameters) {
        boolean isCurrency = ( parameters.get("isCurrency") != null && parameters.get("isCurrency").compareTo("true") == 0 );
        // Currency offers are keyed by `appId` and items by `itemId`. If the chosen key is absent,
        // `mDebugItem` becomes null and nothing is launched.
        mDebugItem = ( isCurrency ) ? parameters.get("appId") : parameters.get("itemId");

        if (mDebugItem != null) {
            sPostCallback.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(sActivity, TestOfferActivity.class);
                    intent.putExtra("isCurrency", isCurrency);
                    // Request code 0 is never checked, because debug-mode `handleActivityResult`
                    // ignores request codes.
                    sActivity.startActivityForResult(intent, 0);
                }
            });
        }
    }

    public static void toggleDebugOffers(boolean debug) {
        sDebugMode = debug;
        if (sOffers != null) {
            sOffers.toggleDebugOffers(debug);
        }
    }

    // Notifies native code that an offer was installed
    private static native void OnOfferInstalled(String id, double earnCount);
}
