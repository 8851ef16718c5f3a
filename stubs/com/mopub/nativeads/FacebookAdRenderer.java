/* Stand-in for the MoPub ads SDK (not served): no ad ever fills, so each request answers with its failure callback on the main thread. */
package com.mopub.nativeads;

public class FacebookAdRenderer implements MoPubAdRenderer {
    public FacebookAdRenderer(FacebookViewBinder viewBinder) {}

    public static class FacebookViewBinder {
        private FacebookViewBinder() {}

        /**
         * Every id is ignored, and build keeps none.
         */
        public static final class Builder {
            public Builder(int layoutId) {}
            public Builder titleId(int id) { return this; }
            public Builder textId(int id) { return this; }
            public Builder mediaViewId(int id) { return this; }
            public Builder adIconViewId(int id) { return this; }
            public Builder adChoicesRelativeLayoutId(int id) { return this; }
            public Builder advertiserNameId(int id) { return this; }
            public Builder callToActionId(int id) { return this; }
            public FacebookViewBinder build() { return new FacebookViewBinder(); }
        }
    }
}
