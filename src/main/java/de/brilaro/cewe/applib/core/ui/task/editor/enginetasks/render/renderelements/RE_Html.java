/*
 * Renders an HTML text area by turning its formatted text into a reference-counted bitmap buffer,
 * then drawing that bitmap scaled back onto the canvas, optionally tinted by a refinement gradient
 * that follows the device's tilt. doPrepare builds a buffer through createRenderBuffer and
 * installs it with setRenderbuffer; renderClipped borrows it with refRenderBuffer and releases it
 * afterwards, so a bitmap is destroyed only when its count drops to zero. When the area shows
 * neither background nor text, a grey placeholder is drawn with a prompt string and an optional
 * signature, and the font shrinks until they fit. Entangled-area and inner-matrix state is kept to
 * animate a swap from a previous element.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;

import com.brilaro.wdg.FontStyle;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.IRegion;
import com.brilaro.wdg.ITypeface;
import com.brilaro.wdg.IXfermode;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.ui.task.editor.draw.DrawController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.applib.core.utils.refinement.DeviceRotationSensorManager;
import de.brilaro.cewe.applib.core.utils.refinement.UtilRefinementGradient;
import de.brilaro.cewe.ppm.PPMRHTML;
import de.brilaro.cewe.ppm.PPMRObject;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.render.model.RHTML;
import de.brilaro.cewe.render.model.RImage;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaDrawing;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.FormattedText;
import de.brilaro.cewe.wdyppm.v1.IHtmlTextEditorPPM;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.RefinementType;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.core.lang.DefaultHashCalculator;
import de.brilaro.core.lang.HashCalculator;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidShader;

import java.util.HashMap;

import org.w3c.dom.Document;

public class RE_Html extends AbsRenderElement<RHTML> {

	/**
	 * Current buffer, read and replaced only through the synchronized refRenderBuffer and
	 * setRenderbuffer; the field holds one reference of its own.
	 */
	private RenderBuffer mRenderbuffer;

	private final HashMap<String, Document> mCache;

	private CWProject<? extends ProjectDocument> mProject;

	private AreaHelper mAreaHelper;

    /**
     * A null signature makes the placeholder lay out the text string alone.
     */
    private final String mEmptyStringText;
    private final String mEmptyStringSignature;

	/**
	 * Loaded once in the constructor and used only for drawing the signature.
	 */
	private ITypeface mTypefaceHandwriting;

	/**
	 * True lets the base class pin the resolution (see getMaxResPinned); false uses the requested
	 * scale unchanged.
	 */
	private boolean mFixedMaxRes;
	
	public RE_Html(final Context context, final IGraphics graphics,final ImageCache imgc,final RHTML o,final HashMap<String, Document> cache,final String emptyStringText,final String emptyStringSignature, CWProject<? extends ProjectDocument> project, boolean fixedMaxRes){
		super(graphics,imgc,o,project.getDSPool());
		mCache = cache;
		mProject = project;
		mAreaHelper = AreaHelper.CreateWithProject(project);
        mEmptyStringText = emptyStringText;
        mEmptyStringSignature = emptyStringSignature;
        mFixedMaxRes = fixedMaxRes;
        
        mTypefaceHandwriting = mGraphics.getFontManager().getFontFamily("Palmer").getTypeface(FontStyle.Weight.NORMAL_WEIGHT, FontStyle.Slant.UPRIGHT_SLANT);
        
        // Runs here so mEntangledArea is set before the first render.
        updateEntangledAreas();
	}

    @Override
    public void addClipRect(ICanvas canvas, IRegion.Op operator) {
        UtilWDYPPM.Orientation orientation = UtilWDYPPM.Orientation.getOrientation((int) (getRotation() + getPrjRot()));
        boolean isWidthHeightSwapped = UtilWDYPPM.Orientation.isWidthHeightSwapped(orientation);
        float w = getWidth();
        float h = getHeight();
        // The matrix is saved so the translate and rotate below are undone at the end; only the
        // clip stays on the canvas.
        final IMatrix matrix = canvas.getMatrix();
        // The pivot is half the rounded size, so after the translate the rotation turns about the
        // element's centre.
        float px = AbsRenderElement.round(getWidth()) / 2;
        float py = AbsRenderElement.round(getHeight()) / 2;
        canvas.translate(AbsRenderElement.round(getLeft()), AbsRenderElement.round(getTop()));
        canvas.rotate(getRotation(), px, py);
        RectF rect = new RectF(0, 0, w, h);
        // Inset by one unit on each side, e.g. a 100x50 element clips to (1,1)-(99,49).
        canvas.clipRect(rect.left + 1f, rect.top + 1f, rect.right - 1f,  rect.bottom - 1f, operator);
        canvas.setMatrix(matrix);
    }
    
    @Override
    public void updateEntangledAreas() {
    	// Reset first so that any failure in the chain below (wrong object type, missing marker
    	// set) leaves no entangled area; the exception is swallowed.
    	mEntangledArea = null;
    	try {
		if(((PPMRObject)getObject()).getArea().getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).getSize() > 0){
			mEntangledArea = ((PPMRObject)getObject()).getArea();
		}
    	} catch(Exception e) {}
    }
    
    @Override
    public void updateRenderObject(RHTML renderObject) {
    	super.updateRenderObject(renderObject);
    	// Re-evaluated because the new render object may carry a different area.
    	updateEntangledAreas();
    }
    
    /**
     * PPM-backed objects are judged by their AreaHtml delegate and show the placeholder only when
     * neither background nor text is visible; other objects fall back to isEmpty.
     */
    private boolean renderEmptyPlaceholder(){
    	if(getObject() instanceof PPMRHTML){
    		AreaHtml html = ((PPMRHTML)getObject()).getDelegate();
    		
    		return !(html.hasVisibleBackground() || html.hasVisibleText());
    	} 
    	return isEmpty();
    }
    
    @Override
    protected void renderDecorations(ICanvas canvas, float scale) {
    	super.renderDecorations(canvas, scale);
    	// Drawn after the base decorations, in element-local units of width by height.
    	drawPlaceholderEmpty(canvas, scale, getWidth(), getHeight());
    }
    
    @Override
    protected void drawPlaceholderEmpty(final ICanvas canvas,final float scale,final float width,final float height) {
    	if(!renderEmptyPlaceholder())
    		return;
    	// Entangled areas never get a placeholder.
    	if(mEntangledArea != null)
    		return;
    	final IPaint paint = mGraphics.createPaint();
    	paint.setStyle(IPaint.Style.FILL);
    	paint.setAntiAlias(true);
    	paint.setColor(0xffc4c4c4);
    	float thisAlpha = getAlpha();
    	if(thisAlpha < 255)
    		paint.setAlpha((int)thisAlpha);
    	
    	canvas.drawRect(0, 0, width, height,paint);
    	
    	/*
    	 * now place the text (approx.)
    	 */

    	final float margin = UIProperties.GetMargin();
    	final float doubleMargin = margin * 2;
    	
    	//1st attempt with 80dp
    	float fontSize = Math.min(UIProperties.dipToPix(80f),height);
        paint.setTextSize(fontSize);
        float textLengthPx = paint.measureText(mEmptyStringText)+doubleMargin;
        float styledSignatureLengthPx = mEmptyStringSignature == null?0:paint.measureText(mEmptyStringSignature)+doubleMargin;
        // The two-line height is the text line, the signature line, a double margin and a third of
        // the font size; e.g. font 30 and margin 8 give 60+16+10 = 86.
        float textHeight = mEmptyStringSignature == null? fontSize : fontSize*2 + doubleMargin + fontSize/3;
        
        UtilWDYPPM.Orientation orientation;
        // With fixed auto rotation, element and project rotation are ignored and the text keeps
        // the default orientation.
        if (getObject().isFixedAutoRotation()) {
            orientation = UtilWDYPPM.Orientation.DEFAULT;
        } else {
            orientation = UtilWDYPPM.Orientation.getOrientation((int) (getRotation() + getPrjRot()));
        }
        // When the orientation swaps width and height, the text runs along the element's height.
        float availWidth = UtilWDYPPM.Orientation.isWidthHeightSwapped(orientation) ? height : width;
        float availHeight = UtilWDYPPM.Orientation.isWidthHeightSwapped(orientation) ? width : height;
        
        float minFontHeight = UIProperties.dipToPix(8f);
        // width of text and signature on a single line
        float combinedLengthPx = 0;
        
        // Each pass lowers the font by 2 and remeasures, until text, signature, total height and,
        // in one-line mode, the combined width all fit.
        while ((textLengthPx > availWidth
        		|| styledSignatureLengthPx > availWidth
                || textHeight > availHeight 
                || combinedLengthPx > availWidth) )
        {
            // If nothing fits even at size 0, no text is drawn; the grey rectangle remains.
            if (fontSize <= 0)
            	return;
        	fontSize = fontSize -2 ;
        	paint.setTextSize(fontSize);

        	styledSignatureLengthPx = mEmptyStringSignature == null?0:paint.measureText(mEmptyStringSignature)+doubleMargin;

        	// Below 8dp the layout switches to a single line "text & signature", whose height is
        	// one font size and whose width carries one margin rather than two.
        	if (fontSize < minFontHeight) {
                //draw with & 
        		textLengthPx = paint.measureText(mEmptyStringText + " & ") + margin;
                combinedLengthPx = mEmptyStringSignature == null?textLengthPx:paint.measureText(mEmptyStringSignature) + textLengthPx + margin;
                textHeight = fontSize;
                continue;
            }
            
            textLengthPx = paint.measureText(mEmptyStringText) + doubleMargin;
            textHeight = mEmptyStringSignature == null? fontSize : fontSize*2 + doubleMargin + fontSize/3;
        }
        paint.setColor(0xff000000);
        int pAlpha = getAlpha();
        if(pAlpha < 255)
        	paint.setAlpha(pAlpha);
    	// The negative angle undoes the orientation so the text reads upright; save and restore
    	// keep the rotation from leaking into later drawing.
    	int orientDeg = -UtilWDYPPM.Orientation.getRotation(orientation);
        if(orientDeg != 0){
        	canvas.save();
        	canvas.rotate(orientDeg, width / 2f, height / 2f);
        	// The final font size is passed in the textHeight parameter.
        	drawEmptyPlaceholderString(canvas, width, height, textLengthPx, fontSize, paint, minFontHeight);
        	canvas.restore();
        }else{
        	drawEmptyPlaceholderString(canvas, width, height, textLengthPx, fontSize, paint, minFontHeight);
        }        
    	
    }

	/**
	 * Picks one of three layouts: text alone when drawing is unsupported or there is no signature,
	 * one line "text & signature" once the font is at or below the minimum, otherwise text and
	 * signature on two lines.
	 */
	private void drawEmptyPlaceholderString(final ICanvas canvas, float w, float h, float textLengthPx, float textHeight, final IPaint paint, float minFontHeight) {
		float margin = UIProperties.GetMargin();
		boolean canDraw = DrawController.isDrawingSupported();
		if(!canDraw || mEmptyStringSignature == null || textHeight <= minFontHeight){
			if (canDraw && mEmptyStringSignature != null) {
				float styledSignatureLengthPx = paint.measureText(mEmptyStringSignature)+margin;
				String txtOut = mEmptyStringText + " & ";
				//centered on one line: text, then the signature with styled font
				float centeredLeft = w / 2f - ((textLengthPx + styledSignatureLengthPx) / 2f);
				// The baseline sits a third of the font size below the centre, so the glyphs land
				// roughly centred.
				float centeredTop = h  / 2f + (textHeight / 3f);
				canvas.drawText(txtOut, margin + centeredLeft, centeredTop, paint);

				// The typeface change stays on the caller's paint.
				paint.setTypeface(mTypefaceHandwriting);
				canvas.drawText(mEmptyStringSignature, centeredLeft + textLengthPx, centeredTop, paint);
				return;
			}
			canvas.drawText(mEmptyStringText, w / 2f - textLengthPx / 2f + margin, h / 2f + textHeight / 3f, paint);
        }else{//txt & sig on two lines
        	// The text baseline sits a third of the font above the centre and the signature
        	// baseline a full font below it; e.g. h=200 and font 30 give 190 and 130.
        	float centeredYT = h / 2f - (textHeight / 3f);
        	float centeredYS = h / 2f + textHeight;
        	canvas.drawText(mEmptyStringText, w / 2f - textLengthPx / 2f + margin, centeredYT, paint);
        	
        	//switch to styled font
        	paint.setTypeface(mTypefaceHandwriting);
        	
        	// Remeasured after the typeface switch, because the handwriting font's width differs
        	// from the one measured in the shrink loop.
        	float styledSignatureLengthPx = paint.measureText(mEmptyStringSignature) + margin *2;
        	canvas.drawText(mEmptyStringSignature, w / 2f - styledSignatureLengthPx/ 2f + margin, centeredYS, paint);
        }
	}
	
	private void drawRefinementBitmap(final ICanvas canvas, final IBitmap contentBmp, final IPaint paint, RefinementType refinementType) {
		// Works on a copy so the shared buffer bitmap stays untinted; the copy is destroyed at the
		// end.
		IBitmap refinedContentBmp = UtilBitmap.copy(contentBmp);
		// The gradient is sized by the longer side, so its square diagonal spans the whole bitmap.
		int refinedBitmapWidthHeight = Math.max(contentBmp.getWidth(), contentBmp.getHeight());

		float xRot = 0;
		float yRot = 0;
		// Without a sensor reading, the gradient is computed for zero tilt.
		float[] sensorRot = DeviceRotationSensorManager.INSTANCE.getCurrentSensorRotation();
		if (sensorRot != null) {
			xRot = sensorRot[0];
			yRot = sensorRot[1];
		}
		LinearGradient refinementShader = UtilRefinementGradient.getCurrentFrameDiagonalRefinementGradient(refinementType, refinedBitmapWidthHeight, xRot, yRot);

		IPaint refinementPaint = mGraphics.createPaint();
		refinementPaint.setAntiAlias(true);
		refinementPaint.setShader(new AndroidShader(refinementShader));
		
		// SRC_ATOP paints the gradient only where the copy already has pixels, so the tint follows
		// the rendered content and transparent parts stay transparent.
		IXfermode.Mode mode = IXfermode.Mode.SRC_ATOP;
		refinementPaint.setXfermode(mGraphics.createXfermode(mode));
		ICanvas refinedCanvas = mGraphics.createCanvas(refinedContentBmp);
		refinedCanvas.drawRect(0f, 0f, refinedContentBmp.getWidth(), refinedContentBmp.getHeight(), refinementPaint);
		
		// Drawn at the origin because the caller has already scaled the canvas by scale/resScale.
		canvas.drawBitmap(refinedContentBmp, 0f, 0f, paint);
		
		refinedContentBmp.destroy();
	}

	@Override
	protected void renderClipped(final ICanvas canvas, final float scale, final int paintAlpha) throws Exception {
		// A borrowed reference keeps a concurrent setRenderbuffer from destroying the bitmap
		// mid-draw; a null buffer (not yet prepared, or destroyed) draws nothing.
		RenderBuffer imgBuf = refRenderBuffer();
		if(imgBuf == null){
			return;
		}
		try{
			final IPaint paint = createPaint();
			paint.setAlpha(paintAlpha);
	
			// The background is filled in element units, apart from the bitmap, and only when its
			// alpha is nonzero.
			int bgColor = getObject().getBackgroundColor();
			if(Color.alpha(bgColor) > 0){
				canvas.save();
				canvas.scale(scale, scale);
				canvas.clipRect(0f, 0f, getWidth(), getHeight());
				canvas.drawColor(bgColor);
				canvas.restore();
			}
			canvas.save();
			// The bitmap holds resScale pixels per unit, so scaling by scale/resScale maps it to
			// the target; e.g. scale 2 and resScale 4 give 0.5.
			final float s = scale/imgBuf.resScale;
			canvas.scale(s, s);
	
			//Render slideshow refinement in HTML
			RefinementType refinementType = UtilProject.getRefinementType(mProject.getModel().get());
			if (getObject().isRefinementEnabled() && refinementType != RefinementType.NONE) {
				drawRefinementBitmap(canvas, imgBuf.bitmap, paint, refinementType);
			} else {
				canvas.drawBitmap(imgBuf.bitmap,0,0,paint);
			}
			
			canvas.restore();		
		}finally{
			imgBuf.delRef();
		}
	}
	private RenderBuffer createRenderBuffer(float resScale) throws Exception {
		SkiaGraphics.getInstance();
		final float paintW = getWidth();
		final float paintH = getHeight();
		int backgroundColor = getObject().getBackgroundColor();
		// The content hash and background colour are stored so the buffer's key can be compared
		// with getPrepareKey.
		String hashFts = hashFormattedTextToString();
		
		RenderBuffer rb = new RenderBuffer();
		rb.bgColor = backgroundColor;
		rb.resScale = resScale;
		rb.contentHash = hashFts;

		try {
			// The bitmap comes from the area's HTML editor abstraction, built from the element
			// size and resScale.
			rb.bitmap = AndroidBitmap.wrap(IHtmlTextEditorPPM.editHTML(((PPMRObject) getObject()).getArea()
					.getAbstraction(AreaHtml.class)).createBitmap(paintW, paintH,	resScale));
		} catch (Throwable e) {
			// A failure is printed and rethrown, so doPrepare fails and the previous buffer stays
			// installed.
			e.printStackTrace();
			throw e;
		}
		// The key uses the bitmap's actual pixel size, whereas getPrepareKey uses the truncated
		// width*scale and height*scale.
		rb.calcKey();
		return rb;
	}
	@Override
	protected void doPrepare(ResScalePinned resScalePinned, boolean deferredRendering) throws Exception{
		super.doPrepare(resScalePinned,deferredRendering);
		// Installing drops the old buffer's reference; the old buffer is destroyed unless a
		// renderer still holds it.
		final RenderBuffer buf = createRenderBuffer(resScalePinned.get() );
		setRenderbuffer(buf);
	}
	@Override
	protected Integer getPrepareKey(boolean deferredRendering,float scale){
		String hash = hashFormattedTextToString();
		// Text content, pixel size, scale and background colour all feed the key, so a change in
		// any of them gives a new input to calcKey.
		return RenderBuffer.calcKey((int)( getWidth()*scale), (int)( getHeight()*scale), hash, scale, getObject().getBackgroundColor());
	}
	private String hashFormattedTextToString(){
		// The formatted text writes its content into an MD5 calculator, and the digest string
		// becomes part of the key.
		HashCalculator cal = new DefaultHashCalculator("MD5");
		FormattedText fts = getFormattedText();
		fts.hash(cal);
		return cal.getHash();

	}

	private FormattedText getFormattedText() {
		// The cast assumes a PPMRHTML object; any other type throws ClassCastException.
		return ((PPMRHTML)getObject()).getArea().getAbstraction(AreaHtml.class).getFormattedText();
		
	}

	@Override
	protected void doDestroy() {
		// The base teardown runs under the same monitor that guards the buffer methods, then the
		// element's buffer reference is released.
		synchronized (this) {
			super.doDestroy();
		}
		setRenderbuffer(null);
	}

	@Override
	protected void renderAsOverlay(com.brilaro.wdg.ICanvas wcanvas, float scale) throws Exception {
		//we do not render as overlay
	}

	@Override
	protected boolean shouldDoPrepareAsUpdate() {
		return true;
	}

	@Override
	protected boolean isBufferingNeeded() {
		return false;
	}

	@Override
	public boolean isRenderBufferTransparent() {
		return true;
	}
	@Override
	protected int getRenderKey(){
		int hash = super.getRenderKey();
		if(!isEmpty()){
			// Text and background go into the key only for non-empty elements; the colour is mixed
			// by shifts and XOR before weighting.
			hash *= 37;
			hash += getFormattedText().hashCode();
			hash += (getObject().getBackgroundColor() >> 3 ^ (getObject().getBackgroundColor() << 7))*37;
		}
		return hash;
	}
	private float[] mAnimInnerMatrix, mAnimInnerMatrixPrevElem;

    private Area mEntangledArea;
	
	@Override
	protected MaxResPinned getMaxResPinned() {
		return new MaxResPinned(1024);
	}

	@Override
	protected boolean isBufferInvalidationAsynchronousSpecific() {
		return false;
	}

	/**
	 * Lazily allocates the 3x3 inner matrix and snaps the animation to the object's current
	 * geometry.
	 */
	@Override
	public void resetAnimations() {
		if (mAnimInnerMatrix == null) {
			mAnimInnerMatrix = new float[9];
		}
		final RHTML o = getObject();
		o.getInnerMatrix(mAnimInnerMatrix);
		getAnimation().set(o.getLeft(), o.getTop(),
				o.getWidth(), o.getHeight(), o.getRotation(), mAnimInnerMatrix);
	}
	@Override
	public void onSetSwapRenderElement(ISwapElement prevElem) {
		// The first entangled area with a drawing abstraction is taken; any failure in the lookup
		// counts as none.
		AreaDrawing areaDrawing = null;
		try {
			for (Area entArea : AreaHelper.getAllEntangledAreas(mProject.getModel().get().getArea(getId()))) {
				if (entArea.hasAbstraction(AreaDrawing.class)) {
					areaDrawing = entArea.getAbstraction(AreaDrawing.class);
					break;
				}
			}
		} catch (Throwable t) {
			areaDrawing = null;
		}

		if (areaDrawing == null) {
			mAnimInnerMatrixPrevElem = null;
		} else if (!(prevElem instanceof IRenderElement)) {//prev element is no render element
			mAnimInnerMatrixPrevElem = new float[9];
			float swapImgScale = Math.min((prevElem.getSwapWidth() / getWidth()), prevElem.getSwapHeight() / getHeight());
			IMatrix matrix = mGraphics.createMatrix();
			matrix.setScale(swapImgScale, swapImgScale);

			IMatrix innerMatrix = mGraphics.createMatrix();
			getObject().getInnerMatrix(mAnimInnerMatrixPrevElem);
			innerMatrix.setValues(mAnimInnerMatrixPrevElem);

			matrix.preConcat(innerMatrix);

			matrix.getValues(mAnimInnerMatrixPrevElem);
		} else {

            // For a render element, its area is looked up by id; a vanished area leaves no matrix.
            Area area = mProject.getModel().get().getArea(((IRenderElement)prevElem).getId());
			if (area == null) {
				mAnimInnerMatrixPrevElem = null;
			} else {
				mAnimInnerMatrixPrevElem = mAreaHelper.findIMatrix(areaDrawing, area);
			}
		}
	}

	@Override
	protected void computeAnimationFrame(RenderElementAnimation anim, ISwapElement prevElement) {
		if (prevElement != null) {
			// Fallback when swap setup produced no matrix: the previous holder's inner image
			// matrix is used, with the holder cast to RImage.
			if (mAnimInnerMatrixPrevElem == null) {
				RImage image = (RImage)prevElement.getSwapHolder();
				if(image != null) {
					mAnimInnerMatrixPrevElem = new float[9];
					image.getInnerImageMatrix(mAnimInnerMatrixPrevElem);
				}
			}
			anim.computeFrame(prevElement.getSwapLeft(), prevElement.getSwapTop(),
					prevElement.getSwapWidth(), prevElement.getSwapHeight(),
					prevElement.getSwapRotation(), prevElement.getSwapAlpha(), mAnimInnerMatrixPrevElem);
		} else {
			// With no predecessor, the animation targets this object's own geometry and target
			// alpha, reusing the array allocated in resetAnimations.
			final RHTML o = getObject();
			o.getInnerMatrix(mAnimInnerMatrix);
			anim.computeFrame(o.getLeft(), o.getTop(), o.getWidth(), o.getHeight(), o.getRotation(), getTargetAlpha(), mAnimInnerMatrix);
		}
	}
	
	@Override
	public boolean hasRefinementAnimation() {
		// True only when animations are on, this object enables refinement and the project has a
		// refinement type.
		return isAnimationsEnabled()
				&& getObject().isRefinementEnabled()
				&& UtilProject.getRefinementType(mProject.getModel().get()) != RefinementType.NONE;
	}

	@Override
	protected boolean hasAnimationStopped(RenderElementAnimation anim, ISwapElement prevElement) {
		if (prevElement != null) {
			if (mAnimInnerMatrixPrevElem == null) {
				// Same fallback as in computeAnimationFrame. Here the previous holder is also
				// assumed to be an RImage.
				RImage image = (RImage) prevElement.getSwapHolder();
				if (image != null) {
					mAnimInnerMatrixPrevElem = new float[9];
					image.getInnerImageMatrix(mAnimInnerMatrixPrevElem);
				}
			}
			return anim.hasStopped(prevElement.getSwapLeft(), prevElement.getSwapTop(),
					prevElement.getSwapWidth(), prevElement.getSwapHeight(),
					prevElement.getSwapRotation(), prevElement.getSwapAlpha(), mAnimInnerMatrixPrevElem);
		} else {
			final RHTML o = getObject();
			o.getInnerMatrix(mAnimInnerMatrix);
			return anim.hasStopped(o.getLeft(), o.getTop(), o.getWidth(), o.getHeight(), o.getRotation(), getTargetAlpha(), mAnimInnerMatrix);
		}
	}
	
	/**
	 * Copies the animated inner matrix while animations are on and one exists, otherwise the
	 * object's own; out must be at least as long as the source.
	 */
	public final void getInnerMatrix(float[] out) {
		if (isAnimationsEnabled()) {
			float[] matrix = getAnimation().getInnerMatrix();
			if (matrix == null) {
				getObject().getInnerMatrix(out);
			} else {
				for (int idx = 0; idx < matrix.length; ++idx) {
					out[idx] = matrix[idx];
				}
			}
		} else {
			getObject().getInnerMatrix(out);
		}
	}
	
	@Override
	public float getPreviewAspectRatio() {
		// A zero height yields Infinity or NaN from the float division.
		return getObject().getWidth() / getObject().getHeight();
	}
	
	synchronized
	RenderBuffer refRenderBuffer(){
		if(mRenderbuffer == null)
			return null;
		mRenderbuffer.addRef();
		return mRenderbuffer;
	}
	synchronized
	void setRenderbuffer(final RenderBuffer buf){
		if(mRenderbuffer != null)
			mRenderbuffer.delRef();
		mRenderbuffer = buf;
		if(buf != null)
			buf.addRef();

	}

	@Override
	protected ResScalePinned getResScalePinned(float scale) {
		// With a fixed max resolution the base class pins the scale; otherwise the requested scale
		// is used directly.
		if(mFixedMaxRes){
			return super.getResScalePinned(scale);
		}else{
			return new ResScalePinned(scale);

		}

	}
	/**
	 * A bitmap plus the inputs of its key, shared by reference count between the element and the
	 * renderers.
	 */
	private static class RenderBuffer {
		IBitmap bitmap;
		String contentHash;
		int bgColor;
		int refcount = 0;
		int prepareKey;
		float resScale;
		static int calcKey (int bmpW, int bmpH,String contentHash, float resScale, int bgColor){
			// Size mixing, e.g. 100x50 gives 1300+3550=4850, then 606 XOR 620800 = 621406 before
			// the content hash is folded in.
			int hash = bmpW * 13 + bmpH * 71;
			hash = hash >> 3 ^ (hash << 7);
			hash ^= contentHash.hashCode();
			hash = hash >> 3 ^ (hash << 7);
			hash ^= Float.floatToIntBits(resScale) * 11137;
			hash ^= bgColor * 113;
			return hash;
		}
		void calcKey(){
			prepareKey = calcKey(bitmap.getWidth(), bitmap.getHeight(),contentHash, resScale, bgColor);

		}
		synchronized
		void addRef(){
			refcount++;
		}
		synchronized
		void delRef(){
			// The bitmap is destroyed once the count reaches zero; the counter itself is guarded
			// by the buffer's own monitor.
			if(--refcount <= 0){
				destroy();
			}
		}
		void destroy(){
			if(bitmap != null)
				bitmap.destroy();

		}
	}


}
