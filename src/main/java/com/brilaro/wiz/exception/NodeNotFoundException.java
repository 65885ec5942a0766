package com.brilaro.wiz.exception;

import com.brilaro.wiz.Hash;

import java.io.IOException;

/**
 * No pack holds a node of the hash.
 */
public class NodeNotFoundException extends IOException {
    public NodeNotFoundException(Hash hash) {
        super("node not found: " + hash);
    }

    public NodeNotFoundException(String message) {
        super(message);
    }
}
