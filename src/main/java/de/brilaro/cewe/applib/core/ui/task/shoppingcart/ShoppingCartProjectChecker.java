/*
 * Checks every order's project in the shopping cart before checkout and returns true only when no
 * project is left with unresolved critical issues. Orders whose project ProjectCheckLog already
 * marks as OK are skipped; each other project is loaded from the workspace, gets its requirements
 * downloaded, and is then run through its project-specific check. If every critical issue is an
 * access-denied error, the data sources are fetched again, and success counts as passing.
 * Otherwise the project is marked not OK, the issues are shown on the main thread, and the loop
 * stops; fixing them later reopens the project through the subclass's openWorkspaceProject hook.
 */
package de.brilaro.cewe.applib.core.ui.task.shoppingcart;

import android.content.Context;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.sourcemanager.ErrHandlerSettings;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.project.ProjectCheckLog;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.AccessIssue;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.CriticalIssue;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.UtilIssue;
import de.brilaro.cewe.applib.core.utils.AuthContextProvider;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.lang.ProgressCallback;
import de.brilaro.core.log.Log;
import de.brilaro.dsError.UtilDSError;
import de.brilaro.shoppingcart.Cart;
import de.brilaro.shoppingcart.Order;

import java.util.List;
import java.util.Map;

import std.datasource.abstractions.dao.Id;

public abstract class ShoppingCartProjectChecker {

    /**
     * @return false if a project check failed and the issues have been shown to the user
     */
    protected boolean checkProjects(Context context, ProgressCallback<Float> cb) throws InterruptedException {
        Cart cart = AbsApplicationCewe.getMCart(context).getCartmanager().copyCart();
        final CWWorkspace ws = AbsApplicationCewe.getWorkspace(context);
        for (Order o : cart.getOrders()) {
            // ProjectCheckLog is a shared singleton, so an OK result from an earlier checkout
            // attempt spares this project the download and check.
            if (ProjectCheckLog.getInstance().isStillOk(o.getContentId())) {
                // no need to check this project again
                continue;
            }
            final String contentId = o.getContentId(); // required for lambda
            // get() waits for the load to finish, so the check below always works on a fully
            // loaded project.
            final CWProject project = ws.load(contentId).get();
            try {
                // If a Throwable escapes the requirement download, it is only logged and the whole
                // check returns false, so later orders in the cart are not checked.
                UtilDSError.handleErrors(context, true, new Interrupt.ExceptionalRunnable<Throwable>() {
                    @Override
                    public void run() throws InterruptedException, Throwable {
                        ProjectSpecifics
                                .downloadRequirements(UIController.getInstance(context), project);
                    }
                });
            } catch (Throwable throwable) {
                Log.e(getClass(), throwable);
                return false;
            }

            List<Issue> issues = ProjectSpecifics.getProjectCheck(context, project).check(cb);
            // Only CriticalIssue instances can block checkout; other issues do not affect the
            // result but are still passed to the issue dialog.
            List<Issue> criticalIssues = Collections.filter(issues, t -> t instanceof CriticalIssue);
            boolean allAccessDenied = Collections.all(criticalIssues, UtilIssue::isIssueAccessDeniedError);
            // Fails when there are critical issues and either one of them is not access-denied or
            // fetching the data sources again fails. tryFixAccessDeniedIssues runs only when every
            // critical issue passed isIssueAccessDeniedError. Example: two access-denied issues
            // whose data sources both load without error leave the project marked OK.
            if (!criticalIssues.isEmpty() && (!allAccessDenied || !tryFixAccessDeniedIssues(context, criticalIssues))) {
                // The not-OK mark comes before the dialog so that the next checkout checks this
                // project again instead of skipping it.
                ProjectCheckLog.getInstance().setNotOk(project.getId());
                // if there are critical issues we have to handle them!
                main.runNow(() -> ProjectSpecifics.showProjectIssues(context,
                        project,
                        issues,
                        changedIssues -> // callback when there are (maybe auto corrected) issues
                        {
                            // The corrected issues are stored as pending for the project before it
                            // is reopened.
                            UtilProject.setPendingProjectIssues(context, changedIssues);
                            // open the project again
                            openWorkspaceProject(ws, contentId);
                        },
                        () -> {
                        },
                        () -> {
                        }));

                // Returns right after posting the dialog, without waiting for the user's answer.
                return false; // the check is stopping here
            } else {
                ProjectCheckLog.getInstance().setOk(project.getId());
            }
        }
        return true;
    }

    /**
     * Loads each issue's data source again, one after the other, with alternative-path search and
     * the DTO cache turned off. It returns false at the first load that reports an error, and true
     * when all succeed or the list is empty.
     */
    private boolean tryFixAccessDeniedIssues(final Context context, final List<Issue> issues) {
        for (Issue i : issues) {
            AccessIssue ai = (AccessIssue) i;
            Id id = ai.getDataSourceId();
            ErrHandlerSettings errHandlerSettings = new ErrHandlerSettings();
            errHandlerSettings.disableSearchForAlternativePath();
            errHandlerSettings.disableDTOCache();
            // blocking semantics
            if (SM.ensureDTO(new AuthContextProvider(context), id, errHandlerSettings).await().hasErr()) {
                return false;
            }
        }
        return true;
    }


    /**
     * Of the four hooks, this class calls only openWorkspaceProject.
     */
    protected abstract Map<String, Object> getTransientStorage();

    protected abstract void onFailure();

    protected abstract void updateView();

    protected abstract void openWorkspaceProject(CWWorkspace ws, String contentId);

}
