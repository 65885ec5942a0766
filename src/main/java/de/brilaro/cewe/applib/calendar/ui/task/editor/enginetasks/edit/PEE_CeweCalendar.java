/*
 * Edits calendar projects on top of the shared edit engine, adding stylesheet backgrounds, SVG
 * design templates and text-style lookup. A background names a stylesheet and is applied through
 * the calendar model editor to the current group or to all groups, after which every area id is
 * returned for invalidation. A dropped design document goes from setContent through
 * getToAppliesForContent to applyToEachWithDependency, which calls setDesign once per target
 * group. setDesign applies the template and stylesheet under the document monitor, with a FlatLock
 * letting only one application run, and it rolls back the group's design entry on failure.
 * Callbacks then mark objects dirty and report the history action.
 */
package de.brilaro.cewe.applib.calendar.ui.task.editor.enginetasks.edit;

import android.graphics.Color;

import com.brilaro.wdg.FontFamily;
import com.brilaro.wdg.FontStyle;
import com.brilaro.wdg.ITypeface;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.Scalar;
import com.brilaro.wdg.TextStyle;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.sourcemanager.DefaultSourceNameProvider;
import de.brilaro.cewe.applib.calendar.ui.task.editor.adapter.AdapterCalendarColorSchemes;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.CWInternetErrorCallback;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AbsAdapterBackgrounds;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.HistoryAction;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.SnapController;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.DnDTransferableDesignStyle;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.ImagePreviewsCallbacks;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.PEE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectEditEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.ISelectionFilter;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewDragTargets;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.calendar.CalendarEditor;
import de.brilaro.cewe.calendar.ProjectDocumentCalendar;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.DesignDefinition;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.cewe.svg_designs.CalendarDesign;
import de.brilaro.cewe.svg_designs.CalendarDesignFactory;
import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.cewe.svg_designs.collection.DesignCollection;
import de.brilaro.cewe.svg_designs.collection.DesignCollectionFactory;
import de.brilaro.cewe.svg_designs.elements.DesignDocument;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaSVG;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.core.concurrent.FutureCallback;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.ListenableFutureTask;
import de.brilaro.core.log.Log;
import de.brilaro.core.math.Vec2f;
import de.brilaro.svg.SVGDocument;
import de.brilaro.svg.SVGElement;
import de.brilaro.svg_binding.SVGInputBinding;
import de.brilaro.wdg.android.AndroidGraphics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import std.Err;
import std.Optional;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.FlatLock;
import std.datasource.DS;
import std.datasource.DSErr;

public class PEE_CeweCalendar extends PEE_Cewe {
    /**
     * Calendar model editor shared by background and design changes; setDesign rebinds it to the
     * current document before each use.
     */
    private CalendarEditor mModelEditor;
    /**
     * Starts true and is cleared by the constructor when the customization module reports either
     * of two specific customizations.
     */
    private boolean addCopyrightToCalendars = true;
    /**
     * Guards setDesign so that only one design application runs at a time; extra calls while one
     * is running fail rather than being queued.
     */
    private FlatLock setDesignLock = new FlatLock();

    public PEE_CeweCalendar(UIController context, ImageController imageController, int magnifierOffsetPx, float magnifierRadiusPx, AreaHelper areaHelper, CalendarEditor mModelEditor, SnapController snapController, ImagePreviewsCallbacks imagePreviewsCallbacks) {
        super(context,
                context.getGraphicsForEngines(),
                imageController,
                magnifierOffsetPx,
                magnifierRadiusPx,
                areaHelper,
                snapController,
                imagePreviewsCallbacks);
        this.mModelEditor = mModelEditor;
        CWMCustomization cwmCustomisation = context.getCEWE().getModule(CWMCustomization.class);
        if (cwmCustomisation.isCustPixum() || cwmCustomisation.isCustKruidvat()) {
            addCopyrightToCalendars = false;
        }
    }

    @Override
    protected ListenableFuture<List<String>> setBackground(final Object backgroundObject, final RectF plane) {

        // The body runs as a queued task, and its list of area ids is the future's result.
        return GCD.submit("setBackground", () -> {
            String name;
            boolean forAllGroups;
            // Two background kinds are accepted, and each supplies a stylesheet name plus an
            // all-pages flag.
            if (backgroundObject instanceof AdapterCalendarColorSchemes.BackgroundColorScheme) {
                AdapterCalendarColorSchemes.BackgroundColorScheme backgroundScheme = (AdapterCalendarColorSchemes.BackgroundColorScheme) backgroundObject;
                name = backgroundScheme.getName();
                forAllGroups = backgroundScheme.isForAllPages();
            } else if (backgroundObject instanceof DnDTransferableDesignStyle.DesignStyleBackground) {
                DnDTransferableDesignStyle.DesignStyleBackground designBackground = (DnDTransferableDesignStyle.DesignStyleBackground) backgroundObject;
                name = designBackground.stylesheet();
                forAllGroups = designBackground.isForAllPages();
            } else {
                // Any other type fails the task before the model is touched, so the returned
                // future fails and nothing changes.
                throw new RuntimeException("invalid type for background, only BackgroundScheme and" +
                        "DnDTransferableDesignStyle.DesignStyleBackground are valid");
            }

            // Without the all-pages flag, only the group that getProjectGroupId reports gets the
            // new stylesheet.
            if (forAllGroups) {
                mModelEditor.updateStyleSheetForAllGroups(name);
            } else {
                mModelEditor.updateStyleSheet(getProjectGroupId(), name);
            }

            //invalidate all of the (potential) affected areas
            ArrayList<String> invalidated = new ArrayList<>();
            // Every area of every group is listed even when only one group changed; for example,
            // two groups with three areas each give six ids. Group previews are invalidated only
            // in the all-groups case.
            for (Group group : getData().getGroups()) {
                if (forAllGroups) {
                    onPreviewInvalidated(group.getId());
                }
                for (Area area : group.getSortedAreas()) {
                    invalidated.add(area.getId());
                }
            }

            // Clears the plane mark that setContent places on the single-page cut plane when a
            // background is dropped.
            clearPlaneMark();

            if (mListenerOnDesignDocument != null) {
                // notify later on the main thread, after the style has been applied
                String finalName = name;
                main.runLater(() -> mListenerOnDesignDocument.onStyleApplied(finalName));
            }

            return invalidated;
        });
    }

    /**
     * Returns null for anything but a text element, or when no font family yields a medium,
     * upright typeface. Families are tried in the element's order, and the first typeface found
     * wins.
     */
    static TextStyle extractTextStyle(SVGElement element) {
        if (!element.tag().equals("text")) {
            return null;
        }

        String[] fontFamilies = element.fontFamilies();
        ITypeface typeface = null;
        for (String family : fontFamilies) {
            FontFamily fontFamily = AndroidGraphics.getInstance().getFontManager().getFontFamily(family);
            if (fontFamily != null) {
                typeface = fontFamily.getTypeface(FontStyle.Weight.MEDIUM_WEIGHT, FontStyle.Slant.UPRIGHT_SLANT);
                if (typeface != null) {
                    break;
                }
            }
        }
        if (typeface == null) {
            return null;
        }


        float[] color = element.fillColor();
        // Fill color channels are 0..1 floats in RGBA order, scaled and truncated; for example
        // [1.0, 0.5, 0.0, 1.0] gives a=255, r=255, g=127, b=0.
        int a = (int) (color[3] * 255);
        int r = (int) (color[0] * 255);
        int g = (int) (color[1] * 255);
        int b = (int) (color[2] * 255);

        int androidColor = Color.argb(a, r, g, b);
        // The size is a constant 18 dip whatever size the SVG element declares.
        double fontSizeDip = 18.0;
        return new TextStyle(typeface, androidColor, Scalar.UnitLength.length(fontSizeDip, Scalar.UnitLength.DIP));
    }

    /**
     * Scans the current group's areas in sorted order for the first SVG area with content. It
     * reads that SVG from the VFS pool and applies the area's stylesheet, or the defaults when it
     * has none. It then returns the text style of the first text element found. Once a read result
     * is obtained it is returned immediately, so later SVG areas are not consulted. Returns null
     * when no such area exists.
     */
    @Override
    public TextStyle getTemplateFontConfig() {
        try {
            for (Area area : getGroup().getSortedAreas()) {
                if (!area.hasAbstraction(AreaSVG.class)) {
                    continue;
                }
                AreaSVG areaSVG = area.getAbstraction(AreaSVG.class);
                if (areaSVG.isEmpty()) {
                    continue;
                }
                try {
                    Result<TextStyle, DSErr> textStyleFuture = DS.read(getVFSPool(), areaSVG.getSVG(), stream -> {
                        // An AtomicReference is used because the visitor lambda cannot assign a
                        // local, and the visitor has no way to stop early.
                        AtomicReference<TextStyle> textFound = new AtomicReference<>();
                        try (SVGDocument svgDocument = new SVGDocument(stream)) {
                            if (areaSVG.getStyleSheet() != null) {
                                svgDocument.applyStylesheets(new SVGInputBinding(getVFSPool()), areaSVG.getStyleSheet().toString());
                            } else {
                                svgDocument.applyStylesheets(new SVGInputBinding(getVFSPool()));
                            }
                            svgDocument.visitElements(element -> {
                                if (textFound.get() != null) {
                                    return; //only the first text style is used
                                }
                                TextStyle config = extractTextStyle(element);
                                if (config != null) {
                                    textFound.set(config);
                                }
                            });
                        }
                        return Result.ok(textFound.get());
                    });
                    // A throwable from the read or from get is swallowed, and the loop moves on to
                    // the next SVG area.
                    return textStyleFuture.get();
                } catch (Throwable th) {
                    //ignore
                }

            }
        } catch (Throwable th) {
            // The outer catch covers failures from getGroup or area iteration; they are logged and
            // the method returns null.
            Log.e(getClass(), th);
        }
        return null;


    }

    /**
     * After the base template is set, each newly created area has its rotation, position and size
     * locked, while removal of the area and of its content stays allowed. Every id in newAreas is
     * expected to resolve in the document.
     */
    @Override
    protected void onSetTemplate(String[] newAreas) {
        super.onSetTemplate(newAreas);
        ProjectDocument doc = getData();
        for (String areaId : newAreas) {
            Area area = doc.getArea(areaId);
            area.getMarkerHelper().setFixedRotation(true);
            area.getMarkerHelper().setFixedTopLeft(true);
            area.getMarkerHelper().setFixedWidthHeight(true);
            area.getMarkerHelper().setFixedRemovalArea(false);
            area.getMarkerHelper().setFixedRemovalContent(false);
        }
    }

    /**
     * Maps a drop section to target groups on the single-page cut plane. All pages means every
     * group except the cover, so a cover plus twelve months gives twelve entries. Current page
     * means just the current group. Any other section returns null, which callers treat as "let
     * the base engine handle it".
     */
    private List<ToApply> getGroupsToApply(ViewDragTargets.DropSection selectedSection) {

        List<ToApply> toApply;
        switch (selectedSection) {
            case APPLY_TO_ALL_PAGES:
                toApply = new LinkedList<>();
                for (Group group : getData().getGroups()) {
                    if (group.getId().equals(GroupId.Cover)) {
                        //skip cover page
                        continue;
                    }
                    toApply.add(new ToApply(group.getId(), PlaneType.SinglePageCut));
                }
                break;
            case APPLY_TO_CURRENT_PAGE:
                toApply = new LinkedList<>();
                toApply.add(new ToApply(getGroup().getId(), PlaneType.SinglePageCut));
                break;
            default:
                toApply = null;
        }
        return toApply;
    }

    /**
     * Background content marks the current single-page cut plane and returns null, so the base
     * engine applies it. Design documents always target only the current page, and any other
     * content returns null. The stored drop section is cleared in every case.
     */
    private List<ToApply> getToAppliesForContent(Object content) {

        List<ToApply> toApply = null;

        if (content instanceof AbsAdapterBackgrounds.IBackground) {
            markPlane(getGroup().getPlane(PlaneType.SinglePageCut));
        } else if (content instanceof DesignDocument) {
            toApply = getGroupsToApply(ViewDragTargets.DropSection.APPLY_TO_CURRENT_PAGE);
        }

        mSetContentSection = null;
        return toApply;
    }

    /**
     * Content that yields no targets goes to the base engine. A design document is announced to
     * the listener, then applied asynchronously to each target group with the resources factory as
     * the shared dependency. The method returns true before the application finishes.
     */
    @Override
    public boolean setContent(Object content, Vec2f pointInViewToCheckForDropIntoGroup, IProjectEditEngine.OnSetContentListener scl) {
        if (content instanceof AbsAdapterBackgrounds.IBackground) {
            markPlane(getGroup().getPlane(PlaneType.SinglePageCut));
        }
        List<ToApply> toApply = getToAppliesForContent(content);

        if (toApply == null) {
            return super.setContent(content, pointInViewToCheckForDropIntoGroup, scl);
        }

        DesignDocument designDocument = (DesignDocument) content;
        if (mListenerOnDesignDocument != null) {
            mListenerOnDesignDocument.onDesignDocument(designDocument);
        }

        // An interrupted setDesign reports false for that group; other exceptions from setDesign,
        // such as the lock being busy, are not caught here.
        Future<Boolean> taskFuture = applyToEachWithDependency(() -> AbsApplicationCewe.getCeweResources(mController.getContext()), (ctx, area) -> {
            try {
                setDesign(ctx, area.group, designDocument);
            } catch (InterruptedException ex) {
                return false;
            }
            return true;
        }, toApply);

        // Registers the task for progress display with no delay and no cancel option before
        // callbacks are added.
        final ListenableFuture<Boolean> applicationLf = DefaultFutureManager.getInstance(mController.getContext()).prepare(taskFuture)
                .setCancelable(false)
                .setProgressDelay(0)
                .attach();
        // The dirty and history callback is added before the listener callback, so
        // onDesignDocumentSet is registered to run after it.
        applicationLf.addCallback(getApplicationCallback(content, scl, toApply));

        applicationLf.addCallback(new FutureCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (mListenerOnDesignDocument != null) {
                    mListenerOnDesignDocument.onDesignDocumentSet(designDocument);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });

        return true;
    }

    /**
     * On success, dirty objects are dispatched on the controller. The history action depends on
     * the target count: more than one group, as with all pages, reports
     * MULTIPLE_BACKGROUNDS_CHANGED, and one group reports SET_CONTENT. Each target's preview is
     * then invalidated. The Boolean result is not inspected. On failure, dirty objects are still
     * dispatched and SET_CONTENT is reported, but previews are left alone.
     */
    private FutureCallback<Boolean> getApplicationCallback(Object content, IProjectEditEngine.OnSetContentListener scl, List<ToApply> toApply) {
        return new FutureCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                mController.post(() -> PEE_CeweCalendar.this.dispatchOnDirtyObjectsAll());
                if (toApply.size() > 1) {
                    if (scl != null) scl.onSetContent(Optional.none(), HistoryAction.MULTIPLE_BACKGROUNDS_CHANGED);
                } else {
                    if (scl != null) scl.onSetContent(Optional.none(), HistoryAction.SET_CONTENT);
                }
                for (ToApply ta : toApply) onPreviewInvalidated(ta.group);
            }

            @Override
            public void onFailure(Throwable throwable) {
                mController.post(() -> PEE_CeweCalendar.this.dispatchOnDirtyObjectsAll());
                if (scl != null) scl.onSetContent(Optional.none(), HistoryAction.SET_CONTENT);
            }
        };
    }


    /**
     * Synchronized on the engine. It blocks on the download manager's design lookup, turns a
     * failed lookup into an exception through getOrThrow, and then builds the calendar design from
     * the looked-up definition.
     */
    private synchronized CalendarDesign getDesign(CWResourcesFactory ctx, String designId) throws InterruptedException, Design.LoadException, Err.ErrException {
        //this must not be executed in the ui thread
        main.assertNotInMain();

        Result<DesignDefinition, AsyncErr> designDescLookup = ctx.getDlcManager().getDesign(designId).await();
        DesignDefinition designDescription = designDescLookup.getOrThrow(Err::asException);
        CalendarDesign design = CalendarDesignFactory.createCalendarDesign(ctx.getResources(), designId, designDescription.getDesignId());

        return design;
    }

    /**
     * Applies a design document's SVG template and stylesheet to one group, blocking until it is
     * done. Throws a RuntimeException when another application holds the lock or when applying
     * fails, with the failure's cause attached.
     */
    public void setDesign(CWResourcesFactory ctx, GroupId groupId, DesignDocument designDocument) throws InterruptedException {
        // If another design is still being applied, this call fails at once and the design is
        // not applied.
        if (!setDesignLock.tryLock()) {
            throw new RuntimeException("another design is still being applied");
        }

        // Applied on the calling thread, which already holds the document monitor, so that this
        // call returns only once the design is applied and throws if it was not.
        ListenableFutureTask<Void, Object> future = ListenableFutureTask.create(() -> {
            // The stylesheet is read before the template is applied, so a group that already had a
            // stylesheet keeps it across the design change.
            ProjectDocumentCalendar doc = (ProjectDocumentCalendar) getData();
            mModelEditor.setDocument(doc);
            String styleSheet = CalendarEditor.getStylesheet(doc, groupId);
            // Holding the document monitor keeps other document edits out while the group's
            // design, stylesheet and images change together.
            synchronized (getData()) {
                // The previous design entry is kept so the catch block can restore it.
                ProjectDocumentCalendar.DesignEntry oldDesign = doc.getDesign(groupId);
                try {
                    ProjectDocumentCalendar.DesignEntry designEntry = new ProjectDocumentCalendar.DesignEntry(designDocument.getDesignElementId(), designDocument.getFilePath().toString());

                    // The type check comes before the template is applied, so a non-calendar
                    // design changes nothing beyond the rollback.
                    if (!(designDocument.getDesign() instanceof CalendarDesign)) {
                        throw new RuntimeException("PEE_CeweCalender only works with CalendarDesigns");
                    }
                    mModelEditor.applySvgTemplateToGroup(getProject().getData(), groupId, designEntry);
                    // A group without a stylesheet gets the design collection's default one. The
                    // collection id is parsed from the design element id, so a non-numeric id
                    // throws and triggers the rollback, as does a failed collection load.
                    if (styleSheet == null) {
                        DesignCollection designCollection = DesignCollectionFactory.load(ctx, Integer.parseInt(designDocument.getDesignElementId()))
                                .getOrThrow(err -> new RuntimeException("failed to load collection", err.asException()));
                        styleSheet = designCollection.getDefaultStylesheet().get().getFileName();
                    }
                    mModelEditor.updateStyleSheet(groupId, styleSheet);
                    // Re-setting the model from the editor's document applies the template and
                    // stylesheet changes made through the editor.
                    mModelEditor.setModel(mModelEditor.getDocument());

                    Group group = getData().getGroup(groupId);
                    // Image areas of the new layout are refitted so that existing photos fill
                    // their new frames.
                    for (Area area : group.getSortedAreas()) {
                        scaleCropCenterAreaImage(area);
                    }
                    dispatchOnDirtyObjectsAll();
                    return null;
                } catch (Throwable th) {
                    // The rollback writes the old entry back to groupId. The error dialog is
                    // posted to the UI thread.
                    doc.setDesign(groupId, oldDesign);
                    mController.post(() -> Dlg.fixShowError(mController.getContext(),
                            new Err(new Throwable(), th), Optional.some(new DefaultSourceNameProvider()), Optional.some(new CWInternetErrorCallback())));
                    // The model is refreshed after the rollback, and rethrowing makes the task
                    // fail so that future.get raises ExecutionException.
                    mModelEditor.setModel(mModelEditor.getDocument());
                    throw th;
                }
            }
        });

        // Registered for progress display before run, so progress shows while the design is
        // applied on this thread.
        DefaultFutureManager.getInstance(mController.getContext()).prepare(future)
                .setCancelable(false)
                .setProgressDelay(0)
                .attach();
        try {
            future.run();
            future.get();
        } catch (ExecutionException e) {
            // The wrapper exception carries the task's original failure as its cause.
            throw new RuntimeException("failed to apply design", e.getCause());
        } finally {
            // Released on the thread that took it, whether the design was applied or failed, so
            // it cannot stay held after an error.
            setDesignLock.unlock();
        }
    }

    /**
     * Refits only image areas that have content and no alternative production content markers,
     * scaling and center-cropping to the image size from the preview callbacks.
     */
    private void scaleCropCenterAreaImage(Area a) throws IOException {
        if (a.hasAbstraction(AreaImage.class)) {
            Markers m = a.getMarkers();
            boolean wouldBeAreaReplacement = m.get(Markers.Namespace.AREA_ALTERNATIVE_PRODUCTION_CONTENT).getSize() != 0;

            AreaImage areaImg = a.getAbstraction(AreaImage.class);
            boolean hasImage = !areaImg.isEmpty();
            if (!wouldBeAreaReplacement && hasImage) {
                UtilWDYPPM.scale_cropCenter(mImagePreviewsCallbacks.getImageSizeOf(a), areaImg);
            }
        }

    }

    /**
     * Same background plane marking as the other overload, then always delegates to the base
     * engine; design documents get no special handling on this path.
     */
    @Override
    public boolean setContent(Object content, ISelectionFilter selFilter, IProjectEditEngine.OnSetContentListener scl) {
        if (content instanceof AbsAdapterBackgrounds.IBackground) {
            markPlane(getGroup().getPlane(PlaneType.SinglePageCut));
        }

        return super.setContent(content, selFilter, scl);
    }

    /**
     * The passed page format is ignored; the layout is sized to the bleed plane bounds of the
     * current project group.
     */
    @Override
    protected String[] setLayout(Template layoutTemplate, RectF pageFormatMM) {
        return super.setLayout(layoutTemplate, getData().getPlaneBounds(getProjectGroupId(), PlaneType.SinglePageBleed));
    }
}
