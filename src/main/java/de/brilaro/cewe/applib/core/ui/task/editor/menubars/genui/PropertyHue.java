/*
 * Presents the hue of a red, green and blue property triple as a writable ranged Float property,
 * so AbsGenView can show it as a slider. Reading returns the hue held in the HSV copy; writing
 * changes that hue and immediately writes all three RGB channels. Listener, observer and
 * interceptor registration do nothing, so changes are reported only through the slider's own
 * callbacks.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars.genui;

import de.brilaro.property.OutOfRangeException;
import de.brilaro.property.PropertyAccessListener;
import de.brilaro.property.PropertyInterceptor;
import de.brilaro.property.PropertyObserver;
import de.brilaro.property.PropertyRead;
import de.brilaro.property.PropertyWithRange;
import de.brilaro.property.PropertyWrite;
import de.brilaro.property.Range;
import de.brilaro.property.range.RangeInt;

public class PropertyHue extends AbsHSVProperty implements PropertyWrite<Float>, PropertyWithRange<Float> {

    public PropertyHue(PropertyRead<?> red, PropertyRead<?> green, PropertyRead<?> blue) {
        super(red, green, blue);
    }

    @Override
    public Float getDefaultValue() {
        return mHSVDefault.getHue();
    }

    /**
     * Integer range 0 to 360, so an AbsGenView slider maps progress 50 to hue 180.
     */
    @Override
    public Range getRange() {
        return new RangeInt(0, 360);
    }

    /**
     * isEmpty and isPresent both report false regardless of the color.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isPresent() {
        return false;
    }

    @Override
    public void invalidate() {

    }

    @Override
    public void set(Float value) throws OutOfRangeException {
        if (value < 0 || value > 360) {
            throw new OutOfRangeException(value.toString());
        }
        mHSV.setHue(value);
        updateRGB();
    }

    @Override
    public Float get() {
        // mHSV is filled at construction and changed only through set, so edits made directly to
        // the RGB properties do not show up here.
        return mHSV.getHue();
    }

    @Override
    public void addAccessListener(PropertyAccessListener<? super Float> propertyAccessListener) {

    }

    @Override
    public void removeAccessListener(PropertyAccessListener<? super Float> propertyAccessListener) {

    }

    @Override
    public void addObserver(PropertyObserver<? super Float> propertyObserver) {

    }

    @Override
    public void removeObserver(PropertyObserver<? super Float> propertyObserver) {

    }

    @Override
    public void addInterceptor(PropertyInterceptor<? super Float> propertyInterceptor) {

    }

    @Override
    public void removeInterceptor(PropertyInterceptor<? super Float> propertyInterceptor) {

    }

    @Override
    public String getName() {
        return "hue";
    }
}
