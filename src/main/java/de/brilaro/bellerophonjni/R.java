package de.brilaro.bellerophonjni;

public final class R {
    private R() {
    }
}
