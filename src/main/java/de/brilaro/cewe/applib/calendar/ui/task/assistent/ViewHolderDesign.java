/*
 * A RecyclerView row holds one design selection tile and forwards the tile's signals to the
 * delegate passed in. It sets up the tile again only when it is bound to a different design
 * element id.
 */
package de.brilaro.cewe.applib.calendar.ui.task.assistent;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.cewe.applib.core.utils.SimpleEvent;
import de.brilaro.lru_executor.LRUExecutor;

import java.lang.ref.WeakReference;
import java.util.Objects;

import std.Result;

public class ViewHolderDesign extends RecyclerView.ViewHolder {
    private SelectionTileDesignADV mTile;

    private AdventCalendarDesignDisplayData mDesignData;

    // strong reference, the tile's signals only hold the delegate weakly
    private SelectionTileDesignADV.Signals mDelegateSignals;

    public ViewHolderDesign(Context context, SelectionTileDesignADV.Signals signals) {
        // The row's view is the tile itself, so itemView is cast back to SelectionTileDesignADV.
        super(new SelectionTileDesignADV(context));
        mTile = (SelectionTileDesignADV) itemView;
        mDelegateSignals = signals;

        // The registration is weak, so mDelegateSignals keeps the delegate alive for as long as
        // this holder lives.
        SimpleEvent.register(mTile.getSignals(), new WeakReference<>(signals));
    }

    public AdventCalendarDesignDisplayData getDesignData() {
        return mDesignData;
    }

    public void showProjectDesign(LRUExecutor<String, Result<Bitmap, Exception>> executor, AdventCalendarDesignDisplayData designData) {
        // The first bind always sets up the tile because mDesignData is null; after that, a
        // matching design element id (null ids included, through Objects.equals) returns early and
        // skips a reload.
        if(mDesignData != null && Objects.equals(mDesignData.getDesignElementId(), designData.getDesignElementId())) {
            return;
        }

        mDesignData = designData;
        mTile.setupWithProject(executor, designData);
    }
}
