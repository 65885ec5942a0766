package de.brilaro.property.range;

import de.brilaro.property.Range;

/**
 * Implementation of the interface {@link de.brilaro.property.Range} of an {@link java.lang.Enum}
 */
public class RangeEnum implements Range {

    /**
     * Reference to the {@link Class} of the {@link Enum}.
     */
    private final Class<? extends Enum> mClass;

    /**
     * Define the {@link Enum} {@link Class} to this {@link RangeEnum}.
     *
     * @param parClass Set the {@link Class} as the enum which is referred to this {@link RangeEnum}.
     */
    public RangeEnum(final Class<? extends Enum> parClass) {
        mClass = parClass;
    }

    @Override
    public boolean inRange(final Object parE) {
        // Null and non-enum values are rejected before the constants are looked up.
        if (parE == null) return false;
        if (!(parE instanceof Enum)) return false;

        // Matches by constant name only, so a constant of another enum type that shares a name
        // counts as in range.
        for (final Enum e : mClass.getEnumConstants()) {
            if (e.name().equals(((Enum) parE).name())) return true;
        }
        return false;
    }

    @Override
    public String toString() {
        final StringBuilder tmpStringBuilder = new StringBuilder();

        tmpStringBuilder.append("[");

        for (final Enum e : mClass.getEnumConstants()) {
            tmpStringBuilder.append(e.toString());
            tmpStringBuilder.append(';');
        }

        // Drops the trailing ';'; if the enum has no constants this removes the '[' itself and the
        // result is just "]".
        tmpStringBuilder.deleteCharAt(tmpStringBuilder.length() - 1);
        tmpStringBuilder.append(']');

        return tmpStringBuilder.toString();
    }

    public Class<? extends Enum> getEnum() {
        return mClass;
    }
}
