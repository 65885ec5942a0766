/*
 * Shows a panel with a single strength slider, bound to the "sepiaStrength" property, inside a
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

public class ViewEffectSepiaACV extends AbsViewEffect
{
	@Override
	protected List<UIProperty> getUIProperties(PropertySet 	           propertySet)
	{
		List<UIProperty> properties         = new ArrayList<UIProperty>();
		
		// The slider reads and writes the float property directly; there is no enable switch.
		properties.add(UIProperty.createSlider(getContext().getString(R.string.pb_effect_attribute_strength),
				(PropertyRead<Float>) propertySet.getProperty("sepiaStrength")));

		return properties; 
	}

	public ViewEffectSepiaACV(Context context)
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
