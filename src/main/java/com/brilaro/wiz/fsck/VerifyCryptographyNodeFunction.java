/*
 * Adapts VerifyCryptography._lambda$loadNodes$0 to ExceptionalFunction. The constructor captures a
 * map, a pack reader, a node factory, a print-out, a file and five RefLong counters. apply passes
 * all of them, with its argument cast to NodeIndex.IndexEntry, to that static method and returns
 * its result.
 */
package com.brilaro.wiz.fsck;

import com.brilaro.wiz.node.FactoryNodes;
import com.brilaro.wiz.node.NodeIndex;
import com.brilaro.wiz.pack.PackFileReader;

import java.io.File;
import java.util.Map;

import std.ExceptionalFunction;
import std.RefLong;

public final class VerifyCryptographyNodeFunction implements ExceptionalFunction {
  public final Map map;
  public final PackFileReader reader;
  public final FactoryNodes nodes;
  public final Verifier.PrintOut out;
  public final File file;
  public final RefLong counter1;
  public final RefLong counter2;
  public final RefLong counter3;
  public final RefLong counter4;
  public final RefLong counter5;

  public VerifyCryptographyNodeFunction(Map map, PackFileReader reader, FactoryNodes nodes, Verifier.PrintOut out, File file, RefLong counter1, RefLong counter2, RefLong counter3, RefLong counter4, RefLong counter5) {
    this.map = map;
    this.reader = reader;
    this.nodes = nodes;
    this.out = out;
    this.file = file;
    this.counter1 = counter1;
    this.counter2 = counter2;
    this.counter3 = counter3;
    this.counter4 = counter4;
    this.counter5 = counter5;
  }

  @Override
  public final Object apply(Object entry) {
    try {
      // The argument must be a NodeIndex.IndexEntry. Any other type fails here with
      // ClassCastException, which is rethrown like every other throwable.
      return VerifyCryptography._lambda$loadNodes$0(this.map, this.reader, this.nodes, this.out, this.file, this.counter1, this.counter2, this.counter3, this.counter4, this.counter5, (NodeIndex.IndexEntry) entry);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /** Rethrows any throwable without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased, so the original throwable, checked or not, propagates unchanged.
    // The RuntimeException return type only lets callers write throw rethrow(...).
    throw (T) thrown;
  }
}
