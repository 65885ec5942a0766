package de.brilaro.android.core.ui.dnd;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import de.brilaro.core.log.Log;

/**
 * This class encapsulates the view displayed during a drag. It will be
 * automatically added and laid out under the pointer. To follow the finger
 * more precisely you should call {@link #setOffsetX(int)} or
 * {@link #setOffset(int, int)} to tell where the hand is located.
 * 
 */
public class DnDViewLayer extends ViewGroup implements DragSourceListener
{
	/**
	 * Enables debug code
	 */
	private static boolean DEBUG = false;
	/**
	 * X-Coords
	 */
	private int mX;
	/**
	 * Y-Coords
	 */
	private int mY;
	/**
	 * This offsets the cross center position
	 */
	private int mOffsetX;
	/**
	 * This offsets the cross center position
	 */
	private int mOffsetY;
	/**
	 * The current dnd view
	 */
	private DnDView mDnD;

	public DnDViewLayer(Context context)
	{
		super(context);
		setWillNotDraw(false);

	}

	@Override
	public void dragStart(DnDEvent dnDEvent)
	{
		// The previous preview is detached first, so only one child exists at a time.
		if (mDnD != null)
		{
			mDnD.clearAnimation();
			removeAllViews();
			mDnD = null;
		}

		mDnD = dnDEvent.getTransferable().getDnDView();
		if (mDnD == null)
		{
			return;
		}
		// a view which already has a parent can not be added again
		if (mDnD.getParent() != null)
		{
			return;
		}
		// A measure of 0,0 is UNSPECIFIED in both directions, so the view picks its own size.
		mDnD.measure(0, 0);
		// Zero is View.VISIBLE; dragDropEnd sets GONE.
		mDnD.setVisibility(0);
		mDnD.switchState(0, false);
		addView(mDnD);
		setCoordinates(dnDEvent);
		layoutDnD();
		invalidate();
	}

	private void setCoordinates(DnDEvent event)
	{
		// Coordinates are in this layer's space, assuming it gets the same motion events as the
		// context.
		mX = (int) event.getMotionEvent().getX() + mOffsetX;
		mY = (int) event.getMotionEvent().getY() + mOffsetY;
		if (DEBUG)
		{
			Log.d(DnDViewLayer.class, "### setCoordinates, x: "
					+ event.getMotionEvent().getX() + " y: "
					+ event.getMotionEvent().getY() + " mOffsetX: " + mOffsetX
					+ " mOffsetY: " + mOffsetY);
		}
	}

	public void setOffset(int offsetX, int offsetY)
	{
		mOffsetX = offsetX;
		mOffsetY = offsetY;
	}

	public void setOffsetX(int offsetX)
	{
		mOffsetX = offsetX;
	}
	

	@Override
	public void onDrag(DnDEvent dnDEvent)
	{
		setCoordinates(dnDEvent);
		layoutDnD();
		invalidate();
	}

	@Override
	public void dragDropEnd(DnDEvent dnDEvent)
	{
		if (mDnD == null)
		{
			return;
		}
		mDnD.switchState(dnDEvent.wasDropSuccessful() ? 3 : 4, false);
		// The view is hidden immediately; DnDViewSimple keeps drawing while its shrink animation
		// runs.
		mDnD.setVisibility(View.GONE);
		setCoordinates(dnDEvent);
		layoutDnD();
		invalidate();
	}

	@Override
	public void dragEnter(DnDEvent dnDEvent)
	{
		if (mDnD == null)
		{
			return;
		}
		mDnD.switchState(2, false);
	}

	@Override
	public void dragExit(DnDEvent dnDEvent)
	{
		if (mDnD == null)
		{
			return;
		}
		mDnD.switchState(1, false);
	}

	@Override
	public void dragOver(DnDEvent dnDEvent)
	{
	}

	@Override
	public void dragDropRejected(DnDEvent dnDEvent)
	{
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		layoutDnD();
	}

	private void layoutDnD()
	{
		if (mDnD == null)
		{
			return;
		}
		// The preview is centered on the offset pointer; for example, with mX 100 and width 40,
		// left is 80.
		int left = mX - mDnD.getMeasuredWidth() / 2;
		int top = mY - mDnD.getMeasuredHeight() / 2;
		if (DEBUG)
		{
			Log.d(DnDViewLayer.class, "### left: " + left + " top: " + top
					+ " mx: " + mX + " my: " + mY);
		}

		mDnD.layout(left, top, left + mDnD.getMeasuredWidth(), top
				+ mDnD.getMeasuredHeight());
	}

}
