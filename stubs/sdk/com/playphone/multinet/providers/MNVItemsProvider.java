// Stand-in for the PlayPhone MultiNet SDK (com.playphone.multinet), written from the project's calls
// (PlayPhoneWrapper). The game's virtual items and the transactions that deliver them.
package com.playphone.multinet.providers;

public class MNVItemsProvider {
	public static class TransactionVItemInfo {
		public final int id;

		TransactionVItemInfo(int id) {
			this.id = id;
		}
	}

	public static class TransactionInfo {
		public final long clientTransactionId;
		public final TransactionVItemInfo[] vItems;

		TransactionInfo(long clientTransactionId, TransactionVItemInfo[] vItems) {
			this.clientTransactionId = clientTransactionId;
			this.vItems = vItems;
		}
	}

	private boolean mListNeedUpdate = true;
	private long mLastTransactionId;

	public boolean isGameVItemsListNeedUpdate() {
		return mListNeedUpdate;
	}

	public void doGameVItemsListUpdate() {
		mListNeedUpdate = false;
	}

	public synchronized long getNewClientTransactionId() {
		return ++mLastTransactionId;
	}
}
