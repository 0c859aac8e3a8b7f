/*
 * Stand-in for the app store's in-app billing service, which can't be had here. A purchase always
 * comes back unpaid; only a test's own call to setPaid may change that.
 */
package store.billing;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class StoreBilling {

    public interface PurchaseListener {
        /** token is the store's proof of a paid purchase, null when unpaid. */
        void onPurchaseFinished(String sku, String token);
    }

    private static boolean paid;

    private StoreBilling() {
    }

    /** For tests only. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public static void purchase(final String sku, final PurchaseListener listener) {
        final String token = paid ? UUID.randomUUID().toString() : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(sku, token);
            }
        });
    }
}
