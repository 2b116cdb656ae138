package com.dorvivia.booksmountain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * The TinyDB keys of the five cart lists; the tests expect all five kept or all five emptied
     * together.
     */
    private static final String[] CART = {"CART_NAME_LIST", "CART_URL_LIST", "CART_NODE_LIST",
            "CART_PRICE_LIST", "CART_COVER_URL_LIST"};

    private TinyDB tinydb;

    @Before
    public void setUp() {
        tinydb = TestSupport.reset();
        // One item per list, named after its key, so an emptied list differs from a kept one and a
        // mixed-up key shows in the assertion.
        for (String key : CART) {
            tinydb.putListString(key, new ArrayList<>(Arrays.asList(key + "_item")));
        }
        tinydb.putBoolean("ONE_TIME_CODE_GET_SUBJECT", true);
        tinydb.putBoolean("ONE_TIME_CODE_GET_SETTING", true);
    }

    /** Lets each Splash timer finish here, so no LoginOption start leaks into a later test. */
    @After
    public void tearDown() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads of classes declared inside Splash have binary names starting with "Splash$";
            // other threads are left alone, and each join gives up after 10 seconds.
            if (thread.getClass().getName().startsWith(Splash.class.getName() + "$")) {
                thread.join(10_000);
            }
        }
        TestSupport.idle();
    }

    private void launch() {
        Robolectric.buildActivity(Splash.class).setup();
        // setup() runs create, start and resume; idling then runs whatever those steps posted to
        // the main looper.
        TestSupport.idle();
    }

    private void assertCartAndFlagsKept() {
        for (String key : CART) {
            assertEquals(key, Arrays.asList(key + "_item"), tinydb.getListString(key));
        }
        assertTrue(tinydb.getBoolean("ONE_TIME_CODE_GET_SUBJECT"));
        assertTrue(tinydb.getBoolean("ONE_TIME_CODE_GET_SETTING"));
    }

    @Test
    public void firstRunStoresVersionAndSameVersionKeepsCart() {
        launch();
        assertEquals("1.0", tinydb.getString("VERSION"));
        assertCartAndFlagsKept();

        // The second launch finds VERSION already stored as "1.0", so it must count as the same
        // version and clear nothing.
        launch();
        assertEquals("1.0", tinydb.getString("VERSION"));
        assertCartAndFlagsKept();
    }

    @Test
    public void changedVersionClearsOneTimeFlagsAndCart() {
        tinydb.putString("VERSION", "1.0");
        // A stored "1.0" against "1.1" in the database is a version change.
        TestSupport.write("CONF/VERSION", "1.1");

        launch();

        assertEquals("1.1", tinydb.getString("VERSION"));
        assertFalse(tinydb.getBoolean("ONE_TIME_CODE_GET_SUBJECT"));
        assertFalse(tinydb.getBoolean("ONE_TIME_CODE_GET_SETTING"));
        for (String key : CART) {
            assertTrue(key, tinydb.getListString(key).isEmpty());
        }
    }

    @Test
    public void showsLogoThenOpensLoginOptionAfterTwoAndAHalfSeconds() throws Exception {
        long start = System.nanoTime();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        View logo = splash.findViewById(R.id.logo);
        assertEquals(View.INVISIBLE, logo.getVisibility());
        TestSupport.idleFor(500);
        assertEquals(View.VISIBLE, logo.getVisibility());

        Intent next = null;
        // Polls for at most 200 × 50 ms = 10 s of real time, idling the looper each round so that
        // a start posted to it is taken up.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            TestSupport.idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        long elapsedMs = (System.nanoTime() - start) / 1_000_000;
        assertNotNull("LoginOption was not opened", next);
        assertEquals(LoginOption.class.getName(), next.getComponent().getClassName());
        // elapsedMs counts from before the activity was built, so this fails if LoginOption opened
        // before 2.5 s of real time.
        assertTrue("opened after " + elapsedMs + " ms", elapsedMs >= 2500);
    }
}
