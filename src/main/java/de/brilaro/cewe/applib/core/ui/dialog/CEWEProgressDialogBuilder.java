package de.brilaro.cewe.applib.core.ui.dialog;

import de.brilaro.android.core.ui.dialogs.androidstandard.DefaultDialogBuilderProgress;

/**
 * The app's progress dialogs, which the activities register with the dialog builder factory: the
 * toolkit's standard progress dialog in the app's theme.
 */
public class CEWEProgressDialogBuilder extends DefaultDialogBuilderProgress
{
}
