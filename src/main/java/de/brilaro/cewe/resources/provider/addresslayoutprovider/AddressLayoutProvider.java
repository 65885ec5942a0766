package de.brilaro.cewe.resources.provider.addresslayoutprovider;

import de.brilaro.cewe.resources.address_layouts.xml.CountryStates;
import de.brilaro.cewe.resources.address_layouts.xml.Field;
import de.brilaro.cewe.resources.address_layouts.xml.Layout;
import de.brilaro.cewe.xtci.XTCIService;

import java.io.IOException;
import java.util.List;

/**
 * Provides address layouts, field definitions and country/state lists, and keeps them cached until
 * reset or refreshed from XTCI.
 */
public interface AddressLayoutProvider {

    /**
     * Each constant names an xml layout id and, for private/company pairs, points at its
     * counterpart by position in values().
     */
    public enum LayoutType {

        LOGIN("login", true, 0),
        REGISTRATION(
                "registration", true, 0),
        BILLING_PRIVATE("billingPrivate", true,
                4),
        BILLING_COMPANY("billingCompany", false,
                3),
        POSTCARD(
                "postcard", true, 0),

        /**
         * Variant indices are ordinal + 1, so reordering or inserting constants breaks every pair.
         * Example: SHIPPING_PRIVATE stores 7, and values()[6] is SHIPPING_COMPANY.
         */
        SHIPPING_PRIVATE("shippingPrivate", true,
                        7),
        SHIPPING_COMPANY(
                "shippingCompany", false,
                6),

        POS_PRIVATE("posPrivate", true,
                9),
        POS_COMPANY(
                "posCompany", false, 8),;

        /**
         * Mutable and package visible, and the constants are shared by the whole program, so a
         * change here affects every caller.
         */
        boolean isPrivate;
        // ordinal + 1 of the other variant, 0 if there is none
        int companyOrPrivateVariant;
        String layoutId;

        LayoutType(String layoutId, boolean isPrivate, int companyOrPrivateVariant) {
            this.layoutId = layoutId;
            this.isPrivate = isPrivate;
            this.companyOrPrivateVariant = companyOrPrivateVariant;
        }

        /**
         * true if this layout type has a private or company counterpart
         */
        public boolean hasPrivateOrCompanyVariant() {
            // Zero is reserved for "no counterpart", which is why the stored index is ordinal + 1.
            return companyOrPrivateVariant != 0;
        }

        public boolean isPrivateVariant() {
            return isPrivate;
        }

        /**
         * if this layout is private return this private layout if type is
         * company return its private variant
         */
        public LayoutType getPrivateVariant() {
            if (isPrivate) {
                return this;
            }
            if (companyOrPrivateVariant == 0) {
                return this;
            }
            // A company type resolves to the private constant at index companyOrPrivateVariant -
            // 1. Example: BILLING_COMPANY stores 4, so values()[3] gives BILLING_PRIVATE.
            return LayoutType.values()[companyOrPrivateVariant - 1];
        }

        /**
         * if this layout is company return this layout otherwise return its company variant
         */
        public LayoutType getCompanyVariant() {
            if (!isPrivate) {
                return this;
            }
            // LOGIN, REGISTRATION and POSTCARD have no company form and return themselves.
            if (companyOrPrivateVariant == 0) {
                return this;
            }
            return LayoutType.values()[companyOrPrivateVariant - 1];
        }

        /**
         * the id of this layout in the xml structure
         */
        public String getLayoutId() {
            return layoutId;
        }

        /**
         * sets the id of this layout in the xml structure
         */
        public void setLayoutId(String layoutId) {
            this.layoutId = layoutId;
        }

    }

    /**
     * returns the layout of the given type for the given country and version
     *
     * @param type
     * @param countryCode
     * @param version
     */
    Layout getAddressLayout(LayoutType type, String countryCode, int version) throws IOException,
            InterruptedException;
    /**
     * get the fields for the given country and version
     */
    Field.Fields getFields(String countryCode, int version) throws IOException, InterruptedException;
    /**
     * get the states of the given country
     */
    List<CountryStates.State> getStates(String country) throws IOException, InterruptedException;
    /**
     * get the countries
     */
    CountryStates.Countries getCountries() throws IOException, InterruptedException;

    /**
     * resets the cached layouts
     */
    void reset();

    /**
     * returns true if the cached layouts are valid
     */
    boolean isValid();

    /**
     * updates the address layouts from XTCI if there are updates
     *
     * @param xtci
     */
    void updateFromXTCI(XTCIService xtci) throws InterruptedException, IOException;
}
