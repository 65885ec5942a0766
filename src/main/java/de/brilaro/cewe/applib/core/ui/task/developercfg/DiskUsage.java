/*
 * Pairs a data-source id or path string with a size, one record per listed entry.
 */
package de.brilaro.cewe.applib.core.ui.task.developercfg;

class DiskUsage {
    String path;
    long size;

    public DiskUsage(String path, long size) {
        this.path = path;
        this.size = size;
    }
}
