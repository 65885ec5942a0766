/*
 * Wraps one CalendarDesign as an ExceptionalSupplier. supply passes the held design to
 * CalendarEditor._lambda$applySvgTemplateToGroup$4 and then returns that same instance, and any
 * Throwable escapes unchanged through rethrow.
 */
package de.brilaro.cewe.calendar;

import de.brilaro.cewe.svg_designs.CalendarDesign;

import std.ExceptionalSupplier;

public final class CalendarEditorDesignSupplier implements ExceptionalSupplier<CalendarDesign> {
    public final CalendarDesign mDesign;

    public CalendarEditorDesignSupplier(CalendarDesign design) {
        mDesign = design;
    }

    @Override
    public CalendarDesign supply() {
        try {
            CalendarEditor._lambda$applySvgTemplateToGroup$4(mDesign);
            return mDesign;
        } catch (Throwable undeclared) {
            // rethrow never returns normally; the throw keyword only gives the method a way out.
            throw rethrow(undeclared);
        }
    }

    // passes checked exceptions through without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
