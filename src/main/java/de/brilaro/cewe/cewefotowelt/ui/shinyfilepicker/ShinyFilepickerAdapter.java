/*
 * Shows a list of sources as card rows in a RecyclerView. Each row shows the source's name
 * resource, a description built from that name, and its icon. A click on a card passes the bound
 * source to one optional listener. The list is kept by reference through setDataSources, and the
 * caller must notify the adapter afterwards. A null list counts as empty, and every row uses the
 * same view type.
 */
package de.brilaro.cewe.cewefotowelt.ui.shinyfilepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.cewe.cewefotowelt.R;

import java.util.List;

public class ShinyFilepickerAdapter extends RecyclerView.Adapter<ShinyFilepickerAdapter.ViewHolder> {

    /**
     * The only view type; getItemViewType returns it for every position, so all rows share one
     * layout.
     */
    public static final int TYPE_SOURCE = 1;

    private final Context context;
    /**
     * Kept by reference, not copied. It is null until setDataSources runs, and getItemCount treats
     * that as zero rows.
     */
    private List<ISourceManager.ISource> dataSources;
    /**
     * Optional; clicks are ignored while it is null.
     */
    private ClickListener clickListener;

    private final int textId;

    public ShinyFilepickerAdapter(Context context) {
        this.context = context;
        textId = View.generateViewId();
    }

    /**
     * Only swaps the reference and does not notify the RecyclerView, so callers must call
     * notifyDataSetChanged afterwards.
     */
    public void setDataSources(List<ISourceManager.ISource> dataSources) {
        this.dataSources = dataSources;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the item layout's params apply.
        View v = LayoutInflater.from(context).inflate(R.layout.shiny_filepicker_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        ISourceManager.ISource source = dataSources.get(position);

        holder.sourceName.setText(source.getResIdName());
        // Built from the text the name view holds now, so it must come after the name's setText; a
        // name that resolves to "Camera" gives "Description for Camera here."
        holder.sourceDescription.setText(String.format("Description for %s here.", holder.sourceName.getText()));

        holder.sourceIcon.setImageResource(source.getResIdIcon());

        // A new listener is set on every bind and captures this position's source, so a recycled
        // card reports the item it shows now. clickListener is read at click time, so a listener
        // set later still takes effect.
        holder.card.setOnClickListener(v -> {
            if (null != clickListener) {
                clickListener.clicked(source);
            }
        });

    }

    @Override
    public int getItemCount() {
        return (dataSources == null) ? 0 : dataSources.size();
    }

    /**
     * Looks up the four child views once for each inflated row, so binding does not search the
     * tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView sourceName;
        private final TextView sourceDescription;
        private final ImageView sourceIcon;
        private final CardView card;

        ViewHolder(View v) {
            super(v);

            sourceName = v.findViewById(R.id.source_name);
            sourceDescription = v.findViewById(R.id.source_description);
            sourceIcon = v.findViewById(R.id.source_icon);
            card = v.findViewById(R.id.card);
        }
    }

    public interface ClickListener {
        void clicked(ISourceManager.ISource source);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_SOURCE;
    }
}
