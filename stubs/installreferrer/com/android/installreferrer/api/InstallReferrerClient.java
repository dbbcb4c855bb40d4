// Stands in for Google Play's Install Referrer client, which AppsFlyer 5.4.3 calls at start-up (the library is not
// served here, and there is no Play Store to ask): the connection always finishes as "service unavailable".
package com.android.installreferrer.api;

import android.content.Context;

public class InstallReferrerClient {
    public static final int SERVICE_UNAVAILABLE = 1;

    public static Builder newBuilder(Context context) { return new Builder(); }

    public static final class Builder {
        public InstallReferrerClient build() { return new InstallReferrerClient(); }
    }

    public void startConnection(InstallReferrerStateListener listener) {
        listener.onInstallReferrerSetupFinished(SERVICE_UNAVAILABLE);
    }

    public boolean isReady() { return false; }

    public ReferrerDetails getInstallReferrer() { throw new IllegalStateException("not connected"); }

    public void endConnection() { }
}
