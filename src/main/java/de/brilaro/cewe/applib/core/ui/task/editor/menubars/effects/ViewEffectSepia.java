/*
 * Shows the sepia effect panel with two plain sliders, contrast and gamma correction, inside a
 * scroll container.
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

public class ViewEffectSepia extends AbsViewEffect
{
    @Override
    protected List<UIProperty> getUIProperties(PropertySet 	           propertySet)
    {
        // Both properties are looked up by a single top-level name, so they get sliders without
        // enable switches.
        List<UIProperty> properties         = new ArrayList<UIProperty>();

        properties.add(UIProperty.createSlider(getContext().getString(R.string.pb_effect_attribute_contrast),
                (PropertyRead<Float>) propertySet.getProperty("contrast")));
    
        properties.add(UIProperty.createSlider(getContext().getString(R.string.pb_effect_attribute_gamma),
                (PropertyRead<Float>) propertySet.getProperty("gammaCorrection")));
    
        return properties; 
    }
    
    public ViewEffectSepia(Context context)
	{
		super(context);
	}
    
	@Override
	protected void buildView(LinearLayout mainLayout)
	{
        // The controls are added into the scroll container, in the order that `getUIProperties`
        // returns them.
        LinearLayout scrollView = addViewScrollView(mainLayout);
        addViewsFromUIProperties(scrollView);
	}


}
