package com.brilaro.wiz.log;

import com.brilaro.wiz.Hash;
import com.brilaro.wiz.Options;

import java.io.IOException;

import std.Function;

/**
 * A PackLogger is responsible to guard changes in the pack file. The PackLogger creates a kind of transaction log.
 */
public interface PackLogger {

  void addPack(Hash packHash, long debugSize);

  void removePack(Hash packHash);

  void setHead(String headName, Hash commitHash);

  /**
   * The callback returns false to stop iterating.
   */
  void forEach(Options debug, Function<Boolean, LogEntry> func) throws IOException;

  /**
   * Must not be called more than once
   */
  void close();

  interface LogEntry {

  }

  interface LogEntryHead extends LogEntry {
    String getHead();

    Hash getCommitHash();
  }

  interface LogEntryPackAdd extends LogEntry {
    Hash getPackHash();

    long getSize();
  }

  interface LogEntryPackRemove extends LogEntry {
    Hash getPackHash();
  }
}
