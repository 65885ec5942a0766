/*
 * Supplies PackLoggerFactory implementations. createDefault returns one that writes to a file
 * through DefaultFilePackLogger, and MyEmptyFactory returns one whose logger ignores every call.
 */
package com.brilaro.wiz.log;

import com.brilaro.wiz.Hash;
import com.brilaro.wiz.Options;

import io.Streams;

import java.io.File;
import java.io.IOException;

import std.Function;

public class LogFactory {
  private static final MyEmptyFactory NONE = new MyEmptyFactory();

  /** return a factory creating pack loggers which write to a file */
  public static PackLoggerFactory createDefault() {
    return new MyDefaultFactory();
  }

  private static final class NoOpLogger implements PackLogger {
    @Override
    public void addPack(Hash packHash, long debugSize) {
    }

    @Override
    public void removePack(Hash packHash) {
    }

    @Override
    public void setHead(String headName, Hash commitHash) {
    }

    @Override
    public void forEach(Options options, Function<Boolean, LogEntry> func) throws IOException {
    }

    @Override
    public void close() {
    }
  }

  private static final class MyEmptyFactory implements PackLoggerFactory {

    private static final NoOpLogger NONE = new NoOpLogger();

    @Override
    public PackLogger createLogger(File folder) throws IOException {
      // The same stateless instance is returned for every folder, and its close does nothing, so
      // repeated closes have no effect.
      return NONE;
    }
  }

  private static final class MyDefaultFactory implements PackLoggerFactory {

    @Override
    public PackLogger createLogger(File folder) throws IOException {
      // The given File is itself opened in RWU mode as the log file; no file is created inside it.
      return new DefaultFilePackLogger(folder, Streams.OpenMode.RWU);
    }
  }
}
