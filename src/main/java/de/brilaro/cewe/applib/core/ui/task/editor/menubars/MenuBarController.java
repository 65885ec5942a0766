/*
 * Builds and coordinates the floating tool bars shown next to a selected area in the project
 * editor. There is one menu bar for each area kind (image, HTML text, SVG), plus effect, border
 * and font-settings windows and an effect preview overlay. open() picks the bar for the selected
 * area's type, and show(), hide() and close() switch it and the sub windows. An auto-hide timer on
 * the main looper hides everything after a delay unless a sub window is open. Listener callbacks
 * wired in createMenuBar turn button presses into calls on the editor's project engine controller,
 * and the host must call onMeasure and onLayout so the visible bars are placed on the side of the
 * selection with the most room.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.brilaro.wdg.RectF;
import com.brilaro.wdg.Scalar;
import com.brilaro.wdg.VideoInfo;
import com.brilaro.wdg.bitmap.VideoCreatorQueue;
import com.brilaro.wdg.filter.FilterSettings;
import com.brilaro.wdg.filter.ImageFilterFactory;
import com.brilaro.wdg.filter.effects.FilmStrip;

import de.brilaro.android.core.concurrent.RunnableOnce;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.listener.RunnableDebounced;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.android.views.exif.ExifTags;
import de.brilaro.android.views.exif.IPrettyPathProvider;
import de.brilaro.android.views.exif.ViewExif;
import de.brilaro.cewe.UtilArea;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.BorderAction;
import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.model.ExifWhiteList;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.AbsPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.HistoryAction;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.OutsideToolLocation;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.PEE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.AbsRenderElement;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.IRenderElement;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.borders.ViewMenuBorder;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.effects.ViewEffectsPreview;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.effects.ViewMenuEffect;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.utils.UtilDelivery;
import de.brilaro.cewe.ppm.AreaSubType;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.AddonCategory;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaBase;
import de.brilaro.cewe.wdyppm.v1.AreaBorder;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaHtmlWithAddress;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaSVG;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.PropertiesVideo;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.wdyppm.v1.UID;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.wdyppm.v1.border.BorderColorStroke;
import de.brilaro.cewe.wdyppm.v1.border.BorderSettings;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.model.AddOn;
import de.brilaro.core.concurrent.ExceptionCallback;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.core.log.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.Lang;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.concurrent.Task;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;

/**
 * Menubars for the different selected Areas + some sub menus
 */
public class MenuBarController {
    /**
     * Minimum delay in milliseconds before the bar auto-hides; autoHide stretches it to one second
     * per button when that is longer.
     */
    private static final long TIME_AUTO_HIDE = 3000L;
    private final CWProject<? extends ProjectDocument> mProject;
    /**
     * Main-looper handler that carries only the delayed auto-hide runnable, so autoHide can cancel
     * and repost it.
     */
    private final Handler                              mHandler;
    /**
     * Every view this controller creates, in creation order; getViews hands this list to the host
     * so it can add them to its layout.
     */
    protected     List<View>                           mAllViews   = new ArrayList<>();
    private       UIS_Editor                           mEditor;
    /**
     * The bar for the current area type. It starts as the image bar and is replaced in open(); all
     * show, hide, measure and layout calls go through it.
     */
    private       AbsMenuBar                           mMenuBar;
    private       MenuBarImage                         mMenuBarImage;
    private       MenuBarHtml                          mMenuBarHtml;
    private       MenuBarSVG                           mMenuBarSVG;
    /**
     * Id of the area last passed to open(); the effect window listeners use it to enable and
     * disable the engine's effect preview.
     */
    private       String                               mCurrentArea;
    /**
     * Remembers that the font settings window was open, so show() can reopen it instead of the
     * plain bar.
     */
    private       MenuEnum                             mCurrentMenu       = MenuEnum.MENU_NONE;
    private       ViewMenuEffect                       mMenuWndEffect;
    private       ViewMenuBorder                       mMenuWndBorder;
    private       ViewMenuFontSettings                 mMenuFontSettings;
    private ViewEffectsPreview   mViewEffectsPreview;
    private RectF                mLayoutRectMenuBar = new RectF();
    private boolean              mIsShown           = true;
    /**
     * Posted by autoHide. When it fires, it leaves everything as it is while the effect, border or
     * font window is visible; otherwise it hides the bar and all sub windows.
     */
    private Runnable mRunHide = new Runnable() {
        @Override
        public void run() {
            if (mMenuWndEffect.isVisible() || mMenuWndBorder.isVisible() || mMenuFontSettings.isVisible())
                return;

            hide();
        }
    };
    /**
     * Tracks preview computations of the render element of the area passed to open(), and drives
     * the loading icons of the effect and border windows.
     */
    MyRenderElementObserver myRenderElementObserver = new MyRenderElementObserver();
    /**
     * Debounced, so a burst of edit(true) calls collapses into fewer mMenuBar.edit() calls.
     */
    private RunnableDebounced mRunEdit         = new RunnableDebounced() {
        @Override
        protected void runDebounced() {
            mMenuBar.edit();
        }
    };
    /**
     * Padding kept between tool bars and window edges, taken from UIProperties; it is also
     * subtracted twice from the height given to the sub windows.
     */
    private final int MARGIN_SCREEN;
    /**
     * Gap of 20 dip between the selection bounds and a placed tool bar.
     */
    private final int MARGIN_BETWEEN_BOX;

    /**
     * createMenuBar runs last because the bars it builds need mEditor and mProject already set.
     */
    public MenuBarController(UIS_Editor uis, CWProject<? extends ProjectDocument> project, ImageController controller) {
        mEditor = uis;
        mProject = project;
        mHandler = new Handler(Looper.getMainLooper());
        MARGIN_SCREEN = UIProperties.GetPadding();
        MARGIN_BETWEEN_BOX = UIProperties.dipToPix(20f);
        createMenuBar(controller);
    }

    public Context getContext() {
        return mEditor.getContext();
    }

    /**
     * Looked up from the editor on every call instead of being cached, so callbacks reach whatever
     * controller the editor returns at that moment.
     */
    private AbsPrjEngineCtrl<? extends ProjectDocument> getPrjEngineCtrl() {
        return mEditor.getPrjEngineCtrl();
    }

    /**
     * Listener for delete, z-order and border actions, shared by the image, HTML and SVG bars; it
     * is protected so subclasses can supply their own.
     */
    protected AbsMenuBar.MenuBarListener createMenuBarListener() {
        return new AbsMenuBar.MenuBarListener<AreaBase>() {
            @Override
            public boolean onAreaDelete(AreaBase areaB) {
                // Any missing link in the area, inner area or id chain is logged, and the generic
                // removal path handles the delete instead of it failing.
                if (areaB == null) {
                    LoggerFactory.getLogger(MenuBarController.class).error("areabase == null!");
                    return tryRemovingContent();
                }
                if (areaB.getArea() == null) {
                    LoggerFactory.getLogger(MenuBarController.class).error("areabase.getArea() == null!");
                    return tryRemovingContent();
                }
                if (areaB.getArea().getId() == null) {
                    LoggerFactory.getLogger(MenuBarController.class).error("areabase.getArea().getId() == null!");
                    return tryRemovingContent();
                }
                // Signature text areas are removed with removeContent(true) and the bars hidden,
                // without the generic delete; the action is reported as handled.
                if (areaB.getArea().getId().startsWith(UID.SIGNATURE_TEXT)) {
                    getPrjEngineCtrl().removeContent(true);
                    hide();
                    return true;
                } else if (tryRemovingContent()) return true;

                return false;
            }

            // Tries to remove only the content first. Only when removeContent(false) returns null
            // is the whole selected area deleted, the bars hidden and true returned; a non-null
            // result leaves the area in place and returns false.
            private boolean tryRemovingContent() {
                if (getPrjEngineCtrl().removeContent(false) == null) {
                    getPrjEngineCtrl().delete();
                    hide();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onAreaUp() {
                return getPrjEngineCtrl().changeZUp();
            }

            @Override
            public boolean onAreaDown() {
                return getPrjEngineCtrl().changeZDown();
            }

            @Override
            public boolean onAreaBorder(AreaBase areaBase) {
                // Swaps the bar for the border window, preloaded with the area's current border
                // settings, or with null when the area has none.
                mMenuBar.hide(false);
                AreaBorder areaBorder = areaBase.getArea().getAbstraction(AreaBorder.class);

                if (areaBorder.getBorderSettings() != null) {
                    mMenuWndBorder.setSettings(areaBorder.getBorderSettings());
                } else {
                    mMenuWndBorder.setSettings(null);
                }

                mMenuWndBorder.show(null);

                return false;
            }
        };
    }

    /**
     * create all possible menubars, which are shown for the different type of selected areas
     * here the listener are defined to communicate between the menubars and the model
     */
    private void createMenuBar(final ImageController imageController) {
        // Splitter moves in the preview overlay are forwarded to the engine as a percent value.
        mViewEffectsPreview = new ViewEffectsPreview(mEditor.getContext());
        mAllViews.add(mViewEffectsPreview);
        mViewEffectsPreview.setListener(percent -> getPrjEngineCtrl().setEffectPreviewSplitterPos(percent));
        // The image bar doubles as the initial current bar, so mMenuBar is set before the first
        // open().
        mMenuBar = mMenuBarImage = new MenuBarImage(mEditor, mProject);
        mAllViews.add(mMenuBarImage);
        mMenuBarHtml = new MenuBarHtml(mEditor, mProject);
        mAllViews.add(mMenuBarHtml);
        mMenuBarSVG = new MenuBarSVG(mEditor, mProject);
        mAllViews.add(mMenuBarSVG);
        mMenuWndEffect = new ViewMenuEffect(mEditor.getContext(), mEditor.getRecentColorController(), mEditor);
        mAllViews.add(mMenuWndEffect);
        mMenuWndBorder = new ViewMenuBorder(mEditor);
        mAllViews.add(mMenuWndBorder);
        mMenuFontSettings = new ViewMenuFontSettings(mEditor);
        mAllViews.add(mMenuFontSettings);

        // One generic listener instance is shared by all three menu bars.
        AbsMenuBar.MenuBarListener listener = createMenuBarListener();
        mMenuBarImage.setListener(listener);
        mMenuBarImage.setListenerImage(new MenuBarImage.IMenuBarImage() {
            @Override
            public void onAreaEffect() {
                // Swaps the image bar for the effect window; that window's onShow listener below
                // enables the engine preview before the window appears.
                mMenuBar.hide(false);
                mMenuWndEffect.show(null);
            }

            @Override
            public void onAreaVideoRemoveStorage(AreaImage rImage) {
                //find the areas sharing the video meta tag of rImage
                String meta = getVideoMetaTag(rImage.getArea());
                // The mates are collected before delete() removes the selected area. The QR-code
                // message is then shown with the engine controller's context.
                AreaHelper areaHelper = AreaHelper.CreateWithProject(mProject);
                List<Area> mates = areaHelper.findAreasWithSameMeta(rImage.getArea(), meta);

                getPrjEngineCtrl().delete();
                hide();
                DialogBuilderFactory.showMessageDialog(getPrjEngineCtrl().getController().getContext(), null, TextRes.from(R
                        .string.video_dlg_msg_delete_qrcode));

                //remove the film strip effect from the first mate
                if (mates.size() > 0) {
                    // Only the first mate and only its first film strip effect are touched; the
                    // edited list is then passed back through setImageEffects.
                    AreaImage areaImage = mates.get(0).getAbstraction(AreaImage.class);
                    List<FilterSettings> imageEffects = areaImage.getImageEffects();
                    if (imageEffects != null) {
                        Iterator<FilterSettings> iterator = imageEffects.iterator();
                        boolean hasProcessed = false;
                        while (iterator.hasNext() && !hasProcessed) {
                            FilterSettings next = iterator.next();
                            if (next instanceof FilmStrip.SettingsFilmStrip) {
                                iterator.remove();
                                hasProcessed = true;
                            }
                        }
                        areaImage.setImageEffects(imageEffects);
                    }
                }

            }

            @Override
            public void onAreaDetails(final AreaImage rImage) {
                // Starts from the image id. For an area with video properties from its QR marker,
                // the video URI replaces the image id when no source is registered for the image's
                // data source, and the file size tag is dropped from the list.
                Id id = rImage.getImage();

                List<ExifTags> exifTagsList = ExifWhiteList.getWhiteList();

                PropertiesVideo propertiesVideo = MenuBarImage.getVideoFromQR(rImage.getArea());
                if (propertiesVideo != null && !SourceManager.get().guessSourceByDataSourceId(id.getDataSourceId()).isPresent()) {
                    id = propertiesVideo.getVideoURI();
                    if (exifTagsList.contains(ExifTags.FileSize))
                        exifTagsList.remove(ExifTags.FileSize);
                }

                // Effectively final copy, needed inside the anonymous callback below.
                final List<ExifTags> fExifTagsList = exifTagsList;

                final Context ctx = mEditor.getContext();
                // Singular (quantity 1) form of the could-not-access message, passed to
                // resolveDoAuth for a failed lookup.
                String errMessage = ctx.getResources().getQuantityString(
                        R.plurals.pb_check_files_could_not_access, 1);
                // The id is resolved, including any authentication, asynchronously; the details
                // dialog is built only in onCompleted, from the resolved DTId.
                getPrjEngineCtrl().getController().resolveDoAuth(mProject.getDSPool(), id, errMessage).addCallback(new
                        PostFutureCallback<DTO>() {
                    @Override
                    protected void onCompleted(DTO result) {
                        Id resolvedId = result.get(DTId.class).get();
                        String detailTitle = ctx.getString(R.string.dlg_details);

                        IPrettyPathProvider pathProvider = new IPrettyPathProvider() {
                            @Override
                            public String getPrettyPath(Id rid) {
                                // Trims the readable path to its folder and keeps the trailing
                                // slash, so "Camera/Trip/img.jpg" becomes "Camera/Trip/"; names
                                // without a slash pass through unchanged.
                                String name = SM.guessMostReadableSourceAndPath(getContext(), rid);
                                if (name.contains("/")) {
                                    name = name.substring(0, name.lastIndexOf('/') + 1);
                                }
                                return name;
                            }
                        };
                        ViewExif.showAsAlertDialog(ctx, mEditor.getProject().getDSPool(), resolvedId, detailTitle, fExifTagsList, true, pathProvider, new ExceptionCallback() {
                            @Override
                            public void onFailure(final Throwable t) {
                                // Failures are shown through the main executor, and the error
                                // dialog's retry action calls onAreaDetails again with the same
                                // area.
                                Executor exec = Exec.inMain();
                                Task.create(exec, () -> {
                                    DefaultFutureManager.showExceptionDialog(ctx, t, () -> onAreaDetails(rImage), null, null);
                                    return Result.none();
                                });
                            }
                        });
                    }
                });
            }

            @Override
            public void onAreaDraw(final AreaImage area) {
                mEditor.getController().getCEWE().getModule(CWMCustomization.class).getConfiguration();
                // Side buttons are disabled before draw mode starts on the area.
                mEditor.getPrjEngineCtrl().getEngineEdit().disableSideButtons();
                mEditor.getDrawController().enableDrawMode(area.getArea());
            }

            // Returns the first AREA_SET_META marker of the area that equals the area set meta of
            // any PropertiesVideo in the parent document, or null when none matches. Example:
            // markers a and b, with a video registered for b, yield b.
            private String getVideoMetaTag(Area rImage) {
                Iterable<String> tags = rImage
                        .getMarkers()
                        .get(Markers.Namespace.AREA_SET_META);

                //return the first meta tag that is associated with a video
                for (String s : tags) {
                    List<PropertiesVideo> propVideos = rImage.getParentDocument().getProperties(PropertiesVideo.class);
                    for (PropertiesVideo p : propVideos) {
                        if (p.getAreaSetMeta().equals(s)) {
                            return s;
                        }
                    }
                }
                return null;
            }

            @Override
            public void onAreaEditVideo(final AreaImage rImage, final PropertiesVideo propVideo, final RunnableOnce onDone) {
                // The video is decoded at the first frame (fraction 0.0) on the calling thread
                // before anything is posted. The dialog is then built on the main looper and reads
                // length and size from this result.
                Result result = imageController.decodeVideoInfo(propVideo.getVideoURI(), VideoCreatorQueue.VideoFrameIndex.fromFraction(0.0));
                new Handler(Looper.getMainLooper()).post(() -> {
                    Context ctx = mEditor.getContext();
                    // The current project group; it receives the chosen storage option when OK is
                    // pressed.
                    de.brilaro.cewe.wdyppm.v1.Group mainGroup = getPrjEngineCtrl().getData().getGroup(getPrjEngineCtrl().getCurrentPrjGrpId());

                    LinearLayout radioGroupLayout = new LinearLayout(ctx);
                    radioGroupLayout.setOrientation(LinearLayout.VERTICAL);

                    int margin = UIProperties.GetPadding();
                    final TextView textView = new TextView(ctx);
                    textView.setPadding(margin, 0, 0, margin);
                    //choose the hint text depending on the maximum video size
                    int res = propVideo.getMaxQuadraticSize() >= 1280 ? R.string.assetloader_video_addition_info_hd : R.string.assetloader_video_addition_info;
                    // A maximum size of 1280, as set by configureTranscoding, selects the HD hint;
                    // 1024, for example, picks the plain one.
                    textView.setText(res);

                    radioGroupLayout.addView(textView);

                    // Storage categories offered as radio buttons, in the order they are added;
                    // the OK handler maps the checked button index back into this list.
                    List<AddonCategory> cats = new ArrayList<>();

                    RadioGroup radioGroup = new RadioGroup(ctx);

                    //if the video is longer than 5 minutes, only show a hint
                    double minutes = ((VideoInfo) result.get()).getLength().getAs(Scalar.UnitTime.MINUTES).doubleValue();

                    // Only lengths above five minutes get the hint: 5.0 minutes still offers
                    // storage, 5.5 does not. In that case cats stays empty and the radio group is
                    // never added, so OK stores a null storage option.
                    if (minutes > 5.0) {
                        //user is not allowed to buy storage for longer videos
                        TextView vidoTooLongText = new TextView(ctx);
                        // Opaque red (ARGB) marks the over-length message, and the limit 5 is
                        // filled into the string.
                        vidoTooLongText.setTextColor(0xffff0000);
                        vidoTooLongText.setPadding(margin, 0, 0, margin);
                        vidoTooLongText.setText(ctx.getString(R.string.assetloader_error_video_length_exceeded, 5));
                        radioGroupLayout.addView(vidoTooLongText);
                    } else {
                        //look up all addon categories for videos
                        try {
                            // The stamp user area gets no video storage (see PEE_Cewe), so its
                            // category buttons are disabled; a null rImage or any other area leaves
                            // them enabled.
                            boolean isDialogAlreadyShownForThisApplication = rImage == null || !rImage.getArea().getId().equals(UID.STAMP_USERAREA);

                            // Any lookup below can throw EntityNotFoundException. It is logged,
                            // and the dialog then shows without the radio group, because
                            // radioGroupLayout.addView(radioGroup) is reached only on success.
                            CWResources res2 = mEditor.getCEWE().getModule(CWMResources.class).getFactory();
                            // The category currently stored for this video in the group, used to
                            // preselect its button.
                            AddonCategory selectedCategory = UtilArea.getVideoStorage(res2, mainGroup, propVideo);

                            int articleId = mProject.getModel().get().getArticleIdAsInt();
                            cats.addAll(res2.getArticleProvider().getAddonCategories(articleId, PEE_Cewe
                                    .ADDONS_VIDEO_STORAGE));
                            // Enum constants sort by declaration order, so the buttons follow the
                            // order of AddonCategory.
                            Collections.sort(cats);

                            List<AddOn> addons = res2.getArticleProvider().getAddOnByArticle(articleId);
                            // Prices are quoted for this delivery type.
                            DeliveryType dt = UtilDelivery.getMailOrderOrFirstAvailableDeliveryType(res2.getArticleProvider(), articleId);


                            boolean givenCategoryIsInList = false;
                            for (AddonCategory cat : cats) {
                                RadioButton btn = new AppCompatRadioButton(ctx);
                                //set the text

                                String price = "?";
                                // Searches the article's add-ons for the first one whose
                                // categories include this category, and formats its price for
                                // quantity 1. The labelled break leaves both loops at the first
                                // hit; with no match the label shows "?".
                                addonLoop:
                                for (AddOn a : addons) {
                                    for (AddonCategory cRemote : res2.getArticleProvider().getAddonCategories(a.getId())) {
                                        if (cRemote == cat) {
                                            price = Formatter.formatMoney(getContext(), res2.getArticleProvider().getAddonPrice(articleId, a.getId(), 1, dt));
                                            break addonLoop;
                                        }
                                    }
                                }
                                String msg = getCategoryTranslation(cat, price);
                                btn.setText(msg);
                                // Generated ids let radioGroup.check() and
                                // getCheckedRadioButtonId() address the buttons.
                                btn.setId(AbsUIS.generateViewId());

                                if (!isDialogAlreadyShownForThisApplication){
                                    btn.setEnabled(false);
                                }

                                radioGroup.addView(btn);

                                // Identity comparison of enum constants. The matching button is
                                // checked and remembered, so the fallback preselection below is
                                // skipped.
                                if (cat == selectedCategory) {
                                    radioGroup.check(btn.getId());
                                    givenCategoryIsInList = true;
                                }
                            }

                            //a qr area without a matching area gets the remove option instead of the photo-only option

                            boolean isAreaQr = rImage.getArea().getMarkers().get(Markers.Namespace.AREA_SUBTYPE, AreaSubType
                                    .class).has(AreaSubType.QR_CODE_FOR_VIDEO_STORAGE);
                            // Becomes true for a QR storage area that still has at least one area
                            // sharing its video meta tag.
                            boolean stampAreaExists = false;
                            if (isAreaQr){
                                AreaHelper areaHelper = AreaHelper.CreateWithProject(mProject);
                                List<Area> mates = areaHelper.findAreasWithSameMeta(rImage.getArea(), getVideoMetaTag(rImage.getArea()));
                                if (mates.size()>0){
                                    stampAreaExists = true;
                                    AreaImage areaImage = mates.get(0).getAbstraction(AreaImage.class);
                                }
                            }

                            // This last option sits at index cats.size() in the radio group. Its
                            // label is the photo-only text, except for a QR area without mates,
                            // which offers removal.
                            RadioButton btnOnce = new AppCompatRadioButton(ctx);
                            if (!isAreaQr) {
                                btnOnce.setText(getContext().getText(R.string.assetloader_video_duration_just_foto));
                            } else {
                                if (stampAreaExists){
                                    btnOnce.setText(getContext().getText(R.string.assetloader_video_duration_just_foto));
                                } else {
                                    btnOnce.setText(getContext().getText(R.string.assetloader_video_remove));
                                }
                            }
                            radioGroup.addView(btnOnce);
                            btnOnce.setId(AbsUIS.generateViewId());

                            //preselect the last option if the current category was not offered
                            if (!givenCategoryIsInList) {
                                radioGroup.check(btnOnce.getId());
                            }

                            radioGroupLayout.addView(radioGroup);


                            // Subclasses supply the disclaimer text through
                            // getVideoQRPublicDisclaimer, and it is added only when not empty.
                            if (!getVideoQRPublicDisclaimer().isEmpty()) {
                                final TextView disclaimerText = new TextView(ctx);
                                disclaimerText.setText(getVideoQRPublicDisclaimer());
                                disclaimerText.setPadding(margin, margin, 0, margin);
                                radioGroupLayout.addView(disclaimerText);
                            }

                        } catch (EntityNotFoundException eV) {
                            Log.w(MenuBarController.class, "failed to retrieve AddonCategory", eV);
                        }
                    }

                    // The dialog is not cancelable; the OK handler dismisses it once its work has
                    // run.
                    DialogBuilderFactory
                            .getInstance()
                            .newDialogBuilderContent(ctx)
                            .setTitle(R.string.assetloader_video_title)
                            .setContent(radioGroupLayout)
                            .addButtonOk((dlg) -> {
                                //begin of the critical section
                                WaitingDialog.forRunnable(getContext(), false, null, () -> {

                                    // Document lock first, then group lock; other code that takes
                                    // both must use the same order to avoid deadlock.
                                    synchronized (rImage.getArea().getParentDocument()) {
                                        synchronized (rImage.getArea().getParentGroup()) {
                                            AddonCategory addonCat = null;
                                            // Index of the checked button inside the radio group.
                                            // With N categories, 0..N-1 are categories and N is
                                            // the last option; for example, 3 categories with the
                                            // last option checked gives 3, so changedPropVideo is
                                            // false.
                                            int idxSelectedItem = radioGroup.indexOfChild(radioGroupLayout.findViewById(radioGroup.getCheckedRadioButtonId()));
                                            boolean changedPropVideo = idxSelectedItem != cats.size();

                                            // Reached through the image bar's editor. The listener
                                            // is null-checked, and without one no file bookkeeping
                                            // happens.
                                            PEE_Cewe.ListenerOnFile listenerOnImage = mMenuBarImage.mEditor.getPrjEngineCtrl().getEngineEdit().getListenerOnImage();
                                            // Net file bookkeeping: one removal per area carrying
                                            // the video's meta marker, then one addition, plus a
                                            // second addition when a category rather than the last
                                            // option was chosen. For example, two sharing areas
                                            // and a chosen category give two removals and two
                                            // additions.
                                            if (listenerOnImage != null) {
                                                //remove the video file once for each area sharing its meta tag
                                                for (Area aOther : rImage.getArea().getParentGroup().collectAreasByMarker(Markers.Namespace.AREA_SET_META, propVideo.getAreaSetMeta())) {
                                                    listenerOnImage.onFileRemove(propVideo.getVideoURI());
                                                }
                                                //add the video file again
                                                listenerOnImage.onFileAdd(propVideo.getVideoURI());
                                                if (changedPropVideo) {
                                                    listenerOnImage.onFileAdd(propVideo.getVideoURI());
                                                }
                                            }

                                            // With no categories (over-length video or failed
                                            // lookup) the storage option is cleared and no film
                                            // strip change is made.
                                            List<AddonCategory> videoStorages = cats;
                                            if (videoStorages.isEmpty()) {
                                                getPrjEngineCtrl().setVideoStorageOption(null, mainGroup, propVideo);
                                            } else {
                                                // Indexes outside the category list, including the
                                                // last option, leave addonCat null, which clears the
                                                // storage and leads to the film strip removal
                                                // branch.
                                                if (idxSelectedItem < videoStorages.size() && idxSelectedItem >= 0) {
                                                    addonCat = videoStorages.get(idxSelectedItem);
                                                }

                                                getPrjEngineCtrl().setVideoStorageOption(addonCat, mainGroup, propVideo);

                                                //for a qr area, process the first area sharing its video meta tag instead
                                                AreaBase areaToBeProcessed;
                                                if (!rImage.getArea().getMarkers().get(Markers.Namespace.AREA_SUBTYPE, AreaSubType
                                                        .class).has(AreaSubType.QR_CODE_FOR_VIDEO_STORAGE)) {
                                                    areaToBeProcessed = rImage;
                                                } else {
                                                    AreaHelper areaHelper = AreaHelper.CreateWithProject(mProject);
                                                    List<Area> mates = areaHelper.findAreasWithSameMeta(rImage.getArea(), getVideoMetaTag(rImage.getArea()));

                                                    // A QR area without mates leaves no target area, so
                                                    // only the storage option changes.
                                                    if (mates.size() > 0) {
                                                        areaToBeProcessed = mates.get(0).getAbstraction(AreaImage.class);
                                                    } else areaToBeProcessed = null;
                                                }

                                                //add a film strip effect if a storage category was chosen
                                                boolean hasFilter = addonCat != null;
                                                if (hasFilter) {
                                                    FilmStrip.SettingsFilmStrip filmStripSettings = ImageFilterFactory.modifiableTemplate(FilmStrip.SettingsFilmStrip.class);

                                                    // Landscape video (rotated width greater than
                                                    // height, e.g. 1920 by 1080) gets a TopBottom strip;
                                                    // portrait or square video gets LeftRight.
                                                    if (((VideoInfo) result.get()).getRotatedSize().getWidth() > ((VideoInfo) result.get()).getRotatedSize().getHeight()) {
                                                        filmStripSettings.orientation().set(FilmStrip.StripOrientation.TopBottom);
                                                    } else {
                                                        filmStripSettings.orientation().set(FilmStrip.StripOrientation.LeftRight);
                                                    }
                                                    // add the settings to the current settings, unless a film strip is already there
                                                    if (areaToBeProcessed != null) {
                                                        List<FilterSettings> list = areaToBeProcessed.getArea().getAbstraction(AreaImage.class).getImageEffects();
                                                        // A missing effect list is replaced with a new one
                                                        // so the strip can be added.
                                                        if (list == null) {
                                                            list = new ArrayList<>();
                                                        }
                                                        boolean filmStripFilterFound = false;
                                                        for (FilterSettings set : list) {
                                                            if (set instanceof FilmStrip.SettingsFilmStrip) {
                                                                filmStripFilterFound = true;
                                                                break;
                                                            }
                                                        }
                                                        if (!filmStripFilterFound) {
                                                            list.add(filmStripSettings);
                                                        }
                                                        areaToBeProcessed.getArea().getAbstraction(AreaImage.class).setImageEffects(list);
                                                    }
                                                } else if (areaToBeProcessed != null) {
                                                    boolean effectFound = false;
                                                    List<FilterSettings> list = areaToBeProcessed.getArea().getAbstraction(AreaImage.class).getImageEffects();

                                                    // Only the first film strip is removed, and a null
                                                    // effect list is left untouched.
                                                    if (list != null) {
                                                        Iterator<FilterSettings> iterator = list.iterator();
                                                        while (iterator.hasNext() && !effectFound) {
                                                            FilterSettings next = iterator.next();
                                                            if (next instanceof FilmStrip.SettingsFilmStrip) {
                                                                iterator.remove();
                                                                effectFound = true;
                                                            }
                                                        }

                                                        areaToBeProcessed.getArea().getAbstraction(AreaImage.class).setImageEffects(list);
                                                    }
                                                }
                                            }

                                            // Dismissal and onDone are handed to main.run after
                                            // the locked work finishes; onDone may be null.
                                            main.run(() -> {
                                                dlg.dismiss();
                                                if (onDone != null) {
                                                    onDone.run();
                                                }
                                            });
                                        }
                                    }
                                });
                                //end of the critical section
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                });
            }


            @Override
            public void onOpenDnDBarPhotos() {
                mEditor.openDndBarPhotos();
            }

            @Override
            public void onJumpToContent(AreaImage imageToFrame) {
                //open and jump to content
                Id id = imageToFrame.getImage();

                // For a QR area whose video properties carry a video URI, the bar opens at the
                // video instead of the image.
                PropertiesVideo propertiesVideo = MenuBarImage.getVideoFromQR(imageToFrame.getArea());
                if (propertiesVideo != null && propertiesVideo.getVideoURI() != null) {
                    id = propertiesVideo.getVideoURI();
                }

                mEditor.openDnDBarPhotos(id);
            }
        });
        mMenuBarHtml.setListener(listener);
        mMenuBarHtml.setListenerHtml(new MenuBarHtml.MenuBarHtmlListener() {
            @Override
            public void onTextChanged(String text) {
                // Text edits are forwarded unchanged to the engine controller.
                getPrjEngineCtrl().setText(text);
            }

            @Override
            public void onChangeFontSettings(AreaHtml deprecated_ignored) {
                // Opens font settings in place of the bar and records MENU_FONT, so a later show()
                // reopens this window.
                mMenuBar.hide(false);
                mMenuFontSettings.show(null);
                mCurrentMenu = MenuEnum.MENU_FONT;
            }

            @Override
            public synchronized void onAreaDraw(final AreaHtml area) {
                // Same draw-mode start as the image bar, with side buttons disabled first; the
                // method synchronizes on the listener instance.
                getPrjEngineCtrl().getEngineEdit().disableSideButtons();
                mEditor.getDrawController().enableDrawMode(area.getArea());
            }

            @Override
            public void onEditorClosed() {
                // Shows the bar again once the text editor closes.
                show();
            }


        });
        // The SVG bar needs only the shared delete, z-order and border listener.
        mMenuBarSVG.setListener(listener);

        mMenuWndEffect.setListener(new ViewMenuBar.ViewMenuBarListener() {
            @Override
            public void onHide() {
                // Closing the effect window turns off the engine preview for mCurrentArea and the
                // overlay. It then returns to the bar with auto-hide when an area is still
                // selected, and closes the drag-and-drop bar.
                getPrjEngineCtrl().disableEffectsPreview(mCurrentArea);
                viewPreviewDisable();
                if (getPrjEngineCtrl().getSelArea() != null) {
                    mMenuBar.show(null);
                    autoHide();
                }
                mEditor.closeDnDBar();
            }

            @Override
            public boolean onShow(final RunnableOnce runShow) {
                // The window appears only after the engine has prepared the preview: onCompleted
                // enables the overlay and then runs runShow. The method itself returns true right
                // away.
                getPrjEngineCtrl().enableEffectsPreview().addCallback(new PostFutureCallback<Void>() {
                    @Override
                    protected void onCompleted(Void deprecated_ignored) {
                        viewPreviewEnable();
                        runShow.run();
                    }
                });
                return true;
            }
        });
        mMenuWndEffect.setListenerEffect(new ViewMenuEffect.EffectBarListener() {
            @Override
            public void onApply(List<FilterSettings> properties) {
                // Ignored without a selected area; otherwise the effects are applied and the
                // window closes.
                if (getPrjEngineCtrl().getSelArea() == null) return;
                getPrjEngineCtrl().setImageEffects(properties);
                mMenuWndEffect.hide(false);
            }

            @Override
            public void onRemove(List<FilterSettings> properties, boolean areaRemoval) {
                if (getPrjEngineCtrl().getSelArea() == null) return;
                getPrjEngineCtrl().setImageEffects(properties);
                // Removal keeps the window open unless the area removal flag is set; in that case
                // the image bar buttons are refreshed as well.
                if (areaRemoval) {
                    mMenuWndEffect.hide(false);
                    if (mMenuBarImage != null) mMenuBarImage.updateButtons();
                }
            }

            @Override
            public void onCancel() {
                mMenuWndEffect.hide(false);
            }

            @Override
            public void onChangeCurrentFilter(int idxFilter) {
                // Switching filters restarts the engine preview for that filter index and centres
                // the splitter.
                getPrjEngineCtrl().enableEffectsPreview(mCurrentArea, idxFilter);
                mViewEffectsPreview.setSplitPosToCenter();
            }

            @Override
            public void onChangeFilterSettings(List<FilterSettings> filterSettings) {
                getPrjEngineCtrl().updateEffectPreview(filterSettings);
            }
        });
        mMenuWndBorder.setListener(new ViewMenuBar.ViewMenuBarListener() {
            @Override
            public void onHide() {
                // Restores the edit tools and selection hidden by onShow below and ends the border
                // preview.
                getPrjEngineCtrl().showEditTools();
                getPrjEngineCtrl().showSelection();
                getPrjEngineCtrl().disableBorderPreview();
            }

            @Override
            public boolean onShow(RunnableOnce runShow) {
                // Hides edit tools and selection while the border window is up; it returns false
                // and does not run runShow.
                getPrjEngineCtrl().hideEditTools();
                getPrjEngineCtrl().hideSelection();
                return false;
            }
        });
        mMenuWndBorder.setListenerMenuBorder(new ViewMenuBorder.ListenerMenuBorder() {
            @Override
            public void onApply() {
                mMenuWndBorder.hide(false);
            }

            @Override
            public void onSetSettings(BorderSettings settings, ViewMenuBorder.ApplyType applyType) {
                Area selArea = getPrjEngineCtrl().getSelArea();
                if (selArea == null) return;

                // Picks the tracking action. Color-stroke settings map their stroke position to
                // inner, middle or outer; any other settings type, or an unlisted position, gives
                // UNKOWN.
                BorderAction action = Lang.match(settings, Lang.unmatched(b -> BorderAction.UNKOWN),
                    Lang.is(BorderColorStroke.BorderSettingsColorStroke.class, s -> {
                        BorderColorStroke.BorderSettingsColorStroke.StrokePosition pos =
                                s.position().get();
                        switch (pos) {
                            case CENTER:
                                return BorderAction.SET_MIDDLE_BORDER;
                            case INSIDE:
                                return BorderAction.SET_INNER_BORDER;
                            case OUTSIDE:
                                return BorderAction.SET_OUTER_BORDER;
                            default:
                                return BorderAction.UNKOWN;
                        }
                    })
                );

                Tracking.logAction(new TrackingAction(action.name(), ActionType.LOG_ONLY));

                // FOR_SELECTION changes only the selected area. FOR_GROUP covers the selected
                // area's parent group, and FOR_ALL_GROUPS every group of the project data, both
                // through setSettingsForGroup.
                switch (applyType) {
                    case FOR_SELECTION: {
                        selArea.getAbstraction(AreaBorder.class).setBorderSettings(settings);
                        break;
                    }

                    case FOR_GROUP: {
                        Group group = selArea.getParentGroup();
                        setSettingsForGroup(group, settings);
                        break;
                    }

                    case FOR_ALL_GROUPS:
                        for (Group grp : getPrjEngineCtrl().getData().getGroups()) {
                            setSettingsForGroup(grp, settings);
                        }
                        break;
                }
                // After applying, the window closes, an undo snapshot tagged BORDER_CHANGED is
                // recorded and the border preview is turned off.
                mMenuWndBorder.hide(false);
                getPrjEngineCtrl().dispatchUndoSnapshot(HistoryAction.BORDER_CHANGED);
                getPrjEngineCtrl().disableBorderPreview();
            }

            private void setSettingsForGroup(Group grp, BorderSettings settings) {
                // Only areas in the group's USER sub group that support borders are changed; the
                // others are skipped.
                for (Area a : grp.getSubGroup(SubGroupId.USER()).getSortedAreas()) {
                    if (!a.hasAbstraction(AreaBorder.class)) continue;
                    AreaBorder b = a.getAbstraction(AreaBorder.class);
                    b.setBorderSettings(settings);
                }
            }


            @Override
            public void onRemove() {
                mMenuWndBorder.hide(false);
            }

            @Override
            public void onChangePreviewSettings(BorderSettings settings, ViewMenuBorder.ApplyType newApplyType) {
                // Group and all-groups scope both preview through updateBorderPreviewForAll; only
                // selection scope previews a single area.
                switch (newApplyType) {
                    case FOR_SELECTION:
                        getPrjEngineCtrl().updateBorderPreviewForSelection(settings);
                        break;
                    case FOR_GROUP:
                        getPrjEngineCtrl().updateBorderPreviewForAll(settings);
                        break;
                    case FOR_ALL_GROUPS:
                        getPrjEngineCtrl().updateBorderPreviewForAll(settings);
                        break;
                }
            }

            @Override
            public void onChangeApplyType(BorderSettings settings, ViewMenuBorder.ApplyType newApplyType) {
                switch (newApplyType) {
                    case FOR_SELECTION:
                        // Narrowing to the selection first turns off the current preview, so a
                        // preview shown for all areas does not stay visible.
                        getPrjEngineCtrl().disableBorderPreview();
                        getPrjEngineCtrl().updateBorderPreviewForSelection(settings);
                        break;
                    case FOR_GROUP:
                        getPrjEngineCtrl().updateBorderPreviewForAll(settings);
                        break;
                    case FOR_ALL_GROUPS:
                        getPrjEngineCtrl().updateBorderPreviewForAll(settings);
                        break;
                }
            }
        });
    }

    public void onAreaEditVideo(AreaImage rImage, PropertiesVideo properties, RunnableOnce onDone) {
        mMenuBarImage.onAreaEditVideo(rImage, properties, onDone);
    }


    /**
     * Marks the video for transcoding with a maximum size of 1280, which also makes the storage
     * dialog show the HD hint, and a target bitrate of 5 * 1024 * 1000 = 5,120,000.
     */
    public void configureTranscoding(PropertiesVideo propVideo) {
        propVideo.setTranscode(true);
        propVideo.setMaxQuadraticSize(1280);
        propVideo.setTargetBitrate(5 * 1024 * 1000);
    }

    /**
     * Maps each of the five storage durations to its label, with the price filled in. Any other
     * category throws InternalError, so a new category offered by the article provider needs a
     * case here.
     */
    private String getCategoryTranslation(AddonCategory cat, String price) {
        switch (cat){
            case VideoStorage1Year:
                return getContext().getString(R.string.assetloader_video_duration_1_year, price);
            case VideoStorage3Years:
                return getContext().getString(R.string.assetloader_video_duration_3_years, price);
            case VideoStorage5Years:
                return getContext().getString(R.string.assetloader_video_duration_5_years, price);
            case VideoStorage10Years:
                return getContext().getString(R.string.assetloader_video_duration_10_years, price);
            case VideoStorage30Years:
                return getContext().getString(R.string.assetloader_video_duration_30_years, price);
        }
        throw new InternalError("implement me " + cat);
    }

    /**
     * Returns without change when the overlay is already visible, nothing is selected or the image
     * has no effects. Otherwise the effect window receives the current effects, and the overlay
     * opens over the selection with the engine's scale and the project rotation, hiding the edit
     * tools.
     */
    private void viewPreviewEnable() {
        if (mViewEffectsPreview.isVisible()) return;
        AbsPrjEngineCtrl<? extends ProjectDocument> engine = getPrjEngineCtrl();
        Area selArea = engine.getSelArea();
        if (selArea == null) return;

        AreaImage areaImage = selArea.getAbstraction(AreaImage.class);
        if (areaImage.getImageEffects() == null || areaImage.getImageEffects().isEmpty()) return;
        List<FilterSettings> properties = areaImage.getImageEffects();
        mMenuWndEffect.setProperties(properties);

        mViewEffectsPreview.show(areaImage, engine.getViewScale(), getPrjEngineCtrl().getSelAreaWindowBounds(), mEditor.getPrjEngineCtrl().getProjectOrientation()
                .getRotationDegree());
        engine.hideEditTools();
    }

    /**
     * Counterpart of viewPreviewEnable: hides the overlay and restores the edit tools, and does
     * nothing when the overlay is already hidden.
     */
    private void viewPreviewDisable() {
        if (!mViewEffectsPreview.isVisible()) return;
        mViewEffectsPreview.hide();
        getPrjEngineCtrl().showEditTools();
    }

    /**
     * toggle visibility of the menubar
     */
    public void toggle() {
        // Reads the state before acting, because hide() and show() both overwrite mIsShown.
        boolean wasShown = mIsShown;
        if (wasShown) hide();
        else show();
        mIsShown = !wasShown;
    }

    /**
     * show the menubar of the corresponding current selected area
     */
    public void show() {
        // Without a selection, a remembered font menu is dropped.
        if (getPrjEngineCtrl().getSelArea() == null) {
            mCurrentMenu = MenuEnum.MENU_NONE;
        }

        if (mCurrentMenu != MenuEnum.MENU_NONE) {
            switch (mCurrentMenu) {
                case MENU_FONT: {
                    // An already visible font window falls through to the regular bar. Otherwise
                    // the font window is reopened and the method returns without restarting the
                    // auto-hide timer.
                    if (mMenuFontSettings.isVisible()) break;
                    mMenuFontSettings.show(null);
                    return;
                }
            }
        }
        // When the bar accepts the show request, every sub window is closed and the font memory is
        // cleared; the auto-hide timer restarts either way.
        if (mMenuBar.show(null)) {
            mMenuBar.requestLayout();
            mCurrentMenu = MenuEnum.MENU_NONE;
            mMenuWndEffect.hide(false);
            mMenuWndBorder.hide(false);
            mMenuFontSettings.hide(false);
        }
        autoHide();
        mIsShown = true;
    }

    /**
     * called when an area was selected
     *
     * @param id the id of the selected area
     */
    public void open(String id) {
        // Clears the remembered menu and hides the previous area's bar before switching.
        mCurrentMenu = MenuEnum.MENU_NONE;
        if (mMenuBar.isVisible()) mMenuBar.hide(false);
        Area ab = ((ProjectDocument) mProject.getModel().get()).getArea(id);
        mCurrentArea = id;
        // Selects the bar by area type and opens it with the matching area abstraction.
        // SVGCalendarium and ProductionBackground areas return right here, so no bar is shown, sub
        // windows are not closed and no observer is registered.
        switch (ab.getType()) {
            case Image:
                mMenuBar = mMenuBarImage;
                AreaImage img = ab.getAbstraction(AreaImage.class);
                mMenuBar.open(img);
                break;
            case Html:
                mMenuBar = mMenuBarHtml;
                AreaHtml shapeA = ab.getAbstraction(AreaHtml.class);
                mMenuBar.open(shapeA);
                break;
            case HtmlWithAddress:
                // The base getMenuBarForHtmlWithAddress throws IllegalStateException, so this case
                // works only in a subclass that overrides it.
                mMenuBar = getMenuBarForHtmlWithAddress();
                AreaHtmlWithAddress shapeWA = ab.getAbstraction(AreaHtmlWithAddress.class);
                mMenuBar.open(shapeWA);
                break;
            case SVG:
                mMenuBar = mMenuBarSVG;
                AreaSVG shapeSVG = ab.getAbstraction(AreaSVG.class);
                mMenuBar.open(shapeSVG);
                break;
            case SVGCalendarium:
                return;
            case ProductionBackground:
                return;
        }
        // Sub windows from the previous selection are closed, preview observation moves to the new
        // area and the auto-hide timer restarts.
        mMenuBar.requestLayout();
        mMenuWndEffect.hide(false);
        mMenuWndBorder.hide(false);
        mMenuFontSettings.hide(false);
        myRenderElementObserver.observe(id);
        autoHide();
        mIsShown = true;
    }

    /**
     * Opening an HtmlWithAddress area calls this, so a subclass must return a bar here.
     */
    protected AbsMenuBar getMenuBarForHtmlWithAddress() {
        throw new IllegalStateException("This has to be overridden");
    }

    /**
     * close the menubar
     */
    public void close() {
        // Unlike hide(), this also stops observing the render element, clears the loading icons
        // and calls close() on the bar.
        mCurrentMenu = MenuEnum.MENU_NONE;
        myRenderElementObserver.reset();
        mMenuBar.close();
        mMenuWndEffect.hide(false);
        mMenuWndBorder.hide(false);
        mMenuFontSettings.hide(false);

        mIsShown = false;
    }

    public void hide() {
        // Hides the bar and all sub windows and records the hidden state that toggle() reads.
        mMenuBar.hide(true);
        mMenuWndEffect.hide(false);
        mMenuWndBorder.hide(false);
        mMenuFontSettings.hide(false);
        mIsShown = false;
    }

    /**
     * With false it just shows the bar; with true it runs the debounced mRunEdit, which calls the
     * bar's edit().
     */
    public void edit(boolean show) {
        if (!show) show();
        else mRunEdit.run();
    }

    public boolean isMenuBarVisible() {
        return mMenuBar.isVisible();
    }

    public List<View> getViews() {
        return mAllViews;
    }

    /**
     * All specs are AT_MOST. The bar gets the full w by h; the effect, border and font windows get
     * h minus two screen margins minus the drag-and-drop bar height, which counts as zero on
     * smartphones. Example: h 1000, margin 16 and bar 200 give at most 768 on a tablet and 968 on
     * a phone.
     */
    public void onMeasure(int w, int h, int heightDnDBar) {
        int wSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST);
        int hSpec = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST);

        mMenuBar.measure(wSpec, hSpec);

        // The preview overlay is measured only while visible; onLayout uses its measured size.
        if (mViewEffectsPreview.getVisibility() == View.VISIBLE) {
            mViewEffectsPreview.measure(wSpec, hSpec);
        }

        if (UIProperties.IsScreenSmarphone()) heightDnDBar = 0;

        int specToolEffMenu = View.MeasureSpec.makeMeasureSpec(h - MARGIN_SCREEN * 2 - heightDnDBar, View.MeasureSpec.AT_MOST);
        mMenuWndEffect.measure(wSpec, specToolEffMenu);

        mMenuWndBorder.measure(wSpec, specToolEffMenu);
        mMenuFontSettings.measure(wSpec, specToolEffMenu);
    }

    /**
     * Lays out only when an area is selected and at least one bar is visible; each visible bar is
     * placed by layoutAreaTool around the selection bounds.
     */
    public void onLayout(int w, int h, int ww, int wh, int heightDnDBar) {
        //only with a selected area
        if (getPrjEngineCtrl() == null || getPrjEngineCtrl().getSelArea() == null) return;
        //layout toolbars
        if (!mMenuBar.isVisible() && !mMenuWndEffect.isVisible() && !mMenuWndBorder.isVisible() && !mMenuFontSettings.isVisible
                ()) return;

        RectF bounds = getPrjEngineCtrl().getSelAreaWindowBounds();
        if (mMenuBar.isVisible()) {
            layoutAreaTool(mMenuBar, w, h, ww, wh, bounds, heightDnDBar);
        }

        //layout Effects toolbar
        if (mMenuWndEffect.isVisible()) {
            layoutAreaTool(mMenuWndEffect, w, h, ww, wh, bounds, heightDnDBar);
        }

        //layout font settings toolbar
        if (mMenuFontSettings.isVisible()) {
            layoutAreaTool(mMenuFontSettings, w, h, ww, wh, bounds, heightDnDBar);
        }

        //layout border toolbar
        if (mMenuWndBorder.isVisible()) {
            layoutAreaTool(mMenuWndBorder, w, h, ww, wh, bounds, heightDnDBar);
        }

        //layout preview
        if (mViewEffectsPreview.getVisibility() == View.VISIBLE) {
            // The overlay's left edge sits one thumb size plus text offset left of the selection,
            // and its top is the selection top plus h minus the same amount.
            int l = (int) (bounds.left - (mViewEffectsPreview.getThumbSize() + mViewEffectsPreview.getTextOffset()));
            int t = (int) (bounds.top + h - (mViewEffectsPreview.getThumbSize() + mViewEffectsPreview.getTextOffset
                    ()));
            mViewEffectsPreview.layout(l, t, l + mViewEffectsPreview.getMeasuredWidth(), t + mViewEffectsPreview
                    .getMeasuredHeight());
        }
    }

    /**
     * Shifts the selection bounds by w horizontally and h vertically, then scores the four outside
     * sides and places the tool on the best one.
     */
    private void layoutAreaTool(View tool, int w, int h, int ww, int wh, RectF bounds, int heightDnDBar) {
        RectF awb = new RectF(bounds);
        awb.top += h;
        awb.bottom += h;
        awb.left += w;
        awb.right += w;

        OutsideToolLocation toolRotTL = mEditor.getPrjEngineCtrl().getEngineEdit().getToolLocMove().convertToOutside();
        OutsideToolLocation toolRotBR = mEditor.getPrjEngineCtrl().getEngineEdit().getToolLocRotate().convertToOutside();

        //locations to check for free space
        EnumSet<OutsideToolLocation> freeLocToLook = EnumSet.of(OutsideToolLocation.LEFT, OutsideToolLocation.RIGHT,
                OutsideToolLocation.BOTTOM, OutsideToolLocation.TOP);

        toolRotTL = toolRotTL.rotate(mEditor.getPrjEngineCtrl().getProjectOrientation().getRotationDegree());
        toolRotBR = toolRotBR.rotate(mEditor.getPrjEngineCtrl().getProjectOrientation().getRotationDegree());

        // Occupied spots are the move and rotate handle locations, each turned first by the
        // project orientation and then by the selected area's rotation, plus both inside spots.
        EnumSet<OutsideToolLocation> occupiedLocation = EnumSet.of(
                toolRotTL.rotate(getPrjEngineCtrl().getSelArea().getRotation()),
                toolRotBR.rotate(getPrjEngineCtrl().getSelArea().getRotation()),
                OutsideToolLocation.BOTTOM_INSIDE, OutsideToolLocation.RIGHT_INSIDE);
        // Every location not in the occupied set counts as free.
        EnumSet<OutsideToolLocation> freeLoc = EnumSet.complementOf(occupiedLocation);

        OutsideToolLocation bestLoc = null;
        float bestSpace = Float.MIN_VALUE;
        for (OutsideToolLocation loc : freeLocToLook) {
            // A side's score is the room beyond the bounds minus the tool's height (top or bottom)
            // or width (left or right). Example: window width 1080, bounds right 700 and tool
            // width 300 give 80 on the right.
            float freeSpace = getFreeSpaceAt(w, 0, ww, wh, awb, loc);
            switch (loc) {
                case BOTTOM_INSIDE:
                case TOP:
                case BOTTOM:
                    freeSpace -= tool.getMeasuredHeight();
                    break;
                case LEFT:
                case RIGHT_INSIDE:
                case RIGHT:
                    freeSpace -= tool.getMeasuredWidth();
                    break;
            }

            // Occupied sides also lose the handle offset. If that leaves a negative score, they
            // get -Float.MAX_VALUE and can win only against sides that are equally blocked.
            if (!freeLoc.contains(loc)) {
                freeSpace -= getPrjEngineCtrl().getEngineEdit().getOutsideToolOffset();
                if (freeSpace < 0)
                    freeSpace = -Float.MAX_VALUE;
            }

            // The comparison is strict, so on ties the side met first in the enum's declaration
            // order wins.
            if (bestLoc == null || freeSpace > bestSpace) {
                bestLoc = loc;
                bestSpace = freeSpace;
            }
        }

        if (bestLoc == null) {
            //no free location --> put area tool in area
            float x1 = getLeftEffectBar(tool, awb, ww, MARGIN_BETWEEN_BOX) + w;
            int x = Math.max(Math.min((int) x1, ww - MARGIN_SCREEN - tool.getMeasuredWidth()), MARGIN_SCREEN);

            float y1 = awb.top + awb.height() / 2 - tool.getMeasuredHeight() / 2 + 0;
            int y = Math.max(Math.min((int) y1, wh - MARGIN_SCREEN - tool.getMeasuredHeight()), MARGIN_SCREEN + (int) y1 + (UIProperties.IsScreenSmarphone() ? 0 : heightDnDBar));

            int l = x;
            int t = y;
            tool.layout(l, t, l + tool.getMeasuredWidth(), t + tool.getMeasuredHeight());
        } else {
            //put area tool at the location with the most free space
            int offset = MARGIN_BETWEEN_BOX;
            // The gap to the bounds grows by the handle offset when the chosen side carries a
            // handle.
            if (!freeLoc.contains(bestLoc))
                offset += getPrjEngineCtrl().getEngineEdit().getOutsideToolOffset();

            float x = awb.centerX() - tool.getMeasuredWidth() / 2;
            float y = awb.centerY() - tool.getMeasuredHeight() / 2;

            int l;
            int t;
            // The tool is centred on the bounds along the chosen side, pushed out by offset, then
            // clamped: left between MARGIN_SCREEN and ww minus width minus margin, top between
            // heightDnDBar and wh minus height minus margin. When a range conflicts, the lower
            // bound wins because max is applied last.
            switch (bestLoc) {
                case BOTTOM_INSIDE:
                case BOTTOM:
                    l = Math.max(Math.min((int) x, ww - MARGIN_SCREEN - tool.getMeasuredWidth()), MARGIN_SCREEN);
                    t = Math.max(Math.min((int) awb.bottom + offset, wh - tool.getMeasuredHeight() - MARGIN_SCREEN),
                            heightDnDBar);
                    break;

                case TOP:
                    l = Math.max(Math.min((int) x, ww - MARGIN_SCREEN - tool.getMeasuredWidth()), MARGIN_SCREEN);
                    t = Math.max(Math.min((int) (awb.top - tool.getMeasuredHeight() - offset),
                            wh - tool.getMeasuredHeight() - MARGIN_SCREEN), heightDnDBar);
                    break;
                case LEFT:
                    l = Math.max(Math.min((int) (awb.left - tool.getMeasuredWidth() - offset),
                            ww - tool.getMeasuredWidth() - MARGIN_SCREEN), MARGIN_SCREEN);
                    t = Math.max(Math.min((int) y, wh - tool.getMeasuredHeight() - MARGIN_SCREEN), heightDnDBar);
                    break;
                case RIGHT_INSIDE:
                case RIGHT:
                    l = Math.max(Math.min((int) awb.right + offset, ww - tool.getMeasuredWidth() - MARGIN_SCREEN),
                            MARGIN_SCREEN);
                    t = Math.max(Math.min((int) y, wh - tool.getMeasuredHeight() - MARGIN_SCREEN), heightDnDBar);
                    break;
                default:
                    throw new NotYetImplementedException("Position-Type not known!");
            }

            tool.layout(l, t, l + tool.getMeasuredWidth(), t + tool.getMeasuredHeight());
        }
    }

    /**
     * Room between the bounds and the window edge on one side: below is wh - h - bottom, above is
     * top - h, left is left - w, and right is (ww - w) - right. Any other location throws.
     */
    private float getFreeSpaceAt(float w, float h, float ww, float wh, RectF bounds, OutsideToolLocation loc) {
        float range = 0;
        switch (loc) {
            case BOTTOM_INSIDE:
            case BOTTOM:
                range = wh - h - bounds.bottom;
                break;
            case TOP:
                range = bounds.top - h;
                break;
            case LEFT:
                range = bounds.left - w;
                break;
            case RIGHT_INSIDE:
            case RIGHT:
                range = (ww - w) - bounds.right;
                break;
            default:
                throw new NotYetImplementedException("Unknown tool-loc!");
        }
        return range;
    }

    /**
     * Maps the inside spots to their outer side, then advances the ordinal by quarter turns. Up to
     * 45 or above 315 degrees keeps it, up to 135 adds one, up to 225 adds two, up to 315 adds
     * three, wrapping modulo 4; for example, 90 degrees turns ordinal 0 into 1. This depends on
     * the first four constants being the sides in turn order.
     */
    private OutsideToolLocation rotateOutsideToolLocation(float rotationProject, OutsideToolLocation loc) {
        if (loc == OutsideToolLocation.RIGHT_INSIDE) loc = OutsideToolLocation.RIGHT;
        else if (loc == OutsideToolLocation.BOTTOM_INSIDE) loc = OutsideToolLocation.BOTTOM;

        while (rotationProject < 0) rotationProject = 360 - rotationProject;
        int v = loc.ordinal();
        if (rotationProject <= 45 || rotationProject > 315) return loc;
        else if (rotationProject <= 135) v += 1;
        else if (rotationProject <= 225) v += 2;
        else if (rotationProject <= 315) v += 3;
        v = v % 4;
        return OutsideToolLocation.values()[v];
    }

    /**
     * Places the bar right of the area when the area centre lies in the left half of width w,
     * otherwise left of it. Example: left 100, width 200 and w 1080 give a centre of 200 < 540, so
     * the bar starts at 300 plus the margin.
     */
    public int getLeftEffectBar(View menuBarEffect, RectF r, int w, int marginBetweenBox) {
        if (r.left + r.width() / 2f < w / 2) {
            return (int) (r.left + r.width()) + marginBetweenBox;
        } else {
            return (int) r.left - menuBarEffect.getMeasuredWidth() - marginBetweenBox;
        }
    }

    public View getViewPreview() {
        return mViewEffectsPreview;
    }

    public boolean isEffectsPreviewVisible() {
        return mViewEffectsPreview.isVisible();
    }

    /**
     * Closes the effect window and, when it was opened without a cancel button, also removes the
     * effect.
     */
    public void cancelEffectsPreview() {
        mMenuWndEffect.hide(false);
        if (!mMenuWndEffect.isBtnCancelVisible()) {
            mMenuWndEffect.removeEffect();
        }
    }

    /**
     * Hides the bar and opens the effect window; the cancel button visibility is set once that
     * window's show runs.
     */
    public void showEffectsPreview(final boolean withBtnCancel) {
        mMenuBar.hide(false);
        mMenuWndEffect.show(new RunnableOnce() {
            @Override
            protected void runOnce() {
                mMenuWndEffect.setBtnCancelVisible(withBtnCancel);
            }
        });
    }

    public void notifyOrientationChanged(UtilWDYPPM.Orientation orientation) {
        mViewEffectsPreview.setOrientation(orientation);
    }

    private void autoHide() {
        // Removes a pending hide before reposting, so only one timer is queued. The delay is one
        // second per button but at least TIME_AUTO_HIDE: 5 buttons give 5000 ms, 2 buttons give
        // 3000 ms.
        mHandler.removeCallbacks(mRunHide);
        int c = mMenuBar.getButtonCount();
        long time = Math.max(c * 1_000, TIME_AUTO_HIDE);
        mHandler.postDelayed(mRunHide, time);
    }

    /**
     * Subclasses override this to supply the disclaimer for the video storage dialog, which skips
     * it when empty.
     */
    protected String getVideoQRPublicDisclaimer() {
        return "";
    }

    /**
     * Counts overlapping effect and border preview computations of one observed render element.
     * The effect window's loading icon stays on while the effect count is above zero, and the
     * border window's icon while the border count is.
     */
    class MyRenderElementObserver implements AbsRenderElement.ObserverInterface {
        AbsRenderElement mCurrentlyObserving;

        int myEffectCtr = 0;
        int myBorderCtr = 0;

        @Override
        public synchronized void noteEvent(IRenderElement regEle, ObservableEvent event) {
            // Events from other elements, or arriving while nothing is observed, are ignored;
            // unlisted event types return before the icons are touched.
            if (mCurrentlyObserving != null && regEle.getId().equals(mCurrentlyObserving.getId())) {
                switch (event) {
                    case EVT_START_COMPUTING_EFFECT_PREVIEW:
                        myEffectCtr++;
                        break;
                    case EVT_FINISHED_COMPUTING_EFFECT_PREVIEW:
                        myEffectCtr--;
                        // Clamped at zero, so a finish without a matching start, such as one whose
                        // start was counted before reset, cannot drive the count negative.
                        myEffectCtr = Math.max(0, myEffectCtr);
                        break;
                    case EVT_START_COMPUTING_BODER_PREVIEW:
                        myBorderCtr++;
                        break;
                    case EVT_FINISHED_COMPUTING_BORDER_PREVIEW:
                        myBorderCtr--;
                        myBorderCtr = Math.max(0, myBorderCtr);
                        break;
                    default:
                        return;
                }

                if (myEffectCtr > 0) {
                    mMenuWndEffect.setLoadingIconVisible(true);
                } else {
                    mMenuWndEffect.setLoadingIconVisible(false);
                }

                if (myBorderCtr > 0) {
                    mMenuWndBorder.setLoadingIconVisible(true);
                } else {
                    mMenuWndBorder.setLoadingIconVisible(false);
                }
            }
        }

        /**
         * Clears both counts and icons, then unregisters from the current element; it stops after
         * the icons when nothing is observed.
         */
        public synchronized void reset() {
            myEffectCtr = 0;
            myBorderCtr = 0;
            mMenuWndEffect.setLoadingIconVisible(false);
            mMenuWndBorder.setLoadingIconVisible(false);
            if (mCurrentlyObserving == null) return;
            mCurrentlyObserving.removeObserver(this);
            mCurrentlyObserving = null;
        }

        /**
         * Drops any previous registration first; an element that is missing or is not an
         * AbsRenderElement leaves nothing observed.
         */
        public synchronized void observe(String areaId) {
            reset();
            IRenderElement relEle = getPrjEngineCtrl().getEngineRender().getRenderElement(areaId);
            if (relEle == null || !(relEle instanceof AbsRenderElement)) return;
            mCurrentlyObserving = (AbsRenderElement) relEle;
            AbsRenderElement ab = (AbsRenderElement) relEle;
            ab.addObserver(this);
        }
    }

    /**
     * MENU_FONT makes show() reopen the font settings window; MENU_NONE shows the plain bar.
     */
    enum MenuEnum {MENU_NONE, MENU_FONT}
}
