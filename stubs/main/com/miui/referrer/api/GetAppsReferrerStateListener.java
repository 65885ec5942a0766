/*
 * Stand-in (stubs/): the listener type of a phone maker's install-referrer library that the
 * AppsFlyer SDK (af-android-sdk) may use and that no registry serves. The SDK looks for the
 * library's client class by name and leaves that referrer out when it is absent, as on any other
 * phone; only this listener type is given, because the JVM's verifier loads it with the SDK's
 * start (Android's runtime resolves it lazily), so the client stays absent.
 */
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
