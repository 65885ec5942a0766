/*
 * Wraps the online_assets_test_icon layout, whose root is an ImageView and which looks up no
 * children. Both inflate overloads end in bind, which rejects null and casts the root.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.brilaro.cewe.applib.book.R;

public final class OnlineAssetsTestIconBinding {
    private final ImageView rootView;

    private OnlineAssetsTestIconBinding(ImageView rootView) {
        this.rootView = rootView;
    }

    /**
     * A null view throws NullPointerException with the message rootView, and a root that is not an
     * ImageView fails the cast.
     */
    public static OnlineAssetsTestIconBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        } else {
            return new OnlineAssetsTestIconBinding((ImageView)rootView);
        }
    }

    public static OnlineAssetsTestIconBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup)null, false);
    }

    public static OnlineAssetsTestIconBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent true the root is added to parent, so parent must then be non-null.
        View root = inflater.inflate(R.layout.online_assets_test_icon, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    public View getRoot() {
        return getRootView();
    }

    public ImageView getRootView() {
        return this.rootView;
    }
}
