/*
 * Request with the root sendnewpassword_request that extends ClientSessionRequest with one login
 * element at order 2. It has the same shape as SecQuestionRequest under a different root name.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "sendnewpassword_request")
public class SendNewPasswordRequest extends ClientSessionRequest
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
