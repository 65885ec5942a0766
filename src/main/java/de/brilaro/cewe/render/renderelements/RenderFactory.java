/*
 * Static output helpers: renderImage runs an image element into its own offscreen bitmap,
 * renderHtml fills an HTML area's background and draws its text on an OutputContext, and two
 * stroke helpers outline a rectangle, either on an OutputContext or as four filled bars on a
 * canvas.
 */
package de.brilaro.cewe.render.renderelements;

import com.brilaro.wdg.Color;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IPaint;

import de.brilaro.bellerophonjni.api.OutputContext;
import de.brilaro.cewe.render.model.RImage;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.IHtmlTextEditorPPM;
import de.brilaro.cewe.wdyppm.v1.border.BorderColorStroke;

import std.datasource.DataSourcePool;

public class RenderFactory {
	
	public static IBitmap renderImage(IGraphics context,RImage image, DataSourcePool pool,float maxScale) throws Exception{
		// The element is not destroyed, so its buffer, which destroy() would free, stays allocated
		// for the caller.
		AbsRenderElementProduction<RImage> renderElement=new RE_ImageProduction(context, image,pool,null);
		renderElement.render(maxScale);
		return renderElement.getRenderBuffer();
		
	}
	
	public static void renderHtml(OutputContext context,AreaHtml area,boolean fontsNotEmbedded,boolean renderAreaBackground) throws Exception{
		
		// The destination starts at the origin, with the area size converted by mm10_to_pt.
		double[] dest=new double[]{
			0,0,IHtmlTextEditorPPM.mm10_to_pt(area.getArea().getWidth()),IHtmlTextEditorPPM.mm10_to_pt(area.getArea().getHeight())	
		};
		if (renderAreaBackground && area.hasVisibleBackground()){
			int color=area.getBackgroundColor();
			// Channels are scaled to 0..1 in red, green, blue, alpha order; 255 becomes 1.0.
			float[] fColor=new float[]{
				Color.red(color)/255f,
				Color.green(color)/255f,
				Color.blue(color)/255f,
				Color.alpha(color)/255f
			};
			context.fillRect(dest, fColor);
		}
		// Text is drawn only when fontsNotEmbedded is true; otherwise this draws at most the
		// background.
		if (fontsNotEmbedded && area.hasVisibleText()){
			IHtmlTextEditorPPM editor = IHtmlTextEditorPPM.editHTML(area);	
			editor.render(context, dest);
		}
		
	}
	
	/**
	 * Strokes a rectangle on the output context, shifting its values by half the stroke width.
	 */
	public static void strokeRect(OutputContext context,double x,double y,double width,double height,double strokeWidth, float[] argb){
		
		double[] strokeRect=new double[4];
		// With x 0, width 100 and stroke 4 this gives 2 and 98; y and height shift the same way.
		strokeRect[0]=x+strokeWidth/2d;
		strokeRect[1]=y+strokeWidth/2d;
		
		strokeRect[2]=width-strokeWidth/2d;
		strokeRect[3]=height-strokeWidth/2d;
		
		
			
			context.strokeRect(strokeRect, argb, strokeWidth);
		
		
	}
	
	public static void renderBorderColorStroke(final ICanvas canvas, final IArea area_mm,BorderColorStroke.BorderSettingsColorStroke colorStroke,Float scale){
		IPaint paint=canvas.getGraphics().createPaint();
		
		float red=colorStroke.colorRed().get();
		float green=colorStroke.colorGreen().get();
		float blue=colorStroke.colorBlue().get();
		
		// Float channels in 0..1 are rounded to 0..255; red 0.5 becomes 128.
		int renderColor= Color.rgb(Math.round(red*255f),Math.round(green*255f),Math.round(blue*255f));
		float strokeWidth_cm = colorStroke.width().get();
		
		paint.setAntiAlias(true);
		paint.setColor(renderColor);
		

		
		// A null scale means 1. Sizes are scaled and truncated to int; the stroke width is also
		// multiplied by 10, so 0.25 at scale 2 gives 5.
		scale=scale==null?1:scale;
		
		int width_mm10 = (int) (area_mm.getWidth()*scale);
		int height_mm10 = (int) (area_mm.getHeight()*scale);

		int strokeWidth_mm10 = (int) (strokeWidth_cm*10f*scale);
		
		
		switch (colorStroke.position().get()) {
		// Bars lie outside the edges, each reaching 4 units into the area; width 100, height 50
		// and stroke 5 give top (-5, -5, 105, 4) and right (96, 0, 105, 50).
		case OUTSIDE:
			canvas.drawRect(-strokeWidth_mm10, -strokeWidth_mm10, width_mm10+strokeWidth_mm10, 0+4, paint);
			canvas.drawRect(-strokeWidth_mm10, height_mm10-4, width_mm10+strokeWidth_mm10, height_mm10+strokeWidth_mm10, paint);
			canvas.drawRect(-strokeWidth_mm10, 0, 0+4, height_mm10, paint);
			canvas.drawRect(width_mm10-4, 0, width_mm10+strokeWidth_mm10, height_mm10, paint);						
			break;
		case CENTER:
			// Bars of full stroke width are centred on each edge; the corner squares are painted
			// twice.
			canvas.drawRect(-strokeWidth_mm10/2f, -strokeWidth_mm10/2f, width_mm10+strokeWidth_mm10/2f, 0+strokeWidth_mm10/2f, paint);
			canvas.drawRect(-strokeWidth_mm10/2f, height_mm10-strokeWidth_mm10/2f, width_mm10+strokeWidth_mm10/2f, height_mm10+strokeWidth_mm10/2f, paint);
			canvas.drawRect(-strokeWidth_mm10/2f, -strokeWidth_mm10/2f, 0+strokeWidth_mm10/2f, height_mm10+strokeWidth_mm10/2f, paint);
			canvas.drawRect(width_mm10-strokeWidth_mm10/2f, -strokeWidth_mm10/2f, width_mm10+strokeWidth_mm10/2f, height_mm10+strokeWidth_mm10/2f, paint);						
			break;
		case INSIDE:
			// Bars lie inside the edges and extend 4 units outward; the side bars span stroke-4 to
			// height-stroke+4, overlapping the top and bottom bars by 4.
			canvas.drawRect(-4, -4, width_mm10+4, strokeWidth_mm10, paint);
			canvas.drawRect(-4, height_mm10-strokeWidth_mm10, width_mm10+4, height_mm10+4, paint);
			canvas.drawRect(-4, strokeWidth_mm10-4, strokeWidth_mm10, height_mm10-strokeWidth_mm10+4, paint);
			canvas.drawRect(width_mm10-strokeWidth_mm10, strokeWidth_mm10-4, width_mm10+4, height_mm10-strokeWidth_mm10+4, paint);						
			break;
		// Any other position draws nothing.
		default:
			break;
		}
	}
	
	
	
	public static interface IArea {
		float getWidth();
		float getHeight();
	}
	
}
