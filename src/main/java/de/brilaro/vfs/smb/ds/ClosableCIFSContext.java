package de.brilaro.vfs.smb.ds;

import jcifs.CIFSContext;
import jcifs.CIFSException;

/**
 * A CIFS context for one operation of SmbTransaction, for try-with-resources: closing it closes
 * the context and its connections.
 */
class ClosableCIFSContext implements AutoCloseable {
    private final CIFSContext context;

    ClosableCIFSContext(CIFSContext context) {
        this.context = context;
    }

    CIFSContext get() {
        return context;
    }

    @Override
    public void close() throws CIFSException {
        context.close();
    }
}
