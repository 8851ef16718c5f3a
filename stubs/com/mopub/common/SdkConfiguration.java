/* Stand-in for the MoPub ads SDK (not served): no ad ever fills, so each request answers with its failure callback on the main thread. */
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

public final class SdkConfiguration {
    private SdkConfiguration() {}

    /**
     * Every setting is ignored here, unlike MoPub's builder.
     */
    public static final class Builder {
        public Builder(String adUnitId) {}
        public Builder withLogLevel(MoPubLog.LogLevel level) { return this; }
        public Builder withLegitimateInterestAllowed(boolean allowed) { return this; }
        public SdkConfiguration build() { return new SdkConfiguration(); }
    }
}
