/*
 * Renders one postcard format as a start screen tile and, once that choice is confirmed, leaves
 * the start screen for the postcard flow. initContent builds a ViewTileArticle and fills in its
 * image, texts and info action in one forked task and its price in another. The info action opens
 * ViewProductInfo_PostcardFormat as a dialog. On confirmation, a boolean resource decides between
 * two paths: open the style screen for the article, or build a project from the format's template
 * on a background queue. The second path restyles the project's HTML areas and opens the postcard
 * editor once the future completes.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.postcard;

import android.view.View;

import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.modules.AbsCWMWorkspace;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.applib.postcard.ui.task.style.TemplateWorkerPostcard;
import de.brilaro.cewe.applib.postcard.ui.task.style.UIS_Style;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewSelStateTile;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle;
import de.brilaro.cewe.postcard.CWProjectPostcard;
import de.brilaro.cewe.postcard.PostcardEditor;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.projectmanager.Project;

import java.util.List;

public class ViewTile_PostcardFormat extends AbsViewSelStateTile<SelectionStatePostcard>
{
    public ViewTile_PostcardFormat(ViewContext viewContext, SelectionStatePostcard state, ViewSelStateChoicePage.ListenerSwitchToNextState listenerSwitchToNextState)
    {
        super(viewContext, state, listenerSwitchToNextState);
    }

    @Override
    public View initContent()
    {
        final ViewContext viewContext = getViewContext();
        final PostcardFormat format = getState().getFormat();

        // The view is returned right away, and its content is set inside the forked tasks.
        final ViewTileArticle view = new ViewTileArticle(getContext());

        Forked.fork(() ->
        {
            view.setImage(format.getImageRes());
            view.setTitle(format.getTitle(viewContext.getContext()));
            view.setSubtitle(format.getSubtitle(viewContext.getContext()));

            view.setInfoAction(() -> showProductInfo());
        });

        Forked.fork(() ->
        {
            // The price lookup, which needs the ArticleProvider, has its own forked task, separate
            // from the image and texts.
            String price = format.getPrice(viewContext.getContext(), viewContext.getArticleProvider());

            view.setPrice(price);
        });

        return view;
    }

    private void showProductInfo()
    {
        Forked.fork(() ->
        {
            // A new info view is built each time the info action fires.
            ViewProductInfo_PostcardFormat viewProductInfo_postcardFormat = new ViewProductInfo_PostcardFormat(getContext());

            // If setPostcardFormat is interrupted, showAsDialog is skipped and the interruption is
            // ignored.
            try
            {
                viewProductInfo_postcardFormat.setPostcardFormat(getViewContext(), getState().getFormat());
                viewProductInfo_postcardFormat.showAsDialog();
            }
            catch (InterruptedException e)
            {
                //Nothing to do.
            }

        });
    }

    @Override
    public void switchToNextChoice()
    {
        // Both branches call super.switchToNextChoice, but only a null next state also leaves for
        // template selection or the editor. SelectionStatePostcard.nextChoice returns null.
        ISelectionState nextState = getState().nextChoice();

        if(nextState == null)
        {
            super.switchToNextChoice();

            // This flag chooses between the style screen and opening the editor directly from the
            // format's template.
            if(getContext().getResources().getBoolean(R.bool.startscreen_let_user_select_postcard_template))
            {
                goToTemplateSelection(getState().getFormat());
            }
            else
            {
                goToEditorPostcardEditor(getState().getFormat());
            }
        }
        else
        {
            super.switchToNextChoice();
        }
    }

    private void goToTemplateSelection(final PostcardFormat postcardFormat)
    {
        UIController ctrl = UIController.getInstance(getViewContext().getContext());
        // The style screen receives only the article id, not the format's template id.
        UIStates.setGoingForward(ctrl, () -> new UIS_Style(ctrl, postcardFormat.getArticleId()));
    }

    private void goToEditorPostcardEditor(final PostcardFormat postcardFormat)
    {
        final UIController controller = UIController.getInstance(getViewContext().getContext());
        // The project is created on a background queue. The callback restyles the document and
        // then posts the screen switch to the controller.
        ListenableFuture<CWProjectPostcard> futureNewProject = createProjectFromSelection(postcardFormat, controller);
        futureNewProject.addCallback(new PostFutureCallback<CWProjectPostcard>()
        {
            @Override
            protected void onCompleted(CWProjectPostcard result)
            {
                // The image side and the address side are treated the same way. Each HTML area
                // gets the postcard text style with null as the second argument, and other area
                // types are left as they are.
                final ProjectDocument document = (ProjectDocument) result.getModel().get();
                {
                    List<Area> sortedAreas = document.getGroup(GroupId.ImageSide).getSortedAreas();
                    for (Area area : sortedAreas)
                    {
                        if (area.getType().equals(AreaType.Html))
                        {
                            AreaHtml html = area.getAbstraction(AreaHtml.class);

                            PostcardEditor.applyPostcardStyleText(html, null);
                        }
                    }
                }

                {
                    List<Area> sortedAreas = document.getGroup(GroupId.AddressSide).getSortedAreas();
                    for (Area area : sortedAreas)
                    {
                        if (area.getType().equals(AreaType.Html))
                        {
                            AreaHtml html = area.getAbstraction(AreaHtml.class);

                            PostcardEditor.applyPostcardStyleText(html, null);
                        }
                    }
                }

                final UIController ctrl = controller;
                // The screen switch is posted to the controller instead of running inside the
                // callback, and it opens the project returned by createProjectFromSelection.
                controller.post(() -> ProjectSpecifics.switchToUISPostcard(UIStates.UIDirection.Forward, ctrl, "open cloned postcard", result, true, false));
            }
        });

        // DefaultFutureManager is given the future only after the completion callback has been
        // added.
        DefaultFutureManager.getInstance(getContext()).prepare(futureNewProject).attach();
    }

    /**
     * Submits a task named createproject to GCD. The task loads the format's template by id,
     * imports it into the workspace, applies the template with a TemplateWorkerPostcard and the
     * project name from UtilProject, and returns the imported project.
     */
    public ListenableFuture<CWProjectPostcard> createProjectFromSelection(final PostcardFormat cardType, UIController controller)
    {
        return GCD.submit("createproject", () ->
        {
            CWMResources cwmResources = controller.getCEWE().getModule(CWMResources.class);

            CWResources cwResources = cwmResources.getFactory();

            String templateId = cardType.getTemplateId();

            // The import runs inside ifOk on the template result, and get() unwraps the imported
            // project. The cast requires that project to be a CWProjectPostcard.
            CWProjectPostcard postcardProject = (CWProjectPostcard)cwResources.getTemplateProvider().getTemplate(templateId).ifOk(project ->
            {
                AbsCWMWorkspace workspace = controller.getCEWE().getModule(AbsCWMWorkspace.class);

                return workspace.getWorkspace().importProject(project).map(projectClone -> (Object) projectClone);
            }).get();

            TemplateWorkerPostcard worker = new TemplateWorkerPostcard(controller, true);

            postcardProject.applyTemplate(worker, UtilProject.getProjectName(getContext()));

            return postcardProject;
        });
    }
}
