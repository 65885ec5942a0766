/*
 * Groups six text blocks carried inside a terms response content element, each read from its own
 * named child element. Every block is a TextElement, so each has its own text and last-changed
 * date. The getters and setters only store and return values and do no validation. Callers can
 * check each block's date separately, because one text may have changed while the others did not.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name = "content")
public class TermsResponseContent implements Serializable
{

    /**
     * Each child element name comes from the annotation rather than the field name, so renaming
     * the field leaves the XML unchanged but changing the annotation does not.
     */
    @Element(name = "terms_and_conditions")
    private TextElement termsAndConditions;

    @Element(name = "privacy_statement")
    private TextElement privacyStatement;

    @Element(name = "legal_notice")
    private TextElement legalNotice;

    @Element(name = "consumer_information")
    private TextElement consumerInformation;

    @Element(name = "support_information")
    private TextElement supportInformation;

    /**
     * Even the minimum age arrives as a TextElement, so it is text with a change date rather than
     * a number, and a caller needing a number must parse it.
     */
    @Element(name = "minimum_age")
    private TextElement minimumAge;

    public TextElement getTermsAndConditions()
    {
        return termsAndConditions;
    }

    public void setTermsAndConditions(TextElement termsAndConditions)
    {
        this.termsAndConditions = termsAndConditions;
    }

    public TextElement getPrivacyStatement()
    {
        return privacyStatement;
    }

    public void setPrivacyStatement(TextElement privacyStatement)
    {
        this.privacyStatement = privacyStatement;
    }

    public TextElement getLegalNotice()
    {
        return legalNotice;
    }

    public void setLegalNotice(TextElement legalNotice)
    {
        this.legalNotice = legalNotice;
    }

    public TextElement getConsumerInformation()
    {
        return consumerInformation;
    }

    public void setConsumerInformation(TextElement consumerInformation)
    {
        this.consumerInformation = consumerInformation;
    }

    public TextElement getSupportInformation()
    {
        return supportInformation;
    }

    public void setSupportInformation(TextElement supportInformation)
    {
        this.supportInformation = supportInformation;
    }

    public TextElement getMinimumAge()
    {
        return minimumAge;
    }

    public void setMinimumAge(TextElement minimumAge)
    {
        this.minimumAge = minimumAge;
    }
}
