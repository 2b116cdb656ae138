/*
 * Lets the user pick a university, a branch and a semester from three linked spinners, then saves
 * the choice and opens MainActivity. On the first successful run, downloadAllData reads the whole
 * "QPS" tree once and caches its keys in TinyDB: the university names under "UNIVERSITY_LIST",
 * each university's branches under the university name, and each branch's semesters under
 * "university_branch". Later runs build the spinners from that cache instead. A university pick
 * refills branches through getBranch, which calls getSemester, which reveals Done and calls
 * updateSpinnerWithUserPref; that method restores the saved PREF_* values, but only on its first
 * call.
 */
package com.dorvivia.booksmountain;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ldoublem.loadingviewlib.view.LVCircularZoom;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.rey.material.widget.Spinner;

import java.util.ArrayList;

public class Preference1 extends AppCompatActivity {

    private Toolbar toolbar;

    Spinner spUniversity, spBranch, spSemester;
    RelativeLayout rlUniversity, rlBranch, rlSemester;
    LVCircularZoom lvAnim;
    TextView tvPref;
    Button bDone;
    LinearLayout llDone;

    DatabaseReference ref;
    FirebaseAuth authUser;

    /**
     * Local key-value store holding the cached lists and the saved preferences under the keys used
     * in this class.
     */
    TinyDB tinydb;

    /**
     * Scratch lists that downloadAllData clears and refills for each university or branch before
     * storing them in TinyDB.
     */
    ArrayList<String> universityList = new ArrayList<>();
    ArrayList<String> branchList = new ArrayList<>();
    ArrayList<String> semesterList = new ArrayList<>();

    /**
     * One-shot guard, so the saved preference is applied only on the first call to
     * updateSpinnerWithUserPref, not on every later refresh of the spinners.
     */
    Boolean setSelection = false;

    ProgressDialog progressDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pref1);

        tinydb = new TinyDB(getApplicationContext());

        ref = FirebaseDatabase.getInstance().getReference();
        authUser = FirebaseAuth.getInstance();

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rlUniversity = (RelativeLayout) findViewById(R.id.rlUniversity);
        rlBranch = (RelativeLayout) findViewById(R.id.rlBranch);
        rlSemester = (RelativeLayout) findViewById(R.id.rlSemester);

        spUniversity = (Spinner) findViewById(R.id.spUniversity);
        spBranch = (Spinner) findViewById(R.id.spBranch);
        spSemester = (Spinner) findViewById(R.id.spSemester);

        lvAnim = (LVCircularZoom) findViewById(R.id.lv_anim);

        lvAnim.setVisibility(View.VISIBLE);
        lvAnim.setViewColor(getResources().getColor(R.color.primaryColor));
        lvAnim.startAnim();


        llDone = (LinearLayout) findViewById(R.id.llDone);

        tvPref = (TextView) findViewById(R.id.tvPref);
        bDone = (Button) findViewById(R.id.bDone);

        // The flag is set only when the "QPS" snapshot exists, so after an empty result or a
        // cancelled read the next launch downloads again.
        if (!tinydb.getBoolean("ONE_TIME_CODE_GET_SETTING")) {
            downloadAllData();

        } else {
            lvAnim.stopAnim();
            lvAnim.setVisibility(View.GONE);

            rlUniversity.setVisibility(View.VISIBLE);
            spUniversity.setVisibility(View.VISIBLE);

            rlBranch.setVisibility(View.VISIBLE);
            spBranch.setVisibility(View.VISIBLE);

            rlSemester.setVisibility(View.VISIBLE);
            spSemester.setVisibility(View.VISIBLE);

            tvPref.setVisibility(View.VISIBLE);
            llDone.setVisibility(View.VISIBLE);

            ArrayAdapter<String> fadapterUni = new ArrayAdapter<String>(this,R.layout.spinner_item_text_style, tinydb.getListString("UNIVERSITY_LIST"));
            fadapterUni.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spUniversity.setAdapter(fadapterUni);
            // The branch key is whatever item the university spinner selects right after
            // setAdapter, so this path expects the cached university list to hold at least one
            // entry.
            ArrayAdapter<String> fadapterBranch = new ArrayAdapter<String>(this,R.layout.spinner_item_text_style, tinydb.getListString(spUniversity.getSelectedItem().toString()));
            fadapterBranch.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spBranch.setAdapter(fadapterBranch);
            // For a university "U1" and branch "B2", the semester list is read from key "U1_B2",
            // the same key that downloadAllData writes.
            ArrayAdapter<String> fadapterSem = new ArrayAdapter<String>(this,R.layout.spinner_item_text_style, tinydb.getListString(spUniversity.getSelectedItem().toString().concat("_").concat(spBranch.getSelectedItem().toString())));
            fadapterSem.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spSemester.setAdapter(fadapterSem);
            updateSpinnerWithUserPref();

        }
        bDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the current text of all three spinners; each spinner must have a selected
                // item here.
                tinydb.putString("PREF_UNIVERSITY", spUniversity.getSelectedItem().toString());
                tinydb.putString("PREF_BRANCH", spBranch.getSelectedItem().toString());
                tinydb.putString("PREF_SEMESTER", spSemester.getSelectedItem().toString());
                tinydb.putBoolean("ONE_TIME_CODE_GET_SUBJECT", false);

                // finish only marks this activity to close, so the MainActivity launch below still
                // runs.
                finish();
                Intent i = new Intent(Preference1.this, MainActivity.class);
                startActivity(i);

            }
        });


        spUniversity.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner parent, View view, int position, long id) {
                // Hides the lower rows and Done until getBranch and getSemester have refilled
                // them, so Done is never shown next to a branch list from the previous university.
                rlBranch.setVisibility(View.INVISIBLE);
                rlSemester.setVisibility(View.INVISIBLE);
                llDone.setVisibility(View.INVISIBLE);

                getBranch(parent.getSelectedItem().toString());


            }
        });

        spBranch.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner parent, View view, int position, long id) {
                rlSemester.setVisibility(View.INVISIBLE);
                llDone.setVisibility(View.INVISIBLE);
                getSemester(spUniversity.getSelectedItem().toString(), parent.getSelectedItem().toString());


            }
        });

        spSemester.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner parent, View view, int position, long id) {
                // The summary shows university, branch and semester on three lines.
                tvPref.setText(spUniversity.getSelectedItem().toString().concat("\n").concat(spBranch.getSelectedItem().toString()).concat("\n").concat(spSemester.getSelectedItem().toString()));

            }
        });
    }


    /**
     * Reads "QPS" once. First-level child keys become universities, second-level keys become
     * branches, and third-level keys become semesters. Each list is written to TinyDB under the
     * key scheme used by the cached path in onCreate.
     */
    private void downloadAllData() {
        ref.child("QPS").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // The flag is set before the lists are written, and the lists are all written
                    // within this same callback.
                    tinydb.putBoolean("ONE_TIME_CODE_GET_SETTING", true);
                    universityList.clear();
                    for (DataSnapshot dl : dataSnapshot.getChildren()) {
                        universityList.add(dl.getKey());

                    }
                    tinydb.putListString("UNIVERSITY_LIST", universityList);
                    for (int i = 0; i < universityList.size(); i++) {
                        branchList.clear();
                        for (DataSnapshot dl : dataSnapshot.child(universityList.get(i)).getChildren()) {
                            branchList.add(dl.getKey());
                        }
                        tinydb.putListString(universityList.get(i), branchList);
                    }

                    for (int i = 0; i < universityList.size(); i++) {
                        // Branch names are read back from TinyDB under the university key just
                        // written, rather than taken again from the snapshot.
                        for (int j = 0; j < tinydb.getListString(universityList.get(i)).size(); j++) {
                            semesterList.clear();
                            for (DataSnapshot dl : dataSnapshot.child(universityList.get(i)).child(tinydb.getListString(universityList.get(i)).get(j)).getChildren()) {
                                semesterList.add(dl.getKey());
                            }
                            tinydb.putListString(universityList.get(i).concat("_").concat(tinydb.getListString(universityList.get(i)).get(j)), semesterList);
                        }


                    }
                    ArrayAdapter<String> fadapter = new ArrayAdapter<String>(Preference1.this,R.layout.spinner_item_text_style, universityList);
                    fadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spUniversity.setAdapter(fadapter);
                    lvAnim.stopAnim();
                    lvAnim.setVisibility(View.GONE);
                    // With a zero delay, the reveal runs on a later pass of the main thread's
                    // message loop, after the adapter above has been set.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rlUniversity.setVisibility(View.VISIBLE);
                            spUniversity.setVisibility(View.VISIBLE);
                        }
                    }, 0);

                } else {
                    lvAnim.stopAnim();
                    lvAnim.setVisibility(View.GONE);

                    notifailure("ERROR!", "No Data Found :(");

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                lvAnim.stopAnim();
                lvAnim.setVisibility(View.GONE);

                // Shows Firebase's own error text for a cancelled or denied read.
                notifailure("ERROR!", databaseError.getMessage());

            }
        });
    }

    /**
     * Sets the branch adapter at once, then on a later main-loop pass shows the branch row and
     * calls getSemester with the branch that is now selected, so one university pick cascades down
     * to the semester list.
     */
    private void getBranch(String university) {
        ArrayList<String> branches = tinydb.getListString(university);

        ArrayAdapter<String> branchAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item_text_style, branches);
        branchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBranch.setAdapter(branchAdapter);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rlBranch.setVisibility(View.VISIBLE);
                spBranch.setVisibility(View.VISIBLE);
                rlSemester.setVisibility(View.INVISIBLE);
                llDone.setVisibility(View.INVISIBLE);

                getSemester(spUniversity.getSelectedItem().toString(), spBranch.getSelectedItem().toString());
            }
        }, 0);

    }

    /**
     * Loads the semester list stored under university + "_" + branch and reveals the row. Done and
     * the summary appear after two 100 ms delays, about 200 ms in total.
     */
    private void getSemester(String university, String branch) {
        // Key example: university "U1" with branch "B2" reads key "U1_B2".
        ArrayList<String> semesters = tinydb.getListString(university.concat("_").concat(branch));

        ArrayAdapter<String> semesterAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item_text_style, semesters);
        semesterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSemester.setAdapter(semesterAdapter);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rlSemester.setVisibility(View.VISIBLE);
                spSemester.setVisibility(View.VISIBLE);

                // The inner delay is posted on the same handler. It runs after the semester row is
                // visible and refreshes the summary from all three current selections.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        llDone.setVisibility(View.VISIBLE);

                        tvPref.setText(spUniversity.getSelectedItem().toString().concat("\n").concat(spBranch.getSelectedItem().toString()).concat("\n").concat(spSemester.getSelectedItem().toString()));
                        // Called after every cascade, but it acts only on its first call because
                        // of setSelection.
                        updateSpinnerWithUserPref();

                    }
                }, 100);
            }
        }, 100);




    }

    /**
     * Scans each adapter for an exact match with the saved string and selects it. getBranch and
     * getSemester replace the next adapter synchronously, so the branch loop scans the newly
     * chosen university's branches and the semester loop scans the new branch's semesters. If no
     * item matches, that spinner keeps its current selection.
     */
    private void updateSpinnerWithUserPref() {
        if (!setSelection) {
            for (int i = 0; i < spUniversity.getAdapter().getCount(); i++) {
                if (spUniversity.getAdapter().getItem(i).toString().contentEquals(tinydb.getString("PREF_UNIVERSITY"))) {
                    spUniversity.setSelection(i);
                    getBranch(spUniversity.getAdapter().getItem(i).toString());
                }
            }
            for (int i = 0; i < spBranch.getAdapter().getCount(); i++) {
                if (spBranch.getAdapter().getItem(i).toString().contentEquals(tinydb.getString("PREF_BRANCH"))) {
                    spBranch.setSelection(i);
                    getSemester(spUniversity.getSelectedItem().toString(), spBranch.getSelectedItem().toString());
                }
            }
            for (int i = 0; i < spSemester.getAdapter().getCount(); i++) {
                if (spSemester.getAdapter().getItem(i).toString().contentEquals(tinydb.getString("PREF_SEMESTER"))) {
                    spSemester.setSelection(i);
                }
            }
            // Set before any runnable posted by getBranch or getSemester above can run, so those
            // later runs do not call this restore again.
            setSelection = true;
        }
    }

    /**
     * Upper-cases the first character only, so "maths" becomes "Maths". The word must be
     * non-empty, because charAt(0) on an empty builder throws.
     */
    public CharSequence firstCap(String word) {
        StringBuilder sb = new StringBuilder(word);
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        return sb.toString();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                // CLEAR_TOP closes any activities above an existing parent instance instead of
                // stacking a new one. getParentActivityIntent needs a parent activity declared for
                // this activity, or it returns null.
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NavUtils.navigateUpTo(this, upIntent);
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Inflates the custom toast layout, puts the text in it and shows it briefly, 100 pixels up
     * from the bottom edge.
     */
    public void makeToast(String data) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,
                (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.textViewtoast);
        text.setText(data);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * The three dialog helpers differ only in the SweetAlert type constant passed in: success,
     * error or warning.
     */
    public void notisucess(String title, String data) {
        new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(title)
                .setContentText(data)
                .show();
    }

    public void notifailure(String title, String data) {
        new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(title)
                .setContentText(data)
                .show();
    }


    public void notiwarning(String title, String data) {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(data)
                .show();
    }

    /**
     * True only when there is an active network and it reports connected; no active network gives
     * false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


}
