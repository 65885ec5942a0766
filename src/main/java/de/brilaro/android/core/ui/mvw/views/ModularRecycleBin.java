/*
 * Pools detached child views per view type, keyed by item id, so a view group can hand them back
 * out. addScrapView files a view under its id and type. getScrapView first looks for the exact id
 * and, after a set number of misses, gives out the view whose id lies farthest from the requested
 * one. Views that leave the pool for good go through the IRecycler listener, which also supplies
 * item view types. setViewTypeCount must run before any view is added or fetched, and clearReload
 * removes the reload tag so shouldReloadView reports pooled views as needing fresh data.
 */
package de.brilaro.android.core.ui.mvw.views;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import de.brilaro.core.log.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ModularRecycleBin
{
    // tag key marking scrap views that do not need to be reloaded
    private static final int TAG_KEY_RELOAD = -934641255;
    private final boolean DEBUG_JUST_KEEP_ONE_VIEW = false;
    /**
     * After setViewTypeCount, mCurrentScrap is the same map as mScrapViews[0]; the single-type
     * paths use it directly.
     */
    private HashMap<Long, View> mCurrentScrap;
    private HashMap<Long, View>[] mScrapViews;
    private IRecycler mRecyclerListener;
    private int mViewTypeCount;

    // in order to avoid too many reloaded views the recycle bin does not reuse each scrap view
    private int mScrapCounterReset = 3;
    /**
     * Counts down on each miss in getScrapView; while it is above zero, a miss returns null
     * instead of reusing another item's view. The count is shared by all view types.
     */
    private int mScrapCounter = mScrapCounterReset;

    /**
     * Every removal path calls the listener, so a null listener is rejected at once.
     */
    public ModularRecycleBin(IRecycler listener)
    {
        if (listener == null)
        {
            throw new IllegalStateException();
        }

        mRecyclerListener = listener;
    }

    /**
     * Builds a fresh map per type and replaces the old ones without passing their views to the
     * listener.
     */
    public void setViewTypeCount(int viewTypeCount)
    {
        if (viewTypeCount < 1)
        {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }
        //noinspection unchecked
        HashMap<Long, View>[] scrapViews = new HashMap[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++)
        {
            scrapViews[i] = new HashMap<Long, View>();
        }
        mViewTypeCount = viewTypeCount;
        mCurrentScrap = scrapViews[0];
        mScrapViews = scrapViews;
    }

    /**
     * Files a view used only for measuring under the key Long.MIN_VALUE. getScrapViewToMeasure and
     * the multi-type fallback in getScrapView look up that key.
     */
    public void addScrapViewToMeasure(View crap)
    {
        addScrapView(crap, Long.MIN_VALUE);
    }

    public void addScrapView(View crap, Long itemId)
    {
        if (crap == null)
        {
            Log.w(ModularRecycleBin.class, "got a crap view which is null, ignoring that");
            return;
        }

        ModularLayoutParams lp = (ModularLayoutParams) crap.getLayoutParams();
        if (lp == null)
        {
            // TODO Can a missing LayoutParams really happen?
            return;
        }

        // When viewType is non-negative it indexes mScrapViews, so it must be below the count
        // given to setViewTypeCount.
        int viewType = lp.viewType;

        if (!shouldRecycleViewType(viewType))
        {
            mRecyclerListener.RB_removeDetachedView(crap);
            return;
        }

        crap.clearFocus();
        // Marks the view as not needing a reload until clearReload removes the tag.
        crap.setTag(TAG_KEY_RELOAD, new Boolean(false));
        // Without an item id, the view's own id becomes the key. The view's id is then set from
        // the key, and the int cast keeps only the low 32 bits.
        itemId = itemId == null ? (long) crap.getId() : itemId;
        crap.onStartTemporaryDetach();
        // TODO inject a stable view Id with lower bound of valid data set apart from View.NO_ID. Reuse existing or let adapter assign? We have to handle Fragments!
        crap.setId((int) (long) itemId);

        if (mViewTypeCount == 1)
        {
            // A view already filed under the same id is evicted through the listener, so each id
            // keeps one pooled view.
            View removed = mCurrentScrap.get(itemId);
            if (removed != null)
            {
                mRecyclerListener.RB_removeDetachedView(removed);
            }
            mCurrentScrap.put(itemId, crap);
        }
        else
        {
            final View removed = mScrapViews[viewType].get(itemId);
            if (removed != null)
            {
                mRecyclerListener.RB_removeDetachedView(removed);
            }

            mScrapViews[viewType].put(itemId, crap);
        }

        if (mRecyclerListener != null)
        {
            mRecyclerListener.RB_onMovedToScrapHeap(crap);
        }
    }

    /**
     * The cast requires the child to carry ModularLayoutParams.
     */
    public boolean shouldRecycleView(View child)
    {
        return shouldRecycleViewType(((ModularLayoutParams) child.getLayoutParams()).viewType);
    }

    /**
     * True for any view without the tag: either it was never pooled, or clearReload removed the
     * tag.
     */
    public boolean shouldReloadView(View child)
    {
        return child.getTag(TAG_KEY_RELOAD) == null;
    }

    public View getScrapViewToMeasure(int position)
    {
        return getScrapView(position, Long.MIN_VALUE);
    }

    /**
     * Returns the key farthest from itemId; on a tie the first key seen is kept. Example: keys 2,
     * 10 and 15 with itemId 9 give distances 7, 1 and 6, so 2 is returned. The map must not be
     * empty, because ret would stay null and unboxing it to long throws.
     */
    public long getMaxDistView(long itemId, HashMap<Long, View> map)
    {
        long maxDist = 0;
        Long ret = null;
        Iterator<Long> it = map.keySet().iterator();
        while (it.hasNext())
        {
            Long candidate = it.next();

            if (ret == null)
            {
                ret = candidate;
                maxDist = Math.abs(ret - itemId);
            }
            else
            {
                long dist = Math.abs(candidate - itemId);
                if (dist > maxDist)
                {
                    ret = candidate;
                    maxDist = dist;
                }
            }
        }

        return ret;
    }

    /**
     * Example with the default reset of 3: three misses in a row return null and the fourth reuses
     * the farthest view. The count holds at zero until resetScrapCounter or clear restores it.
     */
    public View getScrapView(int position, long itemId)
    {
        if (mViewTypeCount == 1)
        {
            final HashMap<Long, View> map = mCurrentScrap;
            if (map.size() > 0)
            {
                View result = map.remove(itemId);
                // if regular cached crap view is not present...try to reuse any node, that behavior already avoids OOM problems on itself...
                if (result == null)
                {
                    if (mScrapCounter > 0)
                    {
                        mScrapCounter--;
                        return null;
                    }
                    result = map.remove(getMaxDistView(itemId, map));
                }
                return result;
            }
            return null;
        }
        else
        {
            // Here the type comes from the listener by position, not from the view. Negative types
            // are never pooled, and types beyond the array find nothing.
            int viewType = mRecyclerListener.RB_getItemViewType(position);

            if (viewType < 0)
            {
                // we are not reusing the view
                return null;
            }

            if (viewType < mScrapViews.length)
            {
                final HashMap<Long, View> map = mScrapViews[viewType];
                if (map.size() > 0)
                {
                    View result = map.remove(itemId);
                    // fall back to a view that was only scrapped for measuring
                    if (result == null)
                    {
                        result = map.remove(Long.MIN_VALUE);
                        if (result != null)
                        {
                            // A reused measuring view gets Integer.MIN_VALUE as its id before it
                            // is returned.
                            result.setId(Integer.MIN_VALUE);
                        }
                    }
                    // if regular cached crap view is not present...try to reuse any node, that behavior already avoids OOM problems on itself...
                    if (result == null)
                    {
                        if (mScrapCounter > 0)
                        {
                            mScrapCounter--;
                            return null;
                        }
                        result = map.remove(getMaxDistView(itemId, map));
                    }
                    return result;
                }
            }

            return null;
        }
    }

    public void resetScrapCounter()
    {
        mScrapCounter = mScrapCounterReset;
    }

    /**
     * Clamped to zero or more. The new value applies from the next resetScrapCounter or clear, not
     * to the running count.
     */
    public void setNumberOfViewsToKeep(int numberOfViewsToKeep)
    {
        mScrapCounterReset = Math.max(0, numberOfViewsToKeep);
    }

    /**
     * Releases every pooled view through the listener, removing entries through the iterator so
     * the map can shrink during the loop, then restores the miss counter.
     */
    public void clear()
    {
        final int typeCount = mViewTypeCount;

        if (typeCount == 1)
        {
            for (Iterator<Map.Entry<Long, View>> iterator = mCurrentScrap.entrySet().iterator();
                 iterator.hasNext(); )
            {
                Map.Entry<Long, View> entry = iterator.next();
                mRecyclerListener.RB_removeDetachedView(entry.getValue());
                iterator.remove();
            }
        }
        else
        {
            for (int i = 0; i < typeCount; ++i)
            {
                // TODO refactor map iteration
                for (Iterator<Map.Entry<Long, View>> iterator = mScrapViews[i].entrySet().iterator();
                     iterator.hasNext(); )
                {
                    Map.Entry<Long, View> entry = iterator.next();
                    mRecyclerListener.RB_removeDetachedView(entry.getValue());
                    iterator.remove();
                }
            }
        }
        resetScrapCounter();
    }

    /**
     * Keeps the views pooled but drops their reload tag, so shouldReloadView returns true for each
     * of them.
     */
    public void clearReload()
    {
        final int typeCount = mViewTypeCount;
        if (typeCount == 1)
        {
            for (Iterator<Map.Entry<Long, View>> iterator = mCurrentScrap.entrySet().iterator();
                 iterator.hasNext(); )
            {
                Map.Entry<Long, View> entry = iterator.next();
                entry.getValue().setTag(TAG_KEY_RELOAD, null);
            }
        }
        else
        {
            for (int i = 0; i < typeCount; ++i)
            {
                // TODO refactor map iteration
                for (Iterator<Map.Entry<Long, View>> iterator = mScrapViews[i].entrySet().iterator();
                     iterator.hasNext(); )
                {
                    Map.Entry<Long, View> entry = iterator.next();
                    entry.getValue().setTag(TAG_KEY_RELOAD, null);
                }
            }
        }
    }

    @Override
    protected void finalize()
    {
        // Clean up any views left, on the main thread.

        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        // The posted lambda holds this instance, so it stays reachable until the main thread has
        // run the cleanup.
        mainThreadHandler.post(() -> removeLeftoverViews());
    }

    /**
     * With one view type, mCurrentScrap is mScrapViews[0], so its views reach the listener from
     * both loops.
     */
    private void removeLeftoverViews()
    {
        if (mScrapViews != null)
        {
            for (HashMap<Long, View> map : mScrapViews)
            {
                if (map != null)
                {
                    for (View view : map.values())
                    {
                        if (view != null)
                        {
                            mRecyclerListener.RB_removeDetachedView(view);
                        }
                    }
                }
            }
        }
        if (mCurrentScrap != null)
        {
            for (View view : mCurrentScrap.values())
            {
                if (view != null)
                {
                    mRecyclerListener.RB_removeDetachedView(view);
                }
            }
        }
    }

    /**
     * Negative view types are never pooled; addScrapView passes such views to
     * RB_removeDetachedView instead.
     */
    public boolean shouldRecycleViewType(int viewType)
    {
        return viewType >= 0;
    }

    /**
     * The bin calls this listener to drop views it no longer keeps, to report newly pooled ones,
     * and to map an adapter position to a view type in the multi-type lookup.
     */
    public interface IRecycler
    {
        void RB_removeDetachedView(View child);

        void RB_onMovedToScrapHeap(View view);

        int RB_getItemViewType(int position);
    }

}
