/*
 * Drives ProductPurchaseActivity under Robolectric, covering the catalogue's filtering by saved
 * preference, reverse name order and search. It also covers the filter dialog, the empty and
 * offline states, the cart and Buy Now, and the storage-permission gate on preview. Each test
 * starts signed in with a fresh TinyDB and with the Choreographer paused. Results are read from
 * the ListView's adapter, the latest dialog, the last toast and TinyDB keys.
 */
package com.dorvivia.booksmountain;

import static com.dorvivia.booksmountain.TestSupport.idleFor;
import static com.dorvivia.booksmountain.TestSupport.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    private TinyDB tinydb;

    @Before
    public void setUp() {
        tinydb = TestSupport.signedIn();
        // Pausing the Choreographer means frames come only when the tests advance time through
        // idleFor; tearDown unpauses it because the setting is static.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        ShadowChoreographer.setPaused(false);
    }

    /**
     * Advances 500 ms after setup so that the catalogue load and the list update finish before any
     * assertion.
     */
    private ProductPurchaseActivity launch() {
        ProductPurchaseActivity activity = Robolectric.buildActivity(ProductPurchaseActivity.class).setup().get();
        idleFor(500);
        return activity;
    }

    private static ListView list(ProductPurchaseActivity activity) {
        return (ListView) activity.findViewById(R.id.lvSelectedSem_solution);
    }

    /**
     * The adapter's items are product names, so each getItem result is cast to String.
     */
    private static List<String> names(ProductPurchaseActivity activity) {
        ListView lv = list(activity);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            names.add((String) lv.getAdapter().getItem(i));
        }
        return names;
    }

    /**
     * Advances 100 ms so the filtering started by the text change reaches the adapter.
     */
    private static void search(ProductPurchaseActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.etSearch)).setText(text);
        idleFor(100);
    }

    @Test
    public void savedPreferenceListsMatchingProductsInReverseNameOrderWithTheirDetails() {
        tinydb.putString("PREF_UNIVERSITY", "Mumbai University (MU)");
        tinydb.putString("PREF_BRANCH", "Computer Engineering");
        tinydb.putString("PREF_SEMESTER", "Semester 3");
        ProductPurchaseActivity activity = launch();

        // Names run Z to A: "Digital" sorts after "Data" because 'i' comes after 'a', and both
        // come after "Applied".
        assertEquals(Arrays.asList("Digital Logic Design Notes", "Data Structures Notes",
                "Applied Mathematics III Solved Papers"), names(activity));
        ListView lv = list(activity);
        View row = lv.getAdapter().getView(0, null, lv);
        // The price is shown as the rupee sign, a space and the number.
        assertEquals("\u20b9 75", ((TextView) row.findViewById(R.id.tvPrice)).getText().toString());
        assertEquals("S. Iyer", ((TextView) row.findViewById(R.id.tvAuthor)).getText().toString());
        assertEquals("Tech Notes", ((TextView) row.findViewById(R.id.tvBrand)).getText().toString());
        // The third product has no brand, so its brand view is hidden rather than left blank.
        View noBrand = lv.getAdapter().getView(2, null, lv);
        assertEquals(View.GONE, noBrand.findViewById(R.id.tvBrand).getVisibility());
    }

    @Test
    public void withoutPreferenceListsAllAndSearchNarrowsByNameOrAuthor() {
        ProductPurchaseActivity activity = launch();
        // With no saved preference, all five products show, still in descending name order.
        assertEquals(Arrays.asList("Engineering Mechanics Notes", "Engineering Graphics Workbook",
                "Digital Logic Design Notes", "Data Structures Notes", "Applied Mathematics III Solved Papers"),
                names(activity));

        // The trailing space is part of the query, and both Engineering titles still match.
        search(activity, "Engineering ");
        assertEquals(Arrays.asList("Engineering Mechanics Notes", "Engineering Graphics Workbook"), names(activity));
        // A lower-case author fragment matches, so search is case-insensitive and also covers the
        // author field.
        search(activity, "sharma");
        assertEquals(Arrays.asList("Data Structures Notes"), names(activity));
        // Clearing the query brings back all five products.
        search(activity, "");
        assertEquals(5, names(activity).size());
    }

    @Test
    public void filterDialogRefusesBlankFieldsAndSavesAndReloadsComplete() {
        ProductPurchaseActivity activity = launch();
        // The dialog is opened, dismissed and opened again, to check that a second opening still
        // shows its Update button.
        activity.findViewById(R.id.ivFilter).performClick();
        idleFor(200);
        ShadowDialog.getLatestDialog().dismiss();
        activity.findViewById(R.id.ivFilter).performClick();
        idleFor(200);
        View filter = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        assertEquals(View.VISIBLE, filter.findViewById(R.id.bUpdate).getVisibility());

        // Blank fields are refused in order, university first and semester after branch is filled.
        // PREF_UNIVERSITY stays empty until all three are given.
        filter.findViewById(R.id.bUpdate).performClick();
        assertEquals("University cannot be blank", lastToast());
        ((TextView) filter.findViewById(R.id.tvUniversity)).setText("Pune University (PU)");
        ((TextView) filter.findViewById(R.id.tvBranch)).setText("Mechanical Engineering");
        filter.findViewById(R.id.bUpdate).performClick();
        assertEquals("Semester cannot be blank", lastToast());
        assertEquals("", tinydb.getString("PREF_UNIVERSITY"));

        ((TextView) filter.findViewById(R.id.tvSemester)).setText("Semester 1");
        filter.findViewById(R.id.bUpdate).performClick();
        // After a complete save, the list reloads with only the product that matches Pune,
        // Mechanical and Semester 1.
        idleFor(500);
        assertEquals("Pune University (PU)", tinydb.getString("PREF_UNIVERSITY"));
        assertEquals("Mechanical Engineering", tinydb.getString("PREF_BRANCH"));
        assertEquals("Semester 1", tinydb.getString("PREF_SEMESTER"));
        assertEquals(Arrays.asList("Engineering Mechanics Notes"), names(activity));
    }

    @Test
    public void emptyCatalogueShowsErrorAndWhatsAppContact() {
        // Removing PRODUCT leaves the catalogue empty, while the contact number stays in the menu
        // node.
        TestSupport.write("PRODUCT", null);
        TestSupport.write("MENU/CONTACT_NO", "9000000001");
        launch();
        assertEquals("9000000001", tinydb.getString("CONTACT_NO"));
        // The first launch has stored CONTACT_NO locally; the empty-state checks run on this
        // second launch.
        ProductPurchaseActivity activity = launch();

        assertEquals(View.GONE, list(activity).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivError_solution).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvErrorText_Notes).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlwhatsapp_Notes).getVisibility());
        assertEquals("9000000001", ((TextView) activity.findViewById(R.id.tvWhatsapp_Notes)).getText().toString());

        activity.findViewById(R.id.rlwhatsapp_Notes).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp.Conversation", chat.getComponent().getClassName());
        assertEquals("919000000001@s.whatsapp.net", chat.getStringExtra("jid"));
    }

    @Test
    public void offlineSaysSoAndFetchesNothing() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        ProductPurchaseActivity activity = launch();
        assertEquals("No Internet Connection :(\nPlease try later", lastToast());
        assertEquals(View.GONE, list(activity).getVisibility());
        // The PRODUCT_NAME list stays empty because no catalogue was fetched.
        assertEquals(0, tinydb.getListString("PRODUCT_NAME").size());
    }

    private MaterialDialog openProduct(ProductPurchaseActivity activity, int position) {
        // A row click opens the product's detail dialog, which is then read back as the latest
        // dialog.
        list(activity).performItemClick(null, position, position);
        idleFor(100);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void addToCartKeepsOneEntryAndBuyNowOpensCheckout() {
        ProductPurchaseActivity activity = launch();
        View cart = activity.findViewById(R.id.ibCart);
        // The cart button shows button0 while the cart is empty and button1 once it holds
        // something.
        assertEquals(R.drawable.button0, shadowOf(cart.getBackground()).getCreatedFromResId());

        openProduct(activity, 0).getCustomView().findViewById(R.id.bAddTocart).performClick();
        assertEquals(Arrays.asList("Engineering Mechanics Notes"), tinydb.getListString("CART_NAME_LIST"));
        assertEquals(Arrays.asList("150"), tinydb.getListString("CART_PRICE_LIST"));
        // The cart keeps name, price and node in parallel TinyDB lists, in the order items were
        // added.
        assertEquals(Arrays.asList("P004"), tinydb.getListString("CART_NODE_LIST"));
        assertEquals(R.drawable.button1, shadowOf(cart.getBackground()).getCreatedFromResId());

        openProduct(activity, 0).getCustomView().findViewById(R.id.bAddTocart).performClick();
        // Adding the same product a second time is refused, and the cart still holds one entry.
        assertEquals("Already added", lastToast());
        assertEquals(1, tinydb.getListString("CART_NAME_LIST").size());

        // Buy Now also appends its product to the cart before it opens checkout.
        openProduct(activity, 1).getCustomView().findViewById(R.id.bBuyNow).performClick();
        assertEquals(Arrays.asList("Engineering Mechanics Notes", "Engineering Graphics Workbook"),
                tinydb.getListString("CART_NAME_LIST"));
        assertEquals(Arrays.asList("http://www.booksapi.example/files/sample.pdf",
                "http://www.booksapi.example/files/sample.pdf"), tinydb.getListString("CART_URL_LIST"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckOutActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void previewNeedsStoragePermissionAndPassesTheProduct() {
        ProductPurchaseActivity activity = launch();
        // Position 3 in the unfiltered list is Data Structures Notes. Without the storage
        // permission no activity starts and a toast explains why.
        openProduct(activity, 3).getCustomView().findViewById(R.id.bPreview).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Permission denied, can't access file", lastToast());

        // Once the permission is granted, the same click opens the preview with the product's
        // title, URL, price, cover and node.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openProduct(activity, 3).getCustomView().findViewById(R.id.bPreview).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfViewActivityForPreview.class.getName(), preview.getComponent().getClassName());
        assertEquals("Data Structures Notes", preview.getStringExtra("TITLE"));
        assertEquals("http://www.booksapi.example/files/sample.pdf", preview.getStringExtra("URL"));
        assertEquals("120", preview.getStringExtra("PRICE"));
        assertEquals("http://www.booksapi.example/files/cover_1.png", preview.getStringExtra("COVER_URL"));
        assertEquals("P001", preview.getStringExtra("NODE"));
    }
}
