package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

/**
 * Root generickeyaccounts_request. The element order values 8 and 9 place groups and partner_code
 * after the elements the superclass emits.
 */
@Root(name = "generickeyaccounts_request")
public class GenericKeyaccountsRequest extends ClientRequest    {

    /**
     * The allowed visibility attribute values: "all", "0" for hidden and "1" for normal.
     */
    public static final String VISIBILITY_ALL = "all";
    public static final String VISIBILITY_HIDDEN = "0";
    public static final String VISIBILITY_NORMAL = "1";

    @Attribute(name = "visibility")
    private String visibility; // all, 0 (hidden), 1 (normal)

    @Element(order = 8)
    private KAGroups groups;

    @Element(name="partner_code", order = 9)
    private InnerElementString partnerCode;

    public GenericKeyaccountsRequest()  {
        super();
    }

    /**
     * @return the groups
     */
    public KAGroups getGroups() {
        return groups;
    }

    /**
     * @param groups the groups to set
     */
    public void setGroups(KAGroups groups) {
        this.groups = groups;
    }

    /**
     * @return the partnerCode
     */
    public InnerElementString getPartnerCode()  {
        return partnerCode;
    }

    /**
     * @param partnerCode the partnerCode to set
     */
    public void setPartnerCode(InnerElementString partnerCode)  {
        this.partnerCode = partnerCode;
    }

    /**
     * @return the visibility
     */
    public String getVisibility()   {
        return visibility;
    }

    /**
     * @param visibility the visibility to set
     */
    public void setVisibility(String visibility)    {
        this.visibility = visibility;
    }

}
