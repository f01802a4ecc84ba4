/*
 * Lazily sets up the OpenFeint SDK and one game feed bar the first time the feed is opened or
 * hidden, and does all view work on the main thread through MainActivity.post. initialize attaches
 * the shared GameFeedView at the bottom of the activity view and hides it; openGameFeed reattaches
 * it when it has no parent, then shows it.
 */
package com.telvinix.TwistedLandsShadowTown;

import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.OpenFeintSettings;
import com.openfeint.gamefeed.GameFeedSettings;
import com.openfeint.gamefeed.GameFeedView;

import java.util.HashMap;
import java.util.Map;

public final class OpenFeintFacade 
{
	/**
	 * Null until the first open or hide creates it.
	 */
	private static GameFeedView gameFeedView;
	
	public static void openGameFeed()
	{
		MainActivity.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Because both entry points check and initialize inside main-thread runnables,
				// initialization runs once.
				if (gameFeedView == null)
				{
					initialize();
				}

				ViewParent vg = gameFeedView.getParent();
				// Attaching only when detached avoids adding the view to a layout twice.
				if (vg == null)
				{
					gameFeedView.addToLayout(MainActivity.self().getView());
				}

				gameFeedView.show();		
			}
		});	
	}
	public static void hideGameFeed() 
	{
		MainActivity.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Hiding before any open still initializes the SDK and the feed.
				if (gameFeedView == null)
				{
					initialize();
				}

				gameFeedView.hide();		
			}
		});

	}
	private static void initialize() 
	{
		// Configure the cloud storage and orientation settings.
		Map<String, Object> options = new HashMap<String, Object>();
		options.put("SettingCloudStorageCompressionStrategy", "CloudStorageCompressionStrategyDefault");
		options.put("RequestedOrientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);        
			        	
		OpenFeintSettings s = new OpenFeintSettings(
				"Twisted Lands: Shadow Town",
				"YOUR_OPENFEINT_PRODUCT_KEY", 
				"YOUR_OPENFEINT_PRODUCT_SECRET", 
				"YOUR_OPENFEINT_APP_ID", 
				options);   
			        			        
		OpenFeint.initialize(MainActivity.self(), s, new OpenFeintDelegate() 
		{
		});                
		
		Map<String, Object> gameFeedSettings = new HashMap<String, Object>();
		gameFeedSettings.put ("com.openfeint.gamebar.Alignment", GameFeedSettings.AlignmentType.BOTTOM);
		gameFeedSettings.put ("com.openfeint.gamebar.AnimateIn", true);		
		gameFeedView = new GameFeedView(MainActivity.self(), gameFeedSettings);
		
		// Full width, height wrapping its content, anchored to the bottom.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		gameFeedView.setLayoutParams(lp);
		gameFeedView.addToLayout(MainActivity.self().getView());
		// Starts hidden, so a first call through hideGameFeed leaves nothing visible.
		gameFeedView.hide();
		
	}
}
