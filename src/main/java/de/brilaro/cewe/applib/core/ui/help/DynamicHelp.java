package de.brilaro.cewe.applib.core.ui.help;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * A DynamicHelp is a help view that can be shown over multiple other Views. Inserting arrows and writing multiple
 * pages of help is done automatically. Use
 * for example {@link DynamicHelpBuilder} to create this help. Use {@link #getView()} to get the view that will be
 * overlaying other views.
 * </p>
 *
 * @see DynamicHelpPageDefinition
 */
public class DynamicHelp implements IDynamicHelp {

    /**
     * The list is kept by reference, not copied, so pages added to the builder after build() still
     * show up here.
     */
    private ArrayList<DynamicHelpPageDefinition> mPageDefinitions;

    private int mActivePage;
    /**
     * The number of page definitions shown at once; the next and previous buttons move the active
     * page by this step.
     */
    private int mShownPagesCount;

    private DynamicHelpView view;

    private OnHelpPageChangeListener mPageChangeListener;

    private DynamicHelp() {
    }

    public DynamicHelp(Context context, ArrayList<DynamicHelpPageDefinition> pageDefinitions, boolean drawArrow, boolean showInfoView, List<View> additionalViewsList, final int shownPagesCount) {

        mPageDefinitions = pageDefinitions;
        mActivePage = 0;
        mShownPagesCount = shownPagesCount;

        view = new DynamicHelpView(context, new DynamicHelpPageInfoProvider() {

            @Override
            public int getActivePageNr() {
                return mActivePage;
            }

            @Override
            public boolean isNextButtonPresent() {
                // This is true on every page except the last, even when a step of mShownPagesCount
                // would go past the end, so it can differ from hasNextPages().
                return mActivePage != mPageDefinitions.size() - 1;
            }

            @Override
            public boolean isPreviousButtonPresent() {
                return mActivePage > 0;
            }

            @Override
            public DynamicHelpPageDefinition getPageInfo() {
                return mPageDefinitions.get(mActivePage);
            }

            @Override
            public List<DynamicHelpPageDefinition> getNextPageInfos() {
                List<DynamicHelpPageDefinition> list = new ArrayList<DynamicHelpPageDefinition>();
                // The window holds at most mShownPagesCount pages and is cut short at the end of
                // the list. With 5 pages, a count of 2 and active page 4, it holds only page 4.
                for (int i = mActivePage; i < mActivePage + mShownPagesCount && i < mPageDefinitions.size(); i++) {
                    list.add(mPageDefinitions.get(i));
                }
                return list;
            }

            @Override
            public int getNumberOfPages() {
                return mPageDefinitions.size();
            }
        }, drawArrow, showInfoView, additionalViewsList);

        view.setButtonNextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count comes from the constructor argument, so the buttons move by the same
                // step as the public switch methods.
                switchToNextPages(shownPagesCount);
            }
        });
        view.setButtonPreviousListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToPreviousPages(shownPagesCount);
            }
        });

        // The first layout happens here, so the view shows page 0 as soon as it is built.
        view.update();
    }

    /**
     * The page moves back by the full step whenever it is above 0, but not below 0. With a count
     * of 2 and active page 1 it goes to 0.
     */
    private void switchToPreviousPages(int shownPagesCount) {
        if (mActivePage > 0) {
            mActivePage = Math.max(0, mActivePage - shownPagesCount);
        }
        view.update();
        // The listener is called and the view updated even when the page did not change.
        if (mPageChangeListener != null) {
            mPageChangeListener.onHelpPageChanged(mActivePage);
        }
    }

    /**
     * The page moves only if a full window starts before the end, so the last partial window can't
     * be skipped past.
     */
    private void switchToNextPages(int shownPagesCount) {
        if (hasNextPages()) {
            mActivePage += shownPagesCount;
        }
        view.update();
        if (mPageChangeListener != null) {
            mPageChangeListener.onHelpPageChanged(mActivePage);
        }
    }

    @Override
    public void setOnDismissListener(OnHelpDismissListener listener) {
        view.setOnDismissListener(listener);
    }

    @Override
    public void setOnPageChangeListener(OnHelpPageChangeListener mPageChangeListener) {
        this.mPageChangeListener = mPageChangeListener;
    }

    @Override
    public View getView() {
        return view;
    }

    interface DynamicHelpPageInfoProvider {

        /**
         * Returns true if the dynamic help overlay should use a next button. This should return true in most cases.
         */
        boolean isNextButtonPresent();

        boolean isPreviousButtonPresent();

        /**
         * Returns page information of the current page.
         */
        DynamicHelpPageDefinition getPageInfo();

        /**
         * Returns page information of the pages shown at once, starting with the active page.
         */
        List<DynamicHelpPageDefinition> getNextPageInfos();

        int getNumberOfPages();

        int getActivePageNr();
    }

    @Override
    public int getActivePage() {
        return mActivePage;
    }

    /**
     * Out-of-range positions are ignored without a word. Unlike the button paths, this does not
     * call the page change listener.
     */
    @Override
    public void setActivePage(int position) {
        if (position >= 0 && position < mPageDefinitions.size()) {
            mActivePage = position;
            view.update();
        }
    }

    @Override
    public void switchToNextPages() {
        switchToNextPages(mShownPagesCount);
    }

    @Override
    public void switchToPreviousPages() {
        switchToPreviousPages(mShownPagesCount);
    }

    @Override
    public boolean hasNextPages() {
        // This is true only if the page after the current window exists. With 5 pages and a count
        // of 2, it is true at page 2 (2+2=4<5) and false at page 3.
        return mActivePage + mShownPagesCount < mPageDefinitions.size();
    }
}
