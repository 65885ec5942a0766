/*
 * Implements the context menu bar for image areas in the editor. The buttons are built once in
 * initUI. Each selection change calls updateButtons, which checks on a background thread whether
 * the area's photo or video source is visible, then applies every button's visibility on the main
 * thread in updateButtonsMain. That method follows one of two layouts, one for QR-code video
 * storage areas and one for ordinary image areas. Button clicks go to the IMenuBarImage listener.
 * Video editing is limited to one run at a time by an atomic flag, which a single finish callback
 * resets.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars;

import android.view.MotionEvent;
import android.view.View;

import de.brilaro.android.core.concurrent.RunnableOnce;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.sourcemanager.ErrHandlerBuilder;
import de.brilaro.android.sourcemanager.IErrorHandler;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.android.views.ViewIconTextFixedWidth;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.PaintAction;
import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.HistoryAction;
import de.brilaro.cewe.applib.core.ui.task.editor.draw.DrawController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.ppm.AreaSubType;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.PropertiesVideo;
import de.brilaro.cewe.wdyppm.v1.UID;
import de.brilaro.core.concurrent.FutureCallback;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.math.Vec2f;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import std.Err;
import std.Optional;
import std.Result;
import std.concurrent.Exec;
import std.datasource.DTO;
import std.datasource.abstractions.dao.Id;

/**
 * Typed on AreaImage, so mSelectedArea, mBtnRemove, mProject, mEditor and mController come from
 * AbsMenuBar.
 */
class MenuBarImage extends AbsMenuBar<AreaImage> {

    private View mBtnEditVideo;
    private View mBtnShowFilmStrip;

    private IMenuBarImage mListenerImage;

    private View mBtnDrawing;
    private View mBtnEffects;
    private View mBtnDetails;
    private View mBtnRemoveVideoStorage;
    private View mBtnJumpTo;

    /**
     * Set to true in the constructor, so the drawing button is created. The later null checks on
     * mBtnDrawing cover the case where it is not.
     */
    private final boolean mIsDrawingEnabled;
    /**
     * Holds the thread doing the latest source-visibility check. It is handed to
     * ThreadUtils.switchThread on each update and replaced with its return value, under the lock
     * on this.
     */
    private Thread mButtonUpdater = null;

    /**
     * True while an onAreaEditVideo flow is running. A second request arriving meanwhile is
     * dropped rather than queued.
     */
    private AtomicBoolean mEditingVideoProps = new AtomicBoolean(false);

    public MenuBarImage(UIS_Editor uis_editor, CWProject<? extends ProjectDocument> data) {
        super(uis_editor, data);
        CWMCustomization customization =
                uis_editor.getController().getCEWE().getModule(CWMCustomization.class);
        customization.getConfiguration();

        // This must be assigned before initUI runs, because initUI reads it to decide whether to
        // add the drawing button.
        mIsDrawingEnabled = true;

        initUI();
    }

    @Override
    protected void edit() {
        // An area whose id equals "signature" always opens drawing, if enabled, and never falls
        // through to the photo picker below.
        if (mSelectedArea != null && mSelectedArea.getArea().getId().equals("signature")) {
            if (mIsDrawingEnabled && mListenerImage != null) {
                mListenerImage.onAreaDraw(mSelectedArea);
            }
            return;
        }
        // For any other area, the photo drag-and-drop bar opens only when the image area has no
        // content yet.
        if (mSelectedArea.isEmpty() && mListenerImage != null) {
            mListenerImage.onOpenDnDBarPhotos();
        }
    }

    /**
     * Creates and wires the buttons without setting their visibility; updateButtonsMain decides
     * which ones show for the current selection.
     */
    protected void initUI() {
        mBtnEditVideo = addButton(R.drawable.ic_build_white_48dp, R.string.ph_edit_video);
        mBtnEditVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The undo snapshot in this callback runs through onAreaEditVideo's finish, which
                // every completion path calls, including failed resolves and error handling. So a
                // VIDEO_STORAGE_CHANGED snapshot is recorded whenever the flow ends.
                onAreaEditVideo(mSelectedArea, getVideoFromQR(mSelectedArea.getArea()), new RunnableOnce() {
                    @Override
                    protected void runOnce() {
                        mEditor.getPrjEngineCtrl().dispatchUndoSnapshot(HistoryAction.VIDEO_STORAGE_CHANGED);
                    }
                });
            }
        });

        mBtnShowFilmStrip = addButton(R.drawable.filmstrip_tool, R.string.ph_edit_show_video_strip);
        mBtnShowFilmStrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAreaShowVideoPreview(mSelectedArea, getVideoFromQR(mSelectedArea.getArea()));
            }
        });

        if (mIsDrawingEnabled) {
            mBtnDrawing = addButton(R.drawable.icon_content_handwriting,
                    R.string.dlg_edit_photo_samsung);
            mBtnDrawing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The paint action is logged for tracking before the listener is asked, even
                    // when no listener is set.
                    Tracking.logAction(new TrackingAction(
                            PaintAction.PHOTO.name(),
                            ActionType.LOG_ONLY));

                    if (mListenerImage != null) {
                        mListenerImage.onAreaDraw(mSelectedArea);
                    }
                }
            });
        }

        mBtnEffects = addButton(R.drawable.icon_pb_effects,
                R.string.dlg_adjust_effect);
        mBtnEffects.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListenerImage != null) {
                    mListenerImage.onAreaEffect();
                }
            }
        });

        // Border, layer up and layer down are shared area buttons supplied by the base class.
        addButtonAreaBorder();
        addButtonAreaUp();
        addButtonAreaDown();

        mBtnDetails = addButton(R.drawable.icon_info, R.string.dlg_details);
        mBtnDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListenerImage != null) {
                    mListenerImage.onAreaDetails(mSelectedArea);
                }
            }
        });

        mBtnRemoveVideoStorage = addButton(R.drawable.icon_content_delete,
                R.string.editor_contextmenu_delete);
        mBtnRemoveVideoStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListenerImage != null) {
                    mListenerImage.onAreaVideoRemoveStorage(mSelectedArea);
                }
            }
        });

        mBtnJumpTo = addButton(R.drawable.icon_find, R.string.editor_menu_bar_jump_to);
        mBtnJumpTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListenerImage != null) {
                    mListenerImage.onJumpToContent(mSelectedArea);
                }
            }
        });

        addButtonRemArea();
    }

    /**
     * Returns the first AREA_SET_META marker of the area that names a PropertiesVideo in the
     * area's document, or null if none matches or the area is null. Markers are the outer loop, so
     * marker order decides which match wins.
     */
    private String getVideoMetaTag(Area area) {
        if (area == null)
            return null;
        Markers.MarkerSet<String> aset = area.getMarkers().get(Markers.Namespace.AREA_SET_META);
        for (String tag : aset) {
            Iterator<PropertiesVideo> it = area.getParentDocument().getProperties(PropertiesVideo.class).iterator();
            while (it.hasNext()) {
                PropertiesVideo v = it.next();
                if (v.getAreaSetMeta().equals(tag))
                    return tag;
            }
        }
        return null;
    }

    /**
     * Same search as getVideoMetaTag, but returns the matching PropertiesVideo itself, or null.
     * The area must be non-null here.
     */
    public static PropertiesVideo getVideoFromQR(Area area) {
        Markers.MarkerSet<String> aset = area.getMarkers().get(Markers.Namespace.AREA_SET_META);
        for (String tag : aset) {
            Iterator<PropertiesVideo> it = area.getParentDocument().getProperties(PropertiesVideo.class).iterator();
            while (it.hasNext()) {
                PropertiesVideo v = it.next();
                if (v.getAreaSetMeta().equals(tag))
                    return v;
            }
        }
        return null;
    }

    @Override
    protected void updateButtons() {
        super.updateButtons();

        // The film strip is hidden first, so it stays hidden unless updateButtonsMain shows it
        // again for a lone video storage area.
        mBtnShowFilmStrip.setVisibility(View.GONE);
        if (mSelectedArea == null)
            return;

        // The source to check defaults to the image id. If the area is linked to a video with a
        // URI, the URI is used instead: an area showing image X with video URI Y checks Y.
        Id dataSourceId = mSelectedArea.getImage();

        PropertiesVideo v = getVideoFromQR(mSelectedArea.getArea());
        if (v != null) {
            if (v.getVideoURI() != null)
                dataSourceId = v.getVideoURI();
        }

        final Id vid = dataSourceId;
        // Synchronized so concurrent updates do not race on mButtonUpdater. The previous updater
        // thread is passed in and the returned one is kept.
        synchronized (this) {
            mButtonUpdater = ThreadUtils.switchThread(mButtonUpdater, new Runnable() {
                @Override
                public void run() {
                    // The SourceManager lookup runs off the main thread. Only its boolean result
                    // is passed on to the main thread, since Android views may be touched only
                    // there.
                    boolean isPhotoSourceVisible = vid != null && isDataSourceVisible(vid);
                    main.runLater(new Runnable() {
                        @Override
                        public void run() {
                            updateButtonsMain(isPhotoSourceVisible);
                        }
                    });
                }
            });
        }
    }

    /**
     * Synchronized on the same monitor as updateButtons. It uses jumpEnabled only to decide
     * whether the jump-to button shows for a non-empty ordinary image area.
     */
    protected synchronized void updateButtonsMain(boolean jumpEnabled) {
        if (mSelectedArea == null)
            return;

        Markers.MarkerSet<AreaSubType> subtypes = mSelectedArea.getArea().getMarkers()
                .get(Markers.Namespace.AREA_SUBTYPE, AreaSubType.class);
        // A QR-code video storage area shows only edit video and remove storage, replacing the
        // normal remove button. Details, effects, drawing and jump-to are hidden.
        if (subtypes.has(AreaSubType.QR_CODE_FOR_VIDEO_STORAGE)) {
            mBtnDetails.setVisibility(View.GONE);
            mBtnEffects.setVisibility(View.GONE);
            if (mBtnDrawing != null)
                mBtnDrawing.setVisibility(View.GONE);
            mBtnRemove.setVisibility(View.GONE);
            mBtnRemoveVideoStorage.setVisibility(View.VISIBLE);
            mBtnEditVideo.setVisibility(View.VISIBLE);
            mBtnJumpTo.setVisibility(View.GONE);
            AreaHelper ah = AreaHelper.CreateWithProject(mProject);
            // The film strip is offered only when no other area shares this area's video meta tag,
            // that is, when the returned list is empty.
            List<Area> aset = ah.findAreasWithSameMeta(mSelectedArea.getArea(), getVideoMetaTag(mSelectedArea.getArea()));
            if (aset.size() == 0)
                mBtnShowFilmStrip.setVisibility(View.VISIBLE);
        } else {
            // An ordinary image area starts with details, effects and remove shown, then narrows
            // the set through the checks below.
            mBtnEditVideo.setVisibility(View.GONE);
            mBtnDetails.setVisibility(View.VISIBLE);
            mBtnEffects.setVisibility(View.VISIBLE);
            if (mBtnDrawing != null) {
                if (DrawController.isDrawingSupported()) {
                    mBtnDrawing.setVisibility(View.VISIBLE);
                } else {
                    mBtnDrawing.setVisibility(View.GONE);
                }
            }
            mBtnRemove.setVisibility(View.VISIBLE);
            mBtnRemoveVideoStorage.setVisibility(View.GONE);
            // Signature-text areas reuse the drawing button with an edit label. All other areas
            // keep the photo drawing label.
            if (mBtnDrawing != null) {
                ((ViewIconTextFixedWidth) mBtnDrawing)
                        .setText(mSelectedArea.getArea().getId()
                                .startsWith(UID.SIGNATURE_TEXT) ? R.string.button_edit
                                : R.string.dlg_edit_photo_samsung);
                mBtnDrawing.setEnabled(true);
            }
            // Details needs content in the area. Effects needs a non-null, non-empty effects list.
            mBtnDetails.setEnabled(!mSelectedArea.isEmpty());
            mBtnEffects
                    .setEnabled(mSelectedArea.getImageEffects() != null
                            && !mSelectedArea.getImageEffects().isEmpty());
            // Signature-text areas hide details and effects again, overriding the visibility set a
            // few lines above.
            if (mSelectedArea.getArea().getId()
                    .startsWith(UID.SIGNATURE_TEXT)) {
                mBtnDetails.setVisibility(View.GONE);
                mBtnEffects.setVisibility(View.GONE);
            } else {
                mBtnDetails.setVisibility(View.VISIBLE);
                mBtnEffects.setVisibility(View.VISIBLE);
            }

            // Ordinary image areas linked to a video also get edit video, except the stamp user
            // area.
            if (getVideoFromQR(mSelectedArea.getArea()) != null && !mSelectedArea.getArea().getId().equals(UID.STAMP_USERAREA))
                mBtnEditVideo.setVisibility(View.VISIBLE);

            Markers.MarkerSet<String> ms = mSelectedArea.getArea().getMarkers().get(Markers.Namespace.AREA_FLAGS);
            // Any area flag hides details, drawing and effects, unless ENTRY_NOT_FOUND is the only
            // flag. For example, {ENTRY_NOT_FOUND} keeps them, while {ENTRY_NOT_FOUND, X} or {X}
            // hides them.
            if (ms.getSize() > 0) {
                if (ms.getSize() != 1 || !ms.iterator().next().equals(Markers.AreaFlag.ENTRY_NOT_FOUND.name())) {
                    mBtnDetails.setVisibility(View.GONE);
                    mBtnDrawing.setVisibility(View.GONE);
                    mBtnEffects.setVisibility(View.GONE);
                }
            }
            // don't show jump to button if no content is inside photo
            // area
            if (mSelectedArea.isEmpty()) {
                mBtnJumpTo.setVisibility(View.GONE);
            } else {
                // only show jumpto if photo association is valid
                if (jumpEnabled) {
                    mBtnJumpTo.setVisibility(View.VISIBLE);
                } else {
                    mBtnJumpTo.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Maps the id's data source id to a source through SourceManager's guess. The result is false
     * when no source is found; otherwise it is the source's own visibility.
     */
    private boolean isDataSourceVisible(Id dsId) {
        Optional<ISourceManager.ISource> desc = SourceManager.get()
                .guessSourceByDataSourceId(dsId.getDataSourceId());
        if (desc.isPresent()) {
            return desc.get().isVisible();
        }
        return false;
    }

    /**
     * compareAndSet lets only one flow run. finish calls onDone and then clears the flag in a
     * finally block, so an exception thrown by onDone still frees the button. As a RunnableOnce,
     * finish acts once even if several paths call it. A listener given finish must call it;
     * otherwise mEditingVideoProps stays true and later edit requests are ignored.
     */
    void onAreaEditVideo(final AreaImage rImage, final PropertiesVideo video, final RunnableOnce onDone) {
        if (!mEditingVideoProps.compareAndSet(false, true))
            return;

        try {
            final RunnableOnce finish = new RunnableOnce() {
                @Override
                protected void runOnce() {
                    try {
                        if (onDone != null) {
                            onDone.run();
                        }
                    } finally {
                        mEditingVideoProps.set(false);
                    }
                }
            };

            // The video URI is resolved, with authorization, against the project's data source
            // pool. On success the listener receives finish; with no listener set, the flow ends
            // at once.
            mEditor.getController().resolveDoAuth(mEditor.getProject().getDSPool(), video.getVideoURI())
                    .addCallback(new FutureCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            if (mListenerImage != null) {
                                mListenerImage.onAreaEditVideo(rImage, video, finish);
                            } else {
                                finish.run();
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            // On failure, if the area still exists, an error handler is fetched
                            // and run in the background. The handler's success and failure both
                            // end the flow, as does failing to obtain a handler.
                            if (rImage.getArea() != null) {
                                SM
                                        .get()
                                        .getErrHandler(
                                                mController,
                                                video.getVideoURI(),
                                                throwable)
                                        .whenDone(
                                                Exec.inBackground(),
                                                objectErrResult -> {
                                                        if (objectErrResult.isOk()) {
                                                            IErrorHandler errHandler = objectErrResult
                                                                    .get();
                                                            errHandler
                                                                    .handleError(new IErrorHandler.OnHandleErrorListener() {
                                                                        @Override
                                                                        public void onStart(
                                                                                Id dsID) {

                                                                        }

                                                                        @Override
                                                                        public List<ErrHandlerBuilder.ButtonData> getAdditionalSearchDialogButtons(
                                                                                Id presumedSourceId,
                                                                                Err error) {
                                                                            // No extra buttons are added to the search dialog,
                                                                            // and no similar failures are reported.
                                                                            return new ArrayList<ErrHandlerBuilder.ButtonData>();
                                                                        }

                                                                        @Override
                                                                        public List<Id> getSimilarFails(
                                                                                Id presumedSourceId,
                                                                                Err error) {
                                                                            return new ArrayList<Id>();
                                                                        }

                                                                        @Override
                                                                        public void onSuccessful(
                                                                                Id dsID,
                                                                                DTO resolvedDTO) {
                                                                            finish.run();
                                                                        }

                                                                        @Override
                                                                        public void onFailed(
                                                                                Id dsID,
                                                                                Err err) {
                                                                            finish.run();
                                                                        }
                                                                    });
                                                        } else {
                                                            finish.run();
                                                        }
                                                        return Result.none();
                                                });
                            } else {
                                finish.run();
                            }
                        }
                    });
        } catch (Throwable e) {
            mEditingVideoProps.set(false);
        }
    }

    /**
     * Places the video content at the area's top-left corner. When the engine reports back, the
     * controller invalidates, reselects the engine's selected area and records an undo snapshot
     * with the reported action, in that order.
     */
    void onAreaShowVideoPreview(final AreaImage rImage, final PropertiesVideo video) {
        mEditor.getPrjEngineCtrl().getEngineEdit().setContent(video, new Vec2f(rImage.getArea().getLeft(), rImage.getArea().getTop()), (areaOptional, action) -> {
                mController.post(new Runnable() {
                    @Override
                    public void run() {
                        mEditor.getPrjEngineCtrl().invalidate();
                        mEditor.select(((Area) mEditor.getPrjEngineCtrl().getSelArea()).getId());
                        mEditor.getPrjEngineCtrl().dispatchUndoSnapshot(action);
                    }
                });
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }


    /**
     * Receives the menu bar's button actions. Its methods are called on the listener set through
     * setListenerImage.
     */
    public interface IMenuBarImage {
        void onAreaDetails(AreaImage rImage);

        void onAreaDraw(AreaImage rImage);

        void onAreaEffect();

        void onOpenDnDBarPhotos();

        /**
         * Advanced Editing
         */
         void onAreaEditVideo(AreaImage rImage, PropertiesVideo video, RunnableOnce onDone);

        void onJumpToContent(AreaImage rImage);

        void onAreaVideoRemoveStorage(AreaImage rImage);
    }

    /**
     * The given listener gets notified if any of the buttons is pressed
     */
    public void setListenerImage(IMenuBarImage listener) {
        // A null listener turns every button handler into a no-op, and edit-video flows end right
        // after resolving.
        mListenerImage = listener;
    }
}
