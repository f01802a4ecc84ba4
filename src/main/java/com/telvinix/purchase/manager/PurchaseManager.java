/*
 * Picks one store backend by the name in the settings XML node and forwards lifecycle events and
 * store requests to it. Backends report results back through the static on* methods, which post
 * the matching native callback onto the game thread and tell any registered Java listeners. Store
 * requests from the game are posted to the main thread. init must run before any result or request
 * method, because sPostCallback is only set there and those methods use it without a check. When
 * no backend matched the name, every forwarding method does nothing.
 */
package com.telvinix.purchase.manager;

import android.content.Intent;
import android.os.Bundle;

import com.telvinix.GameActivity;
import com.telvinix.PostCallback;
import com.telvinix.Utils;
import com.telvinix.diag.Log;
import com.telvinix.message.PurchaseMessage;
import com.telvinix.purchase.amazon.AmazonPurchase;
import com.telvinix.purchase.googlev3.GoogleV3Purchase;
import com.telvinix.purchase.naver.NaverPurchase;
import com.telvinix.purchase.nokia.NokiaPurchase;
import com.telvinix.purchase.nook.NookPurchase;
import com.telvinix.purchase.playphone.PlayphonePurchase;
import com.telvinix.purchase.samsung.SamsungPurchase;
import com.telvinix.purchase.wizq.WizQPurchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class PurchaseManager {

	private static final String TAG = "TelvinixPurchaseManager";

	/**
	 * Listeners told about each success and failure that carries a PurchaseMessage;
	 * addPurchaseListener keeps each listener at most once.
	 */
	private static ArrayList<PurchaseOperationListener> sPurchaseListeners = new ArrayList<PurchaseOperationListener>();

	/**
	 * Backends keyed by store name, filled through addPurchaseInstance; a second put under the
	 * same name replaces the first.
	 */
	private static Map<String, AndroidPurchase> sPurchaseMap = new HashMap<String, AndroidPurchase>();
	/**
	 * The single active backend; it stays null when the name is missing or unknown, and
	 * isPurchased then returns false.
	 */
	private static AndroidPurchase sPurchase;

	/**
	 * Thread hop used to run native callbacks on the game thread and store requests on the main
	 * thread.
	 */
	private static PostCallback sPostCallback;

	// Register every known store provider under the name used in the settings XML
	static {
		AmazonPurchase.instance.register("Amazon");
		GoogleV3Purchase.instance.register("GooglePlay");
		PlayphonePurchase.instance.register("Playphone");
		WizQPurchase.instance.register("WizQ");
		SamsungPurchase.instance.register("Samsung");
		NookPurchase.instance.register("Nook");
		NokiaPurchase.instance.register("Nokia");
		NaverPurchase.instance.register("Naver");
	}

	private PurchaseManager() {}

	public static void init(GameActivity activity, Node purchaseNode) {
	
		sPostCallback = activity.getCallback();
		
		NamedNodeMap attributes = purchaseNode.getAttributes();

		// A missing name attribute leaves this default in place for the lookup below.
		String purchaseName = "";
		Node purchaseNameNode = attributes.getNamedItem("name");
		if (purchaseNameNode != null) {
			purchaseName = purchaseNameNode.getNodeValue();
		}
		
		// The lookup is exact and case-sensitive, so "googleplay" does not match "GooglePlay"; an
		// unknown name also clears any backend chosen by an earlier init.
		sPurchase = sPurchaseMap.get(purchaseName);
		if (sPurchase != null) {
			sPurchase.init(activity, Utils.parametersFromXmlNode(purchaseNode));
			Log.i(TAG, "Initialised purchase " + purchaseName);
		} else {
			Log.w(TAG, "Unknown purchase " + purchaseName);
		}

		// Boolean.parseBoolean accepts only "true" in any case, so "1" or "yes" leave debug off;
		// the flag is applied after the backend's own init and only reaches a matched backend.
		boolean isDebug = false;
		Node isDebugNode = attributes.getNamedItem("debug");
		if (isDebugNode != null) {
			isDebug = Boolean.parseBoolean(isDebugNode.getNodeValue());
		}
		toggleDebugPurchase(isDebug);
	}

	public static void onCreate(Bundle savedInstanceState) {
		if (sPurchase != null) {
			sPurchase.onCreate(savedInstanceState);
		}
	}

	public static void onResume() {
		if (sPurchase != null) {
			sPurchase.onResume();
		}
	}
	
	public static void onPause() {
		if (sPurchase != null) {
			sPurchase.onPause();
		}
	}
	
	public static void onStart() {
		if (sPurchase != null) {
			sPurchase.onStart();
		}
	}
	
	public static void onStop() {
		if (sPurchase != null) {
			sPurchase.onStop();
		}
	}
	
	public static void onDestroy() {
		if (sPurchase != null) {
			sPurchase.onDestroy();
		}
	}
	
	public static void onRestart() {
		if (sPurchase != null) {
			sPurchase.onRestart();
		}
	}
	
	public static void onNewIntent(Intent intent) {
		if (sPurchase != null) {
			sPurchase.onNewIntent(intent);
		}
	}
	
	public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (sPurchase != null) {
			sPurchase.handleActivityResult(requestCode, resultCode, data);
		}
	}

	public static void addPurchaseInstance(String purchaseName, AndroidPurchase purchase) {
		sPurchaseMap.put(purchaseName, purchase);
	}

	/**
	 * May be called from any backend thread; the native callback runs later on the game thread,
	 * and it sees the map as it is at that time, not as it was when this was called.
	 */
	public static void onCustomBillingResponse(final Map<String, String> responses) {
        sPostCallback.postToGameThread(new Runnable() {
            @Override
            public void run() {
				OnCustomBillingResponse(responses);
            }
        });
	}
	
	public static void onSuccessfull(final String sku) {
		onSuccessfull(sku, null);
	}
	
	/**
	 * The native callback is deferred but the listeners run at once on the caller's thread, so
	 * they normally finish before OnSuccessfull. message may be null, since the one-argument
	 * overload passes null.
	 */
	public static void onSuccessfull(final String sku, PurchaseMessage message) {
        sPostCallback.postToGameThread(new Runnable() {
            @Override
            public void run() {
    			OnSuccessfull(sku);
            }
        });

		for (PurchaseOperationListener purchaseListener : sPurchaseListeners) {
			purchaseListener.OnPurchaseOperationComplete(message);
		}
	}
	
	/**
	 * Implemented in native code and invoked only from runnables posted to the game thread.
	 */
	private native static void OnCustomBillingResponse(Map<String, String> responses); 
	private native static void OnSuccessfull(String sku);
	
	public static void onFail(final String sku, final int error) {
		onFail(sku, error, null);
	}
	
	/**
	 * Same order as onSuccessfull: native OnFail is posted, then listeners run right away with a
	 * message that may be null.
	 */
	public static void onFail(final String sku, final int error, PurchaseMessage message) {
        sPostCallback.postToGameThread(new Runnable() {
            @Override
            public void run() {
    			OnFail(sku, error);
            }
        });
		
		for (PurchaseOperationListener purchaseListener : sPurchaseListeners) {
			purchaseListener.OnPurchaseOperationComplete(message);
		}
	}
	
	private native static void OnFail(String sku, int error);
	
	/**
	 * Unlike success and failure, this sends nothing to the Java listeners.
	 */
	public static void onAlreadyPurchased(final String sku) {
        sPostCallback.postToGameThread(new Runnable() {
            @Override
            public void run() {
    			OnAlreadyPurchased(sku);
            }
        });
	}
	
	private native static void OnAlreadyPurchased(String sku);

	public static void responseProductInfo(final String sku, final Map<String, String> product) {
        sPostCallback.postToGameThread(new Runnable() {
            @Override
            public void run() {
                ResponseProductInfo(sku, product);
            }
        });
	}
	
	private native static void ResponseProductInfo(String sku, Map<String, String> product);

	/**
	 * sPurchase is checked now but read again when the runnable runs on the main thread.
	 */
	public static void refreshPurchasesInfo() {
		if (sPurchase != null) {
	        sPostCallback.postToMainThread(new Runnable() {
	            @Override
	            public void run() {
	            	sPurchase.refreshPurchasesInfo();
	            }
	        });
		}
	}
	
	public static void queryPurchaseInfo(final String sku) {
		if (sPurchase != null) {
	        sPostCallback.postToMainThread(new Runnable() {
	            @Override
	            public void run() {
	            	sPurchase.queryPurchaseInfo(sku);
	            }
	        });
		}
	}
	
	public static void unlock(final Map<String, String> values) {
		if (sPurchase != null) {
	        sPostCallback.postToMainThread(new Runnable() {
	            @Override
	            public void run() {
	            	sPurchase.unlock(values);
	            }
	        });
		}
	}
	
	public static void restore(final Map<String, String> values) {
		if (sPurchase != null) {
	        sPostCallback.postToMainThread(new Runnable() {
	            @Override
	            public void run() {
	            	sPurchase.restore(values);
	            }
	        });
		}
	}
	
	public static void purchaseCurrency(final Map<String, String> values) {
		if (sPurchase != null) {
	        sPostCallback.postToMainThread(new Runnable() {
	            @Override
	            public void run() {
	            	sPurchase.purchaseCurrency(values);
	            }
	        });
		}
	}

	/**
	 * Answers right away on the calling thread instead of being posted.
	 */
	public static boolean isPurchased(String sku) {
		return ((sPurchase != null) && (sPurchase.isPurchased(sku)));
	}
	
	public static void consume(final String sku) {
		if (sPurchase != null) {
	        sPostCallback.postToMainThread(new Runnable() {
	            @Override
	            public void run() {
	            	sPurchase.consume(sku);
	            }
	        });
		}
	}
	
	/**
	 * Runs on the caller's thread; init also calls it with the parsed debug flag.
	 */
	public static void toggleDebugPurchase(boolean enabled) {
		if (sPurchase != null) {
			sPurchase.toggleDebugPurchase(enabled);
		}
	}

	public static void onEvent(String eventName, Map<String, String> values) {
		if (sPurchase != null) {
			sPurchase.onEvent(eventName, values);
		}
	}

	public static void goToShop() {
		if (sPurchase != null) {
			sPurchase.goToShop();
		}
	}

	/**
	 * contains uses equals, so adding the same listener twice keeps one entry; removing a listener
	 * that was never added changes nothing.
	 */
	public static void addPurchaseListener(PurchaseOperationListener purchaseListener) {
		if (!sPurchaseListeners.contains(purchaseListener)) {
			sPurchaseListeners.add(purchaseListener);
		}
	}

	public static void removePurchaseListener(PurchaseOperationListener purchaseListener) {
		sPurchaseListeners.remove(purchaseListener);
	}
}
