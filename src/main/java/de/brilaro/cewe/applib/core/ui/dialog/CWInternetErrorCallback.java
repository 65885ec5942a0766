package de.brilaro.cewe.applib.core.ui.dialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import de.brilaro.android.core.ui.dialogs.IInternetErrorCallback;

/**
 * The app's answer to the connection diagnosis of the error dialog (ViewErrorInternet): each
 * cause it finds is written to the app's log.
 */
public class CWInternetErrorCallback implements IInternetErrorCallback {
    private static final Logger LOG = LoggerFactory.getLogger(CWInternetErrorCallback.class);

    @Override
    public void onFlightModeError() {
        LOG.warn("connection failed: airplane mode is on");
    }

    @Override
    public void onNetworkError() {
        LOG.warn("connection failed: no network");
    }

    @Override
    public void onInternetError() {
        LOG.warn("connection failed: no internet");
    }

    @Override
    public void onServiceError(String message) {
        LOG.warn("connection failed: service {} unavailable", message);
    }

    @Override
    public void onUnspecificError() {
        LOG.warn("connection failed: cause not determined");
    }
}
