package com.telvinix.purchase.samsung;

import com.telvinix.purchase.manager.AndroidPurchase;

/**
 * Registered by PurchaseManager; the sources hold no store code for it, so every call keeps
 * AndroidPurchase's defaults.
 */
public final class SamsungPurchase extends AndroidPurchase {

	/**
	 * The only instance; the private constructor below prevents any other.
	 */
	public static final SamsungPurchase instance = new SamsungPurchase();

	private SamsungPurchase() {
	}
}
