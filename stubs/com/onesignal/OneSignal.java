// Stand-in for the OneSignal push service, which can't be had here: it registers nothing.
package com.onesignal;

import android.content.Context;

public class OneSignal {
    public enum OSInFocusDisplayOption { Notification }

    public static Builder p1(Context context) {
        return new Builder();
    }

    public static class Builder {
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder c(boolean value) {
            return this;
        }

        public void b() {
        }
    }
}
