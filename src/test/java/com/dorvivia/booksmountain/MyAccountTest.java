/*
 * Opens MyAccount for the signed-in test user and checks that it shows the stored profile, and
 * that saving writes it back to the USERS_V1 record. text and type read and set an EditText by id.
 * Each save click is followed by TestSupport.idle before the toast and the database are read. A
 * second test checks that the academics and preference buttons start their screens.
 */
package com.dorvivia.booksmountain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {
    /**
     * Profile record path under USERS_V1; MainActivity's device record lives under USERS instead.
     */
    private static final String PROFILE = "USERS_V1/" + TestSupport.UID;

    private static String text(MyAccount account, int id) {
        return ((EditText) account.findViewById(id)).getText().toString();
    }

    private static void type(MyAccount account, int id, String value) {
        ((EditText) account.findViewById(id)).setText(value);
    }

    @Test
    public void showsAndSavesProfileButRefusesEmptyName() {
        TestSupport.signedIn();
        MyAccount account = Robolectric.buildActivity(MyAccount.class).setup().get();
        TestSupport.idle();
        // These values come from the profile that TestSupport.signedIn puts in place.
        assertEquals("Sample Student", text(account, R.id.etFullName));
        assertEquals("student@example.com", text(account, R.id.etEmailId));
        assertEquals("9123456780", text(account, R.id.etMobileNo));

        // A name of spaces counts as empty. The refusal must block the whole save, including the
        // mobile number changed at the same time.
        type(account, R.id.etFullName, "   ");
        type(account, R.id.etMobileNo, "9000000000");
        account.findViewById(R.id.bSave).performClick();
        TestSupport.idle();
        assertEquals("Name cannot be empty", TestSupport.lastToast());
        assertEquals("Sample Student", TestSupport.read(PROFILE + "/fullName"));
        assertEquals("9123456780", TestSupport.read(PROFILE + "/mobileNo"));

        type(account, R.id.etFullName, " Renamed Student ");
        type(account, R.id.etEmailId, "renamed@example.com");
        account.findViewById(R.id.bSave).performClick();
        TestSupport.idle();
        assertEquals("Account updated", TestSupport.lastToast());
        // The saved name is trimmed: " Renamed Student " is stored as "Renamed Student".
        assertEquals("Renamed Student", TestSupport.read(PROFILE + "/fullName"));
        assertEquals("renamed@example.com", TestSupport.read(PROFILE + "/emailId"));
        assertEquals("9000000000", TestSupport.read(PROFILE + "/mobileNo"));
        // The purchase already under the profile must survive the save, so saving updates fields
        // rather than replacing the whole node.
        assertNotNull(TestSupport.read(PROFILE + "/purchasedNotes/AB12CD"));
    }

    @Test
    public void academicsAndPreferenceButtonsOpenThoseScreens() {
        TestSupport.signedIn();
        MyAccount account = Robolectric.buildActivity(MyAccount.class).setup().get();
        ShadowActivity shadow = shadowOf(account);
        account.findViewById(R.id.bAcademics).performClick();
        assertEquals(Academics.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        account.findViewById(R.id.bPreference).performClick();
        assertEquals(Preference.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
