/*
 * Lays out one scrolling wheel per adapter, side by side, and reports what the wheels select. Each
 * wheel is an inner scroll view that holds a vertical list. The wheel draws a fixed glass band
 * across its middle, snaps the item nearest the centre into that band once scrolling goes idle,
 * and passes clicks and settled changes to the outer group's two listeners, which all wheels
 * share. setAdapter or setMultipleAdapters fills the adapter-to-wheel map, and selectChildBy and
 * setGravity look up wheels in that map.
 */
package de.brilaro.android.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import de.brilaro.android.core.ui.Tileable;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.mvw.modlay.MLListVert;
import de.brilaro.android.core.ui.mvw.modstate.MCSHClicked;
import de.brilaro.android.core.ui.mvw.modstate.MCSHPressed;
import de.brilaro.android.core.ui.mvw.views.MGestureEventHandler;
import de.brilaro.android.core.ui.mvw.views.MVListVert;
import de.brilaro.android.core.ui.mvw.views.MVScrollView;

import java.util.HashMap;
import java.util.Map;

import std.Optional;

public class MVW_Wheelspinner extends ViewGroup
{


	/**
	 * Children sit in one row from x 0, each at its measured size, and all share the top edge. The
	 * bounds passed in are not used.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		/* lay out the views side by side using their measured size. */
		int count = getChildCount();
		int leftPos = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);

			int minwidth = child.getMeasuredWidth();
			int minheight = child.getMeasuredHeight();

			child.layout(leftPos, 0, leftPos + minwidth, 0 + minheight);
			leftPos += minwidth;
		}

	}

	public void setAdapter(Adapter adapter)
	{
		// A new map replaces the old one, and the spinner views added before are removed with it.
		mWheelspinners = new HashMap<Adapter, MVW_Wheelspinner.Wheelspinner>();
		this.removeAllViews();
		Wheelspinner wheelspinner = new Wheelspinner(getContext());
		mWheelspinners.put(adapter, wheelspinner);
		wheelspinner.setAdapter(adapter);
		this.addView(wheelspinner);
	}

	/**
	 * Called once per settled change, about 200 ms after the wheel goes idle. fromUser is true
	 * when the change followed a touch rather than selectChild.
	 */
	public interface OnItemChangedListener
	{
		void onItemChanged(Adapter adapter , int position , boolean fromUser);
	}

	/**
	 * Read by every inner wheel when its delayed change report runs.
	 */
	private OnItemChangedListener mOnItemChangedListener;

	public interface OnItemClickedListener
	{
		void onItemClicked(Adapter adapter , int position);
		/**
		 * Fired instead of onItemClicked when the tapped item is already the current one. In that
		 * case the wheel does not scroll.
		 */
		void onSelectedItemClicked(Adapter adapter , int position);

	}

	private OnItemClickedListener mOnItemClickedListener;


	public void setOnItemClickedListener(OnItemClickedListener l)
	{
		this.mOnItemClickedListener = l;
	}

	public void setOnItemChangedListener(OnItemChangedListener l)
	{
		this.mOnItemChangedListener = l;
	}

	/**
	 * Wheels are added in array order, so the first adapter gets the leftmost wheel. The map is
	 * keyed by the adapters' own equals and hashCode, so two equal adapters keep only the last
	 * wheel in the map, although both wheels are still added as views.
	 */
	public void setMultipleAdapters(Adapter[] adapters)
	{
		mWheelspinners = new HashMap<Adapter, MVW_Wheelspinner.Wheelspinner>();
		this.removeAllViews();
		for (int i = 0; i < adapters.length; ++i) {
			Wheelspinner wheelspinner = new Wheelspinner(getContext());
			mWheelspinners.put(adapters[i], wheelspinner);
			wheelspinner.setAdapter(adapters[i]);
			this.addView(wheelspinner);
		}
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
		int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);


		int maxHeight = 0;
		int childCount = getChildCount();
		int totalWidth = 0;

		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			// Each child may use up to the full width. The first pass collects the children's
			// natural widths and the tallest height.
			child.measure(MeasureSpec.makeMeasureSpec(specSizeWidth, MeasureSpec.AT_MOST), heightMeasureSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
			totalWidth += child.getMeasuredWidth();
		}


		//fill
		if (specModeWidth == MeasureSpec.EXACTLY) {
			if (totalWidth < specSizeWidth) {
				// Widths are scaled by a common factor to fill an exact width. For example, a 300
				// px spec with children 100 and 50 wide gives a factor of 2.0, so they are
				// remeasured at 200 and 100. The int cast can leave the total a few pixels short.
				float rel = (float) specSizeWidth / (float) totalWidth;
				totalWidth = 0;
				for (int i = 0; i < childCount; i++) {
					View child = getChildAt(i);
					child.measure(MeasureSpec.makeMeasureSpec((int) (child.getMeasuredWidth() * rel), MeasureSpec.EXACTLY),
							heightMeasureSpec);
					totalWidth += child.getMeasuredWidth();
				}
			}
		}

		setMeasuredDimension(totalWidth, maxHeight);
	}

	/**
	 * Does nothing before an adapter is set, because the map is still null.
	 */
	public void setGravity(int gravity)
	{
		if (mWheelspinners != null) {
			for (Map.Entry<Adapter, Wheelspinner> entry : mWheelspinners.entrySet()) {
				entry.getValue().setGravity(gravity);
			}
		}
	}

	public void selectChildBy(Adapter adapter , int position)
	{
		Wheelspinner wSpinner = mWheelspinners.get(adapter);
		if (wSpinner == null)
			return;
		// Only the upper bound is checked here. An adapter with no registered wheel is ignored
		// silently.
		if (position >= adapter.getCount())
			throw new IndexOutOfBoundsException("position " + position + " isn't in adapter with count of "
					+ adapter.getCount());
		wSpinner.selectChild(position);
	}

	private HashMap<Adapter, Wheelspinner> mWheelspinners;


	/**
	 * Kept here because the inner wheels read it in their own onMeasure to widen their width spec.
	 */
	private int mMinimumWidth = 0;

	@Override
	public void setMinimumWidth(int minWidth)
	{
		super.setMinimumWidth(minWidth);
		mMinimumWidth = minWidth;
	}

	public MVW_Wheelspinner(Context context)
	{
		super(context);
	}

	private class Wheelspinner extends MVScrollView
	{

		private MVListVert mMVG;
		private MGestureEventHandler mGestureEventHandler;
		private Runnable mRunOnChangedItem;
		/**
		 * Position last passed to the change listener. TD_onIdle compares against it so that each
		 * change is reported only once.
		 */
		private Integer mPositionLast;
		private Integer mPositionCurrent;
		/**
		 * A target set by code that layout passes and idle snapping keep steering back to. A touch
		 * down, or reaching the target in snapToChild, clears it.
		 */
		private Integer mPositionWanted;
		/**
		 * True from a touch down until the next selectChild. It is passed along as fromUser in
		 * change reports.
		 */
		private boolean mFromUser = false;

		private final int STANDARD_HEIGHT = UIProperties.dipToPix(204);

		public Wheelspinner(Context context)
		{
			super(context);
		}


		private int mGlassHeight;
		private Paint mCustomSideDecorPaint;
		private int mCustomSideDecorWidth;
		private Bitmap mCustomBmpGlass;
		private Bitmap mBmpShadowTop;
		private Bitmap mBmpShadowBot;
		private Drawable mDrwShadowInner;

		@Override
		public void init()
		{
			super.init();

			this.setWillNotDraw(false);

			final Context context = getContext();

			setPadding(UIProperties.dipToPix(10), 0, UIProperties.dipToPix(10), 0);

			mGlassHeight = UIProperties.dipToPix(48);
			mMVG = new MVListVert(context) {

				@Override
				protected void onDatasetChanged()
				{
					super.onDatasetChanged();
					checkSelectedPosition();
				}

				@Override
				protected void onDatasetInvalidated()
				{
					super.onDatasetInvalidated();
				}

				private void checkSelectedPosition()
				{
					// Posted so that the selection check runs after the list has rebuilt its
					// children for the new data.
					post(new Runnable() {
						public void run()
						{
							// A data change can leave the selection past the new end, so it is
							// clamped to the last index; an empty adapter has nothing to select.
							// This runs posted so the list has updated its children first.
							if (getPositionOfSelectedChild() != null)
								Wheelspinner.this.selectChild(Math.min(getPositionOfSelectedChild(),
										Wheelspinner.this.mMVG.getAdapter().getCount() - 1));
						}
					});
				}
			};
			addView(mMVG.getViewGroup());
			final MCSHPressed pressedHandler = new MCSHPressed(mMVG);
			mMVG.addChildrenStateHandler(pressedHandler);
			mGestureEventHandler = new MGestureEventHandler(getContext());

			mGestureEventHandler.registerGestureListener(pressedHandler);

			MCSHClicked clickedHandler = new MCSHClicked(mMVG, pressedHandler);
			mMVG.addChildrenStateHandler(clickedHandler);
			mGestureEventHandler.registerGestureListener(clickedHandler);

			clickedHandler.registerListner(new MCSHClicked.MCSHClickedListener() {
				public void onClicked(View view, int mIndex)
				{
					// Tapping the current item only notifies the listener. Tapping any other item
					// also scrolls that item into the centre band.
					if (mPositionCurrent != null && mIndex == mPositionCurrent) {
						if (mOnItemClickedListener != null) {
							mOnItemClickedListener.onSelectedItemClicked(mMVG.getAdapter(), mIndex);
						}
					}
					else {
						if (mOnItemClickedListener != null) {
							mOnItemClickedListener.onItemClicked(mMVG.getAdapter(), mIndex);
						}
						snapToChild(view);
					}

				}
			});

			final Resources res = context.getResources();
			mBmpShadowTop = BitmapFactory.decodeResource(res, R.drawable.wheelspinner_shadow_top);
			mBmpShadowBot = BitmapFactory.decodeResource(res, R.drawable.wheelspinner_shadow_bottom);
			mDrwShadowInner = res.getDrawable(R.drawable.wheelspinner_inner_shadow);

			mCustomSideDecorPaint = new Paint();
			mCustomSideDecorPaint.setColor(0xFFC00010);
			mCustomSideDecorWidth = UIProperties.dipToPix(5);
			mCustomBmpGlass = BitmapFactory.decodeResource(res, R.drawable.wheelspinner_glass);
		}

		@Override
		public void draw(Canvas canvas)
		{
			final int width = this.getWidth();
			final int height = this.getHeight();

			// The white fill goes first and the list content second. The decorations are then
			// drawn on top.
			canvas.drawColor(0xFFFFFFFF);
			super.draw(canvas);

			// The glass band is centred vertically. For example, a height of 200 and a glass of 48
			// give top 76 and bot 124.
			final int top = (height / 2) - (mGlassHeight / 2);
			final int bot = top + mGlassHeight;

			canvas.save();
			// Translating by the scroll offset pins the side bar, the shadows and the glass to the
			// visible area while the list scrolls beneath them.
			canvas.translate(0, getScrollY());
			canvas.drawRect(0, 0, mCustomSideDecorWidth, height, mCustomSideDecorPaint);
			Tileable.tileHorSloppyStretchVer(mBmpShadowTop, canvas, 0, 0, width, top, null);
			Tileable.tileHorSloppyStretchVer(mBmpShadowBot, canvas, 0, bot, width, height, null);

			mDrwShadowInner.setBounds(0, 0, width, height);
			mDrwShadowInner.draw(canvas);

			Tileable.tileHorSloppyStretchVer(mCustomBmpGlass, canvas, 0, top, width, bot, null);

			canvas.restore();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh)
		{
			super.onSizeChanged(w, h, oldw, oldh);
			int x = getScrollX();
			int y = getScrollY();
			// Tells the list which area is visible, in scroll coordinates, so it can decide which
			// item views to create.
			mMVG.setViewRect(x, y, x + w, y + h, 1f);
		}

		@Override
		public void setLayoutParams(android.view.ViewGroup.LayoutParams params)
		{
			mMVG.setLayoutParams(params);
			super.setLayoutParams(params);
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt)
		{
			super.onScrollChanged(l, t, oldl, oldt);

			if (l != oldl || t != oldt) {
				int width = getWidth();
				int height = getHeight();
				// Width and height are unchanged, so only the visible window moves.
				mMVG.setViewRect(l, t, l + width, t + height, 1f);
			}
		}

		public void setGravity(int gravity)
		{
			mMVG.setGravity(gravity);
		}

		public Adapter getAdapter()
		{
			return mMVG.getAdapter();
		}

		public void setAdapter(Adapter adapter)
		{
			mMVG.setAdapter(adapter);
		}


		private View getChildClosestToCenter()
		{
			final int childCount = mMVG.getChildCount();
			final int centerY = (getHeight() / 2);
			View closest = null;
			int closestDst = Integer.MAX_VALUE;
			for (int i = 0; i < childCount; ++i) {
				final View child = mMVG.getChildAt(i);
				// The child centre is converted from content coordinates to view coordinates by
				// subtracting the scroll. Because the test is strict, a tie keeps the earlier
				// child. The method returns null when the list has no children.
				final int childCenterY = child.getTop() + child.getHeight() / 2 - getScrollY();
				final int diff = Math.abs(childCenterY - centerY);
				if (diff < closestDst) {
					closest = child;
					closestDst = diff;
				}
			}
			return closest;
		}

		private Optional<Integer> getTopOfChildByPosition(int position)
		{

			// Item views are looked up by an id equal to their position.
			View view = mMVG.findViewById(position);


			int scrollY = 0;
			if (view != null) {
				// This is the scroll offset that centres the item. For example, a top of 300, a
				// height of 40 and a view height of 200 give 300 - 100 + 20 = 220.
				scrollY = view.getTop() - getMeasuredHeight() / 2 + view.getMeasuredHeight() / 2;
			}
			else {
				//these steps are needed, if the view wasn't added to the viewgroup before.
				MLListVert currentLayout = (MLListVert) mMVG.getLayoutCurrent();


				Optional<Integer> optItemTop = currentLayout.getSpecificItemTop(position);
				if (!optItemTop.isPresent())
					return Optional.none();
				Optional<Integer> optItemHeight = currentLayout.getSpecificItemHeight(position);
				if (!optItemHeight.isPresent())
					return Optional.none();
				int itemTop = optItemTop.get() - getMeasuredHeight() / 2;
				int itemHeight = optItemHeight.get();

				scrollY = itemTop + itemHeight / 2;
			}

			return Optional.some(scrollY);
		}

		public boolean selectChild(final int position)
		{
			// The target is stored before the size check, so a call made before measuring still
			// applies later through onLayout.
			mPositionWanted = position;
			mPositionCurrent = position;
			mFromUser = false;
			try {
				// A height under 5 px is treated as not yet measured. The false result makes
				// onLayout request another layout pass.
				if (getMeasuredHeight() < 5)
					return false;
				Optional<Integer> optTop = getTopOfChildByPosition(position);
				if (optTop.isPresent()) {
					int scrollY = optTop.get();
					snapTo(0, -scrollY, false);
				}
				// Returns true even when no offset was found, because the target is kept and
				// retried on the next layout.
				return true;
			} catch (ArrayIndexOutOfBoundsException e) {
				return false;
			}
		}

		public Integer getPositionOfSelectedChild()
		{
			if (getAdapter() == null || getAdapter().isEmpty())
				return null;
			// A wheel with data but no selection yet reports position 0.
			if (mPositionCurrent == null)
				return 0;
			return mPositionCurrent;
		}

		private void snapToChild(View child)
		{
			final Integer newSelected = mMVG.getViewPositionByItemId(child.getId());
			mPositionCurrent = newSelected;

			// While a code-set target is pending, idle snapping scrolls back to that target
			// instead of settling on the nearest child.
			if (mPositionWanted != null && !mPositionWanted.equals(newSelected)) {

				Optional<Integer> optTop = getTopOfChildByPosition(mPositionWanted);
				if (optTop.isPresent()) {
					int scrollY = optTop.get();
					snapTo(0, -scrollY, false);
				}

			}
			else {
				mPositionWanted = null;
				final int dX = 0;
				// This is the scroll delta that brings the child centre to the view centre. For
				// example, a top of 300, a height of 40 and a view height of 200 give -300 - 20 +
				// 100 = -220.
				final int dY = -child.getTop() - child.getHeight() / 2 + getHeight() / 2;

				snapTo(dX, dY);
			}
		}


		@Override
		public void TD_onIdle()
		{
			super.TD_onIdle();
			final View child = getChildClosestToCenter();
			if (child == null)
				return;

			snapToChild(child);

			// The test also counts a change to or from null. Any pending report is cancelled and
			// posted again, so a fast series of changes produces one call. That call reads
			// mPositionCurrent when it runs, so it reports the latest position.
			if (mPositionCurrent == null ? mPositionLast != null : !mPositionCurrent.equals(mPositionLast)) {
				if (mRunOnChangedItem != null) {
					removeCallbacks(mRunOnChangedItem);
				}
				postDelayed(mRunOnChangedItem = new Runnable() {
					public void run()
					{
						mRunOnChangedItem = null;
						if (mOnItemChangedListener != null) {
							mOnItemChangedListener.onItemChanged(getAdapter(), mPositionCurrent, mFromUser);
						}

					}
				}, 200);
				// Updated at once, not when the delayed report runs, so a later idle with the same
				// position does not post again.
				mPositionLast = mPositionCurrent;
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			int specMode = MeasureSpec.getMode(heightMeasureSpec);
			int height = 0;
			// A height that is not exact becomes exactly 204 dip. The width keeps its mode but is
			// raised to at least the outer group's minimum width.
			if (specMode != MeasureSpec.EXACTLY) {
				height = STANDARD_HEIGHT;
				height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			}
			else {
				height = heightMeasureSpec;
			}

			super.onMeasure(
					MeasureSpec.makeMeasureSpec(Math.max(MeasureSpec.getSize(widthMeasureSpec), mMinimumWidth),
							MeasureSpec.getMode(widthMeasureSpec)), height);


			// Half the height of padding above and below lets the first and last items scroll all
			// the way into the centre band.
			int newYScrollPadding = getMeasuredHeight() / 2;
			setScrollPadding(0, newYScrollPadding, 0, newYScrollPadding);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b)
		{
			super.onLayout(changed, l, t, r, b);

			// Layout passes keep retrying the pending target until selectChild succeeds.
			if (mPositionWanted != null) {
				if (!selectChild(mPositionWanted))
					requestLayout();
			}

		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev)
		{
			// Every touch is taken from the children, so taps reach items only through the gesture
			// handler's click logic.
			return true;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			boolean eventConsumed = false;

			// Stops parent views from taking over the gesture once this wheel has received it.
			requestDisallowInterceptTouchEvent(true);

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mFromUser = true;
				mPositionWanted = null;
			}

			// The non-short-circuit OR ensures that both the gesture handler and the scroll view
			// see every event.
			eventConsumed |= mGestureEventHandler.onTouchEvent(event);
			eventConsumed |= super.onTouchEvent(event);

			return eventConsumed;
		}
	}

}
