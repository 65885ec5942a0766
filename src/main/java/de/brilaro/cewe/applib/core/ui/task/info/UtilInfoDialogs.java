/*
 * Opens the terms and privacy-policy pages as full-screen dialogs whose action-bar button shares
 * the shown content. Both public methods pass a title and a view factory to one helper. The helper
 * builds the view and dialog inside UIController.asyncViewInit, then creates and shows the dialog
 * in a task queued with main.runLater.
 */
package de.brilaro.cewe.applib.core.ui.task.info;

import android.content.Context;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.fullscreendialog.FullscreenDialog;
import de.brilaro.android.core.ui.dialogs.fullscreendialog.FullscreenDialogBuilder;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;

import std.Callable;

public class UtilInfoDialogs {

    public static void showTermsDialog(final Context context) {
        showShareableInfoDialog(context, context.getString(R.string.tabs_agb), new Callable<AbsInfoShareableView>() {
            
            @Override
            public AbsInfoShareableView call() {
                return new ViewTerms(context);
            }
        });
    }
    
    public static void showPrivacyPolicyDialog(final Context context) {
        showShareableInfoDialog(context, context.getString(R.string.tabs_privacy_policy), new Callable<AbsInfoShareableView>() {
            
            @Override
            public AbsInfoShareableView call() {
                return new ViewPrivacyPolicy(context);
            }
        });
    }
    
    /**
     * Auto-dismiss is off, so the share button leaves the dialog open and only the back button
     * dismisses it. The view is built from the provider inside asyncViewInit, while the dialog is
     * created, made persistent and shown in a later main.runLater task.
     */
    private static void showShareableInfoDialog(final Context context, String title, final Callable<AbsInfoShareableView> infoViewProvider ) {
        
        UIController.asyncViewInit(() -> {
            final AbsInfoShareableView infoView = infoViewProvider.call();
            final FullscreenDialogBuilder fsDlgBuilder = UtilDialog.createFullscreen(context, infoView, title).setAutoDismiss(false).setCustomActionBarOkButton(infoView.createShareButton()).setNextButtonListener(dialog -> infoView.share()).setBackButtonListener(Dialog::dismiss);
            
            main.runLater(new Runnable() {
                
                @Override
                public void run() {
                    FullscreenDialog termsDlg = fsDlgBuilder.create();
                    termsDlg.setPersistent(true);
                    termsDlg.show();
                }
            });
        });
    }
}
