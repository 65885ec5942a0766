/*
 * Builds node caches behind the ARC interface. createPartionedCache splits nodes by type between
 * two TypeAndBytesBoundARC instances, each with its own size budget. It wraps them in
 * TypeBoundArc, which routes lookups and offers by node type and falls back to the NodeReader.
 * Each bounded cache maps hashes to entries under a read-write lock and keeps a running total of
 * node sizes. When that total is over budget, it drops the least used entries before inserting.
 */
package com.brilaro.wiz.node;

import com.brilaro.wiz.Hash;
import com.brilaro.wiz.Node;
import com.brilaro.wiz.NodeReader;
import com.brilaro.wiz.NodeType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import std.Lang;

public final class ARCFactory {

  private static final ARC NULL_ARC = new NullARC();

  /**
   * Both capacities are counted in the units of Node.getSize. Commit, tree and hash-list nodes
   * share the first budget; blob and block nodes share the second.
   */
  public static ARC createPartionedCache(long acCapacity, long bcCapacity) {
    TypeAndBytesBoundARC typedPartAc = new TypeAndBytesBoundARC(
            acCapacity,
            NodeType.Commit, NodeType.Tree, NodeType.HashList
    );
    TypeAndBytesBoundARC typedPartBc = new TypeAndBytesBoundARC(
            bcCapacity,
            NodeType.Blob, NodeType.Block
    );
    return new TypeBoundArc(typedPartAc, typedPartBc);
  }

  private static class CacheEntry {
    private final Node node;
    private volatile long count;
    private volatile long lastUsedAt;

    CacheEntry(Node nd) {
      this.node = nd;
      this.lastUsedAt = System.currentTimeMillis();
    }

    /**
     * Every cache hit raises count and refreshes lastUsedAt, the two keys that eviction sorts by.
     */
    Node getNode() {
      count++;
      lastUsedAt = System.currentTimeMillis();
      return this.node;
    }
  }


  private static final class TypeAndBytesBoundARC implements ARC {
    private final long capacityMax;
    private final ReentrantReadWriteLock lock;
    private final Map<Hash, CacheEntry> lockupMap;
    private final NodeType[] allowedTypes;
    private long capacityCurrent;


    private TypeAndBytesBoundARC(long capacityMax, NodeType... allowedTypes) {
      this.capacityMax = capacityMax;
      this.lock = new ReentrantReadWriteLock();
      // A TreeMap with no comparator needs Hash keys to be Comparable.
      this.lockupMap = new TreeMap<>();
      this.allowedTypes = allowedTypes;
    }

    /**
     * Returns the node from the cache or reads it; returns null if the node type is not cached here.
     */
    @Override
    public Node getNode(Hash hash, NodeReader nodeReader) throws IOException {
      // first check for a possible cache hit
      lock.readLock().lock();
      try {
        CacheEntry cacheEntry = lockupMap.get(hash);
        if (cacheEntry != null) {
          return cacheEntry.getNode();
        }
      } finally {
        lock.readLock().unlock();
      }

      // On a miss, a type this instance does not hold yields null, so TypeBoundArc can try the
      // next instance. The type is checked before the node is read.
      if (!allowed(nodeReader.getType(hash))) {
        return null;
      }

      Node ret = nodeReader.readNode(hash);
      if (ret != null) {
        lock.readLock().lock();
        try {
          // Another thread may have cached the same hash while this one read it outside the lock.
          // In that case the fresh copy is returned and not inserted.
          if (lockupMap.containsKey(ret.getHash())) {
            return ret;
          }

        } finally {
          lock.readLock().unlock();
        }
        insertNode(ret);
      }

      return ret;
    }

    private boolean allowed(NodeType nodeType) {
      for (NodeType it : allowedTypes) {
        if (it == nodeType) {
          return true;
        }
      }

      return false;
    }

    private void insertNode(Node node) {
      // A node bigger than the whole budget is never cached.
      if (node.getSize() > capacityMax) {
        return;
      }

      // second try for cache put or maybe replace
      lock.writeLock().lock();
      try {
        if (lockupMap.containsKey(node.getHash())) {
          return;
        }

        // check if need to release, defrag and make space
        if (capacityCurrent > capacityMax) {
          // defrag necessary
          List<CacheEntry> ls = new ArrayList<>(lockupMap.values());
          Collections.sort(ls, (a, b) -> {
            // more to less, less to end
            int cr = Lang.compare(b.count, a.count);
            if (cr == 0) {
              // more recently used comes first
              return Lang.compare(b.lastUsedAt, a.lastUsedAt);
            }
            return cr;
          });

          // availability must be under 70% before additional insert
          long dropCapacity = (long) (capacityMax * 0.7f);
          while (capacityCurrent > dropCapacity && !ls.isEmpty()) {
            // The list is sorted by count descending, then newest first. Taking from the end
            // therefore removes the least used entries, and among equal counts the oldest.
            CacheEntry entry = ls.remove(ls.size() - 1);
            lockupMap.remove(entry.node.getHash());
            capacityCurrent -= entry.node.getSize();
          }
        }

        CacheEntry cacheEntry = new CacheEntry(node);
        lockupMap.put(node.getHash(), cacheEntry);
        capacityCurrent += node.getSize();

      } finally {
        lock.writeLock().unlock();
      }
    }

    /**
     * Makes the node available for the cache.
     */
    @Override
    public void offer(Node nd) {
      if (!allowed(nd.getType())) {
        return;
      }

      Hash hash = nd.getHash();
      CacheEntry cacheEntry;
      lock.readLock().lock();
      try {
        cacheEntry = lockupMap.get(hash);
      } finally {
        lock.readLock().unlock();
      }

      if (cacheEntry != null) {
        return;
      }

      insertNode(nd);
    }
  }

  private static final class TypeBoundArc implements ARC {
    private final HashMap<NodeType, ARC> caches;
    private final ARC[] instances;

    private TypeBoundArc(TypeAndBytesBoundARC... instances) {
      this.instances = instances;
      this.caches = new HashMap<>();

      // Each node type maps to the instance that allows it; a type listed by two instances goes to
      // the later one.
      for (TypeAndBytesBoundARC arc : instances) {
        for (NodeType nt : arc.allowedTypes) {
          caches.put(nt, arc);
        }
      }
    }

    @Override
    public Node getNode(Hash hash, NodeReader in) throws IOException {
      for (ARC inst : instances) {
        Node node = inst.getNode(hash,in);
        if (node != null) {
          return node;
        }
      }

      // Reached when no instance holds the type, or when readNode gave null. The node is then read
      // directly and not cached.
      return in.readNode(hash);
    }

    @Override
    public void offer(Node nd) {
      // Nodes whose type has no instance are dropped.
      ARC arc = caches.get(nd.getType());
      if (arc != null) {
        arc.offer(nd);
      }
    }
  }
  
  private static final class NullARC implements ARC {

    @Override
    public Node getNode(Hash hash, NodeReader in) throws IOException {
      // Reads every node straight from the reader; nothing is kept.
      return in.readNode(hash);
    }

    @Override
    public void offer(Node nd) {

    }
  }
}
