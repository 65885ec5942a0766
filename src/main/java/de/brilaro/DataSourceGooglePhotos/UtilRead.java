/*
 * Builds authenticated GET requests and runs them, streaming a successful body into a
 * caller-supplied consumer. makeReadRequest copies every header from the client's makeHeaders onto
 * the request. executeReadRequest splits the outcome three ways. Transport errors come back as an
 * err result. A 200 response returns the consumer's result. Any other code is thrown as a
 * StatusException holding the code and body text, whose body ExceptionMapper.mapException can then
 * parse for a status.
 */
package de.brilaro.DataSourceGooglePhotos;

import de.brilaro.core.text.UtilText;
import de.brilaro.google.GoogleClient;
import de.brilaro.google.exceptions.StatusException;
import de.brilaro.googlephotos.PhotosClient;
import de.brilaro.httpclient.HTTPErr;
import de.brilaro.httpclient.HTTPRequest;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.HTTPResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import std.ExceptionalFunction;
import std.Result;
import std.datasource.DSErr;

public class UtilRead {

    public static HTTPRequest makeReadRequest(final PhotosClient client, final String url) {
        HTTPRequestBuilder b = new HTTPRequestBuilder();
        for (GoogleClient.Header header : client.makeHeaders()) {
            b.putHeader(header.key, header.value);
        }
        b.setURL(url);
        b.setMethod("GET");
        return b.prepare();
    }

    public static <Res> Result<Res, DSErr> executeReadRequest(final HTTPRequest request, final ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> consumer) throws StatusException {
        // Carries the code, the consumer's result or the error body out of the lambda, because the
        // body stream is usable only inside it.
        class InnerResult {
            int code;
            Result<Res, DSErr> res;
            String statusContent;
        }

        Result result = request.execute((res, inputStream) -> {
            InnerResult innerResult = new InnerResult();
            innerResult.code = res.getCode();
            if (innerResult.code != HttpURLConnection.HTTP_OK) {
                // The error body is read as text while the stream is still open, for later JSON
                // parsing of the status.
                innerResult.statusContent = UtilText.readUTF(inputStream);
            } else {
                innerResult.res = consumer.apply(inputStream);
            }

            return innerResult;
        });

        if (result.hasErr()) {
            return Result.err(DSErr.auto(((HTTPErr) result.getErr()).asException()));
        }
        InnerResult innerResult = (InnerResult) ((HTTPResponse) result.get()).getResponseContent().asNullable();
        // A consumer result is returned even when it is itself an err. Only a missing result falls
        // through to the throw, which then carries code 200 and no status content.
        if (innerResult != null && innerResult.res != null) {
            return innerResult.res;
        }
        throw new StatusException(innerResult.code, innerResult.statusContent, null);
    }
}
