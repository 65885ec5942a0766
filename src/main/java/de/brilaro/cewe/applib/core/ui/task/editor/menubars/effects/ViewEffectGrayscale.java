/*
 * Settings view for grayscale: one slider over the three channel weights and a switch for
 * automatic contrast, placed in a scroll view.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars.effects;

import android.content.Context;
import android.widget.LinearLayout;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.genui.PropertyHue;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.genui.UIProperty;
import de.brilaro.property.PropertySet;

import java.util.ArrayList;
import java.util.List;

public class ViewEffectGrayscale extends AbsViewEffect
{
    public ViewEffectGrayscale(Context context)
    {
        super(context);
    }

    @Override
    protected List<UIProperty> getUIProperties(PropertySet properties)
    {
        List<UIProperty> list = new ArrayList<>();
        // The red, green and blue weights are combined into one PropertyHue, so they appear as a
        // single unlabeled slider instead of three.
        list.add(UIProperty.createSlider("", new PropertyHue(properties.getProperty("weightRed"),
                properties.getProperty("weightGreen"),
                properties.getProperty("weightBlue"))));
        list.add(UIProperty.createSwitch(getContext().getString(R.string.pb_effect_attribute_auto_contrast), properties.getProperty("equalization")));
        return list;
    }

    @Override
    protected void buildView(LinearLayout linearLayout)
    {
        addViewsFromUIProperties(addViewScrollView(linearLayout));
    }
}
