package de.brilaro.device_db;

import android.content.Context;

import de.brilaro.csv.CSVParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * SupportedDevices reads and processes a given CSV file (@assets>supported_devices.csv).
 */
public class SupportedDevices {
    /**
     * A null list means loading is still running; the loader or the error path assigns it exactly
     * once under this monitor.
     */
    private List<Device> devices = null;
    private Throwable error = null;

    public SupportedDevices(Context context) {
        // run in background, since the file reading may block and that is no good on the main UI thread
        new Thread(() -> {
            try {
                readDevices(context);
            } catch (IOException | RuntimeException e) {
                // On failure an empty list is set together with the error, so that waiting callers
                // wake up and see the error.
                synchronized (this) {
                    error = e;
                    devices = new ArrayList<>();
                    notifyAll();
                }
            }
        }).start();
    }

    private void readDevices(Context context) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream input = context.getAssets().open("supported_devices.csv")) {
            // Reads the whole asset into memory before parsing.
            byte[] buf = new byte[4096];
            int r;
            while ((r = input.read(buf)) >= 0) {
                out.write(buf, 0, r);
            }
        }
        out.flush();
        List<Device> tmp = new ArrayList<>();
        CSVParser.parse(out.toByteArray(), columns -> {
            // A row that does not have four columns throws IllegalArgumentException, which is not
            // caught here; the loader thread records it as the error and sets an empty list.
            tmp.add(new Device(columns));
        });

        synchronized (this) {
            devices = tmp;
            notifyAll();
        }
    }

    /**
     * Returns immediately with a non null list when loading has been finished, otherwise it blocks until the file
     * has been read. Throws any error which happened during file read.
     */
    public List<Device> getDevices() throws Throwable, InterruptedException {
        synchronized (this) {
            while (devices == null) {
                wait();
            }
        }
        // The error is read outside the lock; it is written before devices in the same
        // synchronized block, so it is visible once devices is seen.
        if (error != null) {
            throw error;
        }
        return devices;
    }

    /**
     * Finds the given Device identified by device name and model. Returns null if not found.
     */
    public Device findModel(String device, String model) throws Throwable {
        // Blocks until loading is complete; the model is compared first, and both arguments must
        // be non-null.
        for (Device dev : getDevices()) {
            if (model.equals(dev.getModel())) {
                if (device.equals(dev.getDevice())) {
                    return dev;
                }
            }
        }
        return null;
    }
}
