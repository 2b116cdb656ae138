/*
 * Drives the login screen under Robolectric and checks what each attempt leaves behind: TinyDB
 * values, the last toast, the next started activity and whether the screen finishes. signIn sets
 * up a fresh LoginOption, types both fields, clicks login and idles, so every assertion reads
 * state after the click's queued work has run. assertOpened requires both that the expected screen
 * was started and that the login screen is finishing.
 */
package com.dorvivia.booksmountain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginOptionTest {

    private LoginOption signIn(String email, String password) {
        LoginOption login = Robolectric.buildActivity(LoginOption.class).setup().get();
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.bLogin).performClick();
        // Idling after the click lets work posted by the login handler run before callers read
        // TinyDB or the started intent.
        TestSupport.idle();
        return login;
    }

    private static void assertOpened(LoginOption login, Class<?> screen) {
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The login screen must close itself, so back from the next screen cannot return to the
        // form.
        assertTrue(login.isFinishing());
    }

    @Test
    public void signInStoresAccountAndOpensPreference1() {
        TinyDB tinydb = TestSupport.reset();

        LoginOption login = signIn("student@example.com", "secret");

        // The same UID must land under all three keys; writing only one of them fails here.
        assertEquals(TestSupport.UID, tinydb.getString("UID"));
        assertEquals(TestSupport.UID, tinydb.getString("UUID"));
        assertEquals(TestSupport.UID, tinydb.getString("USER_ID"));
        // Only the token's presence is checked, since the test does not fix its value.
        assertFalse(tinydb.getString("FCM_REG_ID").isEmpty());
        assertOpened(login, Preference1.class);
    }

    @Test
    public void signInWithSavedUniversityOpensMainActivity() {
        TestSupport.reset().putString("PREF_UNIVERSITY", "Mumbai University (MU)");

        assertOpened(signIn("student@example.com", "secret"), MainActivity.class);
    }

    @Test
    public void emptyFieldsAreRefused() {
        TinyDB tinydb = TestSupport.reset();

        // Two spaces must be refused as an empty email, so whitespace alone cannot pass the check.
        LoginOption login = signIn("  ", "secret");
        assertEquals("Email cannot be empty", TestSupport.lastToast());

        ((EditText) login.findViewById(R.id.etEmail)).setText("student@example.com");
        ((EditText) login.findViewById(R.id.etPassword)).setText("");
        login.findViewById(R.id.bLogin).performClick();
        TestSupport.idle();
        assertEquals("Password cannot be empty", TestSupport.lastToast());

        // After both refusals nothing may be stored or started, and the screen stays open.
        assertEquals("", tinydb.getString("UID"));
        assertEquals("", tinydb.getString("FCM_REG_ID"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void storedUidSkipsTheForm() {
        TestSupport.signedIn().putString("PREF_UNIVERSITY", "Mumbai University (MU)");

        LoginOption login = Robolectric.buildActivity(LoginOption.class).setup().get();

        // A null login button shows the form layout was never put in place once a UID is stored.
        assertNull(login.findViewById(R.id.bLogin));
        assertOpened(login, MainActivity.class);
    }
}
