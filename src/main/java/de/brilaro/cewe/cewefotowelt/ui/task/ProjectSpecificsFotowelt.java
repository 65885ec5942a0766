/*
 * Maps each kind of project, editor class or article id to the screen, renderer, preview engine,
 * check and download step that this app uses for it, implementing the shared ProjectSpecifics
 * contract for UIController. Most methods dispatch either on the string from getProjectModelKind
 * or on an instanceof chain. Most navigation goes through UIStates, which is given a factory
 * lambda that builds the next state rather than a finished state. The methods feed into each
 * other: the start-screen overloads narrow down to the one taking an action name,
 * switchToUISEditor falls back to switchToUIS, and calendar and postcard paths end in
 * switchToUISCalendar and switchToUISPostcard. The class keeps no fields, so shared state lives
 * outside it: in default shared preferences, the start-screen singleton, the order stored by
 * DfmOrderManager and the workspace where new projects are created.
 */
package de.brilaro.cewe.cewefotowelt.ui.task;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brilaro.wdg.IGraphics;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.applib.eventbox.editor.ProjectModelEventBox;
import de.brilaro.applib.eventbox.ui.UIS_EventBoxOverview;
import de.brilaro.applib.eventbox.ui.task.prjcheck.ProjectCheckDialogEventBox;
import de.brilaro.applib.eventbox.ui.task.prjcheck.collector.ProjectCheckEventBox;
import de.brilaro.applib_giftshop.UIS_GiftsOverview;
import de.brilaro.applib_giftshop.UtilGiftShop;
import de.brilaro.applib_mobilecase.mobilecase_overview.UIS_MobileCaseOverview;
import de.brilaro.applib_mobilecase.model.CaseData;
import de.brilaro.applib_mobilecase.model.ProjectModelCase;
import de.brilaro.applib_mobilecase.model.UtilCaseDataKt;
import de.brilaro.applib_mobilecase.ui.task.editor.enginetasks.render.PPE_Cases;
import de.brilaro.applib_mobilecase.ui.task.prjcheck.ProjectCheckDialogCase;
import de.brilaro.applib_mobilecase.ui.task.prjcheck.collector.ProjectCheckCase;
import de.brilaro.cewe.adventcalendar.AdventCalendarEditor;
import de.brilaro.cewe.adventcalendar.CWProjectAdventCalendar;
import de.brilaro.cewe.adventcalendar.ProjectDocumentAdventCalendar;
import de.brilaro.cewe.applib.calendar.ui.task.assistent.UIS_OverviewAdventCalendar;
import de.brilaro.cewe.applib.calendar.ui.task.editor.ProjectModelAdventCalendar;
import de.brilaro.cewe.applib.calendar.ui.task.editor.UIS_EditorAdventCalendar;
import de.brilaro.cewe.applib.calendar.ui.task.editor.UIS_EditorCalendar;
import de.brilaro.cewe.applib.calendar.ui.task.editor.UtilCalenderDependencies;
import de.brilaro.cewe.applib.calendar.ui.task.editor.enginetasks.render.ArtworkDrawerAdventCalendar;
import de.brilaro.cewe.applib.calendar.ui.task.editor.enginetasks.render.PPE_AdventCalendar;
import de.brilaro.cewe.applib.calendar.ui.task.overview.UIS_CalendarOverview;
import de.brilaro.cewe.applib.calendar.ui.task.prjcheck.ProjectCheckDialogCalendar;
import de.brilaro.cewe.applib.card.ui.task.editor.UIS_EditorCard;
import de.brilaro.cewe.applib.card.ui.task.editor.engines.ArtworkDrawerCard;
import de.brilaro.cewe.applib.card.ui.task.editor.util.Utils;
import de.brilaro.cewe.applib.card.ui.task.prjcheck.ProjectCheckDialogCard;
import de.brilaro.cewe.applib.card.ui.task.prjcheck.collector.ProjectCheckCard;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.dlc.UtilDependencies;
import de.brilaro.cewe.applib.core.giftshop.CWProjectGift;
import de.brilaro.cewe.applib.core.giftshop.ProjectCheckGift;
import de.brilaro.cewe.applib.core.giftshop.ProjectDocumentGift;
import de.brilaro.cewe.applib.core.giftshop.ProjectModelGift;
import de.brilaro.cewe.applib.core.modules.CWMSetup;
import de.brilaro.cewe.applib.core.modules.CWMWorkspace;
import de.brilaro.cewe.applib.core.modules.moduriparse.ModUriAdditionalProjectContent;
import de.brilaro.cewe.applib.core.ui.task.AbsParcelableArgsUISKt;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProductPreviewEngine;
import de.brilaro.cewe.applib.core.ui.task.editor_new.AbsProjectModel;
import de.brilaro.cewe.applib.core.ui.task.my_account.UIS_MyAccount;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.IPriceListSpecifics;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PricelistActivity;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.ProjectCheckDialogPPM;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.ProjectCheck;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.ProjectCheckPPMDefault;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.applib.core.ui.task.startscreen.UtilStartscreenNew;
import de.brilaro.cewe.applib.core.utils.UtilArticles;
import de.brilaro.cewe.applib.postcard.ui.task.editor.UIS_EditorPostcard;
import de.brilaro.cewe.applib.postcard.ui.task.editor.enginetasks.render.PPE_CewePostcard;
import de.brilaro.cewe.applib.print.model.PrintType;
import de.brilaro.cewe.applib.print.ui.task.a_selectprints.UIS_Photoselection;
import de.brilaro.cewe.applib.print.ui.task.b_listprints.AbsUIS_PrintList;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.DfmOrderManager;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.model.DfmOrder;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.view.ViewDfmCode;
import de.brilaro.cewe.applib.print.ui.task.editor.enginetasks.render.PPE_CewePrint;
import de.brilaro.cewe.applib.print.ui.task.prjcheck.ProjectCheckDialogPrints;
import de.brilaro.cewe.applib.print.ui.task.prjcheck.collector.ProjectCheckAbstractPrints;
import de.brilaro.cewe.applib.print.ui.task.prjcheck.collector.ProjectCheckPrintCreative;
import de.brilaro.cewe.applib.print.util.UtilPrintInfo;
import de.brilaro.cewe.applib.print.util.UtilPrintTypes;
import de.brilaro.cewe.applib.print.util.printutils.UtilCreativePrintArticles;
import de.brilaro.cewe.applib.print.util.printutils.UtilXtciPrintArticles;
import de.brilaro.cewe.applib_book.ProjectModelBook;
import de.brilaro.cewe.applib_book.assistent.photobook.UIS_AssistentTitlePB;
import de.brilaro.cewe.applib_book.assistent.photobook.UIS_StyleSelectionPhotobook;
import de.brilaro.cewe.applib_book.overview.UIS_PhotobookOverview;
import de.brilaro.cewe.applib_book.utils.UtilPhotobook;
import de.brilaro.cewe.book.BookEditor;
import de.brilaro.cewe.book.CWProjectBook;
import de.brilaro.cewe.book.ProjectDocumentBook;
import de.brilaro.cewe.book.render.ArtworkDrawerPhotobook;
import de.brilaro.cewe.calendar.CWProjectCalendar;
import de.brilaro.cewe.calendar.CalendarEditor;
import de.brilaro.cewe.calendar.CalendariumSettings;
import de.brilaro.cewe.calendar.ProjectDocumentCalendar;
import de.brilaro.cewe.card.CWProjectCard;
import de.brilaro.cewe.card.ProjectDocumentCard;
import de.brilaro.cewe.cases.CWProjectCase;
import de.brilaro.cewe.cewefotowelt.ActivityCeweFotowelt;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.service.ServicePrefetchDLC;
import de.brilaro.cewe.cewefotowelt.service.ServiceStartScreenCategories;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.UIS_EditorPhotobook;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.UIS_EditorPhotoscreen;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.UIS_EditorPoster;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.UIS_EditorPrintCreative;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.UIS_EditorWallDeco;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.render.ArtworkDrawerWallDeco;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.render.PPE_CeweCalendar;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.render.PPE_CewePhotobook;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.render.PPE_CewePhotoscreen;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.render.PPE_CewePoster;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.render.PPE_CewePrintCreative;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.render.PPE_CeweWallDeco;
import de.brilaro.cewe.cewefotowelt.ui.task.photodesk.UIS_DFMPrintList;
import de.brilaro.cewe.cewefotowelt.ui.task.photodesk.UIS_XTCIPrintList;
import de.brilaro.cewe.cewefotowelt.ui.task.pricelist_new.PriceListSpecifics;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.UIS_MainStart;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.ViewFull_MainStart;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.debug.UIS_Development;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilSelectionState;
import de.brilaro.cewe.event_box.CWProjectEventBox;
import de.brilaro.cewe.photoscreen.CWProjectPhotoscreen;
import de.brilaro.cewe.photoscreen.PhotoscreenEditor;
import de.brilaro.cewe.photoscreen.ProjectDocumentPhotoscreen;
import de.brilaro.cewe.postcard.CWProjectPostcard;
import de.brilaro.cewe.poster.CWProjectPoster;
import de.brilaro.cewe.poster.CWProjectWallDeco;
import de.brilaro.cewe.poster.PosterEditor;
import de.brilaro.cewe.poster.ProjectDocumentPoster;
import de.brilaro.cewe.poster.ProjectDocumentWallDeco;
import de.brilaro.cewe.poster.WallDecoEditor;
import de.brilaro.cewe.printcreative.CWProjectPrintCreative;
import de.brilaro.cewe.printcreative.PrintCreativeEditor;
import de.brilaro.cewe.printcreative.ProjectDocumentCreativePrint;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.cewe.prints.CWProjectOMSPrints;
import de.brilaro.cewe.prints.CWProjectXTCIPrints;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.prints.model.PrintCollection;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.project.DTArticles;
import de.brilaro.cewe.project.DTOrderInformation;
import de.brilaro.cewe.render.ArtworkDrawer;
import de.brilaro.cewe.render.IArtworkDrawer;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.collections.Arrays;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.projectmanager.meta.DTProjectStatus;
import de.brilaro.wdg.android.AndroidGraphics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.LoggerFactory;

import std.Procedure;
import std.datasource.DataSourcePool;
import std.datasource.DataSourceTransaction;

/**
 * Keeps no instance fields, so calls interact only through external state. The one synchronized
 * block locks this instance, which serialises article-id launches made through the same object.
 */
public class ProjectSpecificsFotowelt implements ProjectSpecifics.IProjectSpecifics<UIController> {
    @Override
    public IPriceListSpecifics getPricelistSpecifics() {
        return new PriceListSpecifics();
    }

    @Override
    public void switchToPhotobookStyleChooser(UIController uiController, InfoAssistent settings) {
        // Always navigates forward, handing the caller's InfoAssistent unchanged to the
        // style-selection state.
        UIStates.setGoingForward(uiController, () -> new UIS_StyleSelectionPhotobook(uiController, settings));
    }


    @Override
    public void switchToUISPhotobookTitle(UIStates.UIDirection direction, UIController controller, InfoAssistent settings) {
        // The direction argument is never read. This path always uses setGoingForward, so a caller
        // passing a backward direction still gets a forward transition.
        UIStates.setGoingForward(controller, () -> new UIS_AssistentTitlePB(controller, settings));
    }

    @Override
    public void checkForStartscreenOrdersFromDeeplink(Context context) {
        // Uses the default shared preferences file, so the flag is visible to any code that reads
        // the same key from that file.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // remember that the start screen has to switch to the product from the deeplink
        pref.edit().putBoolean("CHECK_ADJUST_STARTSCREEN_KATEGORY_KEY", true).apply();

        // apply() writes asynchronously, but the flag is already set in memory before this check.
        // If a start-screen instance already exists it is switched right away; otherwise only the
        // stored flag carries the request.
        if(UIS_MainStart.getInstance() != null){
            UIS_MainStart.getInstance().switchToProductFromAdjustDeeplink();
        }
    }

    @Override
    public void switchToUIS(UIStates.UIDirection dir, UIController controller, String actionName, Class editor, boolean showHelpInfo, View... viewsToExclude) {
        // Guarded explicitly because the final branch calls editor.getName(). Without this check a
        // null class would skip every == test and then fail there with a NullPointerException
        // instead of this message.
        if (editor == null) {
            throw new IllegalArgumentException("editor may not be null");
        }
        // Classes are compared with ==, so only the exact listed classes match; a subclass of one
        // of them falls through to the UnsupportedOperationException. Every branch passes null as
        // the project, so the chosen editor starts without one.
        if (editor == UIS_EditorCalendar.class) {
            // Calendar and card editors also receive a factory for the shopping-cart state. The
            // calendar factory takes the project as an argument, while the card factory takes
            // none.
            UIStates.setGoing(dir, controller, () -> new UIS_EditorCalendar<>(controller, actionName, null, showHelpInfo, project1 -> new UIS_Shoppingcart<>(controller), viewsToExclude));
        } else if (editor == UIS_EditorPoster.class) {
            UIStates.setGoing(dir, controller, () -> new UIS_EditorPoster(controller, actionName, null, showHelpInfo, viewsToExclude));
        } else if (editor == UIS_EditorWallDeco.class) {
            UIStates.setGoing(dir, controller, () -> new UIS_EditorWallDeco(controller, actionName, null, showHelpInfo, viewsToExclude));
        } else if (editor == UIS_EditorPhotoscreen.class) {
            UIStates.setGoing(dir, controller, () -> new UIS_EditorPhotoscreen(controller, actionName, null, showHelpInfo, viewsToExclude));
        } else if (editor == UIS_EditorPrintCreative.class) {
            UIStates.setGoing(dir, controller, () -> new UIS_EditorPrintCreative(controller, actionName, null, showHelpInfo, viewsToExclude));
        } else if (editor == UIS_EditorPostcard.class) {
            // Postcards go through switchToUISPostcard with openAddressDialog false and an empty
            // exclusion array, so the caller's viewsToExclude is not handed on in this branch.
            switchToUISPostcard(dir, controller, actionName, null, showHelpInfo, false, new View[0]);
        } else if (editor == UIS_EditorAdventCalendar.class) {
            UIStates.setGoing(dir, controller, () -> new UIS_EditorAdventCalendar<>(controller, actionName, null, showHelpInfo, viewsToExclude));
        } else if (editor == UIS_EditorPhotobook.class) {
            UIStates.setGoing(dir, controller, () -> new UIS_EditorPhotobook(controller, actionName, null, showHelpInfo, viewsToExclude));
        } else if (editor == UIS_EditorCard.class) {
            UIStates.setGoing(dir, controller, () -> new UIS_EditorCard<>(controller, actionName, null, showHelpInfo, () -> new UIS_Shoppingcart<>(controller), viewsToExclude));
        } else {
            throw new UnsupportedOperationException("Unsupported editor class: " + editor.getName());
        }
    }

    @Override
    public void switchToUIS(UIStates.UIDirection dir, final UIController controller, String actionName, CWProject project, boolean showHelpInfo, View... viewsToExclude) {
        // Fails fast on null because the switch calls getProjectModelKind. Several branches also
        // cast the project or read its id inside lazily run factories, where a null would fail
        // later and farther from the caller.
        Objects.requireNonNull(project);
        // Kinds are matched as exact, case-sensitive strings. The cw-prefixed kinds and the two
        // PHOTO_DESK kinds are the only ones handled; any other value reaches the default branch
        // and throws.
        switch (project.getProjectModelKind()) {
            case "cwpostcard":
                switchToUISPostcard(dir, controller, actionName, project, showHelpInfo, false, viewsToExclude);
                break;
            case "cwbook":
                // A book opens its overview here, not its editor. switchToUISEditor is the path
                // that opens the photobook editor directly.
                UIStates.setGoing(dir, controller, () -> new UIS_PhotobookOverview(controller, project.getId()));
                break;
            case "cwcalendar":
                switchToUISCalendar(dir, controller, actionName, project, showHelpInfo, viewsToExclude);
                break;
            case "cwposter":
                UIStates.setGoing(dir, controller, () -> new UIS_EditorPoster(controller, actionName, project, showHelpInfo, viewsToExclude));
                break;
            case "cwwalldeco":
                UIStates.setGoing(dir, controller, () -> new UIS_EditorWallDeco(controller, actionName, project, showHelpInfo, viewsToExclude));
                break;
            case "cwprintcreative":
                UIStates.setGoing(dir, controller, () -> new UIS_EditorPrintCreative(controller, actionName, project, showHelpInfo, viewsToExclude));
                break;
            case "PHOTO_DESK_XTCI":
                // These casts rely on the kind string matching the runtime class. A project whose
                // kind is PHOTO_DESK_XTCI but which is not a CWProjectAbstractPrints throws
                // ClassCastException when the factory runs.
                UIStates.setGoing(dir, controller, () -> new UIS_XTCIPrintList(controller, (CWProjectAbstractPrints) project));
                break;
            case "PHOTO_DESK_OMS":
                UIStates.setGoing(dir, controller, () -> new UIS_DFMPrintList(controller, (CWProjectOMSPrints) project));
                break;
            case "cwphotoscreen":
                UIStates.setGoing(dir, controller, () -> new UIS_EditorPhotoscreen(controller, actionName, project, showHelpInfo, viewsToExclude));
                break;
            case "cwcard":
                UIStates.setGoing(dir, controller, () -> new UIS_EditorCard<>(controller, actionName, project, showHelpInfo, () -> new UIS_Shoppingcart<>(controller), viewsToExclude));
                break;
            case "cwadventcalendar":
                // Old advent-calendar projects open straight in the editor and log an analytics
                // event with no parameters. Newer ones open the overview, which receives only the
                // project id packed into a bundle.
                if (((CWProjectAdventCalendar) project).isOldProject()) {
                    FirebaseAnalytics.getInstance(controller.getContext()).logEvent("adventcalendar_opened_old", null);
                    UIStates.setGoing(dir, controller, () -> new UIS_EditorAdventCalendar<>(controller, actionName, project, showHelpInfo, viewsToExclude));
                } else {
                    UIStates.setGoing(dir, controller, () -> new UIS_OverviewAdventCalendar(controller, UIS_OverviewAdventCalendar.createBundle(project.getId())));
                }
                break;
            case "cwcases":
                // Cases, event boxes and gifts open their overview screens. The event-box overview
                // gets its arguments attached through withArgs, with the project id as the last
                // bundle value and zero and nulls for the others.
                UIStates.setGoing(dir, controller, () -> UIS_MobileCaseOverview.createWithCWProject(controller, project));
                break;
            case "cweventbox":
                UIStates.setGoing(dir, controller, () -> AbsParcelableArgsUISKt.withArgs(new UIS_EventBoxOverview(controller), UIS_EventBoxOverview.createBundle(controller, 0, null, null, project.getId())));
                break;
            case "cwgift":
                UIStates.setGoing(dir, controller, () -> new UIS_GiftsOverview(controller, project.getId()));
                break;
            default:
                throw new UnsupportedOperationException("Unsupported project type: " + project.getProjectModelKind());
        }
    }

    @Override
    public void switchToUISEditor(UIStates.UIDirection dir, UIController controller, String actionName, CWProject project, boolean showHelpInfo, View... viewsToExclude) {
        // Only the book kind is treated differently: it goes to the photobook editor instead of
        // the overview that switchToUIS would show. Every other kind behaves exactly as in
        // switchToUIS.
        Objects.requireNonNull(project);
        if (project.getProjectModelKind().equals("cwbook")) {
            switchToUISPhotobook(dir, controller, actionName, project, showHelpInfo, viewsToExclude);
        } else {
            switchToUIS(dir, controller, actionName, project, showHelpInfo, viewsToExclude);
        }
    }

    @Override
    public IArtworkDrawer createArtworkDrawer(UIController controller, IGraphics graphics, CWProject project, GroupId groupId) {
        // Every drawer built here uses the same 0.4f value and the TRANSPARENT clipping mode. The
        // groupId argument reaches only the book and card drawers, and gift and print-desk kinds
        // are not handled and throw.
        switch (project.getProjectModelKind()) {
            case "cwposter":
            case "cwpostcard":
            case "cwprintcreative":
            case "cwcases":
            case "cwphotoscreen":
            case "cwcalendar":
            case "cweventbox": {
                // The single-surface kinds share the plain ArtworkDrawer, which is built from the
                // resources factory alone and gets no editor or document.
                ArtworkDrawer artworkDrawer = new ArtworkDrawer(graphics, controller.getCEWE().getModule(CWMResources.class).getFactory(), 0.4f);
                artworkDrawer.setClippingMode(IArtworkDrawer.ClippingMode.TRANSPARENT);
                return artworkDrawer;
            }
            case "cwbook": {
                // A BookEditor is opened on the project's document and handed to the photobook
                // drawer, which then gets the group id. The model is read with get(), so the
                // document must be loaded before this call.
                BookEditor editor = BookEditor.edit(controller.getCEWE().getModule(CWMResources.class).getFactory(), (ProjectDocumentBook) project.getModel().get(), (CWProjectBook) project);
                ArtworkDrawerPhotobook artworkDrawerPhotobook = new ArtworkDrawerPhotobook(graphics, controller.getCEWE().getModule(CWMResources.class).getFactory(), editor, 0.4f);
                artworkDrawerPhotobook.setGroupId(groupId);
                artworkDrawerPhotobook.setClippingMode(IArtworkDrawer.ClippingMode.TRANSPARENT);
                return artworkDrawerPhotobook;
            }
            case "cwcard": {
                // The card drawer receives the card document and the group id directly instead of
                // an editor.
                ArtworkDrawer artworkDrawer = new ArtworkDrawerCard(graphics, controller.getCEWE().getModule(CWMResources.class).getFactory(), 0.4f, ((CWProjectCard) project).getModel().get(), groupId);
                artworkDrawer.setClippingMode(IArtworkDrawer.ClippingMode.TRANSPARENT);
                return artworkDrawer;
            }
            case "cwadventcalendar": {
                // The advent-calendar and wall-decoration drawers each get an editor opened on the
                // project's document, which is read with get() as in the book branch.
                AdventCalendarEditor editor = AdventCalendarEditor.edit(controller.getCEWE().getModule(CWMResources.class).getFactory(), (ProjectDocumentAdventCalendar) project.getModel().get());
                ArtworkDrawer artworkDrawer = new ArtworkDrawerAdventCalendar(graphics, controller.getCEWE().getModule(CWMResources.class).getFactory(), 0.4f, editor);
                artworkDrawer.setClippingMode(IArtworkDrawer.ClippingMode.TRANSPARENT);
                return artworkDrawer;
            }
            case "cwwalldeco": {
                ArtworkDrawerWallDeco artworkDrawer = new ArtworkDrawerWallDeco(graphics, controller.getCEWE().getModule(CWMResources.class).getFactory(), 0.4f, WallDecoEditor.edit(controller.getCEWE().getModule(CWMResources.class).getFactory(), (ProjectDocumentWallDeco) project.getModel().get()));
                artworkDrawer.setClippingMode(IArtworkDrawer.ClippingMode.TRANSPARENT);
                return artworkDrawer;
            }
            default:
                throw new UnsupportedOperationException("Unsupported project type: " + project.getProjectModelKind());
        }
    }

    @Override
    public IProductPreviewEngine createProductPreviewEngine(UIController controller, PRE_Cewe pre, CWProject project) {
        // When no PRE_Cewe is given, one is built from an ImageController and an AreaHelper for
        // the project, then bound to the project with setProject. The ImageController works over
        // the project's data-source pool merged with the controller's global VFS pool. A supplied
        // PRE_Cewe is used as is.
        if (pre == null) {
            pre = new PRE_Cewe(controller, ImageController.create(AndroidGraphics.getInstance(), DataSourcePool.merge(project.getDSPool(), controller.getGlobalVFSPool())), AreaHelper.CreateWithProject(project), null);
            pre.setProject(project);
        }
        // Postcards get only the controller and the PRE, while advent calendars and cases are
        // built from the context and the project alone.
        switch (project.getProjectModelKind()) {
            case "cwposter": {
                // The poster, book, creative-print, photoscreen, calendar and wall-decoration
                // engines each receive an editor opened on the project's document through the
                // resources factory. The document is read with get(), so it must be loaded.
                PosterEditor editor = PosterEditor.edit(controller.getCEWE().getModule(CWMResources.class).getFactory(), (ProjectDocumentPoster) project.getModel().get());
                return new PPE_CewePoster<>(controller, pre, project, editor);

            }
            case "cwpostcard": {
                return new PPE_CewePostcard<>(controller, pre);
            }
            case "cwbook": {
                BookEditor editor = BookEditor.edit(controller.getCEWE().getModule(CWMResources.class).getFactory(), (ProjectDocumentBook) project.getModel().get(), (CWProjectBook) project);
                return new PPE_CewePhotobook<>(controller, pre, project, editor);
            }
            case "cwadventcalendar": {
                return new PPE_AdventCalendar(controller.getContext(), (CWProjectAdventCalendar) project);
            }
            case "cwprintcreative": {
                PrintCreativeEditor editor = PrintCreativeEditor.edit(controller.getCEWE().getModule(CWMResources.class).getFactory(), (ProjectDocumentCreativePrint) project.getModel().get());
                return new PPE_CewePrintCreative<>(controller, pre, project, editor);
            }
            case "cwcases": {
                return new PPE_Cases(controller.getContext(), (CWProjectCase) project);
            }
            case "cwphotoscreen": {
                PhotoscreenEditor editor = PhotoscreenEditor.edit(controller.getCEWE().getModule(CWMResources.class).getFactory(), (ProjectDocumentPhotoscreen) project.getModel().get());
                return new PPE_CewePhotoscreen<>(controller, pre, project, editor);

            }
            case "cwcalendar": {
                CalendarEditor editor = CalendarEditor.edit(controller.getCEWE().getModule(CWMResources.class).getFactory(), (ProjectDocumentCalendar) project.getModel().get());
                return new PPE_CeweCalendar<>(controller, pre, project, editor);

            }
            case "cwwalldeco": {
                WallDecoEditor editor = WallDecoEditor.edit(controller.getCEWE().getModule(CWMResources.class).getFactory(), (ProjectDocumentWallDeco) project.getModel().get());
                return new PPE_CeweWallDeco<>(controller, pre, project, editor);

            }
            // Of the print-desk kinds, only PHOTO_DESK_XTCI gets a preview engine. PHOTO_DESK_OMS
            // and the remaining kinds reach the default branch and throw.
            case "PHOTO_DESK_XTCI":
                return new PPE_CewePrint(controller, pre, project);
            default:
                throw new UnsupportedOperationException("Unsupported project type: " + project.getProjectModelKind());
        }
    }

    @Override
    public void switchToUIS(UIStates.UIDirection dir, UIController controller, String actionName, int articleId, boolean showHelpInfo, ModUriAdditionalProjectContent modUriAdditionalProjectContent, View... viewsToExclude) {
        synchronized (this) {
            // The off-main assertion comes first, before the lookups, downloads and project
            // creation below, all of which run on the calling thread.
            main.assertNotInMain();
            // Starts as null so that a failed lookup can be told apart from an empty list. An
            // empty list skips the loop and navigates nowhere, while null goes to the start
            // screen.
            List<ArticleCategory> articleCategories = null;
            // The resources factory is fetched once here and reused by the advent-calendar branch;
            // the other branches fetch it again through the controller.
            CWResourcesFactory cwResourcesFactory = controller.getCEWE().getModule(CWMResources.class).getFactory();
            try {
                // An unknown article id throws EntityNotFoundException. The exception is printed
                // and articleCategories stays null, which sends the user to the start screen in
                // the else branch instead of an editor.
                articleCategories = cwResourcesFactory.getArticleProvider().getArticleCategories(articleId);
            } catch (EntityNotFoundException e) {
                e.printStackTrace();
            }
            if (articleCategories != null) {
                // Categories are tried in the order the provider returns them. The first one with
                // a branch here creates its project and breaks; an article whose categories match
                // no branch leaves the loop without navigating anywhere.
                for (ArticleCategory category : articleCategories) {
                    if (category == ArticleCategory.Photobook) {
                        DesignStyleV2 designStyleV2;
                        try {
                            // The style named in the deep-link content wins when present;
                            // otherwise the fixed style id below is used. In both cases, preview
                            // failures and interrupts are only logged.
                            if (modUriAdditionalProjectContent != null && modUriAdditionalProjectContent.getStyle() != null) {
                                designStyleV2 = controller.getCEWE().getModule(CWMResources.class).getFactory().getDlcManager().getDesignStyle(modUriAdditionalProjectContent.getStyle());
                                try {
                                    controller.getCEWE().getModule(CWMResources.class).getFactory().getDlcManager().ensureDesignStylePreviews(modUriAdditionalProjectContent.getStyle());
                                } catch (DLCManager.DLCManagerException e) {
                                    LoggerFactory.getLogger(ServicePrefetchDLC.class).error("Could not ensure previews", e);
                                } catch (InterruptedException e) {
                                    LoggerFactory.getLogger(ServicePrefetchDLC.class).error("Could not ensure previews", e);
                                }
                            } else {
                                // The fixed style id used when the deep link names no style; the
                                // same literal is passed to ensureDesignStylePreviews.
                                designStyleV2 = controller.getCEWE().getModule(CWMResources.class).getFactory().getDlcManager().getDesignStyle("125105");
                                try {
                                    controller.getCEWE().getModule(CWMResources.class).getFactory().getDlcManager().ensureDesignStylePreviews("125105");
                                } catch (DLCManager.DLCManagerException e) {
                                    LoggerFactory.getLogger(ServicePrefetchDLC.class).error("Could not ensure previews", e);
                                } catch (InterruptedException e) {
                                    LoggerFactory.getLogger(ServicePrefetchDLC.class).error("Could not ensure previews", e);
                                }
                            }
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        // The book is created in the workspace first, then initialised with the
                        // article id, fixed name strings, the literal 26 and the loaded style. An
                        // init failure is printed and rethrown as RuntimeException.
                        CWProjectBook projectBook = controller.getCEWE().getModule(CWMWorkspace.class).getWorkspace().create(CWProjectBook.class, "", DTProjectStatus.ProjectStatus.Normal).get();
                        try {
                            projectBook.initEmpty(articleId, "testbuch", "Super Urlaub", 26, designStyleV2);
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw new RuntimeException(e);
                        }
                        // Opens the photobook editor through the shared ProjectSpecifics helper
                        // with help info shown, skipping the overview that switchToUIS uses for
                        // existing books.
                        ProjectSpecifics.switchToUISPhotobook(dir, controller, "clicking on bastelmenu", projectBook, true);
                        break;
                    } else if (category == ArticleCategory.Photoprint) {
                        // Photo prints use controller.getWorkspace() instead of the CWMWorkspace
                        // module used by the other branches, and skip any init step. The empty
                        // print project goes straight to photo selection with the standard format
                        // from UIS_XTCIPrintList.
                        CWProjectOMSPrints projectOMSPrints = controller.getWorkspace().create(CWProjectOMSPrints.class, "Test", DTProjectStatus.ProjectStatus.Normal).get();

                        CWProjectAbstractPrints.PrintConfig config = new CWProjectAbstractPrints.PrintConfig(UIS_XTCIPrintList.getStandardFormat(controller.getContext()));
                        // Photo selection receives AbsUIS_PrintList.class as its follow-up screen
                        // class, together with the print config built above.
                        UIStates.setGoing(dir, controller, () -> new UIS_Photoselection<>(controller, "coming from intent", AbsUIS_PrintList.class, projectOMSPrints, config));
                        break;
                    } else if (category == ArticleCategory.Postcards) {
                        CWProjectPostcard projectPostcard = controller.getCEWE().getModule(CWMWorkspace.class).getWorkspace().create(CWProjectPostcard.class, "", DTProjectStatus.ProjectStatus.Normal).get();
                        try {
                            // The templated init needs page entries at index 0 and 1, each with a
                            // template. Backgrounds, texts and images are then taken from those
                            // same two pages. Otherwise the card is created empty with the
                            // literals 2 and 1; in either case the name comes from getProjectName.
                            if (modUriAdditionalProjectContent != null && modUriAdditionalProjectContent.getPages() != null && modUriAdditionalProjectContent.getPages()[0].getTemplate() != null && modUriAdditionalProjectContent.getPages()[1].getTemplate() != null) {
                                projectPostcard.initNew(articleId, getProjectName(controller.getContext()), modUriAdditionalProjectContent.getPages()[0].getTemplate(),
                                        modUriAdditionalProjectContent.getPages()[1].getTemplate(), modUriAdditionalProjectContent.getPages()[0].getBackground(), modUriAdditionalProjectContent.getPages()[1].getBackground(),
                                        modUriAdditionalProjectContent.getPages()[0].getTexts(), modUriAdditionalProjectContent.getPages()[1].getTexts(), modUriAdditionalProjectContent.getPages()[0].getImages(), modUriAdditionalProjectContent.getPages()[1].getImages());
                            } else {
                                projectPostcard.initEmpty(articleId, getProjectName(controller.getContext()), 2, 1);
                            }
                        } catch (Throwable e) {
                            throw new RuntimeException(e);
                        }
                        // Opens the postcard editor with help info shown and without the address
                        // dialog.
                        ProjectSpecifics.switchToUISPostcard(dir, controller, "clicking on bastelmenu", projectPostcard, true, false);
                        break;
                    } else if (category == ArticleCategory.Calendar) {
                        CalendariumSettings settings = new CalendariumSettings();
                        settings.setStartMonth(CalendariumSettings.Month.JANUARY);
                        settings.setStartYear(2015);
                        settings.setHolidays(false);
                        settings.setLocale(controller.getCEWE().getModule(CWMSetup.class).getConfiguration().getLocale());
                        settings.setHasCopyright(true);
                        if (modUriAdditionalProjectContent != null && modUriAdditionalProjectContent.getStyle() != null) {
                            settings.setDesignId(modUriAdditionalProjectContent.getStyle());
                        } else {
                            settings.setDesignId("488-CAL11-SF");
                        }
                        CWProjectCalendar projectCalendar;
                        try {
                            // Dependencies for the settings' design element are downloaded before
                            // the calendar project is created, so a failed download throws before
                            // any project is made. Creation and init failures are wrapped the same
                            // way.
                            UtilCalenderDependencies.downloadCalendarDependencies(controller.getContext(), settings.getDesignElementId());
                            projectCalendar = controller.getCEWE().getModule(CWMWorkspace.class).getWorkspace().create(CWProjectCalendar.class, "", DTProjectStatus.ProjectStatus.Normal).get();
                            projectCalendar.initEmpty(articleId, "calendar", "", settings);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        // Hands off to switchToUISCalendar, which sets the working project and
                        // opens the calendar overview rather than the editor.
                        switchToUISCalendar(dir, controller, "clicking on bastelmenu", projectCalendar, true);
                        break;
                    } else if (category == ArticleCategory.Poster) {
                        // Poster and wall decoration both open UIS_EditorPoster; they differ only
                        // in the project class and the name passed to initEmpty.
                        CWProjectPoster projectPoster = controller.getCEWE().getModule(CWMWorkspace.class).getWorkspace().create(CWProjectPoster.class, "poster", DTProjectStatus.ProjectStatus.Normal).get();
                        try {
                            projectPoster.initEmpty(articleId, "poster", UtilWDYPPM.Orientation.DEFAULT);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        // The editor opens with help info shown, as in every other branch reached
                        // from this menu.
                        UIStates.setGoing(dir, controller, () -> new UIS_EditorPoster(controller, "clicking on bastelmenu", projectPoster, true));
                        break;
                    } else if (category == ArticleCategory.WallDeco) {
                        CWProjectWallDeco projectDeco = controller.getCEWE().getModule(CWMWorkspace.class).getWorkspace().create(CWProjectWallDeco.class, "poster", DTProjectStatus.ProjectStatus.Normal).get();
                        try {
                            projectDeco.initEmpty(articleId, "wallDeco", UtilWDYPPM.Orientation.DEFAULT);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        UIStates.setGoing(dir, controller, () -> new UIS_EditorPoster(controller, "clicking on bastelmenu", projectDeco, true));
                        break;
                    } else if (category == ArticleCategory.PrintCreative) {
                        // The creative print is initialised with a name only; the article id is
                        // not passed to it.
                        CWProjectPrintCreative projectCreative = controller.getCEWE().getModule(CWMWorkspace.class).getWorkspace().create(CWProjectPrintCreative.class, "", DTProjectStatus.ProjectStatus.Normal).get();
                        try {
                            projectCreative.initEmpty("creative");
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        UIStates.setGoing(dir, controller, () -> new UIS_EditorPrintCreative(controller, "clicking on bastelmenu", projectCreative, true));
                        break;
                    } else if (category == ArticleCategory.Photoscreen) {
                        CWProjectPhotoscreen projectPhotoscreen = controller.getCEWE().getModule(CWMWorkspace.class).getWorkspace().create(CWProjectPhotoscreen.class, "", DTProjectStatus.ProjectStatus.Normal).get();
                        try {
                            projectPhotoscreen.initEmpty(articleId, "photoscreen", UtilWDYPPM.Orientation.DEFAULT);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        UIStates.setGoing(dir, controller, () -> new UIS_EditorPhotoscreen(controller, "clicking on bastelmenu", projectPhotoscreen, true));
                        break;
                    } else if (category == ArticleCategory.GreetingCard) {
                        CWProjectCard projectCard = controller.getCEWE().getModule(CWMWorkspace.class).getWorkspace().create(CWProjectCard.class, "", DTProjectStatus.ProjectStatus.Normal).get();
                        try {
                            // This CWMResources is the one from the core modules package, named in
                            // full because the imported CWMResources is a different class.
                            // createEmpty takes that factory, the article id and a name.
                            projectCard.createEmpty(controller.getCEWE().getModule(de.brilaro.cewe.applib.core.modules.CWMResources.class).getFactory(), articleId, "greetingCard");
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        UIStates.setGoing(dir, controller, () -> new UIS_EditorCard<>(controller, "clicking on bastelmenu", projectCard, true, () -> new UIS_Shoppingcart<>(controller)));
                        break;
                    } else if (category == ArticleCategory.AdventCalendar) {
                        CWProjectAdventCalendar projectCalendar = controller.getCEWE().getModule(CWMWorkspace.class).getWorkspace().create(CWProjectAdventCalendar.class, "", DTProjectStatus.ProjectStatus.Normal).get();
                        try {
                            // The advent-calendar init uses the factory fetched before the loop
                            // and the application-wide data-source pool. It then opens the editor,
                            // not the overview that switchToUIS uses for newer projects.
                            projectCalendar.initEmpty(cwResourcesFactory, articleId, "advent calendar", AbsApplicationCewe.getInstance(controller.getContext()).getDatasourcePool(), UtilWDYPPM.Orientation.DEFAULT);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        UIStates.setGoing(dir, controller, () -> new UIS_EditorAdventCalendar<>(controller, "clicking on bastelmenu", projectCalendar, true));
                        break;
                    }
                }
            } else {
                // This overload of setGoing takes the ServiceStartScreenCategories class, and its
                // callback receives the models from which UIS_MainStart is built.
                UIStates.setGoing(dir, controller, ServiceStartScreenCategories.class, models -> new UIS_MainStart(controller, "User started app by intent and is going to page", models));
            }
        }
    }

    @Override
    public void switchToUISPostcard(UIStates.UIDirection dir, final UIController controller, String actionName, CWProject project, boolean showHelpInfo,
                                    final boolean openAddressDialog, View... viewsToExclude) {
        // The shopping-cart factory ignores the project it is given and uses only the controller.
        // openAddressDialog is passed straight through to the postcard editor.
        UIStates.setGoing(dir, controller, () -> new UIS_EditorPostcard<>(controller, actionName, project, showHelpInfo, project1 -> new UIS_Shoppingcart<>(controller), openAddressDialog, viewsToExclude));
    }

    @Override
    public void switchToUISCalendar(final UIStates.UIDirection dir, final UIController controller, String actionName, final CWProject project, boolean showHelpInfo, View... viewsToExclude) {
        // The navigation is started inside Forked.forkRunIgnoreInterrupt rather than directly on
        // the caller's stack. The context is read there and captured for the state factory.
        Forked.forkRunIgnoreInterrupt( () ->{
            final Context context = controller.getContext();
            UIStates.setGoing(dir, controller, () ->{
               // The working project is set inside the factory, so it changes at the moment the
               // overview state is created rather than when this method is called.
               AbsApplicationCewe.setWorkingProject(context, project);
                return new UIS_CalendarOverview(controller, project.getId());
            });
        });
    }


    @Override
    public void switchToUISPrintList(UIStates.UIDirection dir, UIController controller, String actionName, CWProject project, boolean showHelpInfo, boolean showSnackbar, String snackbarText, View... viewsToExclude) {
        // Only the two print-desk kinds have print lists; any other kind throws after the null
        // check.
        Objects.requireNonNull(project);
        if (project.getProjectModelKind().equals("PHOTO_DESK_XTCI")) {
            UIStates.setGoing(dir, controller, () -> {
                AbsUIS_PrintList<?, ?> uis = new UIS_XTCIPrintList(controller, (CWProjectAbstractPrints) project);
                // The snackbar flag and text are applied inside the factory, so every state built
                // by it carries the same snackbar setting.
                uis.enableSnackBar(showSnackbar, snackbarText);
                return uis;
            });
        } else if (project.getProjectModelKind().equals("PHOTO_DESK_OMS")) {
            UIStates.setGoing(dir, controller, () -> {
                AbsUIS_PrintList<?, ?> uis = new UIS_DFMPrintList(controller, (CWProjectOMSPrints) project);
                uis.enableSnackBar(showSnackbar, snackbarText);
                return uis;
            });
        } else {
            throw new UnsupportedOperationException("Unsupported project type: " + project.getProjectModelKind());
        }
    }

    protected final String getProjectName(Context context) {
        // Formats the current day with the device locale's date format from
        // android.text.format.DateFormat and inserts it into the sc_created_at string resource.
        // The result is the default name for new postcards.
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
        String date = dateFormat.format(new Date());
        return context.getString(R.string.sc_created_at, date);
    }

    @Override
    public void switchToUISPhotobook(UIStates.UIDirection dir, final UIController controller, String actionName, CWProject project, boolean showHelpInfo, View... viewsToExclude) {
        // Opens the photobook editor directly for whatever project is given, with no kind check.
        UIStates.setGoing(dir, controller, () -> new UIS_EditorPhotobook(controller, actionName, project, showHelpInfo, viewsToExclude));
    }

    @Override
    public void showProjectIssues(Context context, CWProject project, List<Issue> list, Procedure<List<Issue>> openIssues, Runnable gotoShoppingcart, Runnable closeDialog) {
        // The instanceof tests run top-down, so a project matching more than one type gets the
        // first dialog listed; calendar, card, case and event box come before the general
        // CWProjectPPM branch. The prints dialog is the only one called without the project.
        if (project instanceof CWProjectCalendar) {
            ProjectCheckDialogCalendar.showIssues(context, project, list, openIssues, gotoShoppingcart, closeDialog);
        } else if (project instanceof CWProjectCard) {
            ProjectCheckDialogCard.showIssues(context, project, list, openIssues, gotoShoppingcart, closeDialog);
        } else if (project instanceof CWProjectCase) {
            ProjectCheckDialogCase.showIssues(context, project, list, openIssues, gotoShoppingcart, closeDialog);
        } else if (project instanceof CWProjectEventBox) {
            ProjectCheckDialogEventBox.showIssues(context, project, list, openIssues, gotoShoppingcart, closeDialog);
        } else if (project instanceof CWProjectPPM) {
            ProjectCheckDialogPPM.showIssues(context, project, list, openIssues, gotoShoppingcart, closeDialog);
        } else if (project instanceof CWProjectAbstractPrints) {
            ProjectCheckDialogPrints.showIssues(context, list, openIssues, gotoShoppingcart, closeDialog);
        } else {
            throw new UnsupportedOperationException("Unsupported project type: " + project.getProjectModelKind());
        }
    }

    @Override
    public ProjectCheck getProjectCheck(Context context, CWProject project) {
        // Order matters in the same way here. Card, creative print, case, event box and gift are
        // tested before the general CWProjectPPM branch, which gets ProjectCheckPPMDefault. Gift
        // is passed on typed as CWProjectPPM.
        if (project instanceof CWProjectCard) {
            return new ProjectCheckCard((CWProjectCard) project);
        } else if (project instanceof CWProjectPrintCreative) {
            return new ProjectCheckPrintCreative((CWProjectPrintCreative) project);
        } else if (project instanceof CWProjectCase) {
            return new ProjectCheckCase(context, (CWProjectCase) project);
        } else if (project instanceof CWProjectEventBox) {
            return new ProjectCheckEventBox(context, (CWProjectEventBox) project);
        } else if (project instanceof CWProjectGift) {
            return new ProjectCheckGift((CWProjectPPM) project);
        } else if (project instanceof CWProjectPPM) {
            return new ProjectCheckPPMDefault((CWProjectPPM) project);
        } else if (project instanceof CWProjectAbstractPrints) {
            return new ProjectCheckAbstractPrints((CWProjectAbstractPrints) project);
        } else {
            throw new UnsupportedOperationException("Unsupported project type: " + project.getProjectModelKind());
        }
    }

    @Override
    public void switchToUISStart(UIStates.UIDirection dir, UIController controller, AbsActivityCewe.TabStrategy tabStrategy) {
        // Only the CLEAR strategy removes the saved active tab; other strategies keep it. Both
        // then continue into the two-argument overload.
        if (tabStrategy == AbsActivityCewe.TabStrategy.CLEAR) {
            UtilStartscreenNew.removeSavedActiveTab(controller.getContext());
        }
        switchToUISStart(dir, controller);
    }

    @Override
    public void switchToUISStart(UIStates.UIDirection dir, UIController controller) {
        // Moving forward clears the saved selection state; moving in any other direction keeps it.
        if (dir == UIStates.UIDirection.Forward) {
            UtilSelectionState.removeSavedSelectionState(controller.getContext());
        }
        switchToUISStart(dir, controller, "creating start screen");
    }

    @Override
    public void switchToUISStart(UIStates.UIDirection dir, UIController controller, String actionName) {
        // If the start screen is already current, a forward move swaps its content for a fresh
        // ViewFull_MainStart and any other direction does nothing. Only when another state is
        // current is a new UIS_MainStart built from the category models.
        if (controller.getCurrentUIS() instanceof UIS_MainStart) {
            if (dir == UIStates.UIDirection.Forward) {
                ((UIS_MainStart) controller.getCurrentUIS()).switchView(new ViewFull_MainStart(((UIS_MainStart) controller.getCurrentUIS()).getViewContext()));
            }
        } else {
            UIStates.setGoing(dir, controller, ServiceStartScreenCategories.class, models -> new UIS_MainStart(controller, actionName, models));
        }
    }

    @Override
    public View createDfmOrderCodeView(final Context context, Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformationToProjectIdsMap,
                                       final Runnable onClickClose, Runnable onApexOrderFound) throws InterruptedException {
        // The stored order is the one DfmOrderManager updated last, and it is matched against the
        // queue by project id.
        DfmOrder storedValue = DfmOrderManager.getLastUpdated(context);
        boolean orderUpdated = false;
        for (final DTOrderInformation.CWOrderInfomation orderInformation : orderInformationToProjectIdsMap.keySet()) {
            // An apex stored order ends the method on the first key. onApexOrderFound runs only if
            // that key's project ids contain the stored project id and the callback is non-null,
            // and null is returned either way. With an empty map the loop never runs, and null is
            // returned further down.
            if (storedValue != null && storedValue.isApex()) {
                if (orderInformationToProjectIdsMap.get(orderInformation).contains(storedValue.getProjectId()) && onApexOrderFound != null) {
                    onApexOrderFound.run();
                }
                return null;
            }
            // The first order carrying an access code must belong to the stored order's project; a
            // missing stored order or a mismatch throws IllegalStateException. Example: with a
            // stored order for p1 and a queue {A: no code, B: code, ids {p1}}, A is skipped and B
            // is copied into the stored order. If B held only p2, the call would throw.
            if (orderInformation.getDFMAccessCode() != null) {
                if (storedValue == null || !orderInformationToProjectIdsMap.get(orderInformation).contains(storedValue.getProjectId())) {
                    throw new IllegalStateException("found unexpected order in order-queue");
                }
                final DfmOrder finalStoredValue = storedValue;
                // The stored order is marked sticky and given the access code and order id, and it
                // is marked paid only when the queue says so; a paid flag already set is never
                // cleared here. The loop stops after this first order with a code.
                DfmOrderManager.updateOrder(context, storedValue, () -> {
                    finalStoredValue.setIsSticky(true);
                    finalStoredValue.setAccessCode(orderInformation.getDFMAccessCode());
                    finalStoredValue.setXtciOrderId(orderInformation.getOrderId());
                    if (orderInformation.isPaid()) {
                        finalStoredValue.setPaid(true);
                    }
                });
                orderUpdated = true;
                break;
            }
        }
        // without an order carrying an access code there is no code to show
        if (!orderUpdated) {
            storedValue = null;
        }
        // storedValue is non-null here only when an order was just updated. The view shows that
        // updated object, not a fresh read from DfmOrderManager.
        if (storedValue != null) {
            storedValue.isPaid();

            final DfmOrder finalStoredValue = storedValue;
            // The view is created in the block passed to main.returnFromMain, and that call's
            // result is what this method returns.
            return main.returnFromMain(() -> {
                ViewDfmCode view = ViewDfmCode.fromOrder(context, finalStoredValue);
                // Closing the link first buries the stored order through DfmOrderManager and then
                // runs onClickClose.
                view.setCloseLinkListener(closeLink -> {
                    DfmOrderManager.buryOrder(context, finalStoredValue);
                    onClickClose.run();
                });
                // 0xFFFFFFFF is fully opaque white in Android's ARGB colour format.
                view.setBackgroundColor(0xFFFFFFFF);

                return view;
            });
        }

        return null;
    }

    @Override
    public void switchToUISPriceList(UIStates.UIDirection dir, de.brilaro.cewe.applib.core.ui.UIController controller, String actionName, List<PriceListCategories> categoriesList, ArticleCategory articleCategory, CWProject project) {
        PricelistActivity.launch(controller.getContext(), categoriesList, articleCategory);
    }

    @Override
    public void switchToUISDevelopment(UIStates.UIDirection dir, UIController controller) {
        // The development and account screens are plain transitions in the given direction, with
        // fixed constructor arguments.
        UIStates.setGoing(dir, controller, () -> new UIS_Development(controller));
    }

    @Override
    public void switchToUISMyAccount(UIStates.UIDirection dir, UIController controller) {
        UIStates.setGoing(dir, controller, () -> new UIS_MyAccount<>(controller, "going to my account"));
    }

    @Override
    public void downloadRequisites(UIController controller, CWProject project) throws Exception {
        // Project-index dependencies are fetched first for every project, even when no model is
        // loaded. The type-specific downloads below need the loaded model.
        UtilDependencies.downloadProjectIndexDepdendencies(controller, project.getId());
        if(!project.getModel().isPresent()){
            return;
        }
        if(project instanceof CWProjectCard){
            Utils.downloadRequirements(controller, ((ProjectDocumentCard) project.getModel().get()));
        }else if(project instanceof CWProjectBook){
            ProjectDocumentBook bookModel = ((ProjectDocumentBook) project.getModel().get());
            // A book without a design style, or a gift without a design element id, has nothing
            // further to download and returns after the index dependencies.
            if(bookModel.getDesignStyle() == null){
                return;
            }
            UtilPhotobook.downloadRequirements(controller, bookModel.getDesignStyle());
        }else if(project instanceof CWProjectCalendar){
            // The calendar branch passes the project itself, while the card, book and gift
            // branches read from its loaded document.
            UtilCalenderDependencies.downloadCalendarDependencies(controller.getContext(), (CWProjectCalendar) project);
        } else if(project instanceof CWProjectGift){
            ProjectDocumentGift modelGift = ((ProjectDocumentGift) project.getModel().get());
            if(modelGift.getDesignElementId() == null){
                return;
            }
            // Because of Integer.parseInt, a design element id that is not a plain decimal integer
            // makes this throw NumberFormatException out of the method.
            UtilGiftShop.downloadRequirements(controller.getContext(), Integer.parseInt(modelGift.getDesignElementId()));
        }
    }

    @Override
    public boolean isArticleSupported(Context context, int articleId, boolean isCheckout) {
        // Print categories are checked first and decide on their own. A Photoprint article is
        // supported only if the XTCI print check accepts it for the given checkout flag, even when
        // the general provider knows the id. Other articles count as supported when the provider
        // has them as an article or as an add-on.
        Set<ArticleCategory> categorys = UtilArticles.getArticleCategories(context, articleId);

        if(categorys.contains(ArticleCategory.Photoprint)){
            return UtilXtciPrintArticles.isSupportedPrintArticle(context, articleId, isCheckout);
        }else if(categorys.contains(ArticleCategory.PrintCreative)){
            return UtilCreativePrintArticles.isSupportedPrintArticle(context, articleId, isCheckout);
        }else if(categorys.contains(ArticleCategory.InstantPrint)){
            return UtilPrintTypes.getSupportedDfmPrintArticles(context).contains(articleId);
        }else if(UtilArticles.getArticleProvider(context).hasArticle(articleId)){
            return true;
        }else if(UtilArticles.getArticleProvider(context).hasAddon(articleId)){
            return true;
        }
        return false;
    }

    @Override
    public List<Integer> getSupportedArticles(Context context, ArticleCategory... categorys) {
        // Categories are tested in a fixed order, not the order given: photo print, instant print,
        // creative print, mobile case, gift. The first one present decides alone, so asking for
        // Gift and Photoprint together returns only the XTCI print list. With none of these, the
        // whole category array goes to UtilArticles.getArticles.
        if(Arrays.contains(categorys, ArticleCategory.Photoprint)){
            return UtilXtciPrintArticles.getSupportedPrintArticles(context);
        }else if(Arrays.contains(categorys, ArticleCategory.InstantPrint)){
            return UtilPrintTypes.getSupportedDfmPrintArticles(context);
        }else if(Arrays.contains(categorys, ArticleCategory.PrintCreative)){
            return UtilCreativePrintArticles.getSupportedPrintArticles(context);
        }else if(Arrays.contains(categorys, ArticleCategory.MobileCase)){
            return UtilCaseDataKt.getSupportedArticles(CaseData.INSTANCE, context);
        }else if(Arrays.contains(categorys, ArticleCategory.Gift)){
            return UtilGiftShop.getSupportedArticles(context);
        }
        return UtilArticles.getArticles(context, categorys);
    }

    @Override
    public String getArticleTitle(Context context, int articleId) {
        // PrintSimple articles take their title from the print type matching the id. Mobile cases
        // use their category's title resource when the case data supports the id; otherwise they
        // fall back to the editor name, as every other article does.
        Set<ArticleCategory> categorys = UtilArticles.getArticleCategories(context, articleId);
        if(categorys.contains(ArticleCategory.PrintSimple)){
            return UtilPrintInfo.getProductName(context, PrintType.fromArticleId(context, articleId));
        }else if(categorys.contains(ArticleCategory.MobileCase)){
            CaseData.Category category = UtilCaseDataKt.getSupportedCategory(CaseData.INSTANCE, context, articleId);
            if(category == null){
                return UtilArticles.getEditorName(context, articleId);
            }
            return context.getString(category.getTitle());
        }else{
            return UtilArticles.getEditorName(context, articleId);
        }
    }

    @Override
    public boolean convertToSupportedArticles(Context context, CWProject project) {
        // A null project or context yields false, the same answer as an unsupported project type.
        if(project == null || context == null){
            return false;
        }
        // A creative print is only recognised when its model is present. The OMS branch below
        // checks for presence as well.
        if(project.getModel().isPresent() && project.getModel().get() instanceof ProjectDocumentCreativePrint){
            return UtilCreativePrintArticles.convertToSupportedArticles(context, project);
        }else if(project instanceof CWProjectXTCIPrints){
            return UtilXtciPrintArticles.convertToSupportedArticles(context, project);
        }else if(project instanceof CWProjectOMSPrints){
            CWProjectOMSPrints omsProject = (CWProjectOMSPrints) project;
            if(!omsProject.getModel().isPresent()){
                return false;
            }

            PrintCollection collection = omsProject.getModel().get();
            List<String> idList = new ArrayList<>();
            // Each print's article id is mapped through its PrintType to the article id written to
            // the index, as a decimal string, and duplicates are kept. Example: two prints whose
            // types map to 1001 give the array {"1001", "1001"}.
            for (Print print : collection.prints()) {
                idList.add(PrintType.fromId(context, print.articleId().get()).getArticleId() + "");
            }
            // A collection without prints writes nothing and reports false.
            if(idList.isEmpty()){
                return false;
            }
            String[] ids = new String[idList.size()];
            idList.toArray(ids);
            // The article ids are written to the project index inside an Auto save transaction,
            // and true is returned once save has been called.
            project.save(CWProject.SafeKind.Auto, (DataSourceTransaction txn)
                    -> CWProjectIndex.writeProjectArticles(txn, new DTArticles(DTArticles.CWArticles.create(ids))));
            return true;
        }
        return false;
    }

    @Override
    public <T extends CWProjectPPM<? extends ProjectDocument>> AbsProjectModel<T> getEditorProjectModel(Context context, T projectPPM, GroupId groupId) {
        // Merges the application's data-source pool with the project's. If that merge is
        // interrupted, the error is logged and the models below receive a null pool.
        AbsProjectModel<?> projectModel = null;
        DataSourcePool ds = null;
        try {
            ds = DataSourcePool.merge(AbsApplicationCewe.getDatasourcePool(context), projectPPM.getDSPool());
        } catch (InterruptedException e) {
            Log.e(ProjectSpecificsFotowelt.class.getName(), e.getMessage(), e);
        }
        // Only advent calendar, event box, gift, book and case projects have an editor model; for
        // any other type this returns null, and callers must handle that. The final cast is
        // unchecked, so the declared type parameter is not verified.
        if(projectPPM instanceof CWProjectAdventCalendar){
            projectModel = new ProjectModelAdventCalendar(context, (CWProjectAdventCalendar) projectPPM, ds, groupId);
        }else if(projectPPM instanceof CWProjectEventBox){
            projectModel = new ProjectModelEventBox(context, (CWProjectEventBox) projectPPM, ds, groupId);
        }else if(projectPPM instanceof CWProjectGift){
            // The gift model is the only one handed the project without a cast to its concrete
            // class.
            projectModel = new ProjectModelGift(context, projectPPM, ds, groupId);
        }else if(projectPPM instanceof CWProjectBook){
            projectModel = new ProjectModelBook(context, (CWProjectBook) projectPPM, ds, groupId);
        }else if(projectPPM instanceof CWProjectCase){
            projectModel = new ProjectModelCase(context, (CWProjectCase) projectPPM, ds, groupId);
        }
        return (AbsProjectModel<T>) projectModel;
    }

    @Override
    public Intent getLaunchIntent(Context context) {
        // Builds an explicit intent naming ActivityCeweFotowelt, so it targets that activity
        // directly rather than relying on intent filters.
        return new Intent(context, ActivityCeweFotowelt.class);
    }
}
