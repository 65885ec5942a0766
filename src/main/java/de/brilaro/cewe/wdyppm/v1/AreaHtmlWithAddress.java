package de.brilaro.cewe.wdyppm.v1;

import de.brilaro.core.lang.OperationNotSupportedException;

/**
 * Html area whose markup is generated from an address. The generator passed to setAddress writes
 * the markup into the target.
 */
public interface AreaHtmlWithAddress extends AreaHtml
{

    Address getAddress();

    boolean isPlaceholderAddress();

    void setAddress(Address address, AddressMarkupGenerator generator);

    /**
     * Address areas do not allow manually edited markup. Thus, setting markup may throw a {@link de.brilaro.core.lang.OperationNotSupportedException}
     * @param markup
     * @throws de.brilaro.core.lang.OperationNotSupportedException
     */
    @Override
    void setMarkup(String markup) throws OperationNotSupportedException;

    void setPlaceholderAddress(boolean placeholderAddress);

    public static interface AddressMarkupGenerator
    {
        void generateAndSetMarkup(AreaHtmlWithAddress target);
    }

}
