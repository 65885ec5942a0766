/*
 * Settings view for the hue effect: a single weight slider bound to the weightHue property, built
 * inside a scroll view by the generic property code.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars.effects;

import android.content.Context;
import android.widget.LinearLayout;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.genui.UIProperty;
import de.brilaro.property.PropertySet;

import java.util.ArrayList;
import java.util.List;

public class ViewEffectHue extends AbsViewEffect
{
    public ViewEffectHue(Context context)
    {
        super(context);
    }

    @Override
    protected List<UIProperty> getUIProperties(PropertySet properties)
    {
        List<UIProperty> list = new ArrayList<>();
        list.add(UIProperty.createSlider(getContext().getString(R.string.pb_effect_attribute_weight), properties.getProperty("weightHue")));
        return list;
    }

    @Override
    protected void buildView(LinearLayout linearLayout)
    {
        // Uses the same scroll-view layout as the other slider-based effect views.
        addViewsFromUIProperties(addViewScrollView(linearLayout));
    }
}
