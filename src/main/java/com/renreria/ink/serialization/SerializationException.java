package com.renreria.ink.serialization;

import com.renreria.ink.WILLCheckedException;

/**
 * This exception is thrown whenever something is wrong in the serialization module. It is a Checked Exception provided by the WILL SDK.
 * 
 * @see WILLCheckedException
 * 
 */
public class SerializationException extends WILLCheckedException {

    private static final long serialVersionUID = 1L;

    /**
     * The message is handed to WILLCheckedException unchanged.
     */
    public SerializationException(String additionalData) {
        super(additionalData);
    }
}
