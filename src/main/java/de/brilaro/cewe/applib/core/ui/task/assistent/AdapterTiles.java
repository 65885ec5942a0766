/*
 * Turns a list of AssistentItem into AS_ViewTileSmallWithFeatureDescriptions tiles, using a single
 * view type and the position as the item id. The constructor keeps the caller's list reference,
 * and the two setters set the feature description provider and the money format. getView then
 * reuses or builds a tile and fills in its title, image, padding, price and the single-line flag
 * shared by all tiles.
 */
package de.brilaro.cewe.applib.core.ui.task.assistent;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.brilaro.cewe.applib.core.ui.Asterisks;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.utils.Compat;

import java.util.List;

public class AdapterTiles extends BaseAdapter {

	private List<AbsUISAssistent.AssistentItem> mTiles;
	private Context mContext;
	private IFeatureDescriptionProvider mFeatureDescriptionProvider;

	private boolean mSingleLine;
	private boolean mMoneyOf;

	private final static boolean DEBUG = false;

	private static int mViewsCreated;

	public AdapterTiles(Context context, List<AbsUISAssistent.AssistentItem> tiles, boolean singleLine) {
		mContext = context;
		mSingleLine = singleLine;
		mTiles = tiles;
		mMoneyOf = false;
	}

	public void setFeatureDescriptionProvider(IFeatureDescriptionProvider featureDescriptionProvider) {
		mFeatureDescriptionProvider = featureDescriptionProvider;
	}

	public void setFormatMoneyOf(boolean value) {
		mMoneyOf = value;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		if (mTiles == null) {
			return 0;
		}
		return mTiles.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public AbsUISAssistent.AssistentItem getItem(int position) {
		return mTiles.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AbsUISAssistent.AssistentItem item = mTiles.get(position);

		AS_ViewTileSmallWithFeatureDescriptions tile;
		if (convertView == null) {
			// New tiles get the feature description provider; a recycled tile keeps the one it was
			// built with.
			tile = new AS_ViewTileSmallWithFeatureDescriptions(mContext, mFeatureDescriptionProvider);
			tile.setMulticolor(item.isMulticolor());
		} else {
			tile = (AS_ViewTileSmallWithFeatureDescriptions) convertView;
			tile.setMulticolor(item.isMulticolor());
		}

		tile.setTitle(item.getCaption());

		tile.getBitmapImage();

		// Resource ids greater than zero take precedence; otherwise getSmallDrawable blocks on the
		// item's future and may return null.
		if (item.getDrawableResource() > 0) {
			tile.setImage(
					Compat.decodeBitmapResource(mContext, item.getDrawableResource()),
					false);
		} else {
			tile.setImage(item.getSmallDrawable(), false);
		}

		tile.setImagePadding(item.getPaddingLeft(), item.getPaddingTop(), item.getPaddingRight(), item.getPaddingBot());

		String itemPrice = null;
		// Items without money get a null price. Otherwise the flag picks formatMoneyOf or
		// formatMoney, and both use asterisk level one.
		if (mMoneyOf) {
			if (item.getMoney() != null) {
				itemPrice = Formatter.formatMoneyOf(mContext, item.getMoney(), Asterisks.LEVEL_ONE);
			}
		} else {
			if (item.getMoney() != null) {
				itemPrice = Formatter.formatMoney(mContext, item.getMoney(), Asterisks.LEVEL_ONE);
			}
		}

		tile.setPrice(itemPrice, false);
		tile.setSingleLine(mSingleLine);

		return tile;
	}
}
