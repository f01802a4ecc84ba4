// Stand-in for the Supersonic mediation SDK (com.supersonic), written from the project's calls (SupersonicOffers).
package com.supersonic.mediationsdk.logger;

public class SupersonicError {
	private final int mCode;
	private final String mMessage;

	public SupersonicError(int code, String message) {
		mCode = code;
		mMessage = message;
	}

	public int getErrorCode() { return mCode; }
	public String getErrorMessage() { return mMessage; }
}
