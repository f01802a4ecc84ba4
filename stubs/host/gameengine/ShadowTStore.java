package gameengine;

import android.util.Log;

import com.telvinix.tstore.TStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native game engine: receives TStore's native calls and logs each under the
 * tag GameEngine.
 */
@Implements(TStore.class)
public class ShadowTStore {

    @Implementation
    protected static void setPurchaseComplete() {
        Log.i("GameEngine", "TStore.setPurchaseComplete");
    }
}
