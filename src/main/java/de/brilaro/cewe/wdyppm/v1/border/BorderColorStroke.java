/*
 * Declares the stroke border as one default template built from the nested settings interface. Its
 * annotated property methods set the ranges and defaults for each colour channel, the stroke
 * position and the width. borderId is pinned to ID, which ties any such settings back to this
 * border.
 */
package de.brilaro.cewe.wdyppm.v1.border;

import de.brilaro.property.DefineEnum;
import de.brilaro.property.DefineFloat;
import de.brilaro.property.DefineString;
import de.brilaro.property.Documentation;
import de.brilaro.property.PropertyRead;
import de.brilaro.property.PropertyWrite;

import java.util.List;

/**
 * Apply a stroke to the image.
 */
public class BorderColorStroke implements Border<BorderColorStroke.BorderSettingsColorStroke> {

    /**
     * Lowercase, as the Border contract asks; the factory also lowercases ids when it registers
     * and looks them up.
     */
    public static final String ID = "bordercolorstroke";

    /**
     * A single settings template
     * @return
     */
    public List<BorderTemplate<BorderSettingsColorStroke>> getTemplates() {
        // Yields an unmodifiable list with a single template named "default".
        return BorderTemplate.create(BorderSettingsColorStroke.class);
    }

    public String getId() {
        return ID;
    }

    public int getVersion() {
        return 1;
    }

    public interface BorderSettingsColorStroke extends BorderSettings{

        @Override
        @DefineString(ID)
        PropertyRead<String> borderId();

        /**
         * Each channel is a fraction from 0 to 1; the equal defaults of 0.44 give a neutral grey.
         */
        @DefineFloat(min=0f,max=1f, value = 0.44f)
        PropertyWrite<Float> colorRed();

        @DefineFloat(min=0f,max=1f, value = 0.44f)
        PropertyWrite<Float> colorGreen();

        @DefineFloat(min=0f,max=1f, value = 0.44f)
        PropertyWrite<Float> colorBlue();

        @Documentation(value = "The position of the stroke")
        @DefineEnum(value = "INSIDE")
        PropertyWrite<StrokePosition> position();

        @Documentation(value = "The width in mm")
        @DefineFloat(min = 0f,value = 3, max = 15)
        PropertyWrite<Float> width();

        /**
         * Each constant carries a fixed integer code from 0 to 2, held apart from ordinal().
         */
        public enum StrokePosition {
            INSIDE(0), CENTER(1), OUTSIDE(2);

            private final int mValue;

            private StrokePosition(int value){
                mValue = value;
            }

            public int getValue(){
                return mValue;
            }
            @Override
            public String toString(){
                // Prints the name and code, so CENTER gives "CENTER (1)"; name() itself is
                // unchanged.
                return name() + " (" + mValue  + ")";
            }
        }
    }


}
