/*
 * Builds a developer menu screen: it creates a ViewBastel view, installs it as the content, and
 * hands each of the view's action setters a Runnable that navigates to another UI state, opens a
 * test dialog, or creates or opens a workspace project. The project-creating actions share one
 * pattern. A TaskWithProgress on the limited background executor asks the workspace to create a
 * project of one type, initializes it and returns a Result. Progress is printed on the main
 * executor, and completion either switches to the project's editor state or shows an exception
 * dialog. The editor-opening actions query the workspace index asynchronously and open the first
 * matching project that loads.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.debug;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import de.brilaro.android.core.app2.WDYApplication;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.cewe.adventcalendar.CWProjectAdventCalendar;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.modules.CWMWorkspace;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.appsetup.SetupProgress;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.UIS_CheckoutExpress;
import de.brilaro.cewe.applib.core.ui.task.developercfg.ViewManagementConsole;
import de.brilaro.cewe.applib.core.ui.task.info.licenses.license.InfoBundle;
import de.brilaro.cewe.applib.core.ui.task.locfinder.LocationFinderFactory;
import de.brilaro.cewe.applib.core.ui.task.locfinder.LocationQuery;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.applib.core.ui.task.startscreen.debug.AbsUISDevelopment;
import de.brilaro.cewe.applib.core.ui.task.workspace.SDK30MigrationFragment;
import de.brilaro.cewe.applib.core.ui.task.workspace.UIS_Workspace;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.utils.DesignCategory;
import de.brilaro.cewe.book.CWProjectBook;
import de.brilaro.cewe.calendar.CWProjectCalendar;
import de.brilaro.cewe.calendar.CalendariumSettings;
import de.brilaro.cewe.card.CWProjectCard;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.service.ServicePrefetchDLC;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards.UtilCard;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards.design_chooser.StyleSelectionFragmentCard;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards.design_chooser.UIS_StyleSelectionCard;
import de.brilaro.cewe.photoscreen.CWProjectPhotoscreen;
import de.brilaro.cewe.postcard.CWProjectPostcard;
import de.brilaro.cewe.poster.CWProjectPoster;
import de.brilaro.cewe.poster.CWProjectWallDeco;
import de.brilaro.cewe.printcreative.CWProjectPrintCreative;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2;
import de.brilaro.cewe.resources.designstyle.V2.util.UtilDownload;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.svg_designs.CardDesign;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;
import de.brilaro.projectmanager.meta.DTProjectStatus;
import de.brilaro.projectmanager.meta.DTProjectType;
import de.brilaro.renreria.model.Drawing;
import de.brilaro.renreria.model.PenSettings;
import de.brilaro.renreria.ui.DrawingAreas;
import de.brilaro.renreria.ui.DrawingToolbar;
import de.brilaro.renreria.ui.IDrawingArea;

import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.slf4j.LoggerFactory;

import std.Lang;
import std.Optional;
import std.Panic;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.concurrent.TaskWithProgress;
import std.datasource.AsyncIterator;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSQuery;
import std.services.ServiceContainer;

/**
 * All wiring happens in the constructor. The overrides at the end only supply the price list
 * categories, back handling and the state name.
 */
public class UIS_Development extends AbsUISDevelopment {

    private final int ADDRESS_REQUEST_CODE = 1;

    /**
     * Every action is only registered here and runs later, when the view triggers it. The lambdas
     * and anonymous classes capture the controller parameter, which is effectively final.
     */
    public UIS_Development(final UIController controller) throws SwitchingException {
        super(controller);

        // Ends any setup progress operation that is still running before this screen installs its
        // own content.
        SetupProgress.stopOperation();

        // The view owns the buttons; this state only supplies the behaviour behind each of them.
        final ViewBastel bastel = new ViewBastel(controller);
        setContentView(bastel);

        bastel.setActionCrashFuture(new Runnable() {
            @Override
            public void run() {
                // The callable always throws, so the future submitted through GCD completes
                // exceptionally. Preparing it with this context's DefaultFutureManager and
                // attaching it lets that manager handle the failure, which exercises its error
                // path on demand.
                DefaultFutureManager.getInstance(getContext()).prepare(GCD.submit("crash provoke", new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        throw new RuntimeException("provoked crash");
                    }
                })).attach();
            }
        });


        bastel.setActionShowServiceDialog(new Runnable() {
            @Override
            public void run() {
                // Opens the management console as a dialog on top of this screen, driven by the
                // same controller.
                ViewManagementConsole.showAsDialog(controller);
            }
        });

        bastel.setActionWorkspace(() -> {
            // Navigates forward to UIS_Workspace through UIStates. The fully qualified applib
            // UIController class and ServiceProjects are passed along, and the constructor
            // reference builds the new state.
            UIStates.setGoingForward(getController(), de.brilaro.cewe.applib.core.ui.UIController.class,
                    ServiceProjects.class, UIS_Workspace::new);
        });


        // The assistant action is registered with an empty body, so triggering it has no effect.
        bastel.setActionAssistent(new Runnable() {
            @Override
            public void run() {

            }
        });

        bastel.setActionLocFinder(new Runnable() {
            @Override
            public void run() {
                // The store query is built from the configuration abstraction of the
                // CWMXTCIService module, which requires mController to be the applib UIController.
                // The selection callback only logs the chosen optional and does not navigate
                // anywhere.
                LocationFinderFactory.getInstance().showDialogSelectStore(getContext(), false, finder -> finder.search(LocationQuery.queryStores(((de.brilaro.cewe.applib.core.ui.UIController) mController).getCEWE().<CWMXTCIService>getModule(CWMXTCIService.class).getConfigurationAbstraction())),
                        (optional, z) -> LoggerFactory.getLogger(getClass()).info("selected {}", optional));
            }
        });

        bastel.setActionCart(new Runnable() {
            @Override
            public void run() {

                // The cart state is built lazily inside switchState, so its constructor runs only
                // when the switch actually happens.
                setGoingForward(new OnSwitchState() {
                    @Override
                    public AbsUserInterfaceState switchState() throws SwitchingException {
                        return new UIS_Shoppingcart<>(controller);
                    }
                });
            }
        });

        bastel.setActionEditorPostcard(new Runnable() {
            @Override
            public void run() {

                // open the first existing postcard project

                CWMWorkspace workspaceService = controller.getCEWE().getModule(CWMWorkspace.class);
                // The workspace comes from the CWMWorkspace module. It is captured by the lambdas
                // below and used later to load the chosen project.
                CWWorkspace workspace = workspaceService.getWorkspace();

                // The index is loaded asynchronously. Progress values are only printed, and the
                // completion handler runs on the main executor, so navigation and dialogs happen
                // on the UI thread.
                workspace.getIndexAsync().withProgress(Exec.inMain(), (interruptible, f) -> Lang.println("{} ", f)).whenDone(Exec.inMain(), result -> {
                    // On an error an exception dialog is shown. If the result is neither an error
                    // nor ok, neither branch runs and nothing happens.
                    if (result.hasErr()) {
                        DefaultFutureManager.showExceptionDialog(mContext, result.getErr(), null, null, null);
                    } else if (result.isOk()) {
                        DataSource ds = result.get();
                        // The query keeps only projects whose status is Normal and sorts them by
                        // last modification, ascending. "First" in the loop below therefore means
                        // the least recently modified matching project.
                        AsyncIterator it = AsyncIterator.withEntries(Exec.inMain(), ds, DSQuery.Query.create(DSQuery.ProjectionBuilder.all(), DSQuery.FilterBuilder.declare().where(DTProjectStatus.class).is(DTProjectStatus.ProjectStatus.Normal).finish(), DSQuery.SortingBuilder.declare().sortBy(DTLastMod.class, DSQuery.SortingDirection.Ascending).finish()));
                        // The observer is registered before provideIndex and update are called, so
                        // the events those calls produce reach it.
                        it.registerDataSetObserver(new AsyncIterator.DataSetObserver() {

                            @Override
                            public void onDataSetChanged(AsyncIterator.DataSetChangedEvent event) {
                                switch (event.getType()) {
                                    case NoChanges:
                                        // Only the NoChanges event is acted on. Its entries are
                                        // unwrapped with get(), which assumes the optional is
                                        // present for this event type.
                                        Iterator<DTO> allAfter = event.getEntries().get().iterator();
                                        while (allAfter.hasNext()) {
                                            DTO dto = allAfter.next();
                                            DTProjectType dtType = dto.getAbstraction(DTProjectType.class).get();
                                            // Matches the project type value exactly against the
                                            // string cwpostcard. Projects of any other type are
                                            // skipped.
                                            if (dtType.getValue().equals("cwpostcard")) {
                                                // The project is loaded by the last segment of its
                                                // DTId path. A failed load falls through, and the
                                                // loop moves on to the next entry.
                                                Result<? extends CWProject, DSErr> res = workspace.load(dto.get(DTId.class).get().getLastSegment());
                                                if (res.isOk()) {
                                                    ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, controller, "clicking on bastelmenu", res.get(), false);
                                                    // This break leaves the while loop, not the switch.
                                                    // As a result, only the first postcard that loads
                                                    // successfully opens the editor.
                                                    break;
                                                }
                                            }
                                        }
                                        // Leaves the switch once the entries have been scanned,
                                        // whether or not a postcard was found.
                                        break;
                                    // Failed, Appended and Invalidated events are ignored. A
                                    // failed query therefore shows no feedback to the user.
                                    case Failed:
                                        break;
                                    case Appended:
                                        break;

                                    case Invalidated:
                                        break;
                                    default:
                                        // Any other event type reaches Panic and throws.
                                        throw new Panic();
                                }
                            }
                        });
                        // Requests entries up to index Long.MAX_VALUE so the whole filtered set is
                        // asked for. update() then runs the query, which leads to the observer
                        // callback.
                        it.provideIndex(Long.MAX_VALUE);
                        it.update();
                    }
                    // The completion handler returns an empty Result, because its outcome has
                    // already been handled in the branches above.
                    return Result.none();
                });
            }
        });

        // Opening a book follows the same steps as opening a postcard: an asynchronous index, a
        // Normal-status filter and an ascending last-modified sort.
        bastel.setActionEditorBook(new Runnable() {
            @Override
            public void run() {
                CWMWorkspace workspaceService = controller.getCEWE().getModule(CWMWorkspace.class);
                CWWorkspace workspace = workspaceService.getWorkspace();

                workspace.getIndexAsync().withProgress(Exec.inMain(), (interruptible, f) -> Lang.println("{} ", f)).whenDone(Exec.inMain(), result -> {
                    if (result.hasErr()) {
                        DefaultFutureManager.showExceptionDialog(mContext, result.getErr(), null, null, null);
                    } else if (result.isOk()) {
                        DataSource ds = result.get();
                        AsyncIterator it = AsyncIterator.withEntries(Exec.inMain(), ds, DSQuery.Query.create(DSQuery.ProjectionBuilder.all(), DSQuery.FilterBuilder.declare().where(DTProjectStatus.class).is(DTProjectStatus.ProjectStatus.Normal).finish(), DSQuery.SortingBuilder.declare().sortBy(DTLastMod.class, DSQuery.SortingDirection.Ascending).finish()));
                        it.registerDataSetObserver(new AsyncIterator.DataSetObserver() {

                            @Override
                            public void onDataSetChanged(AsyncIterator.DataSetChangedEvent event) {
                                switch (event.getType()) {
                                    case NoChanges:
                                        Iterator<DTO> allAfter = event.getEntries().get().iterator();
                                        while (allAfter.hasNext()) {
                                            DTO dto = allAfter.next();
                                            DTProjectType dtType = dto.getAbstraction(DTProjectType.class).get();
                                            // Only entries whose type value equals cwbook are
                                            // candidates. Other project types are passed over.
                                            if (dtType.getValue().equals("cwbook")) {
                                                Result<? extends CWProject, DSErr> res = workspace.load(dto.get(DTId.class).get().getLastSegment());
                                                if (res.isOk()) {
                                                    ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, controller, "clicking on bastelmenu", res.get(), false);
                                                    // As in the postcard action, this break exits the
                                                    // scan after the first book that loads, and it opens
                                                    // the editor with the final flag false.
                                                    break;
                                                }
                                            }
                                        }
                                        break;
                                    case Failed:
                                        break;
                                    case Appended:
                                        break;

                                    case Invalidated:
                                        break;
                                    default:
                                        throw new Panic();
                                }
                            }
                        });
                        it.provideIndex(Long.MAX_VALUE);
                        it.update();
                    }
                    return Result.none();
                });
            }
        });


        //Start Screen
        bastel.setActionStartScreen(new Runnable() {
            @Override
            public void run() {
                // Switches forward to the start screen state and passes a label that describes
                // where the switch came from.
                ProjectSpecifics.switchToUISStart(UIStates.UIDirection.Forward, controller, "new Startscreen");
            }
        });

        //dont use old startscreen
        bastel.setActionOldStartScreen(new Runnable() {
            @Override
            public void run() {
                // The old start screen action only shows a long toast and performs no navigation.
                Toast.makeText(getContext(), "Already removed! :O", Toast.LENGTH_LONG).show();
            }
        });


        // Postcard 5.2

        bastel.setActionNewPostcard52(new Runnable() {
            @Override
            public void run() {

                // The name is formatted from the device's short date format on the main thread
                // before the task starts. The lambda captures it and uses it both for create and
                // for initEmpty.
                DateFormat df = android.text.format.DateFormat.getDateFormat(mContext);
                final String pName = getRString(R.string.sc_created_at, df.format(new Date()));

                // The creation work runs on the limited background executor. The Float type
                // parameter is the progress type, which only the print callback below consumes.
                TaskWithProgress<CWProject, Float> task = TaskWithProgress.create(Exec.inLimitedBackground(), Float.class, context -> {
                    CWMWorkspace workspace = getCEWE().getModule(CWMWorkspace.class);
                    // Creates a Normal-status postcard entry in the workspace. If this fails, its
                    // DSErr is returned unchanged at the end of the lambda.
                    Result<CWProjectPostcard, DSErr> result = workspace.getWorkspace().create(CWProjectPostcard.class,
                            pName,
                            DTProjectStatus.ProjectStatus.Normal);
                    if (result.isOk()) {
                        CWProjectPostcard project = result.get();
                        try {
                            // Any exception from initialization is printed and wrapped by
                            // DSErr.auto. The completion handler therefore always receives a
                            // DSErr, never a raw exception.
                            project.initEmpty(8838, pName, null, null);
                            return Result.ok(project);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Result.err(DSErr.auto(e));
                        }
                    }
                    return Result.err(result.getErr());
                });

                // Progress and completion are both delivered on the main executor, which is why
                // the editor switch and the error dialog can touch the UI directly.
                task.withProgress(Exec.inMain(), (interruptible, f) -> Lang.println("{} ", f))
                        .whenDone(Exec.inMain(), result -> {
                            if (result.isOk()) {
                                // The new project is passed with the final flag true. The
                                // editor-opening actions pass false for projects that already
                                // exist.
                                ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, controller, "clicking on bastelmenu", result.get(), true);
                            } else {
                                // The dismiss listener is empty, so closing the error dialog
                                // leaves the user on this screen.
                                DefaultFutureManager.showExceptionDialog(mContext, result.getErr(), null, null, new Dialog.ListenerOnDismiss() {
                                    @Override
                                    public void onDismiss(Dialog dlg, boolean canceled) {

                                    }
                                });

                            }
                            return Result.none();
                        });
            }
        });


        // Postcard 5.3

        bastel.setActionNewPostcard53(new Runnable() {
            @Override
            public void run() {

                DateFormat df = android.text.format.DateFormat.getDateFormat(mContext);
                // This action runs the same steps as the previous postcard action: the same
                // date-based name, the same initEmpty arguments and the same completion handling.
                final String pName = getRString(R.string.sc_created_at, df.format(new Date()));

                // A separate task instance is created for each trigger, so repeated taps create
                // independent projects.
                TaskWithProgress<CWProject, Float> task = TaskWithProgress.create(Exec.inLimitedBackground(), Float.class, context -> {
                    CWMWorkspace workspace = getCEWE().getModule(CWMWorkspace.class);
                    Result<CWProjectPostcard, DSErr> result = workspace.getWorkspace().create(CWProjectPostcard.class,
                            pName,
                            DTProjectStatus.ProjectStatus.Normal);
                    if (result.isOk()) {
                        CWProjectPostcard project = result.get();
                        try {
                            // Uses the same numeric argument as the previous action, so both
                            // actions produce equally initialized postcards.
                            project.initEmpty(8838, pName, null, null);
                            return Result.ok(project);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Result.err(DSErr.auto(e));
                        }
                    }
                    return Result.err(result.getErr());
                });

                task.withProgress(Exec.inMain(), (interruptible, f) -> Lang.println("{} ", f))
                        .whenDone(Exec.inMain(), result -> {
                            if (result.isOk()) {
                                ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, controller, "clicking on bastelmenu", result.get(), true);
                            } else {
                                DefaultFutureManager.showExceptionDialog(mContext, result.getErr(), null, null, new Dialog.ListenerOnDismiss() {
                                    @Override
                                    public void onDismiss(Dialog dlg, boolean canceled) {

                                    }
                                });

                            }
                            return Result.none();
                        });
            }
        });


        //Books

        bastel.setActionNewBook(new Runnable() {
            @Override
            public void run() {
                // The book name is a fixed literal here, not a date-based name, and it is passed
                // to both create and initEmpty.
                TaskWithProgress<CWProject, Float> task = TaskWithProgress.create(Exec.inLimitedBackground(), Float.class, context -> {
                    CWMWorkspace workspace = getCEWE().getModule(CWMWorkspace.class);
                    Result<CWProjectBook, DSErr> result = workspace.getWorkspace().create(CWProjectBook.class,
                            "Super Urlaub",
                            DTProjectStatus.ProjectStatus.Normal);
                    if (result.isOk()) {
                        CWProjectBook project = result.get();
                        try {
                            // The resources factory supplies the DLCManager, which the design
                            // style lookup and the dependency download both use.
                            CWResourcesFactory resFactory = getCEWE().getModule(CWMResources.class).getFactory();

                            DLCManager manager = resFactory.getDlcManager();
                            // The design style is fetched by a fixed id before its previews and
                            // dependencies are prepared.
                            DesignStyleV2 dStyle = manager.getDesignStyle("125105");

                            try {
                                // A failure to prepare the previews is only logged, and the book
                                // creation continues with the style already fetched.
                                manager.ensureDesignStylePreviews("125105");
                            } catch (DLCManager.DLCManagerException | InterruptedException e) {
                                LoggerFactory.getLogger(ServicePrefetchDLC.class).error("Could not ensure previews", e);
                            }

                            // fetch the resources the design style depends on
                            UtilDownload.downloadStyleDependencies(resFactory.getDlcManager(), dStyle, 4);

                            // Initializes the book with the fetched style and fixed numeric and
                            // text arguments. An exception is converted into a DSErr by the outer
                            // catch.
                            project.initEmpty(8068, "testbuch",
                                    "Super Urlaub",
                                    26, dStyle);

                            return Result.ok(project);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Result.err(DSErr.auto(e));
                        }
                    }

                    return Result.err(result.getErr());

                });

                task.withProgress(Exec.inMain(), (interruptible, f) -> Lang.println("{} ", f))
                        .whenDone(Exec.inMain(), result -> {
                            // On success the created book opens in its editor. On failure the
                            // error dialog is shown with the same empty dismiss listener as the
                            // other creators.
                            if (result.isOk()) {
                                ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, controller, "clicking on bastelmenu", result.get(), true);
                            } else {
                                DefaultFutureManager.showExceptionDialog(mContext, result.getErr(), null, null, new Dialog.ListenerOnDismiss() {
                                    @Override
                                    public void onDismiss(Dialog dlg, boolean canceled) {

                                    }
                                });

                            }
                            return Result.none();
                        });
            }
        });


        bastel.setActionNewCalendar(new Runnable() {
            @Override
            public void run() {


                // The calendar settings are built on the main thread before the task starts, and
                // the background lambda captures them.
                CalendariumSettings s = new CalendariumSettings();
                // Fixes the design id, the start month and year, the holidays switch and the
                // German locale, so every calendar this action creates starts from identical
                // settings.
                s.setDesignId("488-CAL11-SF");
                s.setStartMonth(CalendariumSettings.Month.JANUARY);
                s.setStartYear(2014);
                s.setHolidays(false);
                s.setLocale(Locale.GERMANY);


                TaskWithProgress<CWProject, Float> task = TaskWithProgress.create(Exec.inLimitedBackground(), Float.class, context -> {
                    CWMWorkspace workspace = getCEWE().getModule(CWMWorkspace.class);
                    // Creates the calendar entry under a fixed literal name. An error is passed
                    // through unchanged at the end of the lambda.
                    Result<CWProjectCalendar, DSErr> result = workspace.getWorkspace().create(CWProjectCalendar.class,
                            "dein superkalenderjahr",
                            DTProjectStatus.ProjectStatus.Normal);
                    if (result.isOk()) {
                        CWProjectCalendar project = result.get();
                        try {
                            // The prepared settings object is passed as the last initEmpty
                            // argument. The title literal repeats the name used for create.
                            project.initEmpty(9286, "calendar", "dein superkalenderjahr", s);
                            return Result.ok(project);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Result.err(DSErr.auto(e));
                        }
                    }

                    return Result.err(result.getErr());

                });

                task.withProgress(Exec.inMain(), (interruptible, f) -> Lang.println("{} ", f))
                        .whenDone(Exec.inMain(), result -> {
                            if (result.isOk()) {
                                ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, controller, "clicking on bastelmenu", result.get(), true);
                            } else {
                                DefaultFutureManager.showExceptionDialog(mContext, result.getErr(), null, null, new Dialog.ListenerOnDismiss() {
                                    @Override
                                    public void onDismiss(Dialog dlg, boolean canceled) {

                                    }
                                });

                            }
                            return Result.none();
                        });


            }
        });

        bastel.setActionPriceList(new Runnable() {
            @Override
            public void run() {
                // Switches forward to the price list. The categories come from
                // getCategoriesToPricelist, which returns every category here.
                ProjectSpecifics.switchToUISPriceList(UIStates.UIDirection.Forward,
                        getController(),
                        "Coming from assistant",
                        getCategoriesToPricelist(),
                        null,
                        null);
            }
        });

        bastel.setActionLicenses(new Runnable() {

            @Override
            public void run() {


                // Unlike the other switches, this callback builds no new state. It reads the XML
                // bundles, shows them as a short toast and returns null.
                setGoingForward(new OnSwitchState() {

                    @Override
                    public AbsUserInterfaceState switchState() throws SwitchingException {
                        // The toast text relies on the list's string form, so the output depends
                        // on how each bundle prints itself.
                        List<?> xmlList = InfoBundle.getXMLBundles();
                        //Display licenceInfo
                        android.widget.Toast.makeText(mContext, "Licenses: " + xmlList, android.widget.Toast.LENGTH_SHORT).show();
                        return null;
                    }


                });


            }
        });

        bastel.setActionExpressCheckout(new Runnable() {
            @Override
            public void run() {

                setGoingForward(new OnSwitchState() {
                    @Override
                    public AbsUserInterfaceState switchState() throws SwitchingException {
                        // The checkout state is built lazily inside switchState, and true is
                        // passed as its second constructor argument.
                        return new UIS_CheckoutExpress<>(controller, true);
                    }

                });

            }
        });

        bastel.setActionWallDeco(new Runnable() {
            @Override
            public void run() {

                // The wall decoration creator follows the shared creation pattern and uses a
                // date-based project name.
                TaskWithProgress<CWProject, Float> task = TaskWithProgress.create(Exec.inLimitedBackground(), Float.class, context -> {
                    CWMWorkspace workspace = getCEWE().getModule(CWMWorkspace.class);
                    // getProjectName formats the current date on each call, so create and
                    // initEmpty each compute the name separately.
                    Result<CWProjectWallDeco, DSErr> result = workspace.getWorkspace().create(CWProjectWallDeco.class,
                            getProjectName(),
                            DTProjectStatus.ProjectStatus.Normal);
                    if (result.isOk()) {
                        CWProjectWallDeco project = result.get();
                        try {
                            // Initializes the project with a fixed numeric argument and the
                            // default orientation. Exceptions are wrapped by DSErr.auto.
                            project.initEmpty(8192, getProjectName(), UtilWDYPPM.Orientation.DEFAULT);
                            return Result.ok(project);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Result.err(DSErr.auto(e));
                        }
                    }
                    return Result.err(result.getErr());
                });

                task.withProgress(Exec.inMain(), (interruptible, f) -> Lang.println("{} ", f))
                        .whenDone(Exec.inMain(), result -> {
                            if (result.isOk()) {
                                // Uses getController() instead of the captured constructor
                                // parameter. This relies on both referring to the same controller.
                                ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, getController(), "clicking on bastelmenu", result.get(), true);
                            } else {
                                DefaultFutureManager.showExceptionDialog(mContext, result.getErr(), null, null, new Dialog.ListenerOnDismiss() {
                                    @Override
                                    public void onDismiss(Dialog dlg, boolean canceled) {

                                    }
                                });

                            }
                            return Result.none();
                        });
            }
        });

        bastel.setActionPoster(new Runnable() {
            @Override
            public void run() {

                // The poster creator differs from the wall decoration creator only in its project
                // class and its numeric initialization argument.
                TaskWithProgress<CWProject, Float> task = TaskWithProgress.create(Exec.inLimitedBackground(), Float.class, context -> {
                    CWMWorkspace workspace = getCEWE().getModule(CWMWorkspace.class);
                    Result<CWProjectPoster, DSErr> result = workspace.getWorkspace().create(CWProjectPoster.class,
                            getProjectName(),
                            DTProjectStatus.ProjectStatus.Normal);
                    if (result.isOk()) {
                        CWProjectPoster project = result.get();
                        try {
                            // Uses the default orientation like the other print-style products.
                            // Failures reach the error dialog as a DSErr.
                            project.initEmpty(7074, getProjectName(), UtilWDYPPM.Orientation.DEFAULT);
                            return Result.ok(project);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Result.err(DSErr.auto(e));
                        }
                    }
                    return Result.err(result.getErr());
                });

                task.withProgress(Exec.inMain(), (interruptible, f) -> Lang.println("{} ", f))
                        .whenDone(Exec.inMain(), result -> {
                            if (result.isOk()) {
                                ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, getController(), "clicking on bastelmenu", result.get(), true);
                            } else {
                                DefaultFutureManager.showExceptionDialog(mContext, result.getErr(), null, null, new Dialog.ListenerOnDismiss() {
                                    @Override
                                    public void onDismiss(Dialog dlg, boolean canceled) {

                                    }
                                });

                            }
                            return Result.none();
                        });
            }
        });

        bastel.setActionNewCard(new Runnable() {
            @Override
            public void run() {
                // The card is created under a fixed literal name. createEmpty also needs the
                // resources factory, taken from the CWMResources module.
                TaskWithProgress<CWProject, Float> task = TaskWithProgress.create(Exec.inLimitedBackground(), Float.class, context -> {
                    CWMWorkspace workspace = getCEWE().getModule(CWMWorkspace.class);
                    Result<CWProjectCard, DSErr> result = workspace.getWorkspace().create(CWProjectCard.class,
                            "testKarte",
                            DTProjectStatus.ProjectStatus.Normal);
                    if (result.isOk()) {
                        CWProjectCard project = result.get();
                        try {
                            // createEmpty rather than initEmpty is used for cards. Its exceptions
                            // are wrapped the same way as in the other creators.
                            project.createEmpty(getCEWE().getModule(CWMResources.class).getFactory(), 7235, "testKarte");
                            return Result.ok(project);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Result.err(DSErr.auto(e));
                        }
                    }
                    return Result.err(result.getErr());
                });

                task.withProgress(Exec.inMain(), (interruptible, f) -> Lang.println("{} ", f))
                        .whenDone(Exec.inMain(), result -> {
                            if (result.isOk()) {
                                ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, getController(), "clicking on bastelmenu", result.get(), true);
                            } else {
                                DefaultFutureManager.showExceptionDialog(mContext, result.getErr(), null, null, new Dialog.ListenerOnDismiss() {
                                    @Override
                                    public void onDismiss(Dialog dlg, boolean canceled) {

                                    }
                                });

                            }
                            return Result.none();
                        });
            }
        });

        bastel.setActionGoToCardDesignChooser(new Runnable() {

            @Override
            public void run() {
                // The lambda runs when the switch happens, so the category JSON and the DLC
                // manager lookup are deferred until then.
                mController.setGoingForward(() -> {
                    // Builds a minimal category with a fixed id and empty arrays for
                    // representatives, price classes and sub-categories, which is just enough for
                    // DesignCategory.
                    final JSONObject cat = new JSONObject();
                    cat.put("id", "category-wedding");
                    cat.put("representatives", new JSONArray());
                    cat.put("priceClasses", new JSONArray());
                    cat.put("subCategories", new JSONArray());

                    DesignCategory category = new DesignCategory(cat, "");

                    CWResources resources = controller.getCEWE().getModule(CWMResources.class).getFactory();

                    // If getDlcManager is interrupted, the variable keeps its initial null value.
                    DLCManager finalDlcManager = null;
                    try {
                        finalDlcManager = resources.getDlcManager();
                    } catch (InterruptedException e) {
                    }

                    // Copied into a final local so that the anonymous provider below can capture
                    // it.
                    final DLCManager finalDlcManager1 = finalDlcManager;
                    // An anonymous subclass of the style selection state replaces only the project
                    // data provider. The numeric argument matches the one used in
                    // createWithDesign.
                    return new UIS_StyleSelectionCard(((UIController) mController), 9101, category) {
                        @Override
                        public UtilCard.IProjectDataProvider createIProjectDataProvider(final StyleSelectionFragmentCard.InfoCard infoCard) {
                            // The provider receives the chosen design definition and creates a
                            // fresh Normal-status card project each time it is called.
                            return (definition, callback) -> {
                                Result<CWProjectCard, DSErr> res = getController().getCEWE().getModule(CWMWorkspace.class).getWorkspace().create(CWProjectCard.class, "testKarte", DTProjectStatus.ProjectStatus.Normal);
                                if (res.isOk()) {
                                    final CWProjectCard pCard = res.get();
                                    try {
                                        final CWResourcesFactory factory = getController().getCEWE().getModule(CWMResources.class).getFactory();

                                        // The design is parsed from the definition only to find
                                        // out which fonts it requires.
                                        CardDesign cardDesign = new CardDesign(definition);

                                        String[] fonts = cardDesign.getRequiredFonts();
                                        // Each required font is ensured and awaited one after
                                        // another, so every font is available before
                                        // createWithDesign runs.
                                        for (String f : fonts) {
                                            finalDlcManager1.ensureFont(f).await();
                                        }

                                        // The call is qualified with UIS_Development.this to reach
                                        // the outer screen's private name helper from inside the
                                        // anonymous state.
                                        pCard.createWithDesign(factory, 9101, UIS_Development.this.getProjectName(), definition);

                                        return Result.ok(pCard);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return Result.err(DSErr.auto(e));
                                    }
                                }

                                // If the workspace create step fails, its DSErr is returned to the
                                // provider's caller unchanged.
                                return Result.err(res.getErr());
                            };
                        }
                    };


                });
            }
        });


        bastel.setActionDrawingSettings(new Runnable() {
            @Override
            public void run() {

                // The dialog content is a vertical layout: the toolbar sits on top, and the
                // drawing area fills the remaining space.
                LinearLayout ll = new LinearLayout(getContext());
                ll.setOrientation(LinearLayout.VERTICAL);
                Drawing d = new Drawing();
                PenSettings penSettings = new PenSettings();

                // The toolbar holds the pen settings and is passed to the drawing area, which ties
                // pen changes made in the toolbar to that area.
                DrawingToolbar sample = new DrawingToolbar(getContext(), penSettings);
                IDrawingArea drawingArea = DrawingAreas.createTextureViewArea(getContext(), d, sample);
                // Enables smoothing for all strokes drawn in this test area.
                drawingArea.setSmoothAll(true);
                ll.setDrawingCacheEnabled(false);
                ll.setMinimumWidth(800);

                // The toolbar gets a fixed width of 1000 pixels. The layout itself has a minimum
                // width of 800.
                ll.addView(sample.getMainLayout(), new LinearLayout.LayoutParams(1000, ViewGroup.LayoutParams.WRAP_CONTENT));
                ll.addView(drawingArea.getMainView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                dialogBuilder.setView(ll);
                // The only button dismisses the dialog, and the drawing is not kept anywhere
                // afterwards.
                dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = dialogBuilder.create();

                alert.show();

            }
        });


        bastel.setActionLeakDetection(() -> {
            // Reads the service container from the application instance and logs a report between
            // two marker lines.
            WDYApplication app = AbsApplicationCewe.getInstance(getContext());

            LoggerFactory.getLogger(getClass()).info("LEAK REPORT");
            for (ServiceContainer.ModuleTrackings mt : app.getServiceContainer().getTrackings()) {
                // Trackings that have not leaked are skipped, so the report lists only leaked
                // modules, each followed by a blank log line.
                if (!mt.hasLeaked()) {
                    continue;
                }
                LoggerFactory.getLogger(getClass()).info(mt.toString());
                LoggerFactory.getLogger(getClass()).info("  ");


            }
            LoggerFactory.getLogger(getClass()).info("END");


        });

        bastel.setMigration(() -> {
            SDK30MigrationFragment f = SDK30MigrationFragment.newInstance();
            // The controller's context must resolve to an AppCompatActivity, otherwise this cast
            // fails.
            AppCompatActivity activity = (AppCompatActivity) UtilsAndroid.contextToActivity(controller.getContext());
            // The migration fragment is added without a container under a fixed tag.
            // commitNowAllowingStateLoss runs the transaction at once, even after the activity's
            // state has been saved.
            activity.getSupportFragmentManager().beginTransaction().add(f, "SDK30MigrationFragment").commitNowAllowingStateLoss();

        });

        bastel.setActionPrintCreative(new Runnable() {
            @Override
            public void run() {

                // The print creative creator follows the shared pattern, but its initEmpty takes
                // only the project name.
                TaskWithProgress<CWProject, Float> task = TaskWithProgress.create(Exec.inLimitedBackground(), Float.class, context -> {
                    CWMWorkspace workspace = getCEWE().getModule(CWMWorkspace.class);
                    Result<CWProjectPrintCreative, DSErr> result = workspace.getWorkspace().create(CWProjectPrintCreative.class,
                            getProjectName(),
                            DTProjectStatus.ProjectStatus.Normal);
                    if (result.isOk()) {
                        CWProjectPrintCreative project = result.get();
                        try {
                            project.initEmpty(getProjectName());
                            return Result.ok(project);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Result.err(DSErr.auto(e));
                        }
                    }
                    return Result.err(result.getErr());
                });

                task.withProgress(Exec.inMain(), (interruptible, f) -> Lang.println("{} ", f))
                        .whenDone(Exec.inMain(), result -> {
                            if (result.isOk()) {
                                // Opens the editor with the final flag false, unlike the other
                                // new-project actions.
                                ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, getController(), "clicking on bastelmenu", result.get(), false);
                            } else {
                                DefaultFutureManager.showExceptionDialog(mContext, result.getErr(), null, null, new Dialog.ListenerOnDismiss() {
                                    @Override
                                    public void onDismiss(Dialog dlg, boolean canceled) {

                                    }
                                });

                            }
                            return Result.none();
                        });
            }
        });

        bastel.setActionNewPhotoscreen(new Runnable() {
            @Override
            public void run() {

                TaskWithProgress<CWProject, Float> task = TaskWithProgress.create(Exec.inLimitedBackground(), Float.class, context -> {
                    CWMWorkspace workspace = getCEWE().getModule(CWMWorkspace.class);
                    // The photoscreen is created and initialized under one fixed literal name, not
                    // a date-based one.
                    Result<CWProjectPhotoscreen, DSErr> result = workspace.getWorkspace().create(CWProjectPhotoscreen.class,
                            "testLeinwand",
                            DTProjectStatus.ProjectStatus.Normal);
                    if (result.isOk()) {
                        CWProjectPhotoscreen project = result.get();
                        try {
                            // Initializes the project with a fixed numeric argument and the
                            // default orientation. Failures become DSErr values through
                            // DSErr.auto.
                            project.initEmpty(9082, "testLeinwand", UtilWDYPPM.Orientation.DEFAULT);
                            return Result.ok(project);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Result.err(DSErr.auto(e));
                        }
                    }
                    return Result.err(result.getErr());
                });

                task.withProgress(Exec.inMain(), (interruptible, f) -> Lang.println("{} ", f))
                        .whenDone(Exec.inMain(), result -> {
                            if (result.isOk()) {
                                ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, getController(), "clicking on bastelmenu", result.get(), true);
                            } else {
                                DefaultFutureManager.showExceptionDialog(mContext, result.getErr(), null, null, new Dialog.ListenerOnDismiss() {
                                    @Override
                                    public void onDismiss(Dialog dlg, boolean canceled) {

                                    }
                                });

                            }
                            return Result.none();
                        });
            }
        });

        bastel.setActionNewAdventCalendar(new Runnable() {
            @Override
            public void run() {

                TaskWithProgress<CWProject, Float> task = TaskWithProgress.create(Exec.inLimitedBackground(), Float.class, context -> {
                    CWMWorkspace workspace = getCEWE().getModule(CWMWorkspace.class);
                    // The advent calendar takes a date-based name from getProjectName, called
                    // separately for create and for initEmpty.
                    Result<CWProjectAdventCalendar, DSErr> result = workspace.getWorkspace().create(CWProjectAdventCalendar.class,
                            getProjectName(),
                            DTProjectStatus.ProjectStatus.Normal);
                    if (result.isOk()) {
                        CWProjectAdventCalendar project = result.get();
                        try {
                            // Its initialization needs more context than the others: the
                            // application's resources, a numeric argument, the name, the
                            // application's datasource pool and the default orientation.
                            project.initEmpty(AbsApplicationCewe.getCeweResources(getContext()), 7723, getProjectName(), AbsApplicationCewe.getInstance(getContext()).getDatasourcePool(), UtilWDYPPM.Orientation.DEFAULT);
                            return Result.ok(project);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Result.err(DSErr.auto(e));
                        }
                    }
                    return Result.err(result.getErr());
                });

                task.withProgress(Exec.inMain(), (interruptible, f) -> Lang.println("{} ", f))
                        .whenDone(Exec.inMain(), result -> {
                            if (result.isOk()) {
                                ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, getController(), "clicking on bastelmenu", result.get(), true);
                            } else {
                                DefaultFutureManager.showExceptionDialog(mContext, result.getErr(), null, null, new Dialog.ListenerOnDismiss() {
                                    @Override
                                    public void onDismiss(Dialog dlg, boolean canceled) {

                                    }
                                });

                            }
                            return Result.none();
                        });
            }
        });

        bastel.setActionTestInternetDialog(() -> {
            // The dialog is built inside a Task on the main executor, so it is created on the UI
            // thread.
            Task.create(Exec.inMain(), () -> {
                // A ServiceUnavailable error with an Id is made to look like a real failure, which
                // lets the internet error dialog render its normal message.
                DSErr dsErr = new DSErr(DSErr.DSErrType.ServiceUnavailable);
                dsErr.setId(Id.createEmpty("dropbox"));
                // Both retry-style callbacks are empty, so the dialog's buttons only close it.
                Dialog dialog = DefaultFutureManager.getDialogErrorInternet(mContext, () -> {
                }, () -> {
                }, dsErr.asException(), null, false);
                dialog.show();
                return Result.none();
            });
        });
        bastel.setActionTestLocalChannelErrorDialog(() -> {
            Task.create(Exec.inMain(), () -> {
                // The error carries a data source id and a file path so that the local channel
                // dialog can show which file was affected.
                DSErr dsErr = new DSErr(DSErr.DSErrType.ServiceUnavailable);
                dsErr.setDataSourceId("local-fs");
                dsErr.setPath(Path.create("local-fs", "test", "test.jpg"));
                // No extra option is passed, and the dialog uses the controller's context, not
                // mContext.
                Dialog dialog = Dlg.fixShowError(getController().getContext(), dsErr, Optional.none());
                dialog.show();
                return Result.none();
            });
        });

    }

    /**
     * Supplies the categories for the price list action above. Every category is included.
     */
    @Override
    protected List<PriceListCategories> getCategoriesToPricelist() {
        return PriceListCategories.allCategories();
    }

    /**
     * Returning false reports that this state does not handle the back click.
     */
    @Override
    public boolean dispatchBackButtonClick() {
        return false; // we have no back
    }

    /**
     * Reports startscreen as this state's name.
     */
    @Override
    public String getName() {
        return "startscreen";
    }

    /**
     * Formats the sc_created_at string with the current date in the device's short date format.
     * Each call reads the date again, so two calls can return different names if the date changes
     * between them.
     */
    private String getProjectName() {
        return getRString(R.string.sc_created_at, android.text.format.DateFormat.getDateFormat(mContext).format(new Date()));
    }

}
