package com.telvinix.purchase.playphone;

import com.telvinix.purchase.manager.AndroidPurchase;

/**
 * Registered by PurchaseManager; the sources hold no store code for it, so every call keeps
 * AndroidPurchase's defaults.
 */
public final class PlayphonePurchase extends AndroidPurchase {

	/**
	 * The only instance; the private constructor below prevents any other.
	 */
	public static final PlayphonePurchase instance = new PlayphonePurchase();

	private PlayphonePurchase() {
	}
}
