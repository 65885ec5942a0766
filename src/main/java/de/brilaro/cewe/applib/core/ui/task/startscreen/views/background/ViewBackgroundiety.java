/*
 * Draws a grid of bitmap tiles as a view background, choosing the tile that lies under the current
 * scroll position. setImage stores tiles by x index and then y index. setScroll stores the
 * position and requests a redraw. onDraw adds the tile offset to the scroll, draws the tile under
 * it, and when the position lies between tiles also draws the right or lower neighbour. In MOVE
 * mode the canvas is translated so neighbours slide in; in FADE mode every tile is drawn at the
 * same centred spot, and the neighbour's alpha grows with the fraction scrolled.
 */
package de.brilaro.cewe.applib.core.ui.task.startscreen.views.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.core.math.UtilMath;

import java.util.Collections;
import java.util.HashMap;

/**
 * Renders a background depending on scroll position
 */
public class ViewBackgroundiety extends View implements IViewBackgroundiety{

    private static final boolean DEBUG = false;
    private float mScrollX;
    private float mScrollY;
    private Paint mPaint;
    private Paint mPaintFix;
    private SwitchType mSwitchType = SwitchType.MOVE;
    private CWMCustomization mCustomization;
    /**
     * A missing column or row makes getTile return null, and the draw code then skips that tile.
     */
    private HashMap<Integer,HashMap<Integer,Tile>> mTiles; //keyed by tile x, then tile y
    private RectF mTmpRect;
    /**
     * Offset in whole tiles, added to the scroll as a multiple of the view size; e.g. offset 1
     * with width 1080 adds 1080 to the x scroll.
     */
    private int mTileOffsetX;
    private int mTileOffsetY;



    public ViewBackgroundiety(Context context, CWMCustomization cust) {
        super(context);
        // All drawing happens in onDraw, so the view must not be flagged as not drawing.
        setWillNotDraw(false);
        mCustomization = cust;
        mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        mPaint.setFilterBitmap(true);
        mPaintFix = new Paint(Paint.FILTER_BITMAP_FLAG);
        mTiles = new HashMap<>();
        mTmpRect = new RectF();
    }

    @Override
    public void destroy() {
        // Empties each column map and then the outer map, so later draws find no tiles and draw
        // nothing.
        for(HashMap<Integer,Tile> map : mTiles.values()) {
            map.clear();
        }
        mTiles.clear();
    }

    @Override
    public void setScroll(final float internalScrollX, final float internalScrollY){
        mScrollX = internalScrollX;
        mScrollY = internalScrollY;

        // Only stores the values; the tile choice is made again in onDraw.
        invalidate();
    }

    @Override
    public float getInternalScrollX(){
        return mScrollX;
    }

    @Override
    public float getInternalScrollY(){
        return mScrollY;
    }

    @Override
    public void setImage(final int idRes, final int offsetX, final int offsetY, final int numX, final int numY,
            boolean fixed) {

        // Only fixed tiles are handled, and other calls throw before anything is loaded.
        if(!fixed){
            throw new NotYetImplementedException();
        }


        // The resource is decoded as a GCD task, and tiles are added only in the completion
        // callback, so this method returns before the image can be drawn.
        GCD.submit("loading bg", () -> BitmapFactory.decodeResource(getResources(), idRes))
                .addCallback(new PostFutureCallback<Bitmap>() {
            @Override
            protected void onCompleted(Bitmap bmp) {
                // Every tile in the range shares the same bitmap and full-size source rect; e.g.
                // offsetX=1, numX=2, offsetY=0, numY=1 stores tiles (1,0) and (2,0).
                Rect r = new Rect(0,0,bmp.getWidth(), bmp.getHeight());
                for(int i = offsetX;i < (offsetX+numX);i++){
                    for(int j = offsetY;j < (offsetY+numY);j++){
                        addTile(bmp, r, i, j);
                    }
                }
                invalidate();
            }
        });
    }
    @Override
    public void setImage(final Bitmap bmp, final int offsetX, final int offsetY, final int numX, final int numY,
            boolean fixed) {

        if(!fixed){
            throw new NotYetImplementedException();
        }

        Rect r = new Rect(0,0,bmp.getWidth(), bmp.getHeight());
        for(int i = offsetX;i < (offsetX+numX);i++){
            for(int j = offsetY;j < (offsetY+numY);j++){
                addTile(bmp, r, i, j);
            }
        }
        invalidate();
    }

    /**
     * A tile already stored at (i,j) is replaced.
     */
    private Tile addTile(Bitmap bmp, Rect r, int i, int j) {
        Tile t = new Tile(bmp,r, i, j);
        HashMap<Integer, Tile> m = mTiles.get(i);
        if(m == null){
            m = new HashMap<>();
            mTiles.put(i, m);
        }
        m.put(j, t);
        return t;
    }

    private Tile getTile(int i, int j){
        HashMap<Integer, Tile> m = mTiles.get(i);
        if(m == null)return null;

        // A y index past the column falls back to the highest stored y; e.g. with keys 0..2,
        // j=5 reads key 2.
        if(!m.isEmpty()) {
            int maxJ = Collections.max(m.keySet());
            if(j > maxJ) j = maxJ; //fallback to last ressource
        }
        return m.get(j);
    }



    @Override
    public void setSwitchType(SwitchType type, final int fromTileX, final int fromTileY, int toTileX, int toTileY){
        throw new NotYetImplementedException();
    }
    @Override
    public void setSwitchType(SwitchType type){
        mSwitchType = type;
    }

    @Override
    public void setScaleMode(ScaleType type) {
        if(type== ScaleType.FIT_OUTSIDE) {
            //ok
        }else{
            throw new NotYetImplementedException();
        }
    }

    @Override
    public boolean setTileOffset(int offX, int offY) {
        // Returns false when nothing changed. The method does not call invalidate itself.
        if(offX==mTileOffsetX && offY == mTileOffsetY){
            return false;
        }
        mTileOffsetX = offX;
        mTileOffsetY = offY;
        return true;
    }

    @Override
    public int getTileOffsetX() {
        return mTileOffsetX;
    }
    @Override
    public int getTileOffsetY() {
        return mTileOffsetY;
    }

    @Override
    protected void onDraw(Canvas cv) {
        switch(mSwitchType){
            case MOVE:
                drawMove(cv);
                break;
            case FADE:
                drawFade(cv);
                break;
            default:
                break;
        }
    }

    private void drawFade(Canvas cv) {
        int w = getWidth();
        int h = getHeight();

        // Example: w=1000, mScrollX=1500, offset 0 gives i=1 and hrest=500.
        float scrollX = mScrollX + w * mTileOffsetX;
        float scrollY = mScrollY + h * mTileOffsetY;


        int i = (int) (scrollX / (float)w);
        int j = (int) (scrollY / (float)h);

        // The base tile is drawn with mPaintFix, whose alpha is never changed here, at the
        // centred, non-relocated position.
        drawTile(cv, i, j, mPaintFix, false);

        float hrest = scrollX % w;
        float vrest = scrollY % h;
        // The two fractions are summed; e.g. hrest 500 of width 1000 with vrest 0 gives alpha 127
        // for the neighbour.
        float factor2 = hrest / (float)w + vrest / (float)h;

        mPaint.setAlpha((int) (255 * (factor2) ));
        if(hrest > 0){
            drawTile(cv, i + 1, j, mPaint, false);

        }
        if(vrest > 0){
            drawTile(cv, i, j + 1, mPaint, false);
        }

    }

    private void drawMove(Canvas cv) {
        int w = getWidth();
        int h = getHeight();

        float scrollX = mScrollX + w * mTileOffsetX;
        float scrollY = mScrollY + h * mTileOffsetY;


        // As in drawFade and getBackgroundRect, the offset is already contained in scrollX.
        int i = (int) (scrollX / (float)w);
        int j = (int) (scrollY / (float)h);

        // Tiles are placed at i*w and j*h when relocated, so shifting by the negative scroll
        // brings the tile under the scroll into view.
        cv.translate(-scrollX, -scrollY);
        drawTile(cv, i, j, mPaint, true);

        // A neighbour is needed only when the position lies between two tiles.
        if(scrollX%w > 0){
            drawTile(cv, i + 1, j, mPaint, true);

        }
        if(scrollY%h > 0){
            drawTile(cv, i, j + 1, mPaint, true);
        }

    }

    private void drawTile(Canvas cv, int i, int j, Paint paint, boolean relocate) {
        Tile t = getTile(i, j);
        if(t==null) return;

        drawTile(cv, t, paint, relocate);
    }

    private void drawTile(Canvas cv, Tile t, Paint paint, boolean relocate) {

        RectF r =mTmpRect;
        // The shared mTmpRect is filled and then reused by each draw call instead of allocating a
        // new one.
        float scale = getBackgroundRect(r,t, relocate);



        Rect srcRect = new Rect(t.bmpRect);
        // Half of the amount by which the scaled height exceeds the view; e.g. a scaled height of
        // 2400 in a 2000 view gives 200.
        float excessHeight = (r.height() - getHeight())/2;

        //excess height bottom and top: crop the source rect accordingly
        if(excessHeight>0) {
            // When mCustomization is null or isCustKruidvat is true, top and bottom are each
            // cropped by half the excess in bitmap units. Otherwise only the top is cropped, by
            // the full excess. In both cases the destination top moves down by the excess.
            if(mCustomization==null || mCustomization.isCustKruidvat()){
                srcRect.top = (int)(srcRect.top+excessHeight/scale/2);
                srcRect.bottom = (int)(srcRect.bottom-excessHeight/scale/2);
                r.top += excessHeight;
            }else {
                srcRect.top = (int) (srcRect.top + excessHeight / scale);
                r.top += excessHeight;
            }
        }

        cv.drawBitmap(t.bmp, srcRect, r, paint);
    }

    public float getBackgroundRect(RectF r, Tile t, boolean relocate) {
        int w = getWidth();
        int h = getHeight();
        // Factor from UtilMath.fitOutside for the bitmap and view sizes; the scaled bitmap is then
        // centred in the view.
        float scale = UtilMath.fitOutside(t.bmp.getWidth(), t.bmp.getHeight(), w, h);
        float left;
        float top;
        int bmpWidth = t.bmp.getWidth();
        int bmpHeight = t.bmp.getHeight();

        if(relocate) {
            // With relocate, the tile index times the view size is added. Example: w=1000, bitmap
            // width 500, scale 2, tilePosX 2 gives left = 500 - 500 + 2000 = 2000. Note that w / 2
            // is integer division.
            left = w / 2 - bmpWidth * scale /2 + t.tilePosX * w;
            top = h / 2 - bmpHeight * scale /2  + t.tilePosY * h;
        }else{
            left = w / 2 - bmpWidth * scale /2;
            top = h / 2 - bmpHeight * scale /2;
        }
        r.set(left, top, left + bmpWidth * scale, top + bmpHeight * scale);
        return scale;
    }

    @Override
    public RectF getBackgroundRect() {
        RectF r = new RectF();
        int w = getWidth();
        int h = getHeight();

        float scrollX = mScrollX + w * mTileOffsetX;
        float scrollY = mScrollY + h * mTileOffsetY;

        int i = (int) (scrollX / (float)w);
        int j = (int) (scrollY / (float)h);

        Tile t = getTile(i, j);
        if(t==null) return r;

        getBackgroundRect(r, t, false);
        return r;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Pairs a bitmap and its source rect with the grid position that relocation uses.
     */
    private class Tile {

        public Tile(Bitmap bmp, Rect r, int tilePosX, int tilePosY) {
            this.bmp = bmp;
            bmpRect = r;
            this.tilePosX = tilePosX;
            this.tilePosY = tilePosY;
        }

        final int tilePosX;
        final int tilePosY;
        final Bitmap bmp;
        final Rect bmpRect;
    }
}
