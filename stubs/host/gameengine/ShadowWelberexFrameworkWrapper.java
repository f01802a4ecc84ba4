package gameengine;

import com.telvinix.alawarservices.WelberexFrameworkWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native game engine: logs what WelberexFrameworkWrapper hands the game.
 */
@Implements(WelberexFrameworkWrapper.class)
public class ShadowWelberexFrameworkWrapper {

    @Implementation
    protected static void onOfferComplete(String offerId, int amount, String toolsId) {
        android.util.Log.i("GameEngine", "WelberexFrameworkWrapper.onOfferComplete " + offerId + " " + amount + " " + toolsId);
    }
}
