package com.brilaro.wiz;

/**
 * How a node's payload is stored. AutoGZIP is only a choice of the writer: it stores GZIP when that
 * saves enough (see Options#getAutoCompressionThreshold), else None; the id written is that of the
 * stored form.
 */
public enum Compression {
    None(0), GZIP(1), SNAPPY(2), AutoGZIP(3);

    private final int id;

    Compression(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static Compression fromId(int id) {
        for (Compression c : values()) {
            if (c.id == id) {
                return c;
            }
        }
        throw new IllegalArgumentException("unknown compression " + id);
    }
}
