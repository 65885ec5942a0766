/*
 * An adapter-driven ViewGroup that hands the measuring and placing of its children to a
 * ModularLayout, which the subclass builds in createLayoutStart, and that reuses child views
 * through a ModularRecycleBin for which it acts as recycler. Setting an adapter or getting a
 * data-set notification clears the children, refreshes the cached item count and requests a new
 * layout. onLayout then passes to dispatchLayout, which runs the layout with requestLayout
 * suppressed, and the layout calls back into obtainView and obtainViewSize to get children from
 * scrap or from the adapter. Registered children state handlers see every touch event and restore
 * state on views. Posting goes through a main-looper Handler, so posted work is queued even while
 * the view has no window.
 */
package de.brilaro.android.core.ui.mvw.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.model.IAdapterViewSize;
import de.brilaro.android.core.ui.mvw.model.MVDataSetObserver;
import de.brilaro.android.core.ui.mvw.modlay.MLBasic;
import de.brilaro.android.core.ui.mvw.modlay.ModularLayout;
import de.brilaro.android.core.ui.mvw.modstate.DefaultStateSetter;
import de.brilaro.android.core.ui.mvw.modstate.ModularChildrenStateHandler;
import de.brilaro.core.lang.Destroyable;
import de.brilaro.core.lang.RefBoolean;
import de.brilaro.core.lang.RefInt;
import de.brilaro.core.log.Log;

import java.util.ArrayList;
import java.util.Objects;

import std.Optional;

/**
 * Basic implementation of ModularViewGroup providing a model using a modular layout
 * 
 * <p>
 * The actual layout process happens in the dispatchLayout method, which is invoked by onLayout.
 */
public abstract class MVBasic<CustomAdapter extends Adapter> extends ViewGroup implements ModularViewGroup<CustomAdapter>,
                                                                                          ModularRecycleBin.IRecycler
{
   /**
    * Replaced only through setAdapter, and set to null in onDetachedFromWindow when the adapter is
    * Destroyable and destroys without error.
    */
   private CustomAdapter                              mAdapter;
   /**
    * Cached adapter count. clear sets it to 0 and dataSetChanged reloads it, and onLayout skips
    * the layout pass entirely while it is below 1.
    */
   private int                                        mItemCount;
   private ModularRecycleBin                          mRecycleBin;
   /**
    * True when the adapter implements IAdapterViewSize; obtainView then calls getSize instead of
    * getView for pre-measure requests.
    */
   private boolean                                    mAdapterHasSize;
   
   /**
    * Layout strategy returned by createLayoutStart. Measuring, positioning, layout params and
    * id/position lookups are all delegated to it.
    */
   private ModularLayout<ModularLayoutParams>         mLayoutCurrent;

   /**
    * Handlers run in list order for restoreState and touch events; setDefaultStateHandler puts its
    * setter at index 0 so it runs first.
    */
   private ArrayList<ModularChildrenStateHandler>     mListChildrenStateHandler;
   
   private OnLayoutListener                           mOnLayoutListener;
   private MVBasic<CustomAdapter>.AdapterDataSetObserver              mDataObserver;
   private OnClearListener                            mOnClearListener;
   private OnNewAdapterListener                       mOnNewAdapterListener;
   
   /**
    * True only while dispatchLayout runs the layout, so requestLayout calls made by children
    * during that pass are dropped instead of scheduling another pass.
    */
   private boolean                                    mBlockLayoutRequests=false;
   
   /**
    * Scratch flag handed to obtainView by obtainViewSize, which needs the view but not the reuse
    * result.
    */
   private RefBoolean                                 mPointerBoolean = new RefBoolean();
   /**
    * Kept here as well as in View because onMeasure reads them whenever the spec mode is not
    * EXACTLY.
    */
   private int                                        mMinimumHeight = 0;
   private int                                        mMinimumWidth = 0;
   
   private String                                     mDebugTag = "MVBasic";

   /**
    * Created lazily by getHandler on the main looper.
    */
   Handler mHandler;
   
   
   public MVBasic(Context context)
   {
      super(context);
      // init calls the abstract createLayoutStart from this constructor, before subclass field
      // initializers run, so a subclass field assigned there must not have an initializer of its
      // own or it would be reset afterwards.
      init();
    }
   
   @Override
   public Integer getViewPositionByItemId(int itemId)
   {
      return mLayoutCurrent.getViewPositionByItemId(itemId);
   }
   
   @Override
   public Integer getViewIdByItemPosition(int position)
   {
      return mLayoutCurrent.getViewIdByItemPosition(position);
   }
   
   public void setDebugTag(String tag)
   {
      mDebugTag=tag;
   }
   private void init()
   {
      mListChildrenStateHandler=new ArrayList<ModularChildrenStateHandler>();
    
      // The returned layout must be an MLBasic, because the cast below throws otherwise. The
      // listener installed on it reacts to none of the callbacks.
      mLayoutCurrent=createLayoutStart();
      ((MLBasic)mLayoutCurrent).setLayoutListenerInternal(new ModularLayout.LayoutListener()
      {
         
         @Override
         public void onLayoutFilled()
         {
         }
         
         @Override
         public void onAddingLastChild()
         {
         }
         
         @Override
         public void onAddingFirstChild()
         {
         }
      });
      // The bin receives this view as its IRecycler and calls back through the RB_ methods.
      mRecycleBin=new ModularRecycleBin(this);
   }
   
   public void setViewRect(int topLeftPosition,int rowsFrom,int 
         columnsFrom,
         int columnsTo, float topLeftOffset)
   {
      mLayoutCurrent.setViewRect(topLeftPosition, rowsFrom, columnsFrom, columnsTo, topLeftOffset);
   }
   
   @Override
   protected void onLayout(boolean changed, int l, int t, int r, int b)
   {
      // With no items there is nothing to place, so only a redraw is requested, which drops
      // whatever was drawn before.
      if(mItemCount<1)
      {
         invalidate();
      }
      else
         dispatchLayout(l, t, r, b);
   }
     
   @Override
   public void requestLayout()
   {
      // Suppressed while dispatchLayout is running, as described at mBlockLayoutRequests.
      if(!mBlockLayoutRequests)
         super.requestLayout();
   }
   
   public void setAdapter(CustomAdapter adapter)
   {
      if(!UIProperties.isMainThread())
      {
         throw new IllegalStateException("Setting adapter has to be done on main thread.");
      }
      // Passing the adapter that is already set does nothing, so nothing is cleared or reloaded;
      // notifyDatasetInvalidated forces a reload instead.
      if(mAdapter== adapter)
         return;
      // One observer is created once and reused for every adapter set later.
      if(mDataObserver==null)
      {
         mDataObserver=new AdapterDataSetObserver();
      }
      if(mAdapter!=null)
      {
         // The old adapter is unregistered and, if Destroyable, destroyed. A failing destroy is
         // only logged and the swap goes on.
         mAdapter.unregisterDataSetObserver(mDataObserver);
         if(mAdapter instanceof Destroyable)
         {
            try
            {
               ((Destroyable)mAdapter).destroy();
            }
            catch (Exception e)
            {
               Log.e(getClass(),"Couldn't destroy last adaoter",e);
            }
         }
      }
      // Full clear before the switch: every child is removed in layout, and the recycle bin and
      // the layout state are emptied, so no view from the old adapter is reused.
      clear(true, true);
      // The listener runs before the field changes, so it receives the still-current adapter as
      // oldAdapter.
      if(mOnNewAdapterListener!=null)
         mOnNewAdapterListener.onNewAdapter(mAdapter, adapter);
      mAdapter= adapter;
      mAdapterHasSize=mAdapter instanceof IAdapterViewSize;
      
      if(adapter!=null)
      {
         mItemCount=adapter.getCount();
         mAdapter.registerDataSetObserver(mDataObserver);
         // The bin is told the view type count so it can keep scrap for each type.
         mRecycleBin.setViewTypeCount(adapter.getViewTypeCount());
      }
      else 
         mItemCount=0;
      // Posted rather than called directly, so the layout request happens on a later main-loop
      // pass.
      post(mPostRequestLayout);
   }
   
   public void setOnNewAdapterListener(OnNewAdapterListener listener)
   {
      mOnNewAdapterListener=listener;
   }
   
   @Override
   public CustomAdapter getAdapter()
   {
      return mAdapter;
   }
   /**
    * Removes all children<br>
    * If indicated, that the adapter data didn't change, the views will be saved and an attempt to re attach them to the recycle bin is made
    * @param dataSetChanged
    */
   private void clear(boolean fromLayout,boolean dataSetChanged)
   {
      // With fromLayout, every child gets fresh layout params and is removed, and the bin and
      // layout are cleared. Otherwise the bin is marked for reload, children go to scrap or are
      // removed through removeAllChildren, and the layout is cleared only when dataSetChanged is
      // true. In both cases callers must restore mItemCount afterwards.
      mItemCount=0;
      if(fromLayout)
      {
         for(int i=0;i<getChildCount();i++)
         {
            getChildAt(i).setLayoutParams(createLayoutParams());
         }
         removeAllViewsInLayout();
         mRecycleBin.clear();
         mLayoutCurrent.clear();
      }
      else
      {
         mRecycleBin.clearReload();
         removeAllChildren();
         if(dataSetChanged)
         {
            mRecycleBin.clearReload();
            mLayoutCurrent.clear();
         }
      }
      
      // Also drops children that are still animating out, so none of them is drawn after the
      // clear.
      clearDisappearingChildren();
      if(mOnClearListener!=null)
         mOnClearListener.onClear();
   }
   
   public interface OnClearListener
   {
      void onClear();
   }
   
   public  void setOnClearListener(OnClearListener listener)
   {
      mOnClearListener= listener;
   }
   
   public interface OnNewAdapterListener
   {
      void onNewAdapter(Adapter oldAdapter,Adapter newAdapter);
   }
   
   private void dispatchLayout(int l, int t, int r, int b)
   {
      // While the listener reports a block, the same bounds are reposted to the next main-loop
      // pass, and this repeats until the block ends.
      if(mOnLayoutListener!=null)
         if(mOnLayoutListener.isLayoutBlocked())
         {
            post(() -> dispatchLayout(l,t,r,b));
        
            return;
         }
      
      // Skipped when a layout pass is already running (re-entrant call) or the measured height is
      // 5 px or less, for example 0 before the first real measure.
      if(!mBlockLayoutRequests&&getMeasuredHeight()>5)
      {
          mBlockLayoutRequests=true;
          try
          {
             mLayoutCurrent.layout(l, t, r, b);
          }
          finally
          {
             // Reset in finally so an exception thrown by the layout does not leave requestLayout
             // blocked for good.
             mBlockLayoutRequests=false;
          }
      }
      else
         Log.d(getClass(), "______________got blocked ___________");
   }
   
   public interface OnLayoutListener
   {
      boolean isLayoutBlocked();
   }
   
   public void setOnLayoutListener(OnLayoutListener listener)
   {
      this.mOnLayoutListener=listener;      
   }
   
 
   
   @Override
   public void relayoutChildren()
   {
      // Each child gets forceLayout and then a layout call with its current bounds, so its
      // onLayout runs again without the child moving.
      int childCount=getChildCount();
      for(int i=0;i<childCount;i++)
      {
         View view = getChildAt(i);
         view.forceLayout();
         view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
      }
   }
   
   @Override
   public View obtainView(int itemPosition,RefBoolean reused,boolean isScrap,boolean preMeasure)
   {
      // Negative positions are treated as position 0.
      itemPosition=Math.max(itemPosition, 0);
      View child;
      
      long id=mAdapter.getItemId(itemPosition);
      reused.set(false);
      // Pre-measure requests use the bin's separate measure scrap; normal requests look up scrap
      // by position and item id.
      View scrapView =  preMeasure?
                         mRecycleBin.getScrapViewToMeasure(itemPosition):
                             mRecycleBin.getScrapView(itemPosition,id);
     
      if(scrapView!=null)
      {    
         // A scrap view is returned as is, without asking the adapter, only when its id equals the
         // item id, the bin does not mark it for reload, and this is not a pre-measure.
         if(scrapView.getId() == id&& !mRecycleBin.shouldReloadView(scrapView) && !preMeasure)
         {
            child = scrapView;
            reused.set(true);
            child.onFinishTemporaryDetach();
            return child;
         }
         else
         {         
            // Otherwise the scrap view is given to the adapter as convertView. If the adapter
            // returns a different view, the scrap goes back to the bin under its own id; if it
            // returns the same view, it counts as reused.
            if(preMeasure&&mAdapterHasSize)
            {
               child = ((IAdapterViewSize)mAdapter).getSize(itemPosition, scrapView, this);
            }
            else
            {
                  child = mAdapter.getView(itemPosition, scrapView, this);
            }
            if(child!=scrapView)
               mRecycleBin.addScrapView(scrapView, (long) scrapView.getId());
            else
            {
               reused.set(true);
               child.onFinishTemporaryDetach();
            }
         }
         
      }
      else
      {
         if(preMeasure&&mAdapterHasSize)
            child = ((IAdapterViewSize)mAdapter).getSize(itemPosition, null, this);
         else
            child = mAdapter.getView(itemPosition, null, this);
         // Only a view created without scrap is checked for null here.
         if(child==null)
            throw new IllegalStateException("The ListView needs a new View for the position " + itemPosition +
                    ", but the adapter returns null. [in ListView(" +this.getId() + ", " +
                    this.getClass() + ") with Adapter(" + mAdapter.getClass() + ")]");
         // Params of another type are replaced with the layout's own; a child without params keeps
         // none here.
         if(child.getLayoutParams()!=null)
            if(!(child.getLayoutParams() instanceof ModularLayoutParams))
                  child.setLayoutParams(createLayoutParams());
         
      }
      // The item id, narrowed to int, becomes the view id. The scrap lookup, getViewByItemId and
      // addViewInLayout all rely on it. For example, item id 4294967297L becomes view id 1.
      child.setId((int) mAdapter.getItemId(itemPosition));
      
      return child;
   }
   
   protected final ModularLayoutParams createLayoutParams()
   {
      
      return mLayoutCurrent.createLayoutParams();
   }
   
   private ModularLayoutParams getLayoutParams(View child)
   {
      return mLayoutCurrent.getLayoutParams(child);
   }
   
   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
   {
      // Without an adapter the default ViewGroup measuring applies and the layout is not involved.
      if(mAdapter==null)
      {
         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
         return;
      }
      int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
      int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
      int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
      int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

      // The layout measures first so that its getMeasuredWidth and getMeasuredHeight are current
      // for the decisions below.
      mLayoutCurrent.measure(widthMeasureSpec, heightMeasureSpec);
      
      if (modeWidth == MeasureSpec.EXACTLY) 
      {
          // Parent has told us how big to be. So be it.
      } 
      else if (modeWidth == MeasureSpec.AT_MOST) 
      {
         // The content size, raised to the minimum, is capped by the spec. Example: spec 500
         // AT_MOST, content 300, minimum 400 gives min(500, max(300, 400)) = 400.
         sizeWidth = Math.min(sizeWidth, Math.max(mLayoutCurrent.getMeasuredWidth(), mMinimumWidth));
      } 
      else 
      {
         // UNSPECIFIED: the larger of the content size and the minimum, with no cap.
         sizeWidth = Math.max(mLayoutCurrent.getMeasuredWidth(),mMinimumWidth);
      }

      if (modeHeight == MeasureSpec.EXACTLY) 
      {
          // Parent has told us how big to be. So be it.
      } 
      else if (modeHeight == MeasureSpec.AT_MOST) 
      {
         sizeHeight = Math.min(sizeHeight,Math.max(mLayoutCurrent.getMeasuredHeight(),mMinimumHeight));
      } 
      else 
      {
         sizeHeight = Math.max(mLayoutCurrent.getMeasuredHeight(),mMinimumHeight);
      }
      setMeasuredDimension(sizeWidth, sizeHeight);

   }
   
   @Override
   public void setPadding(int left, int top, int right, int bottom)
   {
      // The layout receives the same padding as the view, so both stay in step.
      mLayoutCurrent.setPadding(left, top, right, bottom);
      super.setPadding(left, top, right, bottom);
   }
   /**
    * Shared by setAdapter and onLayoutSizeChanged to request a layout on a later pass.
    */
   final private  Runnable mPostRequestLayout=new Runnable()
   {
      
      @Override
      public void run()
      {
         requestLayout();        
      }
   };
   
      /**
    * Measures the view for the given position and writes the desired width and height into the given references
    * use this method instead of relying on view.getMeasuredWidth etc.
    *<br>
    *For performance boost, you can implement the interface <code>IAdapterViewSize</code>  
    * @param position
    * @param width
    * @param height
    */
   @Override
   public void obtainViewSize(int position,RefInt width,RefInt height)
   {
      position=Math.max(position, 0);
      // Pre-measure path: the view comes from measure scrap or from IAdapterViewSize.getSize
      // rather than from a normal binding.
      View viewToMeasure =obtainView(position, mPointerBoolean, false, true);
      
      ModularLayoutParams lp=getLayoutParams(viewToMeasure);
      // The view type is stored in the params. Views of recyclable types go back to the measure
      // scrap pool right away but are still measured and read below.
      lp.viewType=mAdapter.getItemViewType(position);
      if(mRecycleBin.shouldRecycleViewType(lp.viewType))
      {
         mRecycleBin.addScrapViewToMeasure(viewToMeasure);
      }
      // forceLayout makes the measure run again even if the spec is the same as in a cached
      // earlier measure.
      viewToMeasure.forceLayout();
      mLayoutCurrent.childMeasure(viewToMeasure, lp);
     
      width.set(viewToMeasure.getMeasuredWidth());
      height.set(viewToMeasure.getMeasuredHeight());
   }
   
   /**
    * Maps the three adapter notifications onto onDatasetChanged, onDatasetInvalidated and
    * onDatasetAdded.
    */
   private class AdapterDataSetObserver extends MVDataSetObserver
   {
      public AdapterDataSetObserver()
      {
         super();
      }
      
      @Override
      public void onChanged()
      {
         onDatasetChanged();
      }
      
      @Override
      public void onInvalidated()
      {
         onDatasetInvalidated();
      }
      
      @Override
      public void onAdded()
      {
         onDatasetAdded();
      }

   }
   
   @Override
   public boolean addViewInLayout(View child, int index, final ViewGroup.LayoutParams params,boolean preventRequestLayout)
   {
      // The child's id, which is the item id set in obtainView, is turned back into an item
      // position so its view type can be stored. The params must be ModularLayoutParams and an
      // adapter must be set.
      int pos=mLayoutCurrent.getViewPositionByItemId(child.getId());     
      ((ModularLayoutParams)params).viewType=mAdapter.getItemViewType(pos);
      
      return super.addViewInLayout(child, index, params, preventRequestLayout);
   }
   
   @Override
   public void attachViewToParent(View child, int index, ViewGroup.LayoutParams params)
   {
      super.attachViewToParent(child, index, params);
   }
   @Override

   public void cleanupLayoutState(View child) 
   {
      super.cleanupLayoutState(child);
      
   }


   @Override
   public void RB_onMovedToScrapHeap(View view)
   {        
      //No action
   }
   @Override
   public void RB_removeDetachedView(View child)
   {
      // Params are reset and any animation cleared first. Children the bin would not recycle are
      // removed in layout; recyclable ones, which are already detached, are removed as detached
      // views.
      child.setLayoutParams(createLayoutParams());
      child.clearAnimation();
      if(!mRecycleBin.shouldRecycleView(child))
         removeViewInLayout(child);
      else
         removeDetachedView(child, false);
   }
   
   @Override
   public int RB_getItemViewType(int index)
   {   
      return mAdapter.getItemViewType(index);
   } 
   
   @Override
   public int getItemCount()
   {   
      return mItemCount;
   } 
   
   @Override
   public View getFirstChild()
   {
      // Children are indexed in reverse here: the highest index is the first child and index 0 the
      // last. With no children getChildAt returns null.
      return getChildAt(getChildCount()-1);  
   }
   
   @Override
   public Optional<View> getFirstVisibleChild()
   {
      return Optional.some(getFirstChild());
   }
   
   public View getMidChild()
   {
      // Middle by index, for example index 2 of 5 children.
      return getChildAt(getChildCount()/2);
   }
   
   @Override
   public View getLastChild()
   {
      return getChildAt(0);   
   }
   
   @Override
   public void removeChild(View child)
   {
      if(child==null)
         return;
      // Recyclable children go to scrap under their id and are only detached, so they can be
      // reattached cheaply. Others are removed outright.
      if(mRecycleBin.shouldRecycleView(child))
      {
         mRecycleBin.addScrapView(child, (long) child.getId());
         detachViewFromParent(child);
      }
      else
         removeViewInLayout(child);
   }
 
   @Override
   public void removeAllChildren()
   {
      int childCount=getChildCount();
      // Children are copied first because detaching and removing change child indexes while the
      // loop runs.
      ArrayList<View>childList=new ArrayList<View>();
      for(int i=0;i<childCount;i++)
         childList.add(getChildAt(i));

      for(int i=0;i<childCount;i++)
      {
         View childView=childList.get(i);
         ModularLayoutParams lp=(ModularLayoutParams) childView.getLayoutParams();
         // Decided by the view type stored in each child's params: recyclable types are scrapped
         // and detached directly, the rest go through removeChild.
         if(!mRecycleBin.shouldRecycleViewType(lp.viewType))
         {
            removeChild(childView);
         }
         else
         {
            mRecycleBin.addScrapView(childView, (long) childView.getId());
            detachViewFromParent(childView);
         }
      }
   }
   
   @Override
   public boolean isLayoutRequested()
   {
      return super.isLayoutRequested();
   }
   

   
   @Override
   public ViewGroup getViewGroup()
   {
      return this;
   }
   
   public void setGravity(int gravity)
   {
      mLayoutCurrent.setGravity(gravity);
      requestLayout();
   }
   
   @Override
   public void onLayoutSizeChanged()
   {
      // Posted, so a call made during dispatchLayout, when requestLayout calls are dropped, still
      // leads to a new layout pass afterwards.
      post(mPostRequestLayout);
   }
   
   protected abstract ModularLayout<ModularLayoutParams> createLayoutStart();
   
   public void setDefaultStateHandler(DefaultStateSetter defaultStateSetter)
   {
      // Each call adds another setter at the front; setters added earlier stay in the list behind
      // it.
      if(mListChildrenStateHandler.size()>0)
      {
         mListChildrenStateHandler.get(0);
         mListChildrenStateHandler.add(0, defaultStateSetter);
      }
      else
         mListChildrenStateHandler.add(0,defaultStateSetter);
   }
   
   @Override
   public void addChildrenStateHandler(ModularChildrenStateHandler handler)
   {
      // Null handlers are rejected at once, so the loops below never meet one.
      Objects.requireNonNull(handler);
      mListChildrenStateHandler.add(handler);  
   }
   @Override
   public boolean removeChildrenStateHandler(ModularChildrenStateHandler handler)
   {
      return mListChildrenStateHandler.remove(handler);
   }
   
   public void clearAllChildrenStates()
   {
      for(ModularChildrenStateHandler handler:mListChildrenStateHandler)
      {
         // Only handlers that allow it are cleared; the others keep their states.
         if(handler.isAllowedToClearAllStates())
            handler.clearAllStates();
      }
   }
   
   @Override
   public void restoreState(View view)
   {

        for(ModularChildrenStateHandler handler:mListChildrenStateHandler)
        {
           handler.restoreState(view);
        }

   }
   
   final private void dataSetChanged()
   {
      // Without an adapter the count becomes 0, which makes onLayout skip the layout.
      if(mAdapter!=null)
         mItemCount=mAdapter.getCount();
      else 
         mItemCount=0;
      
   }
   
   protected void onDatasetChanged()
   {
      // Children move to scrap marked for reload and the layout state is cleared; then the count
      // is reloaded and a layout requested.
      clear(false,true);
    
      dataSetChanged();
      requestLayout();
   }

   public abstract void setPaddingBetweenChildren(int padding);

   public abstract int getPaddingBetweenChildren();

   @Override
   public void notifyDatasetInvalidated()
   {
      onDatasetInvalidated();
   }
   
   
   protected void onDatasetInvalidated()
   {
      // Same full clear as when a new adapter is set, so no old view is reused.
      clear(true,true);     
      dataSetChanged();
      requestLayout();
     
   }
   
   protected void onDatasetAdded()
   {
      // Children go to scrap but the layout state is kept, since the existing items are still
      // valid.
      clear(false, false);
      dataSetChanged();
      requestLayout();
   }
   
   @Override
   public boolean dispatchTouchEvent(MotionEvent event)
   {
      // A disabled view consumes nothing, and neither the handlers nor the children see the event.
      if (!isEnabled())
      {
         return false;
      }
    
      // Every handler sees the event before the children, whether or not a child consumes it
      // later.
      for(ModularChildrenStateHandler handler:mListChildrenStateHandler)
      {
         handler.onTouchEvent(event);
      }
    
      return super.dispatchTouchEvent(event);
   }

   @Override
   public void setMinimumHeight(int minHeight)
   {
      mMinimumHeight=minHeight;
      super.setMinimumHeight(minHeight);
   }
   
   @Override
   public void setMinimumWidth(int minWidth)
   {
      mMinimumWidth = minWidth;
      super.setMinimumWidth(minWidth);
   }
   
   @Override
   public View getViewByItemId(int itemId)
   {
      // Linear search over the children by view id, which obtainView set to the item id.
      int childCount=getChildCount();
      for(int i=0;i<childCount;i++)
      {
         View child = getChildAt(i);
         if(child.getId()==itemId)
            return child;
      }
      return null;
   }

   public ModularLayout<ModularLayoutParams> getLayoutCurrent()
   {
      return mLayoutCurrent;
   }
   
   @Override
   public void setNumberOfViewsToKeepInRecycler(int number)
   {
      mRecycleBin.setNumberOfViewsToKeep(number);
   }
   
   @Override
   protected void onDetachedFromWindow()
   {
      try
      {
         super.onDetachedFromWindow(); 
      }
      finally
      {
         // With children, a full clear runs and the count is restored from the adapter; otherwise
         // only the bin is emptied.
         if(getChildCount()>0)
         {
            clear(true, true);
            if(mAdapter!=null)
               mItemCount=mAdapter.getCount();
         }
         else
            mRecycleBin.clear();
         // A Destroyable adapter is destroyed and dropped, so a view attached again shows nothing
         // until a new adapter is set. If destroy throws, the adapter is kept.
         if(mAdapter instanceof Destroyable)
         {
            try
            {
               ((Destroyable)mAdapter).destroy();
               mAdapter=null;
               mItemCount=0;
            }
            catch (Exception e)
            {
               Log.e(getClass(),"Couldn't destroy adapter",e);
            }
         }
         
      }
     
   }
   

   
   @Override
   public synchronized Handler getHandler()
   {
      // Replaces View's handler with a main-looper Handler, so post and postDelayed work whether
      // or not the view is attached.
      if(mHandler==null)
         mHandler=new Handler(Looper.getMainLooper());
      return mHandler;
   }

   @Override
   public boolean post(Runnable action)
   {
      return getHandler().post(action);
   }

   @Override
   public boolean postDelayed(Runnable action, long delayMillis)
   {
      return getHandler().postDelayed(action,delayMillis);
   }
   
}
