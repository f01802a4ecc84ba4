package com.telvinix.purchase.nook;

import com.telvinix.purchase.manager.AndroidPurchase;

/**
 * Registered by PurchaseManager; the sources hold no store code for it, so every call keeps
 * AndroidPurchase's defaults.
 */
public final class NookPurchase extends AndroidPurchase {

	/**
	 * The single instance; the private constructor stops any other.
	 */
	public static final NookPurchase instance = new NookPurchase();

	private NookPurchase() {
	}
}
