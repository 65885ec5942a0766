package com.brilaro.wiz.remote;

/**
 * A pack file of a repository, local or remote: its id (the hex hash that names it) and size.
 * Pack files with the same id are equal.
 */
public final class WizPackFile {
    private final String id;
    private final long size;

    public WizPackFile(String id, long size) {
        this.id = id;
        this.size = size;
    }

    public String getId() {
        return id;
    }

    public long getSize() {
        return size;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WizPackFile && id.equals(((WizPackFile) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id + " (" + size + " bytes)";
    }
}
