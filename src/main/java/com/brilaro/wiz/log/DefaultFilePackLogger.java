/*
 * Appends pack-add, pack-remove and head-change records to one file opened as a RandomAccess, and
 * replays them in order through forEach. Each record is a type byte followed by a timestamp and
 * fields written by its entry class; the matching readAfterType reads that layout back after
 * forEach has consumed the type byte. Every method locks the single buffer, so writes and replays
 * never interleave. forEach leaves the position at the end so that later writes keep appending.
 * Write and close failures are logged, not thrown.
 */
package com.brilaro.wiz.log;

import com.brilaro.wiz.Hash;
import com.brilaro.wiz.Options;

import io.RandomAccess;
import io.Streams;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.slf4j.LoggerFactory;

import std.Function;
import std.Panic;

/**
 * Should be the only one writer to the file (single jvm process). Also it should only be read if no one writes to it.
 */
class DefaultFilePackLogger implements PackLogger {
  /**
   * Shared file handle. Its position marks where the next record goes, and it is also the lock for
   * every method.
   */
  private final RandomAccess buffer;

  public DefaultFilePackLogger(File file, Streams.OpenMode openMode) throws IOException {
    this.buffer = Streams.openRandomAccessFile(file, openMode);
    // Starts at the end of the file, so existing records are kept and new ones follow them.
    this.buffer.seek(0L, RandomAccess.Origin.SEEK_END);
  }

  public void addPack(Hash packHash, long debugSize) {
    synchronized (buffer) {
      MyLogEntryPackAdd entry = new MyLogEntryPackAdd(System.currentTimeMillis(), packHash, debugSize);
      try {
        // A failed write is only logged, so callers never learn that the record did not reach the
        // file.
        entry.write(buffer);
      } catch (IOException ex) {
        LoggerFactory.getLogger(getClass()).error("failed to log addPack", ex);
      }
    }
  }

  public void removePack(Hash packHash) {
    synchronized (buffer) {
      MyLogEntryPackRemove entry = new MyLogEntryPackRemove(System.currentTimeMillis(), packHash);
      try {
        entry.write(buffer);
      } catch (IOException ex) {
        LoggerFactory.getLogger(getClass()).error("failed to log removePack", ex);
      }
    }
  }

  @Override
  public void setHead(String headName, Hash commitHash) {
    synchronized (buffer) {
      MyLogEntryHead entry = new MyLogEntryHead(System.currentTimeMillis(), headName, commitHash);
      try {
        entry.write(buffer);
      } catch (IOException ex) {
        LoggerFactory.getLogger(getClass()).error("failed to log setHead", ex);
      }
    }
  }

  public void forEach(Options options, Function<Boolean, LogEntry> func) throws IOException {
    synchronized (buffer) {
      // Because every write appends, the current position is the end of the written data; it is
      // both the stop point for the replay and where writing resumes.
      long end = buffer.getPosition();
      try {
        buffer.setPosition(0L);
        // Loops until the position lands exactly on end. On an empty file end is 0, and nothing is
        // read.
        while (buffer.getPosition() != end) {
          boolean testReturn = false;
          byte logType = buffer.readByte();
          switch (logType) {
            case 1:
              testReturn = func.apply(MyLogEntryPackAdd.readAfterType
                      (options, buffer)).booleanValue();
              break;
            case 2:
              testReturn = func.apply(MyLogEntryPackRemove.readAfterType
                      (options, buffer)).booleanValue();
              break;
            case 3:
              testReturn = func.apply(MyLogEntryHead.readAfterType
                      (options, buffer)).booleanValue();
              break;
            default:
              // Any type byte other than 1, 2 or 3 aborts the replay with Panic, and the finally
              // block still restores the position.
              throw new Panic();
          }

          // A false result from func stops the replay early, leaving later records unread.
          if (!testReturn) {
            break;
          }
        }
      } finally {
        // The position must be restored even after an exception; otherwise the next addPack,
        // removePack or setHead would overwrite records from wherever reading stopped.
        buffer.setPosition(end);
      }
    }
  }

  @Override
  public void close() {
    synchronized (buffer) {
      try {
        buffer.close();
      } catch (IOException ex) {
        LoggerFactory.getLogger(getClass()).error("failed to close pack logger", ex);
      }
    }
  }

  private static final class MyLogEntryPackAdd implements PackLogger.LogEntryPackAdd {
    private final long timeMillis;
    private final Hash packHash;
    private final long size;

    MyLogEntryPackAdd(long timeMillis, Hash packHash, long size) {
      this.timeMillis = timeMillis;
      this.packHash = packHash;
      this.size = size;
    }

    public Hash getPackHash() {
      return packHash;
    }

    public long getSize() {
      return size;
    }

    /**
     * Builds the whole record in memory and hands it to the file in one write call: type 1, an
     * 8-byte time, the hash bytes and an 8-byte size. With a 20-byte hash that is 1 + 8 + 20 + 8 =
     * 37 bytes, which fits the 64-byte initial buffer.
     */
    void write(RandomAccess out) throws IOException {
      Streams.ByteArrayOutputStream baos = new Streams.ByteArrayOutputStream(64);
      DataOutputStream dos = new DataOutputStream(baos);
      dos.write(1);
      dos.writeLong(timeMillis);
      packHash.write(dos);
      dos.writeLong(size);
      dos.flush();
      out.write(baos.getBackingArray(), 0, baos.size());
    }

    static MyLogEntryPackAdd readAfterType(Options optioins, RandomAccess in) throws IOException {
      long timeMillis = in.readLong();
      // No hash length is stored, so exactly getHashAlgorithm().getSize() bytes are read. This
      // must equal what Hash.write emitted, or every following record is misread.
      byte[] hBuf = new byte[optioins.getHashAlgorithm().getSize()];
      in.readFully(hBuf);
      Hash packHashLocal = new Hash(hBuf);
      long size = in.readLong();
      return new MyLogEntryPackAdd(timeMillis, packHashLocal, size);
    }

    public String toString() {
      return (new Date(this.timeMillis)) + ": added pack " + packHash + " (" + size + " bytes)";
    }
  }

  private static final class MyLogEntryPackRemove implements PackLogger.LogEntryPackRemove {
    private final long timeMillis;
    private final Hash packHash;

    MyLogEntryPackRemove(long timeMillis, Hash packHash) {
      this.timeMillis = timeMillis;
      this.packHash = packHash;
    }

    @Override
    public Hash getPackHash() {
      return packHash;
    }

    void write(RandomAccess out) throws IOException {
      Streams.ByteArrayOutputStream baos = new Streams.ByteArrayOutputStream(64);
      DataOutputStream dos = new DataOutputStream(baos);
      dos.write(2);
      dos.writeLong(timeMillis);
      packHash.write(dos);
      dos.flush();
      out.write(baos.getBackingArray(), 0, baos.size());
    }

    static MyLogEntryPackRemove readAfterType(Options optioins, RandomAccess in) throws IOException {
      long timeMillis = in.readLong();
      byte[] hBuf = new byte[optioins.getHashAlgorithm().getSize()];
      in.readFully(hBuf);
      Hash packHashLocal = new Hash(hBuf);
      return new MyLogEntryPackRemove(timeMillis, packHashLocal);
    }

    public String toString() {
      return (new Date(this.timeMillis)) + ": removed pack " + packHash;
    }

  }

  private static final class MyLogEntryHead implements PackLogger.LogEntryHead {
    private final long timeMillis;
    private final String head;
    private final Hash commitHash;

    public MyLogEntryHead(long timeMillis, String head, Hash commitHash) {
      this.timeMillis = timeMillis;
      this.head = head;
      this.commitHash = commitHash;
    }

    public String getHead() {
      return head;
    }

    public Hash getCommitHash() {
      return commitHash;
    }

    void write(RandomAccess out) throws IOException {
      Streams.ByteArrayOutputStream baos = new Streams.ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      dos.write(3);
      dos.writeLong(timeMillis);
      // writeUTF puts a 2-byte length before the modified UTF-8 name, and readUTF relies on it. A
      // name over 65535 encoded bytes makes writeUTF throw UTFDataFormatException, which setHead
      // logs.
      dos.writeUTF(head);
      commitHash.write(dos);
      dos.flush();
      out.write(baos.getBackingArray(), 0, baos.size());
    }

    static MyLogEntryHead readAfterType(Options optioins, RandomAccess in) throws IOException {
      long timeMillis = in.readLong();
      String head = in.readUTF();
      byte[] hBuf = new byte[optioins.getHashAlgorithm().getSize()];
      in.readFully(hBuf);
      Hash commitHash = new Hash(hBuf);
      return new MyLogEntryHead(timeMillis, head, commitHash);
    }

    public String toString() {
      return (new Date(timeMillis)) + ": set head " + head + " to " + commitHash;
    }
  }
}
