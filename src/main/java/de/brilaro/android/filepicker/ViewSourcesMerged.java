/*
 * Shows sources in a ListView taken from an inflated layout, backed by a SourceAdapterComposite
 * that holds one SourceAdapterMerged over SM.get(). setUpSourceAdapter fills the composite, sets
 * it on the list and installs the click handler, so nothing opens before it runs. A click resolves
 * to a source through the composite and opens it through the registered listener. destroyView and
 * onViewRemove both destroy the list's adapter when it is Destroyable, and this view offers no
 * scroll widget.
 */
package de.brilaro.android.filepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.layouts.LayoutFrame;
import de.brilaro.android.core.ui.mvw.widgets.MVW_BasicScrollList;
import de.brilaro.android.fileselection.IFileSelection;
import de.brilaro.android.sourcemanager.ContextProvider;
import de.brilaro.android.sourcemanager.DefaultSourceNameProvider;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SM;

import java.util.ArrayList;
import java.util.List;

import std.Destroyable;
import std.Optional;

/**
 * Handles the views of the SourceManager. <br>
 *
 */
public class ViewSourcesMerged extends LayoutFrame implements IViewSources {

	/**
	 * Listener notified when a source is opened
	 */
	private FilePickerViewSources.OnOpenSourceListener mOnOpenSourceListener;

	/**
	 * Composite all launches SourceAdapter's
	 */
	private SourceAdapterComposite mCompositeAdapter = new SourceAdapterComposite();

	private LinearLayout mainLayout;
	private ListView viewOnlineSources;

	/**
	 * Sole Constructor, Context provides ResourceID's
	 * @param context from LayoutInflater etc.
	 */
	public ViewSourcesMerged(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// Inflating with a null root ignores the layout root's own params, which is why explicit
		// MATCH_PARENT params are supplied to addView.
		mainLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.viewsourcelocalonlinemerged, null);
		addView(mainLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Only the onlineSources ListView is kept; no other view of the inflated layout is
		// referenced here.
		viewOnlineSources = mainLayout.findViewById(R.id.onlineSources);
	}

	@Override
	public List<Adapter> getAdapters() {
		ArrayList<Adapter> adapters = new ArrayList<>();
		// Returns an empty list, not null, while no adapter is set.
		if (viewOnlineSources != null && viewOnlineSources.getAdapter() != null) {
			adapters.add(viewOnlineSources.getAdapter());
		}
		return adapters;
	}

	@Override
	public void setOnOpenSourceListener(FilePickerViewSources.OnOpenSourceListener listener) {
		mOnOpenSourceListener = listener;
	}

	@Override
	public void destroyView() {
		// The list's adapter is the composite once setup has run, so this destroys the composite
		// if it is Destroyable.
		if (viewOnlineSources.getAdapter() != null && viewOnlineSources.getAdapter() instanceof Destroyable) {
			((Destroyable) viewOnlineSources.getAdapter()).destroy();
		}
	}

	@Override
	public void onViewRemove() {
		destroyView();
	}

	@Override
	public void setUpSourceAdapter(ContextProvider resourceProvider, IFileSelection mSelection) {
		// Clearing first leaves exactly one adapter in the composite after repeated setup calls.
		mCompositeAdapter.clearAdapters();
		mCompositeAdapter.addAdapter(new SourceAdapterMerged(resourceProvider, SM.get()));
		viewOnlineSources.setAdapter(mCompositeAdapter);
		// i is a position in the whole composite; entryForPosition picks the sub-adapter, and
		// translatePosition converts i to that adapter's index before both getItemId and getItem
		// use it.
		viewOnlineSources.setOnItemClickListener((adapterView, view, i, l) -> {
			SourceAdapterComposite.Entry entry = mCompositeAdapter.entryForPosition(i);
			if(entry.getAdapter() instanceof SourceAdapterMerged) {
				try {
					i = mCompositeAdapter.translatePosition(i);
					long resId = entry.getAdapter().getItemId(i);
					ISourceManager.ISource source = ((SourceAdapterMerged)entry.getAdapter()).getItem(i);
					// The listener is called only when the source's getResIdName value equals the
					// row id from getItemId; otherwise the click does nothing.
					if (this.mOnOpenSourceListener != null && source.getResIdName() == resId) {
						mOnOpenSourceListener.onOpenSource(source, source.getRootDirectory());
					}
				} catch (Throwable e) {
					// Any failure while resolving or opening the source is shown as an error
					// dialog instead of propagating.
					Dlg.fixShowError(getContext(), e, Optional.some(new DefaultSourceNameProvider()));
				}
			}

		});
	}
	public SourceAdapterComposite getCompositeAdapter(){
		return mCompositeAdapter;
	}


	@Override
	public View getView() {
		return this;
	}

	@Override
	public MVW_BasicScrollList getScrollList() {
		return null;
	}

	@Override
	public void setGrayoutOfflineSources(boolean grayout) {

	}
}
