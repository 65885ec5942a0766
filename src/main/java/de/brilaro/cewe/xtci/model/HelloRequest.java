/*
 * Root element hello_request, adding no fields to those SessionRequest already carries.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "hello_request")
public class HelloRequest extends SessionRequest    {

    public HelloRequest()   {
        super();
    }

}
