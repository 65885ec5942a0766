/*
 * Shows a full-screen pager of images that grows out of a thumbnail. zoomImageFromThumb hands the
 * id list to the adapter and waits. When the adapter reports its first loaded preview, startZoom
 * animates the center layout from the thumbnail's rectangle to the content view's rectangle and
 * fades in a black backdrop. closeZoomedImage runs the reverse animation to the stored start
 * bounds and scale, then hides the view when that animation ends or is cancelled. mIsZoomed,
 * mCurrentId and mCurrentAnimator carry state between these steps, so a repeated open is ignored,
 * stale load callbacks are dropped and only one animation runs at a time.
 */
package de.brilaro.cewe.applib.core.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;
import com.brilaro.wdg.Color;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.lifecycle.UIController;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;

import java.util.List;

import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;

/**
 * Full size pager that zooms in from a thumbnail view, see {@link #zoomImageFromThumb(View, List)}.
 */
public class ExpandedViewPager extends ViewGroup
{
   /**
    * Thumbnail rectangle after it is widened or heightened to the container's aspect ratio, in
    * content-view coordinates; closeZoomedImage animates back to its left and top.
    */
   private Rect mStartBounds = new Rect();
   private Rect mFinalBounds = new Rect();
   /**
    * Scale at which the center layout covers mStartBounds; reused as the target scale when
    * closing.
    */
   private float mStartScale = 0;
   /**
    * Its alpha is set back to 1 once the closing animation ends or is cancelled.
    */
   private View mThumbView;
   /**
    * Set on open and cleared on close; it blocks a second zoomImageFromThumb call while the pager
    * is open and decides whether onBackButtonPress consumes the press.
    */
   private boolean mIsZoomed = false;
   /**
    * String form of the id list from the last open. startZoom only runs for an adapter callback
    * carrying the same string, and closing resets it to empty so late callbacks are ignored.
    */
   private String mCurrentId = "";
   private boolean mClickToCloseEnabled = true;
   private int mShortAnimationDuration;
   private UIController mController;
   private ViewPager mViewPager;
   private ExpandedViewPagerAdapter mAdapter;
   private TextView mOptionalText;
   /**
    * The running open or close animation, or null; each new animation cancels it first so two
    * animations never drive the same properties.
    */
   private Animator mCurrentAnimator;
   /**
    * Holds the pager, the page indicator and the subtext; this is the view that is moved and
    * scaled during the zoom.
    */
   private ViewGroup mCenterLayout;
   /**
    * Black backdrop whose alpha goes from 0 to 1 when opening and back to 0 when closing.
    */
   private LinearLayout mBackground;
   private RelativeLayout mContent;
   private ViewButtonNavigationBottomBar mBottomBar;

   public ExpandedViewPager(UIController controller)
   {
      super(controller.getContext());

      mController = controller;

      // Retrieve and cache the system's default "short" animation time.
      mShortAnimationDuration =
         controller.getResources().getInteger(android.R.integer.config_shortAnimTime);

      mViewPager = new ViewPager(controller.getContext());
      mAdapter = new ExpandedViewPagerAdapter(controller);
      mViewPager.setAdapter(mAdapter);

      CirclePageIndicator circlePageIndicator = new CirclePageIndicator(mController.getContext());
      circlePageIndicator.setPadding(0, UIProperties.dipToPix(5), 0, 0);
      // Selected dots use the foreground color; unselected dots use the same RGB at alpha 128,
      // about half transparent.
      int primaryColor = getContext().getResources().getColor(R.color.fg_80);
      circlePageIndicator.setPageColor(Color.
         argb(128, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor)));
      circlePageIndicator.setFillColor(primaryColor);
      circlePageIndicator.setCentered(true);
      circlePageIndicator.setViewPager(mViewPager);

      mOptionalText = new TextView(getContext());
      mOptionalText.setPadding(UIProperties.GetMargin(), 0, UIProperties.GetMargin(), UIProperties.GetMargin());
      mOptionalText.setTextColor(getContext().getResources().getColor(R.color.fg_80));
      mOptionalText.setGravity(Gravity.CENTER_HORIZONTAL);

      mCenterLayout = new ViewGroup(controller.getContext())
      {
         @Override
         protected void onLayout(boolean changed, int l, int t, int r, int b)
         {
            // Centers the pager vertically in the height left over; when the pager's measured
            // height equals the height this layout is given, the margin is 0.
            int vMarginVertical = (b - t - mViewPager.getMeasuredHeight()) / 2;
            mViewPager.layout(l, t + vMarginVertical, r, b + vMarginVertical);
            // The dots sit right under the image on the current page rather than under the pager.
            // getBottomOfView returns 0 for a page that has not been laid out yet, so the dots
            // then start at the top.
            int viewPagerBottomView =
               mAdapter.getBottomOfView(mViewPager.getCurrentItem()) + vMarginVertical;

            circlePageIndicator.layout(l, viewPagerBottomView, r,
               viewPagerBottomView + circlePageIndicator.getMeasuredHeight());
            // The subtext is stacked directly below the dots.
            viewPagerBottomView += circlePageIndicator.getMeasuredHeight();

            mOptionalText.layout(l, viewPagerBottomView, r,
               viewPagerBottomView + mOptionalText.getMeasuredHeight());
         }

         @Override
         protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
         {
            int summedWidth = MeasureSpec.getSize(widthMeasureSpec);
            int summedHeight = MeasureSpec.getSize(heightMeasureSpec);

            // Every child gets the full width. The pager also gets the full height, and the dots
            // and subtext get fixed heights of 20 and 60 dp, because onLayout places them over the
            // pager instead of below it.
            int widthSpec = MeasureSpec.makeMeasureSpec(summedWidth, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(summedHeight, MeasureSpec.EXACTLY);

            mViewPager.measure(widthSpec, heightSpec);

            circlePageIndicator.measure(widthSpec,
               MeasureSpec.makeMeasureSpec(UIProperties.dipToPix(20), MeasureSpec.EXACTLY));

            mOptionalText.measure(widthSpec,
               MeasureSpec.makeMeasureSpec(UIProperties.dipToPix(60), MeasureSpec.EXACTLY));


            setMeasuredDimension(summedWidth, summedHeight);
         }
      };

      mCenterLayout.addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
      mCenterLayout.addView(circlePageIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
      mCenterLayout.addView(mOptionalText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
      // A tap on the center layout closes the zoom unless setClickToCloseEnabled(false) was
      // called.
      mCenterLayout.setOnClickListener(view ->
      {
         if (mClickToCloseEnabled)
         {
            closeZoomedImage();
         }
      });

      // Hidden until the zoom animation starts.
      setVisibility(View.GONE);

      // Starts fully transparent so the opening animation can fade it in from alpha 0.
      mBackground = new LinearLayout(controller.getContext());
      mBackground.setBackgroundColor(Color.argb(255, 0, 0, 0));
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
      {
         mBackground.setAlpha(0.0f);
      }

      mBottomBar = new ViewButtonNavigationBottomBar(mController.getContext());
      // The generated id lets the center layout be placed ABOVE the bar, so it has to be set
      // before centerLayoutParams refers to it.
      mBottomBar.setId(View.generateViewId());
      mBottomBar.setVisibility(View.GONE);
      RelativeLayout.LayoutParams buttonBarLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      buttonBarLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

      RelativeLayout.LayoutParams centerLayoutParams =
         new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      centerLayoutParams.addRule(RelativeLayout.ABOVE, mBottomBar.getId());

      mContent = new RelativeLayout(controller.getContext());
      mContent.addView(mBottomBar, buttonBarLp);
      mContent.addView(mCenterLayout, centerLayoutParams);

      addView(mBackground, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
      addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
   }

   public void setOptionalSubtext(String subText)
   {
      mOptionalText.setText(subText);
   }

   public void setOptionalSubtext(int resId)
   {
      mOptionalText.setText(resId);
   }

   /**
    * Redirected to the backdrop, whose alpha is animated, instead of to this view.
    */
   @Override
   public void setBackgroundColor(@ColorInt int backgroundColor)
   {
      mBackground.setBackgroundColor(backgroundColor);
   }

   @Override
   public void setBackgroundResource(int resid)
   {
      mBackground.setBackgroundResource(resid);
   }

   public void setImagePadding(int left, int top, int right, int bottom)
   {
      mAdapter.setImagePadding(left, top, right, bottom);
   }

   public void setClickToCloseEnabled(boolean enabled)
   {
      mClickToCloseEnabled = enabled;
   }

   public void setNextButtonClickListener(OnClickListener l)
   {
      mBottomBar.setNextButtonClickListener(l);
   }

   public void setBottomBarNextButtonText(CharSequence text)
   {
      mBottomBar.setNextButtonText(text);
   }

   public void setBottomBarNextButtonSubText(CharSequence text)
   {
      mBottomBar.setNextButtonSubText(text);
   }

   /**
    * Opening happens in two steps. This method only loads the ids and registers the listener, and
    * the animation starts in startZoom once the adapter reports its first successful preview.
    * While already zoomed the call does nothing, so the pager must be closed before it can show
    * another list.
    */
   public void zoomImageFromThumb(final View thumbView, List<Id> dtoId)
   {
      if (mIsZoomed)
      {
         return;
      }

      bringToFront();
      mAdapter.setIdList(dtoId);
      // The adapter returns POSITION_NONE for every item, so this call rebuilds all pages for the
      // new ids.
      mAdapter.notifyDataSetChanged();
      // Jumps back to the first page; skipped for an empty list, which has no page 0.
      if (!dtoId.isEmpty())
      {
         mViewPager.setCurrentItem(0);
      }
      mIsZoomed = true;

      mThumbView = thumbView;

      SourceManager.getDSP().setCache(VFS.getCache());

      // The adapter reports mIdList.toString() for this same list object, so the strings match for
      // the current open.
      mCurrentId = dtoId.toString();
      mAdapter.setOnLoadedListener((currentId) -> startZoom(thumbView, currentId));
   }

   /**
    * Runs on the adapter's load callback. It rejects callbacks for any list but the current one,
    * computes the start bounds and scale, and animates the center layout from the thumbnail to the
    * full container while fading in the backdrop and the content.
    */
   private void startZoom(View thumbView, String currentId)
   {
      // Only Zoom to the current item
      if (!mCurrentId.equals(currentId))
      {
         return;
      }

      // If there's an animation in progress, cancel it
      // immediately and proceed with this one.
      if (mCurrentAnimator != null)
      {
         mCurrentAnimator.cancel();
      }

      // Calculate the starting and ending maximum bounds for the
      // zoomed-in image. This step involves lots of math. The
      // result is that we have the final bounds for the
      // zoomed-in image (startBounds) and our scaling
      // starting values (startScale).
      mStartBounds.setEmpty();
      mFinalBounds.setEmpty();

      Rect finalBounds = new Rect();
      Point globalOffset = new Point();

      // The start bounds are the global visible rectangle of the
      // thumbnail, and the final bounds are the global visible rectangle
      // of the container view. Also set the container view's offset as
      // the origin for the bounds, since that's the origin
      // for the positioning animation properties (X, Y).
      thumbView.getGlobalVisibleRect(mStartBounds);
      // globalOffset receives the content view's top-left in global coordinates. Subtracting it
      // from both rectangles moves them into the content view's frame, which the X and Y
      // animations use.
      mController.getContentView().getGlobalVisibleRect(finalBounds, globalOffset);

      mStartBounds.offset(-globalOffset.x, -globalOffset.y);
      finalBounds.offset(-globalOffset.x, -globalOffset.y);

      // Adjust the start bounds to be the same aspect ratio as the
      // final bounds.
      float startScale;
      // Example: container 1000x2000 (ratio 0.5) and thumbnail 200x200 (ratio 1). 0.5 is not
      // greater than 1, so the else branch runs: startScale = 200/1000 = 0.2, startHeight =
      // 0.2*2000 = 400, deltaHeight = 100, and the start rect grows to 200x400, the container's
      // ratio. Rect fields are ints, so the compound assignment truncates fractional deltas.
      if ((float)finalBounds.width() / finalBounds.height()
         > (float)mStartBounds.width() / mStartBounds.height())
      {
         // Extend start bounds horizontally
         startScale = (float)mStartBounds.height() / finalBounds.height();
         float startWidth = startScale * finalBounds.width();
         float deltaWidth = (startWidth - mStartBounds.width()) / 2;
         mStartBounds.left -= deltaWidth;
         mStartBounds.right += deltaWidth;
      }
      else
      {
         // Extend start bounds vertically
         startScale = (float)mStartBounds.width() / finalBounds.width();
         float startHeight = startScale * finalBounds.height();
         float deltaHeight = (startHeight - mStartBounds.height()) / 2;
         mStartBounds.top -= deltaHeight;
         mStartBounds.bottom += deltaHeight;
      }

      // Kept for closeZoomedImage, which scales back to this value.
      mStartScale = startScale;

      // Set the pivot point for SCALE_X and SCALE_Y transformations
      // to the top-left corner of the zoomed-in view (the default
      // is the center of the view).
      mCenterLayout.setPivotX(0f);
      mCenterLayout.setPivotY(0f);

      // Construct and run the parallel animation of the translation,
      // scale and alpha properties.
      AnimatorSet set = new AnimatorSet();
      // Position, scale and both alphas animate together with one duration and a decelerating
      // curve; the center layout ends at the container's top-left with scale 1.
      set
         .play(ObjectAnimator.ofFloat(mCenterLayout, View.X, mStartBounds.left, finalBounds.left))
         .with(ObjectAnimator.ofFloat(mCenterLayout, View.Y, mStartBounds.top, finalBounds.top))
         .with(ObjectAnimator.ofFloat(mCenterLayout, View.SCALE_X, startScale, 1f))
         .with(ObjectAnimator.ofFloat(mCenterLayout, View.SCALE_Y, startScale, 1f))
         .with(ObjectAnimator.ofFloat(mBackground, View.ALPHA, 0f, 1f))
         .with(ObjectAnimator.ofFloat(mContent, View.ALPHA, 0f, 1f));

      set.setDuration(mShortAnimationDuration);
      set.setInterpolator(new DecelerateInterpolator());
      set.addListener(new AnimatorListenerAdapter()
      {
         @Override
         public void onAnimationStart(Animator animation)
         {
            super.onAnimationStart(animation);
            // The view stays GONE until the animation actually starts, so nothing appears at full
            // size before the first frame.
            setVisibility(View.VISIBLE);
         }

         @Override
         public void onAnimationEnd(Animator animation)
         {
            mCurrentAnimator = null;
         }

         @Override
         public void onAnimationCancel(Animator animation)
         {
            // A cancelled opening resets both alphas to 0, so a close that follows fades the
            // backdrop from 0.
            mCurrentAnimator = null;
            mBackground.setAlpha(0f);
            mContent.setAlpha(0f);
         }
      });
      set.start();
      mBottomBar.show();
      mCurrentAnimator = set;
   }

   @Override
   public boolean onInterceptTouchEvent(MotionEvent ev)
   {
      return super.onInterceptTouchEvent(ev);
   }

   /**
    * Both children get the same rectangle, so the content lies over the backdrop.
    */
   @Override
   protected void onLayout(boolean changed, int l, int t, int r, int b)
   {
      mBackground.layout(l, t, r, b);
      mContent.layout(l, t, r, b);
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
   {
      // Both children are measured with the parent's specs unchanged.
      mBackground.measure(widthMeasureSpec, heightMeasureSpec);
      mContent.measure(widthMeasureSpec, heightMeasureSpec);

      int summedWidth = MeasureSpec.getSize(widthMeasureSpec);
      int summedHeight = MeasureSpec.getSize(heightMeasureSpec);

      int widthSpec = MeasureSpec.makeMeasureSpec(summedWidth, MeasureSpec.AT_MOST);
      int heightSpec = MeasureSpec.makeMeasureSpec(summedHeight, MeasureSpec.AT_MOST);
      setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
   }

   /**
    * Returns true when the press was used to close the zoom, and false when nothing is open so the
    * caller can handle the press.
    */
   public boolean onBackButtonPress()
   {
      if (mIsZoomed)
      {
         closeZoomedImage();
         return true;
      }

      return false;
   }

   /**
    * Clears the zoom state first, so startZoom rejects any load callback still pending. It then
    * stops the running animation and the adapter's preview task before animating back.
    */
   public void closeZoomedImage()
   {
      mIsZoomed = false;
      mCurrentId = "";
      // If there's an animation in progress, cancel it
      // immediately and proceed with this one.
      if (mCurrentAnimator != null)
      {
         mCurrentAnimator.cancel();
      }

      mAdapter.interrupt();
      // Animate the four positioning/sizing properties in parallel,
      // back to their original values.
      AnimatorSet set = new AnimatorSet();
      // Position and scale get only end values, so ObjectAnimator starts them from their current
      // values; a close that interrupts an opening reverses from wherever it stopped. The backdrop
      // fades from its current alpha to 0.
      set.play(ObjectAnimator.ofFloat(mCenterLayout, View.X, mStartBounds.left))
         .with(ObjectAnimator.ofFloat(mCenterLayout, View.Y, mStartBounds.top))
         .with(ObjectAnimator.ofFloat(mCenterLayout, View.SCALE_X, mStartScale))
         .with(ObjectAnimator.ofFloat(mCenterLayout, View.SCALE_Y, mStartScale))
         .with(ObjectAnimator.ofFloat(mBackground, View.ALPHA, mBackground.getAlpha(), 0f));
      set.setDuration(mShortAnimationDuration);
      set.setInterpolator(new DecelerateInterpolator());
      set.addListener(new AnimatorListenerAdapter()
      {
         @Override
         public void onAnimationEnd(Animator animation)
         {
            if (mThumbView != null)
            {
               mThumbView.setAlpha(1f);
            }
            // End and cancel both restore the thumbnail and hide the view, so a close cut short by
            // another animation still leaves this view hidden.
            setVisibility(View.GONE);
            mCurrentAnimator = null;
         }

         @Override
         public void onAnimationCancel(Animator animation)
         {
            if (mThumbView != null)
            {
               mThumbView.setAlpha(1f);
            }
            setVisibility(View.GONE);
            mCurrentAnimator = null;
         }
      });
      set.start();
      mBottomBar.hide();
      mCurrentAnimator = set;
   }
}
