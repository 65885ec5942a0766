package com.brilaro.wiz.log;

import java.io.File;
import java.io.IOException;

/**
 * A factory to create PackLoggers.
 */
public interface PackLoggerFactory {

  /**
   * Each returned logger must be closed exactly once.
   */
  PackLogger createLogger(File folder) throws IOException;
}
