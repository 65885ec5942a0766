package de.brilaro.cewe.applib.core.ui.dialog;

import de.brilaro.android.core.ui.dialogs.androidstandard.DefaultDialogBuilderMessage;

/**
 * The app's message dialogs, which the activities register with the dialog builder factory: the
 * toolkit's standard message dialog in the app's theme.
 */
public class CEWEMessageDialogBuilder extends DefaultDialogBuilderMessage
{
}
