/*
 * Renders the bitmaps for one page of a project check preview with its own engine instance: the
 * page with its artwork, a shaded overlay that leaves issue areas bright, and an alpha mask of the
 * issue rects. setRenderParams must run before any render call. It selects the group, creates the
 * artwork drawer once, leaves out areas with access issues and sizes the viewport from the bleed
 * rect. Each render call builds a bitmap of the viewport's inner size and draws through its view
 * matrix, so model coordinates land in pixels. On book double pages, the pages other than the
 * target are dimmed and textured.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.brilaro.wdg.DecodingException;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.IShader;

import de.brilaro.android.sourcemanager.SM;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.AccessIssue;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.AreaIssue;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.PageModel;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.applib.core.utils.graphics.UtilRect;
import de.brilaro.cewe.applib.core.utils.graphics.ViewPort;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.render.IArtworkDrawer;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaDrawing;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaSVG;
import de.brilaro.cewe.wdyppm.v1.AreaSVGCalendarium;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneCategory;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;
import de.brilaro.wdg.android.AndroidMatrix;

import java.util.List;

import org.slf4j.LoggerFactory;

import std.datasource.DataSourcePool;
import std.datasource.VFS;

public class PPMRenderer{

	// member
	protected CWProject mProject;
	protected Group mGroup;
	protected UIController mController;
	protected PRE_Cewe mEngine;
	protected PageModel mPageModel;
	protected ViewPort mViewPort;
	private RectF mArtRect;
	private com.brilaro.wdg.RectF mBleedRect;
	private com.brilaro.wdg.RectF mCutRect;
	protected IArtworkDrawer mArtworkDrawer;

	public PPMRenderer(final Context ctx, final CWProject project) {
		mController = UIController.getInstance(ctx);
		// local engine with its own merged data source pool
		DataSourcePool dataSourcePool = DataSourcePool.merge(SM.getDSP(), project.getDSPool());
		dataSourcePool.setCache(VFS.getCache());

		mEngine = new PRE_Cewe(mController,
			ImageController.create(AndroidGraphics.getInstance(), dataSourcePool),
 			AreaHelper.CreateWithProject(project), null);

		mEngine.setProject(project);
		mEngine.setEmptyPlaceholdersEnabled(false);
		mEngine.setEmptyBordersEnabled(true);
		mProject = project;
	}

	// cut planes of the group other than the target page
	protected List<Plane> getOtherCutPlanes(Plane target) {
		// The center of the target's inset identifies its page, and any other cut plane whose
		// inset covers this point is dropped as well.
		float centerX = target.getInset().asRectF().centerX();
		float centerY = target.getInset().asRectF().centerY();
		List<Plane> cutPlanes = mGroup.filterPlanes(type -> type.is(PlaneCategory.CUT) && type != target.getId());
		// remove target page
		return Collections.filter(cutPlanes, p -> !p.getInset().asRectF().contains(centerX, centerY));
}

	protected static void renderGroupPreview(ICanvas can, PRE_Cewe engine, Group group, com.brilaro.wdg.RectF r) throws InterruptedException {
		IPaint p = AndroidGraphics.getInstance().createPaint();
		p.setFilterBitmap(true);
		p.setAntiAlias(true);
		p.setColor(Color.WHITE);
		can.drawRect(r, p);

		// mapRadius(1f) gives how large one model unit is on the canvas, and that value is passed
		// to the engine.
		final float incs = can.getMatrix().mapRadius(1f);
		// Assembly can take several passes. The loop stops when the engine reports that it is
		// finished, or after at most 20 passes, and it checks for interruption after each pass.
		for (int i = 0; i < 20; i++) {
			final boolean finished = engine.assembleForPreview(can, group, incs, true, null);
			Interrupt.check();
			if (finished) {
				break;
			}
		}
		can.drawColor(0);
	}

    // dims the whole bitmap except the emphasized rect
    protected static void renderAlphaMaskOnBitmap(Bitmap bmp, Matrix m, RectF rect) {

        Canvas canvas = new Canvas();

        // The ALPHA_8 mask is 210 everywhere and 0 inside the rect. Drawn with DST_OUT, each pixel
        // of bmp keeps (255 - mask)/255 of its alpha, so outside the rect about 45/255, roughly
        // 18%, remains, while inside the rect stays whole.
        Bitmap mask = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ALPHA_8);
        canvas.setBitmap(mask);
        canvas.save();

        Paint paint = new Paint();

        // background
	    paint.setAlpha(210);
        canvas.drawPaint(paint);

        paint.setAlpha(0); // clear
        // SRC writes alpha 0 instead of blending, because blending a transparent paint would leave
        // the 210 unchanged.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        canvas.setMatrix(m);
        canvas.drawRect(rect, paint);
        // Restoring drops the view matrix, so the mask is composited pixel for pixel at 0,0.
        canvas.restore();

        canvas.setBitmap(bmp);
        paint.reset();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(mask, 0, 0, paint);

        mask.recycle();
    }

	/*
	 * This method leaves out all areas that have issues which are not fixable from
	 * rendering.
	 */
	protected void leaveOutAccessIssueAreas( List<Issue> issues) {
		// Only AccessIssue instances are picked, each is read as an AreaIssue to get its area id,
		// and the engine then skips those areas when it draws.
		final List elementsToLeaveOut = Collections.map(
				Collections.filter(issues,
					       i -> i instanceof AccessIssue), 
				      t -> ((AreaIssue) t).getAreaId());
		
		mEngine.setElementsToLeaveOut(elementsToLeaveOut);
	}
	
	public void setHighResEnabled(boolean isHighRes) {
		if(isHighRes) {
			
			final List emphasizedElements;
			
			// High res is requested for areas with SVG, drawing, calendarium SVG, image or HTML
			// abstractions, listed by area id. mGroup must already be set by setRenderParams.
			emphasizedElements = 
			Collections.map(Collections.filter(mGroup.getSortedAreas(), 
					         area -> area.hasAbstraction(AreaSVG.class) || 
					         	      area.hasAbstraction(AreaDrawing.class) || 
					         	      area.hasAbstraction(AreaSVGCalendarium.class) || 
					         	      area.hasAbstraction(AreaImage.class) || 
					         	      area.hasAbstraction(AreaHtml.class) || 
					         	      area.hasAbstraction(AreaDrawing.class) || 
					         	      area.hasAbstraction(AreaDrawing.class) 
					         	      ), 
						Area::getId);
			mEngine.setElementsToDrawInHighRes(emphasizedElements);                                                          
		} else {
			// An empty list means that no area is drawn in high res.
			mEngine.setElementsToDrawInHighRes(Collections.emptyList());
		}
	}

	protected void obfuscateOtherPages( Bitmap bmp) {
		Plane plane = mPageModel.getPlane();

		// First dims everything outside the target plane's inset, then lays a tiled checkerboard
		// at alpha 40 over the other cut planes.
		renderAlphaMaskOnBitmap(bmp, mViewPort.getViewMatrix(), UtilRect.asRectF(plane.getInset()));

			try {
				final ICanvas canvas = AndroidGraphics.getInstance().createCanvas(AndroidBitmap.wrap(bmp));
				// No matrix is set on this canvas, so each plane rect is mapped to pixels by hand
				// with the view matrix.
				AndroidMatrix m = new AndroidMatrix(mViewPort.getViewMatrix());

				IPaint paint = canvas.getGraphics().createPaint();
				IGraphics g = paint.getGraphics();
				IBitmap tex = paint.getGraphics().decodeStream(
					mController.getContext().getResources().openRawResource(R.raw.checkerboard_tile));
				paint.setShader(g.createBitmapShader(tex,
					IShader.TileMode.REPEAT,
					IShader.TileMode.REPEAT));
				paint.setAlpha(40);
				paint.setStyle(IPaint.Style.FILL);

				for (Plane otherPlane : getOtherCutPlanes(plane)) {
					com.brilaro.wdg.RectF r = otherPlane.getInset().asRectF();
					m.mapRect(r);
					canvas.drawRect(r, paint);
				}

			}catch (DecodingException e){
				// If the tile cannot be decoded, only the texture is skipped and the dimming from
				// the first step stays.
				LoggerFactory.getLogger(getClass()).warn("could not read shader graphic from stream", e);
			}
	}
	private void drawIssueRects(Paint paint,Canvas canvas){
		for (Issue issue : this.mPageModel.getIssues()) {
			 // Issues that are not an AreaIssue have no rect and draw nothing.
			 if(issue instanceof AreaIssue){
				final Area area = ((AreaIssue) issue).getArea();
				com.brilaro.wdg.RectF r = new com.brilaro.wdg.RectF();
				area.get(r);
				canvas.save();
				// Each rect is rotated about its own center by the area rotation, and save/restore
				// keeps one rotation from adding to the next.
				canvas.rotate(area.getRotation(),r.centerX(),r.centerY());
				canvas.drawRect(UtilRect.asRectF(r),paint);
				 canvas.restore();
			 }
		}
	}
	public Bitmap renderIssuesMask() {
		Paint paint = new Paint();
		Canvas canvas = new Canvas();

		// The mask is opaque over each issue rect and empty elsewhere; the preview drawable uses
		// it as its ripple mask.
		Bitmap mask = Bitmap.createBitmap( mViewPort.getInnerWidth(), mViewPort.getInnerHeight(),
			 Bitmap.Config.ALPHA_8);
		canvas.setBitmap(mask);
		canvas.setMatrix(mViewPort.getViewMatrix());
		paint.setAlpha(255);
		drawIssueRects(paint,canvas);
		return mask;

	}

	public Bitmap renderIssuesMarked(int alpha) {
		Paint paint = new Paint();
		Canvas canvas = new Canvas();

		final Bitmap bmp = Bitmap.createBitmap(
			mViewPort.getInnerWidth(), mViewPort.getInnerHeight(),
			Bitmap.Config.ARGB_8888
		);
		canvas.setBitmap(bmp);
		canvas.setMatrix(mViewPort.getViewMatrix());
		paint.setColor(Color.BLACK);
		paint.setAlpha(100);
		// Books shade only the current page's inset, and other products shade the whole cut rect.
		// Black at alpha 100 gives about 39% shading.
		if (UtilProject.isBook(mProject)) {
			canvas.drawRect(UtilRect.asRectF(mPageModel.getPlane().getInset()), paint);
		} else {
			canvas.drawRect(UtilRect.asRectF(mCutRect), paint);
		}

		// render mask
		paint.setMaskFilter(new BlurMaskFilter(20, BlurMaskFilter.Blur.SOLID));
		paint.setAlpha(0); // clear
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		
		drawIssueRects(paint,canvas);
		// render white solid
		paint.setMaskFilter(null);
		paint.setColor(Color.WHITE);
		// The rects then get a white fill at the given alpha. For example, alpha 50 lays about 20%
		// white over the holes, and alpha 0 leaves plain holes.
		paint.setAlpha(alpha);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		drawIssueRects(paint,canvas);
		return bmp;
	}
	
	public Bitmap renderGroup() throws InterruptedException {
		// Relies on setRenderParams for the viewport, the bleed and cut rects, the art rect and
		// the artwork drawer.
		final Bitmap bmp = Bitmap.createBitmap( 
					mViewPort.getInnerWidth(), mViewPort.getInnerHeight(), 
					Bitmap.Config.ARGB_8888);
		final AndroidBitmap iBmp = AndroidBitmap.wrap(bmp);
		final ICanvas canvas = AndroidGraphics.getInstance().createCanvas(iBmp);
		canvas.setMatrix(new AndroidMatrix(mViewPort.getViewMatrix()));
		mArtworkDrawer.drawBackground(canvas, mBleedRect, mCutRect, mBleedRect.left, mBleedRect.top, mBleedRect.width(), mBleedRect.height());
		// Page content is clipped to the art rect, which is the cut rect grown by the artwork
		// drawer's padding.
		canvas.clipRect(UtilRect.asAndroidRectF(mArtRect));
		// The group preview fills the cut rect white before the engine draws into it.
		renderGroupPreview(canvas, mEngine, mGroup, mCutRect);
		canvas.clipRect(mBleedRect);
		mArtworkDrawer.drawForeground(canvas, mBleedRect, mCutRect, mBleedRect.left, mBleedRect.top, mBleedRect.width(), mBleedRect.height());

		// Double book pages show the neighbouring page too, and that page is dimmed so the target
		// stands out.
		if (UtilProject.isBook(mProject) && mPageModel.getGroupPageType().isAnyBookDoublePage()){
			obfuscateOtherPages(bmp);
		}
		return bmp;
	}

	protected Matrix getPageMatrix(PageModel model) {

		// Returns an identity matrix, so the viewport is fitted to the untransformed bleed rect.
		return new Matrix();
	}

	public void setRenderParams(PageModel pageModel, List<Issue> issues, int availableWidth, int availableHeight) {
		final GroupId groupId = pageModel.getGroupId();

		// The artwork drawer is created only on the first call, and later calls just point it at
		// the new group.
		if (mArtworkDrawer == null) {
			mArtworkDrawer = ProjectSpecifics.createArtworkDrawer(mController, AndroidGraphics.getInstance(), mProject, groupId);
			mEngine.setArtworkDrawer(mArtworkDrawer);
		}

		// The group id is set on the engine and the drawer before the group and its bleed and cut
		// rects are read back from the engine.
		mEngine.setProjectGroupId(groupId);
		mArtworkDrawer.setProjectGroup(groupId, mEngine.getProjectRotation());

		mGroup = mEngine.getData().getGroup(groupId);
		mPageModel = pageModel;

		final List<Issue> issuesOnGroup = issues;

		leaveOutAccessIssueAreas(issuesOnGroup);

		mBleedRect = mEngine.getFullRectBleed(groupId);
		mCutRect = mEngine.getFullRectCut(groupId);

		mArtRect = UtilRect.asRectF(mCutRect);

		UtilRect.addPadding(mArtRect, mArtworkDrawer.getPaddingLeft(), mArtworkDrawer.getPaddingTop(), mArtworkDrawer.getPaddingRight(), mArtworkDrawer.getPaddingBottom());

		// The viewport takes the available size and is fitted to the bleed rect, and its inner
		// size then sets the size of every rendered bitmap.
		mViewPort = new ViewPort(availableWidth, availableHeight);

		mViewPort.adjustInnerBounds(getPageMatrix(pageModel), UtilRect.asRectF(mBleedRect));
	}
}
