package com.brilaro.wiz.pack;

import java.io.File;
import java.util.List;

/**
 * Stage moves these pack files into the repository after closing the volume.
 */
public interface VolumeLocal extends VolumeWriteable {
    /**
     * Returns the packs, which have been written.
     * Until close() or commit() is called, the list will remain empty
     */
    List<File> getPacks();
}
