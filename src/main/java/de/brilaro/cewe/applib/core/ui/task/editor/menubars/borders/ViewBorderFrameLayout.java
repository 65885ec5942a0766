/*
 * Hosts the editor for one border's settings on a black background with padding. createContent
 * asks ViewBorderFactory.getType for the border's type, which throws InternalError for an unknown
 * ID. It then builds the matching editor, forwards that editor's changes to this layout's
 * listener, loads the settings into it and swaps it in. setListener has to be called before the
 * editor reports any change, because the forwarding callback uses mListener directly.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars.borders;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.layouts.LayoutFrame;
import de.brilaro.android.views.colorpicker.RecentColorController;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.genui.AbsGenView;
import de.brilaro.cewe.wdyppm.v1.border.BorderSettings;

public class ViewBorderFrameLayout extends LayoutFrame
{
    private final ViewMenuBorder.MenuButtons mMenuButtons;
    private       ViewBorderFrameLayoutListener   mListener;
    private final RecentColorController      mRecentColors;


    public ViewBorderFrameLayout(Context context, ViewMenuBorder.MenuButtons menuButtons, RecentColorController recentColors)
    {
        super(context);

        mMenuButtons = menuButtons;
        mRecentColors = recentColors;

        setBackgroundColor(Color.BLACK);
        int margin = UIProperties.GetPadding();
        setPadding(margin, margin, margin, margin);
    }


    /**
     * Each call builds a new editor and replaces the current content. Only BORDER_COLOR_STROKE has
     * an editor, laid out at wrap-content size.
     */
    public void createContent(BorderSettings borderSettings)
    {
        String id = borderSettings.borderId().get();
        ViewBorderFactory.ViewBorderType viewType = ViewBorderFactory.getType(borderSettings);

        ViewGroup.LayoutParams params;
        View view = null;

        switch (viewType)
        {
            case BORDER_COLOR_STROKE:
                view = attach(new ViewBorderColorStroke(getContext(), mMenuButtons, mRecentColors), borderSettings);
                params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                break;
            default:
                throw new InternalError("unsupported " + id);
        }

        switchView(view, params, false);
    }


    /**
     * The change listener is set before setModel, so changes reported while the model loads are
     * already forwarded.
     */
    private View attach(final AbsGenView absGenView, BorderSettings properties)
    {
        absGenView.setListenerSettingsChanged(new AbsGenView.ListenerSettingsChanged<BorderSettings>()
        {
            @Override
            public void onSettingsChanged(BorderSettings settings)
            {
                mListener.onChangeProperties(settings);
            }
        });

        absGenView.setModel(properties);
        return absGenView;
    }


    public void setListener(ViewBorderFrameLayoutListener listener)
    {
        mListener = listener;
    }


    /**
     * Callbacks from this layout; in this class only onChangeProperties is called, with the
     * editor's settings after each change.
     */
    public interface ViewBorderFrameLayoutListener
    {
        void onInvalidate();


        void onChangeProperties(BorderSettings genericProperties);


        void onChangeFooterToSelectColor(View sender);
    }
}
