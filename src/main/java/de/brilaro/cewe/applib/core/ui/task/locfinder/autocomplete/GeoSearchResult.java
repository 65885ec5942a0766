package de.brilaro.cewe.applib.core.ui.task.locfinder.autocomplete;

import android.location.Address;

/**
 * Search result wrapping an {@link Address}.
 */
public class GeoSearchResult {
    /**
     * {@link Address} by this result.
     */
    private Address address;

    /**
     * Constructor.
     *
     * @param address {@link Address} by this result
     */
    public GeoSearchResult(Address address) {
        this.address = address;
    }

    /**
     * Returns a string of the address.
     *
     * The string is created with the attributes from {@link Address#getAddressLine(int)}. The first line is followed
     * by a line break, the remaining lines are separated by commas.
     *
     * @return String
     */
    public String getAddressString() {

        StringBuilder addressBuilder = new StringBuilder();
        // Line 0 is always written first, followed by a line break, even when no further lines
        // follow.
        addressBuilder.append(address.getAddressLine(0)).append("\n");
        int numberOfDetailsAttributes = address.getMaxAddressLineIndex() + 1;
        // Commas go only between lines 1 to max, never after the last one. For lines A, B and C
        // the result is "A\nB, C".
        for (int i = 1; i < numberOfDetailsAttributes; i++) {

            addressBuilder.append(address.getAddressLine(i));
            if (i < numberOfDetailsAttributes - 1) {
                addressBuilder.append(", ");
            }
        }

        return addressBuilder.toString();
    }

    /**
     * Returns the {@link #address}.
     *
     * @return {@link Address}
     */
    public Address getAddress() {
        return address;
    }

    /**
     * Returns a formatted string of the address.
     *
     * @return String
     */
    @Override
    public String toString() {
        // Adapters that render items with toString get the formatted address.
        return getAddressString();
    }
}
