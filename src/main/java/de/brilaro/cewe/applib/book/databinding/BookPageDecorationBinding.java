/*
 * Binds the book_page_decoration layout into an existing parent and exposes its content
 * FrameLayout and its ViewFixedAspectRatio cover frame. Unlike the other inflate methods here,
 * inflate always attaches the layout's contents to the given parent. bind then runs on that
 * parent, so the parent itself becomes the root.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.ViewFixedAspectRatio;

public final class BookPageDecorationBinding {
    private final View rootView;

    public final FrameLayout contentFrame;

    public final ViewFixedAspectRatio coverFrame;

    private BookPageDecorationBinding(View rootView, FrameLayout contentFrame,
            ViewFixedAspectRatio coverFrame) {
        this.rootView = rootView;
        this.contentFrame = contentFrame;
        this.coverFrame = coverFrame;
    }

    /**
     * Fails at the first missing view, and id names that view in the exception message.
     */
    public static BookPageDecorationBinding bind(View rootView) {
        int id = R.id.content_frame;
        FrameLayout contentFrame = (FrameLayout) rootView.findViewById(id);
        if (contentFrame != null) {
            id = R.id.cover_frame;
            ViewFixedAspectRatio coverFrame = (ViewFixedAspectRatio) rootView.findViewById(id);
            if (coverFrame != null) {
                return new BookPageDecorationBinding(rootView, contentFrame, coverFrame);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static BookPageDecorationBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // A parent is required because the inflated contents are placed directly inside it.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        inflater.inflate(R.layout.book_page_decoration, parent);

        return bind(parent);
    }

    public View getRoot() {
        return this.rootView;
    }
}
