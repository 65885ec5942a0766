/*
 * Binds the maic_photobook_generator layout, exposing a ViewMaicAutogeneratorEvent, an info
 * TextView and a ProgressBar. The root is kept as a plain View, so bind makes no cast on it and
 * accepts any root type. Both inflate overloads inflate the layout, optionally attach it and then
 * call bind.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib_book.views.ViewMaicAutogeneratorEvent;

public final class MaicPhotobookGeneratorBinding {
    private final View rootView;

    public final ViewMaicAutogeneratorEvent event;

    public final TextView infoText;

    public final ProgressBar progress;

    private MaicPhotobookGeneratorBinding(View rootView, ViewMaicAutogeneratorEvent event,
            TextView infoText, ProgressBar progress) {
        this.rootView = rootView;
        this.event = event;
        this.infoText = infoText;
        this.progress = progress;
    }

    /**
     * Lookups run in the order event, info text, progress, and each runs only after the previous
     * one succeeded. id is updated before each lookup; for example, if event and info_text are
     * found but progress is not, the exception names R.id.progress.
     */
    public static MaicPhotobookGeneratorBinding bind(View rootView) {
        int id = R.id.event;
        ViewMaicAutogeneratorEvent event = (ViewMaicAutogeneratorEvent) rootView.findViewById(id);
        if (event != null) {
            id = R.id.info_text;
            TextView infoText = (TextView) rootView.findViewById(id);
            if (infoText != null) {
                id = R.id.progress;
                ProgressBar progress = (ProgressBar) rootView.findViewById(id);
                if (progress != null) {
                    return new MaicPhotobookGeneratorBinding(rootView, event, infoText, progress);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static MaicPhotobookGeneratorBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MaicPhotobookGeneratorBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // If attachToParent is true and parent is null, addView throws NullPointerException.
        View root = inflater.inflate(R.layout.maic_photobook_generator, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Returns the root exactly as it was passed to bind.
     */
    public View getRoot() {
        return this.rootView;
    }
}
