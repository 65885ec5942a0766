/*
 * Shows one settings form for all prints of a project and applies it to each. The constructor sets
 * up the up action and background, adds the form, and loads the print formats on a forked task.
 * The choice of format source depends on the project's type. Tapping next forks again: it reads
 * the form, writes format, aspect ratio and quantity into the last used settings and into every
 * print, saves, and switches to the print list on the main thread.
 */
package de.brilaro.cewe.applib.print.ui.task.c_editprints.all_settings;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.model.PrintType;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.all_settings.ViewEditPrintSettings.Data;
import de.brilaro.cewe.applib.print.util.UtilPrintTypes;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.cewe.prints.CWProjectXTCIPrints;
import de.brilaro.cewe.prints.model.LastUsedSettings;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.prints.model.PrintCollection;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.dsError.UtilDSError;

import java.util.List;

/**
 * A {@link AbsUIS} in which the user chooses format, aspect ratio and quantity for all prints of a
 * prints project ({@link ViewSettingsForAllPhotos}); "next" gives every print and the project's
 * last used settings these values, saves the project and goes on to its print list.
 */
public class UIS_SettingsForAllPrints<UICtrl extends UIController<?>, Activity extends WDYActivity> extends AbsUIS<UICtrl, Activity> {

    /**
     * Project whose prints and last used settings are overwritten.
     */
    private final CWProjectAbstractPrints  mProject;
    private final ViewSettingsForAllPhotos mView;

    public UIS_SettingsForAllPrints(UICtrl controller, CWProjectAbstractPrints project) throws SwitchingException {
        super(controller, UIS_SettingsForAllPrints.class.getName());
        mProject = project;
        // The up action goes back to the prior screen with nothing applied.
        getActionbarConfigurator()
                .setHierarchyUpAction(mContext.getString(R.string.uis_printlist_title), item -> goBackToPriorUIState())
                .apply();
        setBackgroundColor(mContext.getResources().getColor(R.color.light_background), false);

        mView = new ViewSettingsForAllPhotos(getContext());
        mView.setOnClickNext(this::applyToAllPrints);
        addView(mView);

        // the formats of a store (instant prints) come from the server
        Forked.fork(() -> {
            try {
                // The form gets its data only once the formats are loaded; every exception is
                // swallowed, so a failed load leaves the form without formats.
                UtilDSError.handleErrors(getContext(), () -> mView.setData(mProject, getPrintFormats()));
            } catch (Exception e) {
                // the screen was left, or the user gave the formats up
            }
        });
    }

    private List<PrintType> getPrintFormats() throws Exception {
        // XTCI projects use the XTCI format list; every other project uses the DFM formats for
        // that project.
        if (mProject instanceof CWProjectXTCIPrints) {
            return UtilPrintTypes.getXTCIPrintFormats(getContext());
        }
        return UtilPrintTypes.getDfmPrintFormats(getContext(), mProject);
    }

    private void applyToAllPrints() {
        Forked.fork(() -> {
            Data data;
            try {
                // An interrupted read ends the task with nothing changed.
                data = mView.getData();
            } catch (InterruptedException e) {
                return;
            }
            // Without a chosen format nothing is written and the screen stays.
            if (data == null || data.format == null) {
                return;
            }
            PrintCollection model = mProject.getModel().get();
            LastUsedSettings settings = model.lastUsedSettings().get();
            // The last used settings hold the same three values as the prints.
            settings.defaultArticleId().set(data.format.getId());
            settings.defaultAspectRatio().set(data.aspectRatio);
            settings.defaultQuantity().set(data.quantity);
            // Every print is overwritten, including ones set individually before.
            for (Print print : model.prints()) {
                print.articleId().set(data.format.getId());
                print.aspectRatio().set(data.aspectRatio);
                print.quantity().set(data.quantity);
            }
            // A failed save is only logged; the switch below still happens.
            mProject.save(CWProject.SafeKind.Auto).logErr();
            // The screen switch is run on the main thread.
            main.run(() -> ProjectSpecifics.switchToUISPrintList(UIStates.UIDirection.Forward, (UIController) mController,
                    "settings for all prints", mProject, true, false, null));
        });
    }
}
