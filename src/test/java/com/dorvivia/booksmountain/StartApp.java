package com.dorvivia.booksmountain;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import booksapi.BooksApiServer;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start: plays the device's part in Robolectric. It starts the stand-ins with the sample
 * data from stubs/, launches Splash and follows each started activity, printing what each screen
 * shows and saving a PNG of it to target/screens/. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private int screen = 0;

    @Test
    public void start() throws Exception {
        BooksApiServer server = BooksApiServer.start(new File("stubs/data/booksapi"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        FirebaseDatabase.reset();
        // The user of this phone accepts the permission requests, and the phone has an id
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        try {
            Activity splash = show(Robolectric.buildActivity(Splash.class).setup().get(), 3000);
            Activity login = show(next(splash), 500);
            ((EditText) login.findViewById(R.id.etEmail)).setText("student@example.com");
            ((EditText) login.findViewById(R.id.etPassword)).setText("secret");
            login.findViewById(R.id.bLogin).performClick();
            Activity pref = show(next(login), 1000);
            pref.findViewById(R.id.bDone).performClick();
            Activity main = show(next(pref), 1500);
            // The catalogue's SpotsDialog animates for ever: frames only advance with the clock
            ShadowChoreographer.setPaused(true);
            main.findViewById(R.id.ivChat).performClick();
            show(next(main), 1500);
        } finally {
            server.stop();
        }
    }

    /** Waits for the activity that the given one started and brings it up. */
    private Activity next(Activity from) throws Exception {
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            intent = shadowOf(from).getNextStartedActivity();
            if (intent == null) Thread.sleep(50);
        }
        if (intent == null) throw new AssertionError("nothing was started from " + from.getClass().getSimpleName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Lets the screen run for the given time, then prints its texts and saves its picture. */
    private Activity show(Activity activity, long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        String name = String.format("%02d_%s", ++screen, activity.getClass().getSimpleName());
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + name + " ==" + texts);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return activity;
    }

    private void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
