/*
 * Request with the root request that extends ClientSessionRequest with a login and a sec_answer,
 * both InnerElementString, at orders 2 and 3.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "request")
public class SecAnswerRequest extends ClientSessionRequest
{

    /**
     * The orders here start at 2, as in SecQuestionRequest and SendNewPasswordRequest.
     */
    @Element(order = 2)
    private InnerElementString login;

    @Element(name = "sec_answer", order = 3)
    private InnerElementString secAnswer;

    public InnerElementString getLogin()
    {
        return login;
    }

    public void setLogin(InnerElementString login)
    {
        this.login = login;
    }

    public InnerElementString getSecAnswer()
    {
        return secAnswer;
    }

    public void setSecAnswer(InnerElementString secAnswer)
    {
        this.secAnswer = secAnswer;
    }
}
