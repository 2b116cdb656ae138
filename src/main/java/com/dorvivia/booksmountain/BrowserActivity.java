package com.dorvivia.booksmountain;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page at the DATA extra in a WebView, with the TITLE extra in the toolbar.
 */
public class BrowserActivity extends AppCompatActivity {

    private Toolbar toolbar;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        Bundle extras = getIntent().getExtras();
        String url = extras.getString("DATA");
        String title = extras.getString("TITLE");

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);

        webView = (WebView) findViewById(R.id.webView);
        // The client keeps links inside this screen instead of handing them to another browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }
}
