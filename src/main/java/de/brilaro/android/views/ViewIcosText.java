/*
 * An abstract FrameLayout tile that stacks up to four icon children over a bottom text line, and
 * draws a loading spinner, a selection check mark and an error info button on top. Subclasses
 * supply icons through createIco, and callers obtain them lazily through getIco or createNextIco.
 * onMeasure sizes the text first, then sizes the icons from the height left over, and precomputes
 * the overlay rectangles. onLayout then places the icons in one of four arrangements, picked by
 * how many there are, above the text. setState and its wrappers drive both the loading overlay and
 * the visibility of the info button.
 */
package de.brilaro.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dnd.DnDAbleView;
import de.brilaro.core.math.UtilMath;

import java.util.ArrayList;
import java.util.List;

import std.Err;
import std.Optional;

public abstract class ViewIcosText<Ico extends View> extends FrameLayout implements DnDAbleView {

	/**
	 * Bounding box of the icon group, recomputed on every onLayout and handed to subclasses
	 * through getIconRect.
	 */
	private final Rect mIconRect = new Rect();
	/**
	 * Per-side insets stored by setIconRectPadding; onMeasure subtracts only top plus bottom from
	 * the icon height.
	 */
	private final Rect mIconRectPadding = new Rect();
	private boolean mIsSelected;
	protected Rect mDstSelection = new Rect();
	protected Rect mSrcLoading = new Rect();
	protected Rect mDstLoading = new Rect();
	/**
	 * Static, so it is decoded once by the first constructed instance and then shared by every
	 * tile.
	 */
	private static Bitmap mDefaultBitmapSelection;
	/**
	 * Static spinner bitmap, also decoded once and shared by all instances.
	 */
	private static Bitmap mBitmapLoading;
	private State mState = State.EMPTY;
	private Bitmap mBitmapSelection;
	/**
	 * Part of the selection bitmap that gets drawn; it must match mBitmapSelection, so
	 * setBitmapSelection resets both together.
	 */
	private Rect mSrcSelection;
	protected enum State {
		EMPTY, LOADING, OK, ERROR;
	}

	private int mPaddingIconText = UIProperties.dipToPix(1.0f);
	private final int mPaddingInBetween = UIProperties.dipToPix(1.0f);
	private TextView mViewText;
	private List<Ico> mIcos;
	private List<Err> mError;
	private ImageButton mInfoBtn;

	public ViewIcosText(Context context, int maxLines) {
		super(context);
		setBackgroundDrawable(StaticResourceCache.getDrawable(getContext(),R.drawable.image_text_background));
		setWillNotDraw(false);
		mIcos = new ArrayList<Ico>();
		mViewText = new TextView(context);
		mViewText.setGravity(Gravity.CENTER);
		mViewText.setLines(maxLines);
		// Middle ellipsizing is only applied above API 19.
		if(Build.VERSION.SDK_INT > 19){
			mViewText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		}
		addView(mViewText);
		// Below API 16 the text is always single-line. From API 16 on it stays multi-line only
		// when more than one line was requested and the TextView reports more than one max line.
		if (Build.VERSION.SDK_INT < 16){
			mViewText.setSingleLine();
		}else{
			//By using setSingleLine, we limit the height to one line
			if(maxLines > 1 && mViewText.getMaxLines() > 1){
				// ok
			}else{
				mViewText.setSingleLine();
			}
		}
		// Decoding happens lazily here because a Context is first available in the constructor.
		if (mDefaultBitmapSelection == null) {
			mDefaultBitmapSelection = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_selection);
		}
		mBitmapSelection = mDefaultBitmapSelection;
		if (mBitmapLoading == null) {
			mBitmapLoading = BitmapFactory.decodeResource(context.getResources(), R.drawable.spinner_76_inner_holo);
		}

		// By default the whole selection bitmap is the source rectangle.
		mSrcSelection = new Rect(0, 0, mBitmapSelection.getWidth(), mBitmapSelection.getHeight());

		mInfoBtn = new AppCompatImageButton(context);
		mInfoBtn.setBackgroundDrawable(StaticResourceCache.getDrawable(getContext(), R.drawable.viewimage_btn_info));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mInfoBtn.setForegroundGravity(Gravity.CENTER);
		}
		// Hidden until setState switches to ERROR.
		mInfoBtn.setVisibility(GONE);
		mInfoBtn.setAlpha(0.9f);
		addView(mInfoBtn);
		// A click only does something in the ERROR state with at least one stored error, and then
		// only the first error is shown.
		mInfoBtn.setOnClickListener(v -> {
			if(mState == State.ERROR){
				if(mError != null && mError.size() > 0){
					Dlg.fixShowError(getContext(), mError.get(0), Optional.none());
				}
			}
		});

	}

	/**
	 * Hidden text contributes no size, so measuring and layout treat the tile as if it were all
	 * icon area.
	 */
	private int getTextViewWidth() {
		if (mViewText.getVisibility() == VISIBLE) {
			return mViewText.getMeasuredWidth();
		} else {
			return 0;
		}
	}

	private int getTextViewHeight() {
		if (mViewText.getVisibility() == VISIBLE) {
			return mViewText.getMeasuredHeight();
		} else {
			return 0;
		}
	}

	/**
	 * Sets the selected flag, which renders a check box
	 * @see #setBitmapSelection(Bitmap, Rect)
	 * @param selected
	 */
	@Override
	public void setSelected(boolean selected) {
		// Redraws only on a real change.
		if (selected == mIsSelected) {
			return;
		}
		mIsSelected = selected;
		invalidate();
	}

	public int getIcoCount() {
		return mIcos.size();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// first layout icons
		switch (mIcos.size()) {
		case 1:
			// put in center
			Ico ico = mIcos.get(0);
			int l01 = getMeasuredWidth() / 2 - ico.getMeasuredWidth() / 2;
			int t01 = getMeasuredHeight() - getTextViewHeight() - ico.getMeasuredHeight() - getPaddingBottom() - mPaddingIconText;
			mIconRect.set(l01, t01, l01 + ico.getMeasuredWidth(), t01 + ico.getMeasuredHeight());
			ico.layout(l01, t01, l01 + ico.getMeasuredWidth(), t01 + ico.getMeasuredHeight());
			break;
		case 2:
			// put horizontal
			Ico ico11 = mIcos.get(0);
			// Width of two icons plus the gap. Example: a tile 200 wide with 40-wide icons and a 1
			// px gap gives 81, so l11 = 100 - 40 = 60, and the second icon starts at 60 + 40 + 1 =
			// 101.
			int handleWidth11 = ico11.getMeasuredWidth() * 2 + mPaddingInBetween;
			int l11 = getMeasuredWidth() / 2 - handleWidth11 / 2;
			int t11 = getMeasuredHeight() - getTextViewHeight() - ico11.getMeasuredHeight() - getPaddingBottom() - mPaddingIconText;
			mIconRect.set(l11, t11, l11 + handleWidth11, t11 + ico11.getMeasuredHeight());
			ico11.layout(l11, t11, l11 + ico11.getMeasuredWidth(), t11 + ico11.getMeasuredHeight());
			int l12 = l11 + ico11.getMeasuredWidth() + mPaddingInBetween;
			Ico ico12 = mIcos.get(1);
			ico12.layout(l12, t11, l12 + ico12.getMeasuredWidth(), t11 + ico12.getMeasuredHeight());
			break;
		case 3:
			// put a triangle
			Ico ico21 = mIcos.get(0);
			// The triangle arrangement is a tall left icon with two icons stacked in the right
			// column. The group rectangle spans only the first icon's height.
			int handleWidth21 = ico21.getMeasuredWidth() * 2 + mPaddingInBetween;
			int l21 = getMeasuredWidth() / 2 - handleWidth21 / 2;
			int t21 = getMeasuredHeight() - getTextViewHeight() - ico21.getMeasuredHeight() - getPaddingBottom() - mPaddingIconText;
			mIconRect.set(l21, t21, l21 + handleWidth21, t21 + ico21.getMeasuredHeight());
			ico21.layout(l21, t21, l21 + ico21.getMeasuredWidth(), t21 + ico21.getMeasuredHeight());
			int l22 = l21 + ico21.getMeasuredWidth() + mPaddingInBetween;
			Ico ico22 = mIcos.get(1);
			ico22.layout(l22, t21, l22 + ico22.getMeasuredWidth(), t21 + ico22.getMeasuredHeight());
			// The third icon sits under the second, in the same column l22.
			int t23 = t21 + ico22.getMeasuredHeight() + mPaddingInBetween;
			Ico ico23 = mIcos.get(2);
			ico23.layout(l22, t23, l22 + ico23.getMeasuredWidth(), t23 + ico23.getMeasuredHeight());
			break;
		case 4:
			// put a rectangle
			Ico ico31 = mIcos.get(0);
			int handleWidth31 = ico31.getMeasuredWidth() * 2 + mPaddingInBetween;
			int l31 = getMeasuredWidth() / 2 - handleWidth31 / 2;
			// Two rows of icons plus the gap between them are subtracted, so the 2x2 grid ends
			// just above the text.
			int t31 = getMeasuredHeight() - getTextViewHeight() - ico31.getMeasuredHeight() * 2 - mPaddingInBetween - getPaddingBottom() - mPaddingIconText;
			int handleHeight31 = ico31.getMeasuredHeight() * 2 + mPaddingInBetween;
			mIconRect.set(l31, t31, l31 + handleWidth31, t31 + handleHeight31);
			ico31.layout(l31, t31, l31 + ico31.getMeasuredWidth(), t31 + ico31.getMeasuredHeight());
			int l32 = l31 + ico31.getMeasuredWidth() + mPaddingInBetween;
			Ico ico32 = mIcos.get(1);
			ico32.layout(l32, t31, l32 + ico32.getMeasuredWidth(), t31 + ico32.getMeasuredHeight());
			int l33 = getMeasuredWidth() / 2 - (ico32.getMeasuredWidth() * 2 + mPaddingInBetween) / 2;
			int t33 = t31 + ico32.getMeasuredHeight() + mPaddingInBetween;
			Ico ico33 = mIcos.get(2);
			ico33.layout(l33, t33, l33 + ico33.getMeasuredWidth(), t33 + ico33.getMeasuredHeight());
			int l34 = l33 + ico33.getMeasuredWidth() + mPaddingInBetween;
			Ico ico34 = mIcos.get(3);
			ico34.layout(l34, t33, l34 + ico34.getMeasuredWidth(), t33 + ico34.getMeasuredHeight());
			break;
		default:
			// fallback: only the icon rect is computed
			int handleWidth = getMeasuredHeight() - getTextViewHeight() - getPaddingTop() - getPaddingBottom();
			int l = getMeasuredWidth() / 2 - handleWidth / 2;
			int t = getMeasuredHeight() - getTextViewHeight() - handleWidth - getPaddingBottom() - mPaddingIconText;
			mIconRect.set(l, t, l + handleWidth, handleWidth + t);
			break;
		}

		// secondly, layout text
		int l1 = getPaddingLeft();
		// The text is anchored to the bottom padding at the left padding, with its
		// already-measured size.
		int t1 = getMeasuredHeight() - getTextViewHeight() - getPaddingBottom();
		mViewText.layout(l1, t1, l1 + getTextViewWidth(), t1 + getTextViewHeight());

		// The info button is centred in the area above the text, and it is only laid out while
		// visible.
		int infoBtnY = getPaddingTop() + (getMeasuredHeight() - getTextViewHeight() - getPaddingTop() - getPaddingBottom()) / 2 - mInfoBtn.getMeasuredHeight() / 2;
		int infoBtnX = getPaddingLeft() + getMeasuredWidth() / 2 - mInfoBtn.getMeasuredWidth() / 2;
		if (mInfoBtn.getVisibility() == VISIBLE) {
			mInfoBtn.layout(infoBtnX, infoBtnY, infoBtnX + mInfoBtn.getMeasuredWidth(), infoBtnY + mInfoBtn.getMeasuredHeight());
		}
	}

	public void setTextPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
		mViewText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	/**
	 * Sets an offset for the icons in 4 directions.
	 * @param paddingLeft
	 * @param paddingTop
	 * @param paddingRight
	 * @param paddingBottom
	 */
	public void setIconRectPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
		mIconRectPadding.left = paddingLeft;
		mIconRectPadding.right = paddingRight;
		mIconRectPadding.top = paddingTop;
		mIconRectPadding.bottom = paddingBottom;
	}

	protected Rect getIconRect() {
		return mIconRect;
	}

	public Ico getIco(int index) {
		// At most four icons are supported, matching the four layout cases; index 4 or higher
		// throws.
		if (index >= 4) {
			throw new IllegalStateException();
		}
		if (index >= mIcos.size()) {
			// Creates every missing icon up to index. For example, with one icon, getIco(2)
			// creates indexes 1 and 2 in order. Each new icon is added as a child, and the info
			// button is brought back to the front so it stays above the icons.
			for (int i = mIcos.size(); i <= index; i++) {
				Ico ico = createIco(mIcos.size());
				mIcos.add(ico);
				addView(ico);
				mInfoBtn.bringToFront();
			}
		}
		return mIcos.get(index);
	}

	public final Ico createNextIco() {
		// Asking for the index equal to the current count always creates exactly one new icon.
		int i = mIcos.size();
		return getIco(i);
	}

	/**
	 * Creates the icon node,
	 * 
	 * given the index, out of a maximum of four icons..
	 * 
	 * @return
	 */
	protected abstract Ico createIco(int stackIndex);

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// measure text
		if (mViewText.getVisibility() == VISIBLE) {
			int spec0;
			// If the width is not exact, the text is given an exact width equal to the height
			// size, which makes the tile square.
			if (widthMode == MeasureSpec.EXACTLY) {
				spec0 = MeasureSpec.makeMeasureSpec(widthSize, widthMode);
			} else {
				spec0 = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
			}
			int spec1 = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
			mViewText.measure(spec0, spec1);
		}

		// measure icons
		int availableHeight = heightSize - getTextViewHeight() - getPaddingTop() - getPaddingBottom() - mPaddingIconText;
		availableHeight -= mIconRectPadding.top + mIconRectPadding.bottom;
		switch (mIcos.size()) {
		case 0:
			// do nothing
			break;
		case 1:
			measure(0, availableHeight, availableHeight);
			break;
		case 2:
			// Two icons side by side, each a bit under half the available height wide and the full
			// height tall. Example: 100 available with a 1 px gap gives 49 x 100 each.
			int avg21 = availableHeight / 2 - mPaddingInBetween;
			measure(0, avg21, availableHeight);
			measure(1, avg21, availableHeight);
			break;
		case 3:
			// The first icon is full height, and the other two are half height minus the gap,
			// which matches the triangle arrangement in onLayout.
			int avg22 = availableHeight / 2;
			int width22 = avg22 - mPaddingInBetween;
			measure(0, width22, availableHeight);
			measure(1, width22, avg22 - mPaddingInBetween);
			measure(2, width22, avg22 - mPaddingInBetween);
			break;
		case 4:
			// Four equal squares of half the available height minus the gap, forming the 2x2 grid.
			int avg23 = availableHeight / 2 - mPaddingInBetween;
			measure(0, avg23, avg23);
			measure(1, avg23, avg23);
			measure(2, avg23, avg23);
			measure(3, avg23, avg23);
			break;
		default:
			break;
		}


		int squareSize = Math.min(heightSize, heightSize);
		// place selection bitmap relatively to desired size
		squareSize /= 5;
		int t = squareSize / 6;
		int l = heightSize - squareSize - t;
		mDstSelection.set(l, t, l + squareSize, t + squareSize);

		// scale the loading widget to fit both in width and height
		if (mBitmapLoading != null) {
			int bitmapWidth = mBitmapLoading.getWidth();
			int bitmapHeight = mBitmapLoading.getHeight();
			// Half of the fitInside scale for the padded square area, then capped in the next step
			// so the drawn spinner is never taller than 48 dp.
			float scale = UtilMath.fitInside(bitmapWidth, bitmapHeight, heightSize - getPaddingLeft() - getPaddingRight(), heightSize - getPaddingTop() - getPaddingBottom()) * 0.5f;
			float sizeFixed = UIProperties.dipToPix(48.0f);
			scale = Math.min(scale, sizeFixed / bitmapHeight);
			mSrcLoading.set(0, 0, bitmapWidth, bitmapHeight);
			int scaledWidth = (int) (bitmapWidth * scale);
			int scaledHeight = (int) (bitmapHeight * scale);
			// The spinner is centred horizontally in the padded square and vertically in the area
			// above the text.
			int bitmapX = getPaddingLeft() + (heightSize - getPaddingLeft() - getPaddingRight()) / 2 - scaledWidth / 2;
			int bitmapY = getPaddingTop() + (heightSize - getPaddingTop() - getPaddingBottom() - getTextViewHeight()) / 2 - scaledHeight / 2;
			mDstLoading.set(bitmapX, bitmapY, bitmapX + scaledWidth, bitmapY + scaledHeight);
		}

		// The info button always measures as a fixed 54 dp square.
		mInfoBtn.measure(MeasureSpec.makeMeasureSpec(UIProperties.dipToPix(54.0f), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(UIProperties.dipToPix(54.0f), MeasureSpec.EXACTLY));
		// The width is whatever the text measured to, and the height is the full height size.
		setMeasuredDimension(mViewText.getMeasuredWidth(), heightSize);
	}

	/**
	 * Forces an exact width and height on icon i.
	 */
	private void measure(int i, int width, int height) {
		mIcos.get(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}


	public void setText(CharSequence text) {
		mViewText.setText(text);
	}

	@Override
	public int getDnDWidth() {
		return getMeasuredWidth();
	}

	@Override
	public int getDnDHeight() {
		return getMeasuredHeight();
	}

	/**
	 * Override to implement custom Drag&Drop drawer.
	 */
	@Override
	public void drawDnD(Canvas canvas) {
	}

	@Override
	public boolean isDragable() {
		return false;
	}


	public void setDraggingVisible(boolean visible) {

	}


	@Override
	public void onDrawForeground(Canvas canvas) {
		drawLoadingAndSelection(canvas);
		super.onDrawForeground(canvas);
	}

	private void drawLoadingAndSelection(Canvas canvas) {
		drawLoading(canvas);
		drawSelection(canvas);
	}
	private void drawSelection(Canvas canvas) {
		if (mIsSelected && mBitmapSelection != null) {
			canvas.drawBitmap(mBitmapSelection, mSrcSelection, mDstSelection, null);
		}
	}

	private void drawLoading(Canvas canvas) {
		if (mState == State.LOADING) {
			canvas.drawBitmap(mBitmapLoading, mSrcLoading, mDstLoading, null);
		}
	}


	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// before API 23 onDrawForeground is not called, so draw the overlays here
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			drawLoadingAndSelection(canvas);
		}

	}

	protected void clearAllIcons(){
		// Children are detached before the list is cleared, so the next getIco starts again from
		// index 0.
		for(Ico ico:mIcos){
			removeView(ico);
		}
		mIcos.clear();
	}

	private void setState(State state) {
		mState = state;
		// The info button is shown only in the ERROR state and hidden in every other state.
		mInfoBtn.setVisibility(state == State.ERROR ? View.VISIBLE : View.GONE);
	}
	protected void setStateLoading() {
		setState(State.LOADING);
	}

	protected void setStateOk() {
		setState(State.OK);
	}

	protected State getState() {
		return mState;
	}

	public <E extends Err> void setStateError(E e) {
		// Any earlier errors are replaced, so the list always holds just the latest error.
		mError = new ArrayList<>();
		mError.add(e);
		setState(State.ERROR);
		mInfoBtn.setImageResource(R.drawable.ic_broken_image_white_36dp);
	}

	public void setBitmapSelection(Bitmap bitmapSelection) {
		setBitmapSelection(bitmapSelection, null);
	}

	/**
	 * Allows to use a custom bitmap resource as the selection indicator.
	 * 
	 * @param bitmapSelection
	 * @param bitmapSelectionSrcRect
	 *            if null, a default is used, which is the entire bitmap
	 */
	public void setBitmapSelection(Bitmap bitmapSelection, Rect bitmapSelectionSrcRect) {
		// A null bitmap restores the shared default.
		if (bitmapSelection == null) {
			mBitmapSelection = mDefaultBitmapSelection;
		} else {
			mBitmapSelection = bitmapSelection;
		}
		if (bitmapSelectionSrcRect == null) {
			// A null rectangle uses the full bitmap. A non-null one is copied into the current
			// mSrcSelection.
			mSrcSelection = new Rect(0, 0, mBitmapSelection.getWidth(), mBitmapSelection.getHeight());
		} else {
			mSrcSelection.set(bitmapSelectionSrcRect);
		}
	}

}
