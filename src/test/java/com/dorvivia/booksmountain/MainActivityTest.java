/*
 * Launches MainActivity under Robolectric and checks the device bookkeeping it does on start. The
 * launch writes lastActive, appVersion, fcmRegToken and deviceId under the user's USERS node and
 * fetches a profile picture URL into TinyDB through a local BooksApiServer. It also logs out when
 * a different device id is already on record. phone sets up the READ_PHONE_STATE permission and
 * the device id, and launch sets up the activity and idles. Both must run in that order, since the
 * checks read the phone state during setup.
 */
package com.dorvivia.booksmountain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import booksapi.BooksApiServer;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dorvivia.booksmountain.service.DeleteTokenService;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Database path of the signed-in user's device record, read and written through TestSupport.
     */
    private static final String USER = "USERS/" + TestSupport.UID;

    /**
     * The device id is set whether or not the permission is granted, so a test passing false
     * differs only in the missing permission.
     */
    private void phone(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
    }

    private MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        return main;
    }

    @Test
    public void recordsActivityAndDeviceAndFetchesProfilePicture() throws Exception {
        TinyDB tinydb = TestSupport.signedIn();
        tinydb.putString("FCM_REG_ID", "token-1");
        phone(true);
        // The proxy properties send the app's plain HTTP requests to the local server. The finally
        // block clears them and stops the server so later tests never reach a stopped port.
        BooksApiServer server = BooksApiServer.start(new File("stubs/data/booksapi"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            MainActivity main = launch();
            // The profile fetch completes off the main looper, so this polls up to 100 times, 50
            // ms apart (about 5 s), idling each pass so its callback can store PROFILE_URL.
            for (int i = 0; i < 100 && tinydb.getString("PROFILE_URL").isEmpty(); i++) {
                Thread.sleep(50);
                TestSupport.idle();
            }
            assertEquals("http://www.booksapi.example/files/profile.png", tinydb.getString("PROFILE_URL"));
            long lastActive = Long.parseLong((String) TestSupport.read(USER + "/lastActive"));
            // lastActive is stored as a millisecond string and must lie within 60 000 ms of the
            // current time.
            assertTrue(Math.abs(System.currentTimeMillis() - lastActive) < 60000);
            assertEquals("1.0", TestSupport.read(USER + "/appVersion"));
            assertEquals("token-1", TestSupport.read(USER + "/fcmRegToken"));
            assertEquals("358240051111110", TestSupport.read(USER + "/deviceId"));
            // A matching device id must not send the user anywhere.
            assertNull(shadowOf(main).getNextStartedActivity());

            // A second launch with this phone's id already on record must neither log out nor
            // clear the UID.
            MainActivity again = launch();
            assertNull(shadowOf(again).getNextStartedActivity());
            assertEquals(TestSupport.UID, tinydb.getString("UID"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop();
        }
    }

    @Test
    public void otherDeviceOnRecordLogsOut() {
        TinyDB tinydb = TestSupport.signedIn();
        // PROFILE_URL is filled in advance with a bundled drawable, unlike the first test, where
        // it is fetched from the server.
        tinydb.putString("PROFILE_URL", "drawable://" + R.drawable.ic_account_circle_white_48dp_1);
        FirebaseAuth.getInstance().signInWithEmailAndPassword("student@example.com", "secret");
        // The record names another device than the one phone reports, which is the condition for
        // the forced logout checked below.
        TestSupport.write(USER + "/deviceId", "999999999999999");
        phone(true);

        MainActivity main = launch();

        assertEquals("You seem to have Logged in somewhere else", TestSupport.lastToast());
        assertEquals("", tinydb.getString("UID"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DeleteTokenService.class.getName(), service.getComponent().getClassName());
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginOption.class.getName(), login.getComponent().getClassName());
        // Masking keeps only the two task flags in the comparison, so extra flags on the intent do
        // not fail it, but both of these must be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(main.isFinishing());
        // The logout leaves the other device's id on record rather than overwriting it with this
        // phone's id.
        assertEquals("999999999999999", TestSupport.read(USER + "/deviceId"));
    }

    @Test
    public void withoutPhonePermissionNothingIsRecordedAndNobodyIsLoggedOut() {
        TinyDB tinydb = TestSupport.signedIn();
        tinydb.putString("PROFILE_URL", "drawable://" + R.drawable.ic_account_circle_white_48dp_1);
        phone(false);

        MainActivity main = launch();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This permission is required to identify your device", dialog.getContentText());
        // Without the permission the launch shows the explanation dialog and records no device id.
        assertNull(TestSupport.read(USER + "/deviceId"));

        // Even with a foreign id on record, a launch without the permission must not log out,
        // since no local id can be compared.
        TestSupport.write(USER + "/deviceId", "999999999999999");
        MainActivity again = launch();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(TestSupport.UID, tinydb.getString("UID"));
    }

    @Test
    public void profileIconAndPurchaseButtonOpenTheirScreens() {
        TinyDB tinydb = TestSupport.signedIn();
        tinydb.putString("PROFILE_URL", "drawable://" + R.drawable.ic_account_circle_white_48dp_1);
        phone(true);
        MainActivity main = launch();
        ShadowActivity shadow = shadowOf(main);

        main.findViewById(R.id.ivProfile).performClick();
        assertEquals(MyAccount.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // The chat button starts ProductPurchaseActivity for a result and swaps itself for the
        // bottom sheet; the cancelled result later swaps them back.
        View fab = main.findViewById(R.id.ivChat);
        View sheet = main.findViewById(R.id.bottom_sheet);
        fab.performClick();
        // Idling 500 ms lets delayed work from the click run before the started intent and the
        // visibilities are read.
        TestSupport.idleFor(500);
        ShadowActivity.IntentForResult purchase = shadow.getNextStartedActivityForResult();
        assertEquals(ProductPurchaseActivity.class.getName(), purchase.intent.getComponent().getClassName());
        assertEquals(View.VISIBLE, sheet.getVisibility());
        assertEquals(View.INVISIBLE, fab.getVisibility());

        // A RESULT_CANCELED reply with no data must hide the sheet and show the button again.
        shadow.receiveResult(purchase.intent, Activity.RESULT_CANCELED, null);
        TestSupport.idle();
        assertEquals(View.INVISIBLE, sheet.getVisibility());
        assertEquals(View.VISIBLE, fab.getVisibility());
    }
}
