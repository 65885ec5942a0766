/*
 * Request with the root pushevents_request. It carries only the ocsid value, mapped as inner
 * element text at order 1.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.InnerElementText;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "pushevents_request")
public class PusheventsRequest
{

    @InnerElementText(order = 1)
    private String ocsid;

    public String getOcsid()
    {
        return ocsid;
    }

    public void setOcsid(String ocsid)
    {
        this.ocsid = ocsid;
    }
}
