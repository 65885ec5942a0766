package de.brilaro.android.core.ui.dialogs;

/**
 * General definition of a dialog for android.
 */
public interface Dialog<D extends Dialog>
{
    /**
     * Display the dialog.
     */
    public D show();

    /**
     * Close the dialog.
     */
    public D dismiss();

    /**
     * Returns the status of the dialog.
     *
     * @return boolean true = dialog is shown, false = dialog is not shown or closed
     */
    public boolean isShowing();

    /**
     * Sets a listener to be invoked when the dialog is dismiss.
     *
     * @param f_listener The callback that will run
     */
    public void setOnDismissListener(ListenerOnDismiss<D> f_listener);


    // Interface ////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Listener to be invoked when the dialog is dismiss.
     */
    public interface ListenerOnDismiss<D extends Dialog>
    {
        /**
         * Runs even in case of fail/over push.
         *
         * @param f_dialog    Caller
         * @param f_clickEven true, when any of the ui buttons been pressed, else false
         */
        public void onDismiss(D f_dialog, boolean f_clickEven);
    }
}
