package de.brilaro.httpclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import std.None;

/**
 * Collects a response body in memory; getBackingBuffer holds size() valid bytes.
 */
class BBuffer extends ByteArrayOutputStream implements HttpResponseStreamConsumer<None> {
    @Override
    public None onConsume(HTTPResponse<None> response, InputStream inputStream) throws IOException {
        InternalUtil.transfer(inputStream, this);
        return None.NIL;
    }

    byte[] getBackingBuffer() {
        return buf;
    }
}
