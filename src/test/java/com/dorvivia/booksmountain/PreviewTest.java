/*
 * Checks PdfViewActivityForPreview, which downloads a preview PDF over HTTP and offers to add it
 * to the cart. setUp signs in and starts a local BooksApiServer behind the HTTP proxy properties,
 * and tearDown removes both. launch passes title, URL, price, cover URL and node as intent extras,
 * then waits for the progress bar to go away as the sign that the download finished. The cart is
 * kept in TinyDB as five lists that must stay aligned by index.
 */
package com.dorvivia.booksmountain;

import static com.dorvivia.booksmountain.TestSupport.idle;
import static com.dorvivia.booksmountain.TestSupport.lastToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import booksapi.BooksApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    private BooksApiServer server;
    private TinyDB tinydb;

    @Before
    public void setUp() throws Exception {
        // The TinyDB from signedIn is kept so tests can seed and read the cart lists.
        tinydb = TestSupport.signedIn();
        server = BooksApiServer.start(new File("stubs/data/booksapi"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Routing plain HTTP through the local server lets the booksapi.example URLs resolve
        // without a network.
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() {
        // Clearing the proxy after each test keeps later tests from reaching the stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    private static PdfViewActivityForPreview launch() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfViewActivityForPreview.class);
        intent.putExtra("TITLE", "Data Structures Notes");
        intent.putExtra("URL", "http://www.booksapi.example/files/sample.pdf");
        intent.putExtra("PRICE", "120");
        intent.putExtra("COVER_URL", "http://www.booksapi.example/files/cover_1.png");
        // NODE names the downloaded file: P001 becomes P001.pdf.
        intent.putExtra("NODE", "P001");
        PdfViewActivityForPreview activity = Robolectric.buildActivity(PdfViewActivityForPreview.class, intent).setup().get();
        View progress = activity.findViewById(R.id.progressBar);
        // The download runs off the main looper, so this polls up to 200 times, 50 ms apart (about
        // 10 s), idling each pass.
        for (int i = 0; i < 200 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        // If the bar is still visible here, the download did not finish in time and the test
        // fails.
        assertEquals(View.GONE, progress.getVisibility());
        return activity;
    }

    @Test
    public void downloadsTheFileAsNodePdfAndShowsTitleAndPrice() throws Exception {
        PdfViewActivityForPreview activity = launch();
        File dir = activity.getExternalFilesDir(null);
        // The saved file must match the served file byte for byte and be named after NODE.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/booksapi/files/sample.pdf").toPath()),
                Files.readAllBytes(new File(dir, "P001.pdf").toPath()));
        // No .download file may remain once the download is complete.
        assertFalse(new File(dir, "P001.download").exists());
        assertEquals("Data Structures Notes", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // The price is shown after the rupee sign and one space.
        assertEquals("\u20b9 120", ((TextView) activity.findViewById(R.id.tvPrice)).getText().toString());
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.llPages)).getChildCount());
    }

    @Test
    public void addToCartAppendsToAllListsOnceAndRefusesDuplicate() throws Exception {
        // The five cart lists are parallel: index 0 of each describes the same item, so every add
        // must append to all of them together.
        tinydb.putListString("CART_NAME_LIST", new ArrayList<>(Arrays.asList("Digital Logic Design Notes")));
        tinydb.putListString("CART_PRICE_LIST", new ArrayList<>(Arrays.asList("75")));
        tinydb.putListString("CART_URL_LIST", new ArrayList<>(Arrays.asList("u3")));
        tinydb.putListString("CART_NODE_LIST", new ArrayList<>(Arrays.asList("P003")));
        tinydb.putListString("CART_COVER_URL_LIST", new ArrayList<>(Arrays.asList("c3")));
        PdfViewActivityForPreview activity = launch();

        activity.findViewById(R.id.bAddToCart).performClick();
        // The second click must be refused, so each list grows by exactly one entry, added after
        // the existing item.
        activity.findViewById(R.id.bAddToCart).performClick();
        assertEquals("Already added", lastToast());
        assertEquals(Arrays.asList("Digital Logic Design Notes", "Data Structures Notes"), tinydb.getListString("CART_NAME_LIST"));
        assertEquals(Arrays.asList("75", "120"), tinydb.getListString("CART_PRICE_LIST"));
        assertEquals(Arrays.asList("u3", "http://www.booksapi.example/files/sample.pdf"), tinydb.getListString("CART_URL_LIST"));
        assertEquals(Arrays.asList("P003", "P001"), tinydb.getListString("CART_NODE_LIST"));
        assertEquals(Arrays.asList("c3", "http://www.booksapi.example/files/cover_1.png"), tinydb.getListString("CART_COVER_URL_LIST"));
    }
}
