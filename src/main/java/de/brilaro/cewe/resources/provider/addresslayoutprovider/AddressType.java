/*
 * Maps each address type that callers use to the LayoutType whose layout it takes, and offers a
 * reverse lookup from LayoutType back to an address type.
 */
package de.brilaro.cewe.resources.provider.addresslayoutprovider;

import de.brilaro.cewe.resources.provider.addresslayoutprovider.AddressLayoutProvider.LayoutType;

public enum AddressType
{
    LOGIN(LayoutType.LOGIN),
    REGISTRATION_SHORT(LayoutType.REGISTRATION),
    SHIPPING_PRIVATE_MAIL(LayoutType.SHIPPING_PRIVATE),
    BILLING_PRIVATE_MAIL(LayoutType.BILLING_PRIVATE),
    PRIVATE_POS(LayoutType.POS_PRIVATE),
    SHIPPING_COMPANY_MAIL(LayoutType.SHIPPING_COMPANY),
    BILLING_COMPANY_MAIL(LayoutType.BILLING_COMPANY),
    COMPANY_POS(LayoutType.POS_COMPANY),
    POSTCARD_PRIVATE(LayoutType.POSTCARD),
    POSTCARD_COMPANY(LayoutType.POSTCARD);

    private static AddressType[] values = values();
    private final LayoutType id;

    private AddressType(LayoutType id)
    {
        this.id = id;
    }

    public LayoutType getId()
    {
        return id;
    }

    /**
     * Scans in declaration order and returns the first match, so POSTCARD always yields
     * POSTCARD_PRIVATE and never POSTCARD_COMPANY; every LayoutType is mapped, so only null yields
     * null.
     */
    public static AddressType getById(LayoutType id)
    {
        for (AddressType at : AddressType.values())
        {
            if (at.getId() == id)
            {
                return at;
            }
        }
        return null;
    }
}
