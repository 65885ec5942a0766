/*
 * Shows a photobook project overview through a fragment and handles its signals. Opening a group
 * starts an editor, ordering adds the project to the cart and switches to the shopping cart, an
 * error leaves the screen, and back goes to the start screen. Two flags survive in the saved
 * bundle. newlyCreatedBook chooses the start tab and whether a saved toast appears.
 * wasActionBarVisible restores the action bar visibility when the screen disappears. After every
 * configuration change the fragment is recreated, its signals are registered again and the action
 * bar is set up anew, which hides it in landscape.
 */
package de.brilaro.cewe.applib_book.overview;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.lifecycle.StandardActionbarConfigurator;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.AbsFragmentUIS;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.editor_new.ActivityEditor;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.applib.core.ui.views.sidemenu.UtilSideMenu;
import de.brilaro.cewe.applib.core.utils.SimpleEvent;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.book.CWProjectBook;
import de.brilaro.cewe.book.ProjectDocumentBook;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.log.Log;

import java.lang.ref.WeakReference;

public class UIS_PhotobookOverview extends AbsFragmentUIS<PhotobookOverviewFragment> {
    /**
     * When true, back clears the tabs and a saved toast is shown; when false, back goes to the
     * projects tab.
     */
    private boolean newlyCreatedBook = false;
    /**
     * Restored in onDisappear, because setupAB hides the action bar in landscape and this screen
     * must not leave it hidden for the next one.
     */
    private boolean wasActionBarVisible = true;
    private PhotobookOverviewFragment.Signals signals = new PhotobookOverviewFragment.Signals() {

        @Override
        public void open(String projectId, GroupId groupId) {
            // Opening and ordering load the project and can block, so they run on a forked thread
            // rather than the caller's.
            Forked.forkRunIgnoreInterrupt(() -> openEditor(projectId, groupId));
        }

        @Override
        public void order(String projectId) {
            Forked.forkRunIgnoreInterrupt(() -> orderProject(projectId));
        }

        // Any error from the fragment is logged and then handled exactly like a back press.
        @Override
        public void error(Throwable throwable) {
            Log.e(getClass(), throwable);
            dispatchBackButtonClick();
        }

        @Override
        public void back() {
            AbsActivityCewe.TabStrategy tabStrategy;
            // For example, a book opened right after creation leads to a cleared start screen,
            // while one opened from the list leads back to the projects tab.
            if (newlyCreatedBook) {
                tabStrategy = AbsActivityCewe.TabStrategy.CLEAR;
            } else {
                tabStrategy = AbsActivityCewe.TabStrategy.GO_TO_PROJECTS_TAB;
            }
            ProjectSpecifics.switchToUISStart(UIStates.UIDirection.Forward, (UIController) mController, tabStrategy);
        }

    };

    public UIS_PhotobookOverview(UIController controller, Bundle savedInstanceState) throws SwitchingException {
        super(controller, PhotobookOverviewFragment::new, R.id.UISPhotobookOverview, savedInstanceState);

        // Missing keys fall back to the same defaults as the field initialisers.
        if (savedInstanceState != null) {
            newlyCreatedBook = savedInstanceState.getBoolean("newlyCreatedBook", false);
            wasActionBarVisible = savedInstanceState.getBoolean("wasActionBarVisible", true);
        }
        // Unlike the project-id constructor, this path does not call fragment.display; it only
        // registers the signals.
        getFragmentView().withFragment(fragment -> { registerActions(fragment); });
        setupAB();
    }

    // when this is called, we want to display an existing project on the overview page
    public UIS_PhotobookOverview(UIController controller, String projectID , boolean newlyCreatedBook) throws SwitchingException {
        super(controller, PhotobookOverviewFragment::new, R.id.UISPhotobookOverview);
        this.newlyCreatedBook = newlyCreatedBook;
        getFragmentView().withFragment(fragment -> {
            fragment.display(projectID);
            registerActions(fragment);
        });
        // Read before setupAB can hide the bar, so the value reflects the visibility left by the
        // previous screen.
        wasActionBarVisible = getActionbarConfigurator().isVisible();
        setupAB();
    }

    public UIS_PhotobookOverview(UIController controller, final String projectId) throws SwitchingException {
       this(controller, projectId, false /* not created newly */);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The recreated fragment is a new instance, so its signals must be registered again.
        // setupAB then reapplies the visibility that depends on orientation.
        getFragmentView().recreateFragment();
        getFragmentView().withFragment(fragment -> { registerActions(fragment); });
        setupAB();
    }

    private void setupAB() {
        final UIController.CWActionbarConfigurator actionbar = getActionbarConfigurator();
        actionbar.setTitle(R.string.editor_product_overview_title);

        actionbar.enableSideMenu(getStandardSideMenu(true));

        // In landscape the bar is always hidden. In portrait it is shown only if it was visible on
        // entry; otherwise it is left as it is.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            actionbar.hide();
        } else if (wasActionBarVisible) {
            actionbar.show();
        }

        actionbar.setHierarchyUpAction(item -> {
            signals.back();
        });
        actionbar.setHomeAsUpIndicator(ContextCompat.getDrawable(getContext(), R.drawable.ic_ico_home));
        actionbar.apply();

        // The drawer layout may be null. onDisappear passes null to the fragment so that it lets
        // go of the drawer.
        DrawerLayout drawerLayout = UtilSideMenu.getDrawerLayoutOrNull(getContext());

        getFragmentView().withFragment(fragment -> {
            fragment.onDrawerLayoutChanged(drawerLayout);
        });
    }

    private void registerActions(PhotobookOverviewFragment fragment) {
        // Only a weak reference is registered, so the signals field is what keeps this listener
        // alive.
        SimpleEvent.register(fragment.getSignals(), new WeakReference<>(signals));
    }

    @Override
    protected void onDisappear() {
        super.onDisappear();
        getFragmentView().withFragment(fragment -> { fragment.onDrawerLayoutChanged(null); });

        final StandardActionbarConfigurator actionbar = getActionbarConfigurator();
        // Puts back the visibility captured on entry, undoing any landscape hiding done by
        // setupAB.
        if (wasActionBarVisible) {
            actionbar.show();
        } else {
            actionbar.hide();
        }
        actionbar.apply();
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        bundle.putBoolean("wasActionBarVisible", wasActionBarVisible);
        bundle.putBoolean("newlyCreatedBook", newlyCreatedBook);
        return bundle;
    }

    @Override
    public boolean dispatchBackButtonClick() {
        // The toast confirms the save only for a newly created book; both cases then go through
        // signals.back.
        if(newlyCreatedBook) {
            Toast.makeText(getContext(), getContext().getString(R.string.pb_project_saved), Toast.LENGTH_LONG).show();
        }
        signals.back();
        return true;
    }

    // suspends
    private void openEditor(String projectId, GroupId groupId) throws InterruptedException {
        // The configuration picks either the new editor activity or the older editor screen.
        if (AbsApplicationCewe.getMConfiguration(this.getContext()).getPhotoworldConfiguration().isNewEditorActive()) {
            ActivityEditor.startActivity(getContext(), projectId, groupId, null);
        } else {
            final CWProject currentProject = AbsApplicationCewe.getOrLoadWorkingProject(this.getContext(), projectId);

            // The active group is stored in the editor settings and the project is saved before
            // switching, so the editor opens at the chosen group. Other project types are only
            // logged.
            if (currentProject instanceof CWProjectBook && currentProject.getModel().isPresent()) {
                ((ProjectDocumentBook) currentProject.getModel().get()).getEditorSettings().setActiveGroup(groupId);
                currentProject.save(CWProject.SafeKind.Auto);

                ProjectSpecifics.switchToUISEditor(UIStates.UIDirection.Forward, getController(), "open editor", currentProject, false);
            } else {
                Log.d(getClass(), "Expected CWProjectBook, but got something else.");
            }
        }
    }

    private void orderProject(final String projectId) {
        // Runs under a waiting dialog. On success the screen switches to the shopping cart with
        // the backward direction. If interrupted, it stays on this screen silently.
        WaitingDialog.forRunnable(getContext(), false, null, () -> {
            try {
                CWProject project = AbsApplicationCewe.getOrLoadWorkingProject(getContext(), projectId);
                UtilProject.addProjectToCart(getContext(), project, AbsApplicationCewe.getMCart(getContext()));
                UIStates.setGoing(UIStates.UIDirection.Backward, getController(), () -> new UIS_Shoppingcart<>(getController()));
            } catch (InterruptedException e) {
                //ignore
            }
        });
    }

    @Override
    public int getScreenOrientation() {
        // Follows the user's rotation setting, so both the portrait and the landscape action bar
        // paths in setupAB can occur.
        return ActivityInfo.SCREEN_ORIENTATION_USER;
    }
}
