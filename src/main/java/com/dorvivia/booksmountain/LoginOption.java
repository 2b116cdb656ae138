/*
 * Decides on start whether this screen is needed at all: a stored UID sends the user straight on
 * through goAhead without the layout ever being set. Otherwise the button validates the two fields
 * and calls signIn, whose asynchronous result either stores the uid and the messaging token and
 * continues, or shows a toast. goAhead picks the next screen from whether a university preference
 * is saved, and it finishes this one so the login form is not returned to.
 */
package com.dorvivia.booksmountain;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Sign-in screen. A user whose UID is already stored skips it. Otherwise the email and password
 * are checked through FirebaseAuth, and the account's uid and the messaging token are stored
 * before moving on.
 */
public class LoginOption extends AppCompatActivity {

    private Toolbar toolbar;
    TinyDB tinydb;
    FirebaseAuth authUser;
    EditText etEmail, etPassword;
    Button bLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tinydb = new TinyDB(getApplicationContext());
        authUser = FirebaseAuth.getInstance();

        // Already signed in on this phone: nothing to show here.
        if (!tinydb.getString("UID").isEmpty()) {
            // The return is needed because the layout is never inflated on this path, so the view
            // lookups below would all come back null.
            goAhead();
            return;
        }

        setContentView(R.layout.activity_login_option);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);
        bLogin = (Button) findViewById(R.id.bLogin);

        bLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed but the password is used exactly as typed, so any spaces in
                // the password are kept.
                String email = etEmail.getText().toString().trim();
                String password = etPassword.getText().toString();
                // The empty email is checked first, so when both fields are empty only the email
                // message is shown.
                if (email.isEmpty()) {
                    makeToast("Email cannot be empty");
                } else if (password.isEmpty()) {
                    makeToast("Password cannot be empty");
                } else {
                    signIn(email, password);
                }
            }
        });
    }

    private void signIn(String email, String password) {
        authUser.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Screens read the same uid under different keys: MainActivity uses
                            // UID, the USERS_V1 profile screens UUID and the books API USER_ID.
                            String uid = task.getResult().getUser().getUid();
                            tinydb.putString("UID", uid);
                            tinydb.putString("UUID", uid);
                            tinydb.putString("USER_ID", uid);
                            // The token is stored next to the uid, so both are in TinyDB before
                            // the next screen opens.
                            tinydb.putString("FCM_REG_ID", FirebaseInstanceId.getInstance().getToken());
                            goAhead();
                        } else {
                            // Every failure, whether wrong credentials or no network, gets this
                            // same message, and the form keeps what was typed.
                            makeToast("Login failed, please check your email and password");
                        }
                    }
                });
    }

    /**
     * Opens Preference1 until a university has been chosen, MainActivity after that, and drops
     * this screen from the back stack.
     */
    private void goAhead() {
        Intent intent;
        // An empty PREF_UNIVERSITY means the preference step has not been done yet, as on a first
        // sign-in on this phone.
        if (tinydb.getString("PREF_UNIVERSITY").isEmpty()) {
            intent = new Intent(LoginOption.this, Preference1.class);
        } else {
            intent = new Intent(LoginOption.this, MainActivity.class);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.open_next, R.anim.close_main);
        // finish takes the login screen off the back stack, so Back from the next screen does not
        // come back here.
        finish();
    }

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
