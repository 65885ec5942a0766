package de.brilaro.cewe.applib.core.ui.task.assistent;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;

import java.util.List;

/**
 * Tile picker with an optional title. It chooses the row count and tile size from the available
 * space and the number of items.
 */
public abstract class AbsViewProjectOptions extends AS_Title {

	private AdapterTiles mAdapter;
	private boolean mFormatMoneyOf;

	protected int mPaddingBetweenTiles;
	private boolean mForceSingleRow = false;

	protected int mAvailableHeight;

	protected int mAvailableWidth;

	public AbsViewProjectOptions(Context context, int textTitleId, int availableWidth, int availableHeight) {
		super(context);
		mAvailableHeight = availableHeight;
		mAvailableWidth = availableWidth;
		mFormatMoneyOf = false;

		mPaddingBetweenTiles = UIProperties.GetPadding();

		// -1 means no title view is added.
		if (textTitleId != -1) {
			TextView title = new TextView(getContext());
			title.setTextColor(ContextCompat.getColor(context, R.color.assistent_title_project_color));
			title.setText(textTitleId);
			title.setGravity(Gravity.LEFT);

			if (UIProperties.IsScreenTablet()) {
				int tp = UIProperties.dipToPix(20f);
				int lr = UIProperties.dipToPix(10f);
				title.setPadding(lr, tp, lr, tp);
				title.setTextSize(20f);

			} else {
				int tp = UIProperties.dipToPix(6f);
				int lr = UIProperties.dipToPix(4f);
				title.setPadding(lr, tp, lr, tp);
				title.setTextSize(16f);
			}

			addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		setBackground(getContext().getResources().getDrawable(R.drawable.default_structured_background));
	}

	public void setFormatMoneyOf(boolean value) {
		mFormatMoneyOf = value;
		if (mAdapter != null) {
			mAdapter.setFormatMoneyOf(value);
		}
	}

	public void setInformationTiles(List<AbsUISAssistent.AssistentItem> information) {
		setInformationTiles(information, true, null);
	}

	public void setInformationTiles(List<AbsUISAssistent.AssistentItem> information, boolean forceSingleRow) {
		setInformationTiles(information, forceSingleRow, null);
	}

	/**
	 * The layout decision here is repeated in onMeasure once real sizes are known. Both copies
	 * must stay in sync.
	 */
	public void setInformationTiles(List<AbsUISAssistent.AssistentItem> information, boolean forceSingleRow,
									IFeatureDescriptionProvider featureDescriptionProvider) {

		int numberOfRows = information.size();

		mForceSingleRow = forceSingleRow;

		int maxSize = Math.max(mAvailableWidth, mAvailableHeight);
		int size = 0;
		// Fewer than 4 items, or forced: one row with tiles a third of the longer side. For
		// example, 1200 px with 8 px padding gives 1200/3 - 16 = 384.
		if (forceSingleRow || numberOfRows < 4) {
			// nur eine Reihe, das ist leicht...
			// da die Breiten in den Tiles dynamisch sind, muss hier shconmal spekuliert werden, in wieviele
			// Teile die verfÃ¼gbare Breite geteilt wird
			size = maxSize / 3 - 2 * mPaddingBetweenTiles;
			setDesiredItemCountAndItemWidth(1, size, size);
		} else {
			int rows = 2;
			// Exactly 4 items: two rows of tiles half the longer side. For example, 1200 px with 8
			// px padding gives 600 - 16 = 584.
			if (numberOfRows == 4) {
				// zweimal 2...
				size = maxSize / 2 - 2 * mPaddingBetweenTiles;

				setDesiredItemCountAndItemWidth(2, size, size);
			} else {
				// Five or more items: tile is the longer side / 3.5, for example 1200 gives 342.
				// Two rows are used unless the view is portrait and tall enough for fewer, so 600
				// high gives min(1, 2) = 1.
				size = (int) ((float) maxSize / 3.5f);
				if (mAvailableHeight > mAvailableWidth) {
					rows = Math.min(mAvailableHeight / size, 2);
				}
				setDesiredItemCountAndItemWidth(rows, size, size);
			}

		}

		// captions are shown in a single line only if every caption fits into the tile width
		Paint p = new Paint();
		p.setTextSize(UIProperties.dipToPix(22f, 16f, 11f));
		boolean singleLine = true;
		for (AbsUISAssistent.AssistentItem item : information) {
			// A null caption would throw here; every item needs a caption.
			if (p.measureText(item.getCaption()) > size) {
				singleLine = false;
				break;
			}
		}

		mAdapter = new AdapterTiles(getContext(), information, singleLine);
		mAdapter.setFeatureDescriptionProvider(featureDescriptionProvider);
		mAdapter.setFormatMoneyOf(mFormatMoneyOf);
		setAdapter(mAdapter);

		// select the first item that is marked as selected
		for (int i = 0, n = information.size(); i < n; i++) {
			if (information.get(i).isSelected()) {
				selectByItemPosition(i);
				break;
			}
		}
	}

	protected abstract void selectByItemPosition(int position);

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mAvailableWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		// Unspecified measure specs report 0, so the root view size is used as a fallback.
		if (mAvailableWidth <= 0) {
			mAvailableWidth = getRootView().getWidth();
		}
		mAvailableHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		if (mAvailableHeight <= 0) {
			mAvailableHeight = getRootView().getHeight();
		}

		// The adapter is only set by setInformationTiles, so measuring before that call throws.
		int numberOfRows = mAdapter.getCount();

		int maxSize = Math.max(mAvailableWidth, mAvailableHeight);

		int size = 0;
		if (mForceSingleRow || numberOfRows < 4) {
			// nur eine Reihe, das ist leicht...
			// da die Breiten in den Tiles dynamisch sind, muss hier shconmal spekuliert werden, in wieviele
			// Teile die verfÃ¼gbare Breite geteilt wird
			size = maxSize / 3 - 2 * mPaddingBetweenTiles;
			setDesiredItemCountAndItemWidth(1, size, size);
		} else {
			int rows = 2;
			if (numberOfRows == 4) {
				// zweimal 2...
				size = maxSize / 2 - 2 * mPaddingBetweenTiles;
				setDesiredItemCountAndItemWidth(2, size, size);
			} else {
				size = (int) ((float) maxSize / 3.5f);
				if (mAvailableHeight > mAvailableWidth) {
					rows = Math.min(mAvailableHeight / size, 2);
				}
				setDesiredItemCountAndItemWidth(rows, size, size);
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	protected abstract int getSelectedItemPosition();

	public AbsUISAssistent.AssistentItem getSelectedItem() {
		// Needs an adapter and a valid selected position from the subclass.
		return mAdapter.getItem(getSelectedItemPosition());
	}

	public String getSelectedInformation() {
		return mAdapter.getItem(getSelectedItemPosition()).getId();
	}

	protected abstract void setAdapter(AdapterTiles adapter);

	/**
	 * @param nRows how many rows are desired. may not happen at all, depending on the available item and layout
	 *              implementation
	 * @param w     desired item width in pixel
	 * @param h     desired item height in pixel. Note: that the actual height my differ, depending on the available size
	 */
	protected abstract void setDesiredItemCountAndItemWidth(int nRows, int w, int h);
}
