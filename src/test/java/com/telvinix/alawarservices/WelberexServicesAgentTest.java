/*
 * Checks WelberexServicesAgent.getUserBonusCode against ServicesServer. Before init it throws
 * NullPointerException. With the right key it returns the same code each time for a user and a
 * different code for another user. It returns null when the key is wrong or the server is down.
 * The agent is static, so the @After method stops the server and calls init again, keeping this
 * test's values from reaching later tests.
 */
package com.telvinix.alawarservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telvinix.TwistedLandsShadowTown.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import servers.ServicesServer;

@RunWith(RobolectricTestRunner.class)
public class WelberexServicesAgentTest {

    @After
    public void stopServer() {
        ServicesServer.stop();
        // Passing null for each value replaces the app id, user and key set during the test.
        WelberexServicesAgent.init(null, null, null);
    }

    @Test
    public void getUserBonusCodeGivesEachUserTheBackendsCode() {
        Robolectric.buildActivity(MainActivity.class).setup();
        try {
            WelberexServicesAgent.getUserBonusCode();
            fail();
        } catch (NullPointerException e) {
            assertTrue(e.getMessage().endsWith("WelberexServicesAgent wasn't inititalized."));
        }
        ServicesServer.start();

        WelberexServicesAgent.init(ServicesServer.APP_ID, "player1", ServicesServer.HASH_KEY);
        String code = WelberexServicesAgent.getUserBonusCode();
        assertNotNull(code);
        // Asking twice for the same user must give the same code.
        assertEquals(code, WelberexServicesAgent.getUserBonusCode());
        WelberexServicesAgent.init(ServicesServer.APP_ID, "player2", ServicesServer.HASH_KEY);
        assertNotEquals(code, WelberexServicesAgent.getUserBonusCode());

        WelberexServicesAgent.init(ServicesServer.APP_ID, "player1", "wrong key");
        // A wrong hash key yields null rather than an exception.
        assertNull(WelberexServicesAgent.getUserBonusCode());

        ServicesServer.stop();
        WelberexServicesAgent.init(ServicesServer.APP_ID, "player1", ServicesServer.HASH_KEY);
        // With the server stopped, the call also returns null instead of throwing.
        assertNull(WelberexServicesAgent.getUserBonusCode());
    }
}
