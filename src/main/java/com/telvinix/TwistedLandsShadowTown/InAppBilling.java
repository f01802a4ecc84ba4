/*
 * Wraps the market billing service as an eagerly created singleton. onActivityStart binds the
 * service, and the connection callback stores the service interface and asks whether billing is
 * supported. requestPurchase checks the availability, connection and support flags, then posts a
 * REQUEST_PURCHASE to the main thread, launches the returned purchase intent and records its
 * request ID under the item. Replies arrive later through onResponseCode, onInAppNotify and
 * onPurchaseStateChanged. Signed purchase-state data is accepted only if it carries a nonce this
 * class issued, and every outcome becomes one of four integer events posted to the game thread for
 * the native onPurchaseEvent.
 */
package com.telvinix.TwistedLandsShadowTown;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppBilling 
{
	/**
	 * Integer event codes handed to the native onPurchaseEvent as its eventId.
	 */
	private final int PURCHASE_EVENT_CANCEL = 0;
	private final int PURCHASE_EVENT_ERROR = 1;
	private final int PURCHASE_EVENT_PURCHASE = 2;
	private final int PURCHASE_EVENT_REFUND = 3;
	
	/**
	 * In test mode every purchase request names this item instead of the real product.
	 */
	private static final String TEST_PURCHASE_ID = "android.test.purchased";
	private static final SecureRandom RANDOM = new SecureRandom();
	
	private static InAppBilling self = null;  
	static { self = new InAppBilling(); }
	public static InAppBilling self () { return self; }
	private InAppBilling ()
	{
		serviceAvailable = false;
	}
	
	private boolean billingSupported;
	private IMarketBillingService marketService;
    /**
     * Maps an item ID to its outstanding request IDs, so onResponseCode can turn a request ID back
     * into an item.
     */
    private HashMap<String, ArrayList<Long>> itemsPurchaseRequests = new HashMap<String, ArrayList<Long>>();
	private boolean serviceAvailable = false;
	/**
	 * Nonces issued by generateNonce; it is guarded by its own monitor rather than by this.
	 */
	private final HashSet<Long> knownNonces = new HashSet<Long>();
	private boolean testMode;
	private BillingServiceConnection connection;
	/**
	 * Last product ID given to requestPurchase; in test mode every event reports this instead of
	 * the test item ID.
	 */
	private String currentPurchaseId;
	
	public void enableTestBilling (boolean enable) 
	{
		testMode = enable;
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
			return marketService != null;
		}
    }	
	/**
	 * Does nothing when no service is connected; otherwise asks for purchase information on this
	 * notification ID under a fresh nonce, and on RESULT_OK only records the request ID, since the
	 * purchase details come back later as signed data.
	 */
	public void onInAppNotify (final String itemId) 
	{
        if (isServiceConnected())
    	{  
    		Bundle request = makeBillingRequestBundle("GET_PURCHASE_INFORMATION");
            request.putLong("NONCE", generateNonce());
            request.putStringArray("NOTIFY_IDS", new String[]{ itemId });

            Bundle response = null;
            try
    		{
    			// this might throw NPE
        		response = marketService.sendBillingRequest(request);
    		}
			catch (Exception e)
			{
    			postPurchaseEventToGameThread(itemId, PURCHASE_EVENT_ERROR);
				return;
			}
    
    		int responseCode = response.getInt("RESPONSE_CODE");
    		// Response codes are compared with the ordinal of ResponseCode.RESULT_OK, so that
    		// enum's order must match the numeric codes the service returns.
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
	 * The whole message is dropped when the nonce is missing, was never issued or was already
	 * consumed; otherwise each order yields one event, with states other than purchased, refunded
	 * or canceled posted as errors.
	 */
	public void onPurchaseStateChanged (String signedData, String signature) 
	{
		if (signedData == null) 
		{
	        return;
		}
		
		try 
		{
			JSONObject jObject = new JSONObject(signedData);
			if (!jObject.has("nonce") || !consumeNonce(jObject.getLong("nonce")))
			{
				return;
			}
			// optJSONArray gives null when "orders" is absent, leaving the count at 0, so such a
			// message only consumes its nonce.
			JSONArray jTransactionsArray = jObject.optJSONArray("orders");
			
			int numTransactions = 0;
			if (jTransactionsArray != null) 
			{
				numTransactions = jTransactionsArray.length();
			}
			for (int i = 0; i < numTransactions; i++) 
			{
				JSONObject jElement = jTransactionsArray.getJSONObject(i);
				int purchaseState = jElement.getInt("purchaseState");
				MarketConstants.PurchaseState state = MarketConstants.PurchaseState.valueOf(purchaseState);
				String productId = jElement.getString("productId");
				if(state == MarketConstants.PurchaseState.PURCHASED) 
				{
					postPurchaseEventToGameThread(productId, PURCHASE_EVENT_PURCHASE);
				}
				else if(state == MarketConstants.PurchaseState.REFUNDED) 
				{
					postPurchaseEventToGameThread(productId, PURCHASE_EVENT_REFUND);
				}
				else if(state == MarketConstants.PurchaseState.CANCELED) 
				{
					postPurchaseEventToGameThread(productId, PURCHASE_EVENT_CANCEL);
				}
				else 
				{
					postPurchaseEventToGameThread(productId, PURCHASE_EVENT_ERROR);
				}
			}
		} 
		catch (JSONException e) 
		{
			// fail silently
			return;
		}
	}	  
	/**
	 * Request IDs not in the map are ignored; an OK code posts nothing here, a non-OK code posts
	 * an error, and the request is removed in both cases.
	 */
	public void onResponseCode (long requestId, int responseCodeIndex) 
	{
		String itemId = getItemByRequestId(requestId);
		if (itemId == null) 
		{
			return;
		}
	  
	    if (responseCodeIndex != MarketConstants.ResponseCode.RESULT_OK.ordinal()) 
	    {
	    	postPurchaseEventToGameThread(itemId, PURCHASE_EVENT_ERROR);
	    }
	    removeRequest(itemId, requestId);
	}	
	private String getItemId (String itemId) 
	{
		if (testMode)
		{
			return TEST_PURCHASE_ID;
		}
		else 
		{
			return itemId;
		}
	}	  
	/**
	 * Each failed check shows a dialog on the main thread and returns false; true only means the
	 * request was queued, and its outcome arrives later as events.
	 */
	public boolean requestPurchase (final String productId)
	{
		final InAppBilling billing = this;
		
		if (!isServiceAvailable()) 
		{
	        MainActivity.post(new Runnable() {
				@Override
				public void run() {
			        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.self()).create();
			        alertDialog.setTitle("Error");
			        alertDialog.setMessage("Billing service is not available.");
			        alertDialog.show();
				}
			});
			return false;
	    }
	
	    if (!isServiceConnected()) 
	    {
	        MainActivity.post(new Runnable() {
				@Override
				public void run() {
			        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.self()).create();
			        alertDialog.setTitle("Error");
			        alertDialog.setMessage("Billing service is not connected.");
			        alertDialog.show();
				}
			});
			return false;
	    }
	
	    if (!isBillingSupported()) 
	    {
	        MainActivity.post(new Runnable() {
				@Override
				public void run() {
			        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.self()).create();
			        alertDialog.setTitle("Error");
			        alertDialog.setMessage("Billing is not supported.");
			        alertDialog.show();
				}
			});
			return false;
	    }
	
	    // the request itself runs on the main thread
	    final String itemId = testMode ? TEST_PURCHASE_ID : productId;
	    // A second call before the first one's events arrive overwrites this, so test-mode events
	    // then report the newer product.
	    currentPurchaseId = productId;
	    
	    MainActivity.post(
	    		new Runnable()
	    		{
					@Override
					public void run ()
					{
				    	// and now perform the actual purchase request
				    	Bundle request = makeBillingRequestBundle("REQUEST_PURCHASE");
	                    // itemId is already substituted in test mode, so getItemId returns the
	                    // same value again here.
	                    request.putString("ITEM_ID", getItemId(itemId));
	                    
	                    Bundle response = null;
	    		    	try
	    		    	{
	    		    		// this might throw NPE
	    		    		response = billing.marketService.sendBillingRequest(request);
	    		    	}
	    				catch (Exception e)
	    				{
	    					billing.postPurchaseEventToGameThread(itemId, billing.PURCHASE_EVENT_ERROR);
	    					return;
	    				}
	    		
	    		    	int result = response.getInt("RESPONSE_CODE");
	    				if (result != MarketConstants.ResponseCode.RESULT_OK.ordinal()) 
	    				{
	    					billing.postPurchaseEventToGameThread(itemId, billing.PURCHASE_EVENT_ERROR);
	    				}
	    				else
	    				{
	    			        PendingIntent pintent = null;
	    			        
	    					try 
	    					{
	    				        // then launch the purchase request
	    						pintent = (PendingIntent)response.getParcelable("PURCHASE_INTENT");
	    				        // The request ID is recorded only after the purchase screen
	    				        // launches successfully.
	    				        com.telvinix.sf.MainActivity.self().startIntentSender(pintent.getIntentSender(), new Intent(), 0, 0, 0);
	    					} 
	    					catch (IntentSender.SendIntentException e) 
	    					{
		    					billing.postPurchaseEventToGameThread(itemId, billing.PURCHASE_EVENT_ERROR);
	    						return;
	    					}
	    		
			    			long requestId = response.getLong("REQUEST_ID");
			                billing.addRequest(itemId, requestId);
	    				}
					}
	    		});

		
	    return true;
	}	
	public void restoreTransactions() 
	{
		// Does nothing, without any dialog, unless the service is available, connected and
		// supports billing.
		if (isServiceAvailable() && isServiceConnected() && isBillingSupported())
		{
	        MainActivity.post(
	        		new Runnable() 
	        		{
	        			@Override
	        			public void run() 
	        			{
	        				try
	        				{
	        		    		// The nonce is registered before sending so that signed data
	        		    		// coming back with it passes consumeNonce; it stays registered if
	        		    		// the send fails.
	        		    		long mNonce = generateNonce();
	        		    		
		        				Bundle request = makeBillingRequestBundle("RESTORE_TRANSACTIONS");
		        				request.putLong("NONCE", mNonce);
		        				marketService.sendBillingRequest(request);
	        				}
	        				catch (Exception e)
	        				{
	        					return;
	        				}
	        				
	        			}
	        		});
		}
	}	
	/**
	 * Returns true at once, whatever later happens to the send, whose failures are swallowed.
	 */
	public boolean sendPurchaseDelivered(final String itemId) 
	{
        MainActivity.post(
        		new Runnable() 
        		{
        			@Override
        			public void run() 
        			{
        				Bundle request = makeBillingRequestBundle("CONFIRM_NOTIFICATIONS");
                        request.putStringArray("NOTIFY_IDS", new String[]{ itemId });
                        
                        try
                        {
                        	marketService.sendBillingRequest(request);
                        }
        				catch (Exception e)
        				{
        					return;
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
	public void setServiceAvailable(boolean serviceAvailable) 
	{
		synchronized (this)
		{
			this.serviceAvailable = serviceAvailable;
		}
    }	
	private void addRequest (String itemId, Long requestId) 
	{
		// The list is created on first use; a duplicate request ID is logged and not added again.
		if (!itemsPurchaseRequests.containsKey(itemId)) 
		{
			itemsPurchaseRequests.put(itemId, new ArrayList<Long>());
		}
	
		ArrayList<Long> requests = itemsPurchaseRequests.get(itemId);
		if (requests.contains(requestId)) 
		{
			Log.e("s14", "Duplicate requests. Item: " + itemId + "  request: " + requestId.toString());
		}
		else  
		{
			requests.add(requestId);
		}
	}	
	private String getItemByRequestId (Long requestId) 
	{
		// Linear search over every item's list; the first match wins, and null means the ID is
		// unknown.
		for (Map.Entry<String, ArrayList<Long>> item : itemsPurchaseRequests.entrySet()) 
		{
		      ArrayList<Long> requests = item.getValue();
		      for (Long r : requests) 
		      {
		    	  if (r.equals(requestId)) 
		    	  {
		    		  return item.getKey();
		    	  }
		      }
		}
		return null;
	}	

	private long generateNonce ()
	{
		// Recorded before returning so a reply carrying it can be matched.
		long nonce = RANDOM.nextLong();
		synchronized (knownNonces)
		{
			knownNonces.add(nonce);
		}
		return nonce;
	}

	private boolean consumeNonce (long nonce)
	{
		synchronized (knownNonces)
		{
			// remove returns true only when present, so replaying the same signed data fails the
			// second time.
			return knownNonces.remove(nonce);
		}
	}

	private Bundle makeBillingRequestBundle(String method) 
	{
		Bundle request = new Bundle();
    	request.putString("BILLING_REQUEST", method);
    	request.putInt("API_VERSION", 1);
    	request.putString("PACKAGE_NAME", MainActivity.self().getPackageName());
		return request;
	}
    
	/**
	 * Events are dropped when no game thread exists; in test mode the product ID is replaced by
	 * currentPurchaseId as read when the runnable runs.
	 */
	private void postPurchaseEventToGameThread (final String productId, final int eventId) 
	{
		if (MainActivity.gameThread != null)
		{
			MainActivity.gameThread.post(new Runnable() 
			{
				@Override
				public void run() 
				{
					onPurchaseEvent(testMode ? currentPurchaseId : productId, eventId);
				}
			});
		}
	}
	
	private void removeRequest (String itemId, Long requestId) 
	{
		if (itemsPurchaseRequests.containsKey(itemId)) 
		{
			ArrayList<Long> requests = itemsPurchaseRequests.get(itemId);
			if (requests.contains(requestId)) 
			{
				// requestId is a Long, so this calls remove(Object) and removes by value, not by
				// index; an emptied list stays in the map.
				requests.remove(requestId);
				return;
			}
		}
		Log.e("s14", "Request not found. Item: " + itemId + "  request: " + requestId.toString());
	}		
	
	private native static void onPurchaseEvent (String productId, int eventId);

	/**
	 * A true bind result only means binding started; the service interface arrives later in
	 * onServiceConnected.
	 */
	void onActivityStart ()
	{
		connection = new BillingServiceConnection();
    	boolean success = com.telvinix.sf.MainActivity.self().bindService(new Intent("com.android.vending.billing.MarketBillingService.BIND"), connection, Context.BIND_AUTO_CREATE);
    	setServiceAvailable(success);
    	BillingReceiver.billing = this;
	}	
	void onActivityStop () 
	{
		com.telvinix.sf.MainActivity.self().unbindService(connection);
		BillingReceiver.billing = null;
	}	
    private final class BillingServiceConnection implements ServiceConnection 
	{
		@Override
		public void onServiceConnected (ComponentName name, IBinder service) 
		{
			setMarketService(IMarketBillingService.Stub.asInterface(service));
			
			// Reads the field just set, so a null interface marks billing unsupported without
			// sending a request.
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
				
				int responseCode = response.getInt("RESPONSE_CODE");
				// Billing counts as supported only when CHECK_BILLING_SUPPORTED returns RESULT_OK.
				setBillingSupported (responseCode == MarketConstants.ResponseCode.RESULT_OK.ordinal());
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) 
		{
			// Clearing the service makes isServiceConnected false, so new purchases are refused;
			// billingSupported keeps its last value.
			setMarketService(null);
		}
    }
}
