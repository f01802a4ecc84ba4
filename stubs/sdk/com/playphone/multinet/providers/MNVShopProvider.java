// Stand-in for the PlayPhone MultiNet SDK (com.playphone.multinet), written from the project's calls
// (PlayPhoneWrapper). The shop answers unpaid: a checkout fails unless a test called
// setNextPurchaseSucceeds(true), and then each pack delivers the item of its id. Handlers hear the
// result on the main looper, the dashboard shown while the checkout runs.
package com.playphone.multinet.providers;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MNVShopProvider {
	public static class VShopPackInfo {
		public int id;
	}

	public interface IEventHandler {
		void showDashboard();
		void hideDashboard();
		void onCheckoutVShopPackSuccess(CheckoutVShopPackSuccessInfo result);
		void onCheckoutVShopPackFail(CheckoutVShopPackFailInfo result);

		class CheckoutVShopPackSuccessInfo {
			private final MNVItemsProvider.TransactionInfo mTransaction;

			CheckoutVShopPackSuccessInfo(MNVItemsProvider.TransactionInfo transaction) {
				mTransaction = transaction;
			}

			public MNVItemsProvider.TransactionInfo getTransaction() { return mTransaction; }
		}

		class CheckoutVShopPackFailInfo {
			private final int mErrorCode;
			private final String mErrorMessage;

			CheckoutVShopPackFailInfo(int errorCode, String errorMessage) {
				mErrorCode = errorCode;
				mErrorMessage = errorMessage;
			}

			public int getErrorCode() { return mErrorCode; }
			public String getErrorMessage() { return mErrorMessage; }
		}
	}

	public static abstract class EventHandlerAbstract implements IEventHandler {
		public void showDashboard() {}
		public void hideDashboard() {}
		public void onCheckoutVShopPackSuccess(CheckoutVShopPackSuccessInfo result) {}
		public void onCheckoutVShopPackFail(CheckoutVShopPackFailInfo result) {}
	}

	private static boolean sNextPurchaseSucceeds;
	private final List<IEventHandler> mHandlers = new ArrayList<IEventHandler>();

	/** A test's call: the next checkout is paid. */
	public static void setNextPurchaseSucceeds(boolean succeeds) {
		sNextPurchaseSucceeds = succeeds;
	}

	/** No shop server here: the list of packs on sale is empty. */
	public VShopPackInfo[] getVShopPackList() {
		return new VShopPackInfo[0];
	}

	public void addEventHandler(IEventHandler handler) {
		mHandlers.add(handler);
	}

	public void execCheckoutVShopPacks(final int[] packIds, final int[] packCounts, final long clientTransactionId) {
		final boolean paid = sNextPurchaseSucceeds;
		sNextPurchaseSucceeds = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (IEventHandler handler : new ArrayList<IEventHandler>(mHandlers)) {
					handler.showDashboard();
					handler.hideDashboard();
					if (paid) {
						MNVItemsProvider.TransactionVItemInfo[] items = new MNVItemsProvider.TransactionVItemInfo[packIds.length];
						for (int i = 0; i < packIds.length; i++)
							items[i] = new MNVItemsProvider.TransactionVItemInfo(packIds[i]);
						handler.onCheckoutVShopPackSuccess(new IEventHandler.CheckoutVShopPackSuccessInfo(
								new MNVItemsProvider.TransactionInfo(clientTransactionId, items)));
					} else {
						handler.onCheckoutVShopPackFail(new IEventHandler.CheckoutVShopPackFailInfo(-1, "Payment declined"));
					}
				}
			}
		});
	}
}
