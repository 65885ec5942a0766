/*
 * Builds a frame holding one scroll widget that lists sources from SourceManager, choosing a
 * fixed-size centered grid or a horizontal scroll list from the theme passed to the constructor.
 * setUpSourceAdapter must run before clicks can resolve to sources. It creates a SourceAdapter,
 * makes it the only entry of a SourceAdapterComposite set on the widget, and attaches a
 * MCSHFileSelection children-state handler bound to the given file selection. A click maps the
 * widget position through the composite to a source and passes it, with its root directory, to the
 * open listener.
 */
package de.brilaro.android.filepicker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.layouts.LayoutFrame;
import de.brilaro.android.core.ui.mvw.widgets.MVW_BasicScrollList;
import de.brilaro.android.core.ui.mvw.widgets.MVW_GridVertFixedSize;
import de.brilaro.android.core.ui.mvw.widgets.MVW_ScrollListHorz;
import de.brilaro.android.fileselection.IFileSelection;
import de.brilaro.android.sourcemanager.ContextProvider;
import de.brilaro.android.sourcemanager.DefaultSourceNameProvider;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.core.lang.NotYetImplementedException;

import java.util.ArrayList;
import java.util.List;

import std.Destroyable;
import std.Optional;

/**
 * Handles the views of the SourceManager. <br>
 */
public class ViewSources extends LayoutFrame implements IViewSources {

	/**
	 * Listener notified when a source is opened
	 */
	private FilePickerViewSources.OnOpenSourceListener mOnOpenSourceListener;

	/**
	 * Handles selection among all presented sources
	 */
	private MCSHFileSelection mMCSHFileSelection;

	/**
	 * Composite all launches SourceAdapter's
	 */
	private SourceAdapterComposite mComposite = new SourceAdapterComposite();

	/**
	 * Assigned by the two implemented theme branches of the constructor; every other method
	 * dereferences it.
	 */
	private MVW_BasicScrollList<Adapter> mViewScrollList;

	/**
	 * Sole Constructor, Context provides ResourceID's
	 * @param context from LayoutInflater etc.
	 * @param theme is set in settings and indicates display of views
	 */
	public ViewSources(Context context, FilePickerSettings.ViewTypeRoot theme) {
		super(context);

		switch (theme.getType()) {
			case CenteredGrid -> {
				MVW_GridVertFixedSize<Adapter> gridview = new MVW_GridVertFixedSize<>(
						context);
				// The height takes the same value and the desired width is 80% of it, e.g. w = 200
				// px gives 160 x 200 cells in three columns.
				int w = UIProperties.dipToPix(155f, 100f);
				int h = w;
				gridview.setDesiredSizeAndColumnCount((int) (w * .8), h, 3);
				gridview.setPaddingBetweenChildren(UIProperties.dipToPix(50.f,
						50.f, 15.f));
				gridview.getModview().setNumberOfViewsToKeepInRecycler(100);
				int padding = UIProperties.GetPadding();
				gridview.setPaddingLayout(padding, padding, padding, padding);
				mViewScrollList = gridview;
				setGravity(Gravity.CENTER);
				addView(gridview,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			case ScrollListHorz -> {
				MVW_ScrollListHorz<Adapter> sl = new MVW_ScrollListHorz<>(
						context);
				sl.setBackgroundColor(context.getResources().getColor(
						R.color.filepicker_background_color));
				sl.setPaddingBetweenChildren(UIProperties.dipToPix(1f));
				sl.setGravity(Gravity.FILL);
				mViewScrollList = sl;
				// The horizontal list is added through getThis(), the grid directly; either way
				// the added view is the widget stored in mViewScrollList.
				addView(mViewScrollList.getThis(), new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// With this theme construction throws, so no widget is created and no click listener
			// is registered.
			case FlattenOut -> throw new NotYetImplementedException();
		}
		// pos is a position in the whole composite: getAdapterForPosition picks the sub-adapter,
		// and translatePosition turns pos into that adapter's own index before getItem.
		mViewScrollList.getClickedHandler().registerListner((view, pos) -> {
			Adapter adapter = mComposite.getAdapterForPosition(pos);
			// Only SourceAdapter rows open a source; clicks on rows of other adapter types do
			// nothing.
			if(adapter instanceof SourceAdapter){
				try {
					ISourceManager.ISource source = ((SourceAdapter)adapter).getItem(mComposite.translatePosition(pos));
					if (mOnOpenSourceListener != null) {
						mOnOpenSourceListener.onOpenSource(source,
								source.getRootDirectory());
					}
				} catch (Throwable e) {
					// Any failure, from getRootDirectory or from the listener, is shown as an
					// error dialog instead of leaving the click handler.
					Dlg.fixShowError(getContext(), e, Optional.some(new DefaultSourceNameProvider()));
				}
			}



		});
		// Enables child clicks so the handler registered above receives them.
		mViewScrollList.setChildrenClickable(true);
	}
	@Override
	public List<Adapter> getAdapters() {
		// Returns a one-element list holding the widget's adapter, which after setUpSourceAdapter
		// is the composite itself rather than its SourceAdapters; null before any adapter is set.
		if (mViewScrollList != null && mViewScrollList.getAdapter() != null) {
			ArrayList<Adapter> adapters = new ArrayList<>();
			adapters.add(mViewScrollList.getAdapter());
			return adapters;
		}
		else {
			return null;
		}
	}

	@Override
	public MVW_BasicScrollList getScrollList() {
		return mViewScrollList;
	}

	@Override
	public void setGrayoutOfflineSources(boolean grayout) {
		// grayout of the offline source are individually set for each adapter
		for (Adapter adapter : mComposite.adapters()) {
			if (adapter instanceof SourceAdapter) {
				((SourceAdapter) adapter).setGrayoutOfflineSources(grayout);
			}
		}

	}

	@Override
	public void setOnOpenSourceListener(
			FilePickerViewSources.OnOpenSourceListener listener) {
		mOnOpenSourceListener = listener;
	}

	@Override
	public void destroyView() {
		for (Adapter adapter : mComposite.adapters()) {
			if (adapter instanceof Destroyable) {
				((Destroyable) adapter).destroy();
			}
		}
		// Clears the scroll-container flag on the widget and on this frame, so the window no
		// longer counts them when deciding whether to resize or pan for a soft keyboard.
		mViewScrollList.getThis().setScrollContainer(false);
		setScrollContainer(false);
	}

	@Override
	public void onViewRemove() {
		// review: implement destroyable then this method may actually be the same
		for (Adapter adapter : mComposite.adapters()) {
			if (adapter instanceof Destroyable) {
				((Destroyable) adapter).destroy();
			}
		}

		// Besides destroying adapters, detaches the composite from the widget and removes the
		// selection handler; mMCSHFileSelection stays referenced until the next setUpSourceAdapter
		// removes and destroys it.
		mViewScrollList.setAdapter(null);
		mViewScrollList.getModview().removeChildrenStateHandler(
				mMCSHFileSelection);
	}

	@Override
	public void setUpSourceAdapter(ContextProvider resourceProvider,
			IFileSelection mSelection) {
		SourceAdapter viewAdapter = new SourceAdapter(resourceProvider,
				SourceManager.get());

		// Removing and destroying the previous handler first keeps repeated setup from stacking
		// handlers tied to an older adapter.
		if (mMCSHFileSelection != null) {
			mViewScrollList.getModview().removeChildrenStateHandler(
					mMCSHFileSelection);
			mMCSHFileSelection.destroy();
			mMCSHFileSelection = null;
		}

		mMCSHFileSelection = new MCSHFileSelection(mViewScrollList.getModview(),
				viewAdapter, mSelection);

		mViewScrollList.getModview().addChildrenStateHandler(
				mMCSHFileSelection);

		// The composite is reset to hold only the new adapter and then set on the widget; the
		// click handler resolves positions against this same composite.
		mComposite.clearAdapters();
		mComposite.addAdapter(viewAdapter);

		mViewScrollList.setAdapter(mComposite);
	}
	/**
	 * Exposes the live composite shown by the widget, so changes to it change what the widget
	 * lists.
	 */
	public SourceAdapterComposite getCompositeAdapter(){
		return mComposite;
	}


	@Override
	public View getView() {
		return this;
	}
}
