// Stand-in for the T store in-app purchase library (com.feelingk.iap), written from the project's
// calls (TStore, TStoreActivity). The store's dialogs and answers come to the listener given in the
// settings, on the main looper.
package com.feelingk.iap;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.feelingk.iap.net.ItemAuthInfo;

public class IAPActivity extends Activity {
	private IAPLibSetting mSetting;

	public void IAPLibInit(IAPLibSetting setting) {
		if (setting == null || setting.AppID == null || setting.ClientListener == null)
			throw new IllegalArgumentException("IAP: app id and listener are required");
		mSetting = setting;
	}

	/** Asks the store for the item's authorisation: bought items carry a token. */
	public void sendItemAuth(final String pid) {
		final IAPLib.OnClientListener listener = listener();
		final ItemAuthInfo info = new ItemAuthInfo();
		synchronized (IAPLib.sPurchased) {
			if (IAPLib.sPurchased.contains(mSetting.AppID + "/" + pid))
				info.pToken = (mSetting.AppID + "/" + pid).getBytes();
		}
		post(new Runnable() {
			public void run() { listener.onItemAuthInfo(info); }
		});
	}

	/** The store's purchase dialog for the item. */
	public void popPurchaseDlg(final String pid, String tid, String bpInfo, String etc) {
		final IAPLib.OnClientListener listener = listener();
		final boolean paid = IAPLib.takeNextPurchase();
		if (paid) {
			synchronized (IAPLib.sPurchased) {
				IAPLib.sPurchased.add(mSetting.AppID + "/" + pid);
			}
		}
		post(new Runnable() {
			public void run() {
				if (paid)
					listener.onItemPurchaseComplete();
				else
					listener.onDlgPurchaseCancel();
			}
		});
	}

	private IAPLib.OnClientListener listener() {
		if (mSetting == null)
			throw new IllegalStateException("IAP: IAPLibInit was not called");
		return mSetting.ClientListener;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
