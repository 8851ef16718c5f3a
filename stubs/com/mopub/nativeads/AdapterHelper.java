/* Stand-in for the MoPub ads SDK (not served): no ad ever fills, so each request answers with its failure callback on the main thread. */
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdapterHelper {
    private final Context context;

    /**
     * Start and interval are ignored here.
     */
    public AdapterHelper(Context context, int start, int interval) {
        this.context = context;
    }

    /** No ad ever fills, so there is no ad to render: an empty view stands in its place. */
    public View getAdView(View convertView, ViewGroup parent, NativeAd nativeAd, ViewBinder viewBinder) {
        return new View(context);
    }
}
