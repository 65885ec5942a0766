package com.brilaro.wiz.pack;

import com.brilaro.wiz.NodeReader;

import java.io.IOException;

/**
 * The StageVolume is a facility to deploy objects on varying mediums and scope and therefore
 * boils down to the same contract.
 * <p>
 * A VolumeLocal does not enforce data consistency. If you store a blob and delete it again, you may
 * even call flush. Notliing is yet physically written down. Both events cancel each other
 * before they even became an object in the physical world.
 * <p>
 * When calling commit() on a VolumeLocal, the provided callback has to provide the parent which is used
 * to calculate and configure the resulting commit object.
 * <p>
 * Furthermore, you should ALWAYS call close, however you should know, that
 * this might be the only chance or point, where you should recognize certain
 * exceptions implicating that the data *NOT* has been written and discarded.
 * <p>
 * Note, that a volume might not implicit return a blob, if it was
 * not overwritten or deleted. This behavior is subject to implementation details.
 */
public interface Volume extends NodeReader {
    /**
     * Unwritten data may only fail here, so exceptions from close must be handled and not ignored.
     */
    void close() throws IOException;
    void flush() throws IOException;
}
