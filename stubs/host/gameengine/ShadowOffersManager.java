// Stands in for the native game engine: receives what OffersManager hands the game and logs it
// under the tag GameEngine.
package gameengine;

import com.telvinix.offers.manager.OffersManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(OffersManager.class)
public class ShadowOffersManager {

	@Implementation
	protected static void OnOfferInstalled(String id, double earnCount) {
		android.util.Log.i("GameEngine", "OffersManager.OnOfferInstalled " + id + " " + earnCount);
	}
}
