package com.dorvivia.booksmountain;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import billing.PaymentGateway;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Shared set-up for the tests: fresh sample data and stand-ins, and small readers. */
final class TestSupport {
    static final String UID = "uid_student_example_com";

    private TestSupport() {
    }

    /** Sample database again, nobody signed in, payments unpaid, empty TinyDB. */
    static TinyDB reset() {
        FirebaseDatabase.reset();
        FirebaseAuth.getInstance().signOut();
        PaymentGateway.setPaidForTest(false);
        TinyDB tinydb = new TinyDB(RuntimeEnvironment.getApplication());
        tinydb.clear();
        return tinydb;
    }

    /** The sample user as LoginOption leaves it. */
    static TinyDB signedIn() {
        TinyDB tinydb = reset();
        tinydb.putString("UID", UID);
        tinydb.putString("UUID", UID);
        tinydb.putString("USER_ID", UID);
        return tinydb;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Text of the app's custom toast shown last, or null. */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.textViewtoast)).getText().toString();
    }

    /** Reads a value of the database stand-in at the given path. */
    static Object read(String path) {
        final Map<String, Object> box = new HashMap<>();
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                box.put("value", dataSnapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return box.get("value");
    }

    /** Writes one value at the given path. */
    static void write(String path, Object value) {
        Map<String, Object> update = new HashMap<>();
        update.put(path, value);
        FirebaseDatabase.getInstance().getReference().updateChildren(update);
        idle();
    }
}
