package de.brilaro.io_binding;

public final class R {
    // make this class non instantiable
    private R() {
    }
}
