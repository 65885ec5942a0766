/*
 * Builds an image-tuning panel inside a scroll container. It holds plain sliders for brightness,
 * saturation and gamma correction, a contrast slider with an enable switch, and an on/off switch
 * for the equalization property.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars.effects;

import android.content.Context;
import android.widget.LinearLayout;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.genui.UIProperty;
import de.brilaro.property.PropertyRead;
import de.brilaro.property.PropertySet;

import java.util.ArrayList;
import java.util.List;

public class ViewEffectTuneImage extends AbsViewEffect
{
    @Override
    protected List<UIProperty> getUIProperties(PropertySet 	           propertySet)
    {
        List<UIProperty> properties         = new ArrayList<UIProperty>();

        // These three sliders read top-level float properties, so they have no enable switch.
        properties.add(UIProperty.createSlider(getContext().getString(R.string.pb_effect_attribute_brightness),
                (PropertyRead<Float>) propertySet.getProperty("brightness")));

        properties.add(UIProperty.createSlider(getContext().getString(R.string.pb_effect_attribute_saturation),
                (PropertyRead<Float>) propertySet.getProperty("saturation")));

        properties.add(UIProperty.createSlider(getContext().getString(R.string.pb_effect_attribute_gamma),
                (PropertyRead<Float>) propertySet.getProperty("gammaCorrection")));

        // Contrast is a group, so its value and enabled flag are fetched through the two-part
        // lookup.
        properties.add(UIProperty.createSliderAndSwitch(getContext().getString(R.string.pb_effect_attribute_contrast),
                (PropertyRead<Float>) propertySet.getProperty("contrast","value"),
                (PropertyRead<Boolean>) propertySet.getProperty("contrast","enabled")));

        // A switch only, bound to the boolean "equalization" property; there is no slider for it.
        properties.add(UIProperty.createSwitch(getContext().getString(R.string.pb_effect_attribute_saturation),
                (PropertyRead<Boolean>) propertySet.getProperty("equalization")));

        return properties;
    }

    public ViewEffectTuneImage(Context context)
	{
		super(context);
	}
    
	@Override
	protected void buildView(LinearLayout mainLayout)
	{
        // Controls are laid out in list order: the three sliders, then contrast, then the switch.
        LinearLayout scrollView = addViewScrollView(mainLayout);
        addViewsFromUIProperties(scrollView);
	}


}
