/*
 * Adds on-canvas buttons to the PTE_Cewe touch engine: a size-mode toggle, a width drag handle,
 * and page add, remove and copy. At touch down, containsToolViewCustom hit-tests the buttons and
 * stores the result in mToolModeTouchDown. When the base switches to VIEW_CUSTOM,
 * onToolModeChanged copies it into mToolMode, and the move and up handlers then act on these two
 * fields. Size mode zooms the view to fit the widest allowed project. It then clamps width drags
 * between fractions of the project height and reports them through ListenerOnSize.
 * mSizeModeEnabled decides which buttons can be hit at all.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.touch;

import android.content.Context;
import android.graphics.Rect;

import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.RectF;

import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.SnapController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.ImagePreviewsCallbacks;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.ToolMode;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.PTE_Cewe;
import de.brilaro.cewe.printcreative.PrintCreativeEditor;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.core.math.Fraction;
import de.brilaro.wdg.android.AndroidGraphics;

import java.util.List;

public class PTE_CewePrintCreative
      extends PTE_Cewe
{
   /**
    * Supplies button hit rects and enabled or visible flags, and is told the active tool mode
    * after every change so it can show the current state.
    */
   private final       ViewButtons           mViewButtons;
   private             PrintCreativeEditor   mModelEditor;
   private             ToolModePrintCreative mToolMode;
   /**
    * Set by the hit test at touch down and possibly reset to NONE during a move, whereas mToolMode
    * is what the touch-up switch acts on.
    */
   private             ToolModePrintCreative mToolModeTouchDown;
   /**
    * Width bounds expressed as width-to-height ratios, taken from the editor's fraction list for
    * the current group.
    */
   private             float                 mWidthFracMin;
   private             float                 mWidthFracMax;
   /**
    * While true, only the width handle can be hit and any other touch becomes CANCEL.
    */
   private boolean mSizeModeEnabled = false;
   private float mTouchDownX;
   private float mStartCenterX;
   private float mTouchDownY;
   private float mTouchDownSizeWidth;
   /**
    * Snapshot of the view matrix taken when size mode starts and refreshed whenever the gesture
    * detector moves the view; it is the base for the rotated-project compensation during width
    * drags.
    */
   private IMatrix mStartViewMatrix = mGraphics.createMatrix();

   private ListenerOnClick mListenerOnClickPageCopy;
   private ListenerOnClick mListenerOnClickPageAdd;
   private ListenerOnClick mListenerOnClickPageRem;


   private ListenerOnSize mListenerOnSize;

   public PTE_CewePrintCreative( Context context, final int outsideToolOffset,
                                 final float btnMoveRadius,
                                 final ViewButtons viewButtons,

                                 final AreaHelper areaHelper,

                                 final PrintCreativeEditor modelEditor,

                                 final SnapController snapController,
                                 final ImagePreviewsCallbacks imagePreviewsCallbacks )
   {
      super( context, AndroidGraphics.getInstance(), outsideToolOffset, btnMoveRadius,
            areaHelper,
            snapController, imagePreviewsCallbacks );
      mViewButtons = viewButtons;
      mModelEditor = modelEditor;
   }


   @Override
   protected void onSetProjectGroupId( final GroupId prjGrpIdOld, final GroupId prjGrpIdNew )
   {
      super.onSetProjectGroupId( prjGrpIdOld, prjGrpIdNew );
      // The first entry is used as the minimum and the last as the maximum, so the list is
      // expected sorted ascending. An empty list throws here. Example: fractions 1/2 and 2 with a
      // project height of 100 allow widths of about 50 to 200.
      final List<Fraction> fractions = mModelEditor.getFractions( prjGrpIdNew );
      mWidthFracMin = fractions.get( 0 ).floatValue();
      mWidthFracMax = fractions.get( fractions.size() - 1 ).floatValue();
   }


   @Override
   protected boolean containsToolViewCustom( final float x, final float y )
   {
      // While an object is selected, buttons are not hit-tested and mToolModeTouchDown keeps its
      // previous value.
      if( getObjSelected() != null )
      {
         return super.containsToolViewCustom( x, y );
      }
      // Touch coordinates are multiplied by mViewMatrixS before comparing them with the Rects from
      // ViewButtons.
      mToolModeTouchDown = getHitTool( (int) (mViewMatrixS * x), (int) (mViewMatrixS * y) );
      // Any hit, including CANCEL in size mode, claims the touch for the custom tool.
      if( mToolModeTouchDown != ToolModePrintCreative.NONE )
      {
         return true;
      }
      return super.containsToolViewCustom( x, y );

   }

   private ToolModePrintCreative getHitTool( final int xView, final int yView )
   {
      // The order of checks sets priority. In size mode only the width handle matches and every
      // other point falls through to CANCEL, so tapping elsewhere leaves size mode. Outside size
      // mode a miss gives NONE.
      if( !mSizeModeEnabled && mViewButtons.getViewHitRectBtnSizeModeWidth().contains( xView, yView ) )
      {
         return ToolModePrintCreative.SIZE_MODE_TOGGLE;
      }
      if( mSizeModeEnabled && mViewButtons.getViewHitRectBtnSizeWidth().contains( xView, yView ) )
      {
         return ToolModePrintCreative.SIZE_WIDTH;
      }
      // Only visibility is checked here; the enabled flag is checked again on touch up.
      if( !mSizeModeEnabled && mViewButtons.isBtnPageAddVisible()
            && mViewButtons.getViewHitRectBtnPageAdd().contains( xView, yView ) )
      {
         return ToolModePrintCreative.PAGE_ADD;
      }
      if( !mSizeModeEnabled && mViewButtons.isBtnPageRemEnabled()
            && mViewButtons.getViewHitRectBtnPageRem().contains( xView, yView ) )
      {
         return ToolModePrintCreative.PAGE_REM;
      }
      if( !mSizeModeEnabled && mViewButtons.isBtnPageCopyEnabled()
            && mViewButtons.getViewHitRectBtnPageCopy().contains( xView, yView ) )
      {
         return ToolModePrintCreative.PAGE_COPY;
      }
      if( mSizeModeEnabled )
      {
         return ToolModePrintCreative.CANCEL;
      }
      return ToolModePrintCreative.NONE;
   }


   @Override
   protected void onToolModeChanged( final ToolMode toolModeNew )
   {
      if( toolModeNew == ToolMode.VIEW_CUSTOM )
      {
         // Base handling runs only on a miss; a button hit replaces it.
         if( mToolModeTouchDown == ToolModePrintCreative.NONE )
         {
            super.onToolModeChanged( toolModeNew );
         }
         mToolMode = mToolModeTouchDown;
         if( mToolMode == ToolModePrintCreative.SIZE_WIDTH )
         {
            dispatchOnSizeStartWidth();
         }
      }
      else
      {
         super.onToolModeChanged( toolModeNew );
         mToolMode = ToolModePrintCreative.NONE;
      }
      mViewButtons.setToolMode( mToolMode );
   }

   @Override
   protected void onTouchDownViewToolCustom( final float xView, final float yView )
   {
      mTouchDownX = xView;
      mTouchDownY = yView;
      if( mToolModeTouchDown == ToolModePrintCreative.SIZE_WIDTH )
      {
         // The project's current right edge is the width at touch down. The snap offset is the
         // finger's distance from that edge, so snapping follows the edge rather than the finger.
         mTouchDownSizeWidth = mModelEditor.getRight( getProjectGroupId() );
         setSnapOffset( xView - mTouchDownSizeWidth, 0 );
      }
   }

   @Override
   protected boolean onTouchMoveViewToolCustom( final float xView, final float yView )
   {
      if( mToolModeTouchDown == ToolModePrintCreative.SIZE_WIDTH )
      {
         return dispatchOnSizeWidth( xView );
      }
      // Once the finger has moved far enough from the touch-down point to count as an edit, the
      // pending cancel is dropped so touch up does not leave size mode.
      if( mToolModeTouchDown == ToolModePrintCreative.CANCEL && checkIfEditMode( mTouchDownX, mTouchDownY, xView, yView ) )
      {
         mToolModeTouchDown = ToolModePrintCreative.NONE;
         mToolMode = ToolModePrintCreative.NONE;
         return false; // No further move actions till next TouchDOWN
      }
      // Moves report false once the finger has left the button the touch started on.
      if( mToolModeTouchDown != ToolModePrintCreative.NONE && mToolModeTouchDown != getHitTool(
            (int) (mViewMatrixS * xView), (int) (mViewMatrixS * yView) ) )
      {
         return false;
      }
      return true;
   }

   private void toggleSizeMode()
   {
      if( mSizeModeEnabled )
      {
         disableSizeMode();
         return;
      }
      enableSizeMode();
   }

   @Override
   protected void onTouchUpViewToolCustom( final float x, final float y )
   {
      // Switches on mToolMode, not the touch-down value; NONE does nothing here, and the base
      // handler runs afterwards in every case.
      switch( mToolMode )
      {
         case SIZE_MODE_TOGGLE:
            toggleSizeMode();
            break;
         case SIZE_WIDTH:
            // The release position yields one final width before the end is reported.
            dispatchOnSizeWidth( x );
            dispatchOnSizeEndWidth();
            break;
         case PAGE_ADD:
            // Both enabled and visible are required at release, even though the hit test checked
            // visibility only.
            if( mListenerOnClickPageAdd != null && mViewButtons.isBtnPageAddEnabled() && mViewButtons.isBtnPageAddVisible() )
            {
               mListenerOnClickPageAdd.onClick( getProjectGroupId() );
            }
            break;
         case PAGE_REM:
            if( mListenerOnClickPageRem != null )
            {
               mListenerOnClickPageRem.onClick( getProjectGroupId() );
            }
            break;
         case PAGE_COPY:
            if( mListenerOnClickPageCopy != null )
            {
               mListenerOnClickPageCopy.onClick( getProjectGroupId() );
            }
            break;
         case CANCEL:
            disableSizeMode();
            break;
      }
      super.onTouchUpViewToolCustom( x, y );
   }

   private void enableSizeMode()
   {
      if( mSizeModeEnabled )
      {
         return;
      }
      // Keeps the current cut centre and a copy of the view matrix so rotated drags can hold the
      // view steady around that centre.
      final RectF rectCut = getFullRectCut();
      mStartCenterX = rectCut.centerX();

      mViewMatrix.getValues( mTmpMatrixValuesA );
      mStartViewMatrix.setValues( mTmpMatrixValuesA );

      final float prjHeight = mModelEditor.getBottom( getProjectGroupId() );
      final boolean rotated = isProjectWidthHeightSwapped();

      if( !rotated )
      {
         // Unrotated: zoom and centre for a project as wide as the maximum fraction allows.
         setMinMaxZoomAndCenterView( prjHeight * mWidthFracMax, prjHeight, mViewPortWidth, mViewPortHeight, true, null, false );
      }
      else
      {
         // Rotated: build the widest rect from the current left edge and fit it by hand, keeping
         // the starting centre in place.
         final RectF rectNew = new RectF( rectCut );
         rectNew.right = rectNew.left + prjHeight * mWidthFracMax;
         final float newPrjWidth = prjHeight * mWidthFracMax;
         final float newPrjHeight = prjHeight;
         final float fillScale = computeFillScale( newPrjWidth, newPrjHeight,
               getViewportWidth(), getViewportHeight(), true );
         // we use the startx center!

         float x0 = getPrjLeftToResetViewMatrix( newPrjWidth );
         // The centre drift is added to x0 and subtracted from y0. Example: start centre 120 and
         // new centre 150 give x0 -30 and y0 +30, then both are scaled by fillScale.
         x0 += mStartCenterX - rectNew.centerX();
         x0 *= fillScale;
         x0 = getPaddingLeft() + (getViewportWidth() - getPaddingLeft() - getPaddingRight()) / 2f - x0;

         float y0 = getPrjTopToResetViewMatrix( newPrjHeight );
         y0 -= mStartCenterX - rectNew.centerX();
         y0 *= fillScale;
         y0 = getPaddingTop() + (getViewportHeight() - getPaddingTop() - getPaddingBottom()) / 2f - y0;

         mGDviewMatrix.setScaleTranslate( fillScale, fillScale, x0, y0, true, null );
      }
      mSizeModeEnabled = true;
      // VIEW_CUSTOM must be allowed for the width handle to receive drags; disableSizeMode clears
      // the whole list again.
      addAllowedToolMode( ToolMode.VIEW_CUSTOM );
      if( mListenerOnSize != null )
      {
         mListenerOnSize.onSizeModeEnabled();
      }
   }

   public void disableSizeMode()
   {
      if( !mSizeModeEnabled )
      {
         return;
      }
      // Restores the normal view before the flag is cleared, and the listener is told last.
      resetViewMatrix( true );
      mSizeModeEnabled = false;
      clearAllowedToolModeList();
      if( mListenerOnSize != null )
      {
         mListenerOnSize.onSizeModeDisabled();
      }
   }

   private void dispatchOnSizeStartWidth()
   {
      if( mListenerOnSize != null )
      {
         mListenerOnSize.onSizeWidthStart();
      }
   }

   @Override
   protected void onViewMatrixChangedByGD( final IMatrix mat )
   {
      super.onViewMatrixChangedByGD( mat );
      // Keeps the snapshot matching the latest gesture-driven matrix.
      mStartViewMatrix.set( mat );
   }

   private boolean dispatchOnSizeWidth( final float xView )
   {
      if( mToolMode == ToolModePrintCreative.NONE )
      {
         // onTouchMove may be called with an incorrect mode
         return false;
      }
      // Moves are ignored while the view animation runs, but are still reported as handled.
      if( !mGDviewMatrix.hasAnimationEnded() )
      {
         return true;
      }
      // Width is the touch-down width plus the horizontal drag. Example: with height 100 and
      // fractions 0.5 to 2, a start of 150 dragged by +80 gives 230, clamped to 199.9; the lower
      // limit is 50.1.
      float wFloat = mTouchDownSizeWidth + xView - mTouchDownX;
      final float prjHeight = mModelEditor.getBottom( getProjectGroupId() );
      final float wMin = 0.10f;
      final float wMax = 0.10f;
      // The 0.10 insets keep the reported width strictly inside the fraction bounds.
      wFloat = Math.max( prjHeight * mWidthFracMin + wMin, wFloat );
      wFloat = Math.min( prjHeight * mWidthFracMax - wMax, wFloat );
      if( mListenerOnSize != null )
      {
         mListenerOnSize.onSizeWidthSet( wFloat );
      }
      // For a swapped project, the start matrix is reapplied and shifted by the scaled drift of
      // the cut centre. The shift goes in opposite directions on x and y, so the starting centre
      // stays put as the width changes.
      if( isProjectWidthHeightSwapped() )
      {
         final RectF rectCut = getFullRectCut();
         // we use the startx center!
         mStartViewMatrix.getValues( mTmpMatrixValuesA );
         mViewMatrix.setValues( mTmpMatrixValuesA );
         float changeY = mStartCenterX - rectCut.centerX();
         changeY *= mViewMatrixS;
         mViewMatrix.postTranslate( changeY, -changeY );
         dispatchViewMatrix( mViewMatrix );
      }
      return true;
   }

   private void dispatchOnSizeEndWidth()
   {
      if( mListenerOnSize != null )
      {
         mListenerOnSize.onSizeWidthEnd();
      }
   }

   public void setListenerOnSize( final ListenerOnSize listenerOnSize )
   {
      mListenerOnSize = listenerOnSize;
   }

   public boolean isSizeModeEnabled()
   {
      return mSizeModeEnabled;
   }

   public void setListenerOnClickPageAdd( final ListenerOnClick listenerOnAddPage )
   {
      mListenerOnClickPageAdd = listenerOnAddPage;
   }


   public void setListenerOnClickPageCopy( final ListenerOnClick listenerOnClickPageCopy )
   {
      mListenerOnClickPageCopy = listenerOnClickPageCopy;
   }

   public void setListenerOnClickPageRem( final ListenerOnClick listenerOnClickPageRem )
   {
      mListenerOnClickPageRem = listenerOnClickPageRem;
   }

   /**
    * Buttons are drawn by the view; hit rects are in view pixels.
    */
   public interface ViewButtons
   {
      float getMarginLeft();

      Rect getViewHitRectBtnSizeModeWidth();

      Rect getViewHitRectBtnSizeWidth();

      Rect getViewHitRectBtnPageAdd();

      Rect getViewHitRectBtnPageRem();

      Rect getViewHitRectBtnPageCopy();

      boolean isBtnPageAddEnabled();

      boolean isBtnPageAddVisible();

      boolean isBtnPageRemEnabled();

      boolean isBtnPageCopyEnabled();


      void setToolMode( ToolModePrintCreative mode );
   }

   /**
    * Calls come in the order enabled, start, one or more set, end, disabled; set carries the
    * clamped width.
    */
   public interface ListenerOnSize
   {
      void onSizeModeEnabled();

      void onSizeModeDisabled();

      void onSizeWidthStart();

      void onSizeWidthSet( float width );

      void onSizeWidthEnd();
   }

   /**
    * NONE means no button was hit; CANCEL means a touch missed the width handle while size mode
    * was on.
    */
   public static enum ToolModePrintCreative
   {
      NONE,
      SIZE_MODE_TOGGLE,
      SIZE_WIDTH,
      PAGE_ADD,
      PAGE_REM,
      PAGE_COPY,
      CANCEL
   }


}
