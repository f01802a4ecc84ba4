/*
 * Drives the Market in-app billing service (API version 1) through one process-wide instance.
 * onStart binds the service and registers the instance with BillingReceiver, and on connection the
 * service is asked CHECK_BILLING_SUPPORTED and the answer is stored. Purchase, restore and confirm
 * requests run on the main thread through BillingCallback and are sent as Bundles. The request IDs
 * the service returns are kept per item so that later onResponseCode calls can be matched to an
 * item. Results from service calls and from parsed purchase-state JSON become integer events
 * posted to the game thread, where the native onPurchaseEvent receives them.
 */
package com.telvinix.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppBilling
{
	/**
	 * Created in the static initializer; the private constructor leaves it as the only instance.
	 */
	private static InAppBilling self = null;

	static
	{
		self = new InAppBilling();
	}

	public static InAppBilling self()
	{
		return self;
	}
	
	private BillingCallback 	billingCallback;

	private boolean 			billingSupported;
	private Activity 			activity;
	private IMarketBillingService marketService;

	private BillingServiceConnection connection;
	/**
	 * Item id to the request IDs the service returned for it; one item can have several pending.
	 */
	private HashMap<String, ArrayList<Long>> itemsPurchaseRequests;
	private boolean serviceAvailable;
	/**
	 * Supplies the nonce sent with GET_PURCHASE_INFORMATION.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private final class BillingServiceConnection implements ServiceConnection
	{
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// asInterface turns the binder into the service proxy; a null proxy marks billing
			// unsupported.
			InAppBilling.self().setMarketService(IMarketBillingService.Stub .asInterface(service));
			if (marketService == null)
			{
				setBillingSupported(false);
			}
			else
			{
				Bundle request = makeBillingRequestBundle("CHECK_BILLING_SUPPORTED");
				Bundle response = null;
				try
				{
					response = marketService.sendBillingRequest(request);
				}
				catch (Exception e)
				{
					setBillingSupported(false);
					return;
				}
				// Response codes are compared with the ordinal of RESULT_OK, so the order of the
				// ResponseCode enum must match the service's numeric codes.
				int responseCode = response.getInt("RESPONSE_CODE");
				setBillingSupported(responseCode == MarketConstants.ResponseCode.RESULT_OK.ordinal());
			}
		}

		public void onServiceDisconnected(ComponentName name)
		{
			// A null service makes isServiceConnected false, which stops onInAppNotify and
			// requestPurchase from sending.
			InAppBilling.self().setMarketService(null);
		}
	}

	public boolean isBillingSupported()
	{
		synchronized (this)
		{
			return billingSupported;
		}
	}

	public boolean isServiceAvailable()
	{
		synchronized (this)
		{
			return serviceAvailable;
		}
	}
	
	public boolean isServiceConnected()
	{
		synchronized (this)
		{
			return (marketService != null);
		}
	}

	/**
	 * Asks the service for the purchase details behind a notification id and does nothing while
	 * disconnected; the returned request ID is stored under that id so a later failing response
	 * code is reported against it.
	 */
	public void onInAppNotify(final String itemId)
	{
		if (isServiceConnected())
		{
			Bundle request = makeBillingRequestBundle("GET_PURCHASE_INFORMATION");
			request.putLong("NONCE", RANDOM.nextLong());
			request.putStringArray("NOTIFY_IDS", new String[] { itemId });
			Bundle response = null;
			try
			{
				response = marketService.sendBillingRequest(request);
			}
			catch (Exception e)
			{
				postPurchaseEventToGameThread(itemId, PURCHASE_EVENT_ERROR);
				return;
			}
			int responseCode = response.getInt("RESPONSE_CODE");

			if (responseCode != MarketConstants.ResponseCode.RESULT_OK.ordinal())
			{
				postPurchaseEventToGameThread(itemId, PURCHASE_EVENT_ERROR);
			}
			else
			{
				long requestId = response.getLong("REQUEST_ID");
				addRequest(itemId, requestId);
			}
		}
	}

	/**
	 * Integer event codes passed to the native onPurchaseEvent.
	 */
	private final int PURCHASE_EVENT_CANCEL   = 0;
	private final int PURCHASE_EVENT_ERROR    = 1;
	private final int PURCHASE_EVENT_PURCHASE = 2;
	private final int PURCHASE_EVENT_REFUND   = 3;

	public native static boolean isItemPurchased(String itemId,
			String productId);

	private native static void onPurchaseEvent(String itemId, int event);

	public void onPurchaseStateChanged(String signedData, String signature)
	{
		if (signedData == null)
			return;
		JSONArray jTransactionsArray;
		int numTransactions;
		try
		{
			JSONObject jObject = new JSONObject(signedData);
			jTransactionsArray = jObject.optJSONArray("orders");
			// A missing "orders" array gives zero transactions, so no events are posted.
			numTransactions = jTransactionsArray == null ? 0 : jTransactionsArray
					.length();
		}
		catch (JSONException e)
		{
			return;
		}
		for (int i = 0; i < numTransactions; i++)
		{
			try
			{
				JSONObject jElement = jTransactionsArray.getJSONObject(i);
				int purchaseStateValue = jElement.getInt("purchaseState");
				MarketConstants.PurchaseState purchaseState = MarketConstants.PurchaseState
						.valueOf(purchaseStateValue);
				String productId = jElement.getString("productId");
				// Maps PURCHASED, REFUNDED and CANCELED to their events, and any other state to an
				// error event.
				if (purchaseState == MarketConstants.PurchaseState.PURCHASED)
				{
					postPurchaseEventToGameThread(productId, PURCHASE_EVENT_PURCHASE);
				}
				else if (purchaseState == MarketConstants.PurchaseState.REFUNDED)
				{
					postPurchaseEventToGameThread(productId, PURCHASE_EVENT_REFUND);
				}
				else if (purchaseState == MarketConstants.PurchaseState.CANCELED)
				{
					postPurchaseEventToGameThread(productId, PURCHASE_EVENT_CANCEL);
				}
				else
				{
					postPurchaseEventToGameThread(productId, PURCHASE_EVENT_ERROR);
				}
			}
			catch (JSONException e)
			{
				// A malformed order ends processing of it and of every later order, while events
				// for earlier orders are already posted.
				return;
			}
		}
	}

	public void onResponseCode(long requestId, int responseCodeIndex)
	{
		// Only request IDs recorded by addRequest are handled; unknown IDs are ignored.
		String itemId = getItemByRequestId(requestId);
		if (itemId != null)
		{
			if (responseCodeIndex != MarketConstants.ResponseCode.RESULT_OK.ordinal())
			{
				postPurchaseEventToGameThread(itemId, PURCHASE_EVENT_ERROR);
			}
			// The ID is removed whatever the code, so each recorded request is answered once.
			removeRequest(itemId, requestId);
		}
	}

	public boolean requestPurchase(final String itemId)
	{
		// All four checks run on the calling thread, and true means only that the request was
		// queued, not that the purchase succeeded.
		if (isServiceAvailable() && isServiceConnected()
				&& isBillingSupported() && isOnline())
		{
			billingCallback.postToMainThread(new Runnable()
			{
				public void run()
				{
					Bundle request = makeBillingRequestBundle("REQUEST_PURCHASE");
					request.putString("ITEM_ID", itemId);
					Bundle response = null;
					try
					{
						response = marketService.sendBillingRequest(request);
					}
					catch (Exception e)
					{
						postPurchaseEventToGameThread(itemId, PURCHASE_EVENT_ERROR);
						return;
					}
					int responseCode = response.getInt("RESPONSE_CODE");

					if (responseCode != MarketConstants.ResponseCode.RESULT_OK.ordinal())
					{
						postPurchaseEventToGameThread(itemId, PURCHASE_EVENT_ERROR);
					}
					else
					{
						try
						{
							// PURCHASE_INTENT opens the Market checkout screen over the stored
							// activity.
							PendingIntent pintent = (PendingIntent) response.getParcelable("PURCHASE_INTENT");
							activity.startIntentSender(pintent.getIntentSender(), new Intent(), 0, 0, 0);
						}
						catch (IntentSender.SendIntentException e)
						{
							postPurchaseEventToGameThread(itemId, PURCHASE_EVENT_ERROR);
							return;
						}
						// The ID is stored only after the checkout screen launched; a launch
						// failure posts an error and records nothing.
						long requestId = response.getLong("REQUEST_ID");
						addRequest(itemId, requestId);
					}
				}
			});
			return true;
		}
		else
		{
			return false;
		}
	}

	public void restoreTransactions()
	{
		billingCallback.postToMainThread(new Runnable()
		{
			public void run()
			{
				try
				{
					// Each restore gets a fresh nonce; the response is not inspected and
					// exceptions are swallowed, so a failed restore posts no event.
					long mNonce = new SecureRandom().nextLong();
					Bundle request = makeBillingRequestBundle("RESTORE_TRANSACTIONS");
					request.putLong("NONCE", mNonce);
					marketService.sendBillingRequest(request);
				}
				catch (Exception e)
				{
				}
			}
		});
	}

	/**
	 * Confirms a notification id to the service on the main thread and returns true as soon as the
	 * task is posted, whatever its outcome.
	 */
	public boolean sendPurchaseDelivered(final String itemId)
	{
		billingCallback.postToMainThread(new Runnable()
		{
			public void run()
			{
				Bundle request = makeBillingRequestBundle("CONFIRM_NOTIFICATIONS");
				request.putStringArray("NOTIFY_IDS", new String[] { itemId });
				try
				{
					marketService.sendBillingRequest(request);
				}
				catch (Exception e)
				{
				}
			}
		});
		return true;
	}

	public void setBillingSupported(boolean billingSupported)
	{
		synchronized (this)
		{
			this.billingSupported = billingSupported;
		}
	}

	public void setMarketService(IMarketBillingService marketService)
	{
		synchronized (this)
		{
			this.marketService = marketService;
		}
	}

	public void setServiceAvailable(boolean isAvailable)
	{
		synchronized (this)
		{
			serviceAvailable = isAvailable;
		}
	}

	private InAppBilling()
	{
		billingSupported = false;
		itemsPurchaseRequests = new HashMap<String, ArrayList<Long>>();
		serviceAvailable = false;
	}

	/**
	 * A duplicate ID for the same item is logged and not added, so each ID appears at most once in
	 * an item's list.
	 */
	private void addRequest(String itemId, Long requestId)
	{
		if (itemsPurchaseRequests.containsKey(itemId) == false)
		{
			itemsPurchaseRequests.put(itemId, new ArrayList<Long>());
		}
		ArrayList<Long> requests = itemsPurchaseRequests.get(itemId);
		if (requests.contains(requestId))
		{
			Log.e("s14", "Duplicate requests. Item: " + itemId + "  request: "
					+ requestId.toString());
		}
		else
		{
			requests.add(requestId);
		}
	}

	/**
	 * Scans every item's list and returns the first item holding the ID, or null when none does.
	 */
	private String getItemByRequestId(Long requestId)
	{
		for (Map.Entry<String, ArrayList<Long>> item : itemsPurchaseRequests
				.entrySet())
		{
			ArrayList<Long> requests = item.getValue();
			for (Long request : requests)
			{
				if (request.equals(requestId))
				{
					String itemId = item.getKey();
					return itemId;
				}
			}
		}
		return null;
	}

	/**
	 * Every request carries these base fields; reading the package name needs the activity set by
	 * onStart.
	 */
	private Bundle makeBillingRequestBundle(String billingRequest)
	{
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", billingRequest);
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", activity.getPackageName());
		return request;
	}

	private void postPurchaseEventToGameThread(final String itemId, final int event)
	{
		// Without a callback the event is dropped.
		if (billingCallback != null)
		{
			billingCallback.postToGameThread(new Runnable()
			{
				public void run()
				{
					InAppBilling.onPurchaseEvent(itemId, event);
				}
			});
		}
	}

	private void removeRequest(String itemId, Long requestId)
	{
		if (itemsPurchaseRequests.containsKey(itemId))
		{
			ArrayList<Long> requests = itemsPurchaseRequests
					.get(itemId);
			if (requests.contains(requestId))
			{
				// requestId is a Long, so remove(Object) removes by value rather than by index.
				requests.remove(requestId);
				return;
			}
		}
		Log.e("s14", "Request not found. Item: " + itemId + "  request: "
				+ requestId.toString());
	}

	/**
	 * Must run before any request, because it sets the callback and activity the other methods
	 * use; bindService's result only marks the service available, and the connection itself
	 * arrives later in onServiceConnected.
	 */
	public void onStart(BillingCallback callback, Activity activity)
	{
		billingCallback = callback;
		this.activity = activity;
		connection = new BillingServiceConnection();
		boolean result = activity.bindService(new Intent("com.android.vending.billing.MarketBillingService.BIND"),
				connection, Context.BIND_AUTO_CREATE);
		setServiceAvailable(result);
		// onStop clears this registration again.
		BillingReceiver.billing = this;
	}

	public void onStop()
	{
		// Depends on onStart having created the connection.
		activity.unbindService(connection);
		BillingReceiver.billing = null;
	}

	public boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A connection still being set up also counts as online.
		return ((netInfo != null) && netInfo.isConnectedOrConnecting());
	}
}
