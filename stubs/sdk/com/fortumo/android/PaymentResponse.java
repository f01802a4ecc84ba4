// Stand-in for the Fortumo Android SDK (com.fortumo.android), written from the project's calls
// (FortumoBilling).
package com.fortumo.android;

public class PaymentResponse {
	private final boolean mBilled;

	PaymentResponse(boolean billed) {
		mBilled = billed;
	}

	public boolean isBilled() { return mBilled; }
}
