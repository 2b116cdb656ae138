/*
 * Reads the product's title, file URL, price, cover URL and node from the intent extras, shows the
 * title and price at once, and starts DownloadAndRender for the URL. The task downloads and
 * renders the pages on a background thread. It hands back either the page bitmaps or null with
 * errorMessage set, and the main thread then adds one ImageView per page. The add-to-cart button
 * works independently of the preview: on each click it rereads the five cart lists from TinyDB,
 * appends this product to all of them unless its name is already there, and saves them back.
 */
package com.dorvivia.booksmountain;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Preview of a catalogue product: downloads its file to the app's storage, shows every page,
 * and lets the user add the product to the cart.
 */
public class PdfViewActivityForPreview extends AppCompatActivity {

    private Toolbar toolbar;
    TinyDB tinydb;
    TextView tvTitle, tvPrice;
    ProgressBar progressBar;
    LinearLayout llPages;
    Button bAddToCart;
    /**
     * All five come from the intent extras; node also names the downloaded file, so it has to be a
     * valid file name.
     */
    String title, url, price, coverUrl, node;
    /**
     * Set by the duplicate scan in the add-to-cart button and reset after each click.
     */
    Boolean dupliacteValue = false;
    /**
     * Working copies of the stored cart, replaced from TinyDB on every click so that changes made
     * on the cart screen are picked up.
     */
    ArrayList<String> cartNameList = new ArrayList<>();
    ArrayList<String> cartPriceList = new ArrayList<>();
    ArrayList<String> cartUrlList = new ArrayList<>();
    ArrayList<String> cartNodeList = new ArrayList<>();
    ArrayList<String> cartCoverUrlList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view_preview);

        tinydb = new TinyDB(getApplicationContext());

        Bundle extras = getIntent().getExtras();
        title = extras.getString("TITLE");
        url = extras.getString("URL");
        price = extras.getString("PRICE");
        coverUrl = extras.getString("COVER_URL");
        node = extras.getString("NODE");

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Preview");

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        llPages = (LinearLayout) findViewById(R.id.llPages);
        bAddToCart = (Button) findViewById(R.id.bAddToCart);

        tvTitle.setText(title);
        tvPrice.setText("\u20b9 " + price);

        bAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lists are reread here rather than in onCreate because items may have been
                // removed on the cart screen since this screen opened; an older copy would be
                // saved over the newer cart.
                cartNameList = tinydb.getListString("CART_NAME_LIST");
                cartPriceList = tinydb.getListString("CART_PRICE_LIST");
                cartUrlList = tinydb.getListString("CART_URL_LIST");
                cartNodeList = tinydb.getListString("CART_NODE_LIST");
                cartCoverUrlList = tinydb.getListString("CART_COVER_URL_LIST");

                // Duplicates are found by exact product name, as in the catalogue.
                for (int i = 0; i < cartNameList.size(); i++) {
                    // contentEquals compares the exact characters, so "Physics Notes" and "physics
                    // notes" count as two different products.
                    if (cartNameList.get(i).contentEquals(title))
                        dupliacteValue = true;
                }
                if (!dupliacteValue) {
                    // All five lists are appended and saved together so their indices stay
                    // aligned.
                    cartNameList.add(title);
                    cartPriceList.add(price);
                    cartUrlList.add(url);
                    cartNodeList.add(node);
                    cartCoverUrlList.add(coverUrl);
                    tinydb.putListString("CART_NAME_LIST", cartNameList);
                    tinydb.putListString("CART_PRICE_LIST", cartPriceList);
                    tinydb.putListString("CART_URL_LIST", cartUrlList);
                    tinydb.putListString("CART_NODE_LIST", cartNodeList);
                    tinydb.putListString("CART_COVER_URL_LIST", cartCoverUrlList);
                } else
                    makeToast("Already added");
                // Reset so the next click scans from scratch; without it, one duplicate would
                // block every later add made on this screen.
                dupliacteValue = false;
            }
        });

        // Started last, after the views that the task updates have been looked up.
        new DownloadAndRender().execute(url);
    }

    /**
     * Downloads to "<NODE>.download" first and renames it to "<NODE>.pdf" once complete, so a
     * broken download never sits under the final name. The pages are then drawn to bitmaps as
     * wide as the screen.
     */
    private class DownloadAndRender extends AsyncTask<String, Void, ArrayList<Bitmap>> {

        /**
         * Set in the background when a step fails; shown by onPostExecute.
         */
        String errorMessage;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work begins.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<Bitmap> doInBackground(String... params) {
            // The download and the renamed file both live in the app's own external files
            // directory.
            File dir = getExternalFilesDir(null);
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
                connection.connect();
                // Any status other than 200, such as 404 or 500, stops here with the download
                // message and nothing is written.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    connection.disconnect();
                    errorMessage = "Could not download the file";
                    return null;
                }
                InputStream input = connection.getInputStream();
                OutputStream output = new FileOutputStream(new File(dir, node + ".download"));
                // Copies in 8 KB chunks. read returns -1 at the end of the stream, and only count
                // bytes are written each time because the last read may fill the buffer only
                // partly.
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
                output.close();
                input.close();
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = "Could not download the file";
                return null;
            }

            // The rename runs only after the copy loop has finished and both streams are closed.
            Utils.changeFileName(dir.getAbsolutePath(), node + ".download", node + ".pdf");

            ArrayList<Bitmap> pages = new ArrayList<>();
            try {
                // The renderer owns the descriptor from here on and closes it with itself.
                ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(new File(dir, node + ".pdf"), ParcelFileDescriptor.MODE_READ_ONLY);
                PdfRenderer renderer = new PdfRenderer(fileDescriptor);
                // Every page is scaled to the screen's width in pixels, and its height keeps the
                // page's aspect ratio.
                int width = getResources().getDisplayMetrics().widthPixels;
                for (int i = 0; i < renderer.getPageCount(); i++) {
                    PdfRenderer.Page page = renderer.openPage(i);
                    // Integer arithmetic: a 612×792 page on a screen 1080 pixels wide gives 1080 *
                    // 792 / 612 = 1397, rounded down.
                    int height = width * page.getHeight() / page.getWidth();
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    // Pages are drawn on a transparent bitmap; white paper behind them.
                    bitmap.eraseColor(Color.WHITE);
                    // Passing null for both the clip and the transform makes the renderer fill the
                    // whole bitmap with the page, scaled to fit.
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    // PdfRenderer allows only one open page at a time, so each page is closed
                    // before the next openPage.
                    page.close();
                    pages.add(bitmap);
                }
                renderer.close();
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = "Could not show the preview";
                return null;
            }
            return pages;
        }

        @Override
        protected void onPostExecute(ArrayList<Bitmap> pages) {
            // Runs on the main thread, so the views can be changed here.
            progressBar.setVisibility(View.GONE);
            // A null result means either the download or the rendering failed, and errorMessage
            // says which.
            if (pages == null) {
                makeToast(errorMessage);
                return;
            }
            for (int i = 0; i < pages.size(); i++) {
                ImageView imageView = new ImageView(PdfViewActivityForPreview.this);
                // Full width together with adjustViewBounds lets each ImageView take the height
                // that matches its bitmap's aspect ratio.
                imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                imageView.setAdjustViewBounds(true);
                imageView.setImageBitmap(pages.get(i));
                llPages.addView(imageView);
            }
        }
    }

    /**
     * Inflates the shared toast layout with msg and shows it briefly, 100 pixels above the bottom
     * of the screen.
     */
    public void makeToast(String msg) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.textViewtoast);
        text.setText(msg);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
