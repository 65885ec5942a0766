/*
 * Builds one list of visible sources from the manager plus any special sources, ordered by
 * preferred location with all local sources ahead of all online ones. The list is rebuilt in
 * updateList, which runs at construction and before each notification. Login status changes
 * trigger invalidation through a listener that destroy removes. Each getView inflates a fresh row
 * through ViewSourceHolder and fills in its icon, name and description from the source's resource
 * ids.
 */
package de.brilaro.android.filepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.brilaro.android.sourcemanager.ContextProvider;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.core.lang.Destroyable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SourceAdapterMerged extends BaseAdapter implements Destroyable
{
    private final ContextProvider contextProvider;
    private final ISourceManager mSourceManager;
    private final ISourceManager.OnLoginStatusChangedListener mOnLoginStatusChangedListener;
    /**
     * Rebuilt by updateList; getCount, getItem, getItemId and getView all read from it.
     */
    private List<ISourceManager.ISource> mDataSources = new ArrayList<>();
    /**
     * Added to the manager's sources on every rebuild.
     */
    private List<ISourceManager.ISource> mSpecialDataSources = new ArrayList<>();

    public SourceAdapterMerged(final ContextProvider contextProvider, final ISourceManager mSourceManager)
    {
        this.contextProvider = contextProvider;
        this.mSourceManager = mSourceManager;

        mOnLoginStatusChangedListener = mSourceManager
                .registerOnLoginStatusChangedListener((s, isOnline) -> notifyDataSetInvalidated());

        updateList();
    }

    @Override
    public void notifyDataSetChanged()
    {
        updateList();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated()
    {
        updateList();
        super.notifyDataSetInvalidated();
    }

    /**
     * Sorting first and then making two passes keeps the preferred-location order inside each
     * group. For instance, locations 2 (local), 1 (online) and 0 (local) sort to 0, 1, 2, and the
     * passes yield local 0, local 2, then online 1.
     */
    public void updateList()
    {
        mDataSources.clear();

        List<ISourceManager.ISource> list = mSourceManager.getSources();
        list.addAll(mSpecialDataSources);

        Collections.sort(list, (s1, s2) -> {
            int preferred1 = s1.getPreferredLocation();
            int preferred2 = s2.getPreferredLocation();
            // Smaller preferred locations sort first.
            return preferred1 - preferred2;
        });


        for (ISourceManager.ISource s : list)
        {
            if (s.isVisible() && !s.isOnlineSource())
            {
                mDataSources.add(s);
            }
        }

        for (ISourceManager.ISource s : list)
        {
            if (s.isVisible() && s.isOnlineSource())
            {
                mDataSources.add(s);
            }
        }

    }

    @Override
    public int getCount()
    {
        return mDataSources.size();
    }

    @Override
    public ISourceManager.ISource getItem(final int position)
    {
        return mDataSources.get(position);
    }

    @Override
    public long getItemId(final int position)
    {
        // The name resource id serves as the item id, so two sources with the same name share an
        // id.
        return mDataSources.get(position).getResIdName();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        ISourceManager.ISource source = mDataSources.get(position);

        // convertView is never reused; each call inflates a new row.
        ViewSourceHolder holder = new ViewSourceHolder(contextProvider.getContext());
        holder.getImage().setImageResource(source.getResIdIcon());
        holder.getName().setText(source.getResIdName());
        holder.getDescription().setText(source.getResIdDescription());

        return holder.getView();
    }

    @Override
    public void destroy()
    {
        mSourceManager.unregisterListener(mOnLoginStatusChangedListener);
    }

    @Override
    public boolean isDestroyed()
    {
        return false;
    }

    /**
     * Inflates the row layout once on construction and keeps its three child views for binding.
     */
    public static class ViewSourceHolder
    {
        private final Context context;
        private View root;
        private ImageView sourceIconView;
        private TextView sourceDescriptionView;
        private TextView sourceNameView;

        public ViewSourceHolder(final Context context)
        {
            this.context = context;
            setUp();
        }

        protected void setUp()
        {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // Inflated without a parent, so the returned root stays unattached until the list adds
            // it.
            root = layoutInflater.inflate(R.layout.viewsourceitem, null, false);

            sourceNameView = (TextView) root.findViewById(R.id.source_name);
            sourceDescriptionView = (TextView) root.findViewById(R.id.source_description);
            sourceIconView = (ImageView) root.findViewById(R.id.source_icon);
        }

        public ImageView getImage()
        {
            return sourceIconView;
        }

        public TextView getName()
        {
            return sourceNameView;
        }

        public TextView getDescription()
        {
            return sourceDescriptionView;
        }

        public View getView()
        {
            return root;
        }


    }
}
