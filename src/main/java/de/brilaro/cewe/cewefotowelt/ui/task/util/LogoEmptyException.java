/*
 * Checked exception signalling that no usable decor logo could be produced, optionally wrapping a
 * cause.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.util;

class LogoEmptyException extends Exception {
    LogoEmptyException() {
    }

    LogoEmptyException(Throwable x) {
        super(x);
    }

    LogoEmptyException(String x) {
        super(x);
    }
}
