/*
 * Drives CheckOutActivity under Robolectric over a three-item cart held in five parallel TinyDB
 * lists. The first test covers the row contents, the running total, and how removing a row shrinks
 * every list at the same index. The other two cover payment through PaymentGateway's test switch.
 * An unpaid attempt changes nothing, and a paid one writes one purchase entry per item, empties
 * the cart and finishes.
 */
package com.dorvivia.booksmountain;

import static com.dorvivia.booksmountain.TestSupport.idle;
import static com.dorvivia.booksmountain.TestSupport.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import billing.PaymentGateway;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CheckOutTest {
    /**
     * The same purchasedNotes node that the library screen reads.
     */
    private static final String NOTES = "USERS_V1/" + TestSupport.UID + "/purchasedNotes";
    private TinyDB tinydb;

    @Before
    public void setUp() {
        tinydb = TestSupport.signedIn();
        // Index i of every cart list describes the same item; the tests rely on that alignment.
        cart("CART_NAME_LIST", "Data Structures Notes", "Digital Logic Design Notes", "Engineering Graphics Workbook");
        cart("CART_PRICE_LIST", "120", "75", "200");
        cart("CART_URL_LIST", "http://www.booksapi.example/files/a.pdf", "http://www.booksapi.example/files/b.pdf",
                "http://www.booksapi.example/files/c.pdf");
        cart("CART_NODE_LIST", "P001", "P003", "P005");
        cart("CART_COVER_URL_LIST", "cover_1", "cover_3", "cover_5");
    }

    /**
     * Wraps the values in an ArrayList because putListString takes that type.
     */
    private void cart(String key, String... values) {
        tinydb.putListString(key, new ArrayList<>(Arrays.asList(values)));
    }

    private static CheckOutActivity launch() {
        CheckOutActivity activity = Robolectric.buildActivity(CheckOutActivity.class).setup().get();
        idle();
        return activity;
    }

    private static String total(CheckOutActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvTotal)).getText().toString();
    }

    private static void remove(CheckOutActivity activity, int position) {
        ListView lv = (ListView) activity.findViewById(R.id.lvCart);
        lv.getAdapter().getView(position, null, lv).findViewById(R.id.ivRemove).performClick();
    }

    @Test
    public void listsCartWithTotalAndRemovalKeepsListsAligned() {
        CheckOutActivity activity = launch();
        ListView lv = (ListView) activity.findViewById(R.id.lvCart);
        assertEquals(3, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("Digital Logic Design Notes", ((TextView) row.findViewById(R.id.tvCartName)).getText().toString());
        assertEquals("\u20b9 75", ((TextView) row.findViewById(R.id.tvCartPrice)).getText().toString());
        // The total is 120 + 75 + 200 = 395.
        assertEquals("\u20b9 395", total(activity));

        remove(activity, 1);
        // Removing row 1 takes off 75, which leaves 320. All five lists lose their middle entry,
        // so the remaining items stay aligned.
        assertEquals("\u20b9 320", total(activity));
        assertEquals(Arrays.asList("Data Structures Notes", "Engineering Graphics Workbook"), tinydb.getListString("CART_NAME_LIST"));
        assertEquals(Arrays.asList("120", "200"), tinydb.getListString("CART_PRICE_LIST"));
        assertEquals(Arrays.asList("http://www.booksapi.example/files/a.pdf", "http://www.booksapi.example/files/c.pdf"),
                tinydb.getListString("CART_URL_LIST"));
        assertEquals(Arrays.asList("P001", "P005"), tinydb.getListString("CART_NODE_LIST"));
        assertEquals(Arrays.asList("cover_1", "cover_5"), tinydb.getListString("CART_COVER_URL_LIST"));

        remove(activity, 0);
        remove(activity, 0);
        // Once the cart is empty, the empty text shows and the pay button is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEmptyCart).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bPay).getVisibility());
        // A fresh launch is also empty, because the removals were written back to TinyDB.
        assertEquals(View.VISIBLE, launch().findViewById(R.id.tvEmptyCart).getVisibility());
    }

    @Test
    public void unpaidPaymentRecordsNothing() {
        // Records the purchases that exist before paying, so the check below can confirm the node
        // did not change.
        Map<String, Object> before = new HashMap<>((Map<String, Object>) TestSupport.read(NOTES));
        CheckOutActivity activity = launch();
        activity.findViewById(R.id.bPay).performClick();
        idle();
        // Without setPaidForTest the gateway reports no payment, so nothing is recorded and the
        // cart is kept.
        assertEquals("Payment not completed", lastToast());
        assertEquals(before, TestSupport.read(NOTES));
        assertEquals(3, tinydb.getListString("CART_NAME_LIST").size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void paidPaymentRecordsEachItemEmptiesCartAndCloses() {
        Map<String, Object> before = (Map<String, Object>) TestSupport.read(NOTES);
        PaymentGateway.setPaidForTest(true);
        CheckOutActivity activity = launch();
        // Taken before the click, so every new timestamp must fall between this and the time of
        // the check.
        long start = Utils.getCurrentTimeInLong();
        activity.findViewById(R.id.bPay).performClick();
        idle();

        Map<String, Object> after = new HashMap<>((Map<String, Object>) TestSupport.read(NOTES));
        // Dropping the keys that were there before leaves only the orders this payment added, one
        // per cart item.
        after.keySet().removeAll(before.keySet());
        assertEquals(3, after.size());
        Map<String, String> nodeToUrl = new HashMap<>();
        for (Map.Entry<String, Object> entry : after.entrySet()) {
            Map<String, Object> order = (Map<String, Object>) entry.getValue();
            // Each order is stored under its own orderId, which is 6 characters long.
            assertEquals(entry.getKey(), order.get("orderId"));
            assertEquals(6, entry.getKey().length());
            // timeStampAdded is stored as milliseconds in text form, the form the library screen
            // parses.
            long added = Long.parseLong((String) order.get("timeStampAdded"));
            assertTrue(added >= start && added <= Utils.getCurrentTimeInLong());
            // The order of keys is not fixed, so each entry is keyed by node and name to check
            // that it kept its own item's URL.
            nodeToUrl.put(order.get("node") + "|" + order.get("name"), (String) order.get("url"));
        }
        Map<String, String> expected = new HashMap<>();
        expected.put("P001|Data Structures Notes", "http://www.booksapi.example/files/a.pdf");
        expected.put("P003|Digital Logic Design Notes", "http://www.booksapi.example/files/b.pdf");
        expected.put("P005|Engineering Graphics Workbook", "http://www.booksapi.example/files/c.pdf");
        assertEquals(expected, nodeToUrl);
        // After payment, every one of the five cart lists is empty.
        for (String key : new String[]{"CART_NAME_LIST", "CART_PRICE_LIST", "CART_URL_LIST", "CART_NODE_LIST", "CART_COVER_URL_LIST"}) {
            assertTrue(key, tinydb.getListString(key).isEmpty());
        }
        assertTrue(activity.isFinishing());
    }
}
