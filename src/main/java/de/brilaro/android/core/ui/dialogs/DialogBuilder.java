package de.brilaro.android.core.ui.dialogs;

/**
 * The builder to create dialog with different parameter for specific kind of dialogs.
 *
 * @param <DB> The dialog builder
 * @param <D>  The dialog created by the builder
 */
public interface DialogBuilder<DB extends DialogBuilder, D extends Dialog>
{
    /**
     * Defines if the dialog shall be cancelable.
     *
     * @param f_cancelable
     *
     * @return
     */
    public DB setCancelable(final boolean f_cancelable);

    /**
     * Sets a listener to be invoked when the dialog is dismiss.
     *
     * @param f_listener The callback that will run
     */
    public DB setOnDismissListener(Dialog.ListenerOnDismiss<D> f_listener);

    /**
     * Creates a dialog and returns it for later show or management.
     *
     * @return The created dialog instance
     */
    D create();

    // Enumerations ////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * App freeze orientation strategy for dialog use.
     */
    public enum FreezeOrientationStrategy
    {
        /**
         * Resets the orientation change to the one used prior the dialog show.
         */
        RESET_TO_CURRENT,

        /**
         * Resets the orientation change to the one (if set) the user use after the dialog show.
         */
        RESET_TO_USER,

        /**
         * Behavior to stop changing of orientation while {@link Dialog} {@link DialogBuilder#create() creating} and showing.<br>
         * After dismissal, the previous orientation from before show, is good and waits to be called. Later actions on this instance are no
         * more garanteed. Only {@link Dialog} {@link Dialog#show() showing} without containing dialog be allowed.
         */
        KEEP_LOCKED
    }
}
