package de.brilaro.android.filepicker;

import android.view.View;
import android.widget.Adapter;

import de.brilaro.android.core.ui.mvw.widgets.MVW_BasicScrollList;
import de.brilaro.android.fileselection.IFileSelection;
import de.brilaro.android.sourcemanager.ContextProvider;

import java.util.List;

public interface IViewSources
{
	/**
	 * Called when this view is removed from its parent, which may happen before destroyView.
	 */
	public void onViewRemove();

	/**
	 * Must be called before getAdapters or getScrollList give anything meaningful to use.
	 */
	public void setUpSourceAdapter(ContextProvider provider,
								   IFileSelection fileSelection);

	/**
	 * Threats all other {@link de.brilaro.android.sourcemanager.ISourceManager.ISource} which not implements the
	 * {@link de.brilaro.android.sourcemanager.ILoadable} or
	 * {@link de.brilaro.android.sourcemanager.ILoadable.ILoadableEvent.Abort} as offline sources which can't be used
	 * by the current view.
	 *
	 * @param switching
	 * 		  true = Grayedout false = normal
	 */
	public void setGrayoutOfflineSources(boolean switching);

	/**
	 * Called when the user opens one of the listed sources.
	 */
	public void setOnOpenSourceListener(FilePickerViewSources.OnOpenSourceListener listener);

	public View getView();

	public List<Adapter> getAdapters();

	public MVW_BasicScrollList getScrollList();


	/**
	 * Frees the view; it should not be used again afterwards.
	 */
	public void destroyView();
}
