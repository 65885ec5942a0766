/*
 * Base for properties that expose one HSV component of a color kept as three float red, green and
 * blue properties. The constructor copies the current and the default RGB values into two ColorHSV
 * objects; subclasses change mHSV and then call updateRGB, which writes all three channels back.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars.genui;

import com.brilaro.wdg.ColorHSV;

import de.brilaro.property.PropertyRead;
import de.brilaro.property.PropertyWrite;

public class AbsHSVProperty {


    protected final ColorHSV mHSV = new ColorHSV();
    protected final ColorHSV mHSVDefault = new ColorHSV();
    protected PropertyWrite<Float> mRed;
    protected PropertyWrite<Float> mGreen;
    protected PropertyWrite<Float> mBlue;

    /**
     * Each argument must be a writable Float property with a range, since getDefaultValue casts it
     * to PropertyWithRange.
     */
    public AbsHSVProperty(PropertyRead<?> red, PropertyRead<?> green, PropertyRead<?> blue) {
        mRed = (PropertyWrite<Float>) red;
        mGreen = (PropertyWrite<Float>) green;
        mBlue = (PropertyWrite<Float>) blue;

        mHSV.setRedScalar(mRed.get());
        mHSV.setGreenScalar(mGreen.get());
        mHSV.setBlueScalar(mBlue.get());

        mHSVDefault.setRedScalar(AbsGenView.getDefaultValue(mRed));
        mHSVDefault.setGreenScalar(AbsGenView.getDefaultValue(mGreen));
        mHSVDefault.setBlueScalar(AbsGenView.getDefaultValue(mBlue));
    }

    protected void updateRGB() {
        mRed.set(mHSV.getRedScalar());
        mGreen.set(mHSV.getGreenScalar());
        mBlue.set(mHSV.getBlueScalar());
    }

    /**
     * The red property's parent stands for the parent of the whole color.
     */
    public Object getParent() {
        return mRed.getParent();
    }
}
