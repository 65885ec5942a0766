/*
 * Holds one four-column CSV row as a device record. Columns 1 to 3 are read as marketing name,
 * device and model, and devices sort column by column.
 */
package de.brilaro.device_db;

public class Device implements Comparable<Device> {
    private String[] csvData;

    public Device(String[] csvData) {
        this.csvData = csvData;
        // A null array throws NullPointerException here; any length but 4 is rejected.
        if (csvData.length != 4) throw new IllegalArgumentException("wrong array size");
    }

    public String getMarketingName() {
        return csvData[1];
    }

    public String getDevice() {
        return csvData[2];
    }

    public String getModel() {
        return csvData[3];
    }

    @Override
    public int compareTo(Device device) {
        // Compares column 0 first, then later columns only on ties, using String order.
        for (int i = 0; i < csvData.length; i++) {
            int cmp = csvData[i].compareTo(device.csvData[i]);
            if (cmp != 0) {
                return cmp;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        return getMarketingName() + ", " + getModel();
    }
}
