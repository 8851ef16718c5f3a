/* Stand-in for the OneSignal push SDK (the served 3.x needs the old support library): no push server, so init registers nothing. */
package com.onesignal;

import android.content.Context;

public final class OneSignal {
    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Registers nothing, unlike OneSignal, which starts push registration.
         */
        public void init() {}
    }
}
