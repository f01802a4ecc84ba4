/*
 * Checks that the beaudience wrapper initialises BeAudience with the application context, the
 * configured key and the PRODUCTION environment. It must log that once and register the game
 * activity as the only created activity.
 */
package com.telvinix.beaudience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.beintoo.beaudiencesdk.BeAudience;
import com.beintoo.beaudiencesdk.api.Environment;
import com.telvinix.TwistedLandsShadowTown.MainActivity;
import com.telvinix.tools.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BeAudienceWrapperTest {

    @Test
    public void initialisedWithTheApplication() {
        // createdActivities is static and cleared first, so the singleton comparison holds only
        // this start's activity.
        BeAudience.createdActivities.clear();
        MainActivity activity = Game.start().get();
        assertNotNull(Game.wrapper(activity, "beaudience"));
        assertSame(activity.getApplication(), BeAudience.getContext());
        assertEquals("beaudience-app-key", BeAudience.getAppKey());
        assertEquals(Environment.PRODUCTION, BeAudience.getEnvironment());
        assertEquals(1, Game.logged("BeAudience", "initialized with key beaudience-app-key for PRODUCTION"));
        assertEquals(Collections.singletonList(activity), BeAudience.createdActivities);
    }
}
