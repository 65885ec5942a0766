/*
 * Presents several adapters as one list by laying their rows end to end. Each Entry records where
 * its adapter's rows and view types begin in the combined numbering. Position lookups walk the
 * entries subtracting counts, then shift the position into the child's own range before
 * delegating. Offsets are set when an adapter is added and recomputed by rebuildEntries on clear,
 * on removal through the iterator, and in both notify methods after the children have been told.
 * View types are offset the same way, so no two children share a type number.
 */
package de.brilaro.android.filepicker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import de.brilaro.android.core.ui.mvw.model.MVAbsAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SourceAdapterComposite extends MVAbsAdapter implements ListAdapter
{
    /**
     * Sum of the child counts as of the last add or rebuild; getCount returns this cached value
     * instead of asking the children.
     */
    protected int m_Count = 0;
    protected int m_ViewTypeCount = 0;
    protected ArrayList<Entry> m_Entries = new ArrayList<Entry>();

    public SourceAdapterComposite(final Adapter... adapters)
    {
        addAdapters(adapters);
    }

    public void addAdapters(final Adapter... adapters)
    {
        if (adapters == null)
        {
            return;
        }

        for (Adapter adapter : adapters)
        {
            addAdapter(adapter);
        }
    }

    public void addAdapter(final Adapter adapter)
    {
        // The new entry starts at the current totals; after a 3-row adapter with 1 view type, the
        // second adapter begins at position 3 and view type 1.
        m_Entries.add(new Entry(adapter, m_Count, m_ViewTypeCount));
        m_Count += adapter.getCount();
        m_ViewTypeCount += getViewTypeCount(adapter);

    }

    /**
     * Converts to the child's own index; with child counts 3 and 2, position 4 becomes index 1 in
     * the second adapter.
     */
    public int translatePosition(int position)
    {
        Entry entry = entryForPosition(position);
        position -= entry.startPosition;
        return position;
    }

    /**
     * Walks the children's live counts, not startPosition. With counts 3 and 2, position 4 leaves
     * 1 after the first child and -1 after the second, so the second entry is returned. Positions
     * at or past the total return null.
     */
    public Entry entryForPosition(int position)
    {
        int rem = position;
        for (Entry entry : m_Entries)
        {
            rem -= entry.adapter.getCount();
            if (rem < 0)
            {
                return entry;
            }
        }
        return null;
    }

    public Adapter getAdapterForPosition(int position)
    {
        return entryForPosition(position).adapter;
    }

    public void clearAdapters()
    {
        m_Entries.clear();
        rebuildEntries();
    }

    /**
     * Returns the adapter's view type count, or 1 when the adapter reports
     * {@link Adapter#getViewTypeCount} as 0 or less.
     */
    protected int getViewTypeCount(Adapter adapter)
    {

        int count = adapter.getViewTypeCount();
        return (count > 0) ? count : 1;
    }

    /**
     * Recomputes each entry's start position and start view type, and the totals, from the
     * children's current values in list order.
     */
    protected void rebuildEntries()
    {

        int position = 0;
        int viewType = 0;
        for (Entry entry : m_Entries)
        {
            entry.startPosition = position;
            entry.startViewType = viewType;

            viewType += getViewTypeCount(entry.adapter);
            position += entry.adapter.getCount();
        }
        m_Count = position;
        m_ViewTypeCount = viewType;
    }

    @Override
    public int getCount()
    {
        return m_Count;
    }

    @Override
    public Object getItem(int position)
    {
        Entry entry = entryForPosition(position);
        if (entry != null)
        {
            position -= entry.startPosition;
            return entry.adapter.getItem(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are combined positions, not the children's own ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Entry entry = entryForPosition(position);
        position -= entry.startPosition;
        return entry.adapter.getView(position, convertView, parent);
    }

    @Override
    public boolean isEnabled(int position)
    {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return true;
    }

    @Override
    public int getItemViewType(int position)
    {
        Entry entry = entryForPosition(position);
        // If the first adapter uses 2 view types, type 0 of the second adapter is reported as 2.
        int viewType = entry.adapter.getItemViewType(position - entry.startPosition);
        viewType += entry.startViewType;
        return viewType;
    }

    @Override
    public int getViewTypeCount()
    {
        return m_ViewTypeCount;
    }

    @Override
    public void notifyDataSetChanged()
    {
        // The MVAbsAdapter and BaseAdapter checks are independent, so an adapter that is an
        // instance of both is notified by each branch.
        for (Entry entry : m_Entries)
        {
            if (entry.adapter instanceof MVAbsAdapter)
            {
                ((MVAbsAdapter) entry.adapter).notifyDataSetChanged();
            }
            if (entry.adapter instanceof BaseAdapter)
            {
                ((BaseAdapter) entry.adapter).notifyDataSetChanged();
            }
        }
        // Offsets are rebuilt before observers are told, so they read the children's current counts.
        rebuildEntries();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated()
    {
        for (Entry entry : m_Entries)
        {
            if (entry.adapter instanceof MVAbsAdapter)
            {
                ((MVAbsAdapter) entry.adapter).notifyDataSetInvalidated();
            }
            if (entry.adapter instanceof BaseAdapter)
            {
                ((BaseAdapter) entry.adapter).notifyDataSetInvalidated();
            }
        }
        rebuildEntries();
        super.notifyDataSetInvalidated();
    }

    /**
     * Each iterator walks the live entry list; remove drops the adapter returned last and rebuilds
     * the offsets at once.
     */
    public Iterable<Adapter> adapters()
    {
        return new Iterable<Adapter>()
        {

            @Override
            public Iterator<Adapter> iterator()
            {
                return new AdapterIterator();
            }
        };
    }

    public static class Entry
    {
        Adapter adapter;
        int startPosition;
        int startViewType;

        public Entry(Adapter adapter, int startPosition, int startViewType)
        {
            this.adapter = adapter;
            this.startPosition = startPosition;
            this.startViewType = startViewType;
        }

        public Adapter getAdapter()
        {
            return adapter;
        }
    }

    protected class AdapterIterator implements Iterator<Adapter>
    {
        int mPosition = 0;
        /**
         * Holds the entry list itself, not a copy, so entries added during iteration are seen by
         * hasNext.
         */
        List<Entry> mList = m_Entries;

        @Override
        public boolean hasNext()
        {
            return mPosition < mList.size();
        }

        @Override
        public Adapter next()
        {
            return mList.get(mPosition++).adapter;
        }

        @Override
        public void remove()
        {
            // Steps the position back so that the next call returns the element that slid into the
            // removed slot.
            mList.remove(--mPosition);
            rebuildEntries();
        }
    }

}
