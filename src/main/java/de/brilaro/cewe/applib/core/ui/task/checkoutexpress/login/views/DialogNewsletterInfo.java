package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.views;

import android.content.Context;

import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderMessage;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.cewe.applib.core.R;

/**
 * The newsletter's information dialog (new; the info button of the account's newsletter setting):
 * what the newsletter is, closed with OK.
 */
public class DialogNewsletterInfo {

    public static DialogBuilderMessage createNewsletterDialog(Context context) {
        return Dlg.buildMessage(context)
                .setTitle(R.string.my_account_newsletter_receive_newsletter)
                .setMessage(R.string.my_account_newsletter_info_text)
                .addButtonOk(Dialog::dismiss);
    }
}
