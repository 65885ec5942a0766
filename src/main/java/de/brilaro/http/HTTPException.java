package de.brilaro.http;

import java.io.IOException;

/**
 * An HTTP exchange that did not give the expected answer (such as an unexpected status code).
 */
public class HTTPException extends IOException {
    public HTTPException(String message) {
        super(message);
    }
}
