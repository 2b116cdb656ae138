/*
 * Loads every product under the database's PRODUCT node, keeps those whose branch, semester and
 * university equal the values saved in tinydb, writes the kept fields to tinydb as parallel lists
 * and rebuilds a one-page ViewPager. A filter dialog lets the user pick those three values from
 * lists built once from the QPS tree and cached in tinydb under keys made from university and
 * branch names. A slide-down search bar stores the lowercased query under TEMP and calls the
 * registered refresh listener. onCreate builds the dialog first, then starts a load with the saved
 * filter or, with no saved branch, with none.
 */
package com.dorvivia.booksmountain;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.ldoublem.loadingviewlib.view.LVCircularZoom;
import com.mikepenz.materialdrawer.Drawer;
import cn.pedant.SweetAlert.SweetAlertDialog;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hosts the product pager, the filter dialog and the search bar. Its own onClick has no cases, so
 * each view's click handling is set up with separate anonymous listeners.
 */
public class ProductPurchaseActivity extends AppCompatActivity implements View.OnClickListener{
    private Toolbar toolbar;
    private Drawer result = null;
    /**
     * Rows and value labels inside the filter dialog's custom view, not the activity layout. A
     * label showing "..." means no value is chosen, and the Update button checks for exactly that
     * text.
     */
    LinearLayout llUniversity,llBranch,llSemester;
    TextView tvUniversity,tvBranch,tvSemester;
    /**
     * Filter dialog built once in initializeDialog and reused by every openFilter call, so its
     * labels keep their last text between openings unless openFilter rewrites them.
     */
    MaterialDialog dialog;
    ImageView ivFilter;
    RelativeLayout rlSearch;
    ImageView ivCancel;
    EditText etSearch;
    ImageView ivSearch;
    FragmentPagerAdapter adapterViewPager;
    /**
     * Page titles indexed by pager position. getPageTitle reads this array without a bounds check,
     * so it needs at least as many entries as MyPagerAdapter.NUM_ITEMS.
     */
    public static final String[] TITLES = new String[]{ "Study Notes" };
    String university_from_pref = "none", branch_from_pref = "none", semester_from_pref = "none";
    TinyDB tinydb;
    ArrayList<String> preference = new ArrayList<String>();

    ArrayList<String> subjectCode = new ArrayList<String>();
    ArrayList<String> subjectList = new ArrayList<String>();

    ArrayList<HashMap<String, String>> allDataWithPaperYearSolution = new ArrayList<HashMap<String, String>>();
    ArrayList<String > paperYearList = new ArrayList<String>();
    ArrayList<String > paperUrlList = new ArrayList<String>();
    ArrayList<String > solutionUrlList = new ArrayList<String>();
    ArrayList<String > questionBankUrlList = new ArrayList<String>();
    ArrayList<String> questionBankPriceList = new ArrayList<String>();

    /**
     * Loading animation inside the filter dialog, running while the QPS tree is downloaded and
     * hidden once the read ends in any way.
     */
    LVCircularZoom lvAnim;
    /**
     * A new SpotsDialog is assigned on each networked getData call and dismissed from that read's
     * callback.
     */
    SpotsDialog progressDialog;
    ProgressDialog progressDialog1;
    DatabaseReference databaseReference;
    /**
     * Raw product fields, one entry per child of PRODUCT in read order, so index i in every
     * product_* list refers to the same product. The university, branch and semester lists are
     * used only for filtering and are never stored.
     */
    ArrayList<String> product_name = new ArrayList<>();
    ArrayList<String> product_author = new ArrayList<>();
    ArrayList<String> product_type = new ArrayList<>();
    ArrayList<String> product_brand = new ArrayList<>();
    ArrayList<String> product_state= new ArrayList<>();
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

    /**
     * Filtered copies of the product_* lists, kept index-aligned with each other. These, not the
     * raw lists, are what getData writes to tinydb.
     */
    ArrayList<String> sorted_product_name = new ArrayList<>();
    ArrayList<String> sorted_product_author = new ArrayList<>();
    ArrayList<String> sorted_product_type = new ArrayList<>();
    ArrayList<String> sorted_product_brand = new ArrayList<>();
    ArrayList<String> sorted_product_state= new ArrayList<>();
    ArrayList<String> sorted_product_file_url = new ArrayList<>();
    ArrayList<String> sorted_product_cover_url = new ArrayList<>();
    ArrayList<String> sorted_product_price = new ArrayList<>();
    ArrayList<String> sorted_product_so_code = new ArrayList<>();
    ArrayList<ArrayList<String>> sorted_product_index_page = new ArrayList<>();
    ArrayList<ArrayList<String>> sorted_product_index_content = new ArrayList<>();
    ArrayList<String> sorted_product_node = new ArrayList<>();

    /**
     * One-element list holding "none", filled in onCreate. The same instance is added as both
     * index page and index content for each product that has no index_page child.
     */
    ArrayList<String> nullArray = new ArrayList<>();

    /**
     * Set from outside through the setter. The search handlers call onRefresh only when this is
     * non-null, so search input before registration only updates TEMP.
     */
    private FragmentRefreshListener studynotes_fragmentRefreshListener;

    public FragmentRefreshListener getStudyNotesFragmentRefreshListener() {
        return studynotes_fragmentRefreshListener;
    }

    public void setStudyNotesFragmentRefreshListener(FragmentRefreshListener fragmentRefreshListener) {
        this.studynotes_fragmentRefreshListener = fragmentRefreshListener;
    }

    /**
     * Callback the search bar uses to signal that the stored query under TEMP has changed.
     */
    public interface FragmentRefreshListener{
        void onRefresh();
    }
    RelativeLayout rlToolbar;

    /**
     * Scratch lists reused by downloadAllData. Each is cleared before refilling, and
     * tinydb.putListString stores its current contents under a key.
     */
    ArrayList<String> universityList = new ArrayList<>();
    ArrayList<String> branchList = new ArrayList<>();
    ArrayList<String> semesterList = new ArrayList<>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_purchase);
        // Built on the application context, so the store does not hold a reference to this
        // activity.
        tinydb = new TinyDB(getApplicationContext());
        databaseReference = FirebaseDatabase.getInstance().getReference();
        //toolbar
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Subjects");

        // Must run before the filter icon can open anything, because openFilter and
        // downloadAllData use the dialog, its rows, labels and lvAnim that this call binds.
        initializeDialog();

        ivFilter = (ImageView) findViewById(R.id.ivFilter);
        ivFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilter();
            }
        });

        // Filled here, before any getData read can complete, so products without an index get the
        // one-element list containing "none".
        nullArray.add("none");

        // Only the branch is checked. With no saved branch the string "null" is passed, which
        // getData treats as "copy every product"; otherwise all three saved values are passed in
        // branch, semester, university order.
        if (tinydb.getString("PREF_BRANCH").isEmpty()) {
            getData("null", "null", "null");
        }else
            getData(tinydb.getString("PREF_BRANCH"),tinydb.getString("PREF_SEMESTER"),tinydb.getString("PREF_UNIVERSITY"));

        // Runs independently of the product load; its result goes only to tinydb under CONTACT_NO.
        updateContactNo();
    }

    /**
     * First use (flag false) shows the spinner and downloads the QPS tree before revealing the
     * rows. Later openings reveal them at once from the cached lists and reset each label from the
     * saved preference, so picks made without pressing Update are discarded.
     */
    private void openFilter() {
        dialog.show();
        lvAnim.setVisibility(View.VISIBLE);
        lvAnim.setViewColor(getResources().getColor(R.color.primaryColor));
        lvAnim.startAnim();
        // The flag becomes true only in downloadAllData after a non-empty read, so an empty or
        // cancelled download is retried the next time the dialog opens.
        if (!tinydb.getBoolean("ONE_TIME_CODE_GET_SETTING")) {
            downloadAllData();
        } else {
            lvAnim.stopAnim();
            lvAnim.setVisibility(View.GONE);
            llUniversity.setVisibility(View.VISIBLE);
            llBranch.setVisibility(View.VISIBLE);
            llSemester.setVisibility(View.VISIBLE);
            // The Update button is revealed together with the three rows, here or after a
            // successful download.
            dialog.getCustomView().findViewById(R.id.bUpdate).setVisibility(View.VISIBLE);

            if (tinydb.getString("PREF_UNIVERSITY").isEmpty()) {
                tvUniversity.setText("...");
            }else
                tvUniversity.setText(tinydb.getString("PREF_UNIVERSITY"));

            if (tinydb.getString("PREF_BRANCH").isEmpty()) {
                tvBranch.setText("...");
            }else
                tvBranch.setText(tinydb.getString("PREF_BRANCH"));

            if (tinydb.getString("PREF_SEMESTER").isEmpty()) {
                tvSemester.setText("...");
            }else
                tvSemester.setText(tinydb.getString("PREF_SEMESTER"));
        }
    }

    /**
     * One-shot read of the QPS tree, whose levels are university, then branch, then semester.
     * Example: a university U1 with branch B1 whose children are S1 and S2 gives UNIVERSITY_LIST =
     * [U1], key "U1" = [B1] and key "U1_B1" = [S1, S2]. The three picker dialogs read exactly
     * these keys.
     */
    private void downloadAllData() {
        databaseReference.child("QPS").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // Set at the start of the success path, so later openFilter calls skip the
                    // download and rely on the keys written below in this same callback.
                    tinydb.putBoolean("ONE_TIME_CODE_GET_SETTING",true);
                    universityList.clear();
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        universityList.add(ds.getKey());
                    }
                    // University names are then used directly as tinydb keys, alongside fixed keys
                    // such as UNIVERSITY_LIST and the PREF_ and PRODUCT_ keys.
                    tinydb.putListString("UNIVERSITY_LIST",universityList);

                    //Get and store branches from all universities
                    for (int i = 0 ; i < universityList.size(); i++) {
                        // branchList is reused for every university. It is cleared first so one
                        // university's branches are not mixed into the next.
                        branchList.clear();
                        for (DataSnapshot ds : dataSnapshot.child(universityList.get(i)).getChildren()) {
                            branchList.add(ds.getKey());
                        }
                        tinydb.putListString(universityList.get(i),branchList);
                    }

                    //Get and store semester from all universities and branches
                    for (int i = 0 ; i < universityList.size(); i++) {
                        // The branch list is read back from tinydb here rather than from
                        // branchList. This depends on the loop above having already stored every
                        // university's branches.
                        for (int j=0; j<tinydb.getListString(universityList.get(i)).size(); j++) {
                            // Cleared for each branch so every university_branch key gets only
                            // that branch's semesters.
                            semesterList.clear();
                            for (DataSnapshot ds : dataSnapshot.child(universityList.get(i)).child(tinydb.getListString(universityList.get(i)).get(j)).getChildren()) {
                                semesterList.add(ds.getKey());
                            }
                            // The key is university + "_" + branch, the same string llSemester
                            // builds from the two labels when it looks up its items.
                            tinydb.putListString(universityList.get(i).concat("_").concat(tinydb.getListString(universityList.get(i)).get(j)), semesterList);
                        }
                    }
                    // The rows are shown only after every university, branch and semester key has
                    // been stored.
                    lvAnim.stopAnim();
                    lvAnim.setVisibility(View.GONE);
                    llUniversity.setVisibility(View.VISIBLE);
                    llBranch.setVisibility(View.VISIBLE);
                    llSemester.setVisibility(View.VISIBLE);
                    dialog.getCustomView().findViewById(R.id.bUpdate).setVisibility(View.VISIBLE);

                } else {
                    // Nothing is stored and the rows stay hidden, so the user cannot pick values
                    // from this opening.
                    lvAnim.stopAnim();
                    lvAnim.setVisibility(View.GONE);
                    makeToast("ERROR! No Data Found :(");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read leaves the flag false, so the next opening downloads again.
                lvAnim.stopAnim();
                lvAnim.setVisibility(View.GONE);
                makeToast("ERROR! " + databaseError.getMessage());
            }
        });
    }

    /**
     * Binds the search bar views and their handlers, then builds the filter dialog, its picker
     * rows and the Update button handler.
     */
    private void initializeDialog() {
        rlSearch = (RelativeLayout) findViewById(R.id.rlSearch);
        ivCancel = (ImageView) findViewById(R.id.ivCancel);
        etSearch = (EditText) findViewById(R.id.etSearch);
        ivSearch = (ImageView) findViewById(R.id.ivSearch);

        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero-delay post followed by a 400 ms post shows the bar 400 ms after the tap,
                // then plays a 400 ms slide-in and forces the keyboard open.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rlSearch.setVisibility(View.VISIBLE);
                                YoYo.with(Techniques.SlideInDown)
                                        .duration(400)
                                        .playOn(findViewById(R.id.rlSearch));
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                }
                            }
                        }, 400);
                    }
                }, 0);
            }
        });

        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slide-out is played first and the bar is hidden 400 ms later, matching the
                // animation duration, so the view is not removed mid-animation.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        YoYo.with(Techniques.SlideOutUp)
                                .duration(400)
                                .playOn(findViewById(R.id.rlSearch));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rlSearch.setVisibility(View.GONE);
                                // Clearing the text fires afterTextChanged, which writes "" to
                                // TEMP and refreshes. The next line then overwrites TEMP with
                                // "null" and refreshes again, so "null" is the value left after
                                // cancelling.
                                etSearch.setText("");
                                tinydb.putString("TEMP", "null");
                                if (getStudyNotesFragmentRefreshListener()!=null){
                                    getStudyNotesFragmentRefreshListener().onRefresh();
                                }
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                                }
                            }
                        }, 400);
                    }
                }, 0);
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action is consumed, by hiding the keyboard. Any other action
                // returns false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInputFromWindow(etSearch.getApplicationWindowToken(),InputMethodManager.HIDE_IMPLICIT_ONLY,0);

                    handled = true;
                }
                return handled;
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit stores the whole text lowercased and trimmed, for example "  Maths "
                // becomes "maths", then signals the listener.
                tinydb.putString("TEMP", s.toString().toLowerCase().trim());
                if (getStudyNotesFragmentRefreshListener()!=null){
                    getStudyNotesFragmentRefreshListener().onRefresh();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Built once with a custom layout, so every view lookup below goes through getCustomView
        // rather than the activity's findViewById.
        dialog = new MaterialDialog.Builder(ProductPurchaseActivity.this)
                .title("Set Filter")
                .customView(R.layout.dialog_filter, true)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                }).build();

        llUniversity = (LinearLayout) dialog.getCustomView().findViewById(R.id.llUniversity);
        llBranch = (LinearLayout) dialog.getCustomView().findViewById(R.id.llBranch);
        llSemester = (LinearLayout) dialog.getCustomView().findViewById(R.id.llSemester);
        tvUniversity = (TextView) dialog.getCustomView().findViewById(R.id.tvUniversity);
        tvBranch = (TextView) dialog.getCustomView().findViewById(R.id.tvBranch);
        tvSemester = (TextView) dialog.getCustomView().findViewById(R.id.tvSemester);

        // Initial labels come from the saved preferences, with "..." standing for "not chosen".
        if (tinydb.getString("PREF_UNIVERSITY").isEmpty()) {
            tvUniversity.setText("...");
        } else {
            tvUniversity.setText(tinydb.getString("PREF_UNIVERSITY"));
        }

        if (tinydb.getString("PREF_BRANCH").isEmpty()) {
            tvBranch.setText("...");
        } else {
            tvBranch.setText(tinydb.getString("PREF_BRANCH"));
        }

        if (tinydb.getString("PREF_SEMESTER").isEmpty()) {
            tvSemester.setText("...");
        } else {
            tvSemester.setText(tinydb.getString("PREF_SEMESTER"));
        }

        lvAnim = (LVCircularZoom) dialog.getCustomView().findViewById(R.id.lv_anim);

        dialog.getCustomView().findViewById(R.id.bUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires a connection and all three labels changed from "...". It then saves the
                // labels as the new preferences, closes the dialog and reloads products with them.
                // A real value whose text is exactly "..." would also be rejected as blank.
                if (isNetworkAvailable()) {
                    if (tvUniversity.getText().toString().contentEquals("...")) {
                        makeToast("University cannot be blank");
                    } else if (tvBranch.getText().toString().contentEquals("...")) {
                        makeToast("Branch cannot be blank");
                    } else if (tvSemester.getText().toString().contentEquals("...")) {
                        makeToast("Semester cannot be blank");
                    } else {
                        tinydb.putString("PREF_UNIVERSITY", tvUniversity.getText().toString());
                        tinydb.putString("PREF_BRANCH", tvBranch.getText().toString());
                        tinydb.putString("PREF_SEMESTER", tvSemester.getText().toString());
                        // Written as false on every successful save.
                        tinydb.putBoolean("ONE_TIME_CODE_GET_SUBJECT", false);
                        dialog.dismiss();
                        // Argument order is branch, semester, university, as getData takes them. It
                        // is not the order the fields appear in the dialog.
                        getData(tinydb.getString("PREF_BRANCH"),tinydb.getString("PREF_SEMESTER"),tinydb.getString("PREF_UNIVERSITY"));
                    }
                } else {
                    makeToast("No Internet!");
                }
            }
        });

        // University picker. Items come from the cached UNIVERSITY_LIST. Choosing one resets
        // branch and semester to "..." because their item lists are keyed by the university.
        llUniversity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(ProductPurchaseActivity.this)
                        .title("Select University")
                        .items(tinydb.getListString("UNIVERSITY_LIST"))
                        .contentColor(getResources().getColor(R.color.primaryColorDark_fortext))
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                // The entry is read back from the same cached list by position, so
                                // it matches the item shown at that position.
                                tvUniversity.setText(tinydb.getListString("UNIVERSITY_LIST").get(position));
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
                // Branch items are the list stored under the current university label, as written
                // by downloadAllData.
                new MaterialDialog.Builder(ProductPurchaseActivity.this)
                        .title("Select Branch")
                        .items(tinydb.getListString(tvUniversity.getText().toString()))
                        .contentColor(getResources().getColor(R.color.primaryColorDark_fortext))
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                tvBranch.setText(tinydb.getListString(tvUniversity.getText().toString()).get(position));
                                // Semester is reset because its item list is keyed by university
                                // and branch together.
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
                new MaterialDialog.Builder(ProductPurchaseActivity.this)
                        .title("Select Semester")
                        .items(tinydb.getListString(tvUniversity.getText().toString().concat("_").concat(tvBranch.getText().toString())))
                        .contentColor(getResources().getColor(R.color.primaryColorDark_fortext))
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                tvSemester.setText(tinydb.getListString(tvUniversity.getText().toString().concat("_").concat(tvBranch.getText().toString())).get(position));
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
     * One-shot read of the MENU node that copies its CONTACT_NO child, as a string, into tinydb. A
     * cancelled read changes nothing.
     */
    private void updateContactNo() {
        databaseReference.child("MENU").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    tinydb.putString("CONTACT_NO",dataSnapshot.child("CONTACT_NO").getValue().toString());
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    Boolean isGettingData = false;

    /**
     * The string "null" for branch disables filtering.
     */
    private void getData(String branch, String semester, String university) {
        // isGettingData is set back to false when the read ends, in onDataChange or onCancelled.
        isGettingData = true;
        // Without a connection, the raw lists are cleared and the pager rebuilt, but the PRODUCT_
        // lists already in tinydb are left as they were.
        if (isNetworkAvailable()) {
            progressDialog = new SpotsDialog(ProductPurchaseActivity.this, R.style.CustomProgressDialog2);
            // The spinner can be dismissed by the user; the read still runs and its callback
            // dismisses it again.
            progressDialog.setCancelable(true);
            progressDialog.show();
            // Reads the whole PRODUCT node once; later changes in the database are not delivered.
            databaseReference.child("PRODUCT").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    isGettingData = false;
                    progressDialog.dismiss();
                    // Both list sets are emptied before refilling, so repeated loads do not append
                    // to earlier results.
                    clearAllArrays();
                    clearProductArrays();
                    if (dataSnapshot.exists()){
                        // Every field except brand and index_page is read without an exists check,
                        // so each product child is expected to have name, author, type, state,
                        // file_url, cover_url, price, so_code, university, branch and semester.
                        for (DataSnapshot data : dataSnapshot.getChildren()) {
                            product_name.add(data.child("name").getValue().toString());
                            product_author.add(data.child("author").getValue().toString());
                            product_type.add(data.child("type").getValue().toString());
                            // A missing brand is stored as the string "null", which keeps the
                            // brand list aligned with the other lists.
                            if (data.child("brand").exists()) {
                                product_brand.add(data.child("brand").getValue().toString());
                            } else {
                                product_brand.add("null");
                            }
                            product_state.add(data.child("state").getValue().toString());
                            product_file_url.add(data.child("file_url").getValue().toString());
                            product_cover_url.add(data.child("cover_url").getValue().toString());
                            product_price.add(data.child("price").getValue().toString());
                            product_so_code.add(data.child("so_code").getValue().toString());
                            if (data.child("index_page").exists()) {
                                // Array children arrive as lists and are cast to ArrayList. Only
                                // index_page is checked for existence; index_content is read in
                                // the same branch.
                                product_index_page.add((ArrayList<String>)data.child("index_page").getValue());
                                product_index_content.add((ArrayList<String>)data.child("index_content").getValue());
                            } else {
                                product_index_page.add(nullArray);
                                product_index_content.add(nullArray);
                            }
                            product_university.add(data.child("university").getValue().toString());
                            product_branch.add(data.child("branch").getValue().toString());
                            product_semester.add(data.child("semester").getValue().toString());
                            // The child's own key is kept so each filtered entry still names its
                            // database node.
                            product_node.add(data.getKey());
                        }

                        // Filtering step. If branch is the string "null", every product is copied.
                        // Otherwise branch, semester and university must all equal the saved
                        // values exactly (contentEquals is case-sensitive). Index i refers to the
                        // same product in every product_* list, and copies keep that alignment in
                        // the sorted_* lists.
                        for (int i =0 ; i<product_name.size() ; i++){
                            if(branch.contentEquals("null")) {
                                sorted_product_name.add(product_name.get(i));
                                sorted_product_author.add(product_author.get(i));
                                sorted_product_type.add(product_type.get(i));
                                sorted_product_brand.add(product_brand.get(i));
                                sorted_product_state.add(product_state.get(i));
                                sorted_product_file_url.add(product_file_url.get(i));
                                sorted_product_cover_url.add(product_cover_url.get(i));
                                sorted_product_price.add(product_price.get(i));
                                sorted_product_so_code.add(product_so_code.get(i));
                                sorted_product_index_page.add(product_index_page.get(i));
                                sorted_product_index_content.add(product_index_content.get(i));
                                sorted_product_node.add(product_node.get(i));
                            } else if (product_branch.get(i).contentEquals(branch) && product_semester.get(i).contentEquals(semester) && product_university.get(i).contentEquals(university)){
                                sorted_product_name.add(product_name.get(i));
                                sorted_product_author.add(product_author.get(i));
                                sorted_product_type.add(product_type.get(i));
                                sorted_product_brand.add(product_brand.get(i));
                                sorted_product_state.add(product_state.get(i));
                                sorted_product_file_url.add(product_file_url.get(i));
                                sorted_product_cover_url.add(product_cover_url.get(i));
                                sorted_product_price.add(product_price.get(i));
                                sorted_product_so_code.add(product_so_code.get(i));
                                sorted_product_index_page.add(product_index_page.get(i));
                                sorted_product_index_content.add(product_index_content.get(i));
                                sorted_product_node.add(product_node.get(i));
                            }
                        }


                        // All stored lists have the same length and order, so any reader must
                        // index them in parallel, position i being one product.
                        tinydb.putListString("PRODUCT_NAME", sorted_product_name);
                        tinydb.putListString("PRODUCT_AUTHOR", sorted_product_author);
                        tinydb.putListString("PRODUCT_TYPE", sorted_product_type);
                        tinydb.putListString("PRODUCT_BRAND", sorted_product_brand);
                        tinydb.putListString("PRODUCT_STATE", sorted_product_state);
                        tinydb.putListString("PRODUCT_FILE_URL", sorted_product_file_url);
                        tinydb.putListString("PRODUCT_COVER_URL", sorted_product_cover_url);
                        tinydb.putListString("PRODUCT_PRICE", sorted_product_price);
                        tinydb.putListString("PRODUCT_SO_CODE", sorted_product_so_code);
                        tinydb.putListString("PRODUCT_NODE", sorted_product_node);

                        // Nested index lists are stored as JSON strings
                        Gson gson = new Gson();
                        // The nested index lists go into two single strings, one JSON array per
                        // product in the same order as the lists above.
                        tinydb.putString("PRODUCT_INDEX_PAGE", gson.toJson(sorted_product_index_page));
                        tinydb.putString("PRODUCT_INDEX_CONTENT", gson.toJson(sorted_product_index_content));

                        // The pager is rebuilt only after every list has been stored.
                        setUpViewPager();
                    } else {
                        // The sorted_* lists were already emptied at the top of this callback.
                        // The raw lists are cleared and the empty name list is stored, so the
                        // pager shows no products from an earlier load.
                        clearAllArrays();
                        tinydb.putListString("PRODUCT_NAME", sorted_product_name);
                        setUpViewPager();
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // The stored lists are left untouched, so the rebuilt pager has only the
                    // results of an earlier load in tinydb.
                    isGettingData = false;
                    progressDialog.dismiss();
                    makeToast("ERROR! " + databaseError.getMessage());
                    setUpViewPager();
                }
            });
        } else {
            makeToast("No Internet Connection :(\nPlease try later");
            clearAllArrays();
            setUpViewPager();
        }
    }

    /**
     * Clears the raw product lists and the other data lists, but not the sorted_ lists;
     * clearProductArrays does those, and getData calls both.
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
        product_brand.clear();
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

    /**
     * Empties the filtered lists that getData writes to tinydb, so a new filter starts from
     * nothing.
     */
    private void clearProductArrays() {
        sorted_product_name.clear();
        sorted_product_author.clear();
        sorted_product_type.clear();
        sorted_product_brand.clear();
        sorted_product_state.clear();
        sorted_product_file_url.clear();
        sorted_product_cover_url.clear();
        sorted_product_price.clear();
        sorted_product_so_code.clear();
        sorted_product_index_page.clear();
        sorted_product_index_content.clear();
        sorted_product_node.clear();
    }

    /**
     * Creates a new adapter and sets it on the pager on each call, replacing the previous adapter.
     */
    private void setUpViewPager() {
        ViewPager vpPager = (ViewPager) findViewById(R.id.viewpager);
        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager());
        vpPager.setAdapter(adapterViewPager);
    }

    /**
     * Static so it holds no reference to the activity. It serves one page.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * Page count returned by getCount; TITLES must have at least this many entries.
         */
        private static int NUM_ITEMS = 1;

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
                // Position 0 is the only page asked for while getCount returns 1; any other
                // position returns null.
                case 0: return AllBooks.newInstance();
                default: return null;
            }
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            // Looks up the title by position without a bounds check.
            return ProductPurchaseActivity.TITLES[position];
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_main into the options menu; returning true makes it shown.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a short toast centered on screen, using the custom toast layout with the given text.
     */
    public void makeToast(String text){
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,
                (ViewGroup) findViewById(R.id.toast_layout_root));
        TextView toasttext = (TextView)layout.findViewById(R.id.textViewtoast);
        toasttext.setText(text);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER,0,0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Shows a success-style SweetAlertDialog with the given title and body.
     */
    public void notisucess(String title, String body){
        new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(title)
                .setContentText(body)
                .show();
    }

    /**
     * Shows an error-style SweetAlertDialog with the given title and body.
     */
    public void notifailure(String title, String body){
        new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(title)
                .setContentText(body)
                .show();
    }

    /**
     * Shows a warning-style SweetAlertDialog with the given title and body.
     */
    public void notiwarning(String title, String body){
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(body)
                .show();
    }

    /**
     * Character.toChars gives two chars, a surrogate pair, for code points above 0xFFFF, so the
     * result can have length 2. An invalid code point throws IllegalArgumentException.
     */
    public String getEmojiByUnicode(int unicode){
        return new String(Character.toChars(unicode));
    }
    int unicodeDownwardArrow = 9660;

    /**
     * True only when an active network exists and reports itself connected. It does not check that
     * the database can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
