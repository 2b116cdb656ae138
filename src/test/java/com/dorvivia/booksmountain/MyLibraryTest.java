/*
 * Checks the library list inside MainActivity, built from the purchasedNotes records under the
 * user's USERS_V1 node. Each purchase has a 180-day validity counted from its timeStampAdded.
 * Every test writes purchases before the activity is set up, then reads rows through the adapter,
 * where the tvValidity text shows days left or "Expired". Clicking a valid row opens
 * BrowserActivity with the purchase URL, and clicking an expired one toasts instead. An empty
 * library is reloaded when the activity resumes.
 */
package com.dorvivia.booksmountain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyLibraryTest {
    private static final String NOTES = "USERS_V1/" + TestSupport.UID + "/purchasedNotes";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86 400 000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Builds a purchase in the shape the library reads; timeStampAdded is a millisecond count
     * stored as a string.
     */
    private static Map<String, Object> purchase(String orderId, String name, long added) {
        Map<String, Object> p = new HashMap<>();
        p.put("name", name);
        p.put("url", "http://www.booksapi.example/files/" + orderId + ".pdf");
        p.put("node", "P001");
        p.put("timeStampAdded", String.valueOf(added));
        p.put("orderId", orderId);
        return p;
    }

    /**
     * The controller is returned before setup so the caller can write purchases first, ahead of
     * the activity loading them.
     */
    private static ActivityController<MainActivity> main() {
        TestSupport.signedIn().putString("PROFILE_URL", "drawable://" + R.drawable.ic_account_circle_white_48dp_1);
        return Robolectric.buildActivity(MainActivity.class);
    }

    /**
     * Rows are located by name because purchases come from a map and their listed order is not
     * asserted.
     */
    private static int position(ListView lv, String name) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (name.equals(lv.getAdapter().getItem(i))) return i;
        }
        throw new AssertionError(name + " not listed");
    }

    private static String validity(ListView lv, int position) {
        // A null convertView makes the adapter build a fresh row for the position.
        View row = lv.getAdapter().getView(position, null, lv);
        return ((TextView) row.findViewById(R.id.tvValidity)).getText().toString();
    }

    @Test
    public void validPurchaseOpensAndExpiredOneIsRefused() {
        ActivityController<MainActivity> controller = main();
        Map<String, Object> notes = new HashMap<>();
        notes.put("NEW001", purchase("NEW001", "Fresh Notes", System.currentTimeMillis()));
        // A purchase 200 days old is past the 180-day validity, so it should read "Expired".
        notes.put("OLD001", purchase("OLD001", "Old Notes", System.currentTimeMillis() - 200 * DAY));
        TestSupport.write(NOTES, notes);
        MainActivity activity = controller.setup().get();
        TestSupport.idle();
        ListView lv = (ListView) activity.findViewById(R.id.lvLibrary);
        assertEquals(2, lv.getAdapter().getCount());
        int fresh = position(lv, "Fresh Notes");
        int old = position(lv, "Old Notes");
        // Added just now, the fresh purchase still has the full 180 days.
        assertEquals("180 days left", validity(lv, fresh));
        assertEquals("Expired", validity(lv, old));

        // Tapping the expired row must start nothing and only toast.
        lv.performItemClick(lv.getAdapter().getView(old, null, lv), old, old);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Validity expired for this item", TestSupport.lastToast());

        lv.performItemClick(lv.getAdapter().getView(fresh, null, lv), fresh, fresh);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), open.getComponent().getClassName());
        // The purchase URL travels as DATA and its name as TITLE.
        assertEquals("http://www.booksapi.example/files/NEW001.pdf", open.getStringExtra("DATA"));
        assertEquals("Fresh Notes", open.getStringExtra("TITLE"));
    }

    @Test
    public void emptyLibraryReloadsOnReturnToMainScreen() {
        ActivityController<MainActivity> controller = main();
        TestSupport.write(NOTES, null);
        MainActivity activity = controller.setup().get();
        TestSupport.idle();
        ListView lv = (ListView) activity.findViewById(R.id.lvLibrary);
        // With no purchases the list is hidden and the empty-library text shown.
        assertEquals(View.GONE, lv.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEmptyLibrary).getVisibility());

        // The purchase is written after setup, so only the reload on resume can show it. Ten days
        // old gives 180 − 10 = 170 days left.
        TestSupport.write(NOTES + "/NEW002", purchase("NEW002", "Bought Meanwhile", System.currentTimeMillis() - 10 * DAY));
        controller.pause().resume();
        TestSupport.idle();
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvEmptyLibrary).getVisibility());
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("170 days left", validity(lv, 0));
    }
}
