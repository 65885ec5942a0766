/*
 * Draws a centred row of page dots, one for each group reported by the project navigation. The
 * current group's dot is white, the others are light grey, and the cover group's dot is drawn as a
 * square. setGrpId and onSizeChanged both re-read the group count and recompute spacing from the
 * measured width. onDraw only reads the spacing, span and indexes they leave behind.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.wdyppm.v1.GroupId;

import java.util.List;

public class ViewNavPage extends View
{
    private final UIS_Editor.IProjectNavigation    mPrjNav;
    private       Paint                            mPaintPageDot;
    private       Paint                            mPaintPageDotActive;
    private       int                              mDotRadius;
    private       int                              mDotCount;
    private       float                            mDotDistance;
    private final int                              mMaxDotDistance;
    private       int                              mDotActive;
    private       int                              mDotCover;
    private       float                            mWidth;

    public ViewNavPage(Context context, UIS_Editor.IProjectNavigation prjNav)
    {
        super(context);
        setWillNotDraw(false);
        mPrjNav = prjNav;

        mPaintPageDot = new Paint();
        mPaintPageDot.setColor(0xffc0c0c0);
        mPaintPageDotActive = new Paint();
        mPaintPageDotActive.setColor(0xffffffff);
        mDotRadius = UIProperties.dipToPix(5);
        mMaxDotDistance = UIProperties.dipToPix(30);
        mDotCount = 0;
    }

    private void setDotCount(int dotCount)
    {
        mDotCount = dotCount;
        // Spacing is the usable width (measured width less one dot diameter) split evenly over the
        // dots, capped at mMaxDotDistance; e.g. width 200, radius 10 and 5 dots give 180 / 5 = 36
        // when the cap is larger.
        mDotDistance = Math.min(mMaxDotDistance, (float) (getMeasuredWidth() - mDotRadius * 2) / mDotCount);
        // Total span of the row, which onDraw uses for centring: 36 * 5 + 20 = 200 in the example
        // above.
        mWidth = (mDotDistance * mDotCount) + mDotRadius * 2;
    }

    public void setGrpId(GroupId grpId)
    {
        setDotCount(mPrjNav.getGroupCount());
        mDotActive = getGrpIndex(grpId);
        // -1 matches no loop index in onDraw, so no square is drawn when the project has no cover
        // group.
        mDotCover = -1;
        GroupId grpIdCover = mPrjNav.getGroupIdCover();
        if (grpIdCover != null)
            mDotCover = getGrpIndex(grpIdCover);
        invalidate();
    }

    private int getGrpIndex(GroupId grpId)
    {
        // Matching below is by reference, not equals; a null id, a null list or an id not found
        // all fall back to index 0, the first dot.
        if (grpId == null)
        {
            return 0;
        }
        List<GroupId> ids = mPrjNav.getGroupIdsOrdered();
        if (ids != null)
        {
            for (int i = 0; i < ids.size(); i++)
            {
                if (ids.get(i) == grpId)
                {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Each dot sits in the middle of its own slot of width mDotDistance; continuing the
        // example, 100 - 100 + 10 + 18 = 28, so the dots land at 28, 64, 100, 136 and 172,
        // symmetric about 100.
        float startX = getMeasuredWidth() / 2 - mWidth / 2 + mDotRadius + mDotDistance / 2;
        float startY = mDotRadius;
        Paint p;
        float x = startX;
        float y = startY;
        for (int i = 0; i < mDotCount; i++)
        {
            if (mDotCover == i)
            {
                p = i == mDotActive ? mPaintPageDotActive : mPaintPageDot;
                canvas.drawRect(x - mDotRadius, y - mDotRadius, x + mDotRadius, y + mDotRadius, p);
            }
            else
            {
                p = i == mDotActive ? mPaintPageDotActive : mPaintPageDot;
                canvas.drawCircle(x, y, mDotRadius, p);
            }
            x += mDotDistance;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Height is always one dot diameter, whatever the height spec; the width takes the spec's
        // size regardless of its mode.
        int h = mDotRadius * 2;
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Spacing depends on the measured width, so it must be recomputed whenever the size
        // changes, not only when the group changes.
        setDotCount(mPrjNav.getGroupCount());
    }

    public int getSolidHeight()
    {
        return mDotRadius * 2;
    }


}
