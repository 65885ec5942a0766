/*
 * Paints a shadow into the frame between an outer and an inner rectangle as four closed
 * quadrilaterals, one per side. Each side is filled with a shader that multiplies a mirrored alpha
 * texture by a linear gradient running from the inner edge to the outer edge, from the shadow
 * color to the light color. The constructor loads the texture and reads both colors from styled
 * attributes; draw rebuilds paths and shaders through setup only when the rectangles differ from
 * the last call, then reuses one paint for all four sides.
 */
package de.brilaro.view_shadow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

public class ShadowPainter
{
    private ShadowPaths mShadowPaths;
    protected BitmapShader mShadowBitmapShader;
    protected int mAlpha = 0xff;
    /**
     * Both colors are replaced in the constructor by styled attributes, which fall back to 0 when
     * unset.
     */
    protected int mShadowColor = Color.argb(0xc0, 0, 0, 0);
    protected int mLightColor  = Color.argb(0, 0, 0, 0);

    /**
     * Index 0 is the top side, 1 right, 2 bottom, 3 left, matching the path order in ShadowPaths.
     */
    private ShadowShader[] mShadowShader = new ShadowShader[4];

    public ShadowPainter(Context context, AttributeSet attrs)
    {
        this(context, attrs, R.attr.shadowPainterStyle);
    }

    public ShadowPainter( Context context, AttributeSet attrs, int defStyle )
    {
        TypedArray styledAttrs;

        setupShadowBitmapShader(context);
        styledAttrs = context.obtainStyledAttributes( attrs, R.styleable.ShadowPainter, defStyle, R.style.ShadowPainterDefaultStyle);
        try {
            mShadowColor = styledAttrs.getColor(R.styleable.ShadowPainter_shadowColor, 0);
            mLightColor = styledAttrs.getColor(R.styleable.ShadowPainter_lightColor, 0);
        } finally {
            // Returns the TypedArray even if reading a color throws.
            styledAttrs.recycle();
        }
    }

    /**
     * Set the alpha value of shadows beeing drawn.
     */
    public void setAlpha(int alpha)
    {
        mAlpha = alpha;
    }

    public void draw(Canvas canvas, RectF outerRect, RectF innerRect)
    {
        setup(outerRect, innerRect);
        Paint paint = getShadowPaint();
        // Alpha is set once on the shared paint; each side then only swaps the shader.
        paint.setAlpha(mAlpha);
        for (int i=0; i<4; i++) {
            mShadowShader[i].applyToPaint(paint);
            canvas.drawPath(mShadowPaths.get(i), paint);
        }
    }

    protected static class ShadowPaths
    {
        Path[] mPaths;

        RectF mOuterRect;
        RectF mInnerRect;

        public ShadowPaths(RectF outerRect, RectF innerRect)
        {
            mOuterRect = new RectF(outerRect);
            mInnerRect = new RectF(innerRect);
            constructPaths();
        }

        /**
         * Corners go clockwise from top-left: 0 top-left, 1 top-right, 2 bottom-right, 3
         * bottom-left, and id 4 wraps to 0. A negative id gives a negative remainder and reaches
         * the exception.
         */
        protected float[] rectPoint(RectF rect, int id)
        {
            switch(id%4) {
                case 0:
                    return new float[]{ rect.left, rect.top };
                case 1:
                    return new float[]{ rect.right, rect.top };
                case 2:
                    return new float[]{ rect.right, rect.bottom };
                case 3:
                    return new float[]{ rect.left, rect.bottom };
            }
            throw new IllegalStateException();
        }

        public Path get(int i) {
            return mPaths[i];
        }

        protected void constructPaths()
        {
            mPaths = new Path[4];
            int i,j;
            // Side i joins outer corners i and i+1 with inner corners i+1 and i; for i = 0 that
            // traces outer top-left, outer top-right, inner top-right, inner top-left, which is
            // the top band.
            for (i=0; i<4; i++) {
                mPaths[i] = new Path();
                float[][] pts = new float[4][];
                pts[0] = rectPoint(mOuterRect, i);
                pts[1] = rectPoint(mOuterRect, i+1);
                pts[2] = rectPoint(mInnerRect, i+1);
                pts[3] = rectPoint(mInnerRect, i);
                mPaths[i].moveTo(pts[0][0], pts[0][1]);
                for (j=1; j<4; j++) {
                    mPaths[i].lineTo(pts[j][0], pts[j][1]);
                }
                mPaths[i].close();
            }
        }

        public boolean matches(RectF outerRect, RectF innerRect) {
            // Compares by value against copies taken in the constructor, so a caller that reuses
            // and mutates its RectF objects still triggers a rebuild.
            return outerRect.equals(mOuterRect) && innerRect.equals(mInnerRect);
        }
    }

    protected Paint getShadowPaint()
    {
        // Created once and shared by every draw; alpha and shader are set again on each call.
        if (mPaint != null) return mPaint;
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        return mPaint;
    }

    protected void setupShadowBitmapShader(Context context)
    {
        BitmapDrawable shadowPaintDrawable = (BitmapDrawable)context.getResources().getDrawable(R.drawable.wdy_shadow_paint);
        // Only the bitmap's alpha is kept, tiled mirrored in both directions.
        mShadowBitmapShader = new BitmapShader(shadowPaintDrawable.getBitmap().extractAlpha(), Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
    }

    private Paint mPaint;

    protected void setup( RectF outerRect, RectF innerRect )
    {
        // Reuses the cached paths and shaders when both rectangles are unchanged.
        if (mShadowPaths != null && mShadowPaths.matches(outerRect, innerRect)) return;
        mShadowPaths = new ShadowPaths(outerRect, innerRect);
        // Each gradient runs along one axis only, from an inner edge to the matching outer edge;
        // the unused coordinate is 0 at both ends.
        int[] shadowColors = new int[] { mShadowColor, mLightColor };
        mShadowShader[0] = new ShadowShader(mShadowBitmapShader, new float[] { 0, innerRect.top } , new float[] { 0, outerRect.top }, shadowColors);
        mShadowShader[1] = new ShadowShader(mShadowBitmapShader, new float[] { innerRect.right, 0 } , new float[] { outerRect.right, 0 }, shadowColors);
        mShadowShader[2] = new ShadowShader(mShadowBitmapShader, new float[] { 0, innerRect.bottom } , new float[] { 0, outerRect.bottom }, shadowColors);
        mShadowShader[3] = new ShadowShader(mShadowBitmapShader, new float[] { innerRect.left, 0 } , new float[] { outerRect.left, 0 }, shadowColors);
    }

    protected static class ShadowShader
    {
        LinearGradient mShadowGradient;
        Shader mShadowShader;
        Shader mCombinedShader;

        public ShadowShader(Shader shadowShader, float[] start, float[] end, int[] colors)
        {
            mShadowShader = shadowShader;
            // Ten intervals give eleven color stops.
            makeGradient(start, end, colors, 10);
            // MULTIPLY combines the alpha texture with the gradient's colors.
            mCombinedShader = new ComposeShader(mShadowShader, mShadowGradient, new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        }

        int colorInterpol(int color1, int color2, float f1)
        {
            // Linear per channel, truncated toward zero: alpha 192 to 0 at f 0.5 gives 192 +
            // (int)(-96.0) = 96.
            int a = Color.alpha(color1) + (int)((Color.alpha(color2)-Color.alpha(color1))*f1);
            int r = Color.red(color1) + (int)((Color.red(color2)-Color.red(color1))*f1);
            int g = Color.green(color1) + (int)((Color.green(color2)-Color.green(color1))*f1);
            int b = Color.blue(color1) + (int)((Color.blue(color2)-Color.blue(color1))*f1);
            return Color.argb(a,r,g,b);
        }

        int colorValueAt( float _x, int[] colors)
        {
            // Cosine easing maps 0, 0.5 and 1 to themselves with flat ends, and the square root
            // then pushes values toward the second color. At _x 0.5 the factor is about 0.707, so
            // alpha 192 to 0 gives 192 - 135 = 57.
            float x=0.5f-((float)Math.cos(Math.PI*_x))/2.0f;
            return colorInterpol(colors[0], colors[1], (float)Math.pow(x, 0.5) );
        }

        protected void makeGradient(float[] start, float[] end, int[] colors, int cnt)
        {
            float[] pos = new float[cnt+1];
            int[] c = new int[cnt+1];
            int i;

            for (i=0; i<=cnt; i++) {
                // Stops are evenly spaced: 0, 0.1, up to 1.0.
                pos[i] = (1.0f*i)/cnt;
                c[i] = colorValueAt(pos[i], colors);
            }

            // CLAMP keeps the end colors beyond the inner and outer edges.
            mShadowGradient = new LinearGradient(start[0], start[1], end[0], end[1], c, pos, Shader.TileMode.CLAMP);
        }

        public void applyToPaint( Paint paint )
        {
            paint.setShader(mCombinedShader);
        }
    }
}
