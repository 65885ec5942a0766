/*
 * PDF drawing target that writes into a caller's OutputStream. The stream is wrapped in a
 * NativeOutput, whose shared pointer is handed to the native create, and close shuts the wrapper
 * and then destroys the native context.
 */
package de.brilaro.bellerophonjni.api;

import de.brilaro.io_binding.NativeOutput;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

public class PDFOutputContext extends OutputContext {
    static {
        StaticInit.load();
    }

    private NativeOutput mOutput;

    private native void create(final double width, final double height, final long output, final String title);

    public PDFOutputContext(double width, double height, OutputStream output, String title) {
        // Passes true for own to NativeOutput.
        this(width, height, output, true, title);
    }

    public PDFOutputContext(double width, double height, OutputStream output, boolean own, String title) {
        // Dimensions are checked before the stream is wrapped, so a bad size leaves the stream
        // untouched.
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("invalid dimensions");
        }

        Objects.requireNonNull(output);

        mOutput = new NativeOutput(output, own);
        // If native create throws, the wrapper is closed and cleared so it does not outlive the
        // failed construction, and the original exception still propagates.
        boolean created = false;
        try {
            create(width, height, mOutput.getSharedPtr(), title);
            created = true;
        } finally {
            if (!created) {
                try {
                    mOutput.close();
                } finally {
                    mOutput = null;
                }
            }
        }
    }

    /**
     * After closing, the graphics context may not be used anymore. The context is also closed
     * on finalization, but closing it explicitly releases the native resources right away.
     */
    @Override
    public void close() throws IOException {
        // The stream wrapper is closed first; destroy runs in finally, so the native context is
        // released even when closing the stream throws. Clearing mOutput makes a second close, for
        // example from finalize, skip the stream.
        try {
            if (mOutput != null) {
                mOutput.close();
            }
        } finally {
            mOutput = null;
            destroy();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }
}
