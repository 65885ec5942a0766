/*
 * Builds the editor's navigation bar: a previous button on the left, a next button on the right
 * and a ViewNavPage dot row between them, all resting on the bottom padding edge. Button clicks
 * are forwarded to the ListenerNavBar set through setListener, and setGroupId passes the current
 * group on to the dot row. The bar starts hidden and is toggled through show and hide. Most other
 * IViewNavigation callbacks are accepted but do nothing here.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brilaro.wdg.RectF;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IGroupPreviewEngine;
import de.brilaro.cewe.wdyppm.v1.GroupId;

public class ViewNavigation extends ViewGroup implements IViewNavigation
{
    /**
     * Kept here instead of being registered with View, so that dispatchTouchEvent can offer every
     * event to it before the child buttons see it.
     */
    private       View.OnTouchListener mTouchListener;
    private       Button               mBtnPrev;
    private       Button               mBtnNext;
    private       ViewNavPage          mViewNavPage;
    private       int                  mBtnSize;
    private boolean mRespectInLayout = true;
    private ListenerNavBar mListener;
    private boolean mPageDotsVisible = true;

    public ViewNavigation(Context context, UIS_Editor.IProjectNavigation prjNavigation)
    {
        super(context);
        int pad = UIProperties.GetPadding();
        setPadding(pad, pad, pad, pad);
        mBtnSize = UIProperties.dipToPix(40);

        mBtnPrev = new Button(context);
        mBtnPrev.setBackgroundResource(R.drawable.btn_prev);
        mBtnPrev.setOnClickListener((View v) ->
        {
            // Clicks that arrive before a listener is set are dropped.
            if (mListener != null)
            {
                mListener.onPrev();
            }
        });
        addView(mBtnPrev);

        mBtnNext = new Button(context);
        mBtnNext.setBackgroundResource(R.drawable.btn_next);
        mBtnNext.setOnClickListener((View v) ->
        {
            if (mListener != null)
            {
                mListener.onNext();
            }
        });
        addView(mBtnNext);

        mViewNavPage = new ViewNavPage(context, prjNavigation);
        addView(mViewNavPage);
        setFocusableInTouchMode(false);
        // Starts hidden; callers reveal it with show().
        setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // If the listener consumes the event, the buttons and dot row never receive it; otherwise
        // normal dispatch to the children continues.
        if (mTouchListener != null && mTouchListener.onTouch(this, ev))
        {
            return true;
        }
        else
        {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void setOnTouchListener(OnTouchListener l)
    {
        mTouchListener = l;
    }

    @Override
    public void setListener(ListenerNavBar l)
    {
        mListener = l;
    }

    @Override
    public void onGroupAdded(GroupId grpId)
    {
        // nothing to do
    }

    @Override
    public void onGroupRemoved(GroupId grpId)
    {

    }

    @Override
    public void updateGroupState(GroupId grpId)
    {
        // nothing to do
    }

    @Override
    public void updateAllGroupStates()
    {
        // nothing to do
    }

    @Override
    public void enableDnDMode()
    {
        // nothing to do
    }

    @Override
    public void disableDnDMode()
    {
        // nothing to do
    }

    @Override
    public void setPreviewEngine(IGroupPreviewEngine prevEngine)
    {
        // nothing to do
    }

    @Override
    public void setStartOfViewTools(int startY)
    {
        // nothing to do
    }

    @Override
    public void setGroupId(GroupId grpId)
    {
        mViewNavPage.setGrpId(grpId);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        int x = getPaddingLeft();
        // Both buttons share one top edge so their bottoms rest on the bottom padding; onMeasure
        // gives both the same exact size, so either button's height yields the same bounds.
        int y = h - mBtnPrev.getMeasuredHeight() - getPaddingBottom();
        mBtnPrev.layout(x, y, x + mBtnPrev.getMeasuredWidth(), y + mBtnNext.getMeasuredHeight());

        x = w - getPaddingRight() - mBtnNext.getMeasuredWidth();
        mBtnNext.layout(x, y, x + mBtnNext.getMeasuredWidth(), y + mBtnNext.getMeasuredHeight());

        // The dot row starts one margin after the previous button and is bottom-aligned on its
        // own, because it is only one dot diameter tall, shorter than the buttons.
        x = getPaddingLeft() + mBtnPrev.getMeasuredWidth() + UIProperties.GetMargin();
        y = h - mViewNavPage.getMeasuredHeight() - getPaddingBottom();
        mViewNavPage.layout(x, y, x + mViewNavPage.getMeasuredWidth(), y + mViewNavPage
                .getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);

        // Both buttons are forced to an exact square of mBtnSize.
        int mspec = MeasureSpec.makeMeasureSpec(mBtnSize, MeasureSpec.EXACTLY);

        mBtnPrev.measure(mspec, mspec);
        mBtnNext.measure(mspec, mspec);

        // The dot row gets whatever width remains after both paddings, both buttons and one margin
        // on each side of the row; e.g. 1080 - 16 - 120 - 16 - 16 - 120 - 16 = 776 with 16 px
        // paddings and margins and 120 px buttons.
        int pgwidth = w - getPaddingLeft() - mBtnPrev.getMeasuredWidth() - UIProperties.GetMargin
                () - UIProperties.GetMargin() - mBtnNext.getMeasuredWidth() - getPaddingRight();
        // The height spec is passed on unchanged, but ViewNavPage ignores it and measures one dot
        // diameter.
        mViewNavPage.measure(MeasureSpec.makeMeasureSpec(pgwidth, MeasureSpec.EXACTLY),
                heightMeasureSpec);

        // Bar height comes from the buttons plus vertical padding; the shorter dot row does not
        // affect it.
        int h = mBtnPrev.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(w, h);
    }

    @Override
    public int getSolidHeight()
    {
        // Unlike the measured height, this counts only the dot row inside the padding, not the
        // taller buttons.
        return getPaddingTop() + getPaddingBottom() + mViewNavPage.getSolidHeight();
    }

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
    }

    @Override
    public void show()
    {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void hide()
    {
        setVisibility(View.GONE);
    }

    @Override
    public boolean isVisible()
    {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void destroy()
    {
        // nothing to do at all
    }

    @Override
    public View getView()
    {
        return this;
    }

    @Override
    public boolean getRespectInLayout()
    {
        return mRespectInLayout;
    }

    @Override
    public void setRespectInLayout(boolean doRespect)
    {
        mRespectInLayout = doRespect;
    }

    @Override
    public void setPageDotsVisible(boolean visible)
    {
        if (!visible)
        {
            // Only the dot row is hidden; the prev and next buttons stay as they are.
            mViewNavPage.setVisibility(View.GONE);
        }
        else
        {
            mViewNavPage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RectF getViewRectOfNavElement(GroupId grpId)
    {
        // This bar keeps no per-group element rectangles, so every group yields null.
        return null;
    }
}
