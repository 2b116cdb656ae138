/*
 * Exercises the two preference screens. Preference is a ViewPager with university radio buttons on
 * page 0 and branch radio buttons on page 1. Each click stores the full name in TinyDB and clears
 * ONE_TIME_CODE_GET_SUBJECT, and the chosen university decides which branch buttons are visible.
 * Preference1 fills three chained spinners from the QPS data; each change refills the spinners
 * below it. Its Done button saves all three choices and opens MainActivity. Tests set
 * ONE_TIME_CODE_GET_SUBJECT to true before a choice so they can see that the choice clears it.
 */
package com.dorvivia.booksmountain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.rey.material.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferenceTest {
    private static final String MU = "Mumbai University (MU)";
    private static final String PU = "Pune University (PU)";

    /**
     * Only visible radio buttons are collected, since branches not offered for the chosen
     * university stay in the group but hidden.
     */
    private static List<String> shownBranches(Activity activity) {
        RadioGroup group = (RadioGroup) activity.findViewById(R.id.branch);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton && child.getVisibility() == View.VISIBLE) {
                shown.add(((RadioButton) child).getText().toString());
            }
        }
        return shown;
    }

    private static boolean checked(Activity activity, int id) {
        return ((RadioButton) activity.findViewById(id)).isChecked();
    }

    /**
     * Reads every adapter entry, so the result is the spinner's full choice list in adapter order.
     */
    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) items.add(spinner.getAdapter().getItem(i).toString());
        return items;
    }

    private static String selected(Activity activity, int id) {
        return ((Spinner) activity.findViewById(id)).getSelectedItem().toString();
    }

    @Test
    public void universityChoiceLimitsTheBranchPageAndTheBranchIsStored() {
        TinyDB tinydb = TestSupport.reset();
        // Set beforehand so the university click below can be seen to clear it.
        tinydb.putBoolean("ONE_TIME_CODE_GET_SUBJECT", true);
        Preference activity = Robolectric.buildActivity(Preference.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);

        activity.findViewById(R.id.rgpv).performClick();
        // The stored value is the full university name, not the button id.
        assertEquals("Rajiv Gandhi Proudyogiki Vishwavidyalaya (RGPV)", tinydb.getString("PREF_UNIVERSITY"));
        assertFalse(tinydb.getBoolean("ONE_TIME_CODE_GET_SUBJECT"));
        pager.setCurrentItem(1);
        // For this university only the two first-year sets are offered.
        assertEquals(Arrays.asList("First Year Engineering (Set A)", "First Year Engineering (Set B)"), shownBranches(activity));

        pager.setCurrentItem(0);
        activity.findViewById(R.id.pune).performClick();
        assertEquals(PU, tinydb.getString("PREF_UNIVERSITY"));
        pager.setCurrentItem(1);
        assertEquals(Arrays.asList("First Year Engineering", "Computer Engineering", "Electronics And Telecomm",
                "Information Technology", "Mechanical Engineering"), shownBranches(activity));

        // Set again so the branch click can be seen to clear the flag as well.
        tinydb.putBoolean("ONE_TIME_CODE_GET_SUBJECT", true);
        activity.findViewById(R.id.mech).performClick();
        assertEquals("Mechanical Engineering", tinydb.getString("PREF_BRANCH"));
        assertFalse(tinydb.getBoolean("ONE_TIME_CODE_GET_SUBJECT"));

        pager.setCurrentItem(0);
        activity.findViewById(R.id.vtu).performClick();
        pager.setCurrentItem(1);
        activity.findViewById(R.id.compscience).performClick();
        assertEquals("Computer Science", tinydb.getString("PREF_BRANCH"));
        // A freshly built Preference must show the saved branch checked, so branch choices survive
        // reopening.
        assertTrue(checked(Robolectric.buildActivity(Preference.class).setup().get(), R.id.compscience));
    }

    @Test
    public void savedChoicesAreCheckedOnReopenWithoutBeingRewritten() {
        TinyDB tinydb = TestSupport.reset();
        tinydb.putString("PREF_UNIVERSITY", "Gujarat Technological University (GTU)");
        tinydb.putString("PREF_BRANCH", "Civil Engineering");
        tinydb.putBoolean("ONE_TIME_CODE_GET_SUBJECT", true);
        Preference activity = Robolectric.buildActivity(Preference.class).setup().get();
        // The saved university and branch are checked on open, and others such as Mumbai stay
        // unchecked.
        assertTrue(checked(activity, R.id.gtu));
        assertFalse(checked(activity, R.id.mumbai));
        assertTrue(checked(activity, R.id.civil));
        // Checking the saved buttons on open must not count as a new choice, so the flag stays
        // true.
        assertTrue(tinydb.getBoolean("ONE_TIME_CODE_GET_SUBJECT"));
    }

    @Test
    public void preference1CascadesFromQpsDoneSavesOpensMainAndNextVisitRestores() {
        TinyDB tinydb = TestSupport.reset();
        Preference1 activity = Robolectric.buildActivity(Preference1.class).setup().get();
        // The spinners are filled from QPS asynchronously, so 500 ms of idling comes before their
        // contents are read.
        TestSupport.idleFor(500);
        Spinner university = (Spinner) activity.findViewById(R.id.spUniversity);
        Spinner branch = (Spinner) activity.findViewById(R.id.spBranch);
        Spinner semester = (Spinner) activity.findViewById(R.id.spSemester);
        // With nothing saved, each spinner takes the first entry of the one above: MU, then
        // Computer Engineering, then that branch's semesters.
        assertEquals(Arrays.asList(MU, PU), items(university));
        assertEquals(Arrays.asList("Computer Engineering", "Information Technology"), items(branch));
        assertEquals(Arrays.asList("Semester 3", "Semester 4"), items(semester));
        // The Done row shows once the data has loaded.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llDone).getVisibility());

        // Choosing PU refills the branch list, and the semester list follows PU's first branch.
        university.setSelection(1);
        TestSupport.idleFor(500);
        assertEquals(Arrays.asList("Computer Engineering", "Mechanical Engineering"), items(branch));
        assertEquals(Arrays.asList("Semester 3"), items(semester));
        branch.setSelection(1);
        TestSupport.idleFor(500);
        // A branch change refills only the semesters, here for Mechanical Engineering.
        assertEquals(Arrays.asList("Semester 1", "Semester 2"), items(semester));
        semester.setSelection(1);
        TestSupport.idleFor(500);
        // The summary joins university, branch and semester with newlines.
        assertEquals(PU + "\nMechanical Engineering\nSemester 2",
                ((TextView) activity.findViewById(R.id.tvPref)).getText().toString());

        tinydb.putBoolean("ONE_TIME_CODE_GET_SUBJECT", true);
        activity.findViewById(R.id.bDone).performClick();
        // Done stores all three selections and clears the flag set just before it.
        assertEquals(PU, tinydb.getString("PREF_UNIVERSITY"));
        assertEquals("Mechanical Engineering", tinydb.getString("PREF_BRANCH"));
        assertEquals("Semester 2", tinydb.getString("PREF_SEMESTER"));
        assertFalse(tinydb.getBoolean("ONE_TIME_CODE_GET_SUBJECT"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // After Done, MainActivity is started and Preference1 finishes.
        assertTrue(activity.isFinishing());

        // A new Preference1 must reselect the saved values rather than the first entries.
        Preference1 again = Robolectric.buildActivity(Preference1.class).setup().get();
        TestSupport.idleFor(500);
        assertEquals(PU, selected(again, R.id.spUniversity));
        assertEquals("Mechanical Engineering", selected(again, R.id.spBranch));
        assertEquals("Semester 2", selected(again, R.id.spSemester));
    }

    @Test
    public void preference1WithoutQpsShowsTheErrorDialog() {
        TinyDB tinydb = TestSupport.reset();
        // With no QPS data the screen shows an error dialog, leaves ONE_TIME_CODE_GET_SETTING
        // false and keeps Done hidden.
        TestSupport.write("QPS", null);
        Preference1 activity = Robolectric.buildActivity(Preference1.class).setup().get();
        TestSupport.idleFor(500);
        SweetAlertDialog error = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(SweetAlertDialog.ERROR_TYPE, error.getAlerType());
        assertEquals("ERROR!", error.getTitleText());
        assertEquals("No Data Found :(", error.getContentText());
        assertTrue(error.isShowing());
        assertFalse(tinydb.getBoolean("ONE_TIME_CODE_GET_SETTING"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.llDone).getVisibility());
    }
}
