/*
 * Request with the root request that extends ClientSessionRequest with only a login element at
 * order 2, the same field that SecAnswerRequest carries.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "request")
public class SecQuestionRequest extends ClientSessionRequest
{

    @Element(order = 2)
    private InnerElementString login;

    public InnerElementString getLogin()
    {
        return login;
    }

    public void setLogin(InnerElementString login)
    {
        this.login = login;
    }
}
