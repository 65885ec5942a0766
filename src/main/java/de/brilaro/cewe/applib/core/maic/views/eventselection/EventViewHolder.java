/*
 * Wraps a ViewMaicEvent as a recycler row holder, fixing its shape once at construction and
 * passing each bound event on to that view.
 */
package de.brilaro.cewe.applib.core.maic.views.eventselection;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.cewe.applib.core.maic.service.model.MaicEvent;
import de.brilaro.cewe.applib.core.maic.views.ViewMaicEvent;

public class EventViewHolder extends RecyclerView.ViewHolder {

    public EventViewHolder(Context context) {
        super(new ViewMaicEvent(context));
        ((ViewMaicEvent) itemView).setAspectRatio(1.6f);
        ((ViewMaicEvent) itemView).setFixedAxis(LinearLayout.VERTICAL);
    }

    public synchronized void setEvent(MaicEvent event) {
        ((ViewMaicEvent) itemView).setEvent(event);
    }
}
