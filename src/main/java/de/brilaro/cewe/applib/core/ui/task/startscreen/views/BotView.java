/*
 * Base relative layout for the area below the header. It keeps the screen and its context for
 * subclasses. On tablets with the back flag set, it adds a back button at the bottom left with a
 * tinted arrow icon, which calls goUp on the screen. getBackButtonId exposes the button's id so
 * subclasses can anchor views above it.
 */
package de.brilaro.cewe.applib.core.ui.task.startscreen.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.datasourceviewgetter.Utils;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMCustomization;

/**
 * 
 * Fuellt den Bereich unter dem Header
 * 
 * 
 */

public class BotView extends RelativeLayout {

	protected Context		mContext;

	protected final ICeweScreen	mCeweScreen;
	protected boolean mHasButtonBack;
	private Button mBtnBack;

	public BotView(ICeweScreen ceweScreen) {
		// This constructor always asks for a back button. The button still appears only on
		// tablets.
		this(ceweScreen, true);
	}

	public BotView(final ICeweScreen ceweScreen, boolean hasButtonBack) {
		super(ceweScreen.getContext());

		mHasButtonBack = hasButtonBack;

		mCeweScreen = ceweScreen;
		mContext = ceweScreen.getContext();

		// Without a tablet screen or the flag, mBtnBack stays null and getBackButtonId returns
		// null.
		if (UIProperties.IsScreenTablet() && mHasButtonBack) {
			mBtnBack = new Button(mContext);

			mBtnBack.setText(R.string.button_back);
			Bitmap bm;
			// The customization flag picks the icon tint and later adds a custom background and
			// horizontal padding.
			boolean customization = ceweScreen.getUIController().getCEWE().getModule(CWMCustomization.class).isCustPixum();
			if(!customization) {
				bm = Utils.colorBitmap(mContext, R.drawable.uis_start_ico_arrow_up, mContext.getResources().getColor(R.color.cd_main));
			}
			else{
				bm = Utils.colorBitmap(mContext, R.drawable.uis_start_ico_arrow_up, mContext.getResources().getColor(R.color.pager_indicator_color));
			}
			// The tinted bitmap is scaled to a square of equal width and height with filtering and
			// placed left of the text.
			mBtnBack.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(),
					Bitmap.createScaledBitmap(bm, UIProperties.dipToPix(30, 20), UIProperties.dipToPix(30, 20), true)), null, null, null);


			mBtnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mCeweScreen.goUp();
				}
			});
			// A fixed id lets sibling views use it in RelativeLayout rules.
			mBtnBack.setId(54321);
			ceweScreen.initStyleButton(mBtnBack);

			// Runs after initStyleButton, so this background and padding override any that the
			// style call set.
			if(customization) {
				mBtnBack.setBackgroundResource(R.drawable.btn_icon_and_text);

				int size = UIProperties.GetMargin();
				mBtnBack.setPadding(size, 0, size, 0);
			}

			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rp.addRule(ALIGN_PARENT_LEFT);
			rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rp.setMargins(ceweScreen.getMarginBig(), ceweScreen.getMarginMed(), 0, ceweScreen.getMarginBig());
			addView(mBtnBack, rp);
		}
	}

	public Integer getBackButtonId() {
		// Returns null when no button was created. Callers check for null before using the id as a
		// layout anchor.
		return mBtnBack == null ? null : mBtnBack.getId();
	}

}
