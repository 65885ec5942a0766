/*
 * Binds the photo picker screen, whose ConstraintLayout root holds an app bar, a toolbar, a
 * file-selection view and a bottom navigation bar. inflate builds the view tree and passes it to
 * bind, which looks up four children by id. The root itself fills fileselectionLayout without a
 * lookup. Any missing child aborts with a NullPointerException naming its id; otherwise every
 * field is set.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;

import de.brilaro.android.core.ui.lifecycle.UIToolBar;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.filepicker.selection.ViewNewFileSelection;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;

@SuppressWarnings("all")
public final class FotopickerActivityBinding {

    public @androidx.annotation.NonNull android.view.View getRoot() {
        return getRoot_2();
    }
    /**
     * The view passed to bind, cast to ConstraintLayout; fileselectionLayout refers to this same
     * object.
     */
    private final ConstraintLayout rootView;

    public final AppBarLayout barlayout;

    public final ViewButtonNavigationBottomBar bottomBar;

    public final ViewNewFileSelection fileselection;

    /**
     * Not found by id: bind assigns the root view itself, so this field and getRoot_2 return the
     * same instance.
     */
    public final ConstraintLayout fileselectionLayout;

    public final UIToolBar toolbar;

    private FotopickerActivityBinding(
        @androidx.annotation.NonNull ConstraintLayout rootView,
        @androidx.annotation.NonNull AppBarLayout barlayout,
        @androidx.annotation.NonNull ViewButtonNavigationBottomBar bottomBar,
        @androidx.annotation.NonNull ViewNewFileSelection fileselection,
        @androidx.annotation.NonNull ConstraintLayout fileselectionLayout,
        @androidx.annotation.NonNull UIToolBar toolbar
        ) {
        this.rootView = rootView;
        this.barlayout = barlayout;
        this.bottomBar = bottomBar;
        this.fileselection = fileselection;
        this.fileselectionLayout = fileselectionLayout;
        this.toolbar = toolbar;
    }

    @androidx.annotation.NonNull
    public ConstraintLayout getRoot_2() {
        return rootView;
    }

    public static @androidx.annotation.NonNull FotopickerActivityBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true with a null parent throws at parent.addView, because inflate is always
     * told not to attach.
     */
    public static @androidx.annotation.NonNull FotopickerActivityBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        @androidx.annotation.NonNull android.view.View root = inflater.inflate(de.brilaro.cewe.applib.core.R.layout.fotopicker_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static @androidx.annotation.NonNull FotopickerActivityBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // Leaving the block reports the id of the first missing view.
        int id;
        missingId: {
            // The short R.id names come from the imported R class of the same package used in
            // inflate.
            id = R.id.barlayout;
            AppBarLayout barlayout = rootView.findViewById(id);
            if (barlayout == null) {
                break missingId;
            }

            id = R.id.bottom_bar;
            ViewButtonNavigationBottomBar bottomBar = rootView.findViewById(id);
            if (bottomBar == null) {
                break missingId;
            }

            id = R.id.fileselection;
            ViewNewFileSelection fileselection = rootView.findViewById(id);
            if (fileselection == null) {
                break missingId;
            }

            // The root is reused as fileselectionLayout, so no id is checked. The cast runs before
            // the toolbar lookup, so a non-ConstraintLayout root throws ClassCastException even
            // when the toolbar is also missing.
            ConstraintLayout fileselectionLayout = (ConstraintLayout) rootView;

            id = R.id.toolbar;
            UIToolBar toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            // Passes the root twice, once as rootView and once as fileselectionLayout.
            return new FotopickerActivityBinding((ConstraintLayout) rootView, barlayout, bottomBar,
                    fileselection, fileselectionLayout, toolbar);
        }
        // The id left in id is the first one not found, resolved to its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
