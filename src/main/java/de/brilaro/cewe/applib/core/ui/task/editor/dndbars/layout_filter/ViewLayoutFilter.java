/*
 * An Android view that lets the user pick a design style and a photos-per-page count, and reports
 * each pick to an OnSelection listener. The constructor builds the child views inside main.ran and
 * then signals mLoaded; accessors and setup wait on that signal before touching any view field.
 * setup fills the style spinner and then calls updatePhotocounts. That method forks a worker into
 * mThreads, which loads layout filter refs (cached per option) and computes the available counts.
 * Each result goes back to the main looper through post. Spinner and radio events flow through
 * dispatchSelection or setUseCountSpinner into callSelector, which forks a thread that notifies
 * the listener.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dndbars.layout_filter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AdapterLayouts;
import de.brilaro.cewe.resources.LayoutProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.SimpleCondition;
import de.brilaro.core.log.Log;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

@SuppressWarnings("FieldCanBeLocal")
public class ViewLayoutFilter extends FrameLayout {
	/**
	 * One-shot gate, signalled at the end of the constructor's view setup; every accessor awaits
	 * it so view fields are never read while still null.
	 */
	protected final SimpleCondition mLoaded = new SimpleCondition();
	protected ViewGroup mMainLayout;
	protected ViewGroup mImageCountEnableGroup;
	protected RadioButton mUseCountSpinnerSwitch;
	protected View mUseCountSpinnerSwitchLabel;
	protected RadioButton mUseMatchingCountSwitch;
	protected View mUseMatchingCountSwitchLabel;
	protected ViewGroup mStyleFrame;
	protected ViewGroup mStyleContent;
	protected ProgressBar mStyleProgress;
	protected AppCompatSpinner mStyleSpinner;
	protected ViewGroup mPhotoCountFrame;
	protected ViewGroup mPhotoCountContent;
	protected ProgressBar mPhotoCountProgress;
	protected AppCompatSpinner mPhotoCountSpinner;
	protected TextView mInfoText;

	protected LayoutProvider mLayoutProvider;
	protected SpinnerAdapterDesignStyles mStylesAdapter;
	protected SpinnerAdapterPhotocounts mPhotocountAdapter;
	protected List<LayoutProvider.Filter> mBaseFilters;
	/**
	 * Keys are compared by identity hash rather than equals, so two equal but distinct options get
	 * separate entries; a null value means the option is registered but its filter ref is not
	 * loaded yet.
	 */
	protected final Map<FilterOption, LayoutProvider.LayoutFilterRef> mReferenceCache = new TreeMap<>(
			new Comparator<FilterOption>() {
				@Override
				public int compare(final FilterOption o1, final FilterOption o2) {
					// Subtracting as longs avoids int overflow: 2000000000 minus -2000000000 is
					// 4000000000, which would wrap to a negative int and invert the order.
					long l = (long) System.identityHashCode(o1) - System.identityHashCode(o2);
					if (l < 0) {
						return -1;
					} else if (l > 0) {
						return 1;
					}
					return 0;
				}
			});
	protected ViewLayoutFilter.OnSelection mOnSelection;
	/**
	 * Latest background worker that computes photo counts; each updatePhotocounts call replaces
	 * it.
	 */
	protected Thread mPhotocountUpdater;
	/**
	 * All forked workers of this view join this group, so finalize can interrupt them together.
	 */
	protected ThreadGroup mThreads;
	protected LayoutFilterDataProvider mLayoutFilterDataProvider;

	public ViewLayoutFilter(final Context context) {
		super(context);
		mThreads = new ThreadGroup(getClass().getName());

		try {
			main.ran(() -> {

				// Inflated without a parent; it is attached later by the posted addView below.
				mMainLayout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_layout_filter, null);
				mInfoText = (TextView) mMainLayout.findViewById(R.id.view_layout_filter_info_text);
				mImageCountEnableGroup = (ViewGroup) mMainLayout
						.findViewById(R.id.view_layout_filter_image_count_enable_group);
				mUseMatchingCountSwitch = (RadioButton) mMainLayout
						.findViewById(R.id.view_layout_filter_use_matching_count);
				mUseMatchingCountSwitchLabel = mMainLayout
						.findViewById(R.id.view_layout_filter_use_matching_count_label);
				mUseCountSpinnerSwitch = (RadioButton) mMainLayout
						.findViewById(R.id.view_layout_filter_use_count_spinner);
				mUseCountSpinnerSwitchLabel = mMainLayout
						.findViewById(R.id.view_layout_filter_use_count_spinner_label);
				mStyleFrame = (ViewGroup) mMainLayout.findViewById(R.id.view_layout_filter_style_frame);
				mStyleContent = (ViewGroup) mMainLayout.findViewById(R.id.view_layout_filter_style_content);
				mStyleProgress = (ProgressBar) mMainLayout.findViewById(R.id.view_layout_filter_style_progress);
				mStyleSpinner = (AppCompatSpinner) mMainLayout.findViewById(R.id.view_layout_filter_style);
				mPhotoCountFrame = (ViewGroup) mMainLayout.findViewById(R.id.view_layout_filter_photocount_frame);
				mPhotoCountContent = (ViewGroup) mMainLayout.findViewById(R.id.view_layout_filter_photocount_content);
				mPhotoCountProgress = (ProgressBar) mMainLayout.findViewById(R.id.view_layout_filter_photocount_progress);
				mPhotoCountSpinner = (AppCompatSpinner) mMainLayout.findViewById(R.id.view_layout_filter_photocount);

				mUseCountSpinnerSwitch.setOnClickListener(this::onCountEnableClicked);
				mUseCountSpinnerSwitchLabel.setOnClickListener(this::onCountEnableClicked);
				mUseMatchingCountSwitch.setOnClickListener(this::onCountEnableClicked);
				mUseMatchingCountSwitchLabel.setOnClickListener(this::onCountEnableClicked);
				mStyleSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
						onStyleSelected(position);
					}

					@Override
					public void onNothingSelected(final AdapterView<?> parent) {

					}
				});
				mPhotoCountSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
						onPhotoCountSelected(position);
					}

					@Override
					public void onNothingSelected(final AdapterView<?> parent) {

					}
				});

				// The view is added through the main-looper Handler, so mLoaded may be signalled
				// before the layout is actually part of this frame.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(() -> addView(mMainLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT)));
				mLoaded.signal();
			});
		} catch (final InterruptedException ignored) {

		}
	}

	/**
	 * A null text hides the info view instead of showing it empty.
	 */
	public void setInfoText(final String text) throws InterruptedException {
		mLoaded.await();
		main.ran(() -> {
			if (text != null) {
				mInfoText.setVisibility(VISIBLE);
				mInfoText.setText(text);
			} else {
				mInfoText.setVisibility(GONE);
				mInfoText.setText(null);
			}
		});

	}

	public ViewGroup getStyleFrame() throws InterruptedException {
		mLoaded.await();
		return mStyleFrame;
	}

	public Spinner getStyleSpinner() throws InterruptedException {
		mLoaded.await();
		return mStyleSpinner;
	}

	public ViewGroup getPhotoCountFrame() throws InterruptedException {
		mLoaded.await();
		return mPhotoCountFrame;
	}

	public Spinner getPhotoCount() throws InterruptedException {
		mLoaded.await();
		return mPhotoCountSpinner;
	}

	public void showStyleFrame(final boolean doShow) throws InterruptedException {
		mLoaded.await();
		if (doShow) {
			mStyleFrame.setVisibility(VISIBLE);
		} else {
			mStyleFrame.setVisibility(GONE);
		}
	}

	/**
	 * The provider is stored before awaiting mLoaded so the protected setup can read its dialog
	 * info string. A missing pre-selection becomes -2, and an option absent from the list gives -1
	 * from indexOf; both values skip setSelection, which only runs for positions of 0 or more.
	 */
	public void setup(final LayoutFilterDataProvider layoutFilterDataProvider,
					  final int preSelectedPhotoCount) throws InterruptedException {
		mLayoutFilterDataProvider = layoutFilterDataProvider;
		mLoaded.await();
		this.post(() -> {
			try {
				setStylesLoading(true);
				setPhotocountsLoading(true);
			} catch (final InterruptedException ignored) {
			}
		});

		final List<FilterOption> options = layoutFilterDataProvider.getOptions();
		FilterOption preSelected = layoutFilterDataProvider.getPreSelectedOption(options);
		int preSelectedPosition = preSelected == null ? -2 : options.indexOf(preSelected);

		setup(
				layoutFilterDataProvider.getLayoutProvider(),
				layoutFilterDataProvider.createBaseFilter(),
				options,
				preSelectedPosition,
				preSelectedPhotoCount
		);
	}

	/**
	 * With null filterOptions the style adapter is cleared and the style frame is hidden;
	 * otherwise every option is registered in the cache with a null ref and the spinner is filled
	 * on the main looper.
	 */
	protected void setup(final LayoutProvider layoutProvider,
						 final List<LayoutProvider.Filter> baseFilter,
						 final List<FilterOption> filterOptions,
						 final int preSelectedOption,
						 final int preSelectedCount) throws InterruptedException {
		mLayoutProvider = layoutProvider;
		setBaseFilters(baseFilter);

		final String infoText;

		if (mLayoutFilterDataProvider != null) {
			infoText = mLayoutFilterDataProvider.getDialogInfoString();
		} else {
			infoText = null;
		}

		mLoaded.await();

		if (filterOptions != null) {
			for (FilterOption filterOption : filterOptions) {
				mReferenceCache.put(filterOption, null);
			}
			mStylesAdapter = new SpinnerAdapterDesignStyles(filterOptions.toArray(new FilterOption[filterOptions
					.size()]));
			this.post(() -> {
				mStyleSpinner.setAdapter(mStylesAdapter);

				if (preSelectedOption >= 0) {
					mStyleSpinner.setSelection(preSelectedOption);
				}

				try {
					setInfoText(infoText);
					setStylesLoading(false);
					showStyleFrame(true);
				} catch (final InterruptedException ignored) {
				}
			});
		} else {
			mStylesAdapter = null;
			this.post(() -> {
				try {
					setInfoText(infoText);
					mStyleSpinner.setAdapter(mStylesAdapter);
					if (preSelectedOption >= 0) {
						mStyleSpinner.setSelection(preSelectedOption);
					}
					showStyleFrame(false);
				} catch (final InterruptedException e) {
					e.printStackTrace();
				}
			});
		}
		// A preSelectedCount of -1 selects matching-count mode; any other value enables the count
		// spinner and is also passed on as the count to preselect.
		this.post(() -> {
			setUseCountSpinner(preSelectedCount != -1);
			updatePhotocounts(preSelectedCount);

		});
	}

	/**
	 * Always posts to the main looper through a fresh Handler, independent of whether this view is
	 * attached to a window.
	 */
	@Override
	public boolean post(final Runnable action) {
		Handler handler = new Handler(Looper.getMainLooper());
		return handler.post(action);
	}

	public void setBaseFilters(final List<LayoutProvider.Filter> baseFilters) {
		mBaseFilters = baseFilters;
	}

	public void setOnSelection(final ViewLayoutFilter.OnSelection onSelection) {
		mOnSelection = onSelection;
	}

	protected void setStylesLoading(final boolean loading) throws InterruptedException {
		mLoaded.await();
		if (loading) {
			mStyleContent.setVisibility(INVISIBLE);
			mStyleProgress.setVisibility(VISIBLE);
		} else {
			mStyleContent.setVisibility(VISIBLE);
			mStyleProgress.setVisibility(INVISIBLE);
		}
	}

	protected void setPhotocountsLoading(final boolean loading) throws InterruptedException {
		mLoaded.await();
		if (loading) {
			mPhotoCountContent.setVisibility(INVISIBLE);
			mPhotoCountProgress.setVisibility(VISIBLE);
		} else {
			mPhotoCountContent.setVisibility(VISIBLE);
			mPhotoCountProgress.setVisibility(INVISIBLE);
		}
	}

	/**
	 * Returns null when there is no style adapter or the spinner has no selection (negative
	 * position).
	 */
	protected FilterOption getSelectedFilterOption() {
		final int pos = mStyleSpinner.getSelectedItemPosition();
		if (mStylesAdapter != null && pos >= 0) {
			return mStylesAdapter.getItem(pos);
		} else {
			return null;
		}
	}

	/**
	 * Returns -2 when no count adapter exists or nothing is selected, so callers can tell this
	 * case apart from the -1 used for matching-count mode.
	 */
	protected int getSelectedPhotocount() {
		final int pos = mPhotoCountSpinner.getSelectedItemPosition();
		if (mPhotocountAdapter != null && pos >= 0) {
			return mPhotocountAdapter.getCounts().get(pos);
		} else {
			return -2;
		}
	}

	/**
	 * Most recently forked selector thread; each callSelector call passes it to
	 * Interrupt.killThread.
	 */
	Thread mSelector;

	/**
	 * Each call forks a new worker into mThreads. The worker hands the previous selector to
	 * Interrupt.killThread before reading mOnSelection. If an InterruptedException occurs there,
	 * this notification is silently dropped.
	 */
	public synchronized void callSelector(final FilterOption option, final int count) {
		final Thread last = mSelector;
		mSelector = Forked.forkInto(mThreads, () -> {
			try {
				Interrupt.killThread(last);
				final ViewLayoutFilter.OnSelection onSelection = mOnSelection;
				if (onSelection != null) {
					onSelection.onSelection(option, count);
				}
			} catch (final InterruptedException e) {
			}
		});
	}

	/**
	 * The count is taken from the spinner only when the count-spinner radio is checked and a
	 * position exists. Example: counts [1, 2, 4], countPos 2 and the radio checked give 4;
	 * otherwise the count is -1.
	 */
	protected synchronized void dispatchSelection(final int stylePos, final int countPos) {
		if (mOnSelection == null) {
			return;
		}

		final FilterOption filterOption = ((mStylesAdapter != null && stylePos >= 0)
				? mStylesAdapter.getItem(stylePos)
				: null);

		final int count;

		if (mPhotocountAdapter != null && countPos >= 0 && mUseCountSpinnerSwitch.isChecked()) {
			count = mPhotocountAdapter.getCounts().get(countPos);
		} else {
			count = -1;
		}

		callSelector(filterOption, count);
	}

	/**
	 * Sets both radio buttons explicitly so exactly one is checked. Matching mode always reports
	 * -1, while spinner mode reports the current spinner count, or -2 if none is selected.
	 */
	protected void setUseCountSpinner(final boolean useSpinner) {
		if (useSpinner) {
			mPhotoCountSpinner.setEnabled(true);
			mUseCountSpinnerSwitch.setChecked(true);
			mUseMatchingCountSwitch.setChecked(false);
			callSelector(getSelectedFilterOption(), getSelectedPhotocount());
		} else {
			mPhotoCountSpinner.setEnabled(false);
			mUseCountSpinnerSwitch.setChecked(false);
			mUseMatchingCountSwitch.setChecked(true);
			callSelector(getSelectedFilterOption(), -1);
		}
	}

	/**
	 * The radio buttons and their labels share this handler; any view other than the count-spinner
	 * radio or its label selects matching mode.
	 */
	protected void onCountEnableClicked(final View view) {
		final boolean countSpinner = view == mUseCountSpinnerSwitch || view == mUseCountSpinnerSwitchLabel;
		setUseCountSpinner(countSpinner);
	}

	/**
	 * Reloads counts for the new style while keeping the current count. The dispatched count
	 * position still refers to the old count adapter until the background update replaces it.
	 */
	protected void onStyleSelected(final int position) {
		final int count = getSelectedPhotocount();
		updatePhotocounts(count);
		dispatchSelection(position, mPhotoCountSpinner.getSelectedItemPosition());

	}


	protected void onPhotoCountSelected(final int position) {
		dispatchSelection(mStyleSpinner.getSelectedItemPosition(), position);
	}

	/**
	 * A count currently selected in the spinner takes precedence over preSelectedCount, so
	 * switching styles keeps the user's choice where possible.
	 */
	protected synchronized void updatePhotocounts(final int preSelectedCount) {
		if (mPhotocountUpdater != null) {
			mPhotocountUpdater.interrupt();
		}
		final FilterOption filterOption;
		if (mStylesAdapter != null && mStyleSpinner.getSelectedItemPosition() >= 0) {
			filterOption = mStylesAdapter.getItem(mStyleSpinner.getSelectedItemPosition());
		} else {
			filterOption = null;
		}

		final int preselection;
		if (mPhotocountAdapter != null && mPhotoCountSpinner.getSelectedItemPosition() >= 0) {
			preselection = mPhotocountAdapter.getCounts().get(mPhotoCountSpinner.getSelectedItemPosition());
		} else {
			preselection = preSelectedCount;
		}

		this.post(() -> {
			try {
				setPhotocountsLoading(true);
			} catch (final InterruptedException ignored) {
			}
		});


		// we can only be sure, that our last unfinished thread is terminated, after it has exited its execution
		final Thread last = mPhotocountUpdater;
		// The worker waits on the previous updater through Interrupt.killThread before loading, so
		// two workers never write mPhotocountAdapter at the same time.
		mPhotocountUpdater = Forked.forkInto(mThreads, () -> {
			try {
				Interrupt.killThread(last);
				LayoutProvider.LayoutFilterRef layoutFilterRef = null;


				if (filterOption != null) {
					// The TreeMap is not thread-safe, and overlapping workers may read and write
					// it, so every access holds its lock.
					synchronized (mReferenceCache) {
						layoutFilterRef = mReferenceCache.get(filterOption);
					}
					if (layoutFilterRef == null) {
						layoutFilterRef = mLayoutProvider.loadLayoutFilters(filterOption.getLayoutCollections());
						synchronized (mReferenceCache) {
							mReferenceCache.put(filterOption, layoutFilterRef);
						}
					}
				} else {
					// Without a selected option the unfiltered load is used, and its result is not
					// cached.
					layoutFilterRef = mLayoutProvider.loadLayoutFilters();
				}
				// Bails out via InterruptedException when a newer update has interrupted this
				// worker, before the costly count query runs.
				Interrupt.check();


				final List<Integer> counts;
				try {
					counts = mLayoutProvider.getLayoutPhotosPerPageCombinations(mBaseFilters, layoutFilterRef);
					// pos0 is an int, so remove(int) deletes by index; removing the 0 entry keeps
					// zero-photo layouts out of the spinner.
					int pos0 = counts.indexOf(0);
					if (pos0 >= 0) {
						counts.remove(pos0);
					}
					mLayoutFilterDataProvider.addSpecialPhotocounts(filterOption, counts);
				} catch (final EntityNotFoundException e) {
					// An interrupt wrapped inside EntityNotFoundException ends the worker quietly;
					// any other cause is logged. In both cases the count list is left unchanged.
					if (Interrupt.traceContainsInterrupt(e)) {
						return;
					}
					Log.e(getClass(), e);
					return;
				}

				Interrupt.check();
				// The adapter is rebuilt only when the count list changed, so an unchanged list
				// keeps the user's current selection.
				if (mPhotocountAdapter == null || !mPhotocountAdapter.getCounts().equals(counts)) {
					// Picks the last count not above preselection, relying on ascending order.
					// Example: counts [1, 2, 4, 6] with preselection 3 stop at 4 and choose
					// position 1 (count 2). A preselection of -2 or one below the first count
					// leaves position 0.
					int preselectionPosition = 0;
					int i = 0;
					for (final Integer cnt : counts) {
						if (cnt > preselection) {
							break;
						}
						preselectionPosition = i;
						i++;
					}
					final int selection = preselectionPosition;
					mPhotocountAdapter = new SpinnerAdapterPhotocounts(getContext(), counts);
					this.post(() -> {
						mPhotoCountSpinner.setAdapter(mPhotocountAdapter);
						mPhotoCountSpinner.setSelection(selection);
					});
				}
				this.post(() -> {
					try {
						setPhotocountsLoading(false);
					} catch (final InterruptedException ignored) {
					}
				});
			} catch (InterruptedException e) {
				// thats ok
			}
		});

	}

	/**
	 * Interrupts the group repeatedly and waits 20 ms between rounds until no thread remains
	 * active; wait needs the group's monitor, hence the synchronized block.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			synchronized (mThreads) {
				while (mThreads.activeCount() > 0) {
					mThreads.interrupt();
					mThreads.wait(20);
				}
			}
		} finally {
			super.finalize();
		}
	}

	/**
	 * photocount is -1 in matching-count mode and -2 when the count spinner is enabled but has no
	 * selection.
	 */
	public interface OnSelection {
		void onSelection(final FilterOption option, final int photocount);
	}

	/**
	 * simple thread safe selection handler, that creates the filter in background
	 */
	public static class DefaultOnSelectionHandler implements OnSelection {

		LayoutFilterDataProvider layoutFilterDataProvider;
		AdapterLayouts adapterLayouts;
		/**
		 * Also used as a monitor: setCurrentFilter calls notifyAll on it so threads waiting on it
		 * can read the new value.
		 */
		AtomicReference<CurrentFilter> mCurrentFilter = new AtomicReference<>();
		Thread updater;
		OnCurrentFilter mOnCurrentFilter;

		public DefaultOnSelectionHandler(final LayoutFilterDataProvider mLayoutFilterDataProvider,
										 final AdapterLayouts adapterLayouts) {
			this.layoutFilterDataProvider = mLayoutFilterDataProvider;
			this.adapterLayouts = adapterLayouts;

		}

		boolean post(final Runnable action) {
			Handler handler = new Handler(Looper.getMainLooper());
			return handler.post(action);
		}

		/**
		 * The listener runs outside the lock on the calling thread, which is the background worker
		 * when called from onSelection.
		 */
		public void setCurrentFilter(CurrentFilter options) {
			synchronized (mCurrentFilter) {
				mCurrentFilter.set(options);
				mCurrentFilter.notifyAll();
			}
			OnCurrentFilter onCurrentFilter = mOnCurrentFilter;
			if (onCurrentFilter != null) {
				onCurrentFilter.onCurrentFilterSet(options);
			}
		}

		public void setOnCurrentFilter(OnCurrentFilter onCurrentFilter) {
			this.mOnCurrentFilter = onCurrentFilter;
		}

		/**
		 * Interrupts the previous worker and forks a new one (not in any view's thread group). The
		 * new worker loads the provider's filters for the option's collections, or for null, and
		 * builds the base filters with the option's extra filters. Only then does it publish the
		 * option and count. An interrupt at any point skips publishing.
		 */
		@Override
		public synchronized void onSelection(final FilterOption option, final int photocount) {
			final Thread last = updater;
			if (last != null) {
				last.interrupt();
			}

			updater = Forked.fork(() -> {
				try {
					Interrupt.killThread(last);
					Interrupt.check();

					LayoutProvider provider = layoutFilterDataProvider.getLayoutProvider();
					provider.loadLayoutFilters(option != null ? option.getLayoutCollections() : null);

					List<LayoutProvider.Filter> filters = layoutFilterDataProvider.createBaseFilter();

					if (option != null) {
						option.addAdditionalFilters(filters);
					}
					setCurrentFilter(new CurrentFilter() {

						@Override
						public FilterOption getOption() {
							return option;
						}

						@Override
						public int getPhotoCount() {
							return photocount;
						}
					});

				} catch (final InterruptedException ignored) {

				}
			});

		}

		public interface OnCurrentFilter {
			void onCurrentFilterSet(CurrentFilter filter);
		}

		/**
		 * Immutable snapshot of a selected option and its photo count, as passed to onSelection.
		 */
		public interface CurrentFilter {
			FilterOption getOption();

			int getPhotoCount();
		}

	}
}
