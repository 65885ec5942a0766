/*
 * Builds a partner-selection list screen with three parts. A header row shows a country flag and
 * the translated country name, and a click on it goes to a caller-supplied listener. The list
 * shows Keyaccount entries. A footer holds an optional "show more" link and a partner code entry
 * link. The list content comes from getActiveAccounts, which caps the list at mAccountLimit
 * entries while limiting is enabled and there are more accounts than the cap.
 * setAccountLimitEnabled keeps the show-more link's visibility and the adapter's contents in step
 * with that flag.
 */
package de.brilaro.cewe.applib.core.ui.task.appsetup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.IActivityCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.UtilCountrySelection;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.resources.provider.keyaccountgroupprovider.KeyaccountGroupProvider;
import de.brilaro.cewe.xtci.model.Keyaccount;
import de.brilaro.core.concurrent.ListeningExecutorService;

import java.util.List;

public class ViewPartnerChooseByList extends
		AbsViewListSelection<Keyaccount> {

	/**
	 * Full list, held by reference; when limiting applies, the adapter gets a subList view of it,
	 * so structural changes to this list while that view is in use leave the view undefined.
	 */
	final List<Keyaccount> mAccounts;
	private ListeningExecutorService mExec;

	private boolean mAccountLimitEnabled;
	private TextView mAccountLimitView;
	/**
	 * Cap checked by hasAccountsLimited: with limiting on, 20 accounts show the first 12, while
	 * exactly 12 accounts show all of them and get no show-more link.
	 */
	private final int mAccountLimit = 12;
	private LinearLayout mFooter;
	private TextView mPartnerCodeEntryView;

	public ViewPartnerChooseByList(
			final UIController controller,
			final Context context,
			final List<Keyaccount> accounts,
			final ListeningExecutorService exec,
			final KeyaccountGroupProvider.Entry keyAccountGroupEntry,
			final boolean accountLimitEnabled,
			final View.OnClickListener onChangeCountryViewClick,
			final View.OnClickListener onPartnerCodeEntryClick) {
		super(controller, context, UIProperties.IsScreenTablet(), false, true, false);

		// Requires the context to be an IActivityCewe; any other context fails here with a
		// ClassCastException.
		final CWResourcesFactory f = ((CWMResources) ((IActivityCewe) context)
				.getCEWE().getModule(CWMResources.class)).getFactory();

		mTextSub.setText(R.string.dialog_choose_partner_msg);

		// Runs before the fields below are assigned, so the header setup may use only its
		// parameters.
		setupCountryChangeView(context, keyAccountGroupEntry, f, onChangeCountryViewClick);

		mAccounts = accounts;
		mExec = exec;
		mAccountLimitEnabled = accountLimitEnabled;

		// The footer must exist before setupShowMorePartners and setupPartnerCodeEntry add to it;
		// adding show-more first puts it above the partner code link.
		mFooter = new LinearLayout(context);
		mFooter.setOrientation(LinearLayout.VERTICAL);
		final int padding = UIProperties.GetPadding();
		mFooter.setPadding(padding, padding, padding, padding);
		mFooter.setGravity(Gravity.CENTER);
		mViewList.setViewFooter(mFooter);

		// The show-more view is created only when limiting matters at construction; otherwise
		// mAccountLimitView stays null, which setAccountLimitEnabled checks for.
		if (hasAccountsLimited()) {
			setupShowMorePartners();
		}
		setupPartnerCodeEntry(onPartnerCodeEntryClick);
	}

	private void setupCountryChangeView(final Context context,
			final KeyaccountGroupProvider.Entry keyAccountGroupEntry, CWResources f,
			final View.OnClickListener onClickListener) {

		mExtraContent.setOrientation(LinearLayout.HORIZONTAL);
		mExtraContent.setOnClickListener(onClickListener);
		final ImageView flagView = new ImageView(context);
		flagView.setDrawingCacheEnabled(false);
		flagView.setAdjustViewBounds(true);
		flagView.setMaxHeight(UIProperties.dipToPix(50));
		final int pad = UIProperties.GetPadding();
		flagView.setPadding(pad, pad, pad, pad);
		// Flag image is chosen from the country code of the group's locale.
		final int country = UtilCountrySelection.getFlagResource(keyAccountGroupEntry.getLocale()
				.getCountry());
		flagView.setImageResource(country);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		mExtraContent.addView(flagView, params);

		TextView view = new TextView(getContext());
		view.setGravity(Gravity.CENTER_VERTICAL);

		view.setTextColor(getResources().getColor(R.color.href));
		view.setMaxHeight(UIProperties.dipToPix(50));
		// Country name for the group's locale, translated into the active locale.
		final String translation = UtilCountrySelection.translate(
				keyAccountGroupEntry.getLocale(), UtilCountrySelection.getActiveLocale(context), f);
		view.setText(translation);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mExtraContent.addView(view, params);
	}

	private void setupShowMorePartners() {

		final int pad = UIProperties.dipToPix(22);
		mAccountLimitView = new TextView(getContext());
		// Clicking turns limiting off, which hides this link and refreshes the adapter with the
		// full list.
		mAccountLimitView.setOnClickListener(v -> ViewPartnerChooseByList.this.setAccountLimitEnabled(false));

		mAccountLimitView.setTextColor(getResources().getColor(R.color.href));
		mAccountLimitView.setText(R.string.view_partner_show_more);
		mAccountLimitView.setPadding(pad, pad, pad, pad);
		mAccountLimitView.setGravity(Gravity.CENTER);
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mFooter.addView(mAccountLimitView, params);

	}

	private void setupPartnerCodeEntry(final View.OnClickListener onClickListener) {
		final int pad = UIProperties.dipToPix(22);
		mPartnerCodeEntryView = new TextView(getContext());
		mPartnerCodeEntryView.setOnClickListener(onClickListener);

		mPartnerCodeEntryView.setTextColor(getResources().getColor(R.color.href));
		mPartnerCodeEntryView.setText(R.string.partnercode_enter_code_description);
		mPartnerCodeEntryView.setPadding(pad, pad, pad, pad);
		mPartnerCodeEntryView.setGravity(Gravity.CENTER);
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mFooter.addView(mPartnerCodeEntryView, params);
	}

	/**
	 * True only when the flag is set and the list is longer than the cap.
	 */
	private boolean hasAccountsLimited() {
		return mAccountLimitEnabled && mAccountLimit < mAccounts.size();
	}

	private List<Keyaccount> getActiveAccounts() {
		// For 30 accounts with limiting active, subList(0, 12) returns a view of indices 0 to 11.
		return hasAccountsLimited() ? mAccounts.subList(0, mAccountLimit) : mAccounts;
	}

	public boolean getAccountLimitEnabled() {
		return mAccountLimitEnabled;
	}

	public void setAccountLimitEnabled(final boolean value) {
		mAccountLimitEnabled = value;
		// Null when no show-more view was built at construction, so later calls only refresh the
		// adapter.
		if (mAccountLimitView != null) {
			mAccountLimitView.setVisibility(hasAccountsLimited() ? View.VISIBLE : View.GONE);
		}
		// The cast relies on the adapter coming from createAdapter; before the list creates its
		// adapter this is null and the refresh is skipped.
		AdapterImagePartnerAsync adapter = (AdapterImagePartnerAsync) mViewList.getAdapter();
		if (adapter != null) {
			adapter.update(getActiveAccounts());
		}
	}

	@Override
	protected Adapter createAdapter(final int itemWidth, final int itemHeight,
			final int gravity) {
		// Takes the active accounts at creation time; later flag changes reach the adapter through
		// update.
		return new AdapterImagePartnerAsync(getContext(), getActiveAccounts(), itemWidth,
				itemHeight, mExec);
	}

	public void deselect() {
		this.mViewList.getSelectedHandler().deselect();
	}

	/**
	 * Every resize clears the list selection, so a chosen partner is deselected after the list is
	 * resized.
	 */
	@Override
	protected void resizeList() {
		super.resizeList();
		deselect();
	}
}
