package de.brilaro.cewe.applib.core.ui.form.model;

/**
 * The fields of the forms: the address fields under their names in the address layouts
 * (res/raw/address_field_mappings.xml) and the coupon code.
 */
public enum FieldName {
    SALUTATION("salutation"),
    TITLE("title"),
    FIRSTNAME("firstname"),
    LASTNAME("lastname"),
    COMPANY("company"),
    STREET("street"),
    HOUSE_NO("house_no"),
    HNO_ADDITIONAL("house_no_additional"),
    ZIP("zip"),
    CITY("city"),
    COUNTRY("isoCountry"),
    PHONE("phone"),
    COUPON_CODE("coupon_code");

    private final String mLayoutField;

    FieldName(String layoutField) {
        mLayoutField = layoutField;
    }

    /**
     * The field with that name in the address layouts, or null for a name no field has.
     */
    public static FieldName of(String layoutField) {
        for (FieldName name : values()) {
            if (name.mLayoutField.equals(layoutField)) {
                return name;
            }
        }
        return null;
    }
}
