/*
 * Shows a toolbar with up navigation and a blocking progress dialog, and offers helpers for
 * capitalising text, a custom bottom toast, and success, error and warning alerts. onCreate sets
 * up TinyDB, the database reference and the auth instance and shows the dialog; since no other
 * method here closes it, it stays up until onDestroy dismisses it.
 */
package com.dorvivia.booksmountain;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import cn.pedant.SweetAlert.SweetAlertDialog;

public class BlankActivity extends AppCompatActivity {

    private Toolbar toolbar;
    ProgressDialog progressDialog;
    DatabaseReference ref;
    TinyDB tinydb;
    FirebaseAuth authUser;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blank);

        tinydb=new TinyDB(getApplicationContext());
        ref = FirebaseDatabase.getInstance().getReference();
        authUser=FirebaseAuth.getInstance();

        toolbar=(Toolbar)findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        // Indeterminate and not cancelable, so the back key does not close the dialog.
        progressDialog = ProgressDialog.show(this, "Please wait ...", "Processing your request", true);
        progressDialog.setCancelable(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Upper-cases only the first character, e.g. "notes" gives "Notes"; an empty string throws
     * from charAt(0).
     */
    public CharSequence firstCap(String string){
        StringBuilder sb = new StringBuilder(string);
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        return sb.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:

                // Up navigation builds the parent activity's intent and clears activities above
                // it, returning to an existing instance of that parent.
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NavUtils.navigateUpTo(this, upIntent);
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity is destroyed so the dialog does not outlive its window.
        progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Always placed at the bottom, 100 px up, with a short duration.
     */
    public void makeToast(String msg) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast, (ViewGroup)findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.textViewtoast);
        text.setText(msg);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Each alert helper shows a dialog of the matching type, success, error or warning, with the
     * given title and content.
     */
    public void notisucess(String title,String content){
        new SweetAlertDialog(BlankActivity.this, SweetAlertDialog.SUCCESS_TYPE).setTitleText(title).setContentText(content).show();

    }
    public void notifailure(String title,String content){
        new SweetAlertDialog(BlankActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(title).setContentText(content).show();


    }
    public void notiwarning(String title,String content){
        new SweetAlertDialog(BlankActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText(title).setContentText(content).show();


    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the back transition after the default handling finishes the activity.
        overridePendingTransition(R.anim.open_main,R.anim.close_next);
    }

}
