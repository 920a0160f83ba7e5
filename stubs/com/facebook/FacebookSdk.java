// Stand-in for the Facebook SDK (FacebookSdk). The stand-in needs no Facebook app id or server, so it is
// initialized from the start.
package com.facebook;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return true;
    }
}
