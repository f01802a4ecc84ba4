/*
 * Wraps the AppLovin SDK for plain interstitials and rewarded videos. init initializes the SDK and
 * creates the incentivized interstitial object. cacheRewardedVideo preloads that object and
 * showRewardedVideo displays it, so both depend on init having run. When a rewarded video is
 * hidden, the display listener preloads the next one, keeping a video cached between shows.
 */
package com.telvinix.applovin;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinSdk;
import com.telvinix.TelvinixException;
import com.telvinix.diag.Log;
import com.telvinix.tools.TelvinixWrapper;

import java.util.Map;

import org.w3c.dom.Node;

public class AppLovinWrapper extends TelvinixWrapper {

	@Override
	public void load() throws TelvinixException {

	}

	/**
	 * Null until init succeeds; cacheRewardedVideo and showRewardedVideo dereference it without a
	 * check.
	 */
	private AppLovinIncentivizedInterstitial mIncentInter;

    private AppLovinAdLoadListener mAdLoadListener= new AppLovinAdLoadListener()
    {
        @Override
        public void adReceived(AppLovinAd ad)
        {
        }
        @Override
        public void failedToReceiveAd(int errorCode)
        {
        }
    };


    class PreloadListener implements AppLovinAdDisplayListener
    {
        @Override
        public void adDisplayed( AppLovinAd ad ){
        }

        // Preload the next rewarded video once the current one is closed
        @Override
        public void adHidden( AppLovinAd ad )
        {
            // Reuses the same load listener that cacheRewardedVideo passes.
            mIncentInter.preload(mAdLoadListener);
        }
    }

    private PreloadListener myAdDisplayListener= new PreloadListener();

    private AppLovinAdRewardListener mRewardListener = new AppLovinAdRewardListener() {
        @Override
        public void userDeclinedToViewAd(AppLovinAd appLovinAd) {

        }

        @Override
        public void userRewardVerified(AppLovinAd appLovinAd, Map map) {

        }

        @Override
        public void userOverQuota(AppLovinAd appLovinAd, Map map) {

        }

        @Override
        public void userRewardRejected(AppLovinAd appLovinAd, Map map) {

        }

        @Override
        public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {

        }
    };

	@Override
	public void init(Node node) throws TelvinixException {
        // Any SDK failure is turned into a TelvinixException; the original exception is not kept.
        try
        {
            AppLovinSdk.initializeSdk(getContext());
            mIncentInter = AppLovinIncentivizedInterstitial.create(getContext());
        }
        catch (Exception ex)
        {
            throw new TelvinixException();
        }
	}


	public void showInterstitial()
	{
		Log.i("AppLovin", "Show Interstitial");
		// A static SDK call that does not use mIncentInter.
		AppLovinInterstitialAd.show(getGameActivity().getActivity());
	}

	public void cacheRewardedVideo()
	{
        mIncentInter.preload(mAdLoadListener);
	}

	public void showRewardedVideo()
	{
        // The optional listener slots are passed as null; myAdDisplayListener triggers the next
        // preload when the video is hidden.
        mIncentInter.show(getGameActivity().getActivity(), mRewardListener, null, myAdDisplayListener, null);
	}
}
