package com.telvinix.purchase.googlev3;

import com.telvinix.purchase.manager.AndroidPurchase;

/**
 * Registered by PurchaseManager; the sources hold no store code for it, so every call keeps
 * AndroidPurchase's defaults.
 */
public final class GoogleV3Purchase extends AndroidPurchase {

	/**
	 * The one shared instance; the private constructor prevents others.
	 */
	public static final GoogleV3Purchase instance = new GoogleV3Purchase();

	private GoogleV3Purchase() {
	}
}
