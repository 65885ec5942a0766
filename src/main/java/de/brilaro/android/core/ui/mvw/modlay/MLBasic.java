/*
 * Provides the shared base for layouts that place a ModularViewGroup's children themselves. The
 * base tracks the viewport rectangle, padding, gravity and a two-way map between view ids and item
 * positions. The group feeds in the viewport through setViewRect and layout passes through layout.
 * Both go through doLayout, which calls the subclass's layoutNormal. Layout errors are logged and
 * turned into a dataset invalidation. relayout either reports a size change to the group or
 * removes every child and lays them out again. A composite listener forwards layout events to an
 * internal and an external listener.
 */
package de.brilaro.android.core.ui.mvw.modlay;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import de.brilaro.android.core.ui.mvw.views.ModularLayoutParams;
import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;
import de.brilaro.core.log.Log;

import java.util.HashMap;

/**
 * Extend from this class if the given model can layout itself
 */
public abstract class MLBasic<LayoutParams extends ModularLayoutParams> implements ModularLayout<LayoutParams> {
	protected final ModularViewGroup mMVG;
	protected final ViewGroup mVG;
	/**
	 * Maps a view id to the item position it was last bound to; filled by setPos and emptied only
	 * by clear.
	 */
	private final HashMap<Integer, Integer> mItemPositions;
	/**
	 * Reverse map from item position to view id; a view reused at another position leaves its old
	 * position entry here until clear.
	 */
	private final HashMap<Integer, Integer> mItemIds;

	/**
	 * Current viewport bounds, which layout may shift.
	 */
	protected int mLeft;
	protected int mRight;
	protected int mTop;
	protected int mBottom;
	/**
	 * Bounds from the last setViewRect call; layout starts again from these, so repeated layout
	 * calls do not add their shifts together.
	 */
	protected int mLeftLast;
	protected int mRightLast;
	protected int mTopLast;
	protected int mBottomLast;
	protected float mZ;
	protected int mPaddingLeft;
	protected int mPaddingTop;
	protected int mPaddingRight;
	protected int mPaddingBottom;

	private int[] mSupportedGravityModes;

	/**
	 * Only mode 0 is dispatched by doLayout; any other value makes layout do nothing.
	 */
	private int mLayoutMode = 0;
	protected int mGravity = 0;
	/**
	 * Set by a subclass when child sizes differ from the computed ones, so the next relayout
	 * notifies the group instead of re-adding children.
	 */
	protected boolean mSizedChanged = false;
	private LayoutListener mLayoutListenerInternal;

	protected OnAddViewListener mOnAddViewListener;

	private LayoutListener mLayoutListenerExternal;

	/**
	 * Composite listener handed to subclasses; it always forwards to the internal listener first
	 * and then to the external one, skipping either when it is null.
	 */
	protected LayoutListener mLayoutListener;

	public MLBasic(final ModularViewGroup mvg) {
		mMVG = mvg;
		mVG = mMVG.getViewGroup();
		mItemPositions = new HashMap<Integer, Integer>();
		mItemIds = new HashMap<Integer, Integer>();

		mLayoutListener = new LayoutListener() {

			@Override
			public void onLayoutFilled() {
				if (mLayoutListenerInternal != null) {
					mLayoutListenerInternal.onLayoutFilled();
				}
				if (mLayoutListenerExternal != null) {
					mLayoutListenerExternal.onLayoutFilled();
				}
			}

			@Override
			public void onAddingLastChild() {
				if (mLayoutListenerInternal != null) {
					mLayoutListenerInternal.onAddingLastChild();
				}
				if (mLayoutListenerExternal != null) {
					mLayoutListenerExternal.onAddingLastChild();
				}
			}

			@Override
			public void onAddingFirstChild() {
				if (mLayoutListenerInternal != null) {
					mLayoutListenerInternal.onAddingFirstChild();
				}
				if (mLayoutListenerExternal != null) {
					mLayoutListenerExternal.onAddingFirstChild();
				}
			}

		};
	}

	/**
	 * The basic implementation never forces a full re-layout; if the model needs one on border changes, override this method.
	 * 
	 * @return true if relayout is needed
	 */
	protected boolean doRelayout(final int left, final int top, final int right, final int bottom, final float z) {
		return false;
	}

	@Override
	public void setViewRect(final int left, final int top, final int right, final int bottom, final float z) {
		// The hook runs before the fields are updated, so an override can compare the new bounds
		// in its arguments with the old ones still held in mLeft and the other bound fields.
		final boolean relayout = doRelayout(left, top, right, bottom, z);

		mLeft = mLeftLast = left;
		mTop = mTopLast = top;
		mRight = mRightLast = right;
		mBottom = mBottomLast = bottom;
		mZ = z;

		if (relayout) {
			relayout();
		} else {
			doLayout(false);
		}
	}

	@Override
	public void layout(final int l, final int t, final int r, final int b) {
		// Resets the viewport to the last setViewRect bounds and remembers them as the old values
		// for the shift below.
		int oldl = mLeft = mLeftLast;
		int oldt = mTop = mTopLast;
		int oldr = mRight = mRightLast;
		int oldb = mBottom = mBottomLast;

		// When the container shrinks from the bottom, the viewport moves up by the same amount,
		// clamped at t. For example, old top 300 and bottom 500 with b = 400 give move 100, top
		// 200 and bottom 400.
		if (b < oldb) {
			final int move = oldb - b;

			mTop = oldt - move;
			mBottom = oldb - move;

			if (mTop < t) {
				mTop = t;
			}
		}

		// The same rule applies horizontally, so mRight ends equal to r and mLeft is clamped at l.
		if (r < oldr) {
			final int move = oldr - r;

			mRight = oldr - move;
			mLeft = oldl - move;

			if (mLeft < l) {
				mLeft = l;
			}

		}

		doLayout(true);
	}

	private void doLayout(final boolean dueToLayoutCall) {
		// Nothing is laid out while the group has no items or the adapter reports empty.
		if (mMVG.getItemCount() < 1 || mMVG.getAdapter().isEmpty()) {
			return;
		}
		try {
			switch (mLayoutMode) {
				case 0:
					layoutNormal(dueToLayoutCall);
					break;
				default:
					break;
			}
		} catch (final Throwable t) {
			Log.e(getClass(), "Error during layout in MLBasic, probably the underlying model of the adapter has changed", t);
			mMVG.notifyDatasetInvalidated();
			return;
		}
		mMVG.getViewGroup().invalidate();

	}

	@Override
	public void clear() {
		mItemPositions.clear();
		mItemIds.clear();
	}

	/**
	 * Tell the model, that something is resized, e.g. a child which requests a layout change. If the size changed, the modular view group is notified via
	 * onLayoutSizeChanged, otherwise all children are removed and laid out again.
	 */
	protected void relayout() {
		// Without an adapter there is nothing to lay out, and the pending size-change flag is left
		// set.
		if (mMVG.getAdapter() == null) {
			return;
		}

		// A pending size change is passed to the group once, and the flag is reset so the next
		// relayout does a full re-add.
		if (mSizedChanged) {
			mMVG.onLayoutSizeChanged();
			mSizedChanged = false;
		} else {
			// We cannot call notifyDataSetChanged here, because this may be a
			// layout pass, e.g. a child requests a new layout due to a size change
			mMVG.removeAllChildren();
			layoutNormal(false);
		}

	}

	/**
	 * NO_GRAVITY is accepted in every case. Other values must appear in the subclass's list, which
	 * is fetched once and cached; a null list accepts nothing else.
	 */
	private boolean isGravitySupported(final int gravity) {
		if (gravity == Gravity.NO_GRAVITY) {
			return true;
		}
		// lazy init
		if (mSupportedGravityModes == null) {
			mSupportedGravityModes = getSupportedGravityModes();
		}

		if (mSupportedGravityModes != null) {
			for (int i = 0; i < mSupportedGravityModes.length; i++) {
				if (gravity == mSupportedGravityModes[i]) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void setGravity(final int gravity) {
		// A supported gravity is applied at once through relayout; an unsupported one throws
		// instead of being ignored.
		if (isGravitySupported(gravity)) {
			mGravity = gravity;
			relayout();
		} else {
			throw new IllegalStateException("Gravity '" + gravity + "' is not supported by '" + getName() + "'");
		}
	}

	public void setLayoutListenerInternal(final LayoutListener pLayoutListenerInternal) {
		mLayoutListenerInternal = pLayoutListenerInternal;
	}

	@Override
	public void setPadding(final int left, final int top, final int right, final int bottom) {
		mPaddingLeft = left;
		mPaddingTop = top;
		mPaddingRight = right;
		mPaddingBottom = bottom;
	}

	public int getPaddingLeft() {
		return mPaddingLeft;
	}

	public int getPaddingTop() {
		return mPaddingTop;
	}

	public int getPaddingRight() {
		return mPaddingRight;
	}

	public int getPaddingBottom() {
		return mPaddingBottom;
	}

	/**
	 * Updates both maps so that lookups work from a view id and from a position.
	 */
	protected final void setPos(final View v, final int pos) {
		mItemPositions.put(v.getId(), pos);
		mItemIds.put(pos, v.getId());
	}

	@Override
	public Integer getViewPositionByItemId(final int id) {
		return mItemPositions.get(id);
	}

	@Override
	public Integer getViewIdByItemPosition(final int pos) {
		return mItemIds.get(pos);
	}

	/**
	 * Looks the position up by the view's id, so it finds only views that went through setPos.
	 */
	protected final int getPos(final View v) {
		return getViewPositionByItemId(v.getId());
	}

	protected abstract void layoutNormal(boolean layout);

	protected abstract int[] getSupportedGravityModes();

	protected abstract String getName();
}
