/*
 * Renders an RImage by decoding its file at a size matched to the drawing scale, running any
 * filter effects on that bitmap, and drawing it through the image's inner matrix rescaled to
 * canvas resolution. render fills mTmpMatrixValues, and drawBitmap reads the translation from it,
 * so drawBitmap must run after that fill.
 */
package de.brilaro.cewe.render.renderelements;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.ImageInfo;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.bitmap.BitmapLookAndFeel;
import com.brilaro.wdg.filter.FilterStack;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.render.model.RImage;

import java.io.IOException;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

public class RE_ImageProduction extends AbsRenderElementProduction<RImage> {
	private IGraphics context;
	private final DataSourcePool mPool;
	private float[] mTmpMatrixValues=new float[9];
	
	public RE_ImageProduction(IGraphics context, RImage obj,DataSourcePool pool,IBitmap logo) {
		super(context, obj);	
		this.context=context;
		mPool=pool;
	}
	
	@Override
	public void render(ICanvas canvas, float maxScale) throws Exception {
		RImage obj=getObject();
		
		IMatrix matrix=createMatrix();
		obj.getInnerImageMatrix(mTmpMatrixValues);
		matrix.setValues(mTmpMatrixValues);
		ImageInfo imageInfo=null;

		imageInfo = UtilBitmap.decodeInfo(context, mPool, obj.getFile(),new BitmapLookAndFeel.LoadFlag[0]).assertOk().get();
		Dimension imageSize=imageInfo.getRotatedSize();

		// The inner matrix's mapRadius(1) times 1.3 times maxScale, capped at 1: 0.25 with
		// maxScale 2 gives 0.65, so a 4000 by 3000 image decodes at 2600 by 1950.
		float scale=Math.min(1, matrix.mapRadius(1)*1.3f*maxScale);
		int render_width=(int)(imageSize.getWidth()*scale);
		int render_height=(int)(imageSize.getHeight()*scale);
		
		// A 3 by 2 image at scale 0.3 truncates to 0 by 0; nothing is drawn, and the state still
		// ends READY_OK.
		if (render_width==0 || render_height==0){
			//render bitmap is to small, too zoomed out.
			return; 
		}
		
		IBitmap resizeImg = SkiaGraphics.getInstance().sliceImage(mPool, getObject().getFile(), render_width, render_height);
		
		//Apply effects:
		if (obj.getEffects()!=null && obj.getEffects().size()>0){
			Result<DTO, DSErr> origResizeImg=DS.get(mPool, getObject().getFile()).assertOk();
			if (origResizeImg.isOk()){
				DTO resDto=origResizeImg.get();
				
				// The file's DTO is the stack's origin; the stack runs the effects on resizeImg
				// and is destroyed even if run throws.
				FilterStack filterStack = FilterStack.createWithOrigin(mPool, resDto);
				try {
					filterStack.run(obj.getEffects(), resizeImg);
				}catch (Exception e){
					throw e;
				}finally {
					filterStack.destroy();
				}
			}
		}
		
		// resizeImg is owned here and freed after drawing, even on failure.
		try{
			drawBitmap(canvas, imageSize, resizeImg, matrix,maxScale);
		}catch (Exception e) {
			throw e;
		}finally{
			resizeImg.destroy();
		}
		
	}
	
	
	
	private void drawBitmap(ICanvas canvas, Dimension imgDim, IBitmap original, IMatrix innerMatrix, float maxScale) throws IOException {
		RImage obj=getObject();
		if (innerMatrix==null){
			innerMatrix=createMatrix();
			obj.getInnerImageMatrix(mTmpMatrixValues);
			innerMatrix.setValues(mTmpMatrixValues);
		}

		// The ratio of image width to decoded width maps bitmap pixels back to image units, and
		// maxScale lifts them to canvas resolution: 4000, 2600 and 2 give about 3.08. The width
		// ratio serves both axes.
		float factor = (float) (maxScale*(imgDim.getWidth()/(double)original.getWidth()));
		
		// indices 2 and 5 hold the x and y translation of the 3x3 matrix
		float m_t_values[] = mTmpMatrixValues;
		float tx = m_t_values[2]*maxScale;
		float ty = m_t_values[5]*maxScale;
		
		// Removing the offset, scaling, then adding the offset back times maxScale scales the
		// linear part by factor but the offset only by maxScale.
		innerMatrix.postTranslate(-m_t_values[2], -m_t_values[5]);
		innerMatrix.postScale(factor,factor);
		innerMatrix.postTranslate(tx,ty);
		
		canvas.drawBitmap(original, innerMatrix, createPaint());
	}
	
	protected static void throwIOException(String cause,Id file,BitmapLookAndFeel.AdvancedBitmapResult res) throws IOException{
		// The message holds the cause, the file and the decoder state; the first decoder error, if
		// present, becomes the exception's cause.
		throw new IOException(String.format("%s (image=%s) (decState=%s)", cause,file.toString(),res.getState()),(res.getDecoderError().size()>0?res.getDecoderError().get(0).asException():null));
	}

	@Override
	public void destroy() {
			
		super.destroy();
	}

}
