/*
 * Tests the question-paper part of MainActivity, which reads subjects and papers from
 * QPS/<university>/<branch>/<semester> for the preference saved in TinyDB. Subjects are listed
 * sorted by name. Each subject's paper years and URLs are cached in TinyDB under parallel lists
 * keyed by the subject name. After a load the preference is written to the user's USERS_V1 record,
 * and the messaging topic is subscribed for the university's short code. Tapping a subject offers
 * its years and opens the chosen paper in BrowserActivity, or warns when there are none. A filter
 * dialog from the menu changes the preference, refusing blank fields.
 */
package com.dorvivia.booksmountain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class QuestionPapersTest {
    private static final String MU = "Mumbai University (MU)";
    private static final String PU = "Pune University (PU)";
    /**
     * The preference is stored there as a three-item list: university, branch, semester.
     */
    private static final String PREFERENCE = "USERS_V1/" + TestSupport.UID + "/preference";
    private static final String SAMPLE = "http://www.booksapi.example/files/sample.pdf";
    /**
     * An extra Applied Mathematics III paper that launchMuSemester3 writes as paper 1.
     */
    private static final String DEC = "http://www.booksapi.example/files/maths_dec2017.pdf";

    private static TinyDB prepare(String university, String branch, String semester) {
        TinyDB tinydb = TestSupport.signedIn();
        // A bundled drawable as PROFILE_URL, and the granted phone permission below, keep these
        // launches free of the profile fetch and the permission dialog.
        // ShadowDialog.getLatestDialog therefore returns the dialogs under test.
        tinydb.putString("PROFILE_URL", "drawable://" + R.drawable.ic_account_circle_white_48dp_1);
        tinydb.putString("PREF_UNIVERSITY", university);
        tinydb.putString("PREF_BRANCH", branch);
        tinydb.putString("PREF_SEMESTER", semester);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return tinydb;
    }

    private static MainActivity launchMuSemester3() {
        // Combined with the data already under QPS, this gives Applied Mathematics III two papers,
        // May 2018 (sample.pdf) and Dec 2017 (this URL).
        TestSupport.write("QPS/" + MU + "/Computer Engineering/Semester 3/Applied Mathematics III/papers/1/url", DEC);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    private static View row(ListView lv, int position) {
        // A null convertView makes the adapter build a fresh row, so each call reflects the
        // current data.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static List<String> subjects(ListView lv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            names.add(((TextView) row(lv, i).findViewById(R.id.tvsubject_qts)).getText().toString());
        }
        return names;
    }

    private static void tap(ListView lv, int position) {
        // Position and id are passed the same because the tests address rows by adapter position.
        lv.performItemClick(row(lv, position), position, position);
        TestSupport.idle();
    }

    /** Opens a picker of the filter dialog, chooses the item and returns what it offered. */
    private static List<String> choose(View field, String item) {
        field.performClick();
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        List<String> offered = new ArrayList<>();
        for (CharSequence text : picker.getItems()) offered.add(text.toString());
        // The dialog's RecyclerView is never laid out in this test, so it is measured and laid out
        // at 480×800 to create view holders. Without that, findViewHolderForAdapterPosition
        // returns null.
        RecyclerView rv = picker.getRecyclerView();
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        // indexOf gives −1 for an item that was not offered, so the lookup fails and the test
        // stops here.
        rv.findViewHolderForAdapterPosition(offered.indexOf(item)).itemView.performClick();
        TestSupport.idle();
        return offered;
    }

    private static void subscribedOnlyTo(String topic, String other) {
        // Both directions are checked: the expected topic is subscribed and the other one is not.
        Set<String> topics = FirebaseMessaging.getInstance().getSubscribedTopics();
        assertTrue(topics.contains(topic));
        assertFalse(topics.contains(other));
    }

    @Test
    public void savedPreferenceListsSubjectsStoresPapersAndSavesPreference() {
        TinyDB tinydb = prepare(MU, "Computer Engineering", "Semester 3");
        // Starting from the opposite state shows that the launch itself subscribes MU and
        // unsubscribes PU.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("MU");
        FirebaseMessaging.getInstance().subscribeToTopic("PU");
        MainActivity activity = launchMuSemester3();

        ListView lv = (ListView) activity.findViewById(R.id.lvSelectedSem_qts);
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvErrorText).getVisibility());
        // Sorted by name, whatever order the data comes in.
        assertEquals(Arrays.asList("Applied Mathematics III", "Data Structures", "Digital Logic Design", "Electronic Circuits"),
                subjects(lv));
        TextView desc = (TextView) row(lv, 0).findViewById(R.id.tvsubject_desc);
        assertEquals(View.VISIBLE, desc.getVisibility());
        assertEquals("Laplace transforms, Fourier series and complex variables", desc.getText().toString());
        // A subject without a description has the description line hidden.
        assertEquals(View.GONE, row(lv, 2).findViewById(R.id.tvsubject_desc).getVisibility());

        // Years and URLs are aligned by index: May 2018 goes with sample.pdf and Dec 2017 with the
        // URL written above. A subject without papers gets an empty list.
        assertEquals(Arrays.asList("May 2018", "Dec 2017"), tinydb.getListString("Applied Mathematics III_PAPER_YEAR_LIST"));
        assertEquals(Arrays.asList(SAMPLE, DEC), tinydb.getListString("Applied Mathematics III_PAPER_URL_LIST"));
        assertEquals(Arrays.asList("Dec 2017"), tinydb.getListString("Digital Logic Design_PAPER_YEAR_LIST"));
        assertTrue(tinydb.getListString("Electronic Circuits_PAPER_YEAR_LIST").isEmpty());

        assertEquals(Arrays.asList(MU, "Computer Engineering", "Semester 3"), TestSupport.read(PREFERENCE));
        subscribedOnlyTo("MU", "PU");
        // A clean load opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void subjectOpensTheChosenYearsPaperOrWarnsWhenItHasNone() {
        prepare(MU, "Computer Engineering", "Semester 3");
        MainActivity activity = launchMuSemester3();
        ListView lv = (ListView) activity.findViewById(R.id.lvSelectedSem_qts);

        // Row 3 is Electronic Circuits, which has no papers, so only a warning appears and nothing
        // is started.
        tap(lv, 3);
        SweetAlertDialog warning = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(SweetAlertDialog.WARNING_TYPE, warning.getAlerType());
        assertEquals("No Papers Found", warning.getTitleText());
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(lv, 0);
        MaterialDialog years = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("[May 2018, Dec 2017]", years.getItems().toString());
        // Index 1 of [May 2018, Dec 2017] picks Dec 2017; its URL becomes DATA and the year
        // becomes TITLE.
        years.setSelectedIndex(1);
        years.getActionButton(DialogAction.POSITIVE).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(DEC, open.getStringExtra("DATA"));
        assertEquals("Dec 2017", open.getStringExtra("TITLE"));
    }

    @Test
    public void cachedSubjectsInAnotherOrderOpenTheTappedSubjectsPapers() {
        TinyDB tinydb = prepare(MU, "Computer Engineering", "Semester 4");
        // The cached list has the subjects in the opposite order from the sorted display, and only
        // Analysis of Algorithms has cached papers.
        tinydb.putListString("SUBJECT_NAME_LIST", new ArrayList<>(Arrays.asList("Operating Systems", "Analysis of Algorithms")));
        tinydb.putListString("SUBJECT_DESCRIPTION_LIST", new ArrayList<>(Arrays.asList("", "")));
        tinydb.putListString("Analysis of Algorithms_PAPER_YEAR_LIST", new ArrayList<>(Arrays.asList("May 2018")));
        tinydb.putListString("Analysis of Algorithms_PAPER_URL_LIST", new ArrayList<>(Arrays.asList(SAMPLE)));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        ListView lv = (ListView) activity.findViewById(R.id.lvSelectedSem_qts);
        assertEquals(Arrays.asList("Analysis of Algorithms", "Operating Systems"), subjects(lv));

        // Row 0 shows Analysis of Algorithms, so its papers must be found by name, not by the
        // row's index in the cached list.
        tap(lv, 0);
        assertEquals("[May 2018]", ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems().toString());
    }

    @Test
    public void anotherSemestersSubjectOfTheSameNameShowsOnlyItsOwnPapers() {
        prepare(MU, "Computer Engineering", "Semester 3");
        // Semester 4 also has a Data Structures subject, here with a description but no papers.
        TestSupport.write("QPS/" + MU + "/Computer Engineering/Semester 4/Data Structures/description", "Trees and graphs");
        MainActivity activity = launchMuSemester3();
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        TestSupport.idle();
        View form = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        // Only the semester is changed; university and branch keep their saved values.
        choose(form.findViewById(R.id.llSemester), "Semester 4");
        form.findViewById(R.id.bUpdate).performClick();
        TestSupport.idle();
        ListView lv = (ListView) activity.findViewById(R.id.lvSelectedSem_qts);
        assertEquals(Arrays.asList("Analysis of Algorithms", "Data Structures", "Operating Systems"), subjects(lv));

        // Because cached paper lists are keyed by subject name alone, row 1 must warn "No Papers
        // Found" rather than show papers cached for Semester 3's subject of the same name.
        tap(lv, 1);
        assertEquals("No Papers Found", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
    }

    @Test
    public void filterRefusesBlankFieldsThenSavesTheChoiceAndSubscribes() {
        // Empty strings mean no preference is saved, so the list is hidden and the set-filter
        // button is shown.
        TinyDB tinydb = prepare("", "", "");
        // Starting subscribed to MU shows that the save below unsubscribes it.
        FirebaseMessaging.getInstance().subscribeToTopic("MU");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        ListView lv = (ListView) activity.findViewById(R.id.lvSelectedSem_qts);
        assertEquals(View.GONE, lv.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bSetFilter).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.action_filter);
        TestSupport.idle();
        MaterialDialog filter = (MaterialDialog) ShadowDialog.getLatestDialog();
        View form = filter.getCustomView();
        View update = form.findViewById(R.id.bUpdate);
        assertEquals(View.VISIBLE, update.getVisibility());
        // Fields are checked in order (university, then branch, then semester), and each blank one
        // stops the save with its own toast.
        update.performClick();
        assertEquals("University cannot be blank", TestSupport.lastToast());

        // Each picker's offered items depend on the choice above it: PU's branches, then
        // Mechanical Engineering's semesters.
        assertEquals(Arrays.asList(MU, PU), choose(form.findViewById(R.id.llUniversity), PU));
        update.performClick();
        assertEquals("Branch cannot be blank", TestSupport.lastToast());
        assertEquals(Arrays.asList("Computer Engineering", "Mechanical Engineering"),
                choose(form.findViewById(R.id.llBranch), "Mechanical Engineering"));
        update.performClick();
        assertEquals("Semester cannot be blank", TestSupport.lastToast());
        assertEquals(Arrays.asList("Semester 1", "Semester 2"), choose(form.findViewById(R.id.llSemester), "Semester 1"));
        // Picks stay in the dialog until update succeeds, so nothing is stored yet.
        assertTrue(tinydb.getString("PREF_UNIVERSITY").isEmpty());

        // A complete form closes the dialog, stores all three values, loads the subjects, writes
        // the preference record and subscribes to PU instead of MU.
        update.performClick();
        TestSupport.idle();
        assertFalse(filter.isShowing());
        assertEquals(PU, tinydb.getString("PREF_UNIVERSITY"));
        assertEquals("Mechanical Engineering", tinydb.getString("PREF_BRANCH"));
        assertEquals("Semester 1", tinydb.getString("PREF_SEMESTER"));
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(Arrays.asList("Basic Electrical Engineering", "Engineering Mechanics"), subjects(lv));
        assertEquals(Arrays.asList(PU, "Mechanical Engineering", "Semester 1"), TestSupport.read(PREFERENCE));
        subscribedOnlyTo("PU", "MU");
    }
}
