package de.brilaro.cewe.applib.core.ui.dialog;

import de.brilaro.android.core.ui.dialogs.androidstandard.DefaultDialogBuilderError;

/**
 * The app's error dialogs, which the activities register with the dialog builder factory: the
 * toolkit's standard error dialog in the app's theme.
 */
public class CEWEErrorDialogBuilder extends DefaultDialogBuilderError
{
}
