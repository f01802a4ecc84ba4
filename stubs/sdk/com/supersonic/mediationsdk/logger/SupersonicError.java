// Stand-in for the Supersonic mediation SDK (com.supersonic), written from the project's calls (SupersonicOffers).
package com.supersonic.mediationsdk.logger;

public class SupersonicError {
	/**
	 * Code and message are dropped here; the SDK's error keeps and returns them.
	 */
	public SupersonicError(int code, String message) {
	}
}
