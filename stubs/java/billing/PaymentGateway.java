// Stand-in for a payment provider: every payment answers "not paid" unless a test has called
// setPaidForTest(true). The answer is posted to the main looper like a real provider's callback.
package billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PaymentGateway {

    public interface Callback {
        void onPaymentResult(boolean paid);
    }

    private static boolean paidForTest = false;

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static void pay(Activity activity, long amount, final Callback callback) {
        final boolean paid = paidForTest;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPaymentResult(paid);
            }
        });
    }
}
