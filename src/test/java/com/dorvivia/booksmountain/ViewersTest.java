/*
 * Each test builds one component directly with Robolectric and checks what it shows or does,
 * without going through the app's other screens.
 */
package com.dorvivia.booksmountain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.dorvivia.booksmountain.service.DeleteTokenService;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The paper viewer, the waiting screen and the token removal on log out. */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest {

    @Test
    public void browserShowsTitleAndLoadsThePaper() {
        // BrowserActivity takes the paper's address from the DATA extra and the heading from the
        // TITLE extra.
        Intent intent = new Intent().putExtra("DATA", "http://www.booksapi.example/files/sample.pdf").putExtra("TITLE", "May 2018");
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        assertEquals("May 2018", browser.getSupportActionBar().getTitle());
        WebView webView = browser.findViewById(R.id.webView);
        assertEquals("http://www.booksapi.example/files/sample.pdf", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void blankActivityBlocksWithPleaseWait() {
        Robolectric.buildActivity(BlankActivity.class).setup();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please wait ...", shadowOf(dialog).getTitle());
        // The back press must leave the dialog showing, so a user cannot dismiss the wait.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void deleteTokenServiceDropsTheMessagingToken() {
        String token = FirebaseInstanceId.getInstance().getToken();
        Robolectric.buildIntentService(DeleteTokenService.class, new Intent()).handleIntent();
        // After the service has run, getToken must give a token that differs from the old one and
        // is not empty.
        assertNotEquals(token, FirebaseInstanceId.getInstance().getToken());
        assertFalse(FirebaseInstanceId.getInstance().getToken().isEmpty());
    }
}
