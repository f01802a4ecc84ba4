/*
 * Connects one game Activity to the game-network SDK and forwards shop purchase results to native
 * code. init() stores the activity statically and builds an instance whose constructor sets up the
 * SDK from manifest values, places and hides the dashboard button, and registers the purchase
 * handler. onPause and onResume attach and detach the host activity. The UI-changing methods post
 * their work to the activity's UI thread. requestPurchase refreshes the item list when the SDK
 * asks for it, then checks out a single pack.
 */
package com.telvinix;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.playphone.multinet.MNDirect;
import com.playphone.multinet.MNDirectButton;
import com.playphone.multinet.MNDirectEventHandlerAbstract;
import com.playphone.multinet.MNDirectPopup;
import com.playphone.multinet.MNDirectUIHelper;
import com.playphone.multinet.MNGameParams;
import com.playphone.multinet.MNUserInfo;
import com.playphone.multinet.providers.MNVShopProvider;

public class PlayPhoneWrapper {
	private final static String LOG_TAG = "playphone";
	/**
	 * Counts onResume calls made after init, so only the first one can trigger the startup delay.
	 */
	private static int mResumeCount;
	private static Activity sActivity;
	
	/**
	 * 
	 * @param leftAlignButton true to left align the dashboard button, false to right align
	 */
	private PlayPhoneWrapper(boolean leftAlignButton) {
		// Both values are read from the manifest through Utils under the keys shown.
		String gameKey = Utils.getManifestStringValue(sActivity, "SPONSORPAY_KEY");
		int gameId = Utils.getManifestIntegerValue(sActivity, "SPONSORPAY_GAME_ID");
		
		// The application intent is handled right after init so a launch intent reaches the SDK
		// before the UI is set up.
		MNDirect.init(gameId, gameKey, new EventHandler(), sActivity);
		MNDirect.handleApplicationIntent(sActivity.getIntent());

		MNDirectButton.initWithLocation(leftAlignButton ? Gravity.LEFT | Gravity.TOP : Gravity.RIGHT | Gravity.TOP);
		
		MNDirectPopup.init(15);
		
		// The button starts hidden and appears only after showDashboardButton(true).
		MNDirectButton.hide();
		
		initPurchaseEventHandler();
	}
	
	/**
	 * Must run before the other static methods; showDashboard, login and the handlers use
	 * sActivity without a null check.
	 */
	public static void init(Activity activity, boolean leftAlignButton) {
		sActivity = activity;
		// The instance is dropped at once; only the constructor's SDK setup and the registered
		// handlers matter.
		new PlayPhoneWrapper(leftAlignButton);
	}
	
	public static void onPause() {
		if (sActivity != null) {
			MNDirectUIHelper.setHostActivity(null);
		}
	}
	
	public static void onResume(Activity a) {
		if (sActivity != null) {
			// Delay the first resume on API level 8 and below
			if (mResumeCount++ == 0 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
				try {
					Thread.sleep(5000L);
				}
				catch (InterruptedException ex) {
				}
			}
			
			MNDirectUIHelper.setHostActivity(a);
		}
	}
	
	public static void showDashboard() {
		sActivity.runOnUiThread(new Runnable() {
			public void run() {
				MNDirectUIHelper.showDashboard();
			}
		});
	}
	
	public static void login() {
		// Opens the dashboard only when no user is logged in; otherwise the call does nothing.
		if (!isLoggedIn()) {
			sActivity.runOnUiThread(new Runnable() {
				public void run() {
					MNDirectUIHelper.showDashboard();
				}
			});
		}
	}
	
	public static boolean isLoggedIn() {
		return MNDirect.getSession().isUserLoggedIn();
	}
	
	public static void showDashboardButton(final boolean show) {
		sActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (show)
					MNDirectButton.show();
				else
					MNDirectButton.hide();
			}
		});
	}
	
	public static boolean isDashboardOpen() {
		return MNDirectUIHelper.isDashboardVisible();
	}

	public static void requestPurchase(int itemId) {
		// The items list is refreshed before checkout when the SDK reports it out of date; the
		// pack loop below only logs ids.
		if (MNDirect.getVItemsProvider().isGameVItemsListNeedUpdate()){
			Log.d(LOG_TAG,"Updating the items...");
			MNDirect.getVItemsProvider().doGameVItemsListUpdate();
		}
		MNVShopProvider.VShopPackInfo[] vshopPacks = MNDirect.getVShopProvider().getVShopPackList();
		for (MNVShopProvider.VShopPackInfo vShopPack : vshopPacks) {
		    Log.d(LOG_TAG, "item id=" + vShopPack.id);
		}

		// The two arrays are parallel, so this requests one unit of the single pack itemId.
		int packs[] = { itemId };
		int[] packCount = {1};
		long clientTransactionId = MNDirect.getVItemsProvider().getNewClientTransactionId();
		MNDirect.getVShopProvider().execCheckoutVShopPacks(packs, packCount, clientTransactionId);
	}
	
    private void initPurchaseEventHandler() {
    	MNDirect.getVShopProvider().addEventHandler(new MNVShopProvider.EventHandlerAbstract() {
    
    		@Override
    		public void showDashboard() {
    			MNDirectUIHelper.showDashboard();
    		}
    
    		@Override
    		public void hideDashboard() {
    			MNDirectUIHelper.hideDashboard();
    		}
    
    		@Override
    		public void onCheckoutVShopPackSuccess(MNVShopProvider.IEventHandler.CheckoutVShopPackSuccessInfo result) {
				Log.d(LOG_TAG, "Transaction " + Long.toString(result.getTransaction().clientTransactionId) + " finished");
    			// Only the first item's id is reported; a transaction with no items reports
    			// nothing to native code.
    			if (result.getTransaction().vItems.length > 0) {
    				onPurchaseEvent(result.getTransaction().vItems[0].id, true);
    			}
    		}
    
    		@Override
    		public void onCheckoutVShopPackFail(MNVShopProvider.IEventHandler.CheckoutVShopPackFailInfo result) {
				// Error code -999 is treated as the player canceling, but both branches report
				// failure with item 0 and show the error message.
				if (result.getErrorCode() == -999) {
	    			Log.d(LOG_TAG, "Player cancelled operation");
				} else {
	    			Log.e(LOG_TAG, "Purchase failed with error message " + result.getErrorMessage());
				}
				onPurchaseEvent(0, false);
    			Toast.makeText(sActivity, result.getErrorMessage(), Toast.LENGTH_LONG).show();    		
       		}
    	});
    }
	
    /**
     * Non-static inner class, created only in the constructor to receive session and game events
     * from MNDirect.
     */
    private class EventHandler extends MNDirectEventHandlerAbstract {
		@Override
		public void mnDirectSessionStatusChanged(int newStatus) {
		}

		@Override
		public void mnDirectDidReceiveGameMessage(String message, MNUserInfo fromUserInfo) {
			if (fromUserInfo != null) {
				String txt = "User " + fromUserInfo.userName + " sent message: " + message;
				Toast.makeText(sActivity, txt, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void mnDirectDoStartGameWithParams(MNGameParams gameParams) {
			// Starting a game relaunches the stored activity's own class with a plain intent,
			// ignoring gameParams.
			sActivity.startActivity(new Intent(sActivity, sActivity.getClass()));
		}

		@Override
		public void mnDirectViewDoGoBack() {
			MNDirectUIHelper.hideDashboard();
		}
	}
    
    /**
     * Receives the purchased item id with true on success, or 0 with false on any checkout
     * failure.
     */
    private static native void onPurchaseEvent(int itemId, boolean purchaseStatus); 
}
