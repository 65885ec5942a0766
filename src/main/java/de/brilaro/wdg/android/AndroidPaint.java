/*
 * Adapts android.graphics.Paint to the IPaint interface by forwarding each setting to a wrapped
 * delegate. Library wrappers for typeface, colour filter, shader and xfermode are cast to their
 * Android* classes and unwrapped before being set, and the library's style and stroke-join enums
 * are translated case by case into Android enums. Text font metrics come from the text renderer
 * registered on AndroidGraphics when there is one, and from the Paint itself otherwise.
 */
package de.brilaro.wdg.android;

import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.Xfermode;

import com.brilaro.wdg.IColorFilter;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.IShader;
import com.brilaro.wdg.ITypeface;
import com.brilaro.wdg.IXfermode;

public class AndroidPaint implements IPaint{
	private Paint mPaint;
	/**
	 * Holds the ITypeface most recently passed to setTypeface(ITypeface).
	 */
	private ITypeface mTypeface;

	public AndroidPaint(){
		this(new Paint());
	}

	public AndroidPaint(Paint delegate){
		mPaint = delegate;
	}

	public Paint getDelegate(){
		return mPaint;
	}

	@Override
	public void setSubpixelText(boolean b){
		mPaint.setSubpixelText(b);
	}

	@Override
	public void setAntiAlias(boolean b){
		mPaint.setAntiAlias(b);
	}

	@Override
	public void setFilterBitmap(boolean b){
		mPaint.setFilterBitmap(b);
	}

	@Override
	public void setAlpha(int i){
		mPaint.setAlpha(i);
	}

	@Override
	public void setColor(int i){
		mPaint.setColor(i);
	}

	@Override
	public void setStrokeWidth(float v){
		mPaint.setStrokeWidth(v);
	}

	@Override
	public ITypeface setTypeface(ITypeface iTypeface){
		mTypeface = iTypeface;
		// AndroidTypeface.getDelegate turns a null ITypeface into a null Typeface, which makes the
		// Paint use its default typeface; the argument is returned unchanged.
		setTypeface(AndroidTypeface.getDelegate(iTypeface));
		return iTypeface;
	}

	@Override
	public IColorFilter setColorFilter(IColorFilter colorFilter){
		// The cast requires an AndroidColorFilter; a null argument throws a NullPointerException
		// here.
		mPaint.setColorFilter(((AndroidColorFilter)colorFilter).getDelegate());
		return colorFilter;
	}

	@Override
	public float measureText(String s){
		return mPaint.measureText(s);
	}

	@Override
	public Paint.FontMetrics getTextFontMetrics(CharSequence s){
		// A registered renderer computes metrics for the actual text s; without one, the Paint's
		// general font metrics are returned and s is ignored.
		AndroidTextRenderer textRenderer = AndroidGraphics.getInstance().getTextRenderer();
		if(textRenderer == null) {
			return mPaint.getFontMetrics();
		}
		return textRenderer.getTextFontMetrics(mPaint, s);
	}

	@Override
	public float descent(){
		return mPaint.descent();
	}

	public void setDither(boolean b){
		mPaint.setDither(b);
	}

	@Override
	public void setTextSize(float sizeInPixels){
		mPaint.setTextSize(sizeInPixels);
	}

	@Override
	public float getTextSize(){
		return mPaint.getTextSize();
	}

	@Override
	public void setUnderlineText(boolean b){
		mPaint.setUnderlineText(b);
	}

	@Override
	public void setStyle(Style style){
		// Each library style maps to the Android style of the same name; an unlisted constant
		// raises InternalError.
		switch(style) {
			case FILL:
				setStyle(Paint.Style.FILL);
				break;
			case FILL_AND_STROKE:
				setStyle(Paint.Style.FILL_AND_STROKE);
				break;
			case STROKE:
				setStyle(Paint.Style.STROKE);
				break;
			default:
				throw new InternalError();
		}
	}

	@Override
	public void setShader(IShader iShader){
		// Requires an AndroidShader; its Android Shader is set through the Android-typed overload
		// at the end of the class.
		setShader(((AndroidShader)iShader).getDelegate());
	}

	@Override
	public IXfermode setXfermode(IXfermode pdXfermode){
		// Requires an AndroidXfermode; the argument itself is returned, not the Paint's previous
		// xfermode.
		setXfermode(((AndroidXfermode)pdXfermode).getDelegate());
		return pdXfermode;
	}

	@Override
	public void setStrokeJoin(Join join){
		// Each library join maps to the Android join of the same name; any other value raises
		// InternalError.
		switch(join) {
			case BEVEL:
				mPaint.setStrokeJoin(Paint.Join.BEVEL);
				break;
			case MITER:
				mPaint.setStrokeJoin(Paint.Join.MITER);
				break;
			case ROUND:
				mPaint.setStrokeJoin(Paint.Join.ROUND);
				break;
			default:
				throw new InternalError();
		}
	}


	@Override
	public IGraphics getGraphics(){
		return AndroidGraphics.getInstance();
	}

	/**
	 * Nothing is released; isDestroyed always reports false.
	 */
	@Override
	public void destroy(){

	}

	@Override
	public boolean isDestroyed(){
		return false;
	}

	public Typeface setTypeface(Typeface typeface){
		return mPaint.setTypeface(typeface);
	}

	public void setStyle(Paint.Style style){
		mPaint.setStyle(style);
	}

	public Xfermode setXfermode(Xfermode xfermode){
		return mPaint.setXfermode(xfermode);
	}

	public Shader setShader(Shader shader){
		return mPaint.setShader(shader);
	}
}
