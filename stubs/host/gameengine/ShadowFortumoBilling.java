/*
 * Each of the four callbacks just writes one fixed log line; no payment state is kept.
 */
package gameengine;

import android.util.Log;

import com.telvinix.FortumoBilling;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stands in for the native game engine: receives FortumoBilling's native calls and logs each
 * under the tag GameEngine.
 */
@Implements(FortumoBilling.class)
public class ShadowFortumoBilling extends ShadowActivity {

    @Implementation
    protected static void onPaymentCanceled() {
        Log.i("GameEngine", "FortumoBilling.onPaymentCanceled");
    }

    @Implementation
    protected static void onPaymentFailed() {
        Log.i("GameEngine", "FortumoBilling.onPaymentFailed");
    }

    @Implementation
    protected static void onPaymentPending() {
        Log.i("GameEngine", "FortumoBilling.onPaymentPending");
    }

    @Implementation
    protected static void onPaymentSuccess() {
        Log.i("GameEngine", "FortumoBilling.onPaymentSuccess");
    }
}
