/*
 * Builds a white balance panel with a temperature slider and an automatic switch. The slider is
 * backed by `RGBalanceProperty`, which turns a value from -100 to 100 into red, green and blue
 * weights and reads them back the same way. Checking the switch centres and disables the slider.
 * Unchecking it writes temperature 0, centres the slider and enables it. The slider starts enabled
 * only while "auto" is false.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars.effects;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.genui.AbsHSVProperty;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.genui.UIProperty;
import de.brilaro.property.OutOfRangeException;
import de.brilaro.property.PropertyAccessListener;
import de.brilaro.property.PropertyInterceptor;
import de.brilaro.property.PropertyObserver;
import de.brilaro.property.PropertyRead;
import de.brilaro.property.PropertySet;
import de.brilaro.property.PropertyWithRange;
import de.brilaro.property.PropertyWrite;
import de.brilaro.property.Range;
import de.brilaro.property.range.RangeInt;

import java.util.ArrayList;
import java.util.List;

public class ViewEffectWhiteBalance extends AbsViewEffect
{
	@Override
	protected List<UIProperty> getUIProperties(PropertySet 	           propertySet)
    {
		List<UIProperty> properties         = new ArrayList<UIProperty>();

        // `temp` is captured by the switch callback below, so unchecking can write 0 into the
        // weights.
        RGBalanceProperty temp = new RGBalanceProperty(propertySet.getProperty("weightRed"), propertySet.getProperty("weightGreen"), propertySet.getProperty("weightBlue"));

         UIProperty checkBoxProperty =
                 UIProperty.createSwitch(getContext().getString(R.string.pb_effect_automatic_white_balance), (PropertyRead<Boolean>) propertySet.getProperty("auto"), new UIProperty.OnChangeTeller(){
                     @Override
                     public void propertyChanged(View checkbox, UIProperty uiProperty)
                     {
                         // The callback finds the slider by scanning the checkbox's parent for its
                         // first `SeekBar`; if the parent has none, the callback does nothing.
                         ViewGroup vgRepresentation = (ViewGroup) checkbox.getParent();
                         SeekBar seekBar = null;
                         int count = vgRepresentation.getChildCount();
                         for (int i = 0; i < count; i++)
                         {
                             View viewChild = vgRepresentation.getChildAt(i);
                             if (viewChild instanceof SeekBar)
                             {
                                 seekBar = (SeekBar) vgRepresentation.getChildAt(i);
                                 break;
                             }
                         }
                         if (seekBar != null)
                         {
                             if (((CheckBox) checkbox).isChecked())
                             {
                                 // When checked, the slider is centred and disabled; the weights
                                 // themselves are left unchanged.
                                 seekBar.setProgress(seekBar.getMax() / 2);
                                 seekBar.setEnabled(false);
                             }
                             else
                             {
                                 // Temperature 0 takes the non-negative branch of `set`, so all
                                 // three weights become 180.
                                 temp.set(0F);
                                 seekBar.setProgress(seekBar.getMax() / 2);
                                 seekBar.setEnabled(true);
                             }
                         }
                     }
                 }
                 );
         UIProperty sliderProperty = UIProperty.createSlider(getContext().getString(R.string.pb_effect_attribute_temperature),temp);
         // The stored "auto" flag is unboxed to decide whether the slider starts enabled.
         sliderProperty.setInitiallyEnabled( ! (boolean) propertySet.getProperty("auto").get());
         properties.add(sliderProperty);

         // The slider is listed before the switch, so it is laid out first.
         properties.add(checkBoxProperty);

		return properties;
	}
	
	@Override
	protected void buildView(LinearLayout mainLayout)
	{
		LinearLayout scrollView = addViewScrollView(mainLayout);
		addViewsFromUIProperties(scrollView);
	}
	
	public ViewEffectWhiteBalance(Context context)
	{
		super(context);
	}

    /**
     * Presents three channel weights as one temperature value. Green is fixed at `mMinimum`;
     * positive values raise blue and negative values lower red. The registration methods below
     * have empty bodies, so any interceptors, access listeners or observers passed to them are not
     * stored.
     */
    private static class RGBalanceProperty extends AbsHSVProperty implements
            PropertyWrite<Float>, PropertyWithRange<Float>
    {
        /**
         * Together with `mMinimum` this sets the span used for scaling: 255 - 180 = 75 channel
         * steps for 100 temperature units.
         */
        private static final int TOTAL = 255;
        private int               mMinimum = 180;

        RGBalanceProperty(PropertyRead<?> r, PropertyRead<?> g, PropertyRead<?> b)
        {
            super(r, g, b);
        }

        @Override
        public Float getDefaultValue()
        {
            // The default is the hue of the inherited default colour, not a value computed by this
            // class.
            return mHSVDefault.getHue();
        }

        @Override
        public Range getRange()
        {
            return new RangeInt(-100, 100);
        }

        @Override
        public void set(Float value) throws OutOfRangeException
        {
            // Values outside -100 to 100 are rejected, with the value's text as the exception
            // message.
            if (value < -100F || value > 100F)
            {
                throw new OutOfRangeException(value.toString());
            }
            int red, green, blue;

            // Example: 40 gives 40 * 75 / 100 = 30, so red = green = 180 and blue = 210; 100 gives
            // blue 255.
            if(value >= 0F)
            {
                red = green = mMinimum;
                float perc = (value * (TOTAL-mMinimum)/100F);
                blue = mMinimum + (int) perc;
            }
            else
            {
                // Example: -40 gives perc -30, so red = 150 while green and blue stay 180. The int
                // cast truncates toward zero, so -50 gives -37.5, cast to -37, and red 143.
                green = blue = mMinimum;
                float perc = (value * (TOTAL-mMinimum)/100F);
                red = (int) perc+blue;
            }

            mHSV.setRed(red);
            mHSV.setGreen(green);
            mHSV.setBlue(blue);
            // All three channels are set before `updateRGB` runs, so it sees the complete new
            // triple.
            updateRGB();
        }

        @Override
        public Float get()
        {
            // Red differing from the minimum marks a negative temperature. Example: red 150 gives
            // (150 - 180) * 100 / 75 = -40, and blue 210 gives 40. Because `set` truncates,
            // set(-50) reads back as -37 * 100 / 75 = -49.33.
            int c;
            if(mHSV.getRed() != mMinimum)
            {
                c = (mHSV.getRed() - mMinimum);
            }
            else
            {
                c = (mHSV.getBlue() - mMinimum);
            }
            return (c * 100F)/(TOTAL-mMinimum);
        }

        /**
         * These registration methods have empty bodies.
         */
        @Override
        public void addInterceptor(PropertyInterceptor<? super Float> interceptor)
        {

        }

        @Override
        public void removeInterceptor(PropertyInterceptor<? super Float> interceptor)
        {

        }

        @Override
        public void addAccessListener(PropertyAccessListener<? super Float> propertyAccessListener)
        {

        }

        @Override
        public void removeAccessListener(PropertyAccessListener<? super Float> propertyAccessListener)
        {

        }

        @Override
        public void addObserver(PropertyObserver<? super Float> propertyObserver)
        {

        }

        @Override
        public void removeObserver(PropertyObserver<? super Float> propertyObserver)
        {

        }

        @Override
        public String getName()
        {
            // The fixed name under which this derived property reports itself.
            return "temperature";
        }

        @Override
        public boolean isEmpty()
        {
            // Constant answer: the property never reports itself as empty.
            return false;
        }

        @Override
        public boolean isPresent()
        {
            // Constant answer: the property always reports itself as not present.
            return false;
        }

        /**
         * Empty body, so invalidation has no effect here.
         */
        @Override
        public void invalidate()
        {

        }

    }
}
