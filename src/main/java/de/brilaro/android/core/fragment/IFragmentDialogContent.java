package de.brilaro.android.core.fragment;

/**
 * The actual fragment glue code when the IFragmentRegistry interacts with the respective BaseFragmentDialog
 */
public interface IFragmentDialogContent {
    /**
     * Called once the dialog has been created with its handle.
     */
    public void onCreate(IFragmentDialog fragmentDialog);

    /**
     * This is called when the BaseFragmentDialog is actually dismissed
     */
    public void onAfterDismiss(IFragmentDialog fragmentDialog);

    /**
     * This is called from the BaseFragmentDialog type which wants to dismiss the dialog.
     * The dialog should not yet closed, so this is the last chance hand over some value to the ViewController
     */
    public void onDestroy(IFragmentDialog fragmentDialog);


}
