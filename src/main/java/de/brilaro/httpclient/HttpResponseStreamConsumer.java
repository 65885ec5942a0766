/*
 * Callback turning a response and its body stream into a value.
 */
package de.brilaro.httpclient;

import java.io.IOException;
import java.io.InputStream;

import std.None;

public interface HttpResponseStreamConsumer<Out> {
    Out onConsume(HTTPResponse<None> response, InputStream inputStream) throws IOException;
}
