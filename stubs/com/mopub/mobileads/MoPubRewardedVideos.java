/* Stand-in for the MoPub ads SDK (not served): no ad ever fills, so each request answers with its failure callback on the main thread. */
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

public final class MoPubRewardedVideos {
    private static MoPubRewardedVideoListener listener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    /**
     * Always answers NO_FILL, to the listener set when called.
     */
    public static void loadRewardedVideo(String adUnitId) {
        MoPubRewardedVideoListener current = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (current != null) current.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
        });
    }

    /** Nothing ever loads, so there is never anything to show. */
    public static void showRewardedVideo(String adUnitId) {}
}
