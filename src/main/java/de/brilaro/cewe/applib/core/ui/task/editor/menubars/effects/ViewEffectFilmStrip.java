/*
 * Settings view for the film strip effect: a slider for the strip width and an on/off switch,
 * built as generic property rows inside a scroll view.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars.effects;

import android.content.Context;
import android.widget.LinearLayout;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.genui.UIProperty;
import de.brilaro.property.PropertySet;

import java.util.ArrayList;
import java.util.List;

public class ViewEffectFilmStrip extends AbsViewEffect
{
    public ViewEffectFilmStrip(Context context)
    {
        super(context);
    }

    @Override
    protected List<UIProperty> getUIProperties(PropertySet properties)
    {
        List<UIProperty> list = new ArrayList<>();
        list.add(UIProperty.createSlider(getContext().getString(R.string.exif_tag_width), properties
                .getProperty("stripWidth"), false));
        list.add(UIProperty.createSwitch(getContext().getString(R.string.pb_effect_enabled), properties.getProperty("enabled")));
        return list;
    }

    @Override
    protected void buildView(LinearLayout linearLayout)
    {
        // Property rows go into the scroll container added to the given layout rather than
        // directly into the layout.
        addViewsFromUIProperties(addViewScrollView(linearLayout));
    }
}
