/*
 * Shows one folder as a bold title row with a "show more" label above a fixed-height horizontal
 * list of its files, with a loading overlay covering the list. setFolder builds a DTOAdapter for a
 * new folder id on a limited background executor, then on the main executor swaps it into the
 * list, starts its loading and attaches a new MCSHFileSelection bound to that adapter. Clicks and
 * long presses are resolved to DTO items through the list's current adapter and passed to the
 * registered listeners. Every adapter load error goes through handleUnknownError into the shared
 * JoinedErrorQueue, whose retry refreshes the installed adapter. Detaching from the window tears
 * the view down, and an adapter whose build finishes after that is destroyed instead of installed.
 */
package de.brilaro.android.filepicker;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.DialogBuilderError;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.mvw.modstate.MCSHLongPressed;
import de.brilaro.android.core.ui.mvw.widgets.MVW_ScrollListHorz;
import de.brilaro.android.datasourceviewgetter.IDataSourceViewGetter;
import de.brilaro.android.fileselection.IFileSelection;
import de.brilaro.android.sourcemanager.ContextProvider;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.core.concurrent.ListeningExecutorService;
import de.brilaro.core.log.Log;

import java.util.Objects;

import std.Err;
import std.Lang;
import std.Optional;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.ExecutorService;
import std.concurrent.Task;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTMimeType.MimeType.Filter;
import std.datasource.abstractions.dao.Id;

/* default */class ViewFolderFlattenOut extends ViewGroup {
	/**
	 * Both callbacks receive the DTO that the list's adapter holds at the pressed index when the
	 * event fires.
	 */
	public interface OnLongPressFileListener {
		public void onLongPressedFile(View view, DTO file);

		public void onLongPressReleaseFile(View view, DTO file);
	}

	public interface OnClickedFileListener {

		public void onClickedFile(View view, DTO file);
	}

	/**
	 * Selection handler registered on the list's modview; it is bound to one adapter, so it is
	 * replaced whenever a new adapter is installed.
	 */
	private MCSHFileSelection mMCSHFileSelection;
	private final ViewFilePickerLoading mLoadingView;
	private OnLongPressFileListener mOnLongPressFileListener;
	private OnClickedFileListener mOnClickedFile;
	private final ServicePermissions<?> mServicePermissions;
	private final ContextProvider mContextProvider;
	private final IFileSelection mFileSelection;
	private IDataSourceViewGetter mViewGetter;
	/**
	 * Assigned on the calling thread before the background build starts, so the id comparison in
	 * setFolder sees it at once.
	 */
	private Id mLastFolder;
	private TextView mViewTextTitle;
	private TextView mViewTextMore;
	/**
	 * The adapter installed in the list; it is destroyed here when a newer one replaces it and in
	 * destroy.
	 */
	private DTOAdapter mAdapter;
	private final ExecutorService mExecMain;
	private final ListeningExecutorService mVideoExecutorService;
	private MVW_ScrollListHorz<DTOAdapter> mViewScrollListHorz;
	/**
	 * Base filter that redefineFilter ANDs with each source's filter; null leaves the source's
	 * filter as it is.
	 */
	private Filter mMimeTypeFilter = null;
	private JoinedErrorQueue mErrorQueue;
	/**
	 * Exact height of the list and the loading overlay, 100 dp by default; a change through
	 * setHeightScrollViewPx applies from the next measure pass.
	 */
	private int mHeightScrollViewPx = UIProperties.dipToPix(100);
	/**
	 * Set once by destroy; it blocks a second teardown and makes a late adapter build destroy its
	 * result.
	 */
	private boolean mIsDestroyed = false;
	private final FilePickerSettings.ViewTypeFiles mViewType;

	private String mDebugTag = "VFO_" + System.identityHashCode(this);

	/**
	 * Children are added as list, title, label, overlay; the overlay comes last so it draws above
	 * the list it shares bounds with, and -1, -1 are MATCH_PARENT layout params.
	 */
	public ViewFolderFlattenOut(ContextProvider contextProvider, ServicePermissions<?> servicePermissions, ExecutorService execMain,
			ListeningExecutorService videoExecutorService, IFileSelection fileSelection, FilePickerSettings.ViewTypeFiles viewType, IDataSourceViewGetter viewGetter, JoinedErrorQueue pErrorQueue) {
		super(contextProvider.getContext());
		mErrorQueue = pErrorQueue;
		mContextProvider = contextProvider;
		mViewGetter = viewGetter;
		mServicePermissions = servicePermissions;
		mExecMain = execMain;
		mVideoExecutorService = videoExecutorService;
		mFileSelection = fileSelection;
		mViewType = viewType;
		mViewScrollListHorz = new MVW_ScrollListHorz<DTOAdapter>(contextProvider.getContext());
		mViewScrollListHorz.setPaddingBetweenChildren(UIProperties.dipToPix(1));
		mViewScrollListHorz.setBackgroundColor(contextProvider.getContext().getResources().getColor(R.color.filepicker_background_color));
		mViewScrollListHorz.setPadding(0, UIProperties.dipToPix(1), 0, UIProperties.dipToPix(1));
		mViewScrollListHorz.setGravity(Gravity.FILL);
		mViewScrollListHorz.setPaddingLayout(UIProperties.GetPadding(), 0, UIProperties.GetPadding(), 0);
		// The index is resolved against whatever adapter the list holds at click time; clicks are
		// dropped while no listener is set, which includes after destroy has cleared it.
		mViewScrollListHorz.getClickedHandler().registerListner((v, idx) -> {
			if (mOnClickedFile == null) {
				return;
			}
			DTO iDTO = mViewScrollListHorz.getAdapter().getItem(idx);
			mOnClickedFile.onClickedFile(v, iDTO);
		});
		addView(mViewScrollListHorz);
		mViewTextTitle = new TextView(contextProvider.getContext());
		mViewTextTitle.setMaxLines(1);
		mViewTextTitle.setSingleLine(true);
		mViewTextTitle.setTypeface(Typeface.DEFAULT_BOLD);
		mViewTextTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		addView(mViewTextTitle);
		mViewTextMore = new TextView(contextProvider.getContext());
		mViewTextMore.setText(R.string.fp_flattenout_showmore);
		mViewTextMore.setTypeface(Typeface.DEFAULT_BOLD);
		mViewTextMore.setTextColor(0xFF1B8C30);
		addView(mViewTextMore);
		mLoadingView = new ViewFilePickerLoading(contextProvider.getContext());
		addView(mLoadingView, -1, -1);
	}

	public void setViewLoadingColor(Integer pColor) {
		// without a color the default translucent black is used
		if (pColor != null) {
			mLoadingView.setBackgroundColor(pColor);
		} else {
			mLoadingView.setBackgroundColor(0xAA000000);
		}
	}

	/**
	 * iDTO must carry a DTId, which is read here three times; the title changes immediately, with
	 * "no folder name" when no display name is present, while the list changes only once the build
	 * completes.
	 */
	public void setFolder(final ISourceManager.ISource iSource, final DTO iDTO) {
		Objects.requireNonNull(iSource, "Source can't be null!");

		// Re-selecting the same folder only refreshes the current adapter; a new adapter is built
		// only when the folder id changes, and mAdapter may still be unset while that build
		// runs.
		if (mLastFolder != null && mLastFolder.equals(iDTO.get(DTId.class).get())) {
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			return;
		}
		mLastFolder = iDTO.get(DTId.class).get();
		mViewTextTitle.setText(iDTO.get(DTDisplayName.class).get("no folder name"));
		// The result is handled on the main executor, where every adapter and view swap happens;
		// if builds for two folders overlap, the adapter installed is the one whose build
		// completes last.
		Task.create(Exec.inLimitedBackground(), () -> Result.ok(initDTOAdapter(iSource, iDTO.get(DTId.class).get()))).whenDone(Exec.inMain(), (res) -> {
			if (res.isOk()) {
				// The view was torn down while the adapter was being built, so the new adapter is
				// released and nothing is attached.
				if (mIsDestroyed) {
					res.get().destroy();
					return Result.none();
				}
				if (mAdapter != null) {
					mAdapter.destroy();
				}
				mAdapter = res.get();
				mViewScrollListHorz.setAdapter(mAdapter);
				//start loading
				mAdapter.refresh(null);
				// The old handler refers to the previous, now destroyed adapter, so it is removed
				// and destroyed before the handler for the new adapter is added.
				if (mMCSHFileSelection != null) {

					mViewScrollListHorz.getModview().removeChildrenStateHandler(mMCSHFileSelection);
					mMCSHFileSelection.destroy();
					mMCSHFileSelection = null;
				}
				mMCSHFileSelection = new MCSHFileSelection(mViewScrollListHorz.getModview(), res.get(), mFileSelection);
				mViewScrollListHorz.getModview().addChildrenStateHandler(mMCSHFileSelection);
			}
			return Result.none();
		});
	}

	/**
	 * Releases the adapter and the selection handler and clears the click listener; mIsDestroyed
	 * is set last.
	 */
	private void destroy() {
		if (mAdapter != null) {
			mAdapter.destroy();
		}

		mOnClickedFile = null;
		if (mMCSHFileSelection != null) {

			mViewScrollListHorz.getModview().removeChildrenStateHandler(mMCSHFileSelection);
			mMCSHFileSelection.destroy();
			mMCSHFileSelection = null;
		}
		mIsDestroyed = true;
	}

	/**
	 * Detach is treated as final: the first detach runs destroy, and any later detach only logs an
	 * error.
	 */
	@Override protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (mIsDestroyed) {
			Log.e(ViewFolderFlattenOut.class, "Class " + ViewFolderFlattenOut.class.getName() + " has been already destroyed!");
			return;
		}
		destroy();
	}

	/**
	 * Besides returning the combined filter, it sets that filter as the view getter's directory
	 * filter; initDTOAdapter calls it on the background thread before constructing each adapter.
	 */
	private Filter updateFilter(Filter mimeTypeFilter) {
		Filter filter = redefineFilter(mimeTypeFilter);
		mViewGetter.setViewDirectoryMimeTypeFilter(filter);
		return filter;
	}

	/**
	 * Both null gives null; exactly one set gives that one; both set gives
	 * mMimeTypeFilter.and(mimeTypeFilter).
	 */
	private Filter redefineFilter(Filter mimeTypeFilter) {
		if (mMimeTypeFilter == null) {
			return mimeTypeFilter == null ? null : mimeTypeFilter;
		} else {
			if (mimeTypeFilter == null) {
				return mMimeTypeFilter;
			} else {
				return mMimeTypeFilter.and(mimeTypeFilter);
			}
		}
	}

	/**
	 * Called from setFolder's background task; scroll-type settings supply their own sorting and
	 * all other view types get LastModifiedDescending.
	 */
	private DTOAdapter initDTOAdapter(final ISourceManager.ISource iSource, Id directory) {
		final FilePickerSettings.Sorting defaultSorting = FilePickerSettings.Sorting.LastModifiedDescending;
		final FilePickerSettings.Sorting sortingMode;
		if (mViewType instanceof FilePickerSettings.VTF_Scroll) {
			sortingMode = ((FilePickerSettings.VTF_Scroll) mViewType).mSorting;
		} else {
			sortingMode = defaultSorting;
		}
		// The unmatched fallback, interrupts and every listed DSErr or throttle case all call
		// handleUnknownError with the original err, so each case leads to the same queued error
		// dialog.
		DTOAdapter result = new DTOAdapter(mContextProvider, iSource, mViewGetter, directory, mLoadingView, (adapter, err) -> {
			Lang.matchTrace(err, Lang.unmatched((err1) -> {
						handleUnknownError(iSource, adapter, err);

						return Result.none();
					}),
					Lang.isInterrupt((err2) -> {
								handleUnknownError(iSource, adapter, err);
								return Result.none();
							}
					),
					Lang.is(DSErr.class, DSErr.DSErrType.AuthenticationDenied, (dsErr) -> {
						handleUnknownError(iSource, adapter, err);
						return Result.none();
					}),
					Lang.is(DSErr.class, DSErr.DSErrType.PermissionDenied, (dsErr) -> {
						handleUnknownError(iSource, adapter, err);
						return Result.none();
					}),
					Lang.is(DSErr.class, DSErr.DSErrType.AccountExpired, (dsErr) -> {
						handleUnknownError(iSource, adapter, err);
						return Result.none();
					}),
					Lang.is(DSErr.class, DSErr.DSErrType.ResourceNotFound, (dsErr) -> {
						handleUnknownError(iSource, adapter, err);
						return Result.none();
					}),
					Lang.is(DSErr.DSDownErr.class, DSErr.DSDownErrType.Throttle, (dsDownErr) -> {
						handleUnknownError(iSource, adapter, err);
						return Result.none();
					}),
					Lang.is(DSErr.class, DSErr.DSErrType.ServiceUnavailable, (dsErr) -> {
						handleUnknownError(iSource, adapter, err);
						return Result.none();
					})
			);
		}
				, updateFilter(iSource.getFilterMimeType().asNullable())
				, mExecMain, mVideoExecutorService, sortingMode);
		result.setPrepareViewsEnabled(true);
		//do request permissions
		result.requireFeatures(mServicePermissions, ServicePermissions.Feature.ReadExternalStorage);
		return result;
	}

	/**
	 * The queued factory shows an error dialog whose retry button calls mErrorQueue.doRetry and
	 * whose close action does nothing; the queue's retry callback refreshes mAdapter as it is at
	 * retry time, which can be a different adapter from the one passed in.
	 */
	private void handleUnknownError(ISourceManager.ISource iSource, DTOAdapter adapter, Err<?> err) {
		mErrorQueue.enqueue(err.asException(), () ->
						Dlg.fixShowError(getContext(), err, new Runnable() {
							@Override public void run() {
								mErrorQueue.doRetry();
							}
						}, new DialogBuilderError.RunClose() {
							@Override public void run(final boolean pPendingRetry) {

							}
						}, Optional.none())
				, (err1, pRetry) -> mAdapter.refresh(null));
	}

	/**
	 * The label is measured first and the title gets the remaining width, e.g. width 1080, padding
	 * 16 and label 200 give the title at most 1080 - 112 - 200 = 768 px; the measured height
	 * includes the title but not the label, so the title sets the height of the top row.
	 */
	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED);

		mViewTextMore.measure(widthSpec, heightSpec);
		widthSpec = MeasureSpec.makeMeasureSpec(width - UIProperties.GetPadding() * 7 - mViewTextMore.getMeasuredWidth(), MeasureSpec.AT_MOST);
		heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED);
		mViewTextTitle.measure(widthSpec, heightSpec);

		widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		heightSpec = MeasureSpec.makeMeasureSpec(mHeightScrollViewPx, MeasureSpec.EXACTLY);
		mViewScrollListHorz.measure(widthSpec, heightSpec);

		// Reusing the list's exact specs makes the overlay exactly as large as the list.
		mLoadingView.measure(widthSpec, heightSpec);

		setMeasuredDimension(width, mViewTextTitle.getMeasuredHeight() + mViewScrollListHorz.getMeasuredHeight() + UIProperties.GetMargin() + UIProperties.GetMarginMin() + UIProperties.GetMarginMin());
	}

	public void setHeightScrollViewPx(int heightScrollViewPx) {
		this.mHeightScrollViewPx = heightScrollViewPx;
	}

	/**
	 * With top = margin + marginMin and the list starting marginMin below the title, the list's
	 * bottom lands exactly on the measured height, e.g. margin 16, marginMin 4, title 40 gives a
	 * list top of 64.
	 */
	@Override protected void onLayout(boolean pChanged, int pLeft, int pTop, int pRight, int pBottom) {
		int top = UIProperties.GetMargin() + UIProperties.GetMarginMin();
		int padding = UIProperties.GetPadding() * 2;

		mViewTextTitle.layout(padding, top, padding + mViewTextTitle.getMeasuredWidth(), top + mViewTextTitle.getMeasuredHeight());
		padding += UIProperties.GetPadding() * 2;
		int left = getMeasuredWidth() - padding - mViewTextMore.getMeasuredWidth();

		mViewTextMore.layout(left, top, left + mViewTextMore.getMeasuredWidth(), top + mViewTextMore.getMeasuredHeight());
		top += mViewTextTitle.getMeasuredHeight() + UIProperties.GetMarginMin();

		mViewScrollListHorz.layout(0, top, 0 + mViewScrollListHorz.getMeasuredWidth(), top + mViewScrollListHorz.getMeasuredHeight());
		mLoadingView.layout(0, top, 0 + mLoadingView.getMeasuredWidth(), top + mLoadingView.getMeasuredHeight());
	}

	/**
	 * The reported hit rectangle loses the list's height at the bottom, so it covers only the
	 * title row.
	 */
	@Override public void getHitRect(Rect outRect) {
		super.getHitRect(outRect);
		outRect.bottom -= mViewScrollListHorz.getMeasuredHeight();
	}

	public void setOnClickedFileListener(OnClickedFileListener onClickedFile) {
		this.mOnClickedFile = onClickedFile;
	}

	/**
	 * Any earlier long-press listener on the list is cleared first; the callbacks use the captured
	 * listener, not the field.
	 */
	public void setOnLongPressFileListener(final OnLongPressFileListener listener) {
		this.mOnLongPressFileListener = listener;
		mViewScrollListHorz.getLongPressedHandler().clearListener();
		mViewScrollListHorz.getLongPressedHandler().registerListner(new MCSHLongPressed.MCSHLongPressedAndRelasedListener() {
			@Override public void onLongPressRelease(View v, int index) {
				DTO iDTO = mViewScrollListHorz.getAdapter().getItem(index);
				listener.onLongPressReleaseFile(v, iDTO);
			}

			@Override public void onLongPressed(View v, int index) {
				DTO iDTO = mViewScrollListHorz.getAdapter().getItem(index);
				listener.onLongPressedFile(v, iDTO);
			}
		});

	}
}
