/*
 * A horizontal bar view that lays out an optional filter button on the left, a scrolling list in
 * the remaining width, and a progress spinner centered over both while loading. Clicks on list
 * children are passed to a View.OnClickListener stored in the child's tag under
 * VIEW_ONCLICK_LISTENER_TAG. Opening and closing go through an ASlide, whose translocation is
 * reset on every measure pass. Initialization flags change at once, while the spinner and the
 * filter button's enabled state are updated later through post.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dndbars;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.animation.ASlidable;
import de.brilaro.android.core.ui.animation.ASlide;
import de.brilaro.android.core.ui.layouts.LayoutFrame;
import de.brilaro.android.core.ui.mvw.modstate.MCSHClicked;
import de.brilaro.android.core.ui.mvw.modstate.MCSHPressed;
import de.brilaro.android.core.ui.mvw.widgets.MVW_ScrollListHorz;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;

/**
 * Dual use class: has scrollable list at center and fixed button left (optional). Can be used as draggable bar, too.
 */
public class ViewBarDnD extends ViewGroup implements ASlidable, IBarDnD
{
   /** Value is view.getTag. Value type: android.view.View.OnClickListener **/
   public static int VIEW_ONCLICK_LISTENER_TAG = R.id.dndBarOnClickTag;
   /**
    * Returned by getTitleResId and replaceable through setTitleResId after construction.
    */
   private int mTitleResId;
   private MVW_ScrollListHorz mScrollList;
   private LayoutFrame mViewBtnFilter;
   private ImageView mBtnFilter;
   private ProgressBar mProgressBar;
   private ASlide mSlide;
   /**
    * mIsInitialized and mIsInitializing are set together by setToInitializing and
    * setToInitialized, and both are cleared by notifyOrientationChanged only when reinit is
    * enabled.
    */
   private boolean mIsInitialized = false;
   private boolean mIsInitializing = false;
   private boolean mReinitAfterOrientationChangeEnabled = false;
   private final Class<? extends ViewBarTools.ToolType> mBarType;

   public ViewBarDnD(Context context, Class<? extends ViewBarTools.ToolType> barType, boolean showFilterButton, int titleResId)
   {
      super(context);
      mBarType = barType;
      mTitleResId = titleResId;

      /*
       * init views
       */
      setBackgroundColor(0xccc8c8c8);
      mScrollList = new MVW_ScrollListHorz(context);
      mScrollList.setChildrenPressable(true);
      mScrollList.setGravity(Gravity.CENTER);
      mScrollList.setPaddingBetweenChildren(4);
      mScrollList.setPaddingLayout(4, 0, 4, 0);
      // A clicked child without a tag under VIEW_ONCLICK_LISTENER_TAG is ignored. A tag of any
      // other type fails the cast with a ClassCastException.
      mScrollList.getClickedHandler().registerListner(new MCSHClicked.MCSHClickedListener()
      {
         @Override
         public void onClicked(View clickedView, int clickedId)
         {
            Object listener = clickedView.getTag(VIEW_ONCLICK_LISTENER_TAG);
            if (listener != null)
            {
               ((View.OnClickListener) listener).onClick(clickedView);
            }
         }
      });
      addView(mScrollList);
      // slide
      mSlide = new ASlide(this, 0, getMeasuredHeight(), false);
      mSlide.setDuration(UIProperties.GetAnimationDuration());

      // The button must exist before the show and hide calls below, which do nothing while
      // mViewBtnFilter is null.
      initButton();
      if (showFilterButton)
         showFilterButtonIfPresent();
      else
         hideFilterButtonIfPresent();

      // Added last, so the spinner is drawn above the list and the button.
      mProgressBar = new ProgressBar(getContext());
      addView(mProgressBar);
   }

   public void showFilterButtonIfPresent()
   {
      if (mViewBtnFilter != null)
         mViewBtnFilter.setVisibility(View.VISIBLE);
   }

   public void hideFilterButtonIfPresent()
   {
      if (mViewBtnFilter != null)
         mViewBtnFilter.setVisibility(View.GONE);
   }

   /**
    * Drag gestures attach to the scroll list rather than to the bar itself.
    */
   public View getDraggableView()
   {
      return (View) mScrollList;
   }

   /**
    * Touch listeners are routed to the scroll list, so the bar itself never receives one.
    */
   @Override
   public void setOnTouchListener(OnTouchListener l)
   {
      mScrollList.setOnTouchListener(l);
   }

   public View getFilterButton()
   {
      return mBtnFilter;
   }

   /**
    * The button starts disabled and is only enabled by setToInitialized or setLoading(false).
    */
   private void initButton()
   {
      Context c = getContext();
      mViewBtnFilter = new LayoutFrame(c);
      mViewBtnFilter.setBackgroundColor(0xccffffff);
      mViewBtnFilter.setGravity(Gravity.CENTER);
      LayoutInflater.from(getContext()).inflate(R.layout.fp_bar_settings_button, mViewBtnFilter, true);
      mBtnFilter = (ImageView) mViewBtnFilter.findViewById(R.id.fp_bar_settings_button);
      mBtnFilter.setEnabled(false);
      addView(mViewBtnFilter);
   }

   public void setFilterButtonRes(Drawable drawable)
   {
      mBtnFilter.setImageDrawable(drawable);
   }

   public void setListenerBtnFilter(View.OnClickListener listener)
   {
      mBtnFilter.setOnClickListener(listener);
   }

   public MVW_ScrollListHorz getScrollList()
   {
      return mScrollList;
   }

   // region + ======= Toolbar =======
   public boolean open()
   {
      return mSlide.open();
   }

   public boolean close()
   {
      return mSlide.close();
   }

   /**
    * A bar that is still opening counts as open here, so a call during opening closes it.
    */
   public void openClose()
   {
      if (mSlide.isOpenOrOpening())
         close();
      else
         open();
   }

   public boolean slidingHadEnded()
   {
      return mSlide.animHasEnded();
   }

   public int getSlidePosition()
   {
      return mSlide.getPositionOffset();
   }

   @Override
   public boolean isOpenOrOpening()
   {
      return mSlide.isOpenOrOpening();
   }

   @Override
   public boolean isCloseOrClosing()
   {
      return mSlide.isCloseOrClosing();
   }

   @Override
   public void setSlideListener(ASlide.SlideListener slideListener)
   {
      mSlide.setSlideListener(slideListener);
   }

   // endregion

   @Override
   protected void onLayout(boolean changed, int l, int t, int r, int b)
   {
      // Children are placed left to right from the origin. For example, a visible button 60 wide
      // places the list at x=60.
      int x = 0;
      int y = 0;

      // The filter button is laid out and takes width only while visible, matching onMeasure.
      if (mViewBtnFilter != null && mViewBtnFilter.getVisibility() == View.VISIBLE)
      {
         mViewBtnFilter.layout(x, y, x + mViewBtnFilter.getMeasuredWidth(), y + mViewBtnFilter.getMeasuredHeight());
         x += mViewBtnFilter.getMeasuredWidth();
      }

      mScrollList.layout(x, y, x + mScrollList.getMeasuredWidth(), y + mScrollList.getMeasuredHeight());

      // Centered over the whole bar. For example, width 400, height 80 and a 48x48 spinner give
      // x=176 and y=16.
      if (mProgressBar.getVisibility() == View.VISIBLE)
      {
         int width = getMeasuredWidth();
         int height = getMeasuredHeight();
         int progressX = (width / 2) - (mProgressBar.getMeasuredWidth() / 2);
         int progressY = (height / 2) - (mProgressBar.getMeasuredHeight() / 2);
         mProgressBar.layout(progressX, progressY, progressX + mProgressBar.getMeasuredWidth(), progressY
               + mProgressBar.getMeasuredHeight());
      }
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
   {
      int width = MeasureSpec.getSize(widthMeasureSpec);
      int height = MeasureSpec.getSize(heightMeasureSpec);

      int vbwidth = 0;
      if (mViewBtnFilter != null && mViewBtnFilter.getVisibility() == View.VISIBLE)
      {
         // The button may take up to the full width, and the list then gets exactly what is left.
         // For example, width 400 and a 60-wide button leave 340 for the list.
         int wspec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
         mViewBtnFilter.measure(wspec, heightMeasureSpec);
         vbwidth = mViewBtnFilter.getMeasuredWidth();
      }

      int lx = width - vbwidth;
      int wspec = MeasureSpec.makeMeasureSpec(lx, MeasureSpec.EXACTLY);
      mScrollList.measure(wspec, heightMeasureSpec);
      // At this point getMeasuredHeight still holds the previous pass's value, because
      // setMeasuredDimension only runs at the end of this method.
      mSlide.setTranslocation(-getMeasuredHeight(), 0);

      if (mProgressBar.getVisibility() == VISIBLE)
      {
         // measure progress
         int pwspec = MeasureSpec
               .makeMeasureSpec(height - (2 * UIProperties.GetPadding()), MeasureSpec.AT_MOST);
         int phspec = MeasureSpec.makeMeasureSpec(height - (2 * UIProperties.GetPadding()), MeasureSpec.AT_MOST);
         mProgressBar.measure(pwspec, phspec);
      }

      // The bar takes the spec sizes directly, whatever the spec modes.
      setMeasuredDimension(width, height);
   }

   @Override
   public void setIsChangeVisibility(boolean changeVisibility)
   {
      mSlide.setChangeVisibility(changeVisibility);
   }

   @Override
   public boolean isClosing()
   {
      return mSlide.isClosing();
   }

   public boolean isOpening()
   {
      return mSlide.isOpening();
   }

   @Override
   public Adapter getAdapter()
   {
      return mScrollList.getAdapter();
   }

   @Override
   public void setAdapter(final BaseAdapter adapter)
   {
      // The adapter is handed to main.runLater instead of being set at once, so getAdapter can
      // still return the previous adapter right after this call.
      main.runLater(new Runnable()
      {
         @Override
         public void run()
         {
            mScrollList.setAdapter(adapter);
         }
      });
   }

   @Override
   public MCSHPressed getPressedHandler()
   {
      return mScrollList.getPressedHandler();
   }

   @Override
   public boolean isInitialized()
   {
      return mIsInitialized;
   }

   @Override
   public boolean isInitializing()
   {
      return mIsInitializing;
   }

   @Override
   public void setToInitializing()
   {
      // The flags change synchronously so callers see the new state at once, while the view
      // changes wait for the posted runnable.
      mIsInitializing = true;
      mIsInitialized = false;
      post(new Runnable()
      {
         @Override
         public void run()
         {
            // The button is only disabled when the spinner was not already showing, so repeated
            // calls leave the views unchanged.
            if (mProgressBar.getVisibility() != VISIBLE)
            {
               mProgressBar.setVisibility(VISIBLE);
               if (mBtnFilter != null)
               {
                  mBtnFilter.setEnabled(false);
                  mViewBtnFilter.setEnabled(false);
               }
            }
         }
      });
   }

   @Override
   public void setToInitialized()
   {
      // Repeated calls return early, unlike setToInitializing, which has no such guard and posts
      // each time.
      if (mIsInitialized)
      {
         return;
      }
      mIsInitialized = true;
      mIsInitializing = false;

      post(new Runnable()
      {
         @Override
         public void run()
         {
            // This mirrors setToInitializing: the button is only re-enabled when the spinner was
            // still showing.
            if (mProgressBar.getVisibility() != GONE)
            {
               mProgressBar.setVisibility(GONE);
               if (mBtnFilter != null)
               {
                  mBtnFilter.setEnabled(true);
                  mViewBtnFilter.setEnabled(true);
               }
            }
         }
      });
   }

   public void setReinitAfterOrientationChangedEnabled(boolean enabled)
   {
      mReinitAfterOrientationChangeEnabled = enabled;
   }

   @Override
   public void notifyOrientationChanged()
   {
      // Clearing both flags lets the owner treat the bar as not yet initialized, so the content
      // can be loaded again after rotation.
      if (mReinitAfterOrientationChangeEnabled)
      {
         mIsInitialized = false;
         mIsInitializing = false;
      }
   }

   @Override
   public Class<? extends ViewBarTools.ToolType> getBarType()
   {
      return mBarType;
   }

   @Override
   public int getTitleResId()
   {
      return mTitleResId;
   }

   public void setTitleResId(int titleResId)
   {
      mTitleResId = titleResId;
   }

   /**
    * This acts immediately without post and leaves the initialization flags untouched. INVISIBLE
    * keeps the list's space in the layout while the spinner shows.
    */
   public void setLoading(boolean loading)
   {
      if (loading)
      {
         mProgressBar.setVisibility(VISIBLE);
         mScrollList.setVisibility(INVISIBLE);
      } else
      {
         mProgressBar.setVisibility(GONE);
         mScrollList.setVisibility(VISIBLE);
      }
      if (mBtnFilter != null)
      {
         // Only the inner image is toggled here, not its frame, unlike the posted runnables above.
         mBtnFilter.setEnabled(!loading);
      }
   }

   @Override
   public View getView()
   {
      return this;
   }
}
