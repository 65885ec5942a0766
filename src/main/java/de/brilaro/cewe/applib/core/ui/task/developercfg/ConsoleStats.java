/*
 * Holds a duration in milliseconds and a layout count, and renders them as text.
 */
package de.brilaro.cewe.applib.core.ui.task.developercfg;

class ConsoleStats {
    long duration;
    long layouts;

    @Override
    public String toString() {

        // Seconds are truncated, so 2500 gives 2sec. Per-call time uses float division, so zero
        // layouts prints Infinity or NaN.
        return "duration: " + (duration / 1000) + "sec\n" +
                "layouts: " + layouts +  "\n" +
                "per call: " + ((duration / 1000.0f) / layouts) + "sec\n";

    }
}
