/*
 * Resolves string ids to wrapper classes and builds wrapper instances from them. Both methods read
 * one static map that the static initializer fills when the class loads. build turns an unknown id
 * into a null result, instantiates a known class through its no-argument constructor, and hands it
 * the caller's TelvinixTools; getClassForName does only the lookup.
 */
package com.telvinix.tools;

import com.telvinix.TelvinixException;
import com.telvinix.admob.AdmobWrapper;
import com.telvinix.alawarservices.WelberexFrameworkWrapper;
import com.telvinix.appjolt.AppjoltWrapper;
import com.telvinix.applovin.AppLovinWrapper;
import com.telvinix.appodeal.AppodealWrapper;
import com.telvinix.appsflyer.AppsFlyerWrapper;
import com.telvinix.beaudience.BeAudienceWrapper;
import com.telvinix.chartboost.ChartboostWrapper;
import com.telvinix.dfpadmob.DfpAdmobWrapper;
import com.telvinix.facebook.FacebookWrapper;
import com.telvinix.flurry.FlurryAgentWrapper;
import com.telvinix.mocean.MoceanWrapper;
import com.telvinix.mopub.MopubWrapper;
import com.telvinix.newsletter.NewsletterWrapper;
import com.telvinix.ogury.OguryWrapper;
import com.telvinix.playservices.PlayServicesWrapper;
import com.telvinix.promo.CrossPromoWrapper;
import com.telvinix.pushwoosh.PushWooshWrapper;
import com.telvinix.ratemyapp.RateMyApp;
import com.telvinix.support.SupportWrapper;
import com.telvinix.tellafriend.TellAFriendWrapper;
import com.telvinix.twitter.TwitterWrapper;
import com.telvinix.zeerabbit.ZeeRabbitWrapper;

import java.util.HashMap;
import java.util.Map;

class WrappersConstructor {

	/**
	 * Keys are matched exactly and case-sensitively, so "AdMob" or "push-woosh" find nothing.
	 */
	private static Map<String, Class<? extends TelvinixWrapper>> wrappersMap = new HashMap<String, Class<? extends TelvinixWrapper>>();
	static {
		// Each put binds one id; putting the same id twice would leave only the later class.
		wrappersMap.put("admob", AdmobWrapper.class);
		wrappersMap.put("welberex_framework", WelberexFrameworkWrapper.class);
		wrappersMap.put("appjolt", AppjoltWrapper.class);
		wrappersMap.put("applovin", AppLovinWrapper.class);
		wrappersMap.put("appodeal", AppodealWrapper.class);
		wrappersMap.put("apps_flyer", AppsFlyerWrapper.class);
		wrappersMap.put("beaudience", BeAudienceWrapper.class);
		wrappersMap.put("chartboost", ChartboostWrapper.class);
		wrappersMap.put("cross_promo", CrossPromoWrapper.class);
		wrappersMap.put("dfpadmob", DfpAdmobWrapper.class);
		wrappersMap.put("facebook", FacebookWrapper.class);
		wrappersMap.put("flurry", FlurryAgentWrapper.class);
		wrappersMap.put("mocean", MoceanWrapper.class);
		wrappersMap.put("mopub", MopubWrapper.class);
		wrappersMap.put("newsletter", NewsletterWrapper.class);
		wrappersMap.put("ogury", OguryWrapper.class);
		wrappersMap.put("playservices", PlayServicesWrapper.class);
		wrappersMap.put("push_woosh", PushWooshWrapper.class);
		wrappersMap.put("rate_my_app", RateMyApp.class);
		wrappersMap.put("support", SupportWrapper.class);
		wrappersMap.put("tell_a_friend", TellAFriendWrapper.class);
		wrappersMap.put("twitter", TwitterWrapper.class);
		wrappersMap.put("zeerabbit", ZeeRabbitWrapper.class);
	}
	
	/**
	 * Returns null, not an exception, for an id that is not registered, so callers must check the
	 * result.
	 */
	static TelvinixWrapper build(String id, TelvinixTools telvinixTools) throws TelvinixException {
		Class<? extends TelvinixWrapper> wrapperClass = wrappersMap.get(id);
		// A null id also lands here, because no null key is ever put into the map.
		if (wrapperClass == null) {
            return null;
        }
        TelvinixWrapper telvinixWrapper = null;
		try {
			// The class needs an accessible no-argument constructor, and anything thrown while
			// creating it is caught below.
			telvinixWrapper = wrapperClass.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			// Reflection failures reach the caller as TelvinixException only after their stack
			// trace has been printed.
			throw new TelvinixException();
		}
		// Tools are attached after construction, so a wrapper's constructor cannot rely on them
		// being set yet.
		telvinixWrapper.setTelvinixTools(telvinixTools);
        return telvinixWrapper;
	}

    /**
     * Uses the same lookup as build without creating an instance, and gives null for an unknown
     * id.
     */
    static Class<? extends TelvinixWrapper> getClassForName(String id) {
        return wrappersMap.get(id);
    }

}
