/*
 * Shows a project's two cover previews, an animated sliding slip case, and a price bar, and leads
 * on to the editor or the shopping cart. The screen either loads an existing project by id or
 * creates one from an article id, a design and a photo pair; both run on forked threads. When done
 * they set mCurrentProject and mEditor, then signal mProjectInited. Every step that needs the
 * project hangs off that condition via then(), including price text, layout ratios, preview
 * rendering, click listeners and the "next" check, and hops to main for view changes. Touches on a
 * drag area either slide the slip case or, without a horizontal drag, open the outer cover in the
 * editor.
 */
package de.brilaro.applib.eventbox.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.applib.eventbox.editor.EventBoxProject;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.AbsParcelableArgsUIS;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.editor_new.ActivityEditor;
import de.brilaro.cewe.applib.core.ui.task.editor_new.EditorGestureDetector;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.applib.core.ui.views.filepicker.PhotoBucket;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.applib.eventbox.R;
import de.brilaro.cewe.event_box.CWProjectEventBox;
import de.brilaro.cewe.event_box.EventBoxEditor;
import de.brilaro.cewe.event_box.ProjectDocumentEventBox;
import de.brilaro.cewe.grendelppm.PreviewWidget;
import de.brilaro.cewe.grendelppm.TextureViewWidget;
import de.brilaro.cewe.grendelppm.context.decoder.ImageInputDecoder;
import de.brilaro.cewe.grendelppm.context.style.RenderMode;
import de.brilaro.cewe.grendelppm.widget.WidgetGroup;
import de.brilaro.cewe.grendelppm.widget.WidgetProject;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.TriggerCondition;
import de.brilaro.core.lang.Pair;
import de.brilaro.projectmanager.meta.DTProjectStatus;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

/**
 * Overview screen of the EventBox flow. It shows the box view with the following side effects:
 *
 * <ul>
 *   <li>Run the project check on click on "next"</li>
 *   <li>Switch to Editor when tapping the face or the inside</li>
 *   <li>Drag the Schuber to open it</li>
 * </ul>
 */
public class UIS_EventBoxOverview extends AbsParcelableArgsUIS<Bundle> {

    /**
     * Bundle keys shared by createBundle, onCreate, onSaveInstanceState and
     * onRestoreInstanceState, so the same state can be read back whichever path filled the bundle.
     */
    private static final String STATE_ARTICLE_ID = "state_article_id";
    private static final String STATE_SELECTION_FIRST = "state_selection_first";
    private static final String STATE_SELECTION_SECOND = "state_selection_second";
    private static final String STATE_DESIGN = "state_design";
    private static final String STATE_PROJECT_ID = "state_project_id";

    /**
     * Editor over the project model; set together with mCurrentProject before mProjectInited is
     * signaled, so it can be read inside any then() callback.
     */
    private EventBoxEditor mEditor;
    private TextureViewWidget mOuterView;
    private TextureViewWidget mInnerView;
    private AppCompatImageView mSchuber;
    private ImageViewWithTransparency mBottomLeft;
    private ImageViewWithTransparency mBottomMid;
    private ImageViewWithTransparency mBottomRight;
    private ViewButtonNavigationBottomBar mBottomBar;
    private ConstraintLayout mFlap;
    private FrameLayout mContent;

    /**
     * Lazily merged pool of global and project data sources, built by ensureDsp on first use and
     * reused for the side-slice renders.
     */
    private DataSourcePool mDsp;
    private String mDesignId;
    /**
     * First member feeds the outer cover image area, second the inner one, matching the order
     * fetchProject reads them back in.
     */
    private Pair<Id, Id> mPhotos;
    private String mProjectId;
    private int mArticleId;
    private CWProjectEventBox mCurrentProject;

    /**
     * Signaled once mCurrentProject and mEditor are set; callbacks registered with then() are run
     * through Forked::forkRun, which is why they post view changes through main.
     */
    private TriggerCondition mProjectInited = new TriggerCondition(Forked::forkRun);
    /**
     * Signaled once the photo pair is known, whether it came from the arguments or from a loaded
     * project.
     */
    private TriggerCondition mPhotosProvided = new TriggerCondition(Forked::forkRun);

    /**
     * Shared between the gesture callbacks: reset on each touch start, set once a horizontal drag
     * passes the threshold, and read on release to tell a drag from a tap.
     */
    private AtomicBoolean mIsMovingSchuber = new AtomicBoolean(false);

    /**
     * Stays empty until the first drag, when it takes the slip case's drawing rect to compute the
     * leftmost translation.
     */
    private Rect mSchuberRect = new Rect();

    public UIS_EventBoxOverview(UIController controller) throws SwitchingException {
        super(controller);
    }

    /**
     * Create a bundled arguments for this uis
     * <p>
     * Warning: don't forget to include the project ID, as the project won't be available on later calls!
     */
    public static Bundle createBundle(UIController controller, int articleId, Pair<Id, Id> productphotos, String designId,
                                      String projectId) throws SwitchingException {
        // The article id is always stored. The photos are stored only when a pair is given, and
        // the design or project id may be null.
        Bundle bnd = new Bundle();
        bnd.putInt(STATE_ARTICLE_ID, articleId);

        if (productphotos != null) {
            bnd.putSerializable(STATE_SELECTION_FIRST, productphotos.getFirst());
            bnd.putSerializable(STATE_SELECTION_SECOND, productphotos.getSecond());
        }

        bnd.putString(STATE_DESIGN, designId);
        bnd.putString(STATE_PROJECT_ID, projectId);

        return bnd;
    }

    @Override
    protected void onCreate(Bundle p1) {
        // Bundle.get returns null for absent keys, so a Pair is always built, holding null members
        // when createBundle got no photos.
        init(p1.getInt(STATE_ARTICLE_ID),
                new Pair<Id, Id>((Id) p1.get(STATE_SELECTION_FIRST), (Id) p1.get(STATE_SELECTION_SECOND)),
                p1.getString(STATE_DESIGN), p1.getString(STATE_PROJECT_ID));
    }

    @Override
    public void onRestoreInstanceState(Bundle p1) {
        // The id goes into the field first: init keeps an already set mProjectId when its own
        // project_id argument is null, so a restored id still makes it load instead of create.
        mProjectId = p1.getString(STATE_PROJECT_ID);
        super.onRestoreInstanceState(p1);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle args = super.onSaveInstanceState();

        args.putInt(STATE_ARTICLE_ID, mArticleId);
        // Writes whatever pair is in mPhotos, which fetchProject replaces with the ids read from
        // the project's image areas.
        args.putSerializable(STATE_SELECTION_FIRST, mPhotos.getFirst());
        args.putSerializable(STATE_SELECTION_SECOND, mPhotos.getSecond());
        args.putString(STATE_DESIGN, mDesignId);

        // The id is saved only once a project exists; before that, no project id is written here.
        if (mCurrentProject != null) {
            // Save proj-id
            args.putSerializable(STATE_PROJECT_ID, mCurrentProject.getId());
        }

        return args;
    }

    /**
     * Actual init method
     */
    private void init(int article_id, Pair<Id, Id> product_photos, String design, String project_id) {
        // The up arrow is routed to the same handling as the back button.
        getActionbarConfigurator().setHierarchyUpAction(v -> dispatchBackButtonClick()).setTitle(R.string.mc_overview_title).apply();

        // Save initial vars (before anything asynchronous)
        mArticleId = article_id;
        // These fields must be set before fetchProject or initProject start, because both read
        // mArticleId, mPhotos and mDesignId on their forked threads.
        mPhotos = product_photos;
        mDesignId = design;

        if (project_id != null) {
            mProjectId = project_id;
        }

        // Enforce project existence
        if (mProjectId != null) {
            // Existing project
            fetchProject(mProjectId);
        } else {
            // Init new project from given product
            // Photos are given already
            mPhotosProvided.signal();

            // The photos are signaled before the project is created, since the arguments already
            // carry them.
            initProject();
        }

        // Basic UI
        View view = ViewGroup.inflate(this.getContext(), R.layout.eventbox_assistant_layout, null);
        addView(view);

        mContent = view.findViewById(R.id.assistant_content);
        mBottomBar = view.findViewById(R.id.assistant_bottom_bar);

        // Wraps the handler in a lambda, so the click always goes through onClickedNext, which
        // itself waits for the project.
        mBottomBar.setNextButtonClickListener(v -> { onClickedNext(); });
        mBottomBar.setNextButtonText(this.getContext().getString(R.string.button_done));
        mBottomBar.setNextButtonSubText(this.getContext().getString(R.string.nav_to_shoppingcart));

        // Content view
        ConstraintLayout content = (ConstraintLayout) ViewGroup.inflate(this.getContext(), R.layout.eventbox_overview, null);
        mContent.addView(content);

        // The slip case image, moved by the intro animation and by drags in initSchuberListener.
        mSchuber = content.findViewById(R.id.event_box_overview_mask);

        // Grab views
        mOuterView = content.findViewById(R.id.event_box_overview_outer);
        mInnerView = content.findViewById(R.id.event_box_overview_inner);
        mBottomLeft = content.findViewById(R.id.event_box_overview_inner_bottom_left);
        mBottomRight = content.findViewById(R.id.event_box_overview_inner_bottom_right);
        mBottomMid = content.findViewById(R.id.event_box_overview_inner_bottom_background);
        mFlap = content.findViewById(R.id.event_box_overview_flap_layout);

        // Set up bottom bar when the project is there
        mProjectInited.then(() -> {
            try {
                // Only the first article id of the project is priced and titled. getPriceText
                // returns a generic error string after three interrupted attempts, so this may be
                // that text.
                CharSequence price = getPriceText(getContext(), mCurrentProject.getArticleIds().get(0));
                String in = price.toString();
                QuantitativePriceDetails details = QuantitativePriceDetails.simplePrice(
                        ProjectSpecifics.getArticleTitle(getContext(), mCurrentProject.getArticleIds().get(0)),
                        in,
                        PriceDisclaimer.getPriceDisclaimer(getContext(), PriceDisclaimer.DisclaimerType.NORMAL,
                                true));

                // View updates are posted to main because this callback runs off the UI thread.
                main.runNow(() -> {
                    mBottomBar.setInfoText(in);
                    mBottomBar.setPopupView(details.getSimplePopupView(getContext()));
                    // The popup opens the price list for event box categories, preselecting the
                    // category of the project's first article.
                    mBottomBar.setPopupClickListener(v -> ProjectSpecifics.switchToUISPriceList(UIStates.UIDirection.Forward, UIController.getInstance(
                            getContext()), "Going to Pricelist", PriceListCategories.EVENTBOX.asList(), ArticleCategory.fromId(mCurrentProject.getArticleIds()
                            .get(0)), null));

                    // Price is ready
                    mBottomBar.showInfoIcon();
                });
            } catch (InterruptedException e) {
                // Interrupted, nothing to update
            }
        });

        mProjectInited.then(() -> {
            try {
                AbsApplicationCewe.setWorkingProject(this.getContext(), mCurrentProject);

                // Aspect ratio is width over height of the inner cover's single-page cut plane; a
                // 100 by 150 plane gives about 0.667.
                float aspectCover = mEditor.getModel().getPlane(GroupId.InnerCover, PlaneType.SinglePageCut).getWidth() / mEditor.getModel().getPlane(
                        GroupId.InnerCover, PlaneType.SinglePageCut).getHeight();
                float aspectOuter = mEditor.getModel().getPlane(GroupId.OuterCover, PlaneType.SinglePageCut).getWidth() / mEditor.getModel().getPlane(
                        GroupId.OuterCover, PlaneType.SinglePageCut).getHeight();
                // With this flap ratio the flap height later works out to one sixth of the view
                // height: inner_width / (aspectCover * 6) equals height / 6.
                float aspectFlap = aspectCover * 6;

                // Cloned from the inflated content so only the three ratios change. Each float
                // goes in as a ratio string, for example "0.6666667".
                ConstraintSet cs = new ConstraintSet();
                cs.clone(content);
                cs.setDimensionRatio(mInnerView.getId(), aspectCover + "");
                cs.setDimensionRatio(mOuterView.getId(), aspectOuter + "");
                cs.setDimensionRatio(mBottomMid.getId(), aspectFlap + "");

                int helper_view_id = R.id.helper_view;
                // The helper view is optional in the layout, so its ratio is set only when it is
                // present.
                if (content.findViewById(helper_view_id) != null) {
                    cs.setDimensionRatio(helper_view_id, aspectOuter + "");
                }

                // The slip case drawable is picked by article id here, off the UI thread; only the
                // resulting resource id is passed into the main block.
                int res_id = EventBoxProject.getSlipCaseRes(AbsApplicationCewe.getCeweResources(getContext()), mArticleId).getDrawableResId();
                main.runNow(() -> {

                    // The constraints are applied on the UI thread before the outer view's
                    // measured height is read below.
                    cs.applyTo(content);

                    mSchuber.setImageDrawable(this.getContext().getDrawable(res_id));

                    int height_dp = mOuterView.getMeasuredHeight();
                    // Example: measured height 600 and aspectOuter 0.5 give outer_width 300. With
                    // 20 dp being 40 px, the slip case travels to -340, fully past the box's left
                    // edge.
                    float outer_width = height_dp * aspectOuter;
                    float max_translation = -(outer_width + UIProperties.dipToPix(20));
                    initSchuberAnimation(max_translation);

                    // Rendering and slicing run on a forked thread; the main block that scheduled
                    // it goes on to attach the click listeners.
                    Forked.forkRun(() -> {

                        ensureDsp();

                        int width_dp = (int) outer_width;
                        Bitmap render = PreviewWidget.renderWidget(
                                getContext(),
                                width_dp,
                                height_dp,
                                new WidgetProject(new ImageInputDecoder(mDsp, false),
                                        RenderMode.getPreview(),
                                        new WidgetGroup(mCurrentProject.getModel().get().getGroup(GroupId.OuterCover)))
                                )
                                .getBitmap();

                        // Example: outer_width 300 and aspectCover 0.4 give inner_width 240, side
                        // strips of 30 px each, and a flap height of 240 / 2.4 = 100.
                        float inner_width = aspectCover * height_dp;
                        int side_width = (int) ((outer_width - inner_width) / 2.f);
                        int flap_height = (int) (inner_width / aspectFlap);
                        Bitmap leftBitMap = Bitmap.createBitmap(render, 0, 0, side_width, flap_height);
                        // The right strip starts at width_dp - side_width, so the two strips come
                        // from the outer cover's opposite edges.
                        Bitmap rightBitMap = Bitmap.createBitmap(render, width_dp - side_width, 0, side_width, flap_height);

                        Drawable drawable = getInsideGradient();
                        // Only the two slices are kept, so the full render is recycled once they
                        // are cut.
                        render.recycle();

                        // Slices, the inside gradient and the now visible flap views are put in
                        // place together on the UI thread.
                        main.runLater(() -> {
                            mBottomLeft.setImageBitmap(leftBitMap);
                            mBottomRight.setImageBitmap(rightBitMap);
                            mBottomMid.setImageDrawable(drawable);
                            makeBoxShadowVisible();
                        });

                    });

                    // The listeners are attached only after the project exists; editArea also
                    // waits on mProjectInited.
                    mOuterView.setOnClickListener(v -> {
                        editArea(GroupId.OuterCover);
                    });

                    mInnerView.setOnClickListener(v -> {
                        editArea(GroupId.InnerCover);
                    });

                });
                // Render widgets
                DataSourcePool dataSourcePool = DataSourcePool.merge(SourceManager.getDSP(), mCurrentProject.getDSPool());
                // Both previews use a pool merged from the global and project sources, built here
                // separately from mDsp.
                mOuterView.renderWidget(new WidgetProject(
                        new ImageInputDecoder(dataSourcePool, false),
                        RenderMode.getPreview(),
                        new WidgetGroup(mCurrentProject.getModel().get().getGroup(GroupId.OuterCover))
                ));
                mInnerView.renderWidget(new WidgetProject(
                        new ImageInputDecoder(dataSourcePool, false),
                        RenderMode.getPreview(),
                        new WidgetGroup(mCurrentProject.getModel().get().getGroup(GroupId.InnerCover))
                ));
            } catch (InterruptedException e) {
                // Interrupted, nothing to update
            }
        });

        // Set up right away, before the project is ready; a tap on the drag area goes through
        // editArea, which waits for the project.
        initSchuberListener(content);

    }

    private GradientDrawable getInsideGradient() {
        // Defaults used when the article has neither holiday category or when the category lookup
        // fails.
        int colorPos = this.getContext().getResources().getColor(R.color.white);
        int colorNeg = this.getContext().getResources().getColor(R.color.light_gray);

        try {
            List<ArticleCategory> categories = AbsApplicationCewe.getInstance(this.getContext()).getCeweResources().getArticleProvider()
                    .getArticleCategories(mArticleId);

            if (categories.contains(ArticleCategory.EventBoxValentinesDay)) {
                colorPos = Color.parseColor("#c30c15");
                colorNeg = Color.parseColor("#73000a");
            }
            // Checked after the first category, so an article in both ends up with this pair.
            if (categories.contains(ArticleCategory.EventBoxEaster)) {
                colorPos = Color.parseColor("#22BB3E");
                colorNeg = Color.parseColor("#1b8c30");
            }

        } catch (Exception e) {
            // Any failure is only logged; the default colors are kept.
            Log.e(UIS_EventBoxOverview.class.getName(), e.getMessage());
        }
        // Five colors spaced evenly from bottom to top: colorPos holds solid for the lower three
        // quarters and blends into colorNeg over the top quarter.
        return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{colorPos, colorPos, colorPos, colorPos, colorNeg});
    }

    private void redrawBitmaps() {
        // Sizes are taken from the laid-out views on the calling thread before forking, rather
        // than recomputed from the aspect ratios as init does.
        int w = mOuterView.getMeasuredWidth();
        int w_slice = mBottomLeft.getMeasuredWidth();
        int h_slice = mBottomLeft.getMeasuredHeight();
        int h = mOuterView.getMeasuredHeight();
        Forked.forkRun(() -> {

            ensureDsp();

            Bitmap render = PreviewWidget.renderWidget(
                    getContext(),
                    w,
                    h,
                    new WidgetProject(new ImageInputDecoder(mDsp, false),
                            RenderMode.getPreview(),
                            new WidgetGroup(mCurrentProject.getModel().get().getGroup(GroupId.OuterCover)))
                    )
                    .getBitmap();
            // Each strip is as wide and tall as the left bottom view, cut from the left edge and
            // from w - w_slice on the right. Only the strips are updated; the middle gradient and
            // visibility stay as init left them.
            Bitmap leftBitMap = Bitmap.createBitmap(render, 0, 0, w_slice, h_slice);
            Bitmap rightBitMap = Bitmap.createBitmap(render, w - w_slice, 0, w_slice, h_slice);
            render.recycle();
            main.runLater(() -> {
                mBottomLeft.setImageBitmap(leftBitMap);
                mBottomRight.setImageBitmap(rightBitMap);
            });
        });
    }

    private void ensureDsp() {

        // Needs mCurrentProject to be set, so it is only called from paths that run after the
        // project exists.
        if (mDsp != null) {
            return;
        }

        // Merge global and project data sources
        mDsp = DataSourcePool.merge(SourceManager.getDSP(), mCurrentProject.getDSPool());
    }

    private void initSchuberListener(View content) {

        EditorGestureDetector detector = new EditorGestureDetector(new EditorGestureDetector.EditorGestureListener() {

            // Starting value, replaced on the first drag once the slip case's drawing rect is
            // known.
            float min = 250;
            AtomicBoolean mIsOpening = new AtomicBoolean(false);

            @Override
            public void onDrag(float delta_x, float delta_y) {

                // Movement is only treated as a drag after a step wider than 5 px; once set, the
                // flag stays on until the next onStart.
                if (Math.abs(delta_x) > 5) {
                    mIsMovingSchuber.set(true);
                }

                // The direction of the latest step decides where the slip case settles on release:
                // leftward opens it, rightward closes it.
                mIsOpening.set(delta_x < 0);

                // Get min translation if unset
                if (mSchuberRect.isEmpty()) {
                    // If the drawing rect comes back empty, this is tried again on the next drag.
                    mSchuber.getDrawingRect(mSchuberRect);
                    // Negation because translation to left
                    min = -(mSchuberRect.right - mSchuberRect.left + UIProperties.dipToPix(20));
                }

                // Move Slipcase
                if (mIsMovingSchuber.get()) {
                    // Cancelling first stops the delayed intro animation, or a previous settle
                    // animation, from fighting the finger.
                    mSchuber.animate().cancel();
                    // Clamped to [min, 0]. With min -340, a result of -400 becomes -340, 15
                    // becomes 0, and -120 stays.
                    float translation = mSchuber.getTranslationX() + delta_x;
                    mSchuber.
                            setTranslationX(translation < min ? min : translation > 0 ? 0 : translation);
                }
            }

            @Override
            public void onDone() {
                // A touch that never passed the drag threshold counts as a tap and opens the outer
                // cover in the editor.
                if (!mIsMovingSchuber.get()) {
                    editArea(GroupId.OuterCover);
                } else {
                    // Move slipcase to final position
                    mSchuber.animate().translationX(mIsOpening.get() ? min : 0);
                    // View.animate() returns the same animator each time, so the 2000 ms delay
                    // from initSchuberAnimation would otherwise still apply. The duration and
                    // interpolator set there are kept.
                    mSchuber.animate().setStartDelay(0);
                    mSchuber.animate().start();
                }
            }

            @Override
            public void onClick(MotionEvent e) {
            }

            @Override
            public void onStart(MotionEvent e) {
                mIsMovingSchuber.set(false);
            }

            @Override
            public void onZoom(float base_radius, float pivot_x, float pivot_y) {

            }

        });

        // The listener consumes every event on the drag area, so the detector sees the whole
        // gesture.
        content.findViewById(R.id.event_box_overview_draglistener).setOnTouchListener(((v, event) -> {
            detector.onMotionEvent(event);
            return true;
        }));
    }

    private void makeBoxShadowVisible() {
        mBottomLeft.setVisibility(View.VISIBLE);
        mBottomMid.setVisibility(View.VISIBLE);
        mBottomRight.setVisibility(View.VISIBLE);
        mFlap.setVisibility(View.VISIBLE);
    }

    /**
     * An intro that slides the slip case open after a 2 s delay, over 1 s, slowing toward the end.
     * These settings stay on the view's shared animator for later animations.
     */
    private void initSchuberAnimation(float max_translation) {
        mSchuber.animate().translationX(max_translation);
        mSchuber.animate().setInterpolator(new DecelerateInterpolator(2));
        mSchuber.animate().setStartDelay(2000);
        mSchuber.animate().setDuration(1000);
        mSchuber.animate().start();
    }

    /**
     * Called when UIS is created with a projectID to start editing an existing one.
     * <p>
     * If the project can't be found and no product is given to create a new one, an exception will be thrown.
     */
    private void fetchProject(String project_id) {
        // Enforce project existence
        Forked.forkRunIgnoreInterrupt(() -> {

            // Init existing project
            Result<CWProjectEventBox, DSErr> current = AbsApplicationCewe.getWorkspace(this.getContext()).load(CWProjectEventBox.class, project_id);
            // On success, all project-derived fields are set before the two signals, and
            // mProjectInited is signaled last so its callbacks see a complete state.
            if (current.isOk()) {
                mCurrentProject = current.get();
                // Init data-related vars

                ProjectDocumentEventBox model = mCurrentProject.getModel().get();

                mEditor = new EventBoxEditor(model);

                // Collect original photos
                Id photo1 = mEditor.getImageArea(GroupId.OuterCover).getAbstraction(AreaImage.class).getImage();
                Id photo2 = mEditor.getImageArea(GroupId.InnerCover).getAbstraction(AreaImage.class).getImage();
                // Only the first article id is used for this screen.
                mArticleId = mCurrentProject.getArticleIds().get(0);
                mDesignId = model.getDesign();
                mPhotos = new Pair<>(photo1, photo2);

                mPhotosProvided.signal();

                // Finally signal that all relevant vars for the UI are set up
                mProjectInited.signal();
            } else {
                // Create a new project if there is a product to start it from
                if (mArticleId != 0 && mPhotos != null) {
                    mPhotosProvided.signal();
                    initProject();
                } else {
                    // Thrown on the forked thread, not to the caller of fetchProject.
                    throw new RuntimeException("Could neither find existing project nor create a new one");
                }
            }
        });
    }

    /**
     * Create a new project from pre-calculated product. Use
     * {@link UIS_EventBoxOverview#createBundle(UIController, int, Pair, String, String)} to create the bundle correctly.
     */
    private void initProject() {
        // Init new project if there was no existing id to load
        Forked.forkRunIgnoreInterrupt(() -> {
            try {
                // Create project
                mCurrentProject = AbsApplicationCewe.getWorkspace(this.getContext())
                        .create(CWProjectEventBox.class, UtilProject.getProjectName(getContext()), DTProjectStatus.ProjectStatus.Normal).get();
                // The empty model is built from the saved article id, design and photo pair and
                // stored in the new project's data.
                ProjectDocumentEventBox model = EventBoxProject.createEmptyProject(this.getContext(), mArticleId, mDesignId, mCurrentProject.getData(),
                        mPhotos
                                .getFirst(),
                        mPhotos.getSecond());

                // Init model
                mEditor = new EventBoxEditor(model);
                // Set model data
                mCurrentProject.setModel(model);

                // Save project
                EventBoxProject.saveProject(this.getContext(), mCurrentProject);
                // Add photos
                PhotoBucket bucket = new PhotoBucket(mCurrentProject);
                // Both photos are added to the project's photo bucket, which is then written out.
                bucket.add(mPhotos.getFirst());
                bucket.add(mPhotos.getSecond());
                bucket.writeToFile();

                // Signaled only after the project is saved and its photos written.
                mProjectInited.signal();
            } catch (Throwable t) {
                // Interrupt.rethrow gets the first chance at the throwable; anything it lets
                // through is wrapped and rethrown on the forked thread.
                Interrupt.rethrow(t);
                throw new RuntimeException(t);
            }
        });
    }

    /**
     * Runs the project check; opens the editor on the first issue, otherwise adds the project to the cart and
     * switches to the shopping cart.
     */
    private void onClickedNext() {
        mProjectInited.then(() -> {

            UtilProject.runProjectCheck(this.getContext(), mCurrentProject, d -> {
                        // The editor opens on the group of the first reported issue only.
                        ActivityEditor.startActivity(getContext(), mCurrentProject.getId(), d.get(0).getGroupId(), null);
                    }, () -> {

                        // Adding to the cart runs on a forked thread; the screen switch is then
                        // posted to the UI thread. If the thread is interrupted, the add and the
                        // switch are dropped without notice.
                        Forked.forkRun(() -> {
                            try {
                                AbsApplicationCewe.getMCart(this.getContext()).addProject(mCurrentProject.getId());

                                main.runNow(() -> {
                                    UIStates.setGoing(UIStates.UIDirection.Forward, UIController.getInstance(getContext()), () -> new UIS_Shoppingcart<>(
                                            (UIController) mController));
                                });

                            } catch (InterruptedException e) {
                            }
                        });
                    }
                    , () -> {
                    });

        });
    }

    @Override
    public void activityOnResume() {
        // While the project is still loading, the init path renders the views once it is ready;
        // otherwise the previews and side slices are re-rendered to pick up changes from the editor.
        if (!mProjectInited.isSignaled()) {
            return;
        }
        // The previews are rebuilt with a fresh merged pool, and redrawBitmaps then re-cuts the
        // side strips from the current outer cover.
        DataSourcePool dataSourcePool = DataSourcePool.merge(SourceManager.getDSP(), mCurrentProject.getDSPool());

        mOuterView.renderWidget(new WidgetProject(
                new ImageInputDecoder(dataSourcePool, false),
                RenderMode.getPreview(),
                new WidgetGroup(mCurrentProject.getModel().get().getGroup(GroupId.OuterCover))
        ));
        mInnerView.renderWidget(new WidgetProject(
                new ImageInputDecoder(dataSourcePool, false),
                RenderMode.getPreview(),
                new WidgetGroup(mCurrentProject.getModel().get().getGroup(GroupId.InnerCover))
        ));
        redrawBitmaps();
    }

    /**
     * Start the Editor for a group area
     */
    private void editArea(GroupId area) {
        // Waits for mProjectInited, since the editor is started with the project's id.
        mProjectInited.then(() -> {
            ActivityEditor.startActivity(getContext(), mCurrentProject.getId(), area, null);
        });
    }

    protected CharSequence getPriceText(Context c, int article_id) {
        // Up to three attempts, retrying only on interruption. For example, two interruptions then
        // a result returns the price on the third try. Other exceptions from getPrice propagate.
        int attempts = 0;
        while (attempts < 3) {
            try {
                return UtilProductInfo
                        .getPrice(article_id, false, c, AbsApplicationCewe.getCeweResources(c).getArticleProvider(), true);
            } catch (InterruptedException e) {
                attempts++;
            }
        }
        // Reached only after three interrupted attempts.
        return c.getString(R.string.price_calculation_generic_error);
    }
}
