/*
 * Declares two signal methods, each taking a Serializable bundle: one to show an error and one to
 * send it.
 */
package de.brilaro.android.core.error;

import de.brilaro.core.mbus.meta.SignalInvocation;

import java.io.Serializable;

public interface ErrorBroadcast {
    @SignalInvocation
    void onShowError(Serializable bundle);

    @SignalInvocation
    void onSendError(Serializable bundle);
}
