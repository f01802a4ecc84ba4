package gameengine;

import android.util.Log;

import com.telvinix.SponsorPayWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native game engine: receives SponsorPayWrapper's native calls and logs each
 * under the tag GameEngine.
 */
@Implements(SponsorPayWrapper.class)
public class ShadowSponsorPayWrapper {

    @Implementation
    protected void onCheckComplete(boolean isOfferInstalled) {
        Log.i("GameEngine", "SponsorPayWrapper.onCheckComplete " + isOfferInstalled);
    }

    @Implementation
    protected void onCheckError() {
        Log.i("GameEngine", "SponsorPayWrapper.onCheckError");
    }

    @Implementation
    public static void onCurrencyRecieved(String id, String name, double coins) {
        Log.i("GameEngine", "SponsorPayWrapper.onCurrencyRecieved " + id + " " + name + " " + coins);
    }
}
