/* Stand-in for the AppLovin ads SDK (not served): it starts nothing, as no ad ever fills. */
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Empty here; AppLovin starts its SDK.
     */
    public static void initializeSdk(Context context) {}

    public void setMediationProvider(String provider) {}
}
