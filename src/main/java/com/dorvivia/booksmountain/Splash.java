/*
 * Shows a full-screen splash with an animated logo and, after 2500 ms, opens LoginOption from a
 * background timer thread. At the same time it reads CONF/VERSION from Firebase once and stores it
 * in TinyDB. When the stored value differs from the remote one, it clears cached load flags and
 * the cart lists. onPause unregisters the local broadcast receiver and finishes the activity; the
 * timer checks isFinishing, so leaving the splash early stops the navigation.
 */
package com.dorvivia.booksmountain;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.dorvivia.booksmountain.util.NotificationUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class Splash extends AppCompatActivity {
    TinyDB tinydb;
    DatabaseReference databaseReference;
    String getVersion;
    String currVersion;
    ImageView ivlogo;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before setContentView adds content, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        tinydb = new TinyDB(getApplicationContext());
        databaseReference = FirebaseDatabase.getInstance().getReference();

        // Reads the node a single time rather than keeping a listener. The callback runs
        // asynchronously and the timer does not wait for it, so it may complete after LoginOption
        // has opened.
        databaseReference.child("CONF").child("VERSION").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // An empty stored value means first run and becomes "none", which skips the
                    // reset below. For example, nothing stored and remote 4 only saves "4"; stored
                    // "3" and remote 4 saves "4" and resets.
                    currVersion=tinydb.getString("VERSION").isEmpty()?"none":tinydb.getString("VERSION");
                    // toString makes the comparison text-based, so a numeric remote value 4 is
                    // compared as "4".
                    getVersion=dataSnapshot.getValue().toString();
                    // The new value is saved before the comparison, but currVersion already holds
                    // the old one.
                    tinydb.putString("VERSION",getVersion);
                    // A new remote version resets the cached one-time loads and empties the cart
                    if(!currVersion.contentEquals("none")&&!currVersion.contentEquals(getVersion)){
                        tinydb.putBoolean("ONE_TIME_CODE_GET_SUBJECT",false);
                        tinydb.putBoolean("ONE_TIME_CODE_GET_SETTING",false);
                        // Each of the five CART_ keys is overwritten with its own empty list.
                        ArrayList<String> nameList = new ArrayList<>();
                        ArrayList<String> urlList = new ArrayList<>();
                        ArrayList<String> nodeList = new ArrayList<>();
                        ArrayList<String> priceList = new ArrayList<>();
                        ArrayList<String> coverUrlList = new ArrayList<>();
                        tinydb.putListString("CART_NAME_LIST", nameList);
                        tinydb.putListString("CART_URL_LIST", urlList);
                        tinydb.putListString("CART_NODE_LIST", nodeList);
                        tinydb.putListString("CART_PRICE_LIST", priceList);
                        tinydb.putListString("CART_COVER_URL_LIST", coverUrlList);
                    }
                }
            }

            // A failed read does nothing, leaving the stored version, flags and cart as they were.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        ivlogo =  findViewById(R.id.logo);

        // The Handler posts to the main thread, where views may be touched. The 2000 ms Landing
        // animation starting at 500 ms ends at 2500 ms, as the timer fires.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ivlogo.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.Landing)
                        .duration(2000)
                        .playOn(findViewById(R.id.logo));
            }
        }, 500);

        // The splash lasts 2500 ms. Because of the finally block, LoginOption opens even if the
        // sleep is interrupted, unless the splash was closed meanwhile.
        Thread timerThread = new Thread() {
            public void run() {
                try {
                    sleep(2500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // finish() in onPause makes isFinishing true, so a splash left before the
                    // timer ends opens nothing.
                    if (!isFinishing()) {
                        Intent mainIntent = new Intent(Splash.this, LoginOption.class);
                        startActivity(mainIntent);
                        overridePendingTransition(R.anim.open_next, R.anim.close_main);
                    }
                }
            }
        };
        timerThread.start();

    }
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The same receiver is registered for two actions; the single unregister in onPause
            // removes it from both.
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("registrationComplete"));
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("pushNotification"));
            // Clears shown notifications on every resume.
            NotificationUtils.clearNotifications(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
            // Finishing on pause also runs when LoginOption covers the splash, so back navigation
            // never returns here.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateValidity(){

    }

    /**
     * Inflates the custom toast layout with the message. positionBottom is unboxed, so it must not
     * be null; true places the toast 100 px above the bottom, false centres it.
     */
    public  void makeToast(String message, Boolean positionBottom){
        LayoutInflater inflater=getLayoutInflater();
        View layout=inflater.inflate(R.layout.toast,(ViewGroup)findViewById(R.id.toast_layout_root));
        TextView textViewtoast=(TextView)layout.findViewById(R.id.textViewtoast);
        textViewtoast.setText(message);

        Toast toast=new Toast(getApplicationContext());
        if(positionBottom){
            toast.setGravity(Gravity.BOTTOM, 0, 100);
        }else {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * True only if there is an active network that reports itself connected; no active network
     * gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
