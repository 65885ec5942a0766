/*
 * Wraps a Tree as a node: onRead decodes it with Tree.read using the node's options, onWrite
 * delegates to Tree.write, and initTree sets it directly.
 */
package com.brilaro.wiz.node;

import com.brilaro.wiz.tree.Tree;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A {@link NodeTree} holds a serialized {@link Tree}.
 */
public final class NodeTree extends AbsNode {

    private Tree tree;

    NodeTree() {
        super();
    }

    void initTree(Tree tree) {
        this.tree = tree;
    }

    @Override
    protected void onWrite(DataOutput dataOutput) throws IOException {
        tree.write(dataOutput);
    }

    @Override
    protected void onRead(DataInput dataInput, int dataLength) throws IOException {
        tree = Tree.read(getOptions(), dataInput);
    }

    public Tree getTree() {
        // Throws IllegalStateException until initTree or onRead has supplied a tree.
        if (tree == null) {
            throw new IllegalStateException();
        }
        return tree;
    }
}
