/*
 * Shows the question-paper subjects for one university, branch and semester chosen by the user,
 * and opens a chosen year's paper in BrowserActivity. A filter dialog fills its three pickers from
 * TinyDB lists. downloadAllData writes those lists once from the whole QPS tree in Firebase.
 * Pressing Update saves the picks and calls getData, which reads the matching QPS node and stores
 * each subject's years, paper URLs and description in TinyDB before calling buildListView.
 * buildListView makes a new MyBaseAdapter, whose constructor reloads the subject lists from
 * TinyDB, and rebuilds the questionPapers rows that getView and the click handler index by
 * position. initializemethod must run before buildListView, and initializedialog before
 * openFilter, because each uses the views the other looks up.
 */
package com.dorvivia.booksmountain;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ldoublem.loadingviewlib.view.LVCircularZoom;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * State is shared between methods through the list fields and through TinyDB keys.
 * PREF_UNIVERSITY, PREF_BRANCH and PREF_SEMESTER hold the saved picks. UNIVERSITY_LIST, the
 * per-university keys and the per-"university_branch" keys hold the picker tree. SUBJECT_NAME_LIST
 * and SUBJECT_DESCRIPTION_LIST hold the last loaded subjects.
 */
public class QuestionPapers extends Fragment {

    public static QuestionPapers newInstance() {
        return new QuestionPapers();
    }

    FirebaseAuth authUser = FirebaseAuth.getInstance();
    TinyDB tinydb;
    DatabaseReference databaseReference;
    SwipeRefreshLayout mSwipeRefreshLayout;
    MaterialDialog dialog;
    TextView tvUniversity, tvBranch, tvSemester, tvError;
    LinearLayout llUniversity, llBranch, llSemester;
    ListView lv;
    MyBaseAdapter adapter;
    LVCircularZoom lvAnim;
    ImageView setFilter;
    /**
     * Copied from the saved picks at the start of each getData. savePrefAndTopicToFireBase sends
     * these values, so they hold "none" until getData first runs.
     */
    String university = "none", branch = "none", semester = "none";
    /**
     * Rows the adapter draws, cleared, rebuilt and sorted in buildListView. getView and the
     * item-click handler read it by list position.
     */
    ArrayList<Question> questionPapers = new ArrayList<>();
    ArrayList<String> preference = new ArrayList<>();
    /**
     * subjectList and descriptionList are index-aligned, because getData adds exactly one
     * description, possibly "", for each subject it adds.
     */
    ArrayList<String> subjectList = new ArrayList<>();
    ArrayList<String> descriptionList = new ArrayList<>();
    /**
     * Reassigned to the list Firebase returns for a subject's papers node. Each element is read as
     * a map with year, url and solution entries.
     */
    ArrayList<HashMap<String, String>> allDataWithPaperYearSolution = new ArrayList<>();
    /**
     * Per-subject scratch lists, cleared before each subject in getData and then stored under that
     * subject's own keys.
     */
    ArrayList<String> temppaperYearList = new ArrayList<>();
    ArrayList<String> temppaperUrlList = new ArrayList<>();
    ArrayList<String> solutionUrlList = new ArrayList<>();
    ArrayList<String> questionBankUrlList = new ArrayList<>();
    ArrayList<String> questionBankPriceList = new ArrayList<>();
    /**
     * Indexed like subjectList and filled in buildListView from the per-subject TinyDB keys.
     */
    ArrayList<ArrayList<String>> paperYearList = new ArrayList<>();
    ArrayList<ArrayList<String>> paperUrlList = new ArrayList<>();
    Boolean setSelection = false;
    /**
     * Scratch buffers for downloadAllData. Each is cleared and refilled for every node of the tree
     * before being stored.
     */
    ArrayList<String> universityList = new ArrayList<>();
    ArrayList<String> branchList = new ArrayList<>();
    ArrayList<String> semesterList = new ArrayList<>();


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tinydb = new TinyDB(getActivity().getApplicationContext());
        databaseReference = FirebaseDatabase.getInstance().getReference();

        // initializemethod must come first, because buildListView uses the lv, tvError and
        // setFilter views it looks up.
        initializemethod();
        initializedialog();

        // Shows whatever subjects an earlier load stored, before any network call is made.
        buildListView();

        // Fetches automatically only when a university was saved but SUBJECT_NAME_LIST is still
        // empty. When a stored list exists, it stays until the user swipes to refresh.
        if (!tinydb.getString("PREF_UNIVERSITY").isEmpty() && tinydb.getListString("SUBJECT_NAME_LIST").isEmpty())
            getData();

        // A swipe re-runs getData with the saved picks. getData turns the spinner off in its
        // Firebase callbacks.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getData();
                    }
                }
        );
    }


    /**
     * Builds the filter dialog once and wires its three pickers and its Update button. The text
     * "..." marks an unset value: a label starts as "..." when its PREF_ key is empty, and Update
     * refuses to save while any label still reads "...".
     */
    private void initializedialog() {

        dialog = new MaterialDialog.Builder(getActivity())
                .title("Set Academics")
                .customView(R.layout.dialog_filter, true)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {


                    }
                })
                .build();

        llUniversity = (LinearLayout) dialog.getCustomView().findViewById(R.id.llUniversity);
        llBranch = (LinearLayout) dialog.getCustomView().findViewById(R.id.llBranch);
        llSemester = (LinearLayout) dialog.getCustomView().findViewById(R.id.llSemester);
        tvUniversity = (TextView) dialog.getCustomView().findViewById(R.id.tvUniversity);
        tvBranch = (TextView) dialog.getCustomView().findViewById(R.id.tvBranch);
        tvSemester = (TextView) dialog.getCustomView().findViewById(R.id.tvSemester);


        if (tinydb.getString("PREF_UNIVERSITY").isEmpty()) tvUniversity.setText("...");
        else tvUniversity.setText(tinydb.getString("PREF_UNIVERSITY"));

        if (tinydb.getString("PREF_BRANCH").isEmpty()) tvBranch.setText("...");
        else tvBranch.setText(tinydb.getString("PREF_BRANCH"));

        if (tinydb.getString("PREF_SEMESTER").isEmpty()) tvSemester.setText("...");
        else tvSemester.setText(tinydb.getString("PREF_SEMESTER"));

        // Loading animation that openFilter shows until the picker tree is available.
        lvAnim = (LVCircularZoom) dialog.getCustomView().findViewById(R.id.lv_anim);

        dialog.getCustomView().findViewById(R.id.bUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in the order university, branch, semester, so only the first
                // blank one is reported.
                if(isNetworkAvailable()) {
                    if (tvUniversity.getText().toString().contentEquals("...")) {
                        makeToast("University cannot be blank", true);
                    } else if (tvBranch.getText().toString().contentEquals("...")) {
                        makeToast("Branch cannot be blank", true);
                    } else if (tvSemester.getText().toString().contentEquals("...")) {
                        makeToast("Semester cannot be blank", true);
                    } else {
                        // Only this button writes the picks to TinyDB. Choosing items in the
                        // pickers changes only the labels.
                        tinydb.putString("PREF_UNIVERSITY", tvUniversity.getText().toString());
                        tinydb.putString("PREF_BRANCH", tvBranch.getText().toString());
                        tinydb.putString("PREF_SEMESTER", tvSemester.getText().toString());
                        tinydb.putBoolean("ONE_TIME_CODE_GET_SUBJECT", false);
                        dialog.dismiss();
                        // getData reads the picks back from TinyDB, so they must be saved above
                        // before this call.
                        getData();
                    }
                }
                else makeToast("No Internet!", true);
            }
        });

        // Choosing a university resets branch and semester to "...", because their choices are
        // looked up under keys built from the university name.
        llUniversity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new MaterialDialog.Builder(getContext())
                        .title("Select University")
                        .items(tinydb.getListString("UNIVERSITY_LIST"))
                        .contentColor(getResources().getColor(R.color.primaryColorDark_fortext))
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // Indexes the stored list by row number. This matches the text
                                // because the picker was filled from the same stored list.
                                tvUniversity.setText(tinydb.getListString("UNIVERSITY_LIST").get(which));
                                tvBranch.setText("...");
                                tvSemester.setText("...");
                            }
                        })
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                            }
                        })
                        .show();


            }
        });

        llBranch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Branches for a university are stored by downloadAllData under the university
                // name itself as the TinyDB key.
                new MaterialDialog.Builder(getContext())
                        .title("Select Branch")
                        .items(tinydb.getListString(tvUniversity.getText().toString()))
                        .contentColor(getResources().getColor(R.color.primaryColorDark_fortext))
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                tvBranch.setText(tinydb.getListString(tvUniversity.getText().toString()).get(which));
                                tvSemester.setText("...");
                            }
                        })
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                            }
                        })
                        .show();


            }
        });

        llSemester.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Semesters are stored under university + "_" + branch. For example, university
                // "X" with branch "Y" reads key "X_Y", which is the same key downloadAllData
                // writes.
                new MaterialDialog.Builder(getContext())
                        .title("Select Semester")
                        .items(tinydb.getListString(tvUniversity.getText().toString().concat("_").concat(tvBranch.getText().toString())))
                        .contentColor(getResources().getColor(R.color.primaryColorDark_fortext))
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                                tvSemester.setText(tinydb.getListString(tvUniversity.getText().toString().concat("_").concat(tvBranch.getText().toString())).get(which));

                            }
                        })
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                            }
                        })
                        .show();


            }
        });
    }


    /**
     * Reads the whole QPS tree in one request and flattens its top three levels into TinyDB lists.
     * The top-level keys become UNIVERSITY_LIST, each university's child keys are stored under the
     * university name, and each branch's child keys under "university_branch". Only keys are kept
     * here; subject contents are read later by getData.
     */
    private void downloadAllData() {
        databaseReference.child("QPS").
                addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if (dataSnapshot.exists()) {

                            // Sets the flag that makes openFilter skip this download on later
                            // openings.
                            tinydb.putBoolean("ONE_TIME_CODE_GET_SETTING", true);

                            universityList.clear();
                            for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                universityList.add(ds.getKey());
                            }
                            tinydb.putListString("UNIVERSITY_LIST", universityList);

                            for (int i = 0; i < universityList.size(); i++) {
                                // Reused for every university, so it is cleared before collecting
                                // that university's branches.
                                branchList.clear();

                                for (DataSnapshot ds : dataSnapshot.child(universityList.get(i)).getChildren()) {
                                    branchList.add(ds.getKey());
                                }
                                tinydb.putListString(universityList.get(i), branchList);

                            }

                            for (int i = 0; i < universityList.size(); i++) {
                                // Reads the branch names back from the keys written by the
                                // previous loop, so that loop must finish first.
                                for (int j = 0; j < tinydb.getListString(universityList.get(i)).size(); j++) {
                                    semesterList.clear();
                                    for (DataSnapshot ds : dataSnapshot.child(universityList.get(i)).child(tinydb.getListString(universityList.get(i)).get(j)).getChildren()) {
                                        semesterList.add(ds.getKey());
                                    }
                                    tinydb.putListString(universityList.get(i).concat("_").concat(tinydb.getListString(universityList.get(i)).get(j)), semesterList);

                                }
                            }

                            // The pickers and the Update button are made visible only after the
                            // lists they read have been stored.
                            lvAnim.stopAnim();
                            lvAnim.setVisibility(View.GONE);
                            llUniversity.setVisibility(View.VISIBLE);
                            llBranch.setVisibility(View.VISIBLE);
                            llSemester.setVisibility(View.VISIBLE);
                            dialog.getCustomView().findViewById(R.id.bUpdate).setVisibility(View.VISIBLE);

                        } else {
                            // This method does not set the cache flag on an empty tree or on an
                            // error, so the next openFilter tries the download again.
                            lvAnim.stopAnim();
                            lvAnim.setVisibility(View.GONE);
                            makeToast("ERROR! No Data Found :(", true);
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        lvAnim.stopAnim();
                        lvAnim.setVisibility(View.GONE);
                        makeToast("ERROR! " + databaseError.getMessage(), true);
                    }

                });

    }

    /**
     * Loads the subjects for the saved picks from QPS/university/branch/semester, stores them in
     * TinyDB, rebuilds the list and sends the picks to the user record. With no connected network
     * it returns at once after a toast.
     */
    private void getData() {

        if (!isNetworkAvailable()) {
            makeToast("No Internet Connection :(\nPlease try later", true);
            return;
        }

        // The fields are refreshed from TinyDB so that savePrefAndTopicToFireBase, called from
        // every callback below, sends the same picks this query used.
        university = tinydb.getString("PREF_UNIVERSITY");
        branch = tinydb.getString("PREF_BRANCH");
        semester = tinydb.getString("PREF_SEMESTER");

        mSwipeRefreshLayout.setRefreshing(true);

        databaseReference.child("QPS").
                child(university).child(branch).child(semester).
                addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // The spinner is stopped first, whatever the result of the read.
                        mSwipeRefreshLayout.setRefreshing(false);

                        if (dataSnapshot.exists()) {

                            // Cleared before filling, so subjects don't pile up across reloads.
                            clearAllArrays();

                            for (DataSnapshot ds : dataSnapshot.getChildren()) {

                                subjectList.add(ds.getKey());
                                // The scratch lists are cleared for each subject, refilled from
                                // that subject's papers and stored under its own keys below.
                                allDataWithPaperYearSolution.clear();
                                temppaperYearList.clear();
                                temppaperUrlList.clear();
                                solutionUrlList.clear();

                                if (ds.child("papers").exists()) {
                                    // Firebase returns children keyed 0, 1, 2, … as a List, which
                                    // this cast expects.
                                    allDataWithPaperYearSolution = (ArrayList<HashMap<String, String>>) ds.child("papers").getValue();

                                    // Year, url and solution are added in one loop, so the three
                                    // lists stay index-aligned. Year i belongs to url i, and the
                                    // click handler relies on that.
                                    for (int i = 0; i < allDataWithPaperYearSolution.size(); i++) {
                                        temppaperYearList.add(allDataWithPaperYearSolution.get(i).get("year"));
                                        temppaperUrlList.add(allDataWithPaperYearSolution.get(i).get("url"));
                                        solutionUrlList.add(allDataWithPaperYearSolution.get(i).get("solution"));
                                    }
                                }
                                // Per-subject lists are stored under the subject name plus a
                                // suffix. For example, subject "Maths" gives
                                // "Maths_PAPER_YEAR_LIST". buildListView reads them back with
                                // the same keys. A subject without papers gets empty lists, so
                                // papers stored for the same name by an earlier load are dropped.
                                tinydb.putListString(ds.getKey() + "_PAPER_YEAR_LIST", temppaperYearList);
                                tinydb.putListString(ds.getKey() + "_PAPER_URL_LIST", temppaperUrlList);
                                tinydb.putListString(ds.getKey() + "_SOLUTIONS_URL_LIST", solutionUrlList);

                                // An empty string is stored when there is no description, so
                                // descriptionList keeps one entry per subject. getView hides empty
                                // descriptions.
                                if (ds.child("description").exists())
                                    descriptionList.add(ds.child("description").getValue().toString());

                                else descriptionList.add("");
                            }


                            // Stored before buildListView because the adapter constructor reads
                            // both lists back from TinyDB.
                            tinydb.putListString("SUBJECT_DESCRIPTION_LIST", descriptionList);
                            tinydb.putListString("SUBJECT_NAME_LIST", subjectList);

                            buildListView();

                            savePrefAndTopicToFireBase();

                            // The success dialog is skipped on the first successful load, because
                            // the key is empty until the next line sets it to "true". Every later
                            // successful load shows it.
                            if (!tinydb.getString("DONT_UPADTE_ACADEMICS").isEmpty())
                                notisucess("Success", "Academics Updated");
                            tinydb.putString("DONT_UPADTE_ACADEMICS", "true");

                        } else {
                            // No node exists for these picks. The in-memory lists are emptied, but
                            // SUBJECT_NAME_LIST in TinyDB is left as it was, and the adapter
                            // constructor reloads from it when it is not empty.
                            clearAllArrays();

                            // The picks are still sent to the user record even though no subjects
                            // exist for them.
                            savePrefAndTopicToFireBase();

                            buildListView();
                        }


                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A failed read is handled like the empty case, plus a toast with
                        // Firebase's error message.
                        mSwipeRefreshLayout.setRefreshing(false);
                        clearAllArrays();

                        savePrefAndTopicToFireBase();

                        buildListView();

                        makeToast("Error " + databaseError.getMessage(), true);
                    }

                });

    }

    /**
     * Empties the lists getData fills during one load. paperYearList, paperUrlList and
     * questionPapers are not touched here.
     */
    private void clearAllArrays() {
        subjectList.clear();
        descriptionList.clear();
        allDataWithPaperYearSolution.clear();
        temppaperYearList.clear();
        temppaperUrlList.clear();
        solutionUrlList.clear();
        questionBankUrlList.clear();
        questionBankPriceList.clear();
    }

    /**
     * Sends the current picks to USERS_V1/<UUID>/preference and moves the device to the messaging
     * topic for the saved university.
     */
    private void savePrefAndTopicToFireBase() {
        // Rebuilt each time in a fixed order: index 0 is the university, 1 the branch and 2 the
        // semester.
        preference.clear();
        preference.add(0, university);
        preference.add(1, branch);
        preference.add(2, semester);

        DatabaseReference userRef = databaseReference.child("USERS_V1").child(tinydb.getString("UUID"));

        Map<String, Object> userUpdates = new HashMap<String, Object>();
        // updateChildren replaces only the preference child and leaves the user's other fields as
        // they are.
        userUpdates.put("preference", preference);

        // The completion callback only logs the outcome. A failed write is neither retried nor
        // shown to the user.
        userRef.updateChildren(userUpdates, new DatabaseReference.CompletionListener() {

            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    System.out.println("Data could not be saved");
                } else {
                    System.out.println("Data saved successfully.");
                }
            }
        });

        // Each of the six known university names maps to a short topic. On a match, that topic is
        // subscribed and the other five are unsubscribed, so switching universities moves the
        // device from the old topic to the new one. A name outside these six changes no
        // subscription.
        if (tinydb.getString("PREF_UNIVERSITY").contentEquals("Mumbai University (MU)")) {
            FirebaseMessaging.getInstance().subscribeToTopic("MU");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("PU");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("AU");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("GTU");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("RGPV");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("VTU");

        }

        if (tinydb.getString("PREF_UNIVERSITY").contentEquals("Pune University (PU)")) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("MU");
            FirebaseMessaging.getInstance().subscribeToTopic("PU");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("AU");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("GTU");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("RGPV");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("VTU");
        }

        if (tinydb.getString("PREF_UNIVERSITY").contentEquals("Anna University (AU)")) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("MU");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("PU");
            FirebaseMessaging.getInstance().subscribeToTopic("AU");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("GTU");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("RGPV");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("VTU");
        }

        if (tinydb.getString("PREF_UNIVERSITY").contentEquals("Gujarat Technological University (GTU)")) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("MU");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("PU");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("AU");
            FirebaseMessaging.getInstance().subscribeToTopic("GTU");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("RGPV");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("VTU");
        }

        if (tinydb.getString("PREF_UNIVERSITY").contentEquals("Rajiv Gandhi Proudyogiki Vishwavidyalaya (RGPV)")) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("MU");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("PU");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("AU");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("GTU");
            FirebaseMessaging.getInstance().subscribeToTopic("RGPV");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("VTU");
        }

        if (tinydb.getString("PREF_UNIVERSITY").contentEquals("Visveswaraya Technological University (VTU)")) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("MU");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("PU");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("AU");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("GTU");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("RGPV");
            FirebaseMessaging.getInstance().subscribeToTopic("VTU");

        }
    }

    /**
     * Rebuilds the rows. The adapter is created first because its constructor reloads subjectList
     * and descriptionList from TinyDB and switches between the list and the error view. The loops
     * below must use those reloaded lists.
     */
    public void buildListView() {
        adapter = new MyBaseAdapter();
        lv.setAdapter(adapter);

        for (int i = 0; i < subjectList.size(); i++) {
            // add(i, ...) puts this build's lists at positions 0 to n-1, ahead of any from earlier
            // builds, so get(i) below reads the list just loaded for subject i.
            paperYearList.add(i, tinydb.getListString(subjectList.get(i) + "_PAPER_YEAR_LIST"));
            paperUrlList.add(i, tinydb.getListString(subjectList.get(i) + "_PAPER_URL_LIST"));
        }

        // Rows are rebuilt from scratch, pairing subject i with description i and paper lists i.
        questionPapers.clear();

        for (int i = 0; i < subjectList.size(); i++) {
            questionPapers.add(new Question(subjectList.get(i), descriptionList.get(i), paperYearList.get(i), paperUrlList.get(i)));
        }

        // Row order follows Question's own comparison. getView and the click handler read
        // questionPapers by position.
        Collections.sort(questionPapers);

    }

    /**
     * Looks up views through the activity, so these ids must be in the activity's view tree when
     * onActivityCreated runs. It also wires the filter button and the row clicks.
     */
    public void initializemethod() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.primaryColor), getResources().getColor(R.color.primaryColorDark));
        lv = (ListView) getActivity().findViewById(R.id.lvSelectedSem_qts);
        tvError = (TextView) getActivity().findViewById(R.id.tvErrorText);

        setFilter = (ImageView) getActivity().findViewById(R.id.bSetFilter);
        setFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilter();
            }
        });


        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the sorted questionPapers, the same list getView draws from.
                final Question qts = questionPapers.get(position);

                // A subject with no paper years gets a warning instead of an empty year picker.
                if (qts.getPaper_year_list().size() == 0) {
                    final SweetAlertDialog pDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("No Papers Found")
                            .setContentText("We will update the question papers as soon as we get them")
                            .setConfirmText("Close")
                            .showCancelButton(true);
                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            pDialog.dismissWithAnimation();
                        }
                    });
                    pDialog.show();
                } else {
                    // Lists the years with the first one preselected. Choosing one opens
                    // BrowserActivity with the URL at the same index and the year as title, so the
                    // second year opens the second URL.
                    new MaterialDialog.Builder(getContext())
                            .title(qts.getSubject())
                            .items(qts.getPaper_year_list())
                            .contentColor(getResources().getColor(R.color.primaryColorDark_fortext))
                            .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

                                    Intent i = new Intent(getActivity(), BrowserActivity.class);

                                    i.putExtra("DATA", qts.getPaper_url_list().get(which));
                                    i.putExtra("TITLE", qts.getPaper_year_list().get(which));
                                    startActivity(i);
                                    return false;
                                }
                            })

                            .positiveText("Open")
                            .show();
                }
            }
        });

    }

    /**
     * Shows the filter dialog with the loading animation. It then either downloads the picker tree
     * or, when the tree is already cached, reveals the pickers at once.
     */
    private void openFilter() {
        dialog.show();
        lvAnim.setVisibility(View.VISIBLE);
        lvAnim.setViewColor(getResources().getColor(R.color.primaryColor));
        lvAnim.startAnim();

        // The university/branch/semester tree is downloaded only once and then cached
        if (!tinydb.getBoolean("ONE_TIME_CODE_GET_SETTING"))
            downloadAllData();
        else {
            lvAnim.stopAnim();
            lvAnim.setVisibility(View.GONE);
            llUniversity.setVisibility(View.VISIBLE);
            llBranch.setVisibility(View.VISIBLE);
            llSemester.setVisibility(View.VISIBLE);
            dialog.getCustomView().findViewById(R.id.bUpdate).setVisibility(View.VISIBLE);

            // Labels are reset from the saved picks each time the dialog opens, so choices left
            // without pressing Update are dropped.
            if (tinydb.getString("PREF_UNIVERSITY").isEmpty()) tvUniversity.setText("...");
            else tvUniversity.setText(tinydb.getString("PREF_UNIVERSITY"));

            if (tinydb.getString("PREF_BRANCH").isEmpty()) tvBranch.setText("...");
            else tvBranch.setText(tinydb.getString("PREF_BRANCH"));

            if (tinydb.getString("PREF_SEMESTER").isEmpty()) tvSemester.setText("...");
            else tvSemester.setText(tinydb.getString("PREF_SEMESTER"));
        }
    }

    /**
     * Uppercases the first character, so "maths" gives "Maths". The string must not be empty,
     * because charAt(0) throws on an empty builder.
     */
    public CharSequence firstCap(String string) {
        StringBuilder word = new StringBuilder(string);
        word.setCharAt(0, Character.toUpperCase(word.charAt(0)));
        return word.toString();
    }

    /**
     * Returns only the uppercased first character, so "maths" gives "M" and the icon lookup
     * ignores the case of the name. It has the same non-empty requirement as firstCap.
     */
    private String getFirstLetter(String string) {
        StringBuilder word = new StringBuilder(string);
        word.setCharAt(0, Character.toUpperCase(word.charAt(0)));
        return word.toString().substring(0, 1);
    }

    /**
     * getCount uses subjectList while getView reads questionPapers. buildListView builds
     * questionPapers with one row per subjectList entry, so both have the same size.
     */
    public class MyBaseAdapter extends BaseAdapter {
        MyBaseAdapter() {
            // A non-empty stored subject list replaces the in-memory lists and shows the list
            // view. Otherwise the list is hidden, the error text and filter button are shown, and
            // the in-memory lists are left unchanged.
            if (tinydb.getListString("SUBJECT_NAME_LIST").size() != 0) {
                subjectList = tinydb.getListString("SUBJECT_NAME_LIST");
                descriptionList = tinydb.getListString("SUBJECT_DESCRIPTION_LIST");
                lv.setVisibility(View.VISIBLE);
                tvError.setVisibility(View.GONE);
                setFilter.setVisibility(View.GONE);

            } else {
                lv.setVisibility(View.GONE);
                tvError.setVisibility(View.VISIBLE);
                setFilter.setVisibility(View.VISIBLE);
            }

        }


        @Override
        public int getCount() {
            return subjectList.size();
        }

        @Override
        public String getItem(int position) {
            return subjectList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Holds a row's views. The constructor tags the row with itself so getView can reuse the
         * lookups when a row is recycled.
         */
        public class ViewHolder {
            TextView sub, desc;
            ImageView icon;

            ViewHolder(View v) {
                sub = (TextView) v.findViewById(R.id.tvsubject_qts);
                desc = (TextView) v.findViewById(R.id.tvsubject_desc);
                icon = (ImageView) v.findViewById(R.id.tvName_qts);
                v.setTag(this);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder holder;
            // A null convertView means there is no row to recycle, so one is inflated. Otherwise
            // the holder comes from the row's tag.
            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_of_subject_selected_question_papers, parent, false);
                holder = new ViewHolder(view);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Question question = questionPapers.get(position);

            String first = getFirstLetter(question.getSubject());

            // Letter icon for the subject's first letter, app logo otherwise
            int drawable = R.drawable.logo_app;

            // Each check compares against a single letter. A first character outside A to Z, such
            // as a digit, keeps the app logo.
            if (first.equals("A")) drawable = R.drawable.aa;
            if (first.equals("B")) drawable = R.drawable.bb;
            if (first.equals("C")) drawable = R.drawable.cc;
            if (first.equals("D")) drawable = R.drawable.dd;
            if (first.equals("E")) drawable = R.drawable.ee;
            if (first.equals("F")) drawable = R.drawable.ff;
            if (first.equals("G")) drawable = R.drawable.gg;
            if (first.equals("H")) drawable = R.drawable.hh;
            if (first.equals("I")) drawable = R.drawable.ii;
            if (first.equals("J")) drawable = R.drawable.jj;
            if (first.equals("K")) drawable = R.drawable.kk;
            if (first.equals("L")) drawable = R.drawable.ll;
            if (first.equals("M")) drawable = R.drawable.mm;
            if (first.equals("N")) drawable = R.drawable.nn;
            if (first.equals("O")) drawable = R.drawable.oo;
            if (first.equals("P")) drawable = R.drawable.pp;
            if (first.equals("Q")) drawable = R.drawable.qq;
            if (first.equals("R")) drawable = R.drawable.rr;
            if (first.equals("S")) drawable = R.drawable.ss;
            if (first.equals("T")) drawable = R.drawable.tt;
            if (first.equals("U")) drawable = R.drawable.uu;
            if (first.equals("V")) drawable = R.drawable.vv;
            if (first.equals("W")) drawable = R.drawable.ww;
            if (first.equals("X")) drawable = R.drawable.xx;
            if (first.equals("Y")) drawable = R.drawable.yy;
            if (first.equals("Z")) drawable = R.drawable.zz;

            // Capitalised for display only; the stored subject name is unchanged.
            holder.sub.setText(firstCap(question.getSubject()));
            holder.icon.setImageDrawable(getResources().getDrawable(drawable));

            // A description is "" when a subject has none, and the view is hidden then. It is made
            // visible explicitly because a recycled row may have hidden it.
            if (question.getDesc().isEmpty()) holder.desc.setVisibility(View.GONE);
            else {
                holder.desc.setVisibility(View.VISIBLE);
                holder.desc.setText(question.getDesc());

            }
            return view;
        }
    }

    /**
     * Registers with the host activity so that its refresh action opens the filter dialog. The
     * cast requires the host to be MainActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        ((MainActivity) getActivity()).setQuestionFragmentRefreshListener(new MainActivity.FragmentRefreshListener() {
            @Override
            public void onRefresh() {
                openFilter();


            }
        });
        return inflater.inflate(R.layout.fragment_question_papers, container, false);

    }

    /**
     * Shows a short toast with a custom layout. true places it at the bottom, 100 pixels up; false
     * centres it.
     */
    public void makeToast(String message, Boolean positionBottom) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast, (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));
        TextView text = (TextView) layout.findViewById(R.id.textViewtoast);
        text.setText(message);
        Toast toast = new Toast(getActivity().getApplicationContext());
        if (positionBottom)
            toast.setGravity(Gravity.BOTTOM, 0, 100);
        else
            toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * True only when there is an active network and it reports being connected. A null active
     * network counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    /**
     * Each of these helpers shows a SweetAlert dialog at once, of success, error or warning type,
     * with the given title and message.
     */
    public void notisucess(String title, String message) {
        new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .show();
    }

    public void notifailure(String title, String message) {
        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .show();
    }

    public void notiwarning(String title, String message) {


        new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .show();
    }

}
