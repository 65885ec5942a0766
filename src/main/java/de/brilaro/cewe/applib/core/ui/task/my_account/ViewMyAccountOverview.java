/*
 * Builds the account overview: a vertical layout with an optional greeting header, a list of
 * detail pages and, with the header, a footer for the last pickup store. The header label starts
 * with a generic title and is replaced by a greeting once the billing address loads, or by the
 * greeting with an empty name on failure. The list of valid detail pages is built on a background
 * thread and its adapter is set on the main thread through mViewThreads; list taps go straight to
 * the caller's listener.
 */
package de.brilaro.cewe.applib.core.ui.task.my_account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.ViewPriceListEntry;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.cewe.xtci.model.StoreLocation;
import de.brilaro.core.concurrent.FutureCallback;
import de.brilaro.core.concurrent.PostFutureCallback;

import java.util.List;

/**
 * Hier werden die verschiedenen Konten Aktionen angeboten
 */
public class ViewMyAccountOverview extends LinearLayout
{

	/**
	 * Tied to this view; used both to run work off the main thread and to post results back to it.
	 */
	ViewThreads mViewThreads = new ViewThreads(this);

	public ViewMyAccountOverview(Context ctx, XTCIService xtciService, AdapterView.OnItemClickListener onDetailClickListener, boolean header)
	{
		super(ctx);
		setWillNotDraw(false);
		setOrientation(VERTICAL);

		if (header)
		{
			final LinearLayout linearLayout = new LinearLayout(ctx);
			linearLayout.setOrientation(VERTICAL);

			final TextView label = new TextView(ctx);
			label.setText(R.string.nav_account);
			label.setTextAppearance(ctx, UIProperties.IsScreenTablet() ? R.style.TextAppearance_Medium
					: R.style.TextAppearance_SmallerMedium);
			linearLayout.addView(label);

			int pad = UIProperties.GetMargin() * 2;
			linearLayout.setPadding(pad, pad, pad, pad);

			xtciService.getBillingAddressAsync().addCallback(new PostFutureCallback<Address>()
			{
				@Override
				protected void onCompleted(Address result)
				{
					ViewMyAccountChangeBilling.trackUserProperties(ctx, result);
					// The name is first and last name joined by one space; a successful address
					// also feeds the user-property tracking first.
					String text = ctx.getString(R.string.my_account_overview_greeting_text, result.getFirstname() + " " + result.getLastname());
					label.setText(text);
				}

				@Override
				protected void onFailed(Throwable t)
				{
					String text = ctx.getString(R.string.my_account_overview_greeting_text, "");
					label.setText(text);
				}
			});

			addView(linearLayout);
		}

		final ListView listView = new ListView(getContext());
		listView.setOnItemClickListener(onDetailClickListener);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		lp.weight = 1.0f;
		addView(listView);

		// The pages are resolved off the main thread; only setAdapter is posted back, since views
		// must be changed on the main thread.
		mViewThreads.switchThreadIgnoreInterrupt(() -> {
			final List<ViewMyAccount.DetailPage> detailPages = ViewMyAccount.DetailPage.getValidValues(ctx);
			final BaseAdapter adapter = new BaseAdapter()
			{

				@Override
				public int getCount()
				{
					return detailPages.size();
				}

				@Override
				public String getItem(int position)
				{
					return ctx.getString(detailPages.get(position).stringRes);
				}

				@Override
				public long getItemId(int position)
				{
					// Item ids are the enum ordinals, so the id passed to the click listener
					// identifies the detail page.
					return detailPages.get(position).ordinal();
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent)
				{
					final ViewPriceListEntry entry = new ViewPriceListEntry(ctx);
					final int pad = UIProperties.GetMargin() * 2;
					entry.setPadding(pad, pad, pad, pad);
					entry.setTitle(getItem(position));
					return entry;
				}
			};
			mViewThreads.main(() -> listView.setAdapter(adapter));
		});

		if (header)
		{
			//und nun auch noch alles für das letzte abholorte footer
			xtciService.getLastStoreAsync().addCallback(new FutureCallback<StoreLocation>()
			{
				@Override
				public void onSuccess(StoreLocation data)
				{
					// A null store means there is no last store, so no footer is added; failures
					// only print the stack trace.
					if (data == null)
					{
						return;
					}
					mViewThreads.main(() -> {
						LinearLayout view = new ViewLastFilial(ctx, data);
						int pad = UIProperties.GetMargin() * 2;
						view.setPadding(pad, pad, pad, pad);
						listView.addFooterView(view);
					});
				}

				@Override
				public void onFailure(Throwable t)
				{
					t.printStackTrace();
				}
			});
		}

	}
}
