package de.brilaro.cewe.applib.core.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog that lays its content view over the whole window: no frame, no title, a transparent
 * background and a dimmed screen behind it. Subclasses reach their layout through
 * {@link #getContentView()}.
 */
public class OverlayDialog extends Dialog {

    private final View mContentView;

    public OverlayDialog(View contentView) {
        this(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public OverlayDialog(View contentView, ViewGroup.LayoutParams params) {
        super(contentView.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        mContentView = contentView;
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.5f);
        }
        setContentView(contentView, params);
    }

    public View getContentView() {
        return mContentView;
    }
}
