/*
 * Content element carrying one InnerElementString named question, reached through
 * SecQuestionResponse.getContent.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name = "content")
public class SecQuestionResponseContent implements Serializable
{

    @Element
    private InnerElementString question;

    public InnerElementString getQuestion()
    {
        return question;
    }

    public void setQuestion(InnerElementString question)
    {
        this.question = question;
    }
}
