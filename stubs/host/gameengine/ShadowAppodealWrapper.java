package gameengine;

import android.util.Log;

import com.telvinix.appodeal.AppodealWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native game engine: logs what AppodealWrapper's natives hand to the game.
 */
@Implements(AppodealWrapper.class)
public class ShadowAppodealWrapper {

    @Implementation
    protected static void showRewardedVideoResult(String toolsId, int returnCode) {
        Log.i("GameEngine", "AppodealWrapper.showRewardedVideoResult " + toolsId + " " + returnCode);
    }
}
