/*
 * Static helpers for photo projects: they name and create projects, add them to the cart, run the
 * project check and collect user images from project documents. They also read project metadata
 * from the workspace index, render and save teaser previews, classify project types, compute a
 * project's price, and turn project DTOs into ids and display text. Bulk download, upload, delete
 * and repair of projects run behind confirmation, waiting and progress dialogs. The class keeps no
 * fields; shared state lives in the ProjectCheckLog singleton and the "showIssues" entry of the
 * transient session map. runProjectCheck runs the check in the background and then hands its
 * issues to showProjectCheck on the main thread, and goToEditor wraps createProject.
 */
package de.brilaro.cewe.applib.core.utils;

import android.content.Context;
import android.graphics.Color;

import androidx.core.util.Pair;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wiz.Options;
import com.brilaro.wiz.Repair;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.dialogs.androidstandard.progress.ViewProgressTaskList;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ProductData;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.AppCheckpointAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.ShoppingCartAction;
import de.brilaro.cewe.applib.core.analytics.util.UtilAnalytics;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.project.PhotoworldProjectType;
import de.brilaro.cewe.applib.core.project.ProjectCheckLog;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.applib.core.service.projects.UtilServiceProjects;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProductPreviewEngine;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue;
import de.brilaro.cewe.applib.core.ui.task.workspace.ViewProjectDetailsDamaged;
import de.brilaro.cewe.cart.CEWECartProperties;
import de.brilaro.cewe.cart.CartManagerFactory;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.project.DTArticles;
import de.brilaro.cewe.project.DTPhotoPaperType;
import de.brilaro.cewe.project.DTRemoteProjectId;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.PropertiesRefinement;
import de.brilaro.cewe.wdyppm.v1.Rect;
import de.brilaro.cewe.wdyppm.v1.RefinementType;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.concurrent.ConditionalValue;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.i18n.Money;
import de.brilaro.core.log.Log;
import de.brilaro.dsError.GlobalErrorQueue;
import de.brilaro.jkvc.mem.MemSessionProviderBuilder;
import de.brilaro.projectmanager.meta.DTProjectHealthStatus;
import de.brilaro.projectmanager.meta.DTProjectStatus;
import de.brilaro.projectmanager.meta.DTProjectType;
import de.brilaro.shoppingcart.Cart;
import de.brilaro.shoppingcart.CartManager;
import de.brilaro.shoppingcart.CartOrderpartsCalculations;
import de.brilaro.shoppingcart.CostType;
import de.brilaro.wdg.android.AndroidGraphics;

import io.Files;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.Optional;
import std.Predicate;
import std.Procedure;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.concurrent.TaskWithProgress;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLocalFile;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.implementations.DataSourceCache;
import std.services.ServiceContainer;
import std.services.ServiceDSL;
import std.services.Services;

/**
 * Has only static members and no fields, so each call works from its arguments and the application
 * singletons it looks up.
 */
public class UtilProject {


    /**
     * Formats today's date with the device's locale date format and puts it into the sc_created_at
     * resource string, so two projects made on the same day get the same default name.
     */
    public static String getProjectName(Context context) {
        DateFormat
                df = android.text.format.DateFormat.getDateFormat(context);
        String dateFmtStr = df.format(new Date());
        return context.getString(R.string.sc_created_at, dateFmtStr);
    }

    public static void addProjectToCart(final Context context, final CWProject project, CWMCart cart) {
        // The project id is added to the cart synchronously on the caller's thread; only the
        // tracking below is forked, so logging never holds up the caller.
        cart.addProject(project.getId());

        Forked.forkRunIgnoreInterrupt(() -> {
            TrackingAction action = new TrackingAction(ShoppingCartAction.SCADD.name(), ActionType.LOG_ONLY);
            Tracking.logAction(action);

            UtilAnalytics.sendActionIfNeeded(AppCheckpointAction.PUT_PRODUCT_IN_CART);
        });
    }

    @Deprecated
    public static void addProjectToCart(final Context context, final CWProject project) {
        // Looks up the cart module through UIController on every call and then delegates to the
        // three-argument overload.
        addProjectToCart(context, project, UIController.getInstance(context).getCEWE().getModule(CWMCart.class));
    }

    public static void showProjectCheck(final Context context,
                                        List<Issue> issues,
                                        final CWProject<?> project,
                                        Procedure<List<Issue>> onIssues,
                                        final Runnable onSuccess,
                                        final Runnable onCancel) {
        // With no issues the project is marked OK at once and onSuccess runs without any dialog,
        // so this path shows no UI.
        if (issues.isEmpty()) {
            ProjectCheckLog.getInstance().setOk(project.getId());
            onSuccess.run();
        } else {
            // The wrapped callbacks record the outcome in ProjectCheckLog before they call the
            // caller's callback, so onSuccess and onCancel already see the updated log; onIssues
            // is passed through unchanged.
            ProjectSpecifics.showProjectIssues(context, project, issues, onIssues, () -> {
                ProjectCheckLog.getInstance().setOk(project.getId());
                onSuccess.run();
            }, () -> {
                ProjectCheckLog.getInstance().setNotOk(project.getId());
                onCancel.run();
            });
        }
    }

    public static void runProjectCheck(final Context context,
                                       final CWProject<?> project,
                                       Procedure<List<Issue>> onIssues,
                                       final Runnable onSuccess,
                                       final Runnable onCancel) {
        // The check runs inside the waiting dialog's progress runnable and reports progress
        // through its callback. Because showProjectCheck may show UI, it is pushed to the main
        // thread with main.runNow.
        WaitingDialog.forProgressRunnable(context,
                true,
                context.getString(R.string.check_project),
                (callback) -> {
                    try {
                        List<Issue> issues = ProjectSpecifics.getProjectCheck(context, project).check(callback);
                        main.runNow(() -> {
                            showProjectCheck(context, issues, project, onIssues, onSuccess, onCancel);
                        });
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag that catching InterruptedException cleared;
                        // on interruption neither onSuccess nor onCancel is called.
                        Thread.currentThread().interrupt();
                    }
                });
    }

    /**
     * Collects ids of non-empty image areas in the USER subgroup only, in getSortedAreas order. A
     * null predicate keeps every such image; otherwise only those whose area passes the predicate
     * are kept.
     */
    public static List<Id> gatherUserImages(final Group g, Predicate<Area> areaPredicate) {
        List<Id> imageList = new ArrayList<Id>();

        final ProjectDocument doc = g.getParentDocument();
        // The document lock is taken before the group lock. Callers below already hold the
        // document lock, and Java monitors are reentrant, so locking it again here does not block.
        synchronized (doc) {
            synchronized (g) {
                for (Area currentArea : g.getSubGroup(SubGroupId.USER()).getSortedAreas()) {
                    if (currentArea.hasAbstraction(AreaImage.class)) {
                        AreaImage ai = currentArea.getAbstraction(AreaImage.class);
                        if (!ai.isEmpty()) {
                            if (areaPredicate != null) {
                                // The predicate gets the area returned by the image abstraction,
                                // not the loop variable.
                                if (areaPredicate.apply(ai.getArea())) {
                                    imageList.add(ai.getId());
                                }
                            } else {
                                imageList.add(ai.getId());
                            }
                        }
                    }
                }
            }
        }

        return imageList;
    }

    /**
     * Simply get all User Images
     */
    public static List<Id> gatherUserImages(final ProjectDocument doc) {
        // A null predicate means every non-empty user image of every group is returned.
        return gatherUserImages(doc, null);
    }

    /**
     * Get all User Images with the given predicate
     */
    public static List<Id> gatherUserImages(final ProjectDocument doc, final Predicate<Area> predicate) {
        List<Id> imageList = new ArrayList<Id>();

        // Results are ordered by doc.getGroups(), then by sorted area order inside each group; the
        // whole walk runs under the document lock.
        synchronized (doc) {
            for (Group group : doc.getGroups()) {
                imageList.addAll(gatherUserImages(group, predicate));
            }
        }

        return imageList;
    }

    /**
     * Get all User Images of each group, collected page by page (left page first, then right page)
     */
    public static List<Id> gatherUserImagesByCewePage(final ProjectDocument doc) {
        // For each group the left page is gathered first and then the right page. Each page keeps
        // the areas whose horizontal centre falls on its side of that page's inset edge.
        List<Id> imageList = new ArrayList<Id>();

        synchronized (doc) {
            for (Group g : doc.getGroups()) {
                for (PlaneType planeType : new PlaneType[]{PlaneType.LeftPageCut, PlaneType.RightPageCut}) {
                    // The inset is read once per page and captured by the predicate, so each area
                    // test compares against a fixed value.
                    Rect inset = g.getPlane(planeType).getInset();
                    List<Id> images = gatherUserImages(g, a -> {
                        // get the middle width of the actual area, to decide, which page it belongs to:
                        float middle = a.getLeft() + (a.getWidth() / 2.f);

                        boolean keepArea;
                        // Example: an area with left 100 and width 50 has middle 125. If the left
                        // inset's right edge is 150, it passes the left test (150 > 125). With a
                        // right inset left edge of 150 it fails the right test (150 <= 125 is
                        // false). The two tests are independent, so an id is listed once for each
                        // page whose test it passes.
                        if (planeType == PlaneType.LeftPageCut) {
                            // we want to check the right-side edge of the corresponding page:
                            keepArea = inset.getRight() > middle;
                        } else {
                            // we want to check the left-side edge of the corresponding page:
                            keepArea = inset.getLeft() <= middle;
                        }
                        return keepArea;
                    });
                    imageList.addAll(images);
                }
            }
        }

        return imageList;
    }


    public static RefinementType getRefinementType(final ProjectDocument doc) {
        // Only the first PropertiesRefinement is consulted; a document without one counts as
        // RefinementType.NONE.
        List<PropertiesRefinement> refinements = doc.getProperties(PropertiesRefinement.class);
        if (refinements.isEmpty()) {
            return RefinementType.NONE;
        } else {
            return refinements.get(0).getRefinementType();
        }
    }

    public static <PrjDoc> DTArticles getDTArticles(CWProject<PrjDoc> project) {
        // Turns the integer article ids into decimal strings in the same order, for example [12,
        // 345] becomes ["12", "345"]. An empty list gives an empty article array.
        List<Integer> ids = project.getArticleIds();
        String[] arr = new String[ids.size()];
        for (int i = 0; i < arr.length; ++i) {
            // String concatenation uses Integer's decimal form; a null element would become the
            // text "null".
            arr[i] = "" + ids.get(i);
        }

        return new DTArticles(DTArticles.CWArticles.create(arr));
    }

    /**
     * This function reads the project meta data from the workspace index for a certain project
     * local id.
     *
     * @return the DTO or null on any failure
     */

    public static DTO getProjectMetaData(Context context, final String projectId) throws InterruptedException {
        // The index lookup addresses the project by the index data source's own id plus the given
        // local id. Any Throwable inside the callback stores null, so lookup failures come back as
        // a null result rather than an exception.
        final AbsApplicationCewe app = AbsApplicationCewe.getInstance(context);
        final ConditionalValue<DTO> metaData = new ConditionalValue<>();
        // If the workspace service is not running, the callback may never run, and metaData.get()
        // then decides the result.
        Services.runOnce(app,
                ServiceDSL.ifExport(CWWorkspace.class, ServiceContainer.ServiceStatus.Running),
                CWWorkspace.class,
                service -> {
                    try {
                        Result<DataSource, DSErr> cacheSrcResult = service.getIndex();
                        DataSource cachePrjSrc = cacheSrcResult.get();
                        Id id = Id.create(cachePrjSrc.getId(), projectId);
                        Result<DTO, DSErr> file = DS.get(cachePrjSrc, id);
                        metaData.set(file.get());
                    } catch (Throwable ex) {
                        Log.d(UtilProject.class, "Error fetching meta-data", ex);
                        metaData.set(null);
                    }
                });
        return metaData.get();
    }

    /**
     * Generates image with given width / height that will be used is project
     */
    public static boolean savePreview(final IProductPreviewEngine productPreviewEngine,
                                      CWProject project,
                                      final int previewWidth,
                                      final int previewHeight) throws InterruptedException {
        // A null engine skips rendering entirely and still returns true. With an engine the result
        // is false only when rendering or saving fails in a way Interrupt.rethrow does not pass
        // on.
        if (productPreviewEngine != null) {
            try {
                IBitmap bmp = AndroidGraphics.getInstance().createBitmap(previewWidth, previewHeight);
                // Clears the new bitmap to transparent so that areas the engine does not paint
                // stay transparent in the teaser image.
                bmp.eraseColor(Color.TRANSPARENT);
                productPreviewEngine.render(AndroidGraphics.getInstance().createCanvas(bmp), bmp.getWidth(), bmp.getHeight());
                // The teaser is written in a transaction on the project's data source with
                // IsolationLevel.None, under CWProject.EXTRA_IMAGE_TEASER_ID.
                Result result = project.getData().execute(DataSource.IsolationLevel.None,
                        (DataSourceTransaction transaction) -> project.saveExtraImage(transaction, bmp, CWProject.EXTRA_IMAGE_TEASER_ID));

                if (result.hasErr()) {
                    // A failed save is turned into an exception so that it reaches the catch
                    // below, which logs it and returns false.
                    throw ((DSErr) result.getErr()).asException();
                } else {
                    // The cache id is the folder/teaser path of the saved image, addressed under
                    // the data source id formed by prefixing the project id with "data".
                    Id id = Path.create(CWProject.EXTRA_IMAGE_FOLDER_ID, CWProject.EXTRA_IMAGE_TEASER_ID).toId("data" + project.getId());
                    // A failed cache refresh is only logged; the method still returns true because
                    // the image itself was saved.
                    if (DataSourceCache.updateId(VFS.getCache(), project.getData(), id).logErr().hasErr()) {
                        Log.e(UtilProject.class, "Error while creating preview 2");
                    }

                }

            } catch (Throwable e) {
                // The throwable is handed to Interrupt.rethrow first; only what it lets through is
                // logged and turned into false.
                Interrupt.rethrow(e);
                Log.e(UtilProject.class, "Error while creating preview", e);
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the project issues kept in the transient session map.
     */
    public static List<Issue> getPendingProjectIssues(Context context) {
        // Getter and setter share the key "showIssues" in the "transient" session map; the stored
        // value is cast unchecked back to List<Issue>.
        return (List<Issue>) MemSessionProviderBuilder.getMap("transient").get("showIssues");
    }

    /**
     * Stores the project issues in the transient session map.
     */
    public static void setPendingProjectIssues(Context context, List<Issue> issues) {
        MemSessionProviderBuilder.getMap("transient").put("showIssues", issues);
    }

    public static boolean isProductWithOnlyOnePage(final CWProject prj) {
        // The switch needs fromId to return a non-null type, because switching on a null enum
        // throws NullPointerException.
        PhotoworldProjectType type = PhotoworldProjectType.fromId(prj.getProjectModelKind());
        switch (type) {
            case WALLDECO:
            case POSTER:
            case PHOTOSCREEN:
            case CASES:
                return true;
            default:
                return false;
        }
    }

    /**
     * Covers the same kinds as isProductWithOnlyOnePage, plus PRINTCREATIVE.
     */
    public static boolean isPageAProduct(final CWProject prj) {
        PhotoworldProjectType type = PhotoworldProjectType.fromId(prj.getProjectModelKind());
        switch (type) {
            case WALLDECO:
            case POSTER:
            case PHOTOSCREEN:
            case CASES:
            case PRINTCREATIVE:
                return true;
            default:
                return false;
        }
    }

    public static boolean isBook(final CWProject prj) {
        // Only PHOTOBOOK and PUREBOOK count as books.
        PhotoworldProjectType type = PhotoworldProjectType.fromId(prj.getProjectModelKind());
        switch (type) {
            case PHOTOBOOK:
            case PUREBOOK:
                return true;
            default:
                return false;
        }
    }

    /**
     * initProject may throw any Exception; inside createProject a throw removes the project that
     * was just created.
     */
    public interface ProjectInitializer<Prj extends CWProject<?>> {
        void initProject(Prj prj) throws Exception;
    }

    public static <Prj extends CWProject<?>> void createProject(final Class<Prj> projectType,
                                                                final Context context,
                                                                final String projectName,
                                                                final ProjectInitializer<Prj> onInit) {
        // Delegates with a null title for the waiting dialog.
        createProject(projectType, context, projectName, null, onInit);
    }

    public static <Prj extends CWProject<?>> void createProject(final Class<Prj> projectType,
                                                                final Context context,
                                                                final String projectName,
                                                                final String title,
                                                                final ProjectInitializer<Prj> onInit) {
        // The whole creation runs as the runnable of a waiting dialog. Every Throwable, including
        // a failed create, ends in the outer catch and is only logged, so the caller gets neither
        // a result nor an error.
        Runnable r = () -> {
            try {
                GlobalErrorQueue.run(context, () -> {
                    Logger logger = LoggerFactory.getLogger(UtilProject.class);
                    logger.info("############Starting to create Project");

                    CWWorkspace workspace = AbsApplicationCewe.getWorkspace(context);
                    // Called only for its side effects; the returned resources are not used here.
                    AbsApplicationCewe.getCeweResources(context);

                    // New projects are created with status Normal under the given name; a failed
                    // create is thrown as the DSErr's exception.
                    Result<Prj, DSErr> projectResult = workspace.create(projectType, projectName, DTProjectStatus.ProjectStatus.Normal);
                    if (!projectResult.isOk()) {
                        throw projectResult.getErr().asException();
                    }
                    try {
                        onInit.initProject(projectResult.get());

                        TrackingAction action = new TrackingAction("createdProject", ActionType.LOG_ONLY);
                        Tracking.logAction(action);
                    } catch (Throwable th) {
                        // Any failure of the initializer or of the tracking call removes the new
                        // project before rethrowing, so no half-initialized project stays in the
                        // workspace.
                        workspace.remove(projectResult.get().getId());
                        throw th;
                    }
                });
            } catch (Throwable th) {
                Log.e(UtilProject.class, th);
            }
        };

        WaitingDialog.forRunnable(context, false, title, r);
    }

    /*
     * Creates a new project, initializes it and opens it in the editor.
     */
    public static <Prj extends CWProject<?>> void goToEditor(final Class<Prj> projectType, final Context context, final String projectName, final ProjectInitializer<Prj> onInit) {
        // Runs the caller's initializer first and only then schedules the editor switch on the
        // main thread. A throwing initializer therefore never opens the editor, and createProject
        // removes the project.
        createProject(projectType, context, projectName, prj -> {
            onInit.initProject(prj);

            main.runLater(() -> {
                ProjectSpecifics.switchToUISEditor(UIStates.UIDirection.Forward, UIController.getInstance(context), "goToEditor", prj, true);
            });
        });
    }

    public static Money computePrice(Context context, CWProject project) throws InterruptedException {
        // Prices the project in a fresh Cart built just for this call, separate from the
        // application's own cart, so the user's cart contents are not changed.
        CartManager cartManager = CartManagerFactory.manageCart(new Cart(),
                project.getProjects(),
                AbsApplicationCewe.getCeweResources(context),
                AbsApplicationCewe.getXtciService(context));
        cartManager.resetCart();

        // The delivery type is copied from the application's main cart so the price matches the
        // user's chosen delivery. If none is set, the first delivery type of the article provider
        // is used, which requires that list to be non-empty.
        CEWECartProperties prop = new CEWECartProperties(AbsApplicationCewe.getMCart(context).getCartmanager().getCart().getProperties());
        CEWECartProperties otherProp = new CEWECartProperties(cartManager.getCart().getProperties());

        otherProp.setDeliveryType(prop.getDeliveryType());
        try {
            if (otherProp.getDeliveryType() == null) {
                otherProp.setDeliveryType(AbsApplicationCewe.getCeweResources(context).getArticleProvider().getDeliveryTypes().get(0));
            }
        } catch (EntityNotFoundException e) {
            throw new RuntimeException(e);
        }


        // Only this project is added before the calculation is requested.
        cartManager.addOrder(project.getId());

        Future<CartOrderpartsCalculations> cartCalculations = null;
        CartOrderpartsCalculations cartorderpartscalc;
        try {
            cartCalculations = cartManager.getCartCalculation();
            cartorderpartscalc = cartCalculations.get();
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            // On interruption the pending calculation is cancelled before rethrowing, so the
            // background work does not keep running.
            if (cartCalculations != null) {
                cartCalculations.cancel(true);
            }
            throw e;
        }

        // Thread.interrupted clears the flag and turns an interrupt that arrived during or after
        // the wait into an InterruptedException.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }

        Money shipment = cartorderpartscalc.getCost(CostType.SHIPPING).getGross();
        Money total = cartorderpartscalc.getCost(CostType.TOTAL).getGross();
        // Returns the gross total without gross shipping; for example a gross total of 29.99 with
        // 4.99 shipping gives 25.00.
        return total.subtract(shipment);
    }


    public static Pair<String, String> getProjectIdsFromDTO(DTO projectDTO) {
        Id localId = null;
        // A null DTO, or a DTO whose id comes back null, causes the IllegalArgumentException
        // below.
        if (projectDTO != null) {
            localId = projectDTO.get(DTId.class).get();
        }
        if (localId == null) {
            throw new IllegalArgumentException("Receives an invalid projectDTO");
        }

        // For data source ids starting with "cmp-only-project", the pair is (first segment, last
        // segment). Otherwise it is (last segment, remote project id).
        if (localId.getDataSourceId().startsWith("cmp-only-project")) {
            return new Pair<>(localId.getSegment(0), localId.getLastSegment());
        } else {
            String projectId = localId.getLastSegment();
            String remoteProjectId = projectDTO.get(DTRemoteProjectId.class).get("");
            // A missing remote id defaults to "" and is then mapped to null, so callers only need
            // to test for null.
            if (remoteProjectId.isEmpty()) {
                remoteProjectId = null;
            }
            return new Pair<>(projectId, remoteProjectId);
        }
    }

    public static String getPrimaryProjectIdFromDTO(DTO projectDTO, boolean isLocal) {
        Result<DTId, ?> abstraction = projectDTO.getAbstraction(DTId.class);
        // A DTO without a DTId abstraction is treated as malformed and raises
        // IllegalStateException with the lookup's exception as cause.
        if (!abstraction.isOk()) {
            throw new IllegalStateException("Malformed projectDTO", abstraction.asException());
        }
        // Local projects use the last id segment and remote ones use the first; for a one-segment
        // id both are the same.
        if (isLocal) {
            return abstraction.get().getValue().getLastSegment();
        } else {
            return abstraction.get().getValue().getSegment(0);
        }
    }

    public static String getProjectDescription(final Context ctx, final DTO projectDTO) throws InterruptedException {
        // First tries the material categories of the first article. The first category that is one
        // of the four listed materials wins; any other category, a non-numeric id or a missing
        // entity falls through to the project-type text.
        DTArticles.CWArticles cwArticles = projectDTO.get(DTArticles.class, DTArticles.CWArticles.empty());
        if (!cwArticles.getArticles().isEmpty()) {
            CWResources services = AbsApplicationCewe.getCeweResources(ctx);
            try {
                // Only the first article's id is parsed; a non-numeric id throws
                // NumberFormatException, which is caught below.
                for (ArticleCategory group : services.getArticleProvider().getArticleCategories(Integer.parseInt(cwArticles.getArticles().get(0).getId()))) {
                    if (ArticleCategory.isMaterialCategory(group)) {
                        switch (group) {
                            case MaterialAcrylGlass:
                                return ctx.getResources().getString(R.string.pl_product_acryl_glass_print);
                            case MaterialHardFoam:
                                return ctx.getResources().getString(R.string.pl_product_hard_foam_print);
                            case MaterialAluDibond:
                                return ctx.getResources().getString(R.string.pl_product_alu_dibond_print);
                            case MaterialSelfAdhesive:
                                return ctx.getResources().getString(R.string.pl_product_self_adhesive_print);
                        }
                    }
                }
            } catch (EntityNotFoundException e) {
                // A missing article entity is printed and then handled like a missing material, by
                // falling back to the project type.
                e.printStackTrace();
            } catch (NumberFormatException e) {
                // not a numeric article id, fall back to the project type
            }
        }
        PhotoworldProjectType type = PhotoworldProjectType.fromId(projectDTO.get(DTProjectType.class, ""));
        // When no type matches, the last segment of the DTO's id is returned; assertOk requires
        // the id to be present.
        if (type == null) {
            return projectDTO.get(DTId.class).assertOk().get().getLastSegment();
        }

        String projUi = getLocalizedProjectType(ctx, type);
        if (!type.equals(PhotoworldProjectType.PHOTODESK_XTCI)) {
            // easy; just the name
            return projUi;
        } else {
            // Only non-default photo print names get a paper suffix. For example, a name N with
            // paper MATT becomes N followed by a space and the "mat" string; a missing paper type
            // counts as GLOSSY.
            if (!projUi.equals(ProductData.getDefaultPhotoprintProductName(ctx))) {
                DTPhotoPaperType.PhotoPaperType paperType = projectDTO.get(DTPhotoPaperType.class, DTPhotoPaperType.PhotoPaperType.GLOSSY);
                if (DTPhotoPaperType.PhotoPaperType.MATT.equals(paperType)) {
                    projUi += " " + ctx.getResources().getString(R.string.mat);
                } else {
                    projUi += " " + ctx.getResources().getString(R.string.glossy);
                }
                return projUi;
            } else {
                // default photoprint name, just return the project type name
                return projUi;
            }
        }
    }

    public static String getLocalizedProjectType(final Context context, final PhotoworldProjectType photoworldProjectType) {
        // A null type throws NullPointerException from the switch. Types not listed, such as
        // WALLDECO, get the other_unknown string joined directly to the enum's name with no
        // separator.
        switch (photoworldProjectType) {
            case POSTER:
                return context.getString(R.string.pl_product_premium_poster);
            case PHOTOSCREEN:
                return context.getString(R.string.pl_product_photoscreens);
            case CASES:
                return context.getString(R.string.startscreen_tile_mobilecases);
            case PRINTCREATIVE:
                return ProductData.getCreativePrintProductName(context);
            case PHOTOBOOK:
                return context.getString(R.string.pl_product_photobook);
            case PUREBOOK:
                return context.getString(R.string.pl_product_photobook_pure);
            case PHOTODESK_XTCI:
                return ProductData.getPhotoprintProductName(context);
            case PHOTODESK_OMS:
                return context.getString(R.string.st_tile_title_photos_instant);
            case POSTCARD:
                return context.getString(R.string.postcard);
            case CALENDAR:
                return context.getString(R.string.productgroup_calendar);
            case GREETING_CARD:
                return context.getString(R.string.product_greeting_card);
            case ADVENT_CALENDAR:
                return context.getString(R.string.pl_product_adventcalendar);
            case EVENTBOX:
                return context.getString(R.string.productgroup_eventbox);
            case GIFT:
                return context.getString(R.string.startscreen_tile_photo_gifts);
            default:
                return context.getString(R.string.other_unknown) + photoworldProjectType;
        }
    }

    public static void downloadSelectedProjects(final Context context, final Collection<String> selectedProjects, final Runnable onActionConfirmed) {
        // The "no" button only dismisses. The "yes" path dismisses the dialog, then runs
        // onActionConfirmed before the mobile-data check, and then pulls the projects behind a
        // progress dialog.
        DialogBuilderFactory.showNoYesDialog(context,
                null,
                TextRes.from(context.getResources().getString(R.string.download_selected_prompt)),
                Dialog::dismiss,
                dialog -> {
                    dialog.dismiss();
                    onActionConfirmed.run();
                    UtilServiceProjects.runWithMobileDataCheck(context, () -> WaitingDialog.forProgressRunnable(context,
                            false,
                            context.getResources().getString(R.string.ec_upload_prepare),
                            callback -> {
                                callback.notifyProgress(0f);
                                // Progress starts at 0.1 and each pulled project adds 0.9/max.
                                // With 4 projects the values are 0.325, 0.55, 0.775 and 1.0.
                                callback.notifyProgress(0.1f);
                                int max = selectedProjects.size();
                                AtomicInteger cur = new AtomicInteger(0);
                                // The selection is copied into a new ArrayList so the pull works
                                // on a list of its own.
                                UtilServiceProjects.pull(context, new ArrayList<>(selectedProjects), s -> {
                                    callback.notifyProgress(0.1f + 0.9f * cur.incrementAndGet() / max);
                                });
                            }
                    ));
                });
    }

    public static void uploadSelectedProjects(final Context context, final Collection<String> selectedProjects, final Runnable onActionConfirmed) {
        // Same confirmation flow as the download, but pushing the projects; note that push takes
        // the selection before the context.
        DialogBuilderFactory.showNoYesDialog(context,
                null,
                TextRes.from(context.getResources().getString(R.string.upload_selected_prompt)),
                Dialog::dismiss,
                dialog -> {
                    dialog.dismiss();
                    onActionConfirmed.run();
                    UtilServiceProjects.runWithMobileDataCheck(context, () -> WaitingDialog.forProgressRunnable(context,
                            false,
                            context.getString(R.string.ec_upload_prepare),
                            callback -> {
                                callback.notifyProgress(0f);
                                int max = selectedProjects.size();
                                AtomicInteger cur = new AtomicInteger(0);
                                UtilServiceProjects.push(selectedProjects, context, s -> {
                                    // Progress is the count done divided by the total, cast to
                                    // float so integer division does not truncate it; with 3
                                    // projects it goes 0.333, 0.667, 1.0.
                                    callback.notifyProgress(cur.incrementAndGet() / (float) max);
                                });
                            }
                    ));
                });
    }

    public static void deleteSelectedProjects(final Context context, final Collection<String> selectedProjects, final Runnable onActionConfirmed) {
        // The confirmation uses a plural message and passes the selection size both to choose the
        // plural form and as its format argument.
        DialogBuilderFactory.showNoYesDialog(context,
                null,
                TextRes.from(context.getResources().getQuantityString(R.plurals.pm_msg_reallydelete_multi, selectedProjects.size(), selectedProjects.size())),
                Dialog::dismiss,
                dialog -> {
                    dialog.dismiss();
                    onActionConfirmed.run();
                    // Deletion runs as a background task with float progress, shown in a progress
                    // dialog that cannot be cancelled.
                    TaskWithProgress<?, Float> deleteProjectsTask = TaskWithProgress.create(Exec.inBackground(), Float.class, taskCtx -> {
                        taskCtx.publishProgress(0f);
                        ServiceProjects serviceProjects;
                        try {
                            serviceProjects = AbsApplicationCewe.getServiceProjects(context);
                        } catch (InterruptedException e) {
                            // Interruption while getting the projects service is turned into an
                            // IllegalStateException, because the task lambda does not throw
                            // InterruptedException.
                            throw new IllegalStateException("Unexpectedly interrupted project-deletion");
                        }
                        int i = 0;
                        for (String selectedProject : selectedProjects) {
                            serviceProjects.delete(selectedProject, false);
                            // Projects are deleted one by one in iteration order; after each,
                            // progress is the pre-incremented count divided by the size, so the
                            // last step reports 1.0.
                            taskCtx.publishProgress(++i / (float) selectedProjects.size());
                        }
                        return Result.none();
                    });
                    Dlg.showTaskWithProgress(context,
                            Optional.none(),
                            ViewProgressTaskList.TaskType.NOT_CANCELABLE,
                            deleteProjectsTask);
                });

    }

    public static void repairProject(Context ctx, DTO projectDTO, ServiceProjects serviceProjects, Runnable onDone) {
        // The warning goes to the logger of ViewProjectDetailsDamaged, not to this class's logger.
        Logger logger = LoggerFactory.getLogger(ViewProjectDetailsDamaged.class);
        logger.warn("customer has a broken project and wants to repair it:");
        // Logging the details calls getProjectIdsFromDTO, so a DTO without an id throws here
        // before any repair starts.
        logProjectDetails(projectDTO, serviceProjects);
        File loc = projectDTO.get(DTLocalFile.class, null);
        // The repaired copy gets a new random id, so the repair writes into a new project and the
        // original at loc is left as it is.
        String newProjectId = UUID.randomUUID().toString();
        // Without a local file nothing more happens, and in that case onDone is not called.
        if (loc != null) {
            Task<Boolean> task = Task.create(Exec.inBackground(), () -> {
                File tmpDest = null;
                try {
                    tmpDest = serviceProjects.getWorkspace().startCustomProject(newProjectId, true);
                    LoggerFactory.getLogger(UtilProject.class).warn("restoring project into: {}", newProjectId);
                    Repair repair = new Repair(loc, tmpDest);
                    // Rebuilds the project from loc into the new custom project location using the
                    // default V1 options and full history rebuild, then stops the custom project.
                    repair.repair(Options.OptionsBuilder.createDefaultV1().create(), Repair.RepairMode.FULL_HISTORY_REBUILD);
                    serviceProjects.getWorkspace().stopCustomProject(newProjectId);
                    return Result.ok(true);
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        if (tmpDest != null) {
                            // On an IOException the partly written destination is deleted, and the
                            // task returns a Failed AsyncErr.
                            Files.delete(tmpDest);
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, e));
                }
            });
            Dlg.showTask(ctx, Optional.none(), ViewProgressTaskList.TaskType.NOT_CANCELABLE, task);
            // Runs on the main thread after the task. Success is reported only if the new id is
            // found in the workspace index and its health status is OK; onDone runs after
            // whichever message is shown.
            task.whenDone(Exec.inMain(), result -> {
                if (result.hasErr()) {
                    Dlg.showMessage(ctx, R.string.editor_msg_project_not_repaired);
                } else {
                    // look up the repaired project under its new id
                    Result<DataSource, DSErr> ds = serviceProjects.getWorkspace().getIndex();
                    Result<DTO, DSErr> newDto = DS.get(ds.get(), Id.create(ds.get().getId(), newProjectId));
                    if (ds.isOk() && newDto.isOk()) {
                        if (newDto.get().getAbstraction(DTProjectHealthStatus.class).isOk() && newDto.get().getAbstraction(DTProjectHealthStatus.class).get().getValue() == DTProjectHealthStatus.ProjectHealthStatus.OK) {
                            Dlg.showMessage(ctx, R.string.editor_msg_project_repaired);
                        } else {
                            Dlg.showMessage(ctx, R.string.editor_msg_project_not_repaired);
                        }

                    } else {
                        Dlg.showMessage(ctx, R.string.editor_msg_project_not_repaired);
                    }

                }
                onDone.run();
                // The task result is passed on unchanged to anything chained after whenDone.
                return result;
            });
        }
    }

    /**
     * Prefers the editor name of the first article. It falls back to getProjectDescription when
     * the DTO has no article abstraction, the list is empty, or the article or its category cannot
     * be resolved.
     */
    public static String getProjectDescriptionXTCI(Context ctx, DTO projectDTO) throws InterruptedException {

        try {
            Result<DTArticles, ?> articlesResult = projectDTO.getAbstraction(DTArticles.class);
            if (articlesResult.hasErr()) {
                return getProjectDescription(ctx, projectDTO);
            }
            List<DTArticles.CWArticle> articles = articlesResult.get().getValue().getArticles();
            if (articles.isEmpty()) {
                return getProjectDescription(ctx, projectDTO);
            }
            String id = articles.get(0).getId();
            // getArticleIdFromId catches NumberFormatException itself, so only
            // EntityNotFoundException can reach the catch here.
            int articleId = getArticleIdFromId(ctx, id);
            return AbsApplicationCewe.getCeweResources(ctx).getArticleProvider().getArticleById(articleId).getEditorName();
        } catch (EntityNotFoundException e) {
            return getProjectDescription(ctx, projectDTO);
        }
    }

    /**
     * A numeric id is returned as parsed, for example "1234" gives 1234. Otherwise the id is read
     * as an article category string id, which resolves only when that category has exactly one
     * article; zero or several articles raise EntityNotFoundException.
     */
    public static int getArticleIdFromId(Context ctx, String id) throws EntityNotFoundException {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            // its not an article id but *should* be an article category, so use its only article id:
            ArticleCategory category = ArticleCategory.fromStringId(id);
            List<Integer> ids = UtilArticles.getArticles(ctx, category);
            if (ids.size() == 1) {
                return ids.get(0);
            } else {
                throw new EntityNotFoundException("Unknown article category: " + category);
            }
        }
    }

    public static void logProjectDetails(DTO projectDTO, ServiceProjects serviceProjects) {
        // Logs, at warn level, both project ids, the last failure recorded for the primary id and
        // the local file location; it throws IllegalArgumentException for a DTO without an id.
        Logger logger = LoggerFactory.getLogger(UtilProject.class);
        Pair<String, String> ids = UtilProject.getProjectIdsFromDTO(projectDTO);
        logger.warn("primary project id: {}", ids.first);
        logger.warn("secondary project id: {}", ids.second);
        logger.warn("last failure: {}", serviceProjects.getLastFailure(ids.first));
        logger.warn("location: {}", (Object) projectDTO.get(DTLocalFile.class, null));
    }
}
