/*
 * Shows engineering branches as radio buttons, saves the chosen branch as a display string under
 * PREF_BRANCH in TinyDB, and re-checks that button when the fragment's activity is created.
 * onCreateView registers a refresh callback with the host Preference activity; the callback hides
 * every branch option and then shows only the set that matches the stored PREF_UNIVERSITY. The
 * views are looked up in onActivityCreated, after the layout from onCreateView exists. The
 * callback uses those same fields, so it must only fire after onActivityCreated has run.
 */
package com.dorvivia.booksmountain;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

public class Branch extends Fragment {

    /**
     * One button per branch; each one maps to exactly one stored display string in the listener
     * below and in the restore chain.
     */
    RadioButton fe, feseta, fesetb, feccycle, fepcycle, comps, compscience, civil, chemical, extc, electro, it, instrumentation, mech;
    RadioGroup branch;
    /**
     * Holds PREF_BRANCH, PREF_UNIVERSITY and the ONE_TIME_CODE_GET_SUBJECT flag; created in
     * onActivityCreated, so it is null before that.
     */
    TinyDB tinydb;
    /**
     * Starts as "none", which matches no branch string, so nothing is checked until a non-empty
     * stored value replaces it.
     */
    String getBranch = "none";
    /**
     * Views whose names pair with the radio buttons by a "v" prefix and which the refresh callback
     * shows or hides with them; mech has no such partner.
     */
    View vfe, vfeseta, vfesetb, vfeccycle, vfepcycle, vcomps, vcompscience, vcivil, vchemical, vextc, velectro, vit, vinstrumentation;

    /**
     * Returns a plain instance with no arguments; all state comes from TinyDB.
     */
    public static Branch newInstance() {
        return new Branch();
    }

    /**
     * Looks up all views, restores the saved selection, then starts saving changes. It runs after
     * onCreateView, so the inflated layout is already present.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the application context so the store does not hold on to the activity.
        tinydb = new TinyDB(getActivity().getApplicationContext());

        // The lookups go through the activity rather than the fragment's own view, so these ids
        // must be reachable in the activity's hierarchy at this point.
        branch = (RadioGroup) getActivity().findViewById(R.id.branch);
        fe = (RadioButton) getActivity().findViewById(R.id.fe);
        feseta = (RadioButton) getActivity().findViewById(R.id.feseta);
        fesetb = (RadioButton) getActivity().findViewById(R.id.fesetb);
        feccycle = (RadioButton) getActivity().findViewById(R.id.feccycle);
        fepcycle = (RadioButton) getActivity().findViewById(R.id.fepcycle);
        comps = (RadioButton) getActivity().findViewById(R.id.comps);
        compscience = (RadioButton) getActivity().findViewById(R.id.compscience);
        civil = (RadioButton) getActivity().findViewById(R.id.civil);
        chemical = (RadioButton) getActivity().findViewById(R.id.chemical);
        extc = (RadioButton) getActivity().findViewById(R.id.extc);
        electro = (RadioButton) getActivity().findViewById(R.id.electro);
        it = (RadioButton) getActivity().findViewById(R.id.it);
        instrumentation = (RadioButton) getActivity().findViewById(R.id.instrumentation);
        mech = (RadioButton) getActivity().findViewById(R.id.mech);
        vfe = getActivity().findViewById(R.id.vfe);
        vfeseta = getActivity().findViewById(R.id.vfeseta);
        vfesetb = getActivity().findViewById(R.id.vfesetb);
        vfeccycle = getActivity().findViewById(R.id.vfeccycle);
        vfepcycle = getActivity().findViewById(R.id.vfepcycle);
        vcomps = getActivity().findViewById(R.id.vcomps);
        vcompscience = getActivity().findViewById(R.id.vcompscience);
        vcivil = getActivity().findViewById(R.id.vcivil);
        vchemical = getActivity().findViewById(R.id.vchemical);
        vextc = getActivity().findViewById(R.id.vextc);
        velectro = getActivity().findViewById(R.id.velectro);
        vit = getActivity().findViewById(R.id.vit);
        vinstrumentation = getActivity().findViewById(R.id.vinstrumentation);



        // An empty stored value leaves getBranch at "none", so a first launch checks no button.
        if (!tinydb.getString("PREF_BRANCH").isEmpty()) {
            getBranch = tinydb.getString("PREF_BRANCH");
        }

        // contentEquals needs an exact, case-sensitive match with the strings written by the
        // listener. For example, a stored "Computer Science" checks compscience, but "computer
        // science" checks nothing.
        if (getBranch.contentEquals("First Year Engineering")) {
            fe.setChecked(true);
        } else if (getBranch.contentEquals("First Year Engineering (Set A)")) {
            feseta.setChecked(true);
        } else if (getBranch.contentEquals("First Year Engineering (Set B)")) {
            fesetb.setChecked(true);
        } else if (getBranch.contentEquals("First Year Engineering (C Cycle)")) {
            feccycle.setChecked(true);
        } else if (getBranch.contentEquals("First Year Engineering (P Cycle)")) {
            fepcycle.setChecked(true);
        } else if (getBranch.contentEquals("Computer Engineering")) {
            comps.setChecked(true);
        } else if (getBranch.contentEquals("Computer Science")) {
            compscience.setChecked(true);
        } else if (getBranch.contentEquals("Civil Engineering")) {
            civil.setChecked(true);
        } else if (getBranch.contentEquals("Chemical Engineering")) {
            chemical.setChecked(true);
        } else if (getBranch.contentEquals("Electronics And Telecomm")) {
            extc.setChecked(true);
        } else if (getBranch.contentEquals("Electronics Engineering")) {
            electro.setChecked(true);
        } else if (getBranch.contentEquals("Information Technology")) {
            it.setChecked(true);
        } else if (getBranch.contentEquals("Instrumentation Engineering")) {
            instrumentation.setChecked(true);
        } else if (getBranch.contentEquals("Mechanical Engineering")) {
            mech.setChecked(true);
        }
        // The listener is attached only after the restore step, so checking the saved button above
        // does not rewrite PREF_BRANCH or clear the subject flag.
        branch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This flag is cleared on every selection change before the branch is written,
                // even when the id matches no case below.
                tinydb.putBoolean("ONE_TIME_CODE_GET_SUBJECT", false);
                // An id not listed here leaves PREF_BRANCH as it was. Any string changed here must
                // also change in the restore chain, or the selection will not come back.
                switch (checkedId) {
                    case R.id.fe:
                        tinydb.putString("PREF_BRANCH", "First Year Engineering");
                        break;
                    case R.id.feseta:
                        tinydb.putString("PREF_BRANCH", "First Year Engineering (Set A)");
                        break;
                    case R.id.fesetb:
                        tinydb.putString("PREF_BRANCH", "First Year Engineering (Set B)");
                        break;
                    case R.id.feccycle:
                        tinydb.putString("PREF_BRANCH", "First Year Engineering (C Cycle)");
                        break;
                    case R.id.fepcycle:
                        tinydb.putString("PREF_BRANCH", "First Year Engineering (P Cycle)");
                        break;
                    case R.id.comps:
                        tinydb.putString("PREF_BRANCH", "Computer Engineering");
                        break;
                    case R.id.compscience:
                        tinydb.putString("PREF_BRANCH", "Computer Science");
                        break;
                    case R.id.civil:
                        tinydb.putString("PREF_BRANCH", "Civil Engineering");
                        break;
                    case R.id.chemical:
                        tinydb.putString("PREF_BRANCH", "Chemical Engineering");
                        break;
                    case R.id.extc:
                        tinydb.putString("PREF_BRANCH", "Electronics And Telecomm");
                        break;
                    case R.id.electro:
                        tinydb.putString("PREF_BRANCH", "Electronics Engineering");
                        break;
                    case R.id.it:
                        tinydb.putString("PREF_BRANCH", "Information Technology");
                        break;
                    case R.id.instrumentation:
                        tinydb.putString("PREF_BRANCH", "Instrumentation Engineering");
                        break;
                    case R.id.mech:
                        tinydb.putString("PREF_BRANCH", "Mechanical Engineering");
                        break;
                }
            }
        });

    }

    /**
     * Registers the refresh callback before the layout is inflated. The cast requires the host
     * activity to be a Preference and throws ClassCastException otherwise.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ((Preference) getActivity()).setBranchFragmentRefreshListener(new Preference.FragmentRefreshListener() {
            @Override
            public void onRefresh() {
                // Hiding everything first stops options from a previously chosen university from
                // staying visible. Hiding a button does not uncheck it or change PREF_BRANCH.
                fe.setVisibility(View.GONE);
                feseta.setVisibility(View.GONE);
                fesetb.setVisibility(View.GONE);
                feccycle.setVisibility(View.GONE);
                fepcycle.setVisibility(View.GONE);
                comps.setVisibility(View.GONE);
                compscience.setVisibility(View.GONE);
                civil.setVisibility(View.GONE);
                chemical.setVisibility(View.GONE);
                extc.setVisibility(View.GONE);
                electro.setVisibility(View.GONE);
                it.setVisibility(View.GONE);
                instrumentation.setVisibility(View.GONE);
                mech.setVisibility(View.GONE);
                vfe.setVisibility(View.GONE);
                vfeseta.setVisibility(View.GONE);
                vfesetb.setVisibility(View.GONE);
                vfeccycle.setVisibility(View.GONE);
                vfepcycle.setVisibility(View.GONE);
                vcomps.setVisibility(View.GONE);
                vcompscience.setVisibility(View.GONE);
                vcivil.setVisibility(View.GONE);
                vchemical.setVisibility(View.GONE);
                vextc.setVisibility(View.GONE);
                velectro.setVisibility(View.GONE);
                vit.setVisibility(View.GONE);
                vinstrumentation.setVisibility(View.GONE);

                // The university is read fresh for each comparison. A value that matches none of
                // the six strings, including an empty one, leaves every option hidden.
                if (tinydb.getString("PREF_UNIVERSITY").contentEquals("Mumbai University (MU)")) {
                    fe.setVisibility(View.VISIBLE);
                    comps.setVisibility(View.VISIBLE);
                    civil.setVisibility(View.VISIBLE);
                    chemical.setVisibility(View.VISIBLE);
                    extc.setVisibility(View.VISIBLE);
                    electro.setVisibility(View.VISIBLE);
                    it.setVisibility(View.VISIBLE);
                    instrumentation.setVisibility(View.VISIBLE);
                    mech.setVisibility(View.VISIBLE);
                    vfe.setVisibility(View.VISIBLE);
                    vcomps.setVisibility(View.VISIBLE);
                    vcivil.setVisibility(View.VISIBLE);
                    vchemical.setVisibility(View.VISIBLE);
                    vextc.setVisibility(View.VISIBLE);
                    velectro.setVisibility(View.VISIBLE);
                    vit.setVisibility(View.VISIBLE);
                    vinstrumentation.setVisibility(View.VISIBLE);
                } else if (tinydb.getString("PREF_UNIVERSITY").contentEquals("Pune University (PU)")) {
                    fe.setVisibility(View.VISIBLE);
                    comps.setVisibility(View.VISIBLE);
                    extc.setVisibility(View.VISIBLE);
                    it.setVisibility(View.VISIBLE);
                    mech.setVisibility(View.VISIBLE);
                    vfe.setVisibility(View.VISIBLE);
                    vcomps.setVisibility(View.VISIBLE);
                    vextc.setVisibility(View.VISIBLE);
                    vinstrumentation.setVisibility(View.VISIBLE);
                } else if (tinydb.getString("PREF_UNIVERSITY").contentEquals("Gujarat Technological University (GTU)")) {
                    fe.setVisibility(View.VISIBLE);
                    comps.setVisibility(View.VISIBLE);
                    civil.setVisibility(View.VISIBLE);
                    extc.setVisibility(View.VISIBLE);
                    it.setVisibility(View.VISIBLE);
                    mech.setVisibility(View.VISIBLE);
                    vfe.setVisibility(View.VISIBLE);
                    vcomps.setVisibility(View.VISIBLE);
                    vcivil.setVisibility(View.VISIBLE);
                    vextc.setVisibility(View.VISIBLE);
                    vit.setVisibility(View.VISIBLE);
                } else if (tinydb.getString("PREF_UNIVERSITY").contentEquals("Anna University (AU)")) {
                    fe.setVisibility(View.VISIBLE);
                } else if (tinydb.getString("PREF_UNIVERSITY").contentEquals("Rajiv Gandhi Proudyogiki Vishwavidyalaya (RGPV)")) {
                    feseta.setVisibility(View.VISIBLE);
                    fesetb.setVisibility(View.VISIBLE);
                    vfeseta.setVisibility(View.VISIBLE);
                } else if (tinydb.getString("PREF_UNIVERSITY").contentEquals("Visveswaraya Technological University (VTU)")) {
                    feccycle.setVisibility(View.VISIBLE);
                    fepcycle.setVisibility(View.VISIBLE);
                    compscience.setVisibility(View.VISIBLE);
                    extc.setVisibility(View.VISIBLE);
                    mech.setVisibility(View.VISIBLE);
                    vfeccycle.setVisibility(View.VISIBLE);
                    vfepcycle.setVisibility(View.VISIBLE);
                    vcompscience.setVisibility(View.VISIBLE);
                    vextc.setVisibility(View.VISIBLE);
                }
            }
        });

        // Only inflates the layout; nothing is attached to a parent here, and the views are looked
        // up later in onActivityCreated.
        return inflater.inflate(R.layout.fragment_branch, container, false);
    }

    /**
     * Shows a short toast with the custom toast layout and str as its text. pos true places it at
     * the bottom, raised by 100 pixels; false centres it. A null pos throws NullPointerException
     * when it is unboxed.
     */
    public void makeToast(String str, Boolean pos) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The root is looked up in the activity. When that id is not found, the root is null and
        // the inflated view has no parent layout params.
        View view = inflater.inflate(R.layout.toast,
                (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));
        TextView tv = (TextView) view.findViewById(R.id.textViewtoast);
        tv.setText(str);
        // A new Toast is built on every call, so repeated calls queue separate toasts.
        Toast toast = new Toast(getActivity().getApplicationContext());
        if (pos) {
            toast.setGravity(Gravity.BOTTOM, 0, 100);
        } else {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }
}
