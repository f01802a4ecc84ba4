/*
 * Connects the purchase manager to the Naver store through NIAPHelper. init builds the helper with
 * a key read from string resources, and unlock or purchaseCurrency starts a payment. A paid
 * product is recorded in purchasedProducts and consumed at once, and only a successful consume
 * reports success upward. queryPurchaseInfo fetches store details and reports one price entry per
 * valid product. In debug mode, failed payments and failed consumes are turned into a success for
 * the fixed test SKU.
 */
package com.telvinix.purchase.naver;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.naver.android.appstore.iap.InvalidProduct;
import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.NIAPHelperException;
import com.naver.android.appstore.iap.Product;
import com.naver.android.appstore.iap.Purchase;
import com.telvinix.Utils;
import com.telvinix.purchase.manager.AndroidPurchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NaverPurchase extends AndroidPurchase {

	private static final String TAG = "TelvinixNaverPurchase";
	
	/**
	 * Fixed product code used only by the debug paths.
	 */
	private static final String TEST_SKU = "1000014476";
	/**
	 * Sample purchase record parsed with the IAP key when debug mode turns a failed payment into a
	 * test purchase.
	 */
	private static final String TEST_PURCAHSE_JSON = "{\"paymentSeq\": \"abc\",\"purchaseToken\": \"abc\",\"purchaseType\": \"APPROVED\",\"environment\": \"REAL\",\"packageName\": \"com.example.farmfrenzy3.icedomain.naver\",\"appName\": \"Farm Frenzy 3. American Pie\",\"productCode\": \"1000014476\",\"paymentTime\": \"0\",\"nonce\": \"0\",\"developerPayload\": \"developer payload\"}";

	private static final String APP_CODE = "naver_app_code";
	/**
	 * Name of the string resource holding the key handed to NIAPHelper.
	 */
	private static final String IAP_KEY = "naver_iap_key";

    /**
     * Request code given to requestPayment; handleActivityResult passes every result to the helper
     * no matter what its code is.
     */
    private static final int REQUEST_CODE = 100;

    private String mAppCode;
    private String mIapKey;
    
	public static final NaverPurchase instance = new NaverPurchase();
	
	/**
	 * Null before init and after releaseHelper; startPurchase and queryPurchaseInfo use it without
	 * a null check.
	 */
	private NIAPHelper purchaseHelper = null;
	/**
	 * Purchases keyed by product code, added when a payment succeeds or a debug purchase is made;
	 * consume(sku) removes the entry.
	 */
	private HashMap<String, Purchase> purchasedProducts = new HashMap<String, Purchase>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onResume() {
		Log.i(TAG, "resume");
	}

	@Override
	public void onPause() {
		Log.i(TAG, "pause");
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "dispose");
		releaseHelper();
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "handleActivityResult");
		if (purchaseHelper != null) {
			purchaseHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void unlock(final Map<String, String> values) {
		Log.i(TAG, "unlock");
		// A null map is ignored; a map without "purchaseId" passes a null SKU to startPurchase.
		if (values != null) {
			startPurchase(values.get("purchaseId"));
		}
	}

	@Override
	public void purchaseCurrency(final Map<String, String> values) {
		Log.i(TAG, "purcahseCurrency");
		// Currency purchases go down the same payment path as unlocks.
		unlock(values);
	}

	@Override
	public boolean isPurchased(String sku) {
		Log.i(TAG, "isPurcahsed");
		// Returns false whatever purchasedProducts holds.
		return false;
	}

	@Override
	public void consume(final String sku) {
		Log.i(TAG, "consume item with sku = " + sku);
		// Drops only the local record; the store consume already ran in requestPaymentListener.
		purchasedProducts.remove(sku);
	}
	
	@Override
	protected void init(Map<String, String> params) {
		Log.i(TAG, "init");
		// Looks up the key by resource name through the activity's application context.
		mIapKey = Utils.getStringResource(sActivity.getApplicationContext(), IAP_KEY);

		purchaseHelper = new NIAPHelper(sActivity, mIapKey);
		// Initialization is asynchronous; only the missing-or-outdated-store error triggers the
		// install or update flow, and other errors are just logged.
		purchaseHelper.initialize(new NIAPHelper.OnInitializeFinishedListener(){
			@Override
			public void onFail(NIAPHelperErrorType errorType) {
				if (errorType == NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE) {
					purchaseHelper.updateOrInstallAppstore(sActivity);
				}
				Log.i(TAG, "initialization failed with error: " + errorType.name());
			}

			@Override
			public void onSuccess() {
			}
		});
	}
	
	private void startPurchase(String sku) {
		Log.i(TAG, "startPurchase for sku = " + sku);
		// The result arrives in requestPaymentListener, after handleActivityResult has passed the
		// activity result to the helper.
		purchaseHelper.requestPayment(sActivity, sku, getDeveloperPayload(), REQUEST_CODE, requestPaymentListener);
	}

	@Override
	public void queryPurchaseInfo(String sku) {
		Log.i(TAG, "queryPurchaseInfo for sku: " + sku);
		purchaseHelper.getProductDetailsAsync(new ArrayList<String>(Arrays.asList(sku)), getProductDetailsListener);
	}

	private String getDeveloperPayload() {
		return "developer payload";
	}

	private void releaseHelper() {
		Log.i(TAG, "releaseHelper");
		// The null check makes repeated calls, such as onDestroy after an earlier release, do
		// nothing.
		if (purchaseHelper != null) {
			purchaseHelper.terminate();
			purchaseHelper = null;
		}
	}
	
	private NIAPHelper.GetProductDetailsListener getProductDetailsListener = new NIAPHelper.GetProductDetailsListener() {

		@Override
		public void onFail(NIAPHelperErrorType errorType) {
			Log.i(TAG, "queryPurchaseInfo failed with error = " + errorType.name());
		}

		@Override
		public void onSuccess(List<Product> products, List<InvalidProduct> invalidProducts) {
			Map<String, String> productMap;
			for(Product product : products) {
				Log.i(TAG, "--------------------------------------------");
				Log.i(TAG, "Received product info. Name = " + product.getProductName());
				Log.i(TAG, "Received product info. Type = " + product.getProductType());
				Log.i(TAG, "Received product info. Code = " + product.getProductCode());
				Log.i(TAG, "Received product info. Price = " + product.getProductPrice());
				Log.i(TAG, "Received product info. Status = " + product.getProductStatus());
				Log.i(TAG, "--------------------------------------------");
				productMap = new HashMap<String, String>();
				//TODO: product.getProductPrice() It this prices in Korean Won?
				productMap.put("price", "KRW" + Integer.toString(product.getProductPrice()));
				responseProductInfo(product.getProductCode(), productMap);
			}

			for(InvalidProduct invalidProduct : invalidProducts) {
				Log.i(TAG, "--------------------------------------------");
				Log.i(TAG, "Received invalid product info. Code = " + invalidProduct.getProductCode());
				Log.i(TAG, "Received invalid product info. Error Code = " + invalidProduct.getErrorCode());
				Log.i(TAG, "Received invalid product info. Error Message = " + invalidProduct.getErrorMessage());
				Log.i(TAG, "--------------------------------------------");
			}
		}
		
	};
	
	private NIAPHelper.RequestPaymentListener requestPaymentListener = new NIAPHelper.RequestPaymentListener() {
		
		@Override
		public void onFail(NIAPHelperErrorType errorType) {
			Log.i(TAG, "requestPayment failed with error. Name = " + errorType.name());
			Log.i(TAG, "requestPayment failed with error. Error details = " + errorType.getErrorDetails());
			Log.i(TAG, "requestPayment failed with error. Error code = " + errorType.getErrorCode());

			// sIsDebug is the inherited flag set through toggleDebugPurchase.
			if (sIsDebug) {
				// in debug mode, generate a test purchase and consume it
				Purchase purchase = null;
				try {
					// If parsing throws, the map is left as it was, and the consume below runs
					// only if a test purchase was stored earlier.
					purchase = Purchase.parseFromJson(TEST_PURCAHSE_JSON, mIapKey);
					purchasedProducts.put(TEST_SKU, purchase);
				} catch (NIAPHelperException e) {
					e.printStackTrace();
				}
				
				if (purchasedProducts.containsKey(TEST_SKU)) {
					purchaseHelper.consumeAsync(purchasedProducts.get(TEST_SKU), consumeListener);
				}
			}
		}

		@Override
		public void onSuccess(Purchase purchase) {
			// The purchase is recorded before it is consumed, so consume(sku) can later drop it.
			purchasedProducts.put(purchase.getProductCode(), purchase);
			if (purchasedProducts.containsKey(purchase.getProductCode())) {
				purchaseHelper.consumeAsync(purchasedProducts.get(purchase.getProductCode()), consumeListener);
			}
		}
		
		// A cancel reports nothing to the manager, so the game gets neither success nor failure.
		@Override
		public void onCancel() {
		}
	};
	
	private NIAPHelper.ConsumeListener consumeListener = new NIAPHelper.ConsumeListener() {
		
		@Override
		public void onSuccess(Purchase purchase) {
			// Success reaches the game only after consumption, through the inherited onSuccessfull
			// with a null message.
			NaverPurchase.this.onSuccessfull(purchase.getProductCode(), null);
		}
		
		@Override
		public void onFail(NIAPHelperErrorType errorType) {
			// Outside debug mode a failed consume reports nothing; in debug mode success is
			// reported for TEST_SKU whatever product failed.
			Log.i(TAG, "consumeRequest failed with error = " + errorType.name() + ", but call onSuccesfull for test");
			
			if (sIsDebug) {
				NaverPurchase.this.onSuccessfull(TEST_SKU, null);
			}
		}
	};
}
