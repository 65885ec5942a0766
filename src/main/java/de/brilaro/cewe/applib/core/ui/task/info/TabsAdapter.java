/*
 * Supplies the six info pages to a ViewPager, one per title in mTabs. Each page is created lazily
 * and kept in mPages, so it is reused until destroyItem() clears its slot. Titles and pages are
 * matched only by position, so the switch cases and the entries of mTabs must stay in the same
 * order.
 */
package de.brilaro.cewe.applib.core.ui.task.info;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import de.brilaro.cewe.applib.core.R;

public class TabsAdapter extends PagerAdapter {

    /**
     * Sized to match mTabs; a new tab needs a slot in both arrays and a new switch case.
     */
    private AbsInfoView[] mPages = new AbsInfoView[6];
    protected Context mContext;
    public final static int[] mTabs = {R.string.hl_title, R.string.tabs_impressum, R.string.tabs_agb,
            R.string.tabs_privacy_policy, R.string.tabs_about_software_short, R.string.dialog_partner_title};

    public TabsAdapter(Context context) {
        mContext = context;
    }

    @Override
    public AbsInfoView instantiateItem(ViewGroup container, int position) {
        AbsInfoView page;

        // A cached page is detached first, because adding a view that still has a parent throws.
        if (mPages[position] != null && null != container) {
            container.removeView(mPages[position]);
        }

        // Every case reuses the cached page or creates one, adds it to a non-null container and
        // caches it. A position outside 0 to 5 fails: index 6 already throws on the array access
        // above, before the default case is reached.
        switch (position) {
            case 0: // Hotline
                page = (mPages[position] != null) ? mPages[position] : new ViewCustomerService(mContext);
                if (null != container) {
                    container.addView(page);
                }
                mPages[0] = page;
                break;
            case 1: // Impressum
                page = (mPages[position] != null) ? mPages[position] : new ViewContact(mContext);
                if (null != container) {
                    container.addView(page);
                }
                mPages[1] = page;
                break;
            case 2: // AGB
                page = (mPages[position] != null) ? mPages[position] : new ViewTerms(mContext);
                if (null != container) {
                    container.addView(page);
                }
                mPages[2] = page;
                break;

            case 3: // Datenschutzerklärung
                page = (mPages[position] != null) ? mPages[position] : new ViewPrivacyPolicy(mContext);
                if (null != container) {
                    container.addView(page);
                }
                mPages[3] = page;
                break;

            case 4: // About
                page = (mPages[position] != null) ? mPages[position] : new ViewAbout(mContext);
                if (null != container) {
                    container.addView(page);
                }
                mPages[4] = page;
                break;

            case 5: // Retailer
                page = (mPages[position] != null) ? mPages[position] : new ViewChangeRetailer(mContext);
                if (null != container) {
                    container.addView(page);
                }
                mPages[5] = page;
                break;

            default:
                throw new RuntimeException("There are some problem with your tabs!");
        }

        // The page itself serves as the key object, which isViewFromObject() compares by identity.
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (null != container) {
            container.removeView((View) object);
        }
        // With a null container, the page is neither destroyed nor removed from the cache.
        if (mPages[position] != null && null != container) {
            mPages[position].onDestroy();
            mPages[position] = null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title comes from mTabs at the same position, so position 2 gives the tabs_agb
        // string.
        return mContext.getString(mTabs[position]);
    }

    @Override
    public int getCount() {
        return mTabs.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
