/*
 * Shows a PopupWindow whose content sits beside an anchor view and closes on touches outside that
 * content. Gravity and offsets reduce the anchor to one screen point, which is shared with an
 * anonymous wrapper ViewGroup. The wrapper measures the content against the room around that point
 * and lays it out there. The window's own size comes from the screen fractions in the options.
 */
package de.brilaro.android.core.utils;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class UtilPopup
{
   public static class PopupOptions
   {
      /** anchor x offset */
      public int offsetX;
      /** anchor y offset */
      public int offsetY;

      /** percent 0...1 to percent of desired width and height. <= 0 means wrap_content */
      // TODO support wrap_content again with setting of correct MeasureSpec specs
      public float[] screenWeight = new float[2];
   }

   /** Cancelable popup */
   // TODO support all gravities
   public static PopupWindow showCancelablePopup( final View anchor, int gravity, final View content, final int contentGravity,
         PopupOptions options )
   {
      // Null options mean zero offsets and wrap-content size in both directions.
      if( options == null )
         options = new PopupOptions();

      final PopupWindow popupWindow = new PopupWindow( anchor.getContext() );

      // Screen point computed once here and read later by the wrapper during measure and layout,
      // so moving the anchor afterwards does not move the content.
      final int[] anchorPoint = new int[2];
      anchor.getLocationOnScreen( anchorPoint );

      // Left edge by default, plus half the width for center, plus the full width for right.
      switch( gravity & Gravity.HORIZONTAL_GRAVITY_MASK )
      {
         case Gravity.CENTER_HORIZONTAL:
            anchorPoint[0] += anchor.getWidth() / 2;
            break;
         case Gravity.LEFT:
            break;
         case Gravity.RIGHT:
         case Gravity.END:
            anchorPoint[0] += anchor.getWidth();
            break;
      }

      anchorPoint[0] += options.offsetX;

      // Top edge for TOP, middle for center, bottom edge for anything else; e.g. y 100 and height
      // 40 give 140 before offsetY is added.
      switch( gravity & Gravity.VERTICAL_GRAVITY_MASK )
      {
         case Gravity.CENTER_VERTICAL:
            anchorPoint[1] += anchor.getHeight() / 2;
            break;
         case Gravity.TOP:
            break;
         default:
            anchorPoint[1] += anchor.getHeight();
            break;
      }
      anchorPoint[1] += options.offsetY;

      // Focusable lets the window take input focus; outside touchable lets touches outside it
      // reach the interceptor below.
      popupWindow.setFocusable( true );
      popupWindow.setOutsideTouchable( true );
      // if someone touches outside of the content, close the popup,
      // but if it is on the content view itself, let it handle the touch as usual
      popupWindow.setTouchInterceptor( new View.OnTouchListener()
            {
               @Override
               public boolean onTouch( View v, MotionEvent event )
               {

                  // Events handed in with the wrapper itself pass on unchanged; others are tested
                  // against the content's hit rect.
                  if( v.equals( popupWindow.getContentView() ) )
                     return false;

                  Rect hitRect = new Rect();
                  content.getHitRect( hitRect );
                  if( !hitRect.contains( (int) event.getX(), (int) event.getY() ) )
                  {
                     popupWindow.dismiss();
                     return true;// if we dismiss, lets not travel any further
                  }

                  return false;
               }
            } );

      // Positions its child from anchorPoint in screen coordinates instead of by normal layout
      // rules.
      ViewGroup wrapper = new ViewGroup( anchor.getContext() )
      {
         protected int computeChildMeasureSpec( int desired, int dim )
         {
            // WRAP_CONTENT may use up to dim, MATCH_PARENT gets exactly dim, and a fixed size gets
            // exactly itself even beyond dim.
            switch( desired )
            {
               case ViewGroup.LayoutParams.WRAP_CONTENT:
                  return MeasureSpec.makeMeasureSpec( dim, MeasureSpec.AT_MOST );
               case ViewGroup.LayoutParams.MATCH_PARENT:
                  return MeasureSpec.makeMeasureSpec( dim, MeasureSpec.EXACTLY );
               default:
                  return MeasureSpec.makeMeasureSpec( desired, MeasureSpec.EXACTLY );
            }
         }

         void computeChildMaxSize( View child, int[] maxSizesOut, int parentWidth, int parentHeight, int[] paddings )
         {
            // Room from the anchor point to the edges; with width 1080 and anchor x 300, LEFT or
            // an unlisted value gives 780, RIGHT 300, and center the smaller side, 300. Vertically
            // the same: room below by default, above for BOTTOM, the smaller side for center.
            switch( contentGravity & Gravity.HORIZONTAL_GRAVITY_MASK )
            {
               default:
               case Gravity.LEFT:
                  maxSizesOut[0] = parentWidth - anchorPoint[0] - paddings[2];
                  break;
               case Gravity.RIGHT:
                  maxSizesOut[0] = anchorPoint[0] - paddings[0];
                  break;
               case Gravity.CENTER_HORIZONTAL:
                  maxSizesOut[0] = Math.min( anchorPoint[0] - paddings[0], parentWidth - anchorPoint[0] - paddings[2] );
                  break;
            }

            switch( contentGravity & Gravity.VERTICAL_GRAVITY_MASK )
            {
               default:
                  maxSizesOut[1] = parentHeight - anchorPoint[1] - paddings[3];
                  break;

               case Gravity.BOTTOM:
                  maxSizesOut[1] = anchorPoint[1] - paddings[1];
                  break;
               case Gravity.CENTER_VERTICAL:
                  maxSizesOut[1] = Math.min( anchorPoint[1] - paddings[1], parentHeight - anchorPoint[1] - paddings[3] );
                  break;
            }

         }

         void computeChildXY( View child, int[] xyOut )
         {

            // Shifts so the content's gravity side touches the anchor point; width 200 at x 300
            // gives 200 when centered and 100 when right-aligned.
            xyOut[0] = anchorPoint[0];
            xyOut[1] = anchorPoint[1];
            switch( contentGravity & Gravity.HORIZONTAL_GRAVITY_MASK )
            {
               case Gravity.CENTER_HORIZONTAL:
                  xyOut[0] -= child.getMeasuredWidth() / 2;
                  break;
               case Gravity.RIGHT:
                  xyOut[0] -= child.getMeasuredWidth();
                  break;
            }

            switch( contentGravity & Gravity.VERTICAL_GRAVITY_MASK )
            {
               case Gravity.CENTER_VERTICAL:
                  xyOut[1] -= child.getMeasuredHeight() / 2;
                  break;
               case Gravity.BOTTOM:
                  xyOut[1] -= child.getMeasuredHeight();
                  break;
            }

         }

         protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
         {
            // The wrapper sets its own measured size first, because the child's limits are derived
            // from it.
            super.onMeasure( widthMeasureSpec, heightMeasureSpec );
            for( int i = 0; i < getChildCount(); i++ )
            {
               // all children are given the full size
               // as a hint only take size will be limited by the actual available a 
               // maximum
               View child = getChildAt( 0 );


               ViewGroup.LayoutParams params = child.getLayoutParams();
               if( params == null )
               {
                  // A child without layout params is measured as wrap content in both directions.
                  params = new ViewGroup.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
               }

               int[] maxSize = new int[2];
               // Paddings stay zero, so the limits are the plain distances from the anchor point
               // to the edges.
               int[] paddings = new int[4];
               computeChildMaxSize( child, maxSize, getMeasuredWidth(), getMeasuredHeight(), paddings );

               int w = computeChildMeasureSpec( params.width, maxSize[0] );
               int h = computeChildMeasureSpec( params.height, maxSize[1] );

               child.measure( w, h );
            }
         }

         protected void onLayout( boolean changed, int l, int t, int r, int b )
         {

            // child positions are computed in screen coordinates, convert them to local ones
            int[] screenToLocalPos = new int[2];
            // Adding the wrapper's screen position lets the screen-space child positions be made
            // local by subtraction; a wrapper at screen y 75 turns anchor y 140 into local y 65.
            getLocationOnScreen( screenToLocalPos );

            l = l + screenToLocalPos[0];
            r = r + screenToLocalPos[0];
            t = t + screenToLocalPos[1];
            b = b + screenToLocalPos[1];

            for( int i = 0; i < getChildCount(); i++ )
            {
               View child = getChildAt( i );

               int[] xyOut = new int[2];
               ViewGroup.LayoutParams params = child.getLayoutParams();
               if( params == null )
               {
                  params = new ViewGroup.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
               }
               computeChildXY( child, xyOut );

               int x = xyOut[0] - l;
               int y = xyOut[1] - t;
               child.layout( x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight() );

            }
         }

         protected void onDetachedFromWindow()
         {
            super.onDetachedFromWindow();
            // Leaves the content without a parent, so the same view can be added to a later popup.
            removeAllViews();
         }

         ;


         public boolean onInterceptTouchEvent( MotionEvent event )
         {
            // The hit rect and the event share the wrapper's coordinates; outside touches dismiss
            // the popup and are consumed.
            Rect hitRect = new Rect();
            content.getHitRect( hitRect );
            if( !hitRect.contains( (int) event.getX(), (int) event.getY() ) )
            {
               popupWindow.dismiss();
               return true;
            }

            return false;
         }

      };
      //Lets bring up the popup
      wrapper.addView( content );
      popupWindow.setContentView( wrapper );
      popupWindow.setAnimationStyle( android.R.style.Animation_Dialog );


      popupWindow.setBackgroundDrawable( null );

      // -2 is WRAP_CONTENT; a positive weight takes that share of the display instead, e.g. 0.8 of
      // 1080 pixels is 864.
      int w = -2;
      int h = -2;
      if( options.screenWeight[0] > 0 )
         w = (int) ( options.screenWeight[0] * content.getContext().getResources().getDisplayMetrics().widthPixels );
      if( options.screenWeight[1] > 0 )
         h = (int) ( options.screenWeight[1] * content.getContext().getResources().getDisplayMetrics().heightPixels );

      popupWindow.setWidth( w );
      popupWindow.setHeight( h );

      // Shown at the screen origin; the anchor only supplies the window token, and the wrapper
      // places the content.
      popupWindow.showAtLocation( anchor, Gravity.NO_GRAVITY, 0, 0 );

      return popupWindow;
   }
}
