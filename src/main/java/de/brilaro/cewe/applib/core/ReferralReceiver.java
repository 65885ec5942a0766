/*
 * Connects to the install referrer service in the constructor. When setup reports OK, it reads the
 * referrer string once and ends the connection in a finally block. onReferrer URL-decodes the
 * string and stores the text that follows the special customer id tag, up to the next '&' or
 * whitespace. It then tries to parse the whole decoded string as a CREF and broadcasts it, logging
 * when it holds none. The client sits in the static AbsActivityCewe.referrerClient, which the
 * callback reads.
 */
package de.brilaro.cewe.applib.core;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

import de.brilaro.cewe.applib.core.modules.cref.CREF_PlayStoreReferral;
import de.brilaro.cewe.applib.core.utils.UtilDeeplink;
import de.brilaro.cewe.xtci.CREF;

import org.slf4j.LoggerFactory;

/**
 * Reads the store's install referrer once, on the first start: a special customer id in it
 * ("scid=...") is kept for the setup, and a campaign reference in it goes to the customization
 * through {@link CREF_PlayStoreReferral}.
 */
public class ReferralReceiver implements InstallReferrerStateListener {
    private final Context mContext;

    public ReferralReceiver(Context context) {
        // The application context is kept instead of the given one, so the receiver does not hold
        // an activity.
        mContext = context.getApplicationContext();
        AbsActivityCewe.referrerClient = InstallReferrerClient.newBuilder(mContext).build();
        try {
            AbsActivityCewe.referrerClient.startConnection(this);
        } catch (RuntimeException e) {
            LoggerFactory.getLogger(ReferralReceiver.class).info("no install referrer service", e);
        }
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Any response other than OK is logged and nothing is read.
        if (responseCode != InstallReferrerClient.InstallReferrerResponse.OK) {
            LoggerFactory.getLogger(ReferralReceiver.class).info("install referrer not available: {}", responseCode);
            return;
        }
        try {
            onReferrer(AbsActivityCewe.referrerClient.getInstallReferrer().getInstallReferrer());
        } catch (RemoteException e) {
            LoggerFactory.getLogger(ReferralReceiver.class).warn("failed to read the install referrer", e);
        } finally {
            // Runs whether reading succeeded or threw.
            AbsActivityCewe.referrerClient.endConnection();
        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
        // read once only: nothing to retry
    }

    void onReferrer(String referrer) {
        // A null or empty referrer stores nothing and broadcasts nothing.
        if (referrer == null || referrer.isEmpty()) {
            return;
        }
        // Decoding first means an escaped tag and value are found in their plain form.
        final String decoded = Uri.decode(referrer);
        final int scid = decoded.indexOf(UtilDeeplink.SPECIAL_CUSTOMER_ID_TAG);
        if (scid >= 0) {
            // With tag T, the decoded referrer a=1&Txyz&b=2 stores xyz; if the tag is followed
            // directly by '&', whitespace or the end of the string, an empty id is stored.
            UtilDeeplink.setSpecialCustomerId(mContext,
                    decoded.substring(scid + UtilDeeplink.SPECIAL_CUSTOMER_ID_TAG.length()).split("[&\\s]")[0]);
        }
        try {
            // Tried on the whole decoded string even when a customer id was found; an
            // IllegalArgumentException from parsing or broadcasting is only logged.
            new CREF_PlayStoreReferral(mContext).broadcastCREF(CREF.fromString(decoded));
        } catch (IllegalArgumentException e) {
            LoggerFactory.getLogger(ReferralReceiver.class).info("install referrer holds no campaign reference: {}", decoded);
        }
    }
}
