package de.brilaro.cewe.applib.core.ui.dialog;

import de.brilaro.android.core.ui.dialogs.androidstandard.DefaultDialogBuilderProgress;

/**
 * The app's progress dialogs, which AbsActivityCewe registers with the DialogBuilderFactory: the
 * toolkit's standard builder, with the app's theme that the activity's context carries.
 */
public class CEWEProgressDialogBuilder extends DefaultDialogBuilderProgress {
}
