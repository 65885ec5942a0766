/*
 * Shows a selectable list in a right column that has a header, the list as its content, and a
 * footer, and shows on the left a view describing the chosen row. One Adapter supplies both sides,
 * and an inner ListAdapter wraps it for the ListView. A click on a row, or a call to
 * setSelectedItem, checks that row and runs mOnItemSelected. That callback swaps the left view and
 * reports the item, or null, to OnChoice. mAdapter must be set through setAdapter before any
 * click, selection or getSelectedItem call, since those paths read it without a null check.
 */
package de.brilaro.cewe.applib.core.ui.task.startscreen.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.brilaro.cewe.applib.core.R;

import std.Procedure;

public class ViewItemAndList<ItemType> extends SplitView23
{
	public interface OnChoice<ItemType>
	{
		void onChoice(ItemType pItem);
	}

	public interface Adapter<ItemType>
	{
		View getRightHeader();

		View getRightFooter();

		View getLeftViewFor(View pPreviousView, int pPos);

		View getRightViewFor(View pPreviousView, int pPos);

		View getLeftViewForNothing(View pPreviousView);

		int getCount();

		ItemType getItem(int pPos);
	}

	private OnChoice<ItemType> mOnChoice;
	private Adapter<ItemType> mAdapter;
	/**
	 * Field initializers run after the super constructor, so getContext() already returns the
	 * context passed in.
	 */
	private ListView mList                       = new ListView(getContext());
	private ViewHeaderContentFooter mRightColumn;
	private Procedure<Integer>      mOnItemSelected;

	/**
	 * Sets the adapter before the choice listener; setAdapter only installs the placeholder on the
	 * left and does not itself call OnChoice.
	 */
	public static <ItemType> ViewItemAndList<ItemType> create(Context context, Adapter<ItemType> adapter, OnChoice<ItemType> onChoice)
	{
		ViewItemAndList viewItemAndList = new ViewItemAndList(context);
		viewItemAndList.setAdapter(adapter);
		viewItemAndList.setOnChoice(onChoice);
		return viewItemAndList;
	}

	public ViewItemAndList(Context context)
	{
		super(context);

		mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// add some padding at the bottom, so that the list items get a nice indentation
		mList.setClipToPadding(false);
		// Three times the dimension resource, used as bottom padding. Because clipToPadding is
		// false, rows stay visible while they scroll through the padding.
		int dp = context.getResources().getDimensionPixelSize(R.dimen.disclaimer_padding_vertical) * 3;
		mList.setPadding(0, 0, 0, dp);

		mRightColumn = new ViewHeaderContentFooter(context);
		setRightSideContent(mRightColumn);
		mRightColumn.setContent(mList);

		// A position in [0, count) shows that row's left view and passes the current left view to
		// the Adapter for reuse, then reports the item. Any other position, such as -1, shows the
		// placeholder and reports null.
		mOnItemSelected = new Procedure<Integer>()
		{
			@Override
			public void apply(Integer posNew)
			{
				if (posNew >= 0 && posNew < mAdapter.getCount())
				{
					ViewItemAndList.this.setLeftSideContent(mAdapter.getLeftViewFor(ViewItemAndList.this.getLeftSideContent(), posNew));

					if(mOnChoice != null) {
						ViewItemAndList.this.mOnChoice.onChoice(mAdapter.getItem(posNew));
					}
				}
				else
				{
					ViewItemAndList.this.setLeftSideContent(mAdapter.getLeftViewForNothing(ViewItemAndList.this.getLeftSideContent()));
					if(mOnChoice != null) {
						ViewItemAndList.this.mOnChoice.onChoice(null);
					}
				}
			}
		};

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The row is checked before the callback runs, so getSelectedItem already returns
				// the new item inside OnChoice.
				ViewItemAndList.this.mList.setItemChecked(position, true);
				mOnItemSelected.apply(position);
			}
		});
	}

	public void setAdapter(Adapter<ItemType> adapter)
	{
		mAdapter = adapter;
		mRightColumn.setHeader(adapter.getRightHeader());
		mRightColumn.setFooter(mAdapter.getRightFooter());

		// The left side starts with the placeholder, with no earlier view to reuse.
		setLeftSideContent(mAdapter.getLeftViewForNothing(null));

		mList.setAdapter(new ListAdapter()
		{
			// Because observers are dropped, a change in the Adapter's count does not notify the
			// ListView by itself.
			@Override
			public void registerDataSetObserver(DataSetObserver observer)
			{
				// unsupported in this implementation
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer)
			{
				// unsupported in this implementation
			}

			@Override
			public int getCount()
			{
				if (ViewItemAndList.this.mAdapter != null)
				{
					return ViewItemAndList.this.mAdapter.getCount();
				}
				else
				{
					return 0;
				}
			}

			@Override
			public Object getItem(int position)
			{
				if (ViewItemAndList.this.mAdapter != null)
				{
					return ViewItemAndList.this.mAdapter.getItem(position);
				}
				else
				{
					return null;
				}
			}

			// Positions serve as ids, and hasStableIds reports them as stable.
			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public boolean hasStableIds()
			{
				return true;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				if (mAdapter != null)
				{
					return mAdapter.getRightViewFor(convertView, position);
				}
				else
				{
					return null;
				}
			}

			// With a single view type, any recycled convertView handed to getRightViewFor is a row
			// view from this same list.
			@Override
			public int getItemViewType(int position)
			{
				return 0;
			}

			@Override
			public int getViewTypeCount()
			{
				return 1;
			}

			@Override
			public boolean isEmpty()
			{
				return ViewItemAndList.this.mAdapter == null || mAdapter.getCount() == 0;
			}

			@Override
			public boolean areAllItemsEnabled()
			{
				return true;
			}

			@Override
			public boolean isEnabled(int position)
			{
				return true;
			}
		});
	}

	public void setOnChoice(OnChoice<ItemType> onChoice)
	{
		this.mOnChoice = onChoice;
	}

	/**
	 * Returns null when no row is checked, because ListView reports -1 in that case, or when the
	 * checked position is not below the Adapter's current count.
	 */
	public ItemType getSelectedItem()
	{
		// getCheckedItemPosition reflects the checked item that clicks set, which also holds in
		// touch mode.
		Integer pos = (Integer) mList.getCheckedItemPosition();
		if (pos != null && pos >= 0 && pos < mAdapter.getCount())
		{
			return mAdapter.getItem((int) pos);
		}
		return null;
	}

	/**
	 * With a null item, the placeholder is installed here and again by mOnItemSelected(-1), which
	 * then reports null to OnChoice.
	 */
	public void setSelectedItem(ItemType item)
	{
		if (item == null)
		{
			setLeftSideContent(mAdapter.getLeftViewForNothing(getLeftSideContent()));
			mOnItemSelected.apply(-1);
		}
		else
		{
			for (int i = 0; i < mAdapter.getCount(); i++)
			{
				// Items are matched by identity, not equals, and the first match wins. If nothing
				// matches, a RuntimeException is thrown.
				if (mAdapter.getItem(i) == item)
				{
					mList.setItemChecked(i, true);
					mOnItemSelected.apply(i);
					return;
				}
			}

			throw new RuntimeException("No such item");
		}
	}
}
