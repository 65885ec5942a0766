/*
 * Extends the generic project edit engine with card rules. It decides which dropped content a card
 * page accepts, applies designs and backgrounds off the main thread, and draws tappable on-page
 * buttons. Dropped content enters through setContent. Designs go to setDesign, and backgrounds go
 * to setBackgrounds or to a marked text area. Fonts and images pass to the superclass only after
 * the page's design doc allows them. setDesign and setBackgrounds each hold their own FlatLock
 * until their background work ends, so a request made while one runs is dropped. Buttons must be
 * sized by computeSize before draw, and drawn before contains can hit them.
 */
package de.brilaro.cewe.applib.card.ui.task.editor.engines;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.RectF;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.androidstandard.progress.ViewProgressTaskList;
import de.brilaro.android.core.utils.Destroyables;
import de.brilaro.android.sourcemanager.DefaultSourceNameProvider;
import de.brilaro.cewe.applib.card.R;
import de.brilaro.cewe.applib.card.ui.task.editor.bars.DnD.DnDIHandlerDesign;
import de.brilaro.cewe.applib.card.ui.task.editor.util.Utils;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.CWInternetErrorCallback;
import de.brilaro.cewe.applib.core.ui.model.FontSettings;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AbsAdapterBackgrounds;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AdapterBackgrounds;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.HistoryAction;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.SnapController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.ImagePreviewsCallbacks;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.PEE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectEditEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewDragTargets;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.card.CardEditor;
import de.brilaro.cewe.card.ProjectDocumentCard;
import de.brilaro.cewe.resources.CWColor;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaBase;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.lang.Function;
import de.brilaro.core.log.Log;
import de.brilaro.core.math.Vec2f;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import std.Err;
import std.Optional;
import std.concurrent.Exec;
import std.concurrent.FlatLock;
import std.concurrent.Task;
import std.datasource.abstractions.dao.Id;

/**
 * Most decisions below ask mCardEditor about the engine's current project group: whether it is
 * real, whether it has a design, and which duplex article exists.
 */
public class PEE_CeweCard extends PEE_Cewe {
    /**
     * Answers per-group design and real-group questions and gives the duplex article id. Its
     * document also serves as the monitor for background edits of the card.
     */
    CardEditor mCardEditor;
    /**
     * Collects the futures started by setBackground.
     */
    Destroyables mDestroyables = new Destroyables();
    /**
     * Optional host listener for card events; it may be null, so each use below checks it first.
     */
    CardSpecificCallbacks mCardCallbacks;
    /**
     * Built once in the constructor; draws and hit-tests the duplex offer buttons.
     */
    private PTE_CeweCard.ExtraButtons mExtraButtons;
    /**
     * Held from setDesign's submission until its future finishes. A failed tryLock makes setDesign
     * return at once without running its onDone.
     */
    private FlatLock setDesignLock = new FlatLock();
    /**
     * Held while setBackgrounds runs and released on the main thread in the finally of its
     * completion handler.
     */
    FlatLock mSetBackgroundLock = new FlatLock();


    /**
     * mExtraButtons is built last because MyExtraButtons reads mCardEditor and the controller
     * while it builds its buttons.
     */
    public PEE_CeweCard(UIController uiController, ImageController imageController, int outsideToolOffset, float toolRadius, AreaHelper areaHelper, CardEditor cardEditor, SnapController mSnapController, ImagePreviewsCallbacks mImagePreviewsCallbacks) {
        super(uiController, uiController.getGraphicsForEngines(), imageController, outsideToolOffset, toolRadius, areaHelper, mSnapController, mImagePreviewsCallbacks);
        this.mCardEditor = cardEditor;
        mExtraButtons=new MyExtraButtons();
    }

    /**
     * The || short-circuits, so the extra buttons are drawn only when the superclass draw returns
     * false. The result is true if either side drew something.
     */
    @Override
    protected boolean drawViewToolCustom(Canvas c, boolean viewTool) {
        return super.drawViewToolCustom(c, viewTool) || mExtraButtons.drawButtons(c);
    }

    /**
     * Runs the background change on the GCD queue and returns a future holding the ids of the new
     * areas. The future is also registered with mDestroyables.
     */
    @Override
    protected ListenableFuture<List<String>> setBackground(final Object bg, final RectF plane) {
        Object lock = new Object();
        synchronized (lock) {
            ListenableFuture<List<String>> ret = GCD.submit("setBackground", new Callable<List<String>>() {
                @Override
                public List<String> call() throws Exception {
                    return setBackgroundSync(bg, plane);
                }
            });
            mDestroyables.addFuture(ret);
            return ret;
        }

    }

    /**
     * Synchronous variant called from the GCD task; it targets the engine's current project group.
     */
    protected List<String> setBackgroundSync(final Object bg, final RectF plane) {
        return setBackgroundSyncForGroup(bg, getProjectGroupId());
    }

    /**
     * Sets a production background only on groups without a design, while holding the document
     * monitor. bg must be an IBackground, or the cast throws ClassCastException. Returns a list
     * with the new area's id, or an empty list when the group has a design or
     * setProductionBackground returns null.
     */
    private List<String> setBackgroundSyncForGroup(final Object bg, final GroupId groupId) {
        synchronized(mCardEditor.getDocument()) {
            if (mCardEditor.getDesign(groupId) == null) {
                AbsAdapterBackgrounds.IBackground bc = (AbsAdapterBackgrounds.IBackground) bg;
                AreaBase oAreaBase = mCardEditor.setProductionBackground(groupId, bc.getUri());
                List<String> ret = new ArrayList<>();
                if (oAreaBase == null) {
                    return ret;
                }

                ret.add(oAreaBase.getArea().getId());
                return ret;
            }
            return new ArrayList<>();
        }

    }

    public PTE_CeweCard.ExtraButtons getExtraButtons() {
        return mExtraButtons;
    }


    public synchronized void setCardCallbacks(CardSpecificCallbacks cardCallbacks) {
        mCardCallbacks = cardCallbacks;
    }

    protected void onChangeArticleId() {
        if (mCardCallbacks != null) {
            mCardCallbacks.onModelChanged();
            mCardCallbacks.makeUndoSnapshot(HistoryAction.ADD_PAGES);
        }
    }

    /**
     * Checks content in a fixed order: dropped designs first, then a refusal on groups that are
     * not real, then backgrounds, then the design-group gates, and last the superclass. Returning
     * true means the drop was taken, not that its work has finished.
     */
    @Override
    public boolean setContent(final Object content, final Vec2f relPosInGroup, final IProjectEditEngine.OnSetContentListener onSetContentListener) {

        // Handled before the real-group check, so a design can be dropped on any group. The work
        // is asynchronous, and the runnable runs only once the design has been applied.
        if (content instanceof DnDIHandlerDesign.DropDesign) {
            setDesign(((DnDIHandlerDesign.DropDesign) content).designId, new Runnable() {
                @Override
                public void run() {
                    // Reloads the model so views see the new design, then reports the change with
                    // no single area id.
                    if (mCardCallbacks != null) {
                        mCardCallbacks.onDesignSet(((DnDIHandlerDesign.DropDesign) content).designId);
                    }
                    mCardEditor.setModel(mCardEditor.getDocument());


                    if (onSetContentListener != null) {
                        onSetContentListener.onSetContent(Optional.none(), HistoryAction.SET_CONTENT);
                    }
                }
            });
            return true;
        }
        // On groups that are not real, everything except designs is refused.
        if (!mCardEditor.isRealGroup(getProjectGroupId())) {
            return false;
        }
        if (content instanceof AbsAdapterBackgrounds.IBackground) {
            // A non-null mSetContentSection means the drop landed on one of the section targets,
            // so setBackgrounds spreads the background over the matching pages.
            if (mSetContentSection != null) {
                setBackgrounds((AbsAdapterBackgrounds.IBackground) content, mSetContentSection, onSetContentListener);
                return true;
            } else {
                // Without a section, only a plain colour is accepted, and only as the background
                // of a marked area that has an AreaHtml abstraction.
                if (content instanceof AdapterBackgrounds.BackgroundColor) {
                    Area marked = getObjMarked();
                    if (marked == null) {
                        return false;
                    }
                    if (!marked.hasAbstraction(AreaHtml.class)) {
                        return false;
                    }

                    AreaHtml ta = marked.getAbstraction(AreaHtml.class);

                    ta.setBackgroundColor(((AdapterBackgrounds.BackgroundColor) content).getColor().getColor());

                    if (onSetContentListener != null) {
                        // Reports the recoloured area's id so the listener can record the change
                        // under SET_CONTENT.
                        onSetContentListener.onSetContent(Optional.some(ta.getArea().getId()), HistoryAction.SET_CONTENT);
                    }
                    return true;
                }
                return false;
            }
        }

        // On design groups, templates are refused. With nothing marked, only fonts and typed
        // virtual data objects pass, each gated by this page's design doc. With a marked area, all
        // content falls through to the superclass.
        if (mCardEditor.groupHasDesign(getProjectGroupId())) {
            if (content instanceof Template) {
                return false;
            }
            if (getObjMarked() == null) {
                if (!(content instanceof IProjectEditEngine.VirtualDataObjectWithType)) {
                    if (content instanceof FontSettings) {
                        Design d = mCardEditor.getDesign(getProjectGroupId());
                        // Design docs are indexed by logical page modulo 4, so logical page 6 uses
                        // doc 2. A font drop adds text only if that doc allows new text.
                        if (!d.getDesignDocs()[getProjectGroupId().getLogicalPageNumber() % 4].allowsNewText()) {
                            return false;
                        }
                        return super.setContent(content, relPosInGroup, onSetContentListener);
                    }
                    return false;

                }
                // Typed virtual data objects are gated by allowsNewImages on the same doc.
                Design d = mCardEditor.getDesign(getProjectGroupId());
                if (!d.getDesignDocs()[getProjectGroupId().getLogicalPageNumber() % 4].allowsNewImages()) {
                    return false;
                }
                return super.setContent(content, relPosInGroup, onSetContentListener);
            }

        }

        return super.setContent(content, relPosInGroup, onSetContentListener);
    }

    /**
     * Sets the design in the background and rescales the images of designed groups.
     */
    public void setDesign(final Id d, final Runnable onDone) {
        // A second call while a design is still being applied is dropped silently, and its onDone
        // never runs.
        if (!setDesignLock.tryLock()) {
            return;
        }

        ListenableFuture<Object> f = GCD.submit("setDesign", new Callable<Object>() {

            @Override
            public Object call() throws Exception {

                // The document monitor is held for the whole change, so other synchronized
                // document edits such as setBackgroundSyncForGroup wait until it ends.
                final ProjectDocumentCard doc = (ProjectDocumentCard) getData();
                synchronized (doc) {
                    // Kept so that a failure can roll the design back.
                    final String oldDesign = doc.getDesign(0);
                    try {
                        // Design slot 0 takes the last segment of the id. downloadRequirements
                        // fetches what the document now needs, and its first result is the design
                        // applied to the four card groups.
                        doc.setDesign(0, d.getLastSegment());
                        final Design design = Utils.downloadRequirements(mController, doc).get(0);
                        design.applyToPPM(doc, new GroupId[]{
                                GroupId.Exterior_Front0,
                                GroupId.Exterior_Back0,
                                GroupId.Interior_Back0,
                                GroupId.Interior_Front0
                        }, getProject().getData());

                        doc.setNonDefaultOrientation(false);

                        // Reloaded before the loop below, which asks mCardEditor which groups have
                        // a design.
                        mCardEditor.setModel(mCardEditor.getDocument());


                        // Only groups with a design have their images refitted. Empty image areas
                        // and areas carrying alternative production content markers are left
                        // unchanged.
                        for (Group g : getData().getGroups()) {
                            if (mCardEditor.getDesign(g.getId()) == null) {
                                continue;
                            }

                            for (Area area : g.getSortedAreas()) { //scale to fit

                                if (!area.hasAbstraction(AreaImage.class)) {
                                    continue;
                                }

                                if (area.getMarkers().get(Markers.Namespace.AREA_ALTERNATIVE_PRODUCTION_CONTENT).getSize() != 0) {
                                    continue;
                                }
                                if(!area.getAbstraction(AreaImage.class).isEmpty()){
                                // Refits the image through scale_cropCenter, using the preview
                                // size from mImagePreviewsCallbacks.
                                UtilWDYPPM.scale_cropCenter(mImagePreviewsCallbacks.getImageSizeOf(area), area.getAbstraction(AreaImage.class));
                                }

                            }
                        }
                        return null;
                    } catch (final Exception e) {
                        doc.setDesign(0, oldDesign);
                        mController.post(()->Dlg.fixShowError(mController.getContext(), new Err(new Throwable(), e), Optional.some(new DefaultSourceNameProvider()), Optional.some(new CWInternetErrorCallback())));
                        mCardEditor.setModel(mCardEditor.getDocument());
                        if (mCardCallbacks != null) {

                            mCardCallbacks.selectDesignInPicker(mCardEditor.getDesign(getProjectGroupId()));
                        }
                        throw e;
                    }
                }

            }
        });

        // onDone runs from onCompleted, while the lock is released in onFinished instead of
        // onCompleted.
        f.addCallback(new PostFutureCallback() {
            @Override
            protected void onCompleted(Object result) {
                super.onCompleted(result);
                if (onDone != null) {
                    onDone.run();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                setDesignLock.unlock();
            }

        });
        // Shows a progress indicator at once, which the user cannot cancel while the design is
        // applied.
        DefaultFutureManager.getInstance(mController.getContext()).prepare(f)
                .setCancelable(false)
                .setProgressDelay(0)
                .attach();

    }

    /**
     * Applies a background to the pages of the current card picked by section, as a background
     * task. Calls made while one is running are dropped. onDone gets no area id and runs on the
     * main thread after the work.
     */
    void setBackgrounds(final AbsAdapterBackgrounds.IBackground bg, final ViewDragTargets.DropSection section, final IProjectEditEngine.OnSetContentListener onDone) {
        if (!mSetBackgroundLock.tryLock()) {
            return;
        }
        Task task = Task.create(Exec.inBackground(), () -> {
                    // Index of the current card, at four logical pages per card; logical page 6
                    // gives card 1, whose groups getCardGroup builds below.
                    int pages = getProjectGroupId().getLogicalPageNumber() / 4;
                    List<ToApply> groupIds = new ArrayList<>(8);
                    switch (section) {
                        case APPLY_TO_CURRENT_PAGE:
                            // The current group only; the other sections take two inner groups,
                            // two outer groups or all four groups of the card.
                            groupIds.add(new ToApply(getProjectGroupId(), PlaneType.SinglePageBleed));
                            break;
                        case APPLY_TO_INNER_PAGES:
                            groupIds.add(new ToApply(GroupId.getCardGroup(pages, false, false), PlaneType.SinglePageBleed));
                            groupIds.add(new ToApply(GroupId.getCardGroup(pages, false, true), PlaneType.SinglePageBleed));
                            break;
                        case APPLY_TO_OUTER_PAGES:
                            groupIds.add(new ToApply(GroupId.getCardGroup(pages, true, false), PlaneType.SinglePageBleed));
                            groupIds.add(new ToApply(GroupId.getCardGroup(pages, true, true), PlaneType.SinglePageBleed));
                            break;
                        case APPLY_TO_ALL_PAGES:
                            groupIds.add(new ToApply(GroupId.getCardGroup(pages, false, false), PlaneType.SinglePageBleed));
                            groupIds.add(new ToApply(GroupId.getCardGroup(pages, false, true), PlaneType.SinglePageBleed));
                            groupIds.add(new ToApply(GroupId.getCardGroup(pages, true, false), PlaneType.SinglePageBleed));
                            groupIds.add(new ToApply(GroupId.getCardGroup(pages, true, true), PlaneType.SinglePageBleed));
                            break;
                        default:
                            throw new IllegalArgumentException("unsupported section: " + section.name());
                    }


                    // Groups without a design get a production background. Design groups take only
                    // colours, which go into text areas whose restrictions allow a variable
                    // background. Returning false marks a group that was skipped or failed.
                    Function<ToApply, Boolean> f = new Function<ToApply, Boolean>() {
                        @Override
                        public Boolean apply(ToApply toApply) {
                            GroupId groupId = toApply.group;
                            if (mCardEditor.groupHasDesign(groupId) == false) {
                                try {
                                    setBackgroundSyncForGroup(bg, groupId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return false;
                                }
                            } else {
                                CWColor color = null;
                                if (bg instanceof AdapterBackgrounds.BackgroundColorPicker) {
                                    color = ((AdapterBackgrounds.BackgroundColorPicker) bg).getColor();
                                } else if (bg instanceof AdapterBackgrounds.BackgroundColor) {
                                    color = ((AdapterBackgrounds.BackgroundColor) bg).getColor();
                                }
                                // Image backgrounds dropped on design groups are ignored.
                                if (color == null) {
                                    return false;
                                }

                                for (Area a : mCardEditor.getDocument().getGroup(groupId).getSortedAreas()) {
                                    if (a.hasAbstraction(AreaHtml.class) && a.getMarkerHelper().getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_CONTENT_VARIABLE_BACKGROUND)) {
                                        a.getAbstraction(AreaHtml.class).setBackgroundColor(color.getColor());
                                    }
                                }

                            }
                            return true;
                        }
                    };

                    // Blocks this background thread until every listed group is processed. Errors
                    // are only printed, so the completion handler and onDone still run.
                    try {
                        applyToEach(f, groupIds).get();

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }

                    return std.Result.none();
                }
        ).whenDone(Exec.inMain(), result -> {
            // Runs on the main thread. The finally releases mSetBackgroundLock even if a callback
            // throws.
            try {
                if (onDone != null) {
                    onDone.onSetContent(Optional.none(), HistoryAction.SET_CONTENT);
                }
                if (mCardCallbacks != null) {
                    mCardCallbacks.invalidateRenderEngine();

                }
                return std.Result.none();
            } finally {
                mSetBackgroundLock.unlock();
            }
        });
        // Shows the task in a progress dialog that the user cannot cancel.
        Dlg.showTask(mController.getContext(), Optional.none(), ViewProgressTaskList.TaskType.NOT_CANCELABLE, task);

    }

    /**
     * Two stacked on-page buttons shown on groups that are not real when a duplex article exists:
     * a text label with the price difference and a red button that converts the card. Drawing and
     * hit testing share the unrotated page space.
     */
    class MyExtraButtons implements PTE_CeweCard.ExtraButtons {

        /**
         * Null-filled array sized to the Button enum. It stays in place if building the real
         * buttons throws, and the loops that check for null skip its entries.
         */
        AButton[] mButtons = new AButton[PTE_CeweCard.ExtraButtons.Button.values().length];
        MyExtraButtons() {
            // Needed for the article base prices shown in the label text.
            CWResources res = mController.getCEWE().getModule(CWMResources.class).getFactory();
            try {
                // Index 0 is the label, with no symbol and no drawable, so it never takes clicks;
                // index 1 is MAKE_DUPLEX. The label shows the duplex base price minus the current
                // article's base price, formatted as money; for 4.99 and 2.99 it shows 2.00. The
                // label text is empty when there is no duplex article.
                mButtons = new AButton[]{
                        new OnPageButton(null, 0, mController.getResources().getString(R.string.editor_unlock_inside_pages_for_design_text,
                                mCardEditor.getDuplexArticle() != 0 ? Formatter.formatMoney(mController.getContext(), res.getArticleProvider().getArticleBasePrice(mCardEditor.getDuplexArticle()).subtract(res.getArticleProvider().getArticleBasePrice(mCardEditor.getDocument().getArticleIdAsInt()))) : ""),
                                () -> {
                                    GroupId groupId = getProjectGroupId();
                                    // Both buttons show only on a group that is not real and only
                                    // when a duplex article is available.
                                    return !mCardEditor.isRealGroup(groupId) && mCardEditor.getDuplexArticle() != 0;
                                },
                                () -> {

                                }, 300, true),
                        new OnPageButton(Button.MAKE_DUPLEX, R.drawable.btn_rounded_red, mController.getResources().getString(R.string.editor_unlock_inside_pages_for_design_button),
                                () -> {
                                    GroupId groupId = getProjectGroupId();
                                    return !mCardEditor.isRealGroup(groupId) && mCardEditor.getDuplexArticle() != 0;
                                },
                                () -> {

                                    // Switches the card to its duplex article, then notifies the
                                    // host and records an ADD_PAGES undo snapshot.
                                    mCardEditor.makeDuplex();
                                    onChangeArticleId();
                                }, 300, false)};

            } catch (EntityNotFoundException e) {
                // A missing article leaves the null-filled array in place.
                e.printStackTrace();
            }
            for (AButton b : mButtons) {
                if (b == null) {
                    continue;
                }
                // Starts every built button in the enabled state so that its drawable shows the
                // enabled look.
                b.setState(new int[]{android.R.attr.state_enabled});
            }
        }

        /**
         * Maps a view point into page space by dividing by the view scale and then undoing the
         * canvas rotation that drawButtons applies about the bleed centre. Returns the first
         * visible button whose last drawn rectangle holds the point, or null.
         */
        @Override
        public Button getButtonAt(float x, float y) {
            IMatrix iMatrix = mViewMatrix.getGraphics().createMatrix();
            float[] pts = new float[]{x / mViewMatrixS, y / mViewMatrixS};
            iMatrix.preRotate(-getProjectOrientation().getRotationDegree(), getFullRectBleed().centerX(), getFullRectBleed().centerY());
            iMatrix.invert(iMatrix);
            iMatrix.mapPoints(pts);
            for (int j = 0; j < mButtons.length; j++) {
                AButton b = mButtons[j];
                if (b == null || !b.isVisible()) {
                    continue;
                }

                if (b.contains(pts[0], pts[1])) {
                    // A hit on a button without a symbol ends the search with null instead of
                    // looking further.
                    if (b.getSymbol() == null) {
                        return null;
                    }
                    return b.getSymbol();
                }
            }
            return null;

        }

        /**
         * Applies the drawable state to the first button with this symbol.
         */
        @Override
        public void setButtonState(Button b, int[] enabled) {
            for (AButton bb : mButtons) {
                if (bb.getSymbol() == b) {
                    bb.setState(enabled);
                    return;
                }
            }
        }

        /**
         * Runs the click action of the first visible button with this symbol. The method is
         * synchronized on the MyExtraButtons instance, so clicks run one at a time.
         */
        @Override
        public synchronized void onClickButton(Button b) {
            for (AButton bb : mButtons) {
                if (bb.getSymbol() == b && bb.isVisible()) {

                    Log.d(getClass(), "Click on " + b.name());
                    bb.onClick();
                    return;
                }
            }
        }

        /**
         * Draws the visible buttons centred horizontally on the cut rect and returns whether any
         * was drawn. The finally restores the canvas state saved at the start.
         */
        @Override
        public boolean drawButtons(Canvas canvas) {
            // Buttons are laid out vertically centered on the cut rect, in the unrotated page orientation.
            try {
                canvas.save();
                float vp =mViewMatrixS;
                canvas.scale(vp, vp);
                canvas.rotate(-getProjectOrientation().getRotationDegree(), getFullRectBleed().centerX(), getFullRectBleed().centerY());
                float w = getFullRectCut().width();
                float h = getFullRectCut().height();

                int pad = UIProperties.GetPadding();
                // Maximum width is two thirds of the cut width for a landscape cut in default
                // orientation, otherwise two thirds of the cut height. A 300 by 200 cut and a 200
                // by 300 cut both give 200.
                int width = (int) ((w > h && getProjectOrientation() == UtilWDYPPM.Orientation.DEFAULT ? getFullRectCut().width() : getFullRectCut().height()) * 2.f / 3.f);
                boolean vdrawn = false;
                int hsum = 0;
                float[] ws = new float[mButtons.length];
                float[] hs = new float[mButtons.length];
                for (int j = 0; j < mButtons.length; j++) {
                    AButton b = mButtons[j];
                    if (b == null || !b.isVisible() || !(b instanceof OnPageButton)) {
                        continue;
                    }
                    b.setMaxWidth(width);
                    // One padding is added before the first measured button, which matches the gap
                    // drawn after index 0 below.
                    if (hsum == 0) {
                        hsum += pad;
                    }
                    // computeSize also stores the size that draw uses for the drawable bounds, so
                    // it must run before draw.
                    Vec2f s = b.computeSize();


                    hsum += s.y;
                    ws[j] = s.x;
                    hs[j] = s.y;

                    vdrawn = true;
                }
                // With padding 10 and heights 40 and 60, hsum is 110, so the stack starts 55 above
                // the cut centre.
                float y = getFullRectCut().centerY() - hsum / 2;

                for (int j = 0; j < mButtons.length; j++) {
                    AButton b = mButtons[j];
                    // A zero width marks a button skipped in the measuring pass.
                    if (ws[j] == 0) {
                        continue;
                    }
                    b.draw(canvas, getFullRectCut().centerX() - (ws[j] / 2), y);
                    if (j == 0) {
                        // Adds the gap after the label slot.
                        y = y + pad;
                    }
                    y = y + hs[j];

                }
                return vdrawn;
            } finally {
                canvas.restore();
            }


        }

        /**
         * Button contract used by MyExtraButtons; coordinates are in the scaled and rotated page
         * space that drawButtons sets up.
         */
        abstract class AButton {
            abstract void draw(Canvas c, float x, float y);

            abstract void setState(int[] state);


            abstract boolean contains(float pX, float pY);

            abstract Vec2f computeSize();

            abstract void onClick();

            abstract boolean isVisible();

            abstract Button getSymbol();

            abstract void setMaxWidth(int i);
        }

        /**
         * Text button with an optional drawable background. Its text is laid out by a StaticLayout
         * that setMaxWidth rebuilds.
         */
        class OnPageButton extends AButton {

            Drawable drawable;


            /**
             * Top-left corner of the last draw, used by contains. It starts at negative infinity,
             * so contains returns false until the button is drawn.
             */
            Vec2f lastPosition;
            Vec2f computedSize;
            /**
             * Called on every visibility check, so visibility follows the current group.
             */
            Callable<Boolean> isVisible;
            StaticLayout textLayout;
            Button symbol;
            TextPaint textPaint;
            String textToShow;
            Runnable onClick;
            boolean useMaxSpace;


            /**
             * A drawable id of 0 means no background, and the text keeps the paint's default
             * colour. With a drawable, the text is white.
             */
            OnPageButton(Button symbol, int drawable, String text, Callable<Boolean> isVisible, Runnable onClick, int maxWidth, boolean useMaxSpace) {
                super();
                this.drawable = drawable == 0 ? null : mController.getResources().getDrawable(drawable);
                this.textToShow = text;
                this.onClick = onClick;


                textPaint = new TextPaint();
                if (drawable != 0) {
                    textPaint.setColor(0xffffffff);
                }

                textPaint.setTextSize(UIProperties.dipToPix(32.f, 16.f));

                textPaint.setAntiAlias(true);
                textPaint.setFlags(textPaint.getFlags() | Paint.LINEAR_TEXT_FLAG);
                textPaint.setTextAlign(Paint.Align.LEFT);

                this.lastPosition = new Vec2f(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
                this.computedSize = new Vec2f(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
                this.isVisible = isVisible;
                this.symbol = symbol;
                this.useMaxSpace = useMaxSpace;
                // Initial layout built from maxWidth; drawButtons replaces it through setMaxWidth
                // before measuring.
                this.textLayout = new StaticLayout(text, 0, text.length(), textPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.f, 0, false);
            }

            /**
             * Draws each layout line on its own, centred by its measured width. The baseline sits
             * four paddings below the top, plus the line's layout top, plus the first line's text
             * height.
             */
            @Override
            void draw(Canvas c, float x, float y) {

                if (drawable != null) {
                    // The bounds come from computedSize, so computeSize must already have run.
                    drawable.setBounds(new Rect((int) x, (int) y, (int) (x + computedSize.x), (int) (y + computedSize.y)));


                    drawable.draw(c);
                }
                int ht = 0;
                for (int j = 0; j < textLayout.getLineCount(); j++) {
                    Rect r = new Rect();
                    textLayout.getLineBounds(j, r);

                    String z = textToShow.substring(textLayout.getLineStart(j), textLayout.getLineEnd(j));
                    Rect mTextBounds = new Rect();
                    textPaint.getTextBounds(z, 0, z.length(), mTextBounds);
                    if (j == 0) {
                        ht = mTextBounds.height();
                    }


                    c.drawText(z, x + ((computedSize.x - mTextBounds.width()) / 2), y + UIProperties.GetPadding() * 4 + r.top + ht, textPaint);
                }
                lastPosition = new Vec2f(x, y);
            }

            @Override
            void setState(int[] state) {
                if (drawable != null) {
                    drawable.setState(state);
                }
            }

            /**
             * Buttons without a drawable, such as the label, never report a hit. The rectangle is
             * half-open, so its right and bottom edges fall outside.
             */
            @Override
            boolean contains(float pX, float pY) {
                if (drawable == null) {
                    return false;
                }
                return (pX >= lastPosition.x && pY >= lastPosition.y && pX < lastPosition.x + computedSize.x && pY < lastPosition.y + computedSize.y);
            }

            /**
             * Unions the layout's line bounds after shifting them so the first line's top is zero,
             * then adds four paddings on each side, the same four paddings draw offsets the text
             * by. A layout 150 wide with lines spanning 0 to 40 and padding 5 gives 190 by 80.
             */
            @Override
            Vec2f computeSize() {

                Rect r = null;
                int y = 0;
                for (int j = 0; j < textLayout.getLineCount(); j++) {
                    Rect r1 = new Rect();
                    textLayout.getLineBounds(j, r1);

                    String z = textToShow.substring(textLayout.getLineStart(j), textLayout.getLineEnd(j));

                    Rect mTextBounds = new Rect();
                    textPaint.getTextBounds(z, 0, z.length(), mTextBounds);
                    if (r == null) {
                        y = -r1.top;
                    }
                    r1.top += y;
                    r1.bottom += y;
                    if (r == null) {
                        r = r1;
                        continue;
                    }

                    r.right = Math.max(r.right, r1.right);
                    r.bottom = r1.bottom;
                    r.left = Math.min(r.left, r1.left);
                }

                return computedSize = new Vec2f(r.width() + UIProperties.GetPadding() * 8, r.height() + UIProperties.GetPadding() * 8);
            }

            @Override
            void onClick() {
                Log.d(getClass(), "onClick " + Thread.currentThread().getId());
                onClick.run();
            }

            /**
             * Checked exceptions from the callable are rethrown unchecked.
             */
            @Override
            boolean isVisible() {
                try {
                    return isVisible.call();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            Button getSymbol() {
                return symbol;
            }

            /**
             * Without useMaxSpace, the width is capped at 1.2 times the single-line text width.
             * Text 150 wide with a limit of 200 gives 180, and text 200 wide gives 200. The layout
             * is rebuilt with includepad set to true.
             */
            @Override
            void setMaxWidth(int i) {
                if (!useMaxSpace) {
                    Rect mTextBounds = new Rect();
                    textPaint.getTextBounds(textToShow, 0, textToShow.length(), mTextBounds);
                    i = Math.min((int) ((double) mTextBounds.width() * 1.2), i);
                }
                this.textLayout = new StaticLayout(textToShow, 0, textToShow.length(), textPaint, i, Layout.Alignment.ALIGN_NORMAL, 1.f, 0, true);
            }
        }
    }

    /**
     * Card events that the engine reports to its host: model changes, undo snapshots after article
     * changes, render invalidation after backgrounds, picker reselection after a failed design,
     * and the id of an applied design.
     */
    public interface CardSpecificCallbacks {
        void makeUndoSnapshot(HistoryAction historyAction);

        void invalidateRenderEngine();

        void selectDesignInPicker(Design d);

        void onModelChanged();

        public void onDesignSet(Id designId);

    }


}
