/*
 * Base for elements that draw one RObject, with a state machine tracking each draw. render(float)
 * draws through the subclass's render(ICanvas, float) into an offscreen bitmap sized from the
 * object's box times the scale and kept for getRenderBuffer, while renderWithoutBuffer draws onto
 * the caller's canvas. A destroy that arrives during a draw is deferred as DESTROYING and
 * completed when the draw ends.
 */
package de.brilaro.cewe.render.renderelements;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.PixelFormat;

import de.brilaro.cewe.render.model.RObject;

public abstract class AbsRenderElementProduction<RObj extends RObject> {
	
	private State mState;
	private final RObj mObj;
	private IGraphics mContext;
	private IBitmap mRenderBuffer;
	private float mResScale=1;
	private IPaint mPaintBuffer;
	
	protected static enum State{
		RENDERING,READY_EMPTY,READY_OK,READY_ERROR, DESTROYING, DESTROYED
	}
	
	
	public  AbsRenderElementProduction(IGraphics context, RObj obj) {
		
		mContext=context;
		mObj=obj;
		
		
		// A non-empty object starts in RENDERING, so a destroy before the first render only marks
		// DESTROYING; the next render or destroy call then frees the buffer.
		mState=mObj.isEmpty()?State.READY_EMPTY:State.RENDERING;
		
		mPaintBuffer=context.createPaint();
		mPaintBuffer.setFilterBitmap(true);
		mPaintBuffer.setAntiAlias(true);
		
		
		
		
	}
	
	public IGraphics getContext(){
		return mContext;
	}
	
	public String getId(){
		return mObj.getId();
	}
	
	public final void render() throws Exception{
		// mResScale is private and set only at its declaration, so this draws at scale 1.
		render(mResScale);
	}
	public final void render(float maxScale) throws Exception{
		if (isDestroyingOrDestroyed()){
			destroy();
			return;
		}
		// An empty object stays READY_EMPTY through a draw, because neither helper changes that
		// state.
		startRendering();
		boolean ok=false;
		try{
			IBitmap renderBuffer=createRenderBuffer(maxScale);
			ICanvas canvas=mContext.createCanvas(renderBuffer);
			render(canvas,maxScale);
			ok=true;
		}finally{
			// If the subclass throws, ok is still false, giving READY_ERROR while the exception
			// propagates.
			finishRendering(ok);
		}
		
		if (isDestroyingOrDestroyed()){
			destroy();
		}
	}
	
	private void startRendering(){
		if (mState==State.READY_OK||mState==State.READY_ERROR){
			mState=State.RENDERING;
		}
	}
	
	private void finishRendering(boolean ok){
		if (mState==State.RENDERING){
			mState=ok?State.READY_OK:State.READY_ERROR;
		}else if (mState==State.DESTROYING){
			destroy();
		}
	}
	
	public final void renderWithoutBuffer(ICanvas canvas,float maxScale) throws Exception{
		if (isDestroyingOrDestroyed()){
			destroy();
			return;
		}
		startRendering();
		boolean ok=false;
		try{
			render(canvas,maxScale);
			ok=true;
		}finally{
			finishRendering(ok);
		}
		
		if (isDestroyingOrDestroyed()){
			destroy();
		}
	}
	
	public final RObj getObject(){
		return mObj;
	}
	
	protected abstract void render(ICanvas canvas,float maxScale) throws  Exception;
	
	public void destroy(){
		if (mState!=State.RENDERING){
			if(null!=mRenderBuffer){
				mRenderBuffer.destroy();
			}
			mRenderBuffer=null;
			mState=State.DESTROYED;
		}else{
			mState=State.DESTROYING;
		}
	}
	
	public boolean isRendering(){
		return mState==State.RENDERING;
	}
	
	private boolean isDestroyingOrDestroyed(){
		return mState==State.DESTROYED||mState==State.DESTROYING;
	}
	
	
	protected IMatrix createMatrix(){
		return mContext.createMatrix();
	}
	
	protected IPaint createPaint(){
		IPaint paint=mContext.createPaint();
		paint.setFilterBitmap(true);
		return paint;
	}
	
	private final IBitmap createRenderBuffer(float scale){
		if (isDestroyingOrDestroyed()){
			return null;
		}
		
		// The first buffer is reused on later calls, so its size follows the first scale whatever
		// maxScale is.
		if (null!=mRenderBuffer){
			return mRenderBuffer;
		}
		mRenderBuffer=mContext.createBitmap(round(mObj.getWidth()*scale), round(mObj.getHeight()*scale), PixelFormat.N32);
		
		return mRenderBuffer;
	}
	
	/**
	 * Adds 0.5 then truncates toward zero: 2.5 gives 3, 2.49 gives 2, and -2.7 gives -2.
	 */
	public static int round(float v){
    	return (int)(v+0.5f);
    }
	IBitmap getRenderBuffer(){
		return mRenderBuffer;
	}
}
