/*
 * Describes one row for AbsGenView: its kind, label, the numeric property behind a slider, the
 * boolean property behind a switch, whether the value and a unit text are shown, an optional
 * change callback and the initial enabled state. Instances come only from the static factories,
 * which cast the given PropertyRead objects to PropertyWrite, so a read-only property fails with
 * ClassCastException when the row is created.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars.genui;

import android.view.View;

import de.brilaro.property.PropertyRead;
import de.brilaro.property.PropertyWrite;

public class UIProperty {

    private UIPropertyType mType;
    private String mName;
    private PropertyWrite<?> mProperty;
    private PropertyWrite<Boolean> mSwitch;
    private boolean mShowValue;
    private String mValueString;
    private OnChangeTeller mOnChangeTeller;
    /**
     * Defaults to true; AbsGenView reads it only while building controls, so changing it
     * afterwards affects only the next rebuild.
     */
    private boolean mInitiallyEnabled = true;

    private UIProperty(String name, PropertyWrite<?> prop, PropertyWrite<Boolean> switchProp, UIPropertyType type, boolean showValue, String valueString, OnChangeTeller teller) {
        mProperty = prop;
        mSwitch = switchProp;
        mName = name;
        mType = type;
        mShowValue = showValue;
        mValueString = valueString;
        mOnChangeTeller = teller;
    }

    private UIProperty(String name, PropertyWrite<?> prop, PropertyWrite<Boolean> switchProp, UIPropertyType type, boolean showValue, String valueString) {
        this(name, prop, switchProp, type, showValue, valueString, null);
    }

    /**
     * Does nothing without a teller; only the createSwitch overload taking one sets it.
     */
    public void tellChanged(View v) {
        final OnChangeTeller teller = mOnChangeTeller;
        if (teller != null) {
            teller.propertyChanged(v, this);
        }
    }

    public boolean isInitiallyEnabled() {
        return mInitiallyEnabled;
    }

    public void setInitiallyEnabled(boolean b) {
        mInitiallyEnabled = b;
    }

    /**
     * Switch rows get no slider property, so isSliderEnabled returns false for them.
     */
    public static UIProperty createSwitch(String name, PropertyRead<?> prop, OnChangeTeller teller) {
        return new UIProperty(name, null, (PropertyWrite<Boolean>) prop, UIPropertyType.ONLY_SWITCH, true, null, teller);
    }

    public static UIProperty createSwitch(String name, PropertyRead<?> prop) {
        return new UIProperty(name, null, (PropertyWrite<Boolean>) prop, UIPropertyType.ONLY_SWITCH, true, null);
    }

    /**
     * Slider with switch, value shown, no unit text.
     */
    public static UIProperty createSliderAndSwitch(String name, PropertyRead<?> prop, PropertyRead<?> switchProp) {
        return new UIProperty(name, (PropertyWrite<?>) prop, (PropertyWrite<Boolean>) switchProp, UIPropertyType.SLIDER_AND_SWITCH, true, null);
    }

    public static UIProperty createSlider(String name, PropertyRead<?> prop, boolean showValue) {
        return new UIProperty(name, (PropertyWrite<?>) prop, null, UIPropertyType.ONLY_SLIDER, showValue, null);
    }

    public static UIProperty createSlider(String name, PropertyRead<?> prop, boolean showValue, String valueString) {
        return new UIProperty(name, (PropertyWrite<?>) prop, null, UIPropertyType.ONLY_SLIDER, showValue, valueString);
    }

    /**
     * Same as the showValue overload with the value shown and no unit text.
     */
    public static UIProperty createSlider(String name, PropertyRead<?> prop) {
        return new UIProperty(name, (PropertyWrite<?>) prop, null, UIPropertyType.ONLY_SLIDER, true, null);
    }

    public PropertyWrite<?> getSliderProperty() {
        return mProperty;
    }


    public PropertyWrite<Boolean> getSwitchableProperty() {
        return mSwitch;
    }

    public UIPropertyType getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public boolean isValueShown() {
        return mShowValue;
    }

    public String getValueString() {
        return mValueString;
    }

    /**
     * False without a slider, true when no switch is bound, otherwise the switch's current value.
     */
    public boolean isSliderEnabled() {
        if (mProperty == null) {
            // It may happen that only a switch is bound to a PropertyRead
            return false;
        }
        if (mSwitch == null) {
            // no switch was applied at all, always on
            return true;
        }
        return mSwitch.get();
    }

    public enum UIPropertyType {
        ONLY_SLIDER, ONLY_SWITCH, SLIDER_AND_SWITCH
    }

    /**
     * Called with the control that changed and this descriptor, before AbsGenView notifies its
     * settings listener.
     */
    public interface OnChangeTeller {
        void propertyChanged(View v, UIProperty p);
    }
}
