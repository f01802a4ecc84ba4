// Stand-in for the T store in-app purchase library (com.feelingk.iap), written from the project's
// calls (TStore, TStoreActivity).
package com.feelingk.iap.net;

public class ItemAuth {
}
