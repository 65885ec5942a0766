/*
 * Shows a print project as an editable list and connects that list to saving, preview rendering,
 * issue handling and back navigation. A subclass loads the project with loadProjectFromBundle and
 * then calls initState. initState makes sure a model exists and corrects article ids through the
 * fixArticleId hook. It also seeds the undo history, then builds the list view, the render engine
 * and the preview engine that getProductPreviewEngine returns when saving. Snackbar settings given
 * through enableSnackBar are held in fields until the view reports it has initialised. Leaving the
 * state is guarded in three ways: photo-selection entries are popped, going back to settings needs
 * confirmation, and an empty project is deleted when the user returns to the start screen.
 */
package de.brilaro.cewe.applib.print.ui.task.b_listprints;

import android.os.Bundle;
import android.view.View;

import androidx.core.util.Consumer;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogMessage;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.lifecycle.StandardActionbarConfigurator;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.core.ui.lifecycle.UIViewGroup;
import de.brilaro.android.core.utils.UtilBundle;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.Globals;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PPE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreviews;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProductPreviewEngine;
import de.brilaro.cewe.applib.core.ui.task.locfinder.UtilStoreLocation;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal.UtilAccess;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.model.PrintType;
import de.brilaro.cewe.applib.print.ui.task.a_selectprints.UIS_Photoselection;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.all_settings.UIS_SettingsForAllPrints;
import de.brilaro.cewe.applib.print.ui.task.editor.enginetasks.render.PPE_CewePrint;
import de.brilaro.cewe.applib.print.ui.task.prjcheck.issues.PrintAccessIssue;
import de.brilaro.cewe.applib.print.ui.task.prjcheck.issues.PrintIssueBase;
import de.brilaro.cewe.applib.print.ui.task.prjcheck.issues.PrintLowResolutionIssue;
import de.brilaro.cewe.applib.print.util.UtilPrintInfo;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.cewe.prints.model.LastUsedSettings;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.prints.model.PrintCollection;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.xtci.model.StoreLocation;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.concurrent.ConditionalBoolean;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.history.History;
import de.brilaro.property.Property;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.LoggerFactory;

import std.None;
import std.Optional;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Path;

/**
 * Base UI state for print lists, where the edited document is a PrintCollection. Subclasses supply
 * the available print formats and the article-id correction rule.
 */
public abstract class AbsUIS_PrintList<UICtrl extends UIController<?>, Activity extends WDYActivity> extends AbsUIS_Editor<UICtrl, Activity, PrintCollection> {

    /**
     * Stays null until initState runs, which is why layout, measure, back handling and
     * setIconActionButton all check it first.
     */
    protected ViewPrintListAdvanced mView;


    private PRE_Cewe mEngineRender;
    private ImagePreviews mImagePreviews;
    private PPE_Cewe mPreviewEngine;
    /**
     * Read by needsSave. It starts as true, so a save is requested unless a caller turns it off
     * through setNeedsSave.
     */
    private boolean mNeedsSave = true;
    /**
     * This field and the next are only stored here. They reach the view inside the onInit callback
     * set up in initState.
     */
    private boolean mEnableSnackbar;
    private String mSnackbarText;

    private final String DFM_FLAG_KEY = "dfm_flag_set";

    /**
     * Every subclass registers under the abstract class's name and starts with no extra views; the
     * real content is added later in initState.
     */
    public AbsUIS_PrintList(UICtrl controller) throws SwitchingException {
        super(controller, AbsUIS_PrintList.class.getName(), null, true, new View[0]);
    }

    protected abstract List<PrintType> getPrintFormats() throws Exception;

    /**
     * Loads the project behind a waiting dialog and passes it to the consumer on the main thread.
     * The id comes from the "projectId" entry written by onSaveInstanceState, so
     * savedInstanceState must not be null. If the load is interrupted, the consumer is never
     * called.
     */
    protected final void loadProjectFromBundle(Bundle savedInstanceState, Consumer<CWProjectAbstractPrints> consumer) {
        WaitingDialog.forRunnable(getContext(), false, null, () -> {
            try {
                CWProjectAbstractPrints project = (CWProjectAbstractPrints) AbsApplicationCewe
                        .getOrLoadWorkingProject(getContext(), savedInstanceState.getString("projectId"));
                main.runNow(() -> {
                    consumer.accept(project);
                });
            } catch (InterruptedException e) {
                // nothing to do...
            }
        });
    }

    /**
     * Does nothing for a null project or a project without a model. Otherwise it sends the default
     * article id and every print's article id through the subclass hook. The
     * lastUsedSettings().get() call expects those settings to be present.
     */
    protected void fixProject(CWProjectAbstractPrints project) {
        if (project != null) {
            if (project.getModel().isPresent()) {
                LastUsedSettings lus = project.getModel().get().lastUsedSettings().get();
                fixArticleId(lus.defaultArticleId());

                for (Print print : project.getModel().get().prints()) {
                    fixArticleId(print.articleId());
                }
            }
        }
    }

    /**
     * Order matters here: the project must be bound and have a model before fixProject and the
     * history read it, and the view must exist before the engines and the onInit callback refer to
     * it.
     */
    protected void initState(CWProjectAbstractPrints project) {
        initWithProject(project);
        AbsApplicationCewe.setWorkingProject(getContext(),getProject());
        CWProjectAbstractPrints pp = (CWProjectAbstractPrints) getProject();
        // A project without a model gets an empty one, named after the project's display name and
        // holding an empty print list. Any failure is rethrown unchecked, which stops the rest of
        // the setup.
        if (!getProject().getModel().isPresent()) {
            try {
                pp.initEmpty(getProject().getDisplayName(), new ArrayList<>(), null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        fixProject(pp);
        History history = pp.getHistoryProvider(pp);
        // A "LOAD" version is pushed only when the history has no current version, so a reopened
        // project keeps its existing history.
        if (history.getCurrent() == null) {
            history.pushVersion(pp.getModel().get(), "LOAD");
        }


        mView = new ViewPrintListAdvanced(this, pp, new IPrintListUpdate() {
            @Override
            public void goBack() {
                goBackToPriorUIState();
            }

            @Override
            public void goToNextState() {
                order(getProject());
            }

            @Override
            public void goToPriceList() {
                // Opens the price list at the first article category of the photo category.
                ProjectSpecifics.switchToUISPriceList(UIStates.UIDirection.Forward, mController, "", ((UIController) mController).getPriceListCategoriesForStandardSideMenu(), PriceListCategories.PHOTOS.getArticleCategories()[0], pp);
            }

        }, this::getPrintFormats);
        ((UIController) mController).getActivity().invalidateOptionsMenu();

        setBackgroundColor(mContext.getResources().getColor(R.color.light_background), false);
        setActionbarTitle(mContext.getString(R.string.uis_printlist_title));
        addView(mView);


        // Previews are stored under the "previews" path of the project data. The image controller
        // reads images from the project's data-source pool merged with the global pool.
        mImagePreviews = ImagePreviews.create(pp.getData(), Path.create("previews"));
        ImageController imageController = ImageController.create(((UIController) mController).getGraphicsForEngines(),
                DataSourcePool.merge(pp.getDSPool(), ((UIController) mController).getGlobalVFSPool()));
        mEngineRender = new PRE_Cewe((UIController) mController, imageController, AreaHelper.CreateWithoutProject(), mImagePreviews);


        mPreviewEngine = new PPE_CewePrint((UIController) mController, mEngineRender, pp);

        // Runs once the view has initialised: it applies the snackbar state recorded earlier, then
        // processes any cached actions.
        mView.onInit(() -> {
            mView.enableSnackBar(mEnableSnackbar, mSnackbarText);
            checkCachedActions();
        });

    }

    @Override
    public Bundle onSaveInstanceState() {
        // Registers the project as the working project so that getOrLoadWorkingProject can find it
        // again by the id saved in the bundle.
        AbsApplicationCewe.setWorkingProject(getContext(),getProject());
        return new UtilBundle.BundleBuilder(super.onSaveInstanceState())
                .putString("projectId", getProject().getId())
                .getBundle();
    }

    @Override
    protected void onAppear() {
        super.onAppear();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mView != null) {
            mView.layout(left, top, right, bottom);
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mView != null) {
            mView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void release() {
        super.release();
    }

    @Override
    public boolean dispatchBackButtonClick() {
        // The list view gets first chance to handle the back press, for example to close something
        // open inside it. Otherwise back navigation runs. Returning true in both cases means the
        // press is always consumed.
        if (mView != null && mView.onBackButtonPress()) {
            return true;
        }
        goBackToPriorUIState();
        return true;
    }

    /**
     * Replaces the action bar with the main menu and its two actions, then sets the title and side
     * menu. apply() comes last so that it sees all of these settings.
     */
    private void setActionbarTitle(String title) {
        LoggerFactory.getLogger(AbsUIS_PrintList.class).info("============================");
        LoggerFactory.getLogger(AbsUIS_PrintList.class).info("Setting ActionBarCustomViewTitle from AbsUISShoppingcart! (Title: " + title + ")");


        StandardActionbarConfigurator c = getActionbarConfigurator().setActionbarMenu(R.menu.menu_main);
        c.addAction(R.id.action_settings_all_prints, (menuItem -> {
            UIStates.setGoing(UIStates.UIDirection.Forward, getController(), () ->
                    new UIS_SettingsForAllPrints(getController(), (CWProjectAbstractPrints) getProject()));
        }));
        c.addAction(R.id.action_add_photo, (menuItem -> {
            // Adding photos uses the project's default article id for the new prints. Each .get()
            // in the chain expects the model, the settings and the id to be present. The selection
            // screen is told not to update the project when it is left with back.
            UIStates.setGoing(UIStates.UIDirection.Forward, getController(), () -> {
                String myArticleId = ((CWProjectAbstractPrints) getProject())
                        .getModel()
                        .get()
                        .lastUsedSettings()
                        .get()
                        .defaultArticleId()
                        .get();
                CWProjectAbstractPrints.PrintConfig printConfig = new CWProjectAbstractPrints.PrintConfig(myArticleId);
                UIS_Photoselection dialog = new UIS_Photoselection(getController(),
                        "adding photos",
                        this.getClass(),
                        (CWProjectAbstractPrints) getProject(),
                        printConfig);
                dialog.setUpdateProjectOnBackAction(false);
                return dialog;
            });
        }));


        c.setTitle(title);
        c.enableSideMenu(getStandardSideMenu(true));
        c.apply();
    }

    @Override
    protected boolean needsSave() {
        return mNeedsSave;
    }

    public void setNeedsSave(boolean does) {
        mNeedsSave = does;
    }

    @Override
    protected boolean shouldSaveNewPreview() {
        return true;
    }


    @Override
    protected IProductPreviewEngine getProductPreviewEngine() {
        return mPreviewEngine;
    }

    @Override
    protected CWProject getProjectManager() {
        return getProject();
    }

    /**
     * Without a project there is nothing to write, and an empty result is returned.
     */
    @Override
    protected Result<None, DSErr> doSave(CWProject.SafeKind safeKind) throws InterruptedException {
        if (getProject() != null) {
            return getProject().save(safeKind);
        } else {
            return Result.none();
        }
    }

    /**
     * Runs on a background thread because each login is awaited. Prints whose access error is not
     * a denial are removed. Denied prints are kept, and their sources are logged in once each in
     * sorted order, because the TreeSet drops duplicate ids. Example: A (source s1, denied), B
     * (s1, other error), C (s2, denied) removes B and logs in to s1, then s2.
     */
    private void fixOrRemoveAccessIssues(List<Issue> issues) {
        Set<String> dataSourceIds = new TreeSet<>();

        for (Issue issue : issues) {
            if (issue instanceof PrintAccessIssue) {
                PrintAccessIssue accessIssue = (PrintAccessIssue) issue;
                dataSourceIds.add(accessIssue.getDataSourceId().getDataSourceId());

                boolean isAccessDenied = UtilAccess.isAccessDeniedError(accessIssue.getAccessError());
                if (!isAccessDenied) {
                    getProject().getModel().get().prints().remove(((PrintAccessIssue) issue).getPrint());
                }
            }
        }

        // log in to each affected source, stop at the first unknown source or failed login
        for (String id : dataSourceIds) {
            Optional<ISourceManager.ISource> mySource = SourceManager.get().guessSourceByDataSourceId(id);
            if (!mySource.isPresent() || mySource.get().login(getController()).await().hasErr()) {
                break;
            }
        }
    }

    @Override
    protected void onIssuesAction(List<Issue> issues) {

        // A resolution issue takes priority: the list scrolls to the first such print, and access
        // issues are not handled in this call. Otherwise access issues are fixed behind a waiting
        // dialog, and the view is refreshed on the main thread afterwards.
        if (Collections.any(issues, UtilPrintInfo::isPrintResolutionIssue)) {
            PrintIssueBase issue = (PrintLowResolutionIssue) Collections.first(issues, UtilPrintInfo::isPrintResolutionIssue);
            mView.scrollToPrint(issue.getPrint());
        } else {
            WaitingDialog.forRunnable(getContext(), false, null, () -> {
                fixOrRemoveAccessIssues(issues);
                main.runNow(() -> {
                    mView.updateView();
                });
            });
        }
    }

    /**
     * Blocks until the workspace has removed the project, so it is only called from the background
     * executor.
     */
    private void removeProject() {
        UIController controller = (UIController) mController;
        controller.getWorkspace().remove(getProject().getId()).get();
    }

    public StoreLocation getCurrentStore() {
        return UtilStoreLocation.getStoreLocation(getProject());
    }

    /**
     * The condition groups as (model present and prints not empty) or going forward. A project
     * that still has prints, or a forward move, is released normally.
     */
    @Override
    protected boolean releasePriorStateChange(Runnable finishAsynchronousRelease) {
        if (getProject() == null) {
            throw new IllegalStateException();
        }
        //If we continue to order, do nothing
        if (getProject().getModel().isPresent() && !getProject().getModel().get().prints().isEmpty() || ((UIController) mController).isGoingForward()) {
            return super.releasePriorStateChange(finishAsynchronousRelease);
        }
        UIController controller = (UIController) mController;
        //If project is empty and we go back to the start, remove the Project!
        if (controller.getLastStateFromHistory().getName().contains("UIS_MainStart")) {
            ListenableFuture<Boolean> listenableFuture = Globals.MiscExecutor.submit(() -> {
                try {
                    removeProject();
                    return true;
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                return false;

            });

            DefaultFutureManager
                    .getInstance(getContext())
                    .prepare(listenableFuture)
                    .attach().addCallback(new PostFutureCallback<Boolean>() {
                @Override
                public void onFinished() {
                    super.onFinished();
                    finishAsynchronousRelease.run();
                }
            });
            return true;
        }
        return super.releasePriorStateChange(finishAsynchronousRelease);
    }


    /**
     * Takes effect through the onInit callback registered in initState, so it is meant to be
     * called before the view finishes initialising.
     */
    public void enableSnackBar(boolean enabled, String text) {
        mEnableSnackbar = enabled;
        mSnackbarText = text;
    }

    /**
     * Ignored until initState has created the view.
     */
    protected void setIconActionButton(int iconRes) {
        if (mView != null)
            mView.setIconActionButton(iconRes);
    }

    @Override
    protected void goBackToPriorUIState() {
        List<UIViewGroup.StackEntry> backStack = getController().getBackStack();

        // When the top of the back stack is the photo selection and the entry below it is this
        // same class, both entries are popped. Example: [X, this, Photoselection] becomes [X], so
        // going back does not land on a second copy of this list.
        if (backStack.size() >= 2) {


            Class<?> lastState = backStack.get(backStack.size() - 1).getStateClass();
            Class<?> secondLastState = backStack.get(backStack.size() - 2).getStateClass();


            if (lastState.equals(UIS_Photoselection.class)) {
                if (secondLastState.equals(this.getClass())) {
                    getController().getBackStack().pop();
                    getController().getBackStack().pop();

                }
            }
        }
        //check if we are a child of a UIS_SettingsAllPrints and if we need to warn the user
        if (UIS_SettingsForAllPrints.class.isAssignableFrom(((UIController) mController).getLastStateFromHistory())) {
            ConditionalBoolean result = new ConditionalBoolean();
            DialogMessage dm = Dlg.buildMessage(getContext())
                    .setMessage(R.string.uis_printlist_go_back_to_settings_question)
                    .addButton(R.string.cancel, dialog -> {
                        result.set(false);
                        dialog.dismiss();
                    })
                    .addButton(R.string.button_ok, dialog -> {
                        result.set(true);
                        dialog.dismiss();
                    })
                    .create()
                    .show();
            dm.setOnDismissListener(new Dialog.ListenerOnDismiss<DialogMessage>() {
                @Override
                public void onDismiss(DialogMessage dlg, boolean canceled) {
                    // isSet() covers a dismissal that happened without pressing either button; in
                    // that case the user stays on this list.
                    if (result.isSet() && result.getUninterruptibly()) {
                        AbsUIS_PrintList.super.goBackToPriorUIState();
                    }
                }
            });
        } else {
            super.goBackToPriorUIState();
        }
    }

    /**
     * Called with the default article id of the last-used settings and with the article id of
     * every print, so each can be adjusted in place.
     */
    protected abstract void fixArticleId(Property<String> articleId);

    /**
     * Callbacks the list view uses to go back, continue to ordering with the current project, or
     * open the photo price list.
     */
    interface IPrintListUpdate {
        void goBack();

        void goToNextState();

        void goToPriceList();
    }


}
