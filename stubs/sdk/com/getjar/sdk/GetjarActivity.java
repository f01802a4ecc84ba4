// Stand-in for the Getjar SDK (com.getjar.sdk), written from the project's calls (GetJarOffers).
// The earn or purchase screen: the user's earn or purchase issues a voucher and returns it.
package com.getjar.sdk;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class GetjarActivity extends Activity {
	static final String EXTRA_CURRENCY_KEY = "getjar.currency_key";
	static final String EXTRA_PRODUCT_ID = "getjar.product_id";
	static final String EXTRA_AMOUNT = "getjar.amount";

	/** The user earns this amount of the currency (earn screen) or buys the product (purchase screen). */
	public void complete(long earned) throws JSONException {
		String key = getIntent().getStringExtra(EXTRA_CURRENCY_KEY);
		String token = UUID.randomUUID().toString();
		JSONObject data = new JSONObject().put("voucher_token", token);
		if (key != null)
			data.put("transaction_type", "EARN").put("currency_key", key).put("currency_amount", earned);
		else
			data.put("transaction_type", "PURCHASE_UNMANAGED").put("developer_product_id", getIntent().getStringExtra(EXTRA_PRODUCT_ID))
					.put("amount", getIntent().getLongExtra(EXTRA_AMOUNT, 0));
		synchronized (GetjarClient.sVouchers) {
			GetjarClient.sVouchers.put(token, data.toString());
		}
		setResult(RESULT_OK, new Intent().putExtra("getjar", true).putExtra("getjar.intent.type", "redeem_voucher")
				.putExtra("getjar.voucher_token", token));
		finish();
	}
}
