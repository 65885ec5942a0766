package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Root;

/**
 * This is the secret question/secret answer check with no content
 */
@Root(name = "response")
public class SecAnswerResponse extends XTCIResponse
{
}
