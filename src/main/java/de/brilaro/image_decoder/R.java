package de.brilaro.image_decoder;

public final class R {
    // make this class non instantiable
    private R() {
    }
}
