/*
 * Shows an advent calendar project on an overview screen, either loading a saved project by id or
 * creating one from an article id, image and design. The constructor builds the views first, then
 * restoreInternal reads the bundle and, inside a ViewThreads task, loads or creates the project,
 * makes it the working project, saves it, renders its cover into the preview, shows the content
 * and fills the bottom bar with the price. Once a project id is known, the saved state holds only
 * that id, so a restore loads the project instead of creating a second one. Tapping the preview
 * opens the editor, and next adds the project to the cart and moves on to the shopping cart.
 */
package de.brilaro.cewe.applib.calendar.ui.task.assistent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.cewe.adventcalendar.CWProjectAdventCalendar;
import de.brilaro.cewe.applib.calendar.R;
import de.brilaro.cewe.applib.calendar.ui.task.editor.UtilProjectAdventCalenderKt;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.AbsUISForCustomerJourney;
import de.brilaro.cewe.applib.core.ui.task.editor_new.ActivityEditor;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PricelistActivity;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.applib.core.ui.views.editor.FadeoutButtonEditOverview;
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.grendelppm.TextureViewWidget;
import de.brilaro.cewe.grendelppm.context.decoder.ImageInputDecoder;
import de.brilaro.cewe.grendelppm.context.style.RenderMode;
import de.brilaro.cewe.grendelppm.widget.WidgetGroup;
import de.brilaro.cewe.grendelppm.widget.WidgetProject;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.projectmanager.meta.DTProjectStatus;
import de.brilaro.wdg.android.AndroidGraphics;

import java.util.Collections;

import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

public class UIS_OverviewAdventCalendar extends AbsUISForCustomerJourney {
    /**
     * The parent screen's state is nested under the superstate key; the other keys hold either the
     * project id or the image and design used to create a project.
     */
    private static final String _KEY_SUPER_STATE = "superstate";
    private static final String _KEY_IMAGE_ID = "imageid";
    private static final String _KEY_DESIGN_ID = "design";
    private static final String _KEY_PROJECT_ID = "project";

    /**
     * Stays null until the ViewThreads task has loaded or created the project; activityOnResume
     * relies on this to skip rendering early.
     */
    private CWProjectAdventCalendar mProject;
    private String mProjectId;

    /**
     * Image and design are read only on the create path, where they are passed to the project's
     * init.
     */
    private Id mImageId;
    private String mDesignId;

    private TextureViewWidget mTexturePreview;
    private View mContent;

    /**
     * Starts a new project for the given article id, image and design.
     */
    public static Bundle createBundle(int articleId, Id imageId, String designId) {
        // No project id is stored, so restoreInternal takes the create path with these values.
        Bundle bundle = new Bundle();
        bundle.putBundle(_KEY_SUPER_STATE, AbsUISForCustomerJourney.createBundle(articleId, R.drawable.ico_common_cart_add));

        bundle.putSerializable(_KEY_IMAGE_ID, imageId);
        bundle.putString(_KEY_DESIGN_ID, designId);
        return bundle;
    }

    /**
     * Opens an existing project for editing.
     */
    public static Bundle createBundle(String projectId) {
        Bundle bundle = new Bundle();
        // Article id 0 is passed because the project is loaded by id. Image and design are left
        // out, so they restore as null.
        bundle.putBundle(_KEY_SUPER_STATE, AbsUISForCustomerJourney.createBundle(0, R.drawable.ico_common_cart_add));

        bundle.putString(_KEY_PROJECT_ID, projectId);
        return bundle;
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putBundle(_KEY_SUPER_STATE, super.onSaveInstanceState());

        // Once a project exists, saving only its id means recreation reloads it instead of
        // creating another project from the same image and design.
        if (mProjectId != null) {
            bundle.putString(_KEY_PROJECT_ID, mProjectId);
        } else {
            bundle.putSerializable(_KEY_IMAGE_ID, mImageId);
            bundle.putString(_KEY_DESIGN_ID, mDesignId);
        }
        return bundle;
    }

    public UIS_OverviewAdventCalendar(UIController controller, Bundle inState) throws SwitchingException {
        // init must run before restoreInternal, because the task started there renders into
        // mTexturePreview and switches the frame to mContent.
        super(controller, inState.getBundle(_KEY_SUPER_STATE));
        init();
        restoreInternal(inState, controller.isGoingForward());
    }

    private void init() {
        // Inflated without attaching; the frame shows it later through switchToView, once the
        // project is ready.
        mContent = LayoutInflater.from(getContext()).inflate(R.layout.simple_overview, mFrame, false);
        mTexturePreview = (TextureViewWidget) mContent.findViewById(R.id.o_preview_render_view);
        mTexturePreview.setOnClickListener(v -> {
            // Taps before the project id is known are ignored.
            if(mProjectId != null) {
                ActivityEditor.Companion.startActivity(getContext(), mProjectId, null, null);
            }
        });

        // The action bar's up action behaves like the back button.
        getActionbarConfigurator().setHierarchyUpAction(item -> {
            dispatchBackButtonClick();
        }).setTitle(R.string.mc_overview_title).apply();
    }

    private void restoreInternal(Bundle bundle, boolean goingForward) {
        // For a bundle from the project-id createBundle, image and design come back null, and the
        // project id is null for the other one.
        mImageId = (Id) bundle.getSerializable(_KEY_IMAGE_ID);
        mDesignId = bundle.getString(_KEY_DESIGN_ID);
        mProjectId = bundle.getString(_KEY_PROJECT_ID);

        ViewThreads thread = new ViewThreads(mFrame);

        thread.switchThreadIgnoreInterrupt(() -> {
            try {
                if (mProjectId != null) {
                    // get() waits for the workspace to finish loading the project with this id.
                    mProject = AbsApplicationCewe.<CWProjectAdventCalendar>getWorkspace(getContext()).load(CWProjectAdventCalendar.class, mProjectId).get();
                } else {
                    // New project with the generated project name and Normal status; get() waits
                    // until it exists.
                    mProject = AbsApplicationCewe.<CWProjectAdventCalendar>getWorkspace(getContext()).create(CWProjectAdventCalendar.class, UtilProject.getProjectName(getContext()), DTProjectStatus.ProjectStatus.Normal).get();
                    // The Interrupt.check calls between the long steps let the work stop early
                    // when the task is interrupted.
                    Interrupt.check();

                    mProject.init(AndroidGraphics.getInstance(), AbsApplicationCewe.getCeweResources(getContext()),
                            AbsApplicationCewe.getInstance(getContext()).getDatasourcePool(),
                            getArticleId(), UtilProject.getProjectName(getContext()),
                            UtilWDYPPM.Orientation.DEFAULT, mDesignId, mImageId);
                    Interrupt.check();
                    // The id is taken only after init finishes, so if init fails, mProjectId stays
                    // null and the preview click and activityOnResume do nothing.
                    mProjectId = mProject.getId();
                    // The preview is saved only for a newly created project, not for a loaded one.
                    UtilProjectAdventCalenderKt.savePreview(mProject, getContext());
                }

                Interrupt.check();
                AbsApplicationCewe.getInstance(getContext()).setWorkingProject(mProject);
                // Both paths save with SafeKind.Auto after the project becomes the working
                // project.
                mProject.save(CWProject.SafeKind.Auto);
                Interrupt.check();

                showCalendar();
                thread.main(() -> {
                    mFrame.switchToView(mContent, new FrameLayout.LayoutParams(-1, -1));
                    // The edit button animates only when this screen is entered going forward, not
                    // when it is reached by going back.
                    if (goingForward) {
                        FadeoutButtonEditOverview b = mContent.findViewById(R.id.edit_button);
                        b.startAnimation();
                    }
                });

                // The price is worked out after the content is shown, so the preview does not wait
                // for it.
                setupPrice(thread);
            } catch (Throwable e) {
                // Interrupt.rethrow gets the throwable first; anything that gets past it is
                // wrapped in a RuntimeException.
                Interrupt.rethrow(e);
                throw new RuntimeException(e);
            }
        });
    }

    @Override
    public void activityOnResume() {
        // Re-renders on resume so changes made in the editor show in the preview; until the
        // project is loaded or fully created the background thread renders it itself.
        if (mProject != null && mProjectId != null) {
            showCalendar();
        }
    }

    private void showCalendar() {
        // Only the project's Cover group is rendered, with images decoded from the SourceManager
        // pool merged with the project's own pool.
        mTexturePreview.renderWidget(new WidgetProject(
                new ImageInputDecoder(DataSourcePool.merge(SourceManager.getDSP(), mProject.getDSPool()), false),
                RenderMode.getPreview(),
                new WidgetGroup(mProject.getModel().get().getGroup(GroupId.Cover))));
    }

    @Override
    public void onClickNext() {
        // The project goes into the cart before the switch to the shopping cart screen.
        UtilProject.addProjectToCart(getContext(), mProject);
        setGoingForward(() -> new UIS_Shoppingcart<>(getController()));
    }

    private void setupPrice(ViewThreads thread) throws InterruptedException {
        // The price details are computed on the calling thread; only the bottom bar updates are
        // posted to the main thread. The popup opens the price list limited to the calendar
        // category and advent calendar articles.
        QuantitativePriceDetails priceDetails = UtilProductInfo.getPriceDetails(getContext(), mProject);
        thread.main(() -> {
            mBottomBar.setInfoText(priceDetails.getTotalPrice());
            mBottomBar.setPopupView(priceDetails.getSimplePopupView(getActivity()));
            mBottomBar.setPopupClickListener(view -> PricelistActivity.launch(view.getContext(), Collections.singletonList(PriceListCategories.CALENDAR), ArticleCategory.AdventCalendar));
        });
    }
}
