/*
 * Keeps each child view's selected look in step with a file selection. The constructor registers a
 * selection listener, passed only as a weak reference, whose callbacks call updateFlags. That
 * posts a pass to the main thread which runs restoreState over every child. restoreState maps the
 * view back to an adapter position, asks the adapter for its Id, and marks the view selected when
 * the Id itself or anything beneath it is selected. The class has no clearable state of its own
 * and never consumes touches.
 */
package de.brilaro.android.filepicker;

import android.view.MotionEvent;
import android.view.View;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.IViewHasSelectionAnimation;
import de.brilaro.android.core.ui.mvw.modstate.MCSHBasic;
import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;
import de.brilaro.android.datasourceviewgetter.ViewDirectory;
import de.brilaro.android.fileselection.IFileSelection;
import de.brilaro.core.lang.RuntimeIOException;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.LoggerFactory;

import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Id;

class MCSHFileSelection extends MCSHBasic
{
    /**
     * While false, range and lookup errors in restoreState are printed and the view is left
     * unchanged instead of an exception being thrown.
     */
    private boolean mThrowOnErrors = false;

    private IAdapterId mDTOAdapter;
    private IFileSelection mFileSelection;
    /**
     * This field is the strong reference behind the WeakReference handed over in the constructor;
     * once it is dropped, the listener may be garbage collected.
     */
    private IFileSelection.SelectionChangeListener mSelectionListener = new IFileSelection.SelectionChangeListener()
    {
        @Override
        public void onFilesSelected(IFileSelection selection, List<Id> dtos)
        {
            updateFlags();
        }

        @Override
        public void onFilesDeselected(IFileSelection selection, List<Id> dtos)
        {
            updateFlags();
        }
    };

    /**
     * Incremented on each updateFlags call so that only the newest queued pass does any work.
     */
    AtomicInteger mUpdateFlagsSeq = new AtomicInteger();

    public MCSHFileSelection(final ModularViewGroup mvg, final IAdapterId dtoAdapter, final IFileSelection filesel)
    {
        super(mvg);
        mDTOAdapter = dtoAdapter;
        mFileSelection = filesel;
        filesel.addSelectionListener(new WeakReference<>(mSelectionListener));
    }

    @Override
    public void clearAllStates()
    {
        // no op
    }

    @Override
    public boolean isAllowedToClearAllStates()
    {
        return false;
    }


    @Override
    public void restoreState(final View v)
    {
        int position = mMVG.getViewPositionByItemId(v.getId());
        // Positions at or past the adapter count have no Id to look up; with 5 items, position 5
        // already fails here.
        if (position >= mDTOAdapter.getCount())
        {
            RuntimeException ex = new RuntimeIOException("position out of range: " + position + "/" + mDTOAdapter.getCount());
            if (mThrowOnErrors)
            {
                throw ex;
            }
            else
            {
                ex.printStackTrace();
                return;
            }

        }

        Result<Id, DSErr> idResult = mDTOAdapter.getId(position);
        if (idResult.hasErr())
        {
            RuntimeException ex = new RuntimeIOException("null item for " + position + "/" + mDTOAdapter.getCount(), idResult.getErr().asException());
            if (mThrowOnErrors)
            {
                throw ex;
            }
            else
            {
                ex.printStackTrace();
                return;
            }
        }

        // Counts the selected files under the item, so a directory or source shows as selected
        // even when only something inside it is selected.
        int deepselcount = 0;
        Id id = idResult.get();
        if (v instanceof ViewDirectory)
        {
            ViewDirectory dv = (ViewDirectory) v;
            dv.setSelectionCount((deepselcount = mFileSelection.getSelectedFiles(id).size()));
        }
        if (v instanceof ViewSource)
        {
            ViewSource sv = (ViewSource) v;
            sv.nextSequence();
            deepselcount = mFileSelection.getSelectedFiles(id).size();
            sv.setSelectionCount(deepselcount);
        }


        v.setSelected(mFileSelection.has(id) || deepselcount > 0);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev)
    {
        return false;
    }

    public void destroy()
    {
        mSelectionListener = null;
    }

    private void updateFlags()
    {
        LoggerFactory.getLogger(MCSHFileSelection.class).info("Updating Flags");
        // Three changes in a row take sequence numbers 1, 2 and 3; when the posted passes run, the
        // counter reads 3, so the first two return early and only the third refreshes the
        // children.
        final int seq = mUpdateFlagsSeq.incrementAndGet();
        main.runLater(() ->
                      {
                          if (seq != mUpdateFlagsSeq.get())
                          { // only execute the newest call
                              return;
                          }
                          int count = mMVG.getViewGroup().getChildCount();
                          for (int i = 0; i < count; i++)
                          {
                              View v = mMVG.getViewGroup().getChildAt(i);
                              restoreState(v);
                              if (v instanceof IViewHasSelectionAnimation)
                              {
                                  ((IViewHasSelectionAnimation) v).startAnimIfNeeded();
                              }
                          }
                      });
    }

}
