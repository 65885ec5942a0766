/*
 * Shows the workspace's projects in a vertical scrolling list, opens a details dialog on tap and
 * starts a multi-selection action mode on long press. While multi-selection is active, a selection
 * listener keeps counts of the selected local and remote projects. Those counts decide whether the
 * upload and download actions are shown. The delete, upload and download actions map the selected
 * ids back to project ids before calling the project service. clearSelection tears this state down
 * and is reached from the actions and from the action mode's destroy listener.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace;

import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.view.ActionMode;

import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.ProgressWithTextCallback;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.dialogs.androidstandard.progress.ViewProgressTaskList;
import de.brilaro.android.core.ui.mvw.modstate.MCSHMultiSelected;
import de.brilaro.android.core.ui.mvw.widgets.MVW_ScrollListVert;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.applib.core.service.projects.UtilServiceProjects;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.core.lang.RefObject;
import de.brilaro.projectmanager.meta.DTProjectHealthStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.LoggerFactory;

import std.Optional;
import std.Panic;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.TaskContext;
import std.concurrent.TaskWithProgress;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;

public class ProjectScrollView extends MVW_ScrollListVert implements ProjectScrollViewFactory.AbsProjectScrollView {
    private final UIController mController;
    private final ViewWorkspace mViewWorkspace;
    private final ServiceProjects                      mServiceProjects;

    /**
     * Chooses which details view openProjectDetails builds; getViewKind derives it from the
     * project's health status and last recorded failure.
     */
    private enum ProjectViewKind {
        NORMAL,
        RETRY,
        BROKEN
    }

    public ProjectScrollView(UIController controller, ViewWorkspace viewWorkspace, ServiceProjects pService) {
        super(controller.getContext());
        mController = controller;
        mViewWorkspace = viewWorkspace;
        mServiceProjects = pService;

        // Keeps up to 100 child views for reuse instead of inflating new ones while scrolling.
        getModview().setNumberOfViewsToKeepInRecycler(100);
        setChildrenClickable(true);
        getClickedHandler().registerListner((v, position) -> {
            // A tap only opens details outside multi-selection, because while multi-selection is
            // active the handler turns taps into selection toggles.
            if (isChildrenMultiSelectableEnabled()) return; // Clicks during multiselect change the selection
            openProjectDetails(v, position);
        });
        setChildrenLongPressable(true);
        getLongPressedHandler().registerListner((v, position) -> {
            // Multi-selection starts only when the workspace reports an active action mode and
            // this list is not already multi-selectable, so repeated long presses do not register
            // a second listener.
            if (mViewWorkspace.isActionModeActive() && !isChildrenMultiSelectableEnabled()) {
                enterMultiSelection(v);
            }
        });
    }

    private void exitMultiSelection() {
        mController.getActionbarConfigurator().finishActionMode();
    }

    /**
     * Switches the list to multi-selection with the long-pressed view already selected, then
     * installs the action mode whose menu is built from the local and remote counts kept below.
     */
    private void enterMultiSelection(final View view) {
        // Posted so the adapter's mode change runs on a later pass of the UI thread rather than
        // inside the long-press callback.
        post(() -> getAdapter().setProjectViewModelMode(ViewModel.ViewModelMode.MULTISELECT));
        setChildrenMultiSelectable(true);
        MCSHMultiSelected handler = getMultiSelectedHandler();
        handler.selectByItemId(view.getId());

        // Atomic counters serve as mutable holders that the listener and menu lambdas can capture;
        // they start at zero and track how many selected views are local or remote.
        AtomicInteger localProjectsSelected = new AtomicInteger(0);
        AtomicInteger remoteProjectsSelected = new AtomicInteger(0);

        // The first selected view is counted only when the cloud source is registered, so without
        // it neither count matches the selection and both upload and download stay hidden.
        if (SM.get().getSourceBySourceId("SourceCWCloud").isPresent()) {
            if (view instanceof ViewProjectLocal) {
                localProjectsSelected.incrementAndGet();
            } else if (view instanceof ViewProjectRemote)
                remoteProjectsSelected.incrementAndGet();
        }

        // In DESELECT mode, tapping an already selected item removes it from the selection.
        handler.setClickMode(MCSHMultiSelected.ClickMode.DESELECT);
        handler.registerListner(new MCSHMultiSelected.MCSHSelectedListener() {

            @Override
            public void onClickedSelected(View view, int position) {

            }

            @Override
            public void onSelectionChanged(View view, int position, boolean selected) {
                // Selection changes are ignored once the workspace's action mode has ended.
                if (!mViewWorkspace.isActionModeActive()) return;

                if (view instanceof ViewProjectLocal) {
                    localProjectsSelected.addAndGet(selected ? 1 : -1);
                } else if (view instanceof ViewProjectRemote) {
                    remoteProjectsSelected.addAndGet(selected ? 1 : -1);
                }

                // Deselecting the last item leaves multi-selection; otherwise the title shows the
                // plural count, for example 3 selected items.
                if (handler.getSelectedItems().isEmpty()) {
                    exitMultiSelection();
                } else {
                    mController.getActionbarConfigurator().setTitleActionMode(getResources().getQuantityString(R.plurals.pm_msg_selected, handler.getSelectedItems().size(), handler.getSelectedItems().size())).apply();
                }
            }
        });
        mController.getActionbarConfigurator().setActionMode(R.menu.workspace).setTitleActionMode(getContext().getResources().getQuantityString(R.plurals.pm_msg_selected, handler.getSelectedItems().size(), handler.getSelectedItems().size())).addAction(R.id.action_delete, item -> {
            deleteSelectedProjects();
        }).addAction(R.id.action_upload, item -> {
            uploadSelectedProjects();
        }).addAction(R.id.action_download, item -> {
            downloadSelectedProjects();
        }).setListenerOnDestroyActionMode(mode -> {
            clearSelection();
        }).setListenerOnCreateActionMode((mode, menu) -> {
            int numberSelectedItems = getMultiSelectedHandler().getSelectedItems().size();

            mode.setTitle(getContext().getResources().getQuantityString(R.plurals.pm_msg_selected, numberSelectedItems, numberSelectedItems));

            menu.findItem(R.id.action_delete).setVisible(true);

            // Upload is offered only when every selected project is local, and download only when
            // every one is remote. For example, with 3 selected of which 3 are local, upload is
            // shown and download is hidden.
            menu.findItem(R.id.action_upload).setVisible(numberSelectedItems == localProjectsSelected.get());
            menu.findItem(R.id.action_download).setVisible(numberSelectedItems == remoteProjectsSelected.get());
        }).apply();
    }

    /**
     * Clears any selection, then shows the details view for the tapped project in a fullscreen
     * dialog; views that are not ViewProject open nothing.
     */
    private void openProjectDetails(View view, int position) {
        clearSelection();
        DTO dtProject = getAdapter().getItem(position).getDTO();

        if (view instanceof ViewProject) {
            // The anonymous details views need to close a dialog that can only be created after
            // them, so they read it through this holder, which is filled before show.
            RefObject<Dialog> rDialog = new RefObject<>();

            ViewProjectDetails details;
            switch (getViewKind(dtProject)) {
                case NORMAL:
                    details = new ViewProjectDetails(mController, mServiceProjects) {
                        @Override
                        public void parentCloseView() {
                            rDialog.get().dismiss();
                        }

                        @Override
                        public void onDataSetChanged() {
                            // Only the normal details view refreshes the list when the project
                            // data changes.
                            ProjectScrollView.this.getAdapter().refresh();
                        }
                    };
                    break;
                case RETRY:
                    details = new ViewProjectDetailsError(mController, mServiceProjects) {
                        @Override
                        public void parentCloseView() {
                            rDialog.get().dismiss();
                        }
                    };
                    break;
                case BROKEN:
                    details = new ViewProjectDetailsDamaged(mController, mServiceProjects) {
                        @Override
                        public void parentCloseView() {
                            rDialog.get().dismiss();
                        }
                    };
                    break;
                default:
                    throw new Panic();
            }

            details.setProject(dtProject);

            String title = getContext().getResources().getString(R.string.project_details);
            rDialog.set(UtilDialog.createFullscreen(getContext(), details, title).setCancelButtonVisible(true).setBackButtonListener(dialog -> {}).create());
            rDialog.get().show();
        }
    }

    /**
     * After confirmation and the mobile-data check, resolves the selected ids to project ids and
     * pulls them. Progress reports 0.1 once the ids are resolved, and each finished project adds
     * 0.9/n; with 3 projects it reads 0.4, then 0.7, then 1.0.
     */
    private void downloadSelectedProjects() {
        // The selection is read before the dialog, because the yes handler clears the selection
        // before the work starts.
        final List<Integer> selectedItems = getMultiSelectedHandler().getSelectedItems();
        String question = getContext().getResources().getString(R.string.download_selected_prompt);
        DialogBuilderFactory.showNoYesDialog(getContext(), null, TextRes.from(question), (dialog -> dialog.dismiss()), (dialog -> {
            dialog.dismiss();
            clearSelection();

            UtilServiceProjects.runWithMobileDataCheck(getContext(), () -> {
                WaitingDialog.forProgressRunnable(getContext(), false, getResources().getString(R.string.ec_upload_prepare), callback -> {
                    callback.notifyProgress(0f);
                    ArrayList<String> selectedProjectIds = new ArrayList<>();
                    for (int id : selectedItems) {
                        selectedProjectIds.add(findProjectIdByAnyId(id));
                    }
                    callback.notifyProgress(0.1f);
                    final int numberOfProjects = selectedProjectIds.size();
                    AtomicInteger numberOfFinishedProjects = new AtomicInteger(0);
                    UtilServiceProjects.pull(getContext(), selectedProjectIds, s -> {
                        callback.notifyProgress((0.9f * numberOfFinishedProjects.incrementAndGet()) / numberOfProjects + 0.1f);
                    });
                });
            });
        }));
    }

    /**
     * Same flow as downloadSelectedProjects, but pushes the projects, with the same progress split
     * of 0.1 for resolving ids and 0.9 spread over the projects.
     */
    private void uploadSelectedProjects() {
        final List<Integer> selectedItems = getMultiSelectedHandler().getSelectedItems();
        String question = getContext().getResources().getString(R.string.upload_selected_prompt);
        DialogBuilderFactory.showNoYesDialog(getContext(), null, TextRes.from(question), (dialog -> dialog.dismiss()), (dialog -> {
            dialog.dismiss();
            clearSelection();

            UtilServiceProjects.runWithMobileDataCheck(getContext(), () -> {
                WaitingDialog.forProgressRunnable(getContext(), false, getResources().getString(R.string.ec_upload_prepare), callback -> {
                    callback.notifyProgress(0f);
                    ArrayList<String> selectedProjectIds = new ArrayList<>();
                    for (int id : selectedItems) {
                        selectedProjectIds.add(findProjectIdByAnyId(id));
                    }
                    callback.notifyProgress(0.1f);
                    final int numberOfProjects = selectedProjectIds.size();
                    AtomicInteger numberOfFinishedProjects = new AtomicInteger(0);
                    UtilServiceProjects.push(selectedProjectIds, getContext(), s -> {
                        callback.notifyProgress((0.9f * numberOfFinishedProjects.incrementAndGet()) / numberOfProjects + 0.1f);
                    });
                });
            });
        }));
    }

    /**
     * Asks for confirmation, then deletes the selected projects one by one in a background task
     * shown in a non-cancelable progress dialog. Progress is the processed fraction, so with 4
     * projects it reads 0.25, 0.5, 0.75 and 1.0.
     */
    private void deleteSelectedProjects() {
        if (getMultiSelectedHandler() == null) {
            LoggerFactory.getLogger(getClass()).error("MultiselectHandler is null in Workspace! How can this happen?");
            return;
        }
        final List<Integer> selectedItems = getMultiSelectedHandler().getSelectedItems();
        String question = getContext().getResources().getQuantityString(R.plurals.pm_msg_reallydelete_multi,selectedItems.size(),selectedItems.size());
        DialogBuilderFactory.showNoYesDialog(getContext(), null, TextRes.from(question), (dialog -> dialog.dismiss()), (dialog -> {
            dialog.dismiss();
            TaskWithProgress<Float> task = TaskWithProgress.create(Exec.inBackground(), Float.class, ct -> {
                ct.publishProgress(0f);
                int numberProcessed = 0;
                for (int id : selectedItems) {
                    String projectId = findProjectIdByAnyId(id);
                    mServiceProjects.delete(projectId, false);
                    numberProcessed++;
                    ct.publishProgress(numberProcessed / ((float) selectedItems.size()));
                }
                return Result.none();
            });
            Dlg.showTaskWithProgress(getContext(), Optional.none(), ViewProgressTaskList.TaskType.NOT_CANCELABLE, task);
        }));
        // Runs as soon as the prompt is shown, whatever the answer, so the action mode closes
        // immediately.
        clearSelection();
    }

    /**
     * A DAMAGED health status wins over any recorded failure. Otherwise a last failure stored
     * under the project's primary id gives RETRY, and everything else is NORMAL. A missing status
     * falls back to null, which does not match DAMAGED.
     */
    private ProjectViewKind getViewKind(DTO dtProject) {
        final DTProjectHealthStatus.ProjectHealthStatus status = dtProject.get(DTProjectHealthStatus.class, null);

        if (status == DTProjectHealthStatus.ProjectHealthStatus.DAMAGED) return ProjectViewKind.BROKEN;

        Id projectId = dtProject.get(DTId.class).get();
        String cleanProjectId = WorkspaceProjectId.getPrimaryId(projectId);

        Optional<?> lastFailure = mServiceProjects.getLastFailure(cleanProjectId);
        if (lastFailure.isPresent()) return ProjectViewKind.RETRY;

        return ProjectViewKind.NORMAL;
    }

    /**
     * Resolves a selection id to a project id: an id within the adapter range is taken as position,
     * any other id is looked up as item id.
     */
    private String findProjectIdByAnyId(long id) {
        // The range check comes first, so any value in [0, count) is treated as a position. For
        // example, with 5 items, 3 means position 3, while 1042 is searched as an item id and, if
        // no item has it, raises a Panic. Items of view type 1 take the first segment of their id
        // and all other items take the last segment.
        final String projectId;
        if (id >= 0 && id < getAdapter().getCount()) {
            if (getAdapter().getItemViewType((int) id) == 1) {
                projectId = getAdapter().getItem((int) id).getDTO().get(DTId.class).assertOk().get().getSegment(0);
            } else {
                projectId = getAdapter().getItem((int) id).getDTO().get(DTId.class).assertOk().get().getLastSegment();
            }
        } else {
            for (int i = 0; i < getAdapter().getCount(); i++) {
                if (getAdapter().getItemId(i) == id) {
                    if (getAdapter().getItemViewType(i) == 1) {
                        projectId = getAdapter().getItem(i).getDTO().get(DTId.class).assertOk().get().getSegment(0);
                    } else {
                        projectId = getAdapter().getItem(i).getDTO().get(DTId.class).assertOk().get().getLastSegment();
                    }
                    return projectId;
                }
            }
            throw new Panic("cannot find id " + id);
        }
        return projectId;
    }

    @Override
    public AdapterProjects getAdapter() {
        return (AdapterProjects) super.getAdapter();
    }

    @Override
    public void clearSelection() {
        // The create and destroy listeners are removed before finishing the action mode, so
        // finishing it here does not call back into this method through the destroy listener set
        // in enterMultiSelection.
        mController.getActionbarConfigurator().setListenerOnCreateActionMode(null);
        mController.getActionbarConfigurator().setListenerOnDestroyActionMode(null);
        mController.getActionbarConfigurator().finishActionMode();

        if (getPressedView() != null) {
            getPressedView().setPressed(false);
        }
        if (getMultiSelectedHandler() != null) {
            getMultiSelectedHandler().clearAllStates();
            getMultiSelectedHandler().clearListener();
        }
        setChildrenMultiSelectable(false);
        getAdapter().setProjectViewModelMode(ViewModel.ViewModelMode.NORMAL);
        // If the workspace's own action mode is still active, its action bar is restored after the
        // list's action mode was finished above.
        if (mViewWorkspace.isActionModeActive()) {
            mViewWorkspace.setupActionBar();
        }
    }

    @Override
    protected boolean shouldStartDrag(MotionEvent ev) {
        // Dragging never starts from this list.
        return false;
    }
}
