/*
 * Hosts one content view inside an inflated layout that also holds a separator, and passes
 * Checkable state through to that content when it implements Checkable.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;

import de.brilaro.cewe.cewefotowelt.R;

public class ViewWithSeparator<ContentViewClass extends View> extends FrameLayout implements Checkable {
    ViewGroup mContent;
    View mSeparator;

    ViewGroup mLayout;

    public ViewWithSeparator(Context context) {
        super(context);
        // With this frame as root, the layout is attached to the frame and the frame itself is
        // returned.
        mLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_with_separator, this);
         mContent = mLayout.findViewById(R.id.content);
         mSeparator = mLayout.findViewById(R.id.separator);
    }


    public void setContent(ContentViewClass contentView) {
        // Clears any earlier child, so child 0 is always the current content.
        mContent.removeAllViews();
        mContent.addView(contentView);
    }
    @SuppressWarnings("unchecked")
    public ContentViewClass  getContent() {
        if (mContent.getChildCount() > 0 ) {

            // Unchecked cast; a child of another type fails only at the caller's use.
            return (ContentViewClass) mContent.getChildAt(0);
        }else{
            return null;
        }
    }

    @Override
    public void setChecked(boolean b) {
        // If the content is missing or not Checkable, setChecked does nothing and isChecked
        // returns false, so toggle has no effect.
        if ( getContent() instanceof  Checkable) {
            ((Checkable) getContent()).setChecked(b);
        }

    }

    @Override
    public boolean isChecked() {
        if ( getContent() instanceof  Checkable) {
           return ((Checkable) getContent()).isChecked();
        }
        return false;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
