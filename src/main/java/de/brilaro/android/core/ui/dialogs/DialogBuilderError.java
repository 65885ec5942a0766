package de.brilaro.android.core.ui.dialogs;

import de.brilaro.android.core.ui.TextRes;

import std.Err;
import std.Optional;

/**
 * The error dialog builder
 */
public interface DialogBuilderError extends DialogBuilder<DialogBuilderError, Dialog>
{
    /**
     * Sets the message body header if a error message will be shown.
     *
     * @param f_messageResId
     *
     * @return
     */
    public DialogBuilderError setMessage(TextRes f_messageResId);

    /**
     * Sets the throwable exception to catch the error message if any.
     *
     * @param f_t
     *
     * @return
     */
    public DialogBuilderError setThrowable(Throwable f_t);

    /**
     * Sets the error by object if any.
     *
     * @param f_e
     *
     * @return
     */
    public DialogBuilderError setError(Err<?> f_e);

    /**
     * Sets the close callback with the ability to reload data
     *
     * @param f_retryReloadCallback
     *
     * @return
     */
    public DialogBuilderError setClose(RunClose f_retryReloadCallback);


    /**
     * Sets the retry callback
     *
     * @param f_retryCallback runnable
     *
     * @return builder
     */
    public DialogBuilderError setRetry(Runnable f_retryCallback);

    /**
     * Sets the optional 'Internet error'-callback as alternative error handler to handle
     * error types that the defined callback advise. If this parameter is set, the callback
     * exception gate reduces to internet-specific-errors only.<br>
     * Separates the internet errors from other exception type and delegates it on the given
     * callback. For more details see: {@link IInternetErrorCallback}.
     *
     * @param f_callback Optional internet error callback
     *
     * @return builder
     */
    public DialogBuilderError setInternetErrorCallback(Optional<IInternetErrorCallback> f_callback);

    /**
     * Tells whether the dialog can be built, even if no error set which brings the dialog to be close again<br>
     * This will also force the close callback be invoked, if no error is set.
     *
     * @param f_enableOnEmpty
     *
     * @return
     */
    public DialogBuilderError setEnableCatchAll(boolean f_enableOnEmpty);

    /**
     * @param f_sourceNameProvider Optional source name provider
     *
     * @return builder
     */
    public DialogBuilderError setSourceNameProvider(Optional<ISourceNameProvider> f_sourceNameProvider);


    // Interface ////////////////////////////////////////////////////////////////////////////////////////////////////
    public interface RunClose
    {
        /**
         * Runs when error dialog closes
         *
         * @param f_reloadCallRequested Call reload the data again
         */
        public void run(final boolean f_reloadCallRequested);
    }
}
