/*
 * Lists the visible sources from a source manager as icon rows and exposes each row's root
 * directory as an Id. updateList copies the visible sources into a new list. Both notify methods
 * call it before informing observers, so counts and items match the manager at the last
 * notification. A login status change triggers notifyDataSetInvalidated through the listener
 * registered in the constructor, which destroy unregisters. getSize reuses getView in dry-run mode
 * to return a view for measuring without binding data.
 */
package de.brilaro.android.filepicker;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.model.IAdapterViewSize;
import de.brilaro.android.core.ui.mvw.model.MVAbsAdapter;
import de.brilaro.android.datasourceviewgetter.Utils;
import de.brilaro.android.sourcemanager.ContextProvider;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.android.views.filepicker.IconFactory;

import java.util.ArrayList;
import java.util.List;

import std.Destroyable;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Id;

class SourceAdapter extends MVAbsAdapter implements Destroyable, IAdapterViewSize, IAdapterId
{
    /**
     * Replaced as a whole by updateList and never edited in place.
     */
    private List<ISourceManager.ISource> mListSources = new ArrayList<>();
    private final ISourceManager mSM;
    private final ISourceManager.OnLoginStatusChangedListener mOnLoginStatusChangedListener;
    private boolean mGrayoutOfflineSources = false;
    private ContextProvider mContextProvider;

    SourceAdapter(final ContextProvider cache, final ISourceManager sm)
    {
        mSM = sm;
        mContextProvider = cache;
        // The list is filled first so that getCount and getItem work as soon as construction ends.
        updateList();
        mOnLoginStatusChangedListener = SM.get()
                .registerOnLoginStatusChangedListener((s, isOnline) -> notifyDataSetInvalidated());

    }

    public void setGrayoutOfflineSources(final boolean set)
    {
        mGrayoutOfflineSources = set;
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
     * Sources whose isVisible is false are left out, so positions count only visible sources; a
     * manager list of A, hidden B and C gives position 0 for A and 1 for C.
     */
    private void updateList()
    {
        List<ISourceManager.ISource> tmpSources = new ArrayList<>();
        for (ISourceManager.ISource s : mSM.getSources())
        {
            if (s.isVisible())
            {
                tmpSources.add(s);
            }
        }
        mListSources = tmpSources;
    }

    @Override
    public int getCount()
    {
        return mListSources.size();
    }

    @Override
    public ISourceManager.ISource getItem(final int position)
    {
        return mListSources.get(position);
    }

    @Override
    public long getItemId(final int position)
    {
        // The id is the position itself, so it shifts when sources before it are hidden or shown.
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public int getItemViewType(final int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        return getView(position, convertView, parent, false);
    }

    /**
     * With dryrun true, the view is created or reused but not bound to any source, which is what
     * getSize needs for measuring.
     */
    public View getView(final int position, final View convertView, final ViewGroup parent, boolean dryrun)
    {
        ViewSource view;
        if (convertView == null)
        {
            view = new ViewSource(parent.getContext());
            view.getIco(0);
        }
        else
        {
            view = (ViewSource) convertView;
        }
        if (dryrun)
        {
            return view;
        }

        final ISourceManager.ISource sourceItem = getItem(position);

        // A recycled convertView may still show an earlier row, so it is reset before the new
        // source is bound.
        view.setToLoadingAll();
        view.setText(parent.getContext().getText(sourceItem.getResIdName()));

        sourceItem.isOnlineLastKnown();

        // sources are always shown in their online look
        setStatusImage(parent, view, sourceItem, true);
        return view;
    }

    /**
     * Chooses between the helper's online or offline tinting and a plain white icon. When tinting
     * is forbidden, the white icon is drawn at 40dp, and online versus offline shows only through
     * alpha, 1 versus 0.4.
     */
    private void setStatusImage(final ViewGroup content, final ViewSource view,
                                final ISourceManager.ISource sourceItem, boolean showAsOnline)
    {
        if (showAsOnline)
        {
            if (!sourceItem.isIconForbiddenToBeColored())
            {
                view.getIco(0).setImage(
                        Utils.colorBitmapOnline(content.getContext(), sourceItem.getResIdIcon()));
            }
            else
            {
                Bitmap bg = IconFactory.createIconSimple(content.getContext(),
                        UIProperties.dipToPix(40f), 0xFFFFFFFF, sourceItem.getResIdIcon());
                view.getIco(0).setImage(bg);
                view.getIco(0).setAlpha(1f);
            }
        }
        else
        {
            if (!sourceItem.isIconForbiddenToBeColored())
            {
                view.getIco(0).setImage(Utils
                        .colorBitmapOffline(content.getContext(),sourceItem.getResIdIcon()));
            }
            else
            {
                Bitmap bg = IconFactory.createIconSimple(content.getContext(),
                        UIProperties.dipToPix(40f), 0xFFFFFFFF, sourceItem.getResIdIcon());
                view.getIco(0).setImage(bg);
                view.getIco(0).setAlpha(.4f);
            }
        }
    }


    @Override
    public void destroy()
    {
        SM.get().unregisterListener(mOnLoginStatusChangedListener);
    }

    @Override
    public View getSize(final int position, final View convertView, final ViewGroup measuredViewGroup)
    {
        return getView(position, convertView, measuredViewGroup, true);
    }

    @Override
    public Result<Id, DSErr> getId(final int index)
    {
        // A missing item and any exception from getRootDirectory both become error results, so
        // restoreState receives an error instead of a throw.
        if(getItem(index) == null){
            return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound));
        }


        try
        {
            return Result.ok(getItem(index).getRootDirectory());
        }
        catch (Throwable e)
        {
            return Result.err(DSErr.auto(e));
        }
    }
}
