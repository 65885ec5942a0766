package com.brilaro.acvlib;

public final class R {
    public static final class string {
        public static final int app_name = 2132017252;

        private string() {}
    }
    
    /**
     * Private constructor to prevent instantiation of the R class.
     */
    private R() {}
}
