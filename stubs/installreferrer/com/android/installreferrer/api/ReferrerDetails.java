// Stands in for Google Play's install referrer details (see InstallReferrerClient: never handed out here).
package com.android.installreferrer.api;

/**
 * Every getter returns a constant here, where Play's returns what the install referrer service
 * reported.
 */
public class ReferrerDetails {
    public String getInstallReferrer() { return ""; }
    public String getInstallVersion() { return ""; }
    public boolean getGooglePlayInstantParam() { return false; }
    public long getReferrerClickTimestampSeconds() { return 0; }
    public long getInstallBeginTimestampSeconds() { return 0; }
    public long getReferrerClickTimestampServerSeconds() { return 0; }
    public long getInstallBeginTimestampServerSeconds() { return 0; }
}
