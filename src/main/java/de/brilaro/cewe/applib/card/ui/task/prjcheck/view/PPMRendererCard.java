/*
 * Renders project-check pages for cards, rotating each page by the rotation the card editor holds
 * for that page's group.
 */
package de.brilaro.cewe.applib.card.ui.task.prjcheck.view;

import android.content.Context;
import android.graphics.Matrix;

import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.PPMRenderer;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.PageModel;
import de.brilaro.cewe.card.CardEditor;
import de.brilaro.cewe.project.CWProject;

public class PPMRendererCard extends PPMRenderer
{
  protected CardEditor mCardEditor;

  public PPMRendererCard(Context context, CWProject project, CardEditor cardEditor)
  {
    super(context, project);
    mCardEditor = cardEditor;
  }

  @Override
  protected Matrix getPageMatrix(PageModel pageModel)
  {
    // Matrix.setRotate takes degrees and pivots at the origin. A group rotation of 90 gives a
    // quarter turn about (0,0), not about the page centre.
    Matrix m = new Matrix();
    m.setRotate(mCardEditor.getGroupRotation(pageModel.getGroupId()));
    return m;
  }
}
