/*
 * Binds a layout whose root is a ConstraintLayout holding two TextViews, pip_text and pip_title,
 * so callers reach them as fields instead of repeated lookups. Both inflate methods end in bind,
 * which looks each child up once. It throws a NullPointerException naming the first ID it cannot
 * find, and otherwise builds a holder whose fields are final.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.cewefotowelt.R;

public final class ViewInstantPrintPipInfoBinding
    implements ViewBinding
{

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView pipText;

    @NonNull
    public final TextView pipTitle;

    private ViewInstantPrintPipInfoBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull TextView pipText,
        @NonNull TextView pipTitle
    )
    {
        this.rootView = rootView;
        this.pipText = pipText;
        this.pipTitle = pipTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot()
    {
        return this.rootView;
    }

    @NonNull
    public static ViewInstantPrintPipInfoBinding inflate( @NonNull LayoutInflater inflater )
    {
        return inflate( inflater, null, false );
    }

    /**
     * Inflates without attaching, so parent only supplies layout parameters for the root; a true
     * attachToParent then adds the root with addView, which needs a non-null parent.
     */
    @NonNull
    public static ViewInstantPrintPipInfoBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    )
    {
        View root = inflater.inflate( R.layout.view_instant_print_pip_info, parent, false );
        if ( attachToParent )
        {
            parent.addView( root );
        }
        return bind( root );
    }

    /**
     * Looks the children up in declaration order, searching the whole tree under rootView. If
     * pip_text is found but pip_title is not, id still holds R.id.pip_title, so the message ends
     * with that resource name in package:id/pip_title form.
     */
    @NonNull
    public static ViewInstantPrintPipInfoBinding bind( @NonNull View rootView )
    {
        // Leaving the block early means the view with the ID in id is missing.
        int id;
        missingId: {
            id = R.id.pip_text;
            TextView pipText = rootView.findViewById( id );
            if ( pipText == null )
            {
                break missingId;
            }

            id = R.id.pip_title;
            TextView pipTitle = rootView.findViewById( id );
            if ( pipTitle == null )
            {
                break missingId;
            }

            // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
            return new ViewInstantPrintPipInfoBinding( (ConstraintLayout)rootView, pipText, pipTitle );
        }
        String missingId = rootView.getResources().getResourceName( id );
        throw new NullPointerException( "Missing required view with ID: ".concat( missingId ) );
    }
}
