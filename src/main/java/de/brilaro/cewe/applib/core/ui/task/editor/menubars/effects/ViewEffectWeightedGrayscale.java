/*
 * Builds a weighted grayscale panel with two controls: a single unlabeled slider backed by the
 * red, green and blue weight properties, and an auto-contrast switch.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars.effects;

import android.content.Context;
import android.widget.LinearLayout;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.genui.PropertyHue;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.genui.UIProperty;
import de.brilaro.property.PropertyRead;
import de.brilaro.property.PropertySet;

import java.util.ArrayList;
import java.util.List;

public class ViewEffectWeightedGrayscale extends AbsViewEffect
{
    @Override
    protected List<UIProperty> getUIProperties(PropertySet 	           propertySet)
    {
        List<UIProperty> properties         = new ArrayList<UIProperty>();

        // `PropertyHue` wraps the three channel weights so that one slider drives them together;
        // the slider has an empty label.
        properties.add(UIProperty.createSlider("", new PropertyHue(propertySet.getProperty("weightRed"), propertySet.getProperty("weightGreen"), propertySet.getProperty("weightBlue"))));

        // The auto-contrast switch is bound to the boolean "equalization" property.
        properties.add(UIProperty.createSwitch(getContext().getString(R.string.pb_effect_attribute_auto_contrast),
                (PropertyRead<Boolean>) propertySet.getProperty("equalization")));

        return properties;
    }

    public ViewEffectWeightedGrayscale(Context context)
	{
		super(context);
	}
    
	@Override
	protected void buildView(LinearLayout mainLayout)
	{
        // Fills the scroll container with the views built from `getUIProperties`.
        LinearLayout scrollView = addViewScrollView(mainLayout);
        addViewsFromUIProperties(scrollView);
	}

}
