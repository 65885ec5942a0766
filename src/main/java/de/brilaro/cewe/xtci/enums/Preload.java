/*
 * Three preload settings keyed by lowercase string ids, with a lookup from id.
 */
package de.brilaro.cewe.xtci.enums;

public enum Preload {
    True        ("true"),
    False        ("false"),
    Inherit        ("inherit"),
    ;

    private final String id;

    private Preload(final String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
    
    /**
     * Case-sensitive: "true" gives True, while "TRUE", "yes" or null give null rather than False.
     */
    public static Preload fromId(final String id) {
        for (final Preload preload : Preload.values()) {
            if (preload.getId().equals(id)) {
                return preload;
            }
        }
        return null;
    }
}
