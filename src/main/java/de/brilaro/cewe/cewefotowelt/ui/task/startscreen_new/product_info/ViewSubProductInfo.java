/*
 * Shows a sub-product's title, info line and price in a layout that UIController.asyncViewInit
 * inflates away from the constructor. The inflation task fills the TextView fields, posts the
 * adding of the layout, and then signals mLoaded. setSubProductInfo builds its strings first,
 * blocks on mLoaded until that signal, and then posts the text updates. All posts go through the
 * overridden post, which queues them on a Handler bound to the main Looper whether or not the view
 * is attached.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.product_info;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.viewproduct.AdapterSubProductInfo;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.viewproduct.SubProductInfo;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.core.concurrent.SimpleCondition;

public class ViewSubProductInfo extends FrameLayout {

	ViewGroup mMainLayout;

	TextView mTitle;
	TextView mPrice;
	TextView mInfoText;


	public ViewSubProductInfo(Context context) {
		this(context, null);
	}

	public ViewSubProductInfo(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Signalled once the inflation task has assigned the TextView fields; setSubProductInfo waits
	 * on it so that it only touches them after assignment.
	 */
	SimpleCondition mLoaded = new SimpleCondition();
	/**
	 * Created lazily on the first post call and reused after that.
	 */
	Handler mMainHandler = null;

	public ViewSubProductInfo(final Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		UIController.asyncViewInit(() -> {
			final ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_subproduct_info, null);
			mTitle = (TextView) viewGroup.findViewById(R.id.subproduct_title);
			mPrice = (TextView) viewGroup.findViewById(R.id.subproduct_price);
			mInfoText = (TextView) viewGroup.findViewById(R.id.subproduct_infotext);
			mMainLayout = viewGroup;

			// Adding the child must happen on the main thread, so it is posted; text updates
			// posted after mLoaded.await() go to the same main-Looper queue behind this runnable.
			ViewSubProductInfo.this.post(() -> {
				addView(mMainLayout);
				forceLayout();
			});
			mLoaded.signal();
		});
	}

	public void setSubProductInfo(SubProductInfo info) throws InterruptedException {
		String titleStr = UtilProductInfo.replaceStringForPaper(UtilProductInfo.replaceStringForCover(info.getTitle(), getContext()), getContext());
		String infoStr = null;
		// Info line choice: pages plus delivery when maxPages is nonzero and a delivery value
		// exists, delivery alone when only that exists, otherwise the subtitle, or null if there
		// is none. For example, maxPages 0 with a delivery value gives only the delivery string.
		if (info.getMaxPages() != 0 && info.getDeliveryInDays() != null) {
			infoStr = AdapterSubProductInfo.getPagesAndDeliveryString(info.getMaxPages(), info.getDeliveryInDays(), getContext());
		} else if (info.getDeliveryInDays() != null) {
			infoStr = AdapterSubProductInfo.getDeliveryString(info.getDeliveryInDays(), getContext());
		} else if (info.getSubTitle() != null) {
			infoStr = info.getSubTitle();
		}
		String priceStr = info.getPrice();

		// wait until the asynchronous inflation has finished
		mLoaded.await();
		// Copied into an effectively final local because infoStr is reassigned above and the
		// lambda cannot capture it.
		final String infoStr_f = infoStr;
		post(() -> {
			mTitle.setText(titleStr);
			mInfoText.setText(infoStr_f);
			mPrice.setText(priceStr);
		});
	}


	/**
	 * Sends every post of this view to a Handler on the main Looper instead of using the default
	 * View.post.
	 */
	@Override
	public boolean post(Runnable action) {
		if (mMainHandler == null){
			mMainHandler = new Handler(Looper.getMainLooper());
		}
		return mMainHandler.post(action);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
}
