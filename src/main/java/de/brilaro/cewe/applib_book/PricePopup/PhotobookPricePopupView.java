/*
 * A loading frame that shows a photobook's price: a title, a price table, a disclaimer and one row
 * each for format, paper and cover. setModel does the article and price lookups on a worker
 * thread, then fills the views on the main thread, switches to the main layout and runs the ready
 * callback. Taps on the rows, the table and the disclaimer are forwarded as calls on the events
 * object.
 */
package de.brilaro.cewe.applib_book.PricePopup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib.book.databinding.PhotobookPricePopupOptionBinding;
import de.brilaro.cewe.applib.book.databinding.PhotobookPricePopupViewBinding;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails;
import de.brilaro.cewe.applib.core.utils.SimpleEvent;
import de.brilaro.cewe.applib_book.utils.UtilPhotobook;
import de.brilaro.cewe.applib_book.views.ViewPriceInfoTable;
import de.brilaro.cewe.book.CWProjectBook;
import de.brilaro.cewe.book.ProjectDocumentBook;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleCover;
import de.brilaro.cewe.resources.ArticlePaper;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.core.concurrent.ThreadUtils;

import kotlin.collections.CollectionsKt;

public class PhotobookPricePopupView extends LoadingFrame {
	private View mMainLayout;

	private ViewGroup mSettingsFrame;
	private TextView mDisclaimer;
	private ViewPriceInfoTable mPriceInfo;
	private TextView mTitle;
	private TextView mSubTitle;

	/**
	 * Option rows and the price and disclaimer taps call methods on this object, so a listener
	 * reacts by implementing PricePopupEvents.
	 */
	public final PricePopupEvents events = SimpleEvent.create(PricePopupEvents.class);

	public PhotobookPricePopupView(Context context) {
		this(context, null);
	}

	public interface PricePopupEvents {
		void onClickPriceDisclaimer();

		void onClickFormat();

		void onClickCover();

		void onClickPaper();

	}

	public PhotobookPricePopupView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotobookPricePopupView(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}


	/**
	 * defStyleAttr and defStyleRes are not passed on to super. The layout is inflated without
	 * attaching, so it only appears once setModel switches to it.
	 */
	public PhotobookPricePopupView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs);

		PhotobookPricePopupViewBinding bind = PhotobookPricePopupViewBinding.inflate(LayoutInflater.from(getContext()), this, false);
		mMainLayout = bind.getRoot();

		mSettingsFrame = bind.settingsFrame;
		mDisclaimer = bind.disclaimerText;
		mPriceInfo = bind.priceInfo;
		mTitle = bind.title;
		mSubTitle = bind.subtitle;
	}

	private Thread mThread;

	/**
	 * synchronized keeps two calls from replacing mThread at the same time. Each call hands the
	 * previous worker and the new job to ThreadUtils.switchThread and keeps the returned thread
	 * for the next call.
	 */
	public synchronized void setModel(CWProjectBook model, Runnable readyrunnable) {
		mThread = ThreadUtils.switchThread(mThread, () -> {
			try {

				int articleId = model.getModel().get().getArticleIdAsInt();
				ArticleProvider articleProvider = AbsApplicationCewe.getCeweResources(getContext()).getArticleProvider();
				// Takes the first category of the article that is a photobook size category.
				// Kotlin's first throws if there is none, and the generic catch below turns that
				// into a RuntimeException.
				ArticleCategory cat = CollectionsKt.first(articleProvider.getArticleCategories(articleId), ArticleCategory::isPhotobookSizeCategory);
				ArticlePaper paper = articleProvider.getPaper(articleId);
				ArticleCover cover = articleProvider.getCover(articleId);

				// The cover row gets desc 0, so createOptionView hides its description line.
				OptionViewModel[] options = new OptionViewModel[]{
						new OptionViewModel(R.string.book_configurator_choose_format_title, UtilPhotobook.getSizeNameResId(cat), UtilPhotobook.getResIdSizeDescription(cat), events::onClickFormat),
						new OptionViewModel(R.string.as_timeline_paper, UtilPhotobook.getPaperNameResId(paper), UtilPhotobook.getResIdPaperDescription(paper), events::onClickPaper),
						new OptionViewModel(R.string.as_timeline_cover, UtilPhotobook.getCoverNameResId(cover), 0, events::onClickCover)
				};

				QuantitativePriceDetails details = UtilPhotobook.getPriceDetails(getContext(), model.getModel().get());

				// All view changes are run on the main thread. readyrunnable runs after
				// switchToView, so the caller sees the filled layout.
				main.runNow(() -> {

					// Clearing the old rows first keeps repeated setModel calls from stacking
					// duplicate option rows.
					mSettingsFrame.removeAllViews();
					mDisclaimer.setText(null);

					// setup settings ui
					mTitle.setText(details.getTitle());
					mSubTitle.setText(details.getSubtitleFormat());
					mPriceInfo.setModel(details, true);
					mDisclaimer.setText(details.getDisclaimer());

					mPriceInfo.setOnClickListener((view) -> events.onClickPriceDisclaimer());
					mDisclaimer.setOnClickListener((view) -> events.onClickPriceDisclaimer());

					for (OptionViewModel option : options) {
						View o = createOptionView(option);
						mSettingsFrame.addView(o);
					}
					switchToView(mMainLayout, null);
					if (readyrunnable != null) {
						readyrunnable.run();
					}
				});
			} catch (InterruptedException ex) {
				//so what
			} catch (Exception ex) {
				// Any other failure is rethrown unchecked on the worker thread, while an
				// interruption ends the job without touching the views.
				throw new RuntimeException(ex);
			}

		});
	}

	/**
	 * A desc of 0 hides the description, and a null onClick leaves the row without click handling.
	 * Otherwise both the value text and the forward icon run the same action.
	 */
	protected View createOptionView(OptionViewModel model) {
		PhotobookPricePopupOptionBinding view = PhotobookPricePopupOptionBinding.inflate(LayoutInflater.from(getContext()), mSettingsFrame, false);

		if (model.desc != 0) {
			view.description.setText(model.desc);
		} else {
			view.description.setVisibility(View.GONE);
		}

		view.optionName.setText(model.name);
		view.optionValue.setText(model.value);

		if (model.onClick != null) {
			view.optionValue.setOnClickListener(v -> model.onClick.run());
			view.configOptionForwardicon.setOnClickListener(v -> model.onClick.run());
		}

		return view.getRoot();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * All three ints are string resource ids, not text: name is the option heading, value the
	 * current setting, and desc an optional description, where 0 means none.
	 */
	static class OptionViewModel {
		int value;

		int name;

		int desc;

		Runnable onClick;

		public OptionViewModel(int name, int value, int desc, Runnable onClick) {
			this.name = name;
			this.value = value;
			this.desc = desc;
			this.onClick = onClick;
		}
	}
}
