/*
 * Checks that the Flurry wrapper sends game events to FlurryAgent, that it filters them by the
 * white and black lists given in a later init, and that the agent's session follows the activity's
 * lifecycle. The expected events are compared in order against FlurryAgent.events, which is
 * cleared first so that only this test's entries count.
 */
package com.telvinix.flurry;

import static com.telvinix.tools.Game.element;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.flurry.android.FlurryAgent;
import com.telvinix.TwistedLandsShadowTown.MainActivity;
import com.telvinix.tools.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FlurryAgentWrapperTest {

    @Test
    public void sendsFilteredEventsInASession() throws Exception {
        FlurryAgent.events.clear();
        ActivityController<MainActivity> controller = Game.start();
        assertTrue(FlurryAgent.isSessionActive());
        FlurryAgentWrapper flurry = Game.wrapper(controller.get(), "flurry");
        flurry.onLevelStart("1");
        flurry.onPurchaseCompleted("gold");
        flurry.onCustomEvent("Bonus", "5");
        flurry.onUniqueCustomEvent("First");
        // The repeated unique event is sent only once; the expected list holds "First" once.
        flurry.onUniqueCustomEvent("First");

        // White list: only events matching Level_.* or exactly Chapter pass, so Level_1_Complete
        // is sent while Chapter_2_Start and the rate-it event are dropped.
        flurry.init(element("<flurry><white_list><event id=\"Level_.*\"/><event id=\"Chapter\"/></white_list></flurry>"));
        flurry.onLevelComplete("1");
        flurry.onChapterStart("2");
        flurry.onRateIt();
        // An empty white list with a black list of the same patterns: Level_2_Complete is dropped,
        // and Chapter_3_Start passes because it does not match Chapter in full.
        flurry.init(element("<flurry><white_list/><black_list><event id=\"Level_.*\"/><event id=\"Chapter\"/></black_list></flurry>"));
        flurry.onLevelComplete("2");
        flurry.onChapterStart("3");
        assertEquals(Arrays.asList("Level_1_Start", "IAP_gold_Success", "Bonus {arg=5}", "First",
                "Level_1_Complete", "Chapter_3_Start"), FlurryAgent.events);

        // Stopping the activity ends the session, and starting it again opens a new one.
        controller.pause().stop();
        assertFalse(FlurryAgent.isSessionActive());
        controller.start();
        assertTrue(FlurryAgent.isSessionActive());
    }
}
