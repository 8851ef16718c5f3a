/*
 * Stand-in for the store's billing service (no store here): it answers that nothing is bought and
 * every purchase flow ends unpaid. Only a test's own call to setPurchasedForTest changes that.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class BillingClient {
    private static final Set<String> purchased = new HashSet<>();

    private BillingClient() {}

    public static BillingClient newInstance(Context context) {
        return new BillingClient();
    }

    /** Answers, on the main thread, whether the product is bought. */
    public void queryPurchase(String productId, PurchaseListener listener) {
        boolean bought = purchased.contains(productId);
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchaseResult(bought));
    }

    /** The stand-in has no store to pay in, so the flow answers with the current state. */
    public void launchBillingFlow(Activity activity, String productId, PurchaseListener listener) {
        queryPurchase(productId, listener);
    }

    public static void setPurchasedForTest(String productId, boolean bought) {
        if (bought) purchased.add(productId); else purchased.remove(productId);
    }

    public interface PurchaseListener {
        void onPurchaseResult(boolean purchased);
    }
}
