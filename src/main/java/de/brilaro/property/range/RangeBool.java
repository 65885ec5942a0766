/*
 * Checks whether a value is an allowed boolean, where the setting admits only true, only false, or
 * both, and renders that setting as bracketed text such as "[FALSE;TRUE]".
 */
package de.brilaro.property.range;

import de.brilaro.property.DefineBoolean;
import de.brilaro.property.Range;

/**
 * Implementation of the {@link de.brilaro.property.Range} of {@link Boolean}
 */
public class RangeBool implements Range {

    /**
     * The allowed boolean values
     */
    private final DefineBoolean.RangeBoolean mRange;

    /**
     * Defaults to {@link DefineBoolean.RangeBoolean#TRUE_OR_FALSE}
     */
    public RangeBool() {
        this(DefineBoolean.RangeBoolean.TRUE_OR_FALSE);
    }

    /**
     * This will set the {@link DefineBoolean.RangeBoolean}
     *
     * @param parRange The {@link DefineBoolean.RangeBoolean}
     */
    public RangeBool(final DefineBoolean.RangeBoolean parRange) {
        mRange = parRange;
    }

    @Override
    public boolean inRange(Object parE) {
        // Only Boolean objects can match, so null or any other type, such as the string "true",
        // falls through to false.
        if (parE instanceof Boolean) {
            if ((Boolean) parE) {
                return (mRange == DefineBoolean.RangeBoolean.JUST_TRUE)
                        || (mRange == DefineBoolean.RangeBoolean.TRUE_OR_FALSE);
            } else {
                return (mRange == DefineBoolean.RangeBoolean.JUST_FALSE)
                        || (mRange == DefineBoolean.RangeBoolean.TRUE_OR_FALSE);
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Switching on the setting throws NullPointerException if it was constructed with null;
        // any constant other than the three named ones prints its own enum text.
        switch (mRange) {
            case JUST_TRUE:
                return "[TRUE]";
            case JUST_FALSE:
                return "[FALSE]";
            case TRUE_OR_FALSE:
                return "[FALSE;TRUE]";
            default:
                return mRange.toString();
        }
    }
}
