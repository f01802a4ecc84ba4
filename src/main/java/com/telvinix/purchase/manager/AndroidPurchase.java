/*
 * The purchase flow runs as follows: PurchaseManager registers a store, then calls the public
 * init, which fills the static activity, post callback and debug flag shared by all stores before
 * calling the store's own init. The game's requests (unlock, restore, consume and so on) and the
 * lifecycle calls are then forwarded to the store. The store's results go back through the report
 * methods, and each of these calls a static PurchaseManager method of the same name. A store
 * subclass overrides only what its store supports, so the rest keeps these no-op defaults.
 */
package com.telvinix.purchase.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telvinix.GameActivity;
import com.telvinix.PostCallback;
import com.telvinix.message.PurchaseMessage;

import java.util.Map;

/**
 * A store backend: PurchaseManager hands the calls of the game to the one chosen in the settings,
 * and the store reports back through onSuccessfull, onFail, onAlreadyPurchased and
 * responseProductInfo. Every call does nothing unless the store overrides it.
 */
public abstract class AndroidPurchase {

	/**
	 * Static, so every store shares the one activity and callback; the last init sets them for
	 * all.
	 */
	protected static Activity sActivity;
	protected static PostCallback sPostCallback;
	/**
	 * toggleDebugPurchase on any store sets this shared flag for every store.
	 */
	protected static boolean sIsDebug;

	public void register(String name) {
		PurchaseManager.addPurchaseInstance(name, this);
	}

	public void init(GameActivity activity, Map<String, String> params) {
		sActivity = activity.getActivity();
		// Both fields are set before the subclass's init runs, so that init can use them.
		sPostCallback = activity.getCallback();
		init(params);
	}

	protected void init(Map<String, String> params) {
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

	public void onRestart() {
	}

	public void onDestroy() {
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onNewIntent(Intent intent) {
	}

	public void unlock(Map<String, String> values) {
	}

	public void restore(Map<String, String> values) {
	}

	public void purchaseCurrency(Map<String, String> values) {
	}

	public boolean isPurchased(String sku) {
		// A store that does not override this reports every SKU as not purchased.
		return false;
	}

	public void consume(String sku) {
	}

	public void queryPurchaseInfo(String sku) {
	}

	public void refreshPurchasesInfo() {
	}

	public void onEvent(String eventName, Map<String, String> values) {
	}

	public void goToShop() {
	}

	public void toggleDebugPurchase(boolean enabled) {
		sIsDebug = enabled;
	}

	/**
	 * The report methods are not static, so a store calls them on itself and PurchaseManager hears
	 * the result on whatever thread the store uses.
	 */
	public void onSuccessfull(String sku) {
		PurchaseManager.onSuccessfull(sku);
	}

	public void onSuccessfull(String sku, PurchaseMessage message) {
		PurchaseManager.onSuccessfull(sku, message);
	}

	public void onFail(String sku, int error) {
		PurchaseManager.onFail(sku, error);
	}

	public void onFail(String sku, int error, PurchaseMessage message) {
		PurchaseManager.onFail(sku, error, message);
	}

	public void onAlreadyPurchased(String sku) {
		PurchaseManager.onAlreadyPurchased(sku);
	}

	public void responseProductInfo(String sku, Map<String, String> product) {
		PurchaseManager.responseProductInfo(sku, product);
	}
}
