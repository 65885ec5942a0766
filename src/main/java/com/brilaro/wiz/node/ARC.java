package com.brilaro.wiz.node;

import com.brilaro.wiz.Hash;
import com.brilaro.wiz.Node;
import com.brilaro.wiz.NodeReader;

import java.io.IOException;

/**
 * An adaptive cache storing nodes.
 */
public interface ARC {

  /**
   * Returns the node for the hash, from the cache if possible.
   */
  Node getNode(Hash hash, NodeReader nodeReader) throws IOException;

  /**
   * Offers a node for caching opportunities.
   */
  void offer(Node node);
}
