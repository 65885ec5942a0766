/*
 * Hosts the project list: local/online tab labels, a RecyclerView with a SelectionTracker, and a
 * toolbar menu described by MenuManager.MenuParams. Selection changes switch action mode, which
 * swaps the filter and import items for delete plus upload (local) or download (online). setFilter
 * and resetFilter change the adapter's visible types and flip between the filter and remove-filter
 * items. The params are always kept current but are pushed to MenuManager only between addMenu and
 * removeMenu. A message-bus listener refreshes the data set when a delete, clone, pull, push or
 * rename job changes status, and the tab options hide while the keyboard is visible.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.selection.SelectionTracker;
import androidx.recyclerview.selection.StorageStrategy;
import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.service.projects.QueueJobKind;
import de.brilaro.cewe.applib.core.service.projects.QueueJobStatus;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjectProgress;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.ProjectType;
import de.brilaro.cewe.applib.core.ui.task.workspace.selectiontracker.ItemDetailsLookupProjects;
import de.brilaro.cewe.applib.core.ui.task.workspace.selectiontracker.StableIdProvider;
import de.brilaro.cewe.applib.core.ui.views.LinedTextView;
import de.brilaro.cewe.applib.core.ui.views.filepicker.MenuManager;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.core.mbus.MessageBusFactory;
import de.brilaro.projectmanager.meta.DTProjectHealthStatus;
import de.brilaro.projectmanager.meta.DTProjectType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import std.Result;
import std.datasource.DTO;

public class ViewProjectsWithoutTabs extends FrameLayout {

    private final ViewGroup mOuterFrame;
    private final RecyclerView mRecyclerView;
    private final RecyclerAdapterProjects mAdapter;
    private final LinedTextView mvLocalProjects;
    private final LinedTextView mvOnlineProjects;
    /**
     * Keyboard state seen on the previous layout; onLayout acts only when the state differs from
     * this.
     */
    private boolean mKeyboardVisibilityOnPreviousLayouting = false;
    private final ViewGroup mOptionsFrame;
    /**
     * True while a selection exists; toggleActionMode compares against it to ignore repeated calls
     * with the same state.
     */
    private boolean mActionModeActive;
    /**
     * True between addMenu and removeMenu. Menu changes are sent to MenuManager only while it is
     * set; otherwise they are only stored in mMenuParams.
     */
    private boolean mMenuCurrentlyShown = false;
    /**
     * Filter item visibility saved on entering action mode. It is restored on leaving, and
     * remove-filter is then set to its opposite.
     */
    private Boolean mSavedVisibilityFilter = true;
    private MenuManager.MenuParams mMenuParams;
    /**
     * Referenced from this field for the whole life of the view, alongside its subscribeWeakly
     * registration on the bus.
     */
    private final ServiceProjectProgress mProjectSuccessListener;
    private final ProjectType[] mSupportedTypes;
    /**
     * Selection keys are the String ids from StableIdProvider; the download, upload and delete
     * handlers pass them on as project ids.
     */
    private final SelectionTracker<String> mTracker;
    private final ProjectsDataSet mProjectsDataSet;

    public ViewProjectsWithoutTabs(Context context, ProjectsDataSet projectsDataSet, ProjectType[] supportedTypes, boolean local) {
        super(context);
        mProjectsDataSet = projectsDataSet;
        mSupportedTypes = supportedTypes;
        mOuterFrame = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.project_list,
                this);

        mOptionsFrame = mOuterFrame.findViewById(R.id.options_frame);

        mRecyclerView = mOuterFrame.findViewById(R.id.list_recycler);

        // Used as the bottom gap added under every list item by the decoration below.
        final int pixelSizeof6dp = context.getResources().getDimensionPixelSize(R.dimen.marginSmall);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = pixelSizeof6dp;
            }
        });

        List<ProjectType> projectTypeList = new ArrayList<>(Arrays.asList(supportedTypes));
        // DAMAGED is taken out, so the list starts without damaged projects; they appear only
        // through the damaged entry of the filter menu.
        projectTypeList.remove(ProjectType.DAMAGED);
        // The adapter reports online mode and this maps it to setLocal(!online), so a mode switch
        // started by the adapter also updates the tabs, selection and filter.
        mAdapter = new RecyclerAdapterProjects(mRecyclerView, local, projectsDataSet, projectTypeList, online -> setLocal(!online));
        mProjectSuccessListener = createProjectSuccessListener();
        // Listens on the "any_success" topic of the standard broadcasting bus.
        MessageBusFactory.getStandardBroadcastingBus().subscribeWeakly(
                "any_success", ServiceProjectProgress.class, mProjectSuccessListener
        );
        mRecyclerView.setAdapter(mAdapter);

        // The adapter's selection predicate decides which rows may be selected; the selection is
        // stored as strings under the key "myselection".
        mTracker = new SelectionTracker.Builder<String>("myselection",
                mRecyclerView,
                new StableIdProvider(mAdapter),
                new ItemDetailsLookupProjects(mRecyclerView, mAdapter), StorageStrategy.createStringStorage()).withSelectionPredicate(mAdapter.getSelectionPredicate()).build();
        // The observer turns the selection size into action mode on or off.
        mTracker.addObserver(getObserver());
        mAdapter.setSelectionTracker(mTracker);

        // createMenu must run first because it creates mMenuParams, which the next line changes.
        createMenu();
        mMenuParams.setItemVisibility(R.id.action_import_projects, true);

        mvLocalProjects = mOuterFrame.findViewById(R.id.local_projects);
        mvOnlineProjects = mOuterFrame.findViewById(R.id.online_projects);

        mvLocalProjects.setOnClickListener(v -> setLocal(true));
        mvOnlineProjects.setOnClickListener(v -> setLocal(false));

        // hide the local/online options if no cloud source exists
        if (!SM.get().getSourceBySourceId("SourceCWCloud").isPresent()) {
            mOptionsFrame.setVisibility(GONE);
        }

        // Styles the tabs to match the initial mode given to the adapter.
        updateUnderline(local);

        Log.d(this.getClass().getName(), "Constructed");
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        final WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(this);
        // Missing insets, for example before the view is attached, count as keyboard hidden.
        boolean isKeyboardShown = insets != null && insets.isVisible(WindowInsetsCompat.Type.ime());

        // only take action, if something has changed, otherwise this callback might fire several times
        if (mKeyboardVisibilityOnPreviousLayouting != isKeyboardShown) {
            mKeyboardVisibilityOnPreviousLayouting = isKeyboardShown;

            if (isKeyboardShown) {
                // INVISIBLE rather than GONE keeps the options frame's space, so the list does not
                // jump while typing.
                mOptionsFrame.setVisibility(INVISIBLE);
            } else {
                mOptionsFrame.setVisibility(VISIBLE);
            }
        }

        // The parent lays out the children after the visibility change above.
        super.onLayout(changed, l, t, r, b);
    }

    private void setLocal(boolean local) {
        // A repeated tap on the active tab does nothing, so it neither clears the selection nor
        // resets the filter.
        if (local != isLocalMode()) {
            updateUnderline(local);
            // Cleared before the adapter changes lists, so keys selected in one list do not carry
            // over into the other.
            mTracker.clearSelection();
            mAdapter.setLocal(getContext(), local);
            // The filter is reset because the type counts shown by the filter menu differ between
            // the two lists.
            resetFilter();
        }
    }

    private void updateUnderline(boolean local) {

        int underlineColor = getContext().getResources().getColor(R.color.cd_main);

        if (local) {
            mvLocalProjects.setUnderLineColor(underlineColor);
            mvLocalProjects.setTextColor(underlineColor);
            mvOnlineProjects.setTextColor(Color.DKGRAY);
        } else {
            mvOnlineProjects.setUnderLineColor(underlineColor);
            mvOnlineProjects.setTextColor(underlineColor);
            mvLocalProjects.setTextColor(Color.DKGRAY);
        }

        // Only the active label draws its underline; the inactive one keeps its last color but
        // hides it.
        mvLocalProjects.showUnderline(local);
        mvOnlineProjects.showUnderline(!local);

        mvLocalProjects.invalidate();
        mvOnlineProjects.invalidate();
    }

    public boolean isLocalMode() {
        return mAdapter.getMShowingLocal();
    }

    /**
     * Builds the filter popup anchored at the action_filter view. It counts the projects of the
     * current list per supported type, groups the types by display name and adds one entry per
     * group that has projects, plus a damaged entry for local mode.
     */
    private PopupMenu getFilterMenu() {
        PopupMenu popupMenu = new PopupMenu(
                getContext(),
                getRootView().findViewById(R.id.action_filter));

        Menu menu = popupMenu.getMenu();
        boolean local = isLocalMode();
        List<DTO> projects = local ? mProjectsDataSet.getLocalProjects() : mProjectsDataSet.getRemoteProjects();
        // Every supported type starts at zero, so groups without projects sum to 0 and get no
        // entry.
        Map<ProjectType, AtomicInteger> typeMap = new HashMap<>();
        for (ProjectType projectType : mSupportedTypes) {
            typeMap.put(projectType, new AtomicInteger(0));
        }
        int numItemsDamaged = 0;
        for (DTO projectDTO : projects) {
            if (local) {
                // In local mode, a project whose health status cannot be read is skipped and
                // counted nowhere; damaged ones are counted only in numItemsDamaged.
                Result<DTProjectHealthStatus, ?> rHealthStatus = projectDTO.getAbstraction(DTProjectHealthStatus.class);
                if (!rHealthStatus.isOk()) {
                    continue;
                }
                if (rHealthStatus.get().getValue() == DTProjectHealthStatus.ProjectHealthStatus.DAMAGED) {
                    numItemsDamaged++;
                    continue;
                }
            }
            Result<DTProjectType, ?> rProjectType = projectDTO.getAbstraction(DTProjectType.class);
            if (rProjectType.isOk()) {
                // A type outside mSupportedTypes finds no counter and is ignored.
                AtomicInteger itemCount = typeMap.get(ProjectType.fromId(rProjectType.get().getValue()));
                if (itemCount != null) {
                    itemCount.incrementAndGet();
                }
            }
        }
        // Keyed by display name, so types sharing a name form one entry: with 3 and 2 projects of
        // two such types the entry reads "Name (5)" and filters on both types.
        Map<String, List<ProjectType>> categoryMap = new HashMap<>();
        List<ProjectType> supportedTypesList = Arrays.asList(mSupportedTypes);
        for (ProjectCategory filterCategory : ProjectCategory.values()) {
            for (ProjectType projectType : filterCategory.getTypes()) {
                if (supportedTypesList.contains(projectType)) {
                    String categoryName = projectType.getName(getContext());
                    if (!categoryMap.containsKey(categoryName)) {
                        categoryMap.put(categoryName, new ArrayList<>());
                    }
                    categoryMap.get(categoryName).add(projectType);
                }
            }
        }
        // Iterates a HashMap key set, so entry order does not follow ProjectCategory order.
        for (String categoryName : categoryMap.keySet()) {
            int numItems = 0;
            for (ProjectType projectType : categoryMap.get(categoryName)) {
                // The lookup cannot miss: categoryMap only holds supported types, and each of them
                // was seeded in typeMap.
                numItems = numItems + typeMap.get(projectType).get();
            }
            if (numItems > 0) {
                menu.add(categoryName + " (" + numItems + ")").setOnMenuItemClickListener(menuItem -> {
                    setFilter(categoryMap.get(categoryName));
                    popupMenu.dismiss();
                    return true;
                });
            }
        }
        // Only local mode increments this count, so the damaged entry never appears for the online
        // list.
        if (numItemsDamaged > 0) {
            menu.add(getContext().getString(R.string.pm_filter_damaged_projects, numItemsDamaged + ""))
                    .setOnMenuItemClickListener(menuItem -> {
                        setFilter(Collections.singleton(ProjectType.DAMAGED));
                        popupMenu.dismiss();
                        return true;
                    });
        }
        return popupMenu;
    }

    private SelectionTracker.SelectionObserver<String> getObserver() {
        return new SelectionTracker.SelectionObserver<String>() {
            @Override
            public void onSelectionChanged() {
                super.onSelectionChanged();
                // Any non-empty selection enables action mode; an empty one ends it.
                final boolean enabled = mTracker.getSelection().size() > 0;
                toggleActionMode(enabled);
            }
        };
    }

    private void createMenu() {
        mMenuParams = new MenuManager.MenuParams(R.menu.workspace);
        mMenuParams.addMenuItemListener(R.id.action_filter, (menuItem) -> {
            // ViewThreads is bound to this view and runs the menu build with forkIgnoreInterrupt.
            ViewThreads threads = new ViewThreads(ViewProjectsWithoutTabs.this);
            threads.forkIgnoreInterrupt(() -> {
                // the menu is built in the background and only shown on the main thread
                threads.main(getFilterMenu()::show);
            });
            return true;
        });
        mMenuParams.addMenuItemListener(R.id.action_import_projects, (menuItem) -> {
            ViewThreads threads = new ViewThreads(ViewProjectsWithoutTabs.this);
            threads.main(() -> {
                // The fragment is added without a container and committed with
                // commitNowAllowingStateLoss, so it runs at once even after the activity state was
                // saved.
                ProjectImportFragment fragment = ProjectImportFragment.newInstance();
                ((AppCompatActivity) UtilsAndroid.contextToActivity(getContext()))
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .add(fragment, "ProjectImportFragment")
                        .commitNowAllowingStateLoss();
            });
            return true;
        });
        mMenuParams.addMenuItemListener(R.id.action_remove_filter, (menuItem) -> {
            resetFilter();
            return true;
        });
        mMenuParams.addMenuItemListener(R.id.action_download, (menuItem) -> {
            // Copies the selection into a list; clearSelection is passed as the callback that
            // UtilProject is given to run.
            List<String> ids = new ArrayList<>();
            for (String key : mTracker.getSelection()) {
                ids.add(key);
            }
            UtilProject.downloadSelectedProjects(getContext(), ids, mTracker::clearSelection);
            return true;
        });
        mMenuParams.addMenuItemListener(R.id.action_upload, (menuItem) -> {
            List<String> ids = new ArrayList<>();
            for (String key : mTracker.getSelection()) {
                ids.add(key);
            }
            UtilProject.uploadSelectedProjects(getContext(), ids, mTracker::clearSelection);
            return true;
        });
        mMenuParams.addMenuItemListener(R.id.action_delete, (menuItem) -> {
            List<String> ids = new ArrayList<>();
            for (String key : mTracker.getSelection()) {
                ids.add(key);
            }
            UtilProject.deleteSelectedProjects(getContext(), ids, mTracker::clearSelection);
            return true;
        });
        mMenuParams.setItemVisibility(R.id.action_filter, true);
    }

    /**
     * The argument is the wanted state. Returning early when it is unchanged keeps a second enter
     * from overwriting the saved filter visibility.
     */
    public void toggleActionMode(boolean currentlyToggled) {
        if (currentlyToggled == mActionModeActive) {
            return;
        }

        mActionModeActive = currentlyToggled;

        if (currentlyToggled) {
            // setFilter and resetFilter always keep filter and remove-filter opposite, so saving
            // one of them is enough to restore both on exit.
            mSavedVisibilityFilter = mMenuParams.getItemVisibility().get(R.id.action_filter);
            mMenuParams.setItemVisibility(R.id.action_filter, false);
            mMenuParams.setItemVisibility(R.id.action_remove_filter, false);
            mMenuParams.setItemVisibility(R.id.action_delete, true);
            // Upload is shown only for the local list and download only for the online list;
            // leaving action mode hides both.
            if (isLocalMode()) {
                mMenuParams.setItemVisibility(R.id.action_upload, true);
            } else {
                mMenuParams.setItemVisibility(R.id.action_download, true);
            }
        } else {
            mMenuParams.setItemVisibility(R.id.action_filter, mSavedVisibilityFilter);
            mMenuParams.setItemVisibility(R.id.action_remove_filter, !mSavedVisibilityFilter);
            mMenuParams.setItemVisibility(R.id.action_delete, false);
            mMenuParams.setItemVisibility(R.id.action_download, false);
            mMenuParams.setItemVisibility(R.id.action_upload, false);
        }
        // Import is hidden during action mode and shown again when it ends.
        mMenuParams.setItemVisibility(R.id.action_import_projects, !currentlyToggled);
        if (mMenuCurrentlyShown) {
            MenuManager.updateMenu(getContext(), mMenuParams);
        }
    }

    public void setFilter(Collection<ProjectType> projectTypeList) {
        mAdapter.setVisibleTypes(projectTypeList);
        // Filtered state: the filter item hides and remove-filter shows until resetFilter runs.
        mMenuParams.setItemVisibility(R.id.action_filter, false);
        mMenuParams.setItemVisibility(R.id.action_remove_filter, true);
        if (mMenuCurrentlyShown) {
            MenuManager.updateMenu(getContext(), mMenuParams);
        }
    }

    public void resetFilter() {
        // Rebuilds the same type list as the constructor, so a reset also hides damaged projects
        // again.
        List<ProjectType> projectTypeList = new ArrayList<>(Arrays.asList(mSupportedTypes));
        projectTypeList.remove(ProjectType.DAMAGED);
        mAdapter.setVisibleTypes(projectTypeList);
        mMenuParams.setItemVisibility(R.id.action_filter, true);
        mMenuParams.setItemVisibility(R.id.action_remove_filter, false);
        if (mMenuCurrentlyShown) {
            MenuManager.updateMenu(getContext(), mMenuParams);
        }
    }

    public void addMenu(Context context) {
        // Guards against installing the same params twice; removeMenu mirrors this check.
        if (mMenuCurrentlyShown) {
            return;
        }
        mMenuCurrentlyShown = true;
        MenuManager.addMenu(context, mMenuParams);
    }

    public void removeMenu(Context context) {
        if (!mMenuCurrentlyShown) {
            return;
        }
        mMenuCurrentlyShown = false;
        MenuManager.removeMenu(context, mMenuParams);
    }

    private ServiceProjectProgress createProjectSuccessListener() {
        return new ServiceProjectProgress() {

            // Only status changes of these job kinds trigger a refresh; other kinds and all
            // progress updates are ignored.
            private final List<QueueJobKind> jobKindsWithDataSetChange = Arrays.asList(
                QueueJobKind.DELETE, QueueJobKind.CLONE, QueueJobKind.PULL, QueueJobKind.PUSH, QueueJobKind.RENAME
            );

            @Override
            public void onProgress(String id, QueueJobKind kind, float progress) {
            }

            @Override
            public void onStatusChanged(String id, QueueJobKind kind, QueueJobStatus status) {
                if (jobKindsWithDataSetChange.contains(kind)) {
                    boolean local = mAdapter.getMShowingLocal();
                    // Passes the current mode as the first flag and its negation as the second,
                    // based on what the adapter is showing at that moment.
                    mProjectsDataSet.refresh(getContext(), local, !local);
                }
            }
        };
    }

    interface ListenerOnEmptyProjectsShown {
        void onEmptyProjectsViewShown();
    }

}
