package gameengine;

import android.util.Log;

import com.telvinix.PlayPhoneWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native game engine: receives PlayPhoneWrapper's native calls and logs each
 * under the tag GameEngine.
 */
@Implements(PlayPhoneWrapper.class)
public class ShadowPlayPhoneWrapper {

    @Implementation
    protected static void onPurchaseEvent(int itemId, boolean purchaseStatus) {
        Log.i("GameEngine", "PlayPhoneWrapper.onPurchaseEvent " + itemId + " " + purchaseStatus);
    }
}
