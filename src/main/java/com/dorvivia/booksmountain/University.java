/*
 * Fragment that lets the user pick one of six universities with radio buttons. It restores the
 * saved PREF_UNIVERSITY label from TinyDB to check the matching button. On each change it saves
 * the chosen label and clears ONE_TIME_CODE_GET_SUBJECT, the same flag Splash clears on a version
 * change. The labels in the restore chain and the save chain must match exactly, or a saved choice
 * is not shown as checked.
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

public class University extends Fragment {
    RadioGroup university;
    RadioButton mumbai,pune,anna,gtu,rgpv,vtu;
    TinyDB tinydb;
    /**
     * "none" matches no label, so nothing is checked until a choice is saved.
     */
    String getUniversity="none";
    public static University newInstance() {
        return new University();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through the host activity; by onActivityCreated the fragment's
        // layout is attached, so they can be found.
        tinydb = new TinyDB(getActivity().getApplicationContext());
        university = getActivity().findViewById(R.id.university);
        mumbai = getActivity().findViewById(R.id.mumbai);
        pune = getActivity().findViewById(R.id.pune);
        anna = getActivity().findViewById(R.id.anna);
        gtu = getActivity().findViewById(R.id.gtu);
        rgpv = getActivity().findViewById(R.id.rgpv);
        vtu = getActivity().findViewById(R.id.vtu);
        // An empty stored string keeps the "none" default.
        if(!tinydb.getString("PREF_UNIVERSITY").isEmpty()){
            getUniversity=tinydb.getString("PREF_UNIVERSITY");
        }
        if(getUniversity.contentEquals("Mumbai University (MU)")){
            mumbai.setChecked(true);
        }else if(getUniversity.contentEquals("Pune University (PU)")){
            pune.setChecked(true);
        }else if(getUniversity.contentEquals("Anna University (AU)")){
            anna.setChecked(true);
        }else if(getUniversity.contentEquals("Gujarat Technological University (GTU)")){
            gtu.setChecked(true);
        }else if(getUniversity.contentEquals("Rajiv Gandhi Proudyogiki Vishwavidyalaya (RGPV)")){
            rgpv.setChecked(true);
        }else if(getUniversity.contentEquals("Visveswaraya Technological University (VTU)")){
            vtu.setChecked(true);
        }
        // The listener is set after the saved choice is checked, so restoring it neither rewrites
        // the preference nor clears the subject flag.
        university.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The flag is cleared on every change, before the id is matched, even for an id
                // outside the six.
                tinydb.putBoolean("ONE_TIME_CODE_GET_SUBJECT",false);
                if(checkedId==R.id.mumbai){
                    tinydb.putString("PREF_UNIVERSITY","Mumbai University (MU)");
                }else if(checkedId==R.id.pune){
                    tinydb.putString("PREF_UNIVERSITY","Pune University (PU)");
                }else if(checkedId==R.id.anna){
                    tinydb.putString("PREF_UNIVERSITY","Anna University (AU)");
                }else if(checkedId==R.id.gtu){
                    tinydb.putString("PREF_UNIVERSITY","Gujarat Technological University (GTU)");
                }else if(checkedId==R.id.rgpv){
                    tinydb.putString("PREF_UNIVERSITY","Rajiv Gandhi Proudyogiki Vishwavidyalaya (RGPV)");
                }else if(checkedId==R.id.vtu){
                    tinydb.putString("PREF_UNIVERSITY","Visveswaraya Technological University (VTU)");
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_university, container, false);
    }

    /**
     * Same toast as Splash but built through the host activity, so the fragment must be attached
     * when called.
     */
    public  void makeToast(String message, Boolean positionBottom){
        LayoutInflater inflater=getActivity().getLayoutInflater();
        View layout=inflater.inflate(R.layout.toast,(ViewGroup)getActivity().findViewById(R.id.toast_layout_root));
        TextView textViewtoast=(TextView)layout.findViewById(R.id.textViewtoast);
        textViewtoast.setText(message);

        Toast toast=new Toast(getActivity().getApplicationContext());
        if(positionBottom){
            toast.setGravity(Gravity.BOTTOM, 0, 100);
        }else {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
