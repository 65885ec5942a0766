package com.brilaro.wiz.exception;

import com.brilaro.wiz.NodeType;
import com.brilaro.wiz.tree.TreeEntryType;

import java.io.IOException;

/**
 * A node or tree entry has another type than the one asked for.
 */
public class WrongNodeTypeException extends IOException {
    public WrongNodeTypeException(NodeType expected, NodeType actual) {
        super("expected " + expected + " but got " + actual);
    }

    public WrongNodeTypeException(TreeEntryType expected, TreeEntryType actual) {
        super("expected " + expected + " but got " + actual);
    }
}
