/*
 * Renders a perspective preview of an advent calendar cover, with optional product images for
 * certain articles. Each render call builds a fresh stencil drawer at scale 0.4 and draws the
 * cover group into a bitmap. It warps that bitmap onto a trapezoid with a polygon-to-polygon
 * matrix, then fills a light strip beside its left edge using the same matrix. Finally it matches
 * the document's article id against two id tables and draws the matching image set in the
 * bottom-right quarter.
 */
package de.brilaro.cewe.applib.calendar.ui.task.editor.enginetasks.render;

import android.graphics.Color;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.IPath;
import com.brilaro.wdg.Rect;

import de.brilaro.cewe.adventcalendar.AdventCalendarEditor;
import de.brilaro.cewe.applib.calendar.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PPE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.render.ArtworkDrawer;
import de.brilaro.cewe.render.IArtworkDrawer;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.lang.ProgressCallback;

/**
 * Preview engine to render the cover of an adventcalendar as a flipped page.
 */
public class PPE_CeweAdventCalendar<PrjDocument extends ProjectDocument>
    extends PPE_Cewe {
  private final CWProject<PrjDocument> mProject;
  private final UIController mController;
  private final AdventCalendarEditor mModelEditor;
  private IPaint mPreviewTextPaint;
  private IGraphics mGraphics;

  /**
   * Not read by render.
   */
  int drawnGroupNr = 2;
  private IBitmap mProductPreview;
  /**
   * Each image table pairs with the article-id table below; render picks a table by matching the
   * document's article id.
   */
  static int[] sAdvFerrero = {R.drawable.adv_ferrero1, R.drawable.adv_ferrero2};
  static int[] sAdvKinder = {R.drawable.adv_kinder};

  static int[] sCalFerrero = {7723, 7564, 7789, 7793};
  static int[] sCalKinder = {7724, 7576, 7790, 7792};

  public PPE_CeweAdventCalendar(UIController controller,
      PRE_Cewe projectRenderEngine, CWProject<PrjDocument> project,
      AdventCalendarEditor editor) {
    mGraphics = controller.getGraphicsForEngines();
    mEngineRenderPreview = projectRenderEngine;
    mProject = project;
    mController = controller;
    mModelEditor = editor;
  }


  @Override
  public void render(
      ICanvas canvas,
      int previewWidth,
      int previewHeight,
      ProgressCallback<Float> progressCallback) {

    // A new drawer is built on every render, so the stencil SVG is reloaded and re-rasterized each
    // time.
    ArtworkDrawer artworkDrawer = new ArtworkDrawerAdventCalendar(
        mController.getGraphicsForEngines(),
        mController.getCEWE().getModule(CWMResources.class).getFactory(), 0.4f, mModelEditor);
    // Replaces the solid clipping mode the drawer's constructor set; the corner rectangles are
    // already baked into its stencil bitmap.
    artworkDrawer.setClippingMode(IArtworkDrawer.ClippingMode.TRANSPARENT);

     /*
     * CoverSingle
     */
    mProductPreview = mGraphics.createBitmap(previewWidth, previewHeight);
    // Cleared to transparent so areas the cover does not cover stay see-through after warping.
    mProductPreview.eraseColor(0x00000000);
    ICanvas bmpCanvas = mGraphics.createCanvas(mProductPreview);

    IPaint paint = canvas.getGraphics().createPaint();
    paint.setAntiAlias(true);
    paint.setFilterBitmap(true);

    IBitmap flipBmp = mGraphics.createBitmap(previewWidth, previewHeight);
    ICanvas flipCanvas = mGraphics.createCanvas(flipBmp);
    mEngineRenderPreview
        .drawGroupPreview(
            flipCanvas,
            GroupId.Cover,
            previewWidth,
            previewHeight,
            artworkDrawer,
            progressCallback);

    bmpCanvas.save();
    // The cover is drawn into a separate bitmap and then copied onto the transparent product
    // preview.
    bmpCanvas.drawBitmap(flipBmp, 0, 0, paint);
    bmpCanvas.restore();

    /*
     * Flip calendar page
     */
    IPaint flipPaint = canvas.getGraphics().createPaint();
    IMatrix flipMat = canvas.getGraphics().createMatrix();
    float[] fromPolygons = new float[8];
    fromPolygons[0] = 0;
    fromPolygons[1] = 0;
    fromPolygons[2] = previewWidth;
    fromPolygons[3] = 0;
    fromPolygons[4] = previewWidth;
    fromPolygons[5] = previewHeight;
    fromPolygons[6] = 0;
    fromPolygons[7] = previewHeight;

    float[] toPolygons = new float[8];
    // Integer division; for a 400 x 800 preview the corners map to (40,0), (360,100), (360,700)
    // and (40,800), shrinking the right edge into a page seen at an angle.
    toPolygons[0] = previewWidth/10;
    toPolygons[1] = 0;
    toPolygons[2] = previewWidth-previewWidth/10;
    toPolygons[3] = previewHeight/8;
    toPolygons[4] = previewWidth-previewWidth/10;
    toPolygons[5] = previewHeight*7/8;
    toPolygons[6] = previewWidth/10;
    toPolygons[7] = previewHeight;

    // Four point pairs fully determine the projective transform.
    flipMat.setPolyToPoly(fromPolygons, 0, toPolygons, 0, 4);

    flipPaint.setAntiAlias(true);
    flipPaint.setFilterBitmap(true);

    canvas.drawBitmap(mProductPreview,flipMat,flipPaint);

    // Draw inner side/backside of flip

    float[] dst = new float[2];
    dst[0]= mEngineRenderPreview.getPreviewLeftMargin();
    dst[1]=0;

    // Maps the point at the preview's left margin on the top edge into warped coordinates, giving
    // the top of the strip.
    flipMat.mapPoints(dst);

    IPath flipSidePath = canvas.getGraphics().createPath();
    flipSidePath.moveTo(dst[0],dst[1]);
    // The strip reaches previewWidth/40 to the left; its bottom mirrors dst[1] about the height,
    // since the left side of the trapezoid is vertically symmetric.
    flipSidePath.lineTo(dst[0]-previewWidth/40,dst[1]+previewHeight/30);
    flipSidePath.lineTo(dst[0]-previewWidth/40,previewHeight-dst[1]-previewHeight/30);
    flipSidePath.lineTo(dst[0],previewHeight-dst[1]);
    flipSidePath.lineTo(dst[0],dst[1]);

    flipPaint.setStyle(IPaint.Style.FILL);
    flipPaint.setColor(Color.argb(255,238,238,238));
    canvas.drawPath(flipSidePath,flipPaint);

    /**
     * Add advertising images for the matching articles
     */
    int articleId = mModelEditor.getDocument().getArticleIdAsInt();

    int[] adv=null;
    // The Ferrero loop runs after this one, so if an id were in both tables the Ferrero images
    // would win; with no match, adv stays null and nothing is drawn.
    for (int aid:sCalKinder) {
      if(articleId==aid){
        adv=sAdvKinder;
      }
    }
    for (int aid:sCalFerrero) {
      if(articleId==aid){
        adv=sAdvFerrero;
      }
    }


    if(adv!=null) {
      // The image block is the bottom-right quarter; for 400 x 800 that is (300,600)-(400,800).
      Rect dstRect = new Rect(previewWidth * 3 / 4, previewHeight * 3 / 4, previewWidth, previewHeight);

      for (int i = 0; i < adv.length; i++) {

        // Splits the block into equal-width columns, so two images each get 50 pixels of the
        // 100-pixel width.
        Rect blockRect = new Rect(dstRect.left + dstRect.width() * i / adv.length, dstRect.top, dstRect.left + dstRect.width() * (i + 1) / adv.length, dstRect.bottom);

        IBitmap resourceForAdv = canvas.getGraphics().decodeStream(mController.getContext().getResources().openRawResource(adv[i]));

        float aspect = (float) resourceForAdv.getWidth() * 1.0f / resourceForAdv.getHeight();

        // Height follows the image's aspect ratio; a 200 x 100 image in a 50-pixel column gets
        // height 25, so its top becomes 775. A tall image can extend above the block.
        int height = (int) ((float) blockRect.width() / aspect);

        blockRect.top = blockRect.bottom - height;

        // Reuses flipPaint for antialiasing and filtering; its fill color does not tint a bitmap
        // draw.
        canvas.drawBitmap(resourceForAdv, new Rect(0, 0, resourceForAdv.getWidth(), resourceForAdv.getHeight()), blockRect, flipPaint);

      }
    }


  }


}
