// Stand-in for the Getjar SDK (com.getjar.sdk), written from the project's calls (GetJarOffers).
package com.getjar.sdk;

import android.content.Intent;

public interface OnGetjarWorkFinishedListener {
	void onWorkFinished(Intent resultsIntent);
}
