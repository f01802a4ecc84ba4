// Stand-in for the T store in-app purchase library (com.feelingk.iap), written from the project's
// calls (TStore, TStoreActivity). The store answers unpaid: the purchase dialog is cancelled unless a test
// called setNextPurchaseSucceeds(true). Items bought are remembered for their item auth.
package com.feelingk.iap;

import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

import java.util.HashSet;
import java.util.Set;

public class IAPLib {

	public interface OnClientListener {
		Boolean onItemQueryComplete();
		void onWholeQuery(ItemAuth[] ret);
		void onPurchaseDismiss();
		void onItemPurchaseComplete();
		void onItemAuthInfo(ItemAuthInfo data);
		void onItemUseQuery(ItemUse data);
		void onError(int errId, int errParam);
		void onDlgError();
		void onDlgPurchaseCancel();
		void onJoinDialogCancel();
		void onDlgAutoPurchaseInfoCancel();
	}

	private static boolean sNextPurchaseSucceeds;
	static final Set<String> sPurchased = new HashSet<String>();

	/** A test's call: the next purchase dialog ends paid. */
	public static void setNextPurchaseSucceeds(boolean succeeds) {
		sNextPurchaseSucceeds = succeeds;
	}

	static synchronized boolean takeNextPurchase() {
		boolean paid = sNextPurchaseSucceeds;
		sNextPurchaseSucceeds = false;
		return paid;
	}
}
