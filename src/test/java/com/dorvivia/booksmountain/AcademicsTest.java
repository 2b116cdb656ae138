/*
 * Drives the Academics screen under Robolectric through its Done button. The first test checks
 * that an empty field is refused with a toast and that nothing is written. The second checks that
 * a full entry is saved both under the user's database node and in TinyDB, and that it opens the
 * catalogue only when OPEN_CART is passed. A later visit must come up prefilled from what was
 * saved.
 */
package com.dorvivia.booksmountain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AcademicsTest {
    /**
     * Path of the signed-in user's node; the academics and fullName entries are read below it.
     */
    private static final String USER = "USERS_V1/" + TestSupport.UID;
    /**
     * The order is university, branch, semester, which is also the order of the saved list
     * compared against this.
     */
    private static final List<String> CHOICE = Arrays.asList("Pune University (PU)", "Information Technology", "Semester 5");

    private static TextView field(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    /**
     * Clicks Done, then runs TestSupport.idle so the resulting work completes before the caller's
     * checks.
     */
    private static void done(Activity activity) {
        activity.findViewById(R.id.bDone).performClick();
        TestSupport.idle();
    }

    @Test
    public void emptyFieldIsRefusedWithItsToast() {
        TestSupport.signedIn();
        Academics activity = Robolectric.buildActivity(Academics.class).setup().get();
        // With nothing filled, the check stops at the university field.
        done(activity);
        assertEquals("University empty", TestSupport.lastToast());
        field(activity, R.id.etUniversity).setText(CHOICE.get(0));
        field(activity, R.id.etBranch).setText(CHOICE.get(1));
        done(activity);
        // With university and branch filled, the semester field is the one refused, so the checks
        // run in field order.
        assertEquals("Semester empty", TestSupport.lastToast());
        assertFalse(activity.isFinishing());
        // A refused entry writes nothing to the database.
        assertNull(TestSupport.read(USER + "/academics"));
    }

    @Test
    public void savedAcademicsAreWrittenOpenTheCatalogueWhenAskedAndFillTheNextVisit() {
        TinyDB tinydb = TestSupport.signedIn();
        // OPEN_CART is passed as the text "true".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Academics.class).putExtra("OPEN_CART", "true");
        Academics activity = Robolectric.buildActivity(Academics.class, intent).setup().get();
        field(activity, R.id.etUniversity).setText(CHOICE.get(0));
        field(activity, R.id.etBranch).setText(CHOICE.get(1));
        field(activity, R.id.etSemester).setText(CHOICE.get(2));
        done(activity);

        assertEquals(CHOICE, TestSupport.read(USER + "/academics"));
        // Done also writes the user's full name beside the academics.
        assertEquals("Sample Student", TestSupport.read(USER + "/fullName"));
        assertEquals(CHOICE, tinydb.getListString("ACADEMICS"));
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductPurchaseActivity.class.getName(), next.getComponent().getClassName());

        // A fresh launch without OPEN_CART shows the saved values, and Done just finishes without
        // starting anything.
        Academics again = Robolectric.buildActivity(Academics.class).setup().get();
        assertEquals(CHOICE.get(0), field(again, R.id.etUniversity).getText().toString());
        assertEquals(CHOICE.get(2), field(again, R.id.etSemester).getText().toString());
        done(again);
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
