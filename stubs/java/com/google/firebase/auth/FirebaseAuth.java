// Stand-in for the Firebase Authentication client: email sign-in without a server. Any non-empty
// password is accepted; the signed-in user is kept in memory and its uid is derived from the email.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Locale;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
            return Tasks.forException(new Exception("The email address and the password must not be empty."));
        }
        String trimmed = email.trim();
        String uid = "uid_" + trimmed.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "_");
        currentUser = new FirebaseUser(uid, trimmed);
        return Tasks.forResult(new AuthResult(currentUser));
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
