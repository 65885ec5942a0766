/*
 * Routes product-specific behaviour through one pluggable implementation. setInstance stores an
 * IProjectSpecifics in a static field, and every static method forwards to it with its arguments,
 * so callers anywhere in the app can reach screen switches, article support checks, project
 * checks, renderers and the launch intent without holding a reference of their own. The
 * implementation must be registered before the first static call, because every forwarder
 * dereferences the field directly. backToStartAfterCheckout is the only method with logic of its
 * own: it runs the review flow, then finishes the open activity and starts the launch intent again
 * as a fresh task.
 */
package de.brilaro.cewe.applib.core.ui.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.brilaro.wdg.IGraphics;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.modules.moduriparse.ModUriAdditionalProjectContent;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProductPreviewEngine;
import de.brilaro.cewe.applib.core.ui.task.editor_new.AbsProjectModel;
import de.brilaro.cewe.applib.core.ui.task.fulfillment.ReviewHandler;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.IPriceListSpecifics;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.ProjectCheck;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue;
import de.brilaro.cewe.applib.core.ui.task.startscreen.UtilStartscreenNew;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.project.DTOrderInformation;
import de.brilaro.cewe.render.IArtworkDrawer;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.concurrent.Forked;

import java.util.List;
import java.util.Map;
import java.util.Set;

import std.Procedure;

public class ProjectSpecifics {

    /**
     * Held as a raw IProjectSpecifics, which lets the static forwarders below pass a plain
     * UIController where the interface declares its UICtrl type parameter. It stays null until
     * setInstance runs, and no forwarder checks it, so any call made before registration throws
     * NullPointerException.
     */
    private static IProjectSpecifics sInstance;

    /**
     * Overwrites any previously stored instance without a check. Passing null puts the class back
     * into the unregistered state described above.
     */
    public static void setInstance(final IProjectSpecifics instance) {
        sInstance = instance;
    }


    /**
     * Contract that a product implementation fulfils. UICtrl lets an implementation work with its
     * own UIController subtype in the switch and factory methods. switchToUISPriceList is the only
     * method typed on the base UIController instead.
     */
    public interface IProjectSpecifics<UICtrl extends UIController> {

        IPriceListSpecifics getPricelistSpecifics();

        boolean isArticleSupported(final Context ctx, final int articleId, final boolean highResThumbnail);

        List<Integer> getSupportedArticles(final Context ctx, final ArticleCategory... restrictedCategory);

        boolean convertToSupportedArticles(final Context ctx, final CWProject cwProject);

        String getArticleTitle(final Context ctx, final int articleId);

        void switchToPhotobookStyleChooser(final UICtrl ctrl, final InfoAssistent settings);

        void switchToUIS(final UIStates.UIDirection dir, final UICtrl controller,
                         final String projectReference, final Class projectType,
                         final boolean openEditorImmediate, final View... viewsExcludedFromTransition);

        /**
         * The default hands the call to the CWProject overload of switchToUIS, keeping
         * createdFromTemplate in the same position. An implementation that does not override this
         * method therefore gives the editor route exactly the behaviour of that overload.
         */
        default void switchToUISEditor(final UIStates.UIDirection dir, final UICtrl controller,
                                       final String projectReference, final CWProject cwProject,
                                       final boolean createdFromTemplate,
                                       final View... viewsExcludedFromTransition) {
            switchToUIS(dir, controller, projectReference, cwProject, createdFromTemplate, viewsExcludedFromTransition);
        }

        /**
         * This is the target of the default switchToUISEditor, so overriding only this method
         * changes both the plain CWProject route and the editor route.
         */
        void switchToUIS(final UIStates.UIDirection dir, final UICtrl controller,
                         final String projectReference, final CWProject cwProject,
                         final boolean createdFromTemplate,
                         final View... viewsExcludedFromTransition);

        void switchToUISCalendar(final UIStates.UIDirection dir, final UICtrl controller,
                         final String projectReference, final CWProject cwProject,
                         final boolean createdFromTemplate,
                         final View... viewsExcludedFromTransition);

        /**
         * This is the article-id overload. Its static forwarder calls it while holding the class
         * lock, after the main-thread check.
         */
        void switchToUIS(final UIStates.UIDirection dir, final UICtrl controller,
                         final String projectReference, final int gioPrdArticleId,
                         final boolean createdFromTemplate,
                         final ModUriAdditionalProjectContent additionalProjectContent,
                         final View... viewsExcludedFromTransition);

        void switchToUISPostcard(final UIStates.UIDirection dir, final UICtrl controller,
                                 final String projectReference, final CWProject cwProject,
                                 final boolean createdFromTemplate,
                                 final boolean isNewPostcard,
                                 final View... viewsExcludedFromTransition);

        void switchToUISPhotobook(final UIStates.UIDirection dir, final UICtrl controller,
                                  final String projectReference, final CWProject cwProject,
                                  final boolean createdFromTemplate,
                                  final View... viewsExcludedFromTransition);

        void switchToUISPrintList(final UIStates.UIDirection dir, final UICtrl controller,
                                  final String projectReference, final CWProject cwProject,
                                  final boolean isNewPrintList,
                                  final boolean showSnackBar,
                                  final String snackText,
                                  final View... viewsExcludedFromTransition);

        void showProjectIssues(final Context ctx,
                               final CWProject cwProject,
                               final List<Issue> fixedIssues,
                               final Procedure<List<Issue>> callback,
                               final Runnable onSkipped,
                               final Runnable onChangeAddress);

        ProjectCheck getProjectCheck(final Context context, final CWProject cwProject);

        IArtworkDrawer createArtworkDrawer(final UICtrl controller, final IGraphics g, final CWProject cwProject,
                                           final GroupId selectedPageId);

        IProductPreviewEngine createProductPreviewEngine(final UICtrl controller, final PRE_Cewe pre,
                                                         final CWProject caption);

        void switchToUISStart(final UIStates.UIDirection dir, final UICtrl controller);

        void switchToUISStart(UIStates.UIDirection dir, UICtrl controller, final AbsActivityCewe.TabStrategy tabStrategy);

        void switchToUISStart(final UIStates.UIDirection dir, final UICtrl controller,
                              final String preSelectedTabName);

        void switchToUISPriceList(final UIStates.UIDirection dir, final UIController controller,
                                  final String preSelectedTabName,
                              final List<PriceListCategories> priceListConfig, final ArticleCategory preSelected, CWProject projectToCheckCountryCode);

        void switchToUISDevelopment(final UIStates.UIDirection dir, final UICtrl controller);

        void switchToUISMyAccount(final UIStates.UIDirection dir, final UICtrl controller);

        /**
         * @param controller UI Controller
         * @param cwProject the project whose requisites are downloaded
         */
        void downloadRequisites(UICtrl controller, CWProject cwProject) throws Exception;

        void switchToUISPhotobookTitle(UIStates.UIDirection direction, UICtrl ctrl, InfoAssistent settings);

        /**
         * Because of this default, the static checkForStartscreenOrdersFromDeeplink has an effect
         * only when the registered implementation overrides it.
         */
        default void checkForStartscreenOrdersFromDeeplink(Context context) {
            // default does nothing
        }

        <T extends CWProjectPPM<? extends ProjectDocument>> AbsProjectModel<T> getEditorProjectModel(Context ctx, T cwProject, final GroupId selectedGroup);

        /**
         * Declared to throw InterruptedException. The static forwarder does not catch it, so the
         * exception reaches the caller unchanged.
         */
        View createDfmOrderCodeView(final Context context, Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformation, final Runnable onClickClose,
                                    final Runnable onApexOrderFound) throws InterruptedException;

        Intent getLaunchIntent(Context context);

    }


    /**
     * Each static method from here on forwards to sInstance with the same arguments in the same
     * order and returns the delegate's result untouched.
     */
    public static IPriceListSpecifics getPricelistSpecifics() {
        return sInstance.getPricelistSpecifics();
    }

    public static boolean isArticleSupported(final Context ctx, final int articleId,
                                             final boolean highResThumbnail) {
        return sInstance.isArticleSupported(ctx, articleId, highResThumbnail);
    }

    public static List<Integer> getSupportedArticles(final Context ctx, final ArticleCategory... restrictedCategory) {
        return sInstance.getSupportedArticles(ctx, restrictedCategory);
    }

    public static boolean convertToSupportedArticles(final Context ctx, final CWProject cwProject) {
        return sInstance.convertToSupportedArticles(ctx, cwProject);
    }

    public static String getArticleTitle(final Context ctx, final int articleId) {
        return sInstance.getArticleTitle(ctx, articleId);
    }

    public static void switchToPhotobookStyleChooser(final UIController ctrl, final InfoAssistent settings) {
        sInstance.switchToPhotobookStyleChooser(ctrl, settings);
    }

    /**
     * The static switchToUIS overloads pick their route by the type of the fourth argument: a
     * Class here, a CWProject in the next one, and an int article id in the synchronized one
     * further down.
     */
    public static void switchToUIS(final UIStates.UIDirection dir, final UIController controller,
                                   final String projectReference, final Class projectType,
                                   final boolean openEditorImmediate,
                                   final View... viewsExcludedFromTransition) {
        sInstance.switchToUIS(dir, controller, projectReference, projectType, openEditorImmediate,
                viewsExcludedFromTransition);
    }


    public static void switchToUIS(final UIStates.UIDirection dir, final UIController controller,
                                   final String projectReference, final CWProject cwProject,
                                   final boolean createdFromTemplate,
                                   final View... viewsExcludedFromTransition) {
        sInstance.switchToUIS(dir, controller, projectReference, cwProject, createdFromTemplate,
                viewsExcludedFromTransition);
    }

    /**
     * This goes through the interface method rather than straight to switchToUIS. With the default
     * implementation it still ends in the same CWProject call as the overload above.
     */
    public static void switchToUISEditor(final UIStates.UIDirection dir, final UIController controller,
                                   final String projectReference, final CWProject cwProject,
                                   final boolean createdFromTemplate,
                                   final View... viewsExcludedFromTransition) {
        sInstance.switchToUISEditor(dir, controller, projectReference, cwProject, createdFromTemplate,
                viewsExcludedFromTransition);
    }

    /**
     * Switch to ui editor screen. Must not be called from the main thread.
     *
     * @param dir                    directions
     * @param controller             controller
     * @param projectReference       project id reference
     * @param gioPrdArticleId        the articleId
     * @param isNewProject           whether the project is new
     * @param templateProjectContent additional project content
     * @param viewsExcludedFromTransition to be kept on screen
     */
    public synchronized static void switchToUIS(final UIStates.UIDirection dir, final UIController controller,
                                                final String projectReference, final int gioPrdArticleId,
                                                final boolean isNewProject,
                                                final ModUriAdditionalProjectContent templateProjectContent,
                                                final View... viewsExcludedFromTransition) {
        // The check runs before the delegate, so a call made from the main thread is stopped
        // before any switching work starts. Because the method is static synchronized, it locks on
        // ProjectSpecifics.class. Two threads opening projects by article id therefore run one
        // after the other, while every other forwarder here takes no lock.
        main.assertNotInMain();
        sInstance.switchToUIS(dir, controller, projectReference, gioPrdArticleId, isNewProject,
                templateProjectContent, viewsExcludedFromTransition);
    }

    public static void switchToUISPostcard(final UIStates.UIDirection dir, final UIController controller,
                                           final String projectReference, final CWProject cwProject,
                                           final boolean isNewPostcard,
                                           final boolean showFrontPage,
                                           final View... viewsExcludedFromTransition) {
        // Arguments are passed by position. isNewPostcard fills the interface's
        // createdFromTemplate parameter, and showFrontPage fills its isNewPostcard parameter.
        sInstance.switchToUISPostcard(dir, controller, projectReference, cwProject, isNewPostcard, showFrontPage,
                viewsExcludedFromTransition);
    }

    public static void switchToUISPhotobook(final UIStates.UIDirection dir, final UIController controller,
                                           final String projectReference, final CWProject cwProject,
                                           final boolean isNewPhotobook,
                                           final View... viewsExcludedFromTransition) {
        // Passed by position, so isNewPhotobook arrives in the interface's createdFromTemplate
        // parameter.
        sInstance.switchToUISPhotobook(dir, controller, projectReference, cwProject, isNewPhotobook,
                viewsExcludedFromTransition);
    }

    public static void switchToUISPrintList(final UIStates.UIDirection dir, final UIController controller,
                                            final String projectReference, final CWProject cwProject, final boolean isNewPrintList,
                                            final boolean showSnackBar, final String snackText,
                                            final View... viewsExcludedFromTransition) {
        sInstance.switchToUISPrintList(dir, controller, projectReference, cwProject, isNewPrintList, showSnackBar,
                snackText, viewsExcludedFromTransition);
    }

    public static void showProjectIssues(final Context ctx, final CWProject cwProject, final List<Issue> issues,
                                         final Procedure<List<Issue>> processResult,
                                         final Runnable onSkipped,
                                         final Runnable onDelete) {
        // Passed by position: issues becomes fixedIssues, processResult becomes callback, and
        // onDelete becomes onChangeAddress in the implementation.
        sInstance.showProjectIssues(ctx, cwProject, issues, processResult, onSkipped, onDelete);
    }

    public static ProjectCheck getProjectCheck(final Context context, final CWProject cwProject) {
        return sInstance.getProjectCheck(context, cwProject);

    }

    public static IArtworkDrawer createArtworkDrawer(final UIController controller, final IGraphics g, final CWProject cwProject, final
                                    GroupId selectedPageId) {
        return sInstance.createArtworkDrawer(controller, g, cwProject, selectedPageId);
    }

    public static IProductPreviewEngine createProductPreviewEngine(final UIController controller, final PRE_Cewe pre,
                                                              final CWProject gioProject) {
        return sInstance.createProductPreviewEngine(controller, pre, gioProject);
    }

    public static void switchToUISStart(UIStates.UIDirection dir, UIController ctrl, final AbsActivityCewe.TabStrategy tabStrategy) {
        sInstance.switchToUISStart(dir, ctrl, tabStrategy);
    }

    public static void switchToUISStart(final UIStates.UIDirection dir, final UIController controller) {
        sInstance.switchToUISStart(dir, controller);
    }

    public static void switchToUISStart(final UIStates.UIDirection dir, final UIController controller,
                                        final String preSelectedTabName) {
        sInstance.switchToUISStart(dir, controller, preSelectedTabName);
    }

    /**
     * Unlike the other switches, the interface also declares this one on the base UIController, so
     * any controller subtype fits without relying on the raw field.
     */
    public static void switchToUISPriceList(final UIStates.UIDirection dir, final UIController controller,
                                            final String preSelectedTabName,
                                            final List<PriceListCategories> priceListConfig,
                                            final ArticleCategory preSelected,
                                            final CWProject projectToCheckCountryCode) {
        sInstance.switchToUISPriceList(dir, controller, preSelectedTabName, priceListConfig, preSelected, projectToCheckCountryCode);
    }

    public static void switchToUISDevelopment(final UIStates.UIDirection dir, final UIController controller) {

        sInstance.switchToUISDevelopment(dir, controller);

    }

    public static void switchToUISMyAccount(final UIStates.UIDirection dir, final UIController controller) {
        sInstance.switchToUISMyAccount(dir, controller);
    }

    public static void downloadRequirements(final UIController controller, CWProject cwProject) throws Exception {
        // The static name downloadRequirements forwards to the interface's downloadRequisites. Any
        // exception the implementation throws passes straight through to the caller.
        sInstance.downloadRequisites(controller, cwProject);
    }

    public static void switchToUISPhotobookTitle(UIStates.UIDirection direction, UIController ctrl, final InfoAssistent settings) {
        sInstance.switchToUISPhotobookTitle(direction, ctrl, settings);
    }

    public static void checkForStartscreenOrdersFromDeeplink (Context context) {
        sInstance.checkForStartscreenOrdersFromDeeplink(context);
    }

    public static <T extends CWProjectPPM<? extends ProjectDocument>> AbsProjectModel<T> getEditorProjectModel(final Context ctx, final T cwProject, final GroupId selectedGroup) {
        return sInstance.getEditorProjectModel(ctx, cwProject, selectedGroup);
    }

    public static <T extends CWProjectPPM<? extends ProjectDocument>> AbsProjectModel<T> getEditorProjectModel(final Context ctx, final T cwProject) {
        // Passes null as selectedGroup, so the implementation receives no preselected group.
        return getEditorProjectModel(ctx, cwProject, null);
    }

    public static View createDfmOrderCodeView(final Context context, Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformation, final Runnable onClickClose,
                                              final Runnable onApexOrderFound) throws InterruptedException {
        return sInstance.createDfmOrderCodeView(context, orderInformation, onClickClose, onApexOrderFound);
    }

    public static Intent getLaunchIntent(final Context context) {
        // _backToStartAfterCheckout uses this intent to restart the app after checkout. It then
        // overwrites the intent's flags there.
        return sInstance.getLaunchIntent(context);
    }


    /**
     * Führt alle nötigen Schritte nach dem Bezahlen eines Projekts aus:
     * 1. Triggert den Review Flow
     * 2. Wenn die App geöffnet ist, wird sie geschlossen und für <b>activity</b> finish() aufgerufen
     * 3. Öffnet den App Launch Intent in einem neuen Task ohne vorherigen Activity Backstack
     *
     * @param tabStrategy welcher Tab soll im Startscreen geöffnet werden?
     * @param activity    aktuell offene Activity
     */
    public static void backToStartAfterCheckout(final Activity activity, final AbsActivityCewe.TabStrategy tabStrategy) {
        ReviewHandler reviewHandler = new ReviewHandler(activity, Forked::forkRun);

        // The return-to-start steps are passed as a callback, so they run only when ReviewHandler
        // invokes it, not when triggerFlow is entered. If the callback never runs, the activity
        // stays open and no new task is started.
        reviewHandler.triggerFlow(activity, () -> {
            _backToStartAfterCheckout(activity, tabStrategy);
            // Finishes the activity passed in, after the new task has been requested. This
            // activity may differ from the controller's activity that the helper may already have
            // finished.
            activity.finish();
        });
    }

    /**
     * Works from the controller's current activity rather than from ctx.
     * UIController.getInstance(ctx) supplies that activity, and the cast requires an
     * AbsActivityCewe, otherwise it throws ClassCastException.
     */
    private static void _backToStartAfterCheckout(Context ctx, AbsActivityCewe.TabStrategy tabStrategy) {
        final AbsActivityCewe activity = (AbsActivityCewe) UIController.getInstance(ctx).getActivity();
        // Skips stopping the service container and finishing when the controller's activity is
        // already finishing or destroyed.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.getServiceContainer().stop(Activity.class);
            activity.finish();
        }

        // The comparison uses ==, so any other strategy, null included, takes the else branch and
        // removes the saved tab. A tab stored by an earlier checkout then does not carry over.
        if (tabStrategy == AbsActivityCewe.TabStrategy.GO_TO_PROJECTS_TAB) {
            // Dadurch öffnet sich automatisch der tab mit den existierenden Projekten
            UtilStartscreenNew.saveActiveTab(ctx, 1);
        } else {
            UtilStartscreenNew.removeSavedActiveTab(ctx);
        }

        // The launch intent comes from the registered implementation through getLaunchIntent
        // above. It is started from ctx, the activity handed to backToStartAfterCheckout.
        Intent defaultIntent = getLaunchIntent(ctx);
        // setFlags replaces any flags the launch intent already had. CLEAR_TASK only takes effect
        // together with FLAG_ACTIVITY_NEW_TASK, so both are set.
        defaultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ctx.startActivity(defaultIntent);
    }
}
