/*
 * Edits a color-stroke border's settings inside one frame that swaps between two views: a
 * scrollable settings panel and a color picker. The settings panel holds a color swatch button, a
 * stroke-position spinner and generated controls such as the width slider. The color lives in the
 * property set as three floats in the 0..1 range. It is turned into an Android RGB int for display
 * and turned back into floats when the picker reports a color. Tapping the swatch swaps in the
 * picker and enables the menu buttons, whose callback swaps back to the cached settings panel.
 * Every edit writes to the property set and then calls dispatchSettingsChangedListener.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars.borders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.layouts.LayoutFrame;
import de.brilaro.android.views.colorpicker.RecentColorController;
import de.brilaro.android.views.colorpicker.ViewColorPicker;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.genui.AbsGenView;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.genui.UIProperty;
import de.brilaro.cewe.wdyppm.v1.border.BorderColorStroke;
import de.brilaro.cewe.wdyppm.v1.border.BorderSettings;
import de.brilaro.property.PropertyRead;
import de.brilaro.property.PropertySet;
import de.brilaro.property.PropertyWrite;

import java.util.ArrayList;
import java.util.List;

public class ViewBorderColorStroke extends AbsGenView<BorderSettings>
{

    /**
     * Shared menu bar: its buttons are enabled only while the picker is shown and are disabled
     * again on each return to the settings panel.
     */
    private final ViewMenuBorder.MenuButtons mMenuButtons;
    /**
     * Always -1, the value of LayoutParams.MATCH_PARENT, used as the picker's width together with
     * weight 1.
     */
    private final int                        mWidthColorPicker;
    /**
     * Settings panel built once by getViewSettings and reused on each later switch back from the
     * picker.
     */
    private       View                       mViewSettings;
    private       LayoutFrame                mLayoutFrame;
    /**
     * Paint read by the swatch button's draw override, so changing its color changes what the
     * swatch shows.
     */
    private       Paint                      pBtnColor;
    private final RecentColorController      mRecentColors;


    public ViewBorderColorStroke(Context context, ViewMenuBorder.MenuButtons menuButtons, RecentColorController recentColors)
    {
        super(context);
        mMenuButtons = menuButtons;
        mWidthColorPicker = -1;
        mRecentColors = recentColors;
    }

    @Override
    protected void buildView(LinearLayout viewGroup)
    {
        // Clearing the cache makes getViewSettings build a fresh panel for the new frame instead
        // of reusing one from an earlier build.
        mViewSettings = null;
        mLayoutFrame = new LayoutFrame(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        viewGroup.addView(mLayoutFrame,
                          layoutParams);

        // The settings panel is the first view shown; this also builds and caches it.
        switchToSettings();
    }


    private void switchToSettings()
    {
        //may have been changed by a color picker
        View viewSettings = getViewSettings();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // switchView replaces whatever the frame currently shows, here the picker when coming back
        // from it.
        mLayoutFrame.switchView(viewSettings,
                                params);
        //we can display nothing
        mMenuButtons.disableMenuButtons();
    }


    private void switchToColorPicker()
    {
        View colorPicker = getViewColorPicker();
        // Width -1 (match parent) with weight 1 lets the picker fill the frame's row, and its
        // height matches the parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidthColorPicker,
                                                                         LinearLayout.LayoutParams.MATCH_PARENT,
                                                                         1.f);
        mLayoutFrame.switchView(colorPicker,
                                params);

        // The first callback returns to the settings panel, and that switch disables the buttons
        // again.
        mMenuButtons.enableMenuButtons(() -> switchToSettings(), null);
    }


    private View getViewSettings()
    {
        // When the panel already exists, only the swatch color is refreshed from the properties,
        // because the picker may have changed them.
        if (mViewSettings != null)
        {
            float red = (Float) getPropertySet().getProperty("colorRed")
                    .get();
            float green = (Float) getPropertySet().getProperty("colorGreen")
                    .get();
            float blue = (Float) getPropertySet().getProperty("colorBlue")
                    .get();

            // Floats are scaled to 0..255 and rounded, e.g. 1.0, 0.5, 0.0 gives 255,
            // round(127.5)=128, 0, so Color.rgb(255, 128, 0).
            int color = Color.rgb(Math.round(red * 255),
                                  Math.round(green * 255),
                                  Math.round(blue * 255));
            pBtnColor.setColor(color);
            // The color is added to the recent colors on every return to the panel, even when it
            // did not change.
            mRecentColors.addColor(color);
            return mViewSettings;
        }
        final Context context = getContext();

        //create settings menu
        LinearLayout settings = new LinearLayout(context);
        settings.setOrientation(LinearLayout.VERTICAL);

        // The order of these three entries gives positions 0, 1 and 2, which the listener and the
        // restore switch below map to INSIDE, CENTER and OUTSIDE. Keep all three places in the
        // same order.
        List<String> spinnerData = new ArrayList<String>();
        spinnerData.add(context.getString(R.string.pb_border_attr_pos_inside));
        spinnerData.add(context.getString(R.string.pb_border_attr_pos_center));
        spinnerData.add(context.getString(R.string.pb_border_attr_pos_outside));
        ArrayAdapter<String> adapterSpinner = new ArrayAdapter<String>(context,
                                                                       android.R.layout.simple_spinner_item,
                                                                       spinnerData)
        {
            private static final int HEIGHT_DPI = 48;
            // Minimum height of dropdown rows, converted from 48 dp to pixels once when the
            // adapter is created.
            private final int mHeight;


            {
                mHeight = UIProperties.dipToPix(HEIGHT_DPI);
            }


            // Builds the view for the closed spinner. A recycled view is reused as is, and only a
            // newly created view gets white text.
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                final TextView tv;
                if (convertView == null)
                {
                    tv = new TextView(getContext());
                    tv.setTextColor(Color.WHITE);
                }
                else
                {
                    tv = (TextView) convertView;
                }
                tv.setText(getItem(position));
                return tv;
            }


            // Dropdown rows are styled only when created. A recycled convertView is cast to
            // TextView and keeps its earlier styling.
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                final TextView tv;
                if (convertView == null)
                {
                    tv = new TextView(getContext());
                    tv.setTextColor(Color.WHITE);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(18);
                    tv.setMinHeight(mHeight);
                    tv.setBackgroundColor(0xFF303030);
                }
                else
                {
                    tv = (TextView) convertView;
                }
                tv.setText(getItem(position));

                // Turns off the scrollbar of the dropdown's parent list each time a row is built.
                parent.setVerticalScrollBarEnabled(false);

                return tv;
            }
        };
        adapterSpinner.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

        //create: color + stroke position
        LinearLayout layoutHorizontal = new LinearLayout(context);
        layoutHorizontal.setOrientation(LinearLayout.HORIZONTAL);
        settings.addView(layoutHorizontal,
                         new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                       LinearLayout.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) layoutHorizontal.getLayoutParams()).bottomMargin = UIProperties.GetMargin();
        ((LinearLayout.LayoutParams) layoutHorizontal.getLayoutParams()).rightMargin = UIProperties.GetMargin();


        // Initial swatch color, converted in the same way as in the cached branch above.
        float colorRed = (Float) getPropertySet().getProperty("colorRed")
                .get();
        float colorGreen = (Float) getPropertySet().getProperty("colorGreen")
                .get();
        float colorBlue = (Float) getPropertySet().getProperty("colorBlue")
                .get();
        int colorValue = Color.rgb(Math.round(colorRed * 255),
                                   Math.round(colorGreen * 255),
                                   Math.round(colorBlue * 255));
        pBtnColor = new Paint();
        pBtnColor.setColor(colorValue);
        // The color rectangle is inset 10 dp from each edge of the button.
        int padding = UIProperties.dipToPix(10);
        Button btnColor = new Button(context)
        {
            @Override
            public void draw(Canvas canvas)
            {
                super.draw(canvas);
                // Drawn after super.draw so the color rectangle sits on top of the button
                // background.
                canvas.drawRect(padding,
                                padding,
                                getWidth() - padding,
                                getHeight() - padding,
                                pBtnColor);
            }
        };
        btnColor.setBackgroundResource(R.drawable.btn_default_holo_dark);
        layoutHorizontal.addView(btnColor,
                                 new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                               LinearLayout.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) btnColor.getLayoutParams()).rightMargin = UIProperties.GetMargin();
        // A tap on the swatch swaps the frame to a newly created color picker.
        btnColor.setOnClickListener((view) -> switchToColorPicker());

        Spinner spinner = new Spinner(getContext());
        spinner.setBackgroundResource(R.drawable.global_spinner_default_holo_dark);
        spinner.setAdapter(adapterSpinner);
        layoutHorizontal.addView(spinner,
                                 new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                               LinearLayout.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) spinner.getLayoutParams()).bottomMargin = UIProperties.GetMargin();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                PropertyWrite<BorderColorStroke.BorderSettingsColorStroke.StrokePosition> posProperty = (PropertyWrite<BorderColorStroke.BorderSettingsColorStroke.StrokePosition>) getPropertySet()
                        .getProperty("position");
                // Position 0 maps to INSIDE and 1 to CENTER; any other position becomes OUTSIDE.
                if (position == 0)
                {
                    posProperty.set(BorderColorStroke.BorderSettingsColorStroke.StrokePosition.INSIDE);
                }
                else if (position == 1)
                {
                    posProperty.set(BorderColorStroke.BorderSettingsColorStroke.StrokePosition.CENTER);
                }
                else
                {
                    posProperty.set(BorderColorStroke.BorderSettingsColorStroke.StrokePosition.OUTSIDE);
                }
                // Listeners are notified after every selection, with the new position already
                // written.
                dispatchSettingsChangedListener();
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
        PropertyRead<BorderColorStroke.BorderSettingsColorStroke.StrokePosition> posProperty = (PropertyRead<BorderColorStroke.BorderSettingsColorStroke.StrokePosition>) getPropertySet()
                .getProperty("position");
        // Restores the spinner to the stored position. A value matching none of these cases leaves
        // the spinner on its default first entry.
        switch (posProperty.get())
        {
            case INSIDE:
                spinner.setSelection(0);
                break;
            case CENTER:
                spinner.setSelection(1);
                break;
            case OUTSIDE:
                spinner.setSelection(2);
                break;
        }

        //create rest of the settings
        addViewsFromUIProperties(settings);


        // The settings are wrapped in a ScrollView so a tall panel can scroll inside the frame.
        final ScrollView scrollView = new ScrollView(context);
        scrollView.addView(settings);

        // Cached so later calls take the refresh branch at the top instead of rebuilding the
        // panel.
        mViewSettings = scrollView;
        return scrollView;
    }


    /**
     * Builds a new picker on each call, starting at the color currently stored in the three float
     * properties.
     */
    private View getViewColorPicker()
    {
        final PropertyWrite<Float> redProperty = (PropertyWrite<Float>) getPropertySet()
                .getProperty("colorRed");
        final PropertyWrite<Float> greenProperty = (PropertyWrite<Float>) getPropertySet()
                .getProperty("colorGreen");
        final PropertyWrite<Float> blueProperty = (PropertyWrite<Float>) getPropertySet()
                .getProperty("colorBlue");
        int initColor = Color.rgb(Math.round(redProperty.get() * 255),
                                  Math.round(greenProperty.get() * 255),
                                  Math.round(blueProperty.get() * 255));

        ViewColorPicker colorPicker = new ViewColorPicker(getContext(),
                                                          mRecentColors,
                                                          initColor,
                                                          -1);
        // Each picked color is written back as floats and then dispatched. For example, a red
        // channel of 128 becomes 128/255 ≈ 0.502, so 0.5 read earlier does not come back exactly.
        colorPicker.setListener((color) ->
                                {
                                    redProperty.set(Color.red(color) / 255.f);
                                    greenProperty.set(Color.green(color) / 255.f);
                                    blueProperty.set(Color.blue(color) / 255.f);
                                    dispatchSettingsChangedListener();
                                });
        return colorPicker;
    }

    /**
     * Adds one slider for the "width" property, labeled with the width string and shown with the
     * unit "mm".
     */
    @Override
    protected List<UIProperty> getUIProperties(PropertySet propertySet)
    {
        List<UIProperty> properties = new ArrayList<>();

        //edit slider width
        properties.add(UIProperty.createSlider(getContext().getString(R.string.exif_tag_width),
                                               propertySet.getProperty("width"),
                                               true,
                                               "mm"));

        return properties;
    }
}
