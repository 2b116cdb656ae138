/*
 * Reads the signed-in user's profile node once when the screen opens and fills the three fields
 * from it, then writes them back on Save with a partial update. The node path is built from the
 * UUID string in TinyDB, which is set at sign-in, and the load and the save share that one
 * reference. Academics and Preference are opened on top of this screen. The toolbar's up arrow
 * returns to the parent activity declared for it.
 */
package com.dorvivia.booksmountain;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows and saves the profile kept at USERS_V1/<UUID>: full name, email and mobile number. It
 * also leads to the Academics and Preference screens.
 */
public class MyAccount extends AppCompatActivity {

    private Toolbar toolbar;
    TinyDB tinydb;
    DatabaseReference ref;
    EditText etFullName, etEmailId, etMobileNo;
    Button bSave, bAcademics, bPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        tinydb = new TinyDB(getApplicationContext());
        ref = FirebaseDatabase.getInstance().getReference();

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        // Together these show the up arrow, which onOptionsItemSelected handles as
        // android.R.id.home.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        etFullName = (EditText) findViewById(R.id.etFullName);
        etEmailId = (EditText) findViewById(R.id.etEmailId);
        etMobileNo = (EditText) findViewById(R.id.etMobileNo);
        bSave = (Button) findViewById(R.id.bSave);
        bAcademics = (Button) findViewById(R.id.bAcademics);
        bPreference = (Button) findViewById(R.id.bPreference);

        // Both the one-time read and the save use this same reference, so they always address the
        // same user node.
        final DatabaseReference userProfile = ref.child("USERS_V1").child(tinydb.getString("UUID"));

        // A single-value listener fires once with the current data and is not kept afterwards, so
        // changes made elsewhere while the screen is open are not shown.
        userProfile.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A field missing from the profile leaves its box empty.
                if (dataSnapshot.child("fullName").exists())
                    etFullName.setText(dataSnapshot.child("fullName").getValue().toString());
                // Values are shown through toString, so a mobileNo stored as a number appears as
                // its digits, for example 9876543210.
                if (dataSnapshot.child("emailId").exists())
                    etEmailId.setText(dataSnapshot.child("emailId").getValue().toString());
                if (dataSnapshot.child("mobileNo").exists())
                    etMobileNo.setText(dataSnapshot.child("mobileNo").getValue().toString());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A refused or failed read leaves the fields empty and only reports the message.
                makeToast("Error " + databaseError.getMessage());
            }
        });

        bSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is required; an empty email or mobile number is saved as an empty
                // string.
                if (etFullName.getText().toString().trim().isEmpty()) {
                    makeToast("Name cannot be empty");
                } else {
                    // updateChildren replaces only these three keys; academics, preference and
                    // purchases stay as they are.
                    Map<String, Object> profileUpdate = new HashMap<String, Object>();
                    profileUpdate.put("fullName", etFullName.getText().toString().trim());
                    profileUpdate.put("emailId", etEmailId.getText().toString().trim());
                    profileUpdate.put("mobileNo", etMobileNo.getText().toString().trim());
                    // The listener only reports how the write ended; the fields keep what was
                    // entered either way.
                    userProfile.updateChildren(profileUpdate, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            if (databaseError != null) {
                                makeToast("Error " + databaseError.getMessage());
                            } else {
                                makeToast("Account updated");
                            }
                        }
                    });
                }
            }
        });

        bAcademics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new screen is started without finishing this one, so Back from Academics
                // returns here.
                startActivity(new Intent(MyAccount.this, Academics.class));
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });

        bPreference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with Academics, Back from Preference lands on this screen again.
                startActivity(new Intent(MyAccount.this, Preference.class));
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes back to the parent declared in the manifest, reusing its running instance.
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NavUtils.navigateUpTo(this, upIntent);
                return true;
        }
        // Any other menu item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates the shared toast layout with msg and shows it briefly, 100 pixels above the bottom
     * of the screen.
     */
    public void makeToast(String msg) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.textViewtoast);
        text.setText(msg);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
