package de.brilaro.cewe.applib.core.ui.task.info.checkconstraints.checkservices;

import android.content.Context;

import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.cewe.applib.core.ui.UIController;

/**
 * Developer console "Check services": a dialog with the photo services that the app offers
 * (Picasa, Dropbox, ...), each with its data source and whether it reads photo meta data.
 */
public class ServicesCheck {
    private final UIController mController;

    public ServicesCheck(UIController controller) {
        mController = controller;
    }

    public void executeCheck() {
        Context context = mController.getContext();
        StringBuilder text = new StringBuilder();
        for (ISourceManager.ISource source : SourceManager.get().getSources()) {
            text.append(context.getString(source.getResIdName())).append(" (").append(source.getId()).append("): ")
                    .append(source.getDataSource() == null ? "no data source" : "data source ready")
                    .append(source.hasMetaDataAPI() ? ", meta data" : "").append('\n');
        }
        Dlg.showMessage(context, "Services", text.length() == 0 ? "no services" : text.toString().trim());
    }
}
