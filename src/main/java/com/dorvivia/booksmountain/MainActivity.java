/*
 * Runs the app's main screen and keeps the signed-in user's Firebase Realtime Database node
 * current. onCreate loads the UID from local storage, builds the toolbar, the two-page pager and
 * the purchase button, then writes the FCM token, last-active time and app version under
 * USERS/<UID>. chkMultipleLoginStatus runs in onCreate and again in every onResume. It compares
 * this phone's device id with the stored one: on a mismatch it calls logOut, and when no id is
 * stored it calls updateDeviceId. Pages register FragmentRefreshListener callbacks, which onResume
 * and the filter menu item then invoke.
 */
package com.dorvivia.booksmountain;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.dorvivia.booksmountain.service.DeleteTokenService;
import com.facebook.login.LoginManager;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.github.fabtransitionactivity.SheetLayout;
import com.github.javiersantos.appupdater.AppUpdater;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.kobakei.ratethisapp.RateThisApp;
import com.mikepenz.materialdrawer.Drawer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * Main screen. It hosts a two-page view pager (purchased products and question papers), the
 * profile icon and the purchase button. On create it writes the FCM token, last-active time and app version under
 * USERS/<UID>, and it signs the user out when the deviceId stored there differs from this phone's
 * id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Page titles indexed by pager position. getPageTitle reads TITLES[position] directly, so the
     * array must hold at least MyPagerAdapter.NUM_ITEMS (2) entries.
     */
    public static final String[] TITLES = {"My Library", "Question Papers"};
    /**
     * Request code for ProductPurchaseActivity. onActivityResult matches it to collapse the
     * purchase sheet again.
     */
    private static final int REQUEST_CODE = 2;
    ViewPager vwPager;
    FloatingActionButton mFab;
    SheetLayout mSheetLayout;
    FragmentPagerAdapter adapterViewPager;
    ProgressDialog progressDialog,progressDialog1;
    ImageView ivProfile;
    /**
     * Local key-value store. onCreate reads UID, PROFILE_URL, SHOW_CASE and FCM_REG_ID from it,
     * the profile task reads USER_ID and writes PROFILE_URL, and logOut clears it.
     */
    TinyDB tinydb;
    /**
     * User id loaded from tinydb in onCreate. Every USERS/<UID> reference in this class is built
     * from it.
     */
    String getUid;
    ProgressBar progressBar;
    DatabaseReference databaseReference;
    /**
     * Registered through setBookshelfFragmentRefreshListener. It stays null until then, and
     * onResume checks for null before calling it.
     */
    private FragmentRefreshListener bookshelfFragmentRefreshListener;
    /**
     * Registered through setQuestionFragmentRefreshListener. The filter menu item calls it and
     * does nothing while it is null.
     */
    private FragmentRefreshListener questionFragmentRefreshListener;

    public FragmentRefreshListener getQuestionFragmentRefreshListener() {
        return questionFragmentRefreshListener;
    }

    public void setQuestionFragmentRefreshListener(FragmentRefreshListener questionFragmentRefreshListener) {
        this.questionFragmentRefreshListener = questionFragmentRefreshListener;
    }

    public FragmentRefreshListener getBookshelfFragmentRefreshListener() {
        return bookshelfFragmentRefreshListener;
    }

    //set the listener with this function
    public void setBookshelfFragmentRefreshListener(FragmentRefreshListener bookshelfFragmentRefreshListener) {
        this.bookshelfFragmentRefreshListener = bookshelfFragmentRefreshListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        //check if the listener is setup and refresh the fragment
        if (getBookshelfFragmentRefreshListener() != null) {
            getBookshelfFragmentRefreshListener().onRefresh();
        }
        // Repeats the device check each time the screen comes back to the front, so a login on
        // another phone is noticed without restarting this activity.
        chkMultipleLoginStatus();
    }
    /**
     * Phone id filled in by the READ_PHONE_STATE callback in chkMultipleLoginStatus. It stays null
     * while the permission is denied or not yet answered.
     */
    String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tinydb = new TinyDB(getApplicationContext());
        databaseReference = FirebaseDatabase.getInstance().getReference();
        nullArray.add("none");
        // getUid must be loaded before the calls below, because sendFcmRegToken,
        // updateLastActiveAndAppVersion and chkMultipleLoginStatus all build their database
        // references from it.
        getUid = tinydb.getString("UID");
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setUpViewPager();
        sendFcmRegToken();
        showUpdateAndRateDialog();
        updateLastActiveAndAppVersion();
        // onResume follows onCreate in the activity lifecycle, so on launch this check runs twice,
        // each time with its own permission request and database read.
        chkMultipleLoginStatus();

        //get profile pic set onclick listener
        ivProfile = (ImageView) findViewById(R.id.ivProfile);
        // Opens MyAccount. overridePendingTransition must come right after startActivity to apply
        // the custom slide to that transition.
        ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MyAccount.class));
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });
        // progressBar must be found before updateProfilePic runs below, since the loading
        // callbacks show the bar, update it and hide it.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        //check and set profile pic
        if(tinydb.getString("PROFILE_URL").isEmpty()){
            // With no cached URL, the task fetches it off the main thread and caches it in
            // PROFILE_URL, so later launches take the else branch.
            new updateProfileIcon().execute();
        }else{
            // A cached URL skips the network request and goes straight to the image loader.
            updateProfilePic(tinydb.getString("PROFILE_URL"));
        }
        // The flag is set as soon as the first hint is shown, so the guided hints appear only on a
        // launch where SHOW_CASE still reads false.
        if (!tinydb.getBoolean("SHOW_CASE")) {
            showShowCaseView(R.id.ivProfile, "My Account", "Update your Account Details by clicking here");
            tinydb.putBoolean("SHOW_CASE", true);
        }


        mFab = (FloatingActionButton) findViewById(R.id.ivChat);
        mSheetLayout = (SheetLayout) findViewById(R.id.bottom_sheet);
        mSheetLayout.setFab(mFab);
        // mFab's click calls expandFab. When that animation ends, this listener starts
        // ProductPurchaseActivity, and onActivityResult later calls contractFab to reverse it.
        mSheetLayout.setFabAnimationEndListener(new SheetLayout.OnFabAnimationEndListener() {
            @Override
            public void onFabAnimationEnd() {
                Intent intent = new Intent(MainActivity.this, ProductPurchaseActivity.class);
                //when purchase activity is closed notify MainActivity for collapsing fab(calling contractFab())
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSheetLayout.expandFab();
            }
        });

    }

    //get result from purchase activity
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are ignored, so backing out of the purchase screen collapses the
        // sheet as well.
        if(requestCode == REQUEST_CODE){
            mSheetLayout.contractFab();
        }
    }

    /**
     * Starts two independent asynchronous steps: a READ_PHONE_STATE request that fills deviceId,
     * and a single read of USERS/<getUid>. The two callbacks are not ordered. If the read returns
     * first, deviceId can still be null, so the comparison is skipped for that run and tried again
     * on the next onResume.
     */
    private void chkMultipleLoginStatus(){

        /*
            Device Id system
            Sign out mechanism
         */
        RxPermissions.getInstance(MainActivity.this).request(android.Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        // On denial, deviceId keeps its earlier value (null on the first run), and
                        // the error dialog appears each time the check runs.
                        if (granted) {
                            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                            // getDeviceId can return null when no id is available. The comparison
                            // below treats null as unknown.
                            deviceId = telephonyManager.getDeviceId();
                        } else {
                            notifailure("Error!", "This permission is required to identify your device");
                        }
                    }
                });

        // addListenerForSingleValueEvent fetches the node once and detaches. A deviceId written
        // later by another phone is seen only on the next check.
        DatabaseReference mReference = databaseReference.child("USERS").child(getUid);
        mReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing user node leaves nothing to compare or update, so the callback does
                // nothing.
                if(dataSnapshot.exists()) {
                    if (dataSnapshot.child("deviceId").exists()) {
                        // The stored value is compared as text via toString, whatever type it was
                        // saved as.
                        String storedDeviceId = dataSnapshot.child("deviceId").getValue().toString();
                        // the local device id is unknown until the permission is granted
                        if(deviceId != null && !deviceId.contentEquals(storedDeviceId)){
                            //logout
                            makeToast("You seem to have Logged in somewhere else");
                            // Example: the stored id is A and this phone reports B, so the toast
                            // shows and this session ends. The stored id stays A, so the phone
                            // holding A keeps its login.
                            logOut();
                        }
                    } else {
                        // The first check for this user records this phone's id, so later checks
                        // on other phones compare against it.
                        updateDeviceId();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Clears login state in this order: web cookies, the Firebase and Facebook sessions, the local
     * store, then the service start. It then finishes this activity and opens LoginOption in a
     * fresh task.
     */
    private void logOut(){
        // Newer API levels clear cookies with removeAllCookies and persist the removal with flush.
        // Older ones go through CookieSyncManager, syncing around the removal so it reaches
        // storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(MainActivity.this);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
        // Both sign-outs run, so the session ends whichever provider was used to log in.
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
        tinydb.clear();
        // The service is started before finish, so its work carries on after this activity is
        // gone.
        startService(new Intent(MainActivity.this, DeleteTokenService.class));
        finish();
        Intent mStartActivity = new Intent(MainActivity.this, LoginOption.class);
        // NEW_TASK together with CLEAR_TASK drops every activity in the current task, so Back from
        // the login screen cannot return here.
        mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mStartActivity);
    }
    /**
     * Requests READ_PHONE_STATE again and, when it is granted, writes this phone's id to
     * USERS/<getUid>/deviceId. updateChildren leaves the node's other children untouched. In the
     * shown code it is called only when the stored node lacks deviceId.
     */
    private void updateDeviceId(){
        RxPermissions.getInstance(MainActivity.this).request(android.Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                            DatabaseReference mReference = databaseReference.child("USERS").child(getUid);
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("deviceId", telephonyManager.getDeviceId());
                            mReference.updateChildren(map);
                        } else {
                            notifailure("Error!", "This permission is required to identify your device");
                        }
                    }
                });

    }

    /**
     * Writes the current time and the installed versionName under the user node. If the package
     * lookup fails, versionName stays null, and Firebase treats a null value in updateChildren as
     * removing appVersion.
     */
    private void updateLastActiveAndAppVersion(){
        String versionName = null;
        try {
            versionName = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        DatabaseReference mReference = databaseReference.child("USERS").child(getUid);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("lastActive", Utils.getCurrentTimeInString());
        map.put("appVersion", versionName);
        mReference.updateChildren(map);
    }

    /**
     * Highlights the view with the given id. cancelable(false) forces a tap on the target, and
     * onTargetClick chains to the next hint by id: the profile hint leads to the purchase-button
     * hint, which ends the sequence because its id has no case.
     */
    private void showShowCaseView(final int id, String toShow, String shortDesc) {
        TapTargetView.showFor(this,                 // `this` is an Activity
                TapTarget.forView(findViewById(id), toShow, shortDesc)
                        .outerCircleColor(R.color.primaryColorDark)      // Specify a color for the outer circle
                        .outerCircleAlpha(0.9f)            // Specify the alpha amount for the outer circle
                        .targetCircleColor(R.color.white)   // Specify a color for the target circle
                        .titleTextSize(20)                  // Specify the size (in sp) of the title text
                        .titleTextColor(R.color.white)      // Specify the color of the title text
                        .descriptionTextSize(15)            // Specify the size (in sp) of the description text
                        .textColor(R.color.white)            // Specify a color for both the title and description text
                        .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                        .dimColor(R.color.white)            // If set, will dim behind the view with 30% opacity of the given color
                        .drawShadow(true)                   // Whether to draw a drop shadow or not
                        .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                        .tintTarget(true)                   // Whether to tint the target view's color
                        .transparentTarget(false)           // Specify whether the target is transparent (displays the content underneath)
                        .targetRadius(60)                  // Specify the target radius (in dp)
                , new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);
                        // after the profile hint, show the hint for the purchase button

                        switch (id) {
                            case R.id.ivProfile:
                                showShowCaseView(R.id.ivChat, "All Books & Notes", "You can purchase Books & Notes to your library by clicking here");
                                break;
                        }
                    }
                });
    }

    // Loads the profile url from the interwebs
    private class updateProfileIcon extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
        }
        /**
         * Runs off the main thread. It only stores the parsed URL in the profile_url field and
         * returns null, leaving the UI update to onPostExecute.
         */
        @Override
        protected String doInBackground(String... params) {
            // The endpoint is addressed by the separately stored USER_ID, not by the Firebase UID.
            String url = "http://www.booksapi.example/api/user/" + tinydb.getString("USER_ID") + "/";
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url);
            try {

                // On a null response or bad JSON, profile_url keeps its earlier value ("none" at
                // first). onPostExecute still hands that value to updateProfilePic, whose fallback
                // drawable covers a failed load.
                if (jsonStr != null) {

                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // getString throws JSONException when the key is missing, which skips the
                    // cache write below.
                    profile_url = jsonObject.getString("profile_pic_url");
                    // Caching the URL here makes the next onCreate skip this task.
                    tinydb.putString("PROFILE_URL",profile_url);
                } else {
                    Log.v("ERROR", "NO DATA FOUND");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, so the image view and progressBar can be
            // touched here.
            updateProfilePic(profile_url);
        }
    }

    //update profile picture to gui with loading percentage
    private void updateProfilePic(String profile_url) {

        // The same placeholder is used for loading, an empty URI and failure, so the profile slot
        // is never blank. Images are cached in memory and on disk and drawn as a circle with a
        // width-5 border in primaryColorDark.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_account_circle_white_48dp_1) // resource or drawable
                .showImageForEmptyUri(R.drawable.ic_account_circle_white_48dp_1) // resource or drawable
                .showImageOnFail(R.drawable.ic_account_circle_white_48dp_1) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer(getResources().getColor(R.color.primaryColorDark), 5))
                .considerExifParams(true)
                .build();

        ImageLoader.getInstance().displayImage(profile_url, ivProfile, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // Resetting the bar first means a second load does not start from the
                        // previous percentage.
                        progressBar.setProgress(0);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressBar.setVisibility(View.GONE);
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current,
                                                 int total) {
                        // Bytes read become a percentage. For example, 30000 of 120000 gives
                        // round(25.0) = 25. The float multiply comes first, so integer division
                        // cannot truncate the result to 0.
                        progressBar.setProgress(Math.round(100.0f * current / total));
                    }
                }
        );
    }

    /**
     * Joins the stream's lines into one string. readLine strips line breaks and append adds none
     * back, so "a\nb" comes out as "ab". An IOException mid-read returns what was read so far.
     * Closing the reader in finally also closes the wrapped stream.
     */
    private String readStream(InputStream is) {
        BufferedReader reader = null;
        StringBuffer response = new StringBuffer();
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            String line = "";
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return response.toString();
    }

    private Toolbar toolbar;
    private Drawer result = null;

    String university = "none";
    String branch = "none";
    String semester = "none";

    ArrayList<String> preference = new ArrayList<>();
    ArrayList<String> subjectCode = new ArrayList<>();
    ArrayList<String> subjectList = new ArrayList<>();
    ArrayList<HashMap<String, String>> allDataWithPaperYearSolution = new ArrayList<>();
    ArrayList<String> paperYearList = new ArrayList<>();
    ArrayList<String> paperUrlList = new ArrayList<>();
    ArrayList<String> solutionUrlList = new ArrayList<>();
    ArrayList<String> questionBankUrlList = new ArrayList<>();
    ArrayList<String> questionBankPriceList = new ArrayList<>();
    ArrayList<String> product_name = new ArrayList<>();
    ArrayList<String> product_author = new ArrayList<>();
    //list of books and notes with premium tag
    ArrayList<String> product_type = new ArrayList<>();
    ArrayList<String> product_state = new ArrayList<>();
    ArrayList<String> product_file_url = new ArrayList<>();
    ArrayList<String> product_cover_url = new ArrayList<>();
    ArrayList<String> product_price = new ArrayList<>();
    ArrayList<String> product_so_code = new ArrayList<>();
    ArrayList<ArrayList<String>> product_index_page = new ArrayList<>();
    ArrayList<ArrayList<String>> product_index_content = new ArrayList<>();
    ArrayList<String> product_university = new ArrayList<>();
    ArrayList<String> product_branch = new ArrayList<>();
    ArrayList<String> product_semester = new ArrayList<>();
    ArrayList<String> product_node = new ArrayList<>();
    ArrayList<String> sorted_product_name = new ArrayList<>();
    ArrayList<String> sorted_product_author = new ArrayList<>();
    ArrayList<String> sorted_product_state = new ArrayList<>();
    ArrayList<String> sorted_product_file_url = new ArrayList<>();
    ArrayList<String> sorted_product_cover_url = new ArrayList<>();
    ArrayList<String> sorted_product_price = new ArrayList<>();
    ArrayList<String> sorted_product_so_code = new ArrayList<>();
    ArrayList<ArrayList<String>> sorted_product_index_page = new ArrayList<>();
    ArrayList<ArrayList<String>> sorted_product_index_content = new ArrayList<>();
    ArrayList<String> sorted_product_node = new ArrayList<>();
    ArrayList<String> sorted_product_recommended_label = new ArrayList<>();
    ArrayList<String> nullArray = new ArrayList<String>();

    //Fixed Constants
    int unicodeDownwardArrow = 0x25BC;
    /**
     * Holds "none" until the background task sets it. It is also the value updateProfilePic
     * receives when that task gets no URL.
     */
    String profile_url = "none";

    /**
     * Writes only when FCM_REG_ID holds a value. Otherwise the node's fcmRegToken child is left as
     * it is.
     */
    private void sendFcmRegToken() {
        if(!tinydb.getString("FCM_REG_ID").isEmpty()){
            DatabaseReference mReference = databaseReference.child("USERS").child(getUid);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("fcmRegToken", tinydb.getString("FCM_REG_ID"));
            mReference.updateChildren(map);
        }
    }

    private void setUpViewPager() {
        vwPager = (ViewPager)findViewById(R.id.viewpager);
        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager());
        vwPager.setAdapter(adapterViewPager);
        vwPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // show the purchase button only on the first page
                if(position == 0){
                    // On page 0 the landing animation plays and the button is made visible at
                    // once.
                    YoYo.with(Techniques.Landing)
                            .duration(300)
                            .playOn(findViewById(R.id.ivChat));
                    mFab.setVisibility(View.VISIBLE);
                }else {
                    YoYo.with(Techniques.TakingOff)
                            .duration(300)
                            .playOn(findViewById(R.id.ivChat));
                    // The 500 ms delay outlasts the 300 ms take-off animation. Hiding the button
                    // immediately would cut that animation off before it is seen.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mFab.setVisibility(View.INVISIBLE);
                        }
                    }, 500);
                }
            }

            @Override
            public void onPageScrolled(int position, float postionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }


        });
    }

    /**
     * AppUpdater checks for a newer release. RateThisApp.onCreate records this launch, and
     * showRateDialogIfNeeded uses those records to decide whether to prompt.
     */
    private void showUpdateAndRateDialog() {
        AppUpdater appUpdater = new AppUpdater(this);
        appUpdater.start();
        RateThisApp.onCreate(this);
        // If the condition is satisfied, "Rate this app" dialog will be shown
        RateThisApp.showRateDialogIfNeeded(this);
    }

    /**
     * Empties the subject, paper and product_* lists. The sorted_* lists are cleared separately by
     * clearProductArrays, and preference is cleared by neither.
     */
    private void clearAllArrays() {
        subjectCode.clear();
        subjectList.clear();
        allDataWithPaperYearSolution.clear();
        paperYearList.clear();
        paperUrlList.clear();
        solutionUrlList.clear();
        questionBankUrlList.clear();
        questionBankPriceList.clear();
        product_name.clear();
        product_author.clear();
        product_type.clear();
        product_state.clear();
        product_file_url.clear();
        product_cover_url.clear();
        product_price.clear();
        product_so_code.clear();
        product_index_page.clear();
        product_index_content.clear();
        product_university.clear();
        product_branch.clear();
        product_semester.clear();
        product_node.clear();
    }
    private void clearProductArrays() {
        sorted_product_name.clear();
        sorted_product_author.clear();
        sorted_product_state.clear();
        sorted_product_file_url.clear();
        sorted_product_cover_url.clear();
        sorted_product_price.clear();
        sorted_product_so_code.clear();
        sorted_product_index_page.clear();
        sorted_product_index_content.clear();
        sorted_product_node.clear();
        sorted_product_recommended_label.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Inflates the custom toast layout and shows it centred for the short duration. It is built on
     * the application context, so it still shows after logOut finishes the activity right after
     * chkMultipleLoginStatus calls this.
     */
    public void makeToast(String message) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toast_layout_root));
        TextView text = (TextView) layout.findViewById(R.id.textViewtoast);
        text.setText(message);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The filter item opens the question papers' filter dialog
        if (id == R.id.action_filter && getQuestionFragmentRefreshListener() != null) {
            getQuestionFragmentRefreshListener().onRefresh();
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * The three dialog helpers differ only in SweetAlertDialog type (success, error, warning).
     * Each shows immediately on this activity.
     */
    public void notisucess(String title, String content) {
        new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(title)
                .setContentText(content)
                .show();
    }

    public void notifailure(String title, String content) {
        new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(title)
                .setContentText(content)
                .show();
    }

    public void notiwarning(String title, String content) {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(content)
                .show();
    }

    /**
     * Character.toChars returns a surrogate pair for code points above 0xFFFF. For example, 0x25BC
     * yields one char, while 0x1F600 yields two.
     */
    public String getEmojiByUnicode(int unicode){
        return new String(Character.toChars(unicode));
    }

    /**
     * True only when an active network exists and reports itself connected. getActiveNetworkInfo
     * returns null when there is no active network, hence the null check.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null
                && activeNetwork.isConnected();
    }

    /**
     * A static nested class, so it holds no reference to the activity. FragmentPagerAdapter keeps
     * created fragments in the FragmentManager, so getItem is not called again for a page it has
     * already built.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * Must not exceed TITLES.length and must match the cases handled in getItem.
         */
        private static int NUM_ITEMS = 2;

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return PurchasedProduct1.newInstance();
                case 1:
                    return QuestionPapers.newInstance();
                default:
                    // The pager only asks for positions below getCount, so this branch is not
                    // reached while NUM_ITEMS is 2.
                    return null;
            }
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            // position is always below getCount, so 0 gives "My Library" and 1 gives "Question
            // Papers".
            return TITLES[position];

        }

    }

    /**
     * Callback type stored by the two setters above. The activity only calls onRefresh with no
     * arguments, so each implementer decides what a refresh does.
     */
    public interface FragmentRefreshListener {
        void onRefresh();
    }

}
