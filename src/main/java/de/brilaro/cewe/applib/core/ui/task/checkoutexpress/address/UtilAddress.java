/*
 * Renders an address as plain text, using the layout configured for its address type, ISO country
 * and key account.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.address;

import de.brilaro.cewe.resources.address_layouts.xml.AddressFieldMappings;
import de.brilaro.cewe.resources.address_layouts.xml.Field;
import de.brilaro.cewe.resources.address_layouts.xml.Layout;
import de.brilaro.cewe.resources.provider.addresslayoutprovider.AddressLayoutProvider;
import de.brilaro.cewe.resources.provider.addresslayoutprovider.AddressType;
import de.brilaro.cewe.xtci.model.Address;

import java.io.IOException;

public class UtilAddress {
    /**
     * Each layout row becomes one line, with rows joined by newlines and fields within a row
     * joined by single spaces. Each field value is read by reflection from the Address through the
     * field mapping. For example, a row with the values 12 and Main St gives the line "12 Main
     * St".
     */
    public static String makeFlatAddress(AddressLayoutProvider alp, Address address, AddressType addressType, int keyAccountId) throws IOException, InterruptedException {
        Layout layout = alp.getAddressLayout(addressType.getId(), address.getIsoCountry(), keyAccountId);
        StringBuilder sb = new StringBuilder();

        AddressFieldMappings afm = AddressFieldMappings.get();

        for (Layout.Row row : layout.getRows()) {
            // append separator
            if (sb.length() > 0) {
                sb.append("\n");
            }

            // Null before the first field, so a line has no leading space. A field without an
            // accessor adds only its separator, so spaces can double.
            Character separator = null;
            for (Field field : row.getFields()) {
                // append separator
                if (separator != null) {
                    sb.append(separator);
                }
                separator = ' ';
                java.lang.reflect.Field xtciField = afm.getMappingByLayoutField(field.getName()).xtciAccessor;
                if (xtciField != null) {
                    try {
                        // A null value is appended as the text null.
                        String value = (String) xtciField.get(address);
                        sb.append(value);
                    } catch (IllegalAccessException e) {
                        // this should not happen!
                        throw new RuntimeException(e);
                    }

                }
            }
        }
        return sb.toString();
    }
}
