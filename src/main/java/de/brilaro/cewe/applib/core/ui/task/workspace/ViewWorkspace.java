/*
 * Shows the project list in a frame whose setup waits until the view is attached and visible on
 * screen. The constructor and onAttachedToWindow call checkVisibilityAndStartLoading, which posts
 * init once both conditions hold and otherwise checks again every 50 ms while attached. After init
 * the same poll keeps tracking visibility, and dispatchDraw skips the children while the view is
 * hidden. init builds the data set and content view, subscribes to import-all status broadcasts
 * and starts importing and retrying projects, and each status change refreshes the data set.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.layouts.LayoutFrame;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.service.projects.ProjectJobImportAll;
import de.brilaro.cewe.applib.core.service.projects.QueueJobKind;
import de.brilaro.cewe.applib.core.service.projects.QueueJobStatus;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjectProgress;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.ProjectType;
import de.brilaro.cewe.applib.core.ui.views.IActionBarConfigurable;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.core.mbus.MessageBusFactory;

import java.util.ArrayList;

/**
 * This class is used to display the projects.
 */
public class ViewWorkspace extends LayoutFrame implements IActionBarConfigurable
{

    public interface IBackButtonClickListener
    {
        boolean onBackButtonClick();
    }

    private UIController  mController;
    private ServiceProjects mServiceProjects;

    /**
     * Scratch rectangle filled by getGlobalVisibleRect; only the boolean result of that call is
     * read here.
     */
    protected Rect          mTrashRect          = new Rect();
    private ViewProjectsWithoutTabs mContentView;
    private ProjectsDataSet mProjectsDataSet;
    private ProjectType[] mSupportedProjectTypes;
    private boolean isActionmode = false;
    /**
     * Set just before init is posted and never cleared, so init is posted at most once per
     * instance.
     */
    private boolean mConstructed = false;

    private long mImportAllSubscription;
    /**
     * True while a delayed visibility check is pending, so neither onAttachedToWindow nor the
     * check itself queues a second one.
     */
    private boolean mPollScheduled = false;

    public ViewWorkspace(UIController controller, ServiceProjects serviceRemoteProjects, IBackButtonClickListener listener)
    {
        super(controller.getContext());
        mController = controller;
        mServiceProjects = serviceRemoteProjects;

        // Before attachment this only records visibility: both the poll and the init branch need
        // mAttachedToWindow, so loading starts from onAttachedToWindow.
        checkVisibilityAndStartLoading();
    }

    @Override
    public void enterActionMode()
    {
        this.isActionmode = true;
        if (mContentView != null)
            mContentView.addMenu(getContext());
        //else: will be added when init() is called.
    }

    @Override
    public void exitActionMode()
    {
        this.isActionmode = false;
        if (mContentView != null)
            mContentView.removeMenu(getContext());
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Children are drawn only while the last visibility check found the view on screen; the
        // check invalidates whenever that result changes.
        if (mVisible)
        {
            super.dispatchDraw(canvas);
        }
    }

    protected boolean mAttachedToWindow = false;
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        mAttachedToWindow = true;
        // After a detach, subscribe again once init has run; before that, init subscribes.
        if (mProjectsDataSet != null)
            mImportAllSubscription = MessageBusFactory.getStandardBroadcastingBus().subscribeWeakly(ServiceProjects.getBroadcastingId(ProjectJobImportAll.DUMMY_PROJECT_ID), ServiceProjectProgress.class, mImportAll);
        // The poll stops while detached; it also tracks visibility for dispatchDraw after init.
        if (!mPollScheduled)
            checkVisibilityAndStartLoading();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Ends the import-all subscription; onAttachedToWindow subscribes again if init has
        // already created the data set.
        MessageBusFactory
                .getStandardBroadcastingBus().unsubscribe(mImportAllSubscription);
        // A poll still pending runs once more but sees this flag false and does not schedule
        // itself again.
        mAttachedToWindow = false;
        if (mContentView != null)
            mContentView.removeMenu(getContext());
    }


    protected boolean mVisible = false;

    protected synchronized void checkVisibilityAndStartLoading()
    {
        // getGlobalVisibleRect returns false when no part of the view is visible on screen.
        boolean nowVisibility = getGlobalVisibleRect(mTrashRect);

        if (nowVisibility != mVisible)
        {
            // Redraw only on a change, so dispatchDraw switches between drawing and hiding the
            // children.
            invalidate();
        }

        mVisible = nowVisibility;

        // Example: hidden and attached gives another check in 50 ms; visible, attached and not yet
        // constructed posts init; after init the check keeps repeating to track visibility.
        if (!mVisible || mConstructed)
        {
            // check visibility again later while attached; onAttachedToWindow starts the check again
            if (mAttachedToWindow && !mPollScheduled)
            {
                mPollScheduled = true;
                mController.postDelayed(() -> {
                    mPollScheduled = false;
                    checkVisibilityAndStartLoading();
                }, 50);
            }
        }
        else if (mAttachedToWindow)
        {
            mConstructed = true;

            // init runs later through the controller, not inside this synchronized method.
            mController.post(ViewWorkspace.this::init);

        }
    }



    /**
     * The data set is created before the subscription, whose listener refreshes it, and before the
     * content view that shows it.
     */
    private void init()
    {
        setBackgroundColor(getContext().getResources().getColor(R.color.background));

        mSupportedProjectTypes = getSupportedProjectTypes(getContext(), mServiceProjects);
        mProjectsDataSet = new ProjectsDataSet(mServiceProjects);
        mImportAllSubscription = MessageBusFactory.getStandardBroadcastingBus().subscribeWeakly(ServiceProjects.getBroadcastingId(ProjectJobImportAll.DUMMY_PROJECT_ID), ServiceProjectProgress.class, mImportAll);


        mContentView = new ViewProjectsWithoutTabs(getContext(), mProjectsDataSet, mSupportedProjectTypes, true);
        if (isActionmode)
            mContentView.addMenu(getContext());
        setContentView(mContentView);

        mProjectsDataSet.refresh(getContext(), true, false);

        // Starts only once the content view is in place; import status broadcasts then reach
        // mImportAll and refresh the list.
        mServiceProjects.importAll();

        mServiceProjects.retryAll();
        refresh();
    }

    public void refresh()
    {
        mProjectsDataSet.refresh(getContext());
    }

    public void setContentView(View view)
    {
        // -1 is MATCH_PARENT, so the content fills the frame in both dimensions.
        switchView(view, new ViewGroup.LayoutParams(-1, -1), false);
    }


    /**
     * Turns the workspace's project model kinds into ProjectType values in the key order of the
     * kinds map, and leaves out PHOTODESK_OMS when no InstantPrint article exists. Example: with
     * kinds a and the PHOTODESK_OMS id and no instant print articles, the result is just
     * fromId(a).
     */
    public static ProjectType[] getSupportedProjectTypes(Context context, ServiceProjects serviceProjects)
    {
        final CWResources res = AbsApplicationCewe.getCeweResourcesInMain(context);

        // stores kinds that shall get excluded
        ArrayList<String> excludes = new ArrayList<>();

        if (!res.getArticleProvider().hasArticleWithCategories(ArticleCategory.InstantPrint))
        {
            // no instant print articles available, so exclude that kind
            excludes.add(ProjectType.PHOTODESK_OMS.getId());
        }

        // Sized to the total kind count, which is an upper bound because exclusions only shrink
        // the list.
        ArrayList<ProjectType> supportedTypes = new ArrayList<ProjectType>(serviceProjects.getWorkspace().getProjectModelKinds().size());

        // add all known kinds to the supported types, except the excluded ones
        for (String kindString : serviceProjects.getWorkspace().getProjectModelKinds().keySet())
        {
            if (excludes.contains(kindString))
                continue;
            supportedTypes.add(ProjectType.fromId(kindString));
        }

        return supportedTypes.toArray(new ProjectType[supportedTypes.size()]);
    }


    public void activityOnResume()
    {
        // Skipped before init, which refreshes the data set itself.
        if (mProjectsDataSet != null)
        {
            mProjectsDataSet.refresh(getContext());
        }
    }




    public void activityOnPause()
    {
        // Clears only the workspace index cache; the list is refreshed again in activityOnResume.
        mServiceProjects.getWorkspace().clearIndexCache();
    }

    /**
     * Listener for import-all broadcasts; progress values are ignored and each status change
     * triggers a refresh.
     */
    class ImportAllListener implements ServiceProjectProgress
    {
        @Override
        public void onProgress(String s, QueueJobKind queueJobKind, float v)
        {

        }

        @Override
        public void onStatusChanged(String s, QueueJobKind queueJobKind, QueueJobStatus queueJobStatus)
        {
            // refresh on every status change
            main.run(()->{
                // mProjectsDataSet is assigned before either subscription is made, so it is
                // non-null whenever this runs.
                ViewWorkspace.this.mProjectsDataSet.refresh(getContext(), true, false);
            });
        }
    }
    /**
     * Kept in a field so the same listener instance is passed to both subscribeWeakly calls.
     */
    ImportAllListener mImportAll = new ImportAllListener();
}
