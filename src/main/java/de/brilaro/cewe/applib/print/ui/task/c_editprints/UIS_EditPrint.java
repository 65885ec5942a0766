/*
 * Shows a print project's photos in a ViewEditPrint for editing, lets the user delete the current
 * print with an undo snackbar, and auto-saves the project when this state is released. The state
 * is built either straight from a loaded project or from a saved Bundle. In the Bundle case the
 * project loads inside a waiting dialog and setup is posted to the main thread, so mProject and
 * the view stay null until then. onSaveInstanceState writes position, print-type article ids and
 * project id as a State. A delete pushes a history version before the view is refreshed or the
 * print list is shown.
 */
package de.brilaro.cewe.applib.print.ui.task.c_editprints;

import android.os.Bundle;
import android.view.MenuItem;

import com.google.android.material.snackbar.Snackbar;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.lifecycle.StandardActionbarConfigurator;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.core.utils.UtilBundle;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreviews;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.model.PrintType;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.history.HistoryDescriptor;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.TextList;

import java.util.List;

import std.Collections;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Path;

/**
 * A {@link AbsUIS} which is about editing a collection of photos for the print project
 */
public class UIS_EditPrint<UICtrl extends UIController<?>, Activity extends WDYActivity> extends AbsUIS<UICtrl, Activity> {
    private ViewEditPrint mViewEditPrint;

    private CWProjectAbstractPrints mProject;
    private List<PrintType> mPrintTypes;
    /**
     * Cleared by a delete or by the up action; while false, releasePriorStateChange skips the
     * auto-save.
     */
    private boolean mNeedsSave = true;
    private DataSourcePool mDsp;
    private ImagePreviews mImagePreviews;
    /**
     * Kept so that a save requested before the pending restore has run setup can write back the
     * same State.
     */
    private Bundle mRestoreState;

    /**
     * Reads a State stored under the key "state", loads its project by id and creates previews
     * under the "previews" path, all inside a waiting dialog; setup is posted to the main thread
     * afterwards.
     */
    public UIS_EditPrint(UICtrl controller, Bundle state) throws SwitchingException {
        super(controller, UIS_EditPrint.class.getName());
        mRestoreState = state;

        WaitingDialog.forRunnable(getContext(), false, null, () -> {
            try {
                State initialState = UtilBundle.unmarshallFrom(state, "state", State.class);
                CWProjectAbstractPrints project = (CWProjectAbstractPrints) AbsApplicationCewe.getOrLoadWorkingProject(getContext(), initialState.projectId);
                ImagePreviews imagePreviews = ImagePreviews.create(project.getData(), Path.create("previews"));

                // print types are resolved on the main thread, right before the setup
                main.runLater(() -> {
                    // An unknown article id throws a RuntimeException wrapping
                    // EntityNotFoundException inside the posted task, so setup is not reached.
                    setup(project, initialState.position, Collections.map(initialState.printTypes, integer -> {
                        try {
                            return PrintType.fromArticleId(getContext(), integer, true);
                        } catch (EntityNotFoundException e) {
                            throw new RuntimeException(e);
                        }
                    }), imagePreviews);
                });

            } catch (Throwable e) { // e.g. interrupt
                // An interrupted load is dropped silently and setup never runs; any other failure
                // is rethrown wrapped in a RuntimeException.
                if (!Interrupt.traceContainsInterrupt(e)) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    public UIS_EditPrint(UICtrl controller, CWProjectAbstractPrints project, int initialPosition, List<PrintType> printTypes, ImagePreviews previews) throws SwitchingException {
        super(controller, UIS_EditPrint.class.getName());
        setup(project, initialPosition, printTypes, previews);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        if (mProject == null) {
            // The restore is still pending, so the state it was started from is kept as is.
            try {
                UtilBundle.marshallInto(bundle, "state", UtilBundle.unmarshallFrom(mRestoreState, "state", State.class));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return bundle;
        }
        State state = new State();
        // Without a view the position keeps the int default of 0.
        if (mViewEditPrint != null) {
            state.position = mViewEditPrint.getPosition();
        }

        // Article ids are stored instead of PrintType objects, and the restoring constructor maps
        // them back with PrintType.fromArticleId; e.g. print types with ids 10 and 12 are saved as
        // [10, 12].
        state.printTypes = Collections.map(mPrintTypes, printType -> printType.getArticleId());
        // Setup has run here. A pending restore was handled above.
        state.projectId = mProject.getId();
        UtilBundle.marshallInto(bundle, "state", state);
        return bundle;
    }

    /**
     * Assigns the project and print types first, then configures the action bar and background,
     * then builds the view over a merged data-source pool that uses the VFS cache and adds it.
     */
    private void setup(CWProjectAbstractPrints project, int initialPosition, List<PrintType> printTypes, ImagePreviews imagePreviews) {
        mProject = project;
        mPrintTypes = printTypes;
        setActionbarTitle(null, null);
        setBackgroundColor(mContext.getResources().getColor(R.color.light_background), false);

        mDsp = DataSourcePool.merge(mProject.getDSPool());
        mDsp.setCache(VFS.getCache());

        mViewEditPrint = new ViewEditPrint(getContext());
        mViewEditPrint.setModel(mDsp, mProject.getPrints(), initialPosition, printTypes, imagePreviews);

        addView(mViewEditPrint);
    }

    /**
     * Called after the prints change through a delete or an undo; invalidating the options menu
     * makes the activity rebuild it.
     */
    private void updateView() {
        mViewEditPrint.updateModelPrints(mProject.getPrints());
        ((UIController)mController).getActivity().invalidateOptionsMenu();
    }


    @Override
    protected boolean releasePriorStateChange(Runnable finishAsynchronousRelease) {
        // The save runs on a forked thread and its errors are logged; finishAsynchronousRelease is
        // then posted back to the main thread, whether or not a save happened, and returning true
        // reports that the release finishes asynchronously.
        Forked.fork(() -> {
            if (mProject != null && mNeedsSave) {
                mProject.save(CWProject.SafeKind.Auto).logErr();
            }
            main.run(finishAsynchronousRelease);
        });
        return true;

    }

    @Override
    public boolean dispatchBackButtonClick() {
        // Back goes to the prior UI state and the click is reported as handled.
        goBackToPriorUIState();
        return true;
    }

    public void backOnUndo() {
        goBackToPriorUIState();
    }

    private void deleteItem(int position) {
        // Negative positions are ignored.
        if (position < 0) {
            return;
        }
        // Clearing mNeedsSave means leaving this state after a delete does not auto-save.
        mNeedsSave = false;
        getProject().getPrints().remove(position);
        dispatchUndoSnapshot(mContext.getString(R.string.ph_removed_photo));
    }

    /**
     * Records the current model as a history version labelled with the message, which is also the
     * text shown to the user.
     */
    private void dispatchUndoSnapshot(String snackBarMessage) {
        // add snapshot to history
        mProject.getHistoryProvider(mProject).pushVersion(mProject.getModel().get(), snackBarMessage);

        // switch back to the print list if no prints are left, otherwise stay and offer undo
        if (mProject.getPrints().isEmpty()) {
            // With no prints left, the state switches backward to the print list and passes the
            // message on for display there.
            ProjectSpecifics.switchToUISPrintList(UIStates.UIDirection.Backward, (UIController)mController, "went back with snackBarText: " + snackBarMessage, mProject, false, true, snackBarMessage);
        } else {
            Snackbar.make(mViewEditPrint, snackBarMessage, Snackbar.LENGTH_LONG).setAction(((UIController)mController).getResources().getString(R.string.actionbar_undo), view -> {
                // Undo restores the previous history version and refreshes the view; a null
                // descriptor leaves everything unchanged.
                HistoryDescriptor descriptor = mProject.getHistoryProvider(mProject).undo();
                if (descriptor != null) {
                    mProject.restoreFromHistory(descriptor);
                    updateView();
                }
            }).show();

            // update the view, because the prints have changed
            updateView();
        }
    }

    /**
     * Both arguments are ignored; the title is the print-list title string.
     */
    private void setActionbarTitle(Integer activatedPhotoPos, String currentPrintType) {
        setActionbarTitle(mContext.getString(R.string.uis_printlist_title));
    }

    private void setActionbarTitle(String title) {
        getActionbarConfigurator().
                setHierarchyUpAction(title, item -> {
                    // The up action clears mNeedsSave before going back, so releasing this state
                    // skips the auto-save.
                    mNeedsSave = false;
                    goBackUpAction();
                }).
                showNext(new StandardActionbarConfigurator.OnMenuItemClicked() {
                    @Override
                    public void onMenuItemClicked(MenuItem menuItem) {
                    }
                }).
                setActionbarMenu(R.menu.menu_action_delete).
                addAction(R.id.action_delete, item -> {
                    // A negative position from the view leaves the prints unchanged.
                    if (mViewEditPrint.getPosition() >= 0) {
                        deleteItem(mViewEditPrint.getPosition());
                    }
                }).
                apply();
    }

    public CWProjectAbstractPrints getProject() {
        return mProject;
    }

    /**
     * Serialized into the Bundle under "state": position and projectId become attributes, and each
     * print type id becomes a print_type text entry.
     */
    @Root(name = "state")
    public static class State {
        @Attribute
        int position;
        @TextList(entry = "print_type")
        List<Integer> printTypes;
        @Attribute
        String projectId;
    }
}
