/*
 * Stateless singleton Procedure that passes each value it receives to
 * VerifyPackLog._lambda$null$0.
 */
package com.brilaro.wiz.fsck;

import std.Procedure;

public final class VerifyPackLogProcedure implements Procedure {
  public static final VerifyPackLogProcedure INSTANCE = new VerifyPackLogProcedure();

  private VerifyPackLogProcedure() {
  }

  @Override
  public final void apply(Object value) {
    VerifyPackLog._lambda$null$0(value);
    throw null;
  }
}
