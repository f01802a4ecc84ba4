package com.telvinix.offers.getjar;

import android.content.Intent;

/**
 * A received Getjar intent, equal to another of the same type and voucher token, so the queue
 * holds each voucher once.
 */
final class GetjarIntentWrapper {
	private final Intent mIntent;

	GetjarIntentWrapper(Intent intent) {
		mIntent = intent;
	}

	public Intent getIntent() {
		return mIntent;
	}

	private String key() {
		// A missing extra reads as "null", so two intents both lacking the same extra are equal.
		return mIntent.getStringExtra("getjar.intent.type") + "/" + mIntent.getStringExtra("getjar.voucher_token");
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GetjarIntentWrapper && key().equals(((GetjarIntentWrapper) o).key());
	}

	@Override
	public int hashCode() {
		return key().hashCode();
	}
}
