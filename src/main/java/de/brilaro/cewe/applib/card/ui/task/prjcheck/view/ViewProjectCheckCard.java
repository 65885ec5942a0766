/*
 * Shows the project-check view for card projects, supplying a card page adapter and a card
 * renderer. Both are built from a single CardEditor cached on the view. The editor is reused where
 * possible and recreated when the project's document changes.
 */
package de.brilaro.cewe.applib.card.ui.task.prjcheck.view;

import android.content.Context;
import android.util.AttributeSet;

import de.brilaro.cewe.applib.card.ui.task.editor.UIS_EditorCard;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.PPMRenderer;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.PageModelAdapter;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.ViewProjectCheckWithLegacyRenderer;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.PageModel;
import de.brilaro.cewe.card.CardEditor;
import de.brilaro.cewe.card.ProjectDocumentCard;
import de.brilaro.cewe.project.CWProject;

import java.util.List;

public class ViewProjectCheckCard extends ViewProjectCheckWithLegacyRenderer
{
  private CardEditor mCardEditor;

  public ViewProjectCheckCard(Context context)
  {
    super(context);
  }

  public ViewProjectCheckCard(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public ViewProjectCheckCard(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Takes the editor from the current card editor screen the first time, if that screen is active.
   * The project model must hold a ProjectDocumentCard, or the cast fails.
   */
  protected CardEditor getCardEditor(CWProject project)
  {
    UIController controller = UIController.getInstance(getContext());
    ProjectDocumentCard prjDoc = (ProjectDocumentCard) project.getModel().get();

    if (mCardEditor == null && controller.getCurrentUIS() instanceof UIS_EditorCard)
    {
      mCardEditor = ((UIS_EditorCard) controller.getCurrentUIS()).getCardEditor();
    }
    // Document identity is compared, not equality, so a different document object always gets a
    // fresh editor built from the resources factory.
    if (mCardEditor == null || mCardEditor.getDocument() != prjDoc)
    {
      mCardEditor = new CardEditor(controller.getCEWE().getModule(CWMResources.class).getFactory(), prjDoc);
    }
    return mCardEditor;
  }

  @Override
  protected PageModelAdapter createPageModelAdapter(CWProject<?> project, List<PageModel> models)
  {
    // Calls getCardEditor, so the adapter and the renderer share the same cached editor when both
    // are created for one document.
    return new PageModelAdapterCard(getContext(), project, models, getCardEditor(project));
  }

  @Override
  protected PPMRenderer createRenderer(CWProject project)
  {
    return new PPMRendererCard(getContext(), project, getCardEditor(project));
  }
}
