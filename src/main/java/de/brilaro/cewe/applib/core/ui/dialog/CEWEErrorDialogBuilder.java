package de.brilaro.cewe.applib.core.ui.dialog;

import de.brilaro.android.core.ui.dialogs.androidstandard.DefaultDialogBuilderError;

/**
 * The app's error dialogs, which AbsActivityCewe registers with the DialogBuilderFactory: the
 * toolkit's standard builder, with the app's theme that the activity's context carries.
 */
public class CEWEErrorDialogBuilder extends DefaultDialogBuilderError {
}
