/*
 * A fixed-size card showing an effect preview image with its title on a translucent strip along
 * the bottom. dispatchDraw clips the children to a rounded cutout and draws a contour over them.
 * The view takes part in drag and drop as a drawable DnDAbleView but reports itself as not
 * draggable. setEffect changes the picture and caption.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dnd.DnDAbleView;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.utils.UtilDrawable;

public class ViewEffect extends RelativeLayout implements DnDAbleView{

    AppCompatImageView imageView;

    Drawable mCutout;
    Drawable mContour;
    private int mWidth;
    private final int mHeight;
    AppCompatTextView textView;

    /**
     * width and height are in pixels and are used for the image, the view's own layout params, the
     * text strip and the reported drag size.
     */
    public ViewEffect(Context ctx, final int width, final int height){
        super(ctx);
        mWidth = width;
        mHeight = height;

        imageView = new AppCompatImageView(ctx);
        addView(imageView, new LayoutParams(width, height));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        imageView.setAdjustViewBounds(false);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_HARDWARE, null);

        textView = new AppCompatTextView(ctx);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = UIProperties.dipToPix(4);
        textView.setPadding(pad, pad, pad, pad);

        textView.setBackgroundColor(ctx.getResources().getColor(R.color.black_50percent_opaque));
        textView.setTextColor(Color.WHITE);
        // The caption fills the bottom third of the card; for example, a height of 300 gives a 100
        // px strip.
        LayoutParams params = new LayoutParams(width, (int) (height / 3f));
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(textView, params);

        mCutout = getContext().getResources().getDrawable(R.drawable.view_background_cutout_round_edges);
        mContour = getContext().getResources().getDrawable(R.drawable.view_background_contour_round_edges);
    }

    @Override
    protected void dispatchDraw(Canvas canvas){

        // draw the children masked by the rounded cutout, then the contour on top
        mCutout.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
        mContour.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
        // The children's normal drawing is handed over as a callback, so the mask drawable is
        // applied around it.
        UtilDrawable.drawMultWithMask(getWidth(),
                getHeight(),
                mCutout,
                canvas,
                () -> super.dispatchDraw(canvas));
        mContour.draw(canvas);
    }

    @Override
    public void drawDnD(Canvas canvas){
        if(getBackground() != null){
            getBackground().draw(canvas);
        }
        draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // The stored pixel sizes are passed as the specs themselves, so the parent's specs do not
        // affect the result.
        super.onMeasure(mWidth, mHeight);
    }

    @Override
    public boolean isDragable(){
        return false;
    }

    public void setDraggingVisible(boolean isVisible){
    }

    @Override
    public int getDnDWidth(){
        return mWidth;
    }

    @Override
    public int getDnDHeight(){
        return mHeight;
    }

    public void setEffect(String title, Bitmap bmp){
        imageView.setImageBitmap(bmp);
        textView.setText(title);
    }

    /**
     * Changes only the size used by onMeasure and getDnDWidth; the child views keep the width
     * given at construction.
     */
    public void setWidth(int width){
        mWidth = width;
    }
}
