/*
 * Moves bytes between files and streams and opens random-access views of a file, with the backing
 * chosen by an OpenMode. readFile and writeFile open a stream, hand it to a caller-supplied
 * function and close it afterwards. The syncing writeFile writes into a temporary file and swaps
 * it in by renames. openRandomAccessFile returns one of four RandomAccess backings: a plain
 * RandomAccessFile pass-through, a wrapper that retries interrupted calls and holds the
 * interruption until handleInterrupt, a whole-file in-memory array written back on sync or close,
 * or a memory mapping of the file. The stream wrappers count bytes or feed a digest alongside a
 * delegate stream.
 */
package io;

import java.io.DataOutput;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.slf4j.LoggerFactory;

import std.ByteArray;
import std.ExceptionalFunction;
import std.HashCalculator;
import std.Lang;
import std.None;
import std.Panic;

public class Streams {
    /**
     * Swallows any failure from close, so the error paths in writeFile can clean up without the
     * original exception being replaced.
     */
    private static void safeClose(OutputStream stream) {
        try {
            stream.close();
        } catch (Exception ignored) {}
    }

    /**
     * The stream is closed whether op returns or throws; if op throws and close also throws,
     * close's exception is the one that propagates.
     */
    public static <R> R readFile(File file, ExceptionalFunction<R, InputStream, IOException> op)
    throws IOException {
        FileInputStream input;
        input = new FileInputStream(file);
        try {
            return op.apply(input);
        } finally {
            input.close();
        }
    }

    /**
     * Defaults to the synced copy-and-rename path, with the temporary files in the target's own
     * parent directory so that every rename stays within one directory. For a bare file name with
     * no parent, getParentFile is null and the temporary files resolve against the working
     * directory.
     */
    public static <R> R writeFile(File file, ExceptionalFunction<R, OutputStream, IOException> op)
    throws IOException {
        return writeFile(file, file.getParentFile(), true, op);
    }

    /**
     * Writes len bytes of buffer starting at file offset 0. Mode "rw" does not truncate, so if an
     * older file was longer, its bytes past len remain.
     */
    public static void writeFile(File file, byte[] buffer, int off, int len, boolean fsync)
    throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        try {
            raf.write(buffer, off, len);
        } finally {
            // This runs in finally, so the sync is attempted even when the write threw. If sync
            // fails, the file is closed here and that failure is rethrown, so the close below is
            // not reached.
            if (fsync)
                try {
                    raf.getFD().sync();
                } catch (Throwable t) {
                    raf.close();
                    throw t;
                }
            raf.close();
        }
    }

    /**
     * With fsync, op writes into a randomly named file in cowDir, which is synced and closed. The
     * current target is then renamed to a second random name, the new file is renamed onto the
     * target, and the backup is deleted. Without fsync, op writes straight into file, which
     * FileOutputStream truncates first, so a failing op leaves partial content.
     */
    public static <R> R writeFile(File file, File cowDir, boolean fsync,
        ExceptionalFunction<R, OutputStream, IOException> op)
    throws IOException {
        FileOutputStream output;
        if (fsync) {
            File cowFile = new File(cowDir, UUID.randomUUID().toString());
            File cowBackupFile = new File(cowDir, UUID.randomUUID().toString());
            output = new FileOutputStream(cowFile);
            // handle stays true only when op and the sync both succeed. The finally then closes
            // normally, and a failing close propagates. On IOException or RuntimeException, the
            // catch has already closed quietly and deleted the temporary file, so the finally must
            // not close again.
            boolean handle = true;
            R value;
            try {
                value = op.apply(output);
                output.getFD().sync();
            } catch (IOException e) {
                safeClose(output);
                cowFile.delete();
                handle = false;
                throw e;
            } catch (RuntimeException e) {
                safeClose(output);
                cowFile.delete();
                handle = false;
                throw e;
            } finally {
                if (handle)
                    output.close();
            }

            // The result is ignored. When the target does not exist yet, this rename fails and the
            // next rename simply moves the new file into place.
            file.renameTo(cowBackupFile);
            // If the new file cannot take the target's name, the backup is moved back under that
            // name and the temporary file is removed before failing, so the previous content is
            // what remains.
            if (!cowFile.renameTo(file)) {
                cowBackupFile.renameTo(file);
                cowFile.delete();
                throw new IOException("failed to complete COW: " + cowFile + "->" + file);
            }
            // Reached only after the new content is in place, so deleting the backup cannot lose
            // the current version.
            cowBackupFile.delete();

            return value;
        } else {
            output = new FileOutputStream(file);
            try {
                return op.apply(output);
            } finally {
                output.close();
            }
        }
    }

    /**
     * Converts the checked NoSuchAlgorithmException into an unchecked Panic, so callers do not
     * have to handle it.
     */
    public static HashingOutputStream createHashingOutputStream(HashCalculator.HashAlgorithm algorithm,
        OutputStream output) {
        try {
            return new HashingOutputStream(algorithm.getAlgorithmName(), output);
        } catch (NoSuchAlgorithmException e) {
            throw new Panic(e);
        }
    }

    /**
     * Sizes the first buffer from available(), or 65536 when it reports 0 or less. If the stream
     * then fills that buffer exactly, the backing array is returned without a copy. For example,
     * available() of 100 followed by exactly 100 bytes returns the 100-byte array itself. A 101st
     * byte makes the buffer grow past the content, so toByteArray trims a copy. An empty stream
     * yields an empty array.
     */
    public static byte[] readFully(InputStream stream)
    throws IOException {
        int n = stream.available();
        ByteArrayOutputStream output = new ByteArrayOutputStream(n <= 0 ? 65536 : n);
        transfer(stream, output);
        if (output.size() == output.getBackingArray().length)
            return output.getBackingArray();
        return output.toByteArray();
    }

    public static long transfer(InputStream input, OutputStream output)
    throws IOException {
        // Allocates a fresh 32 KiB scratch buffer per call.
        return transfer(input, output, new byte[32768]);
    }

    /**
     * Copies until read returns -1 and returns the total copied. Neither stream is closed or
     * flushed. The buffer argument lets a caller reuse one scratch array across transfers.
     */
    public static long transfer(InputStream input, OutputStream output, byte[] buffer)
    throws IOException {
        long bytes = 0L;
        int n;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            bytes += n;
        }

        return bytes;
    }

    /**
     * Exposes the protected buf so that readFully can hand it out without copying. Only the first
     * size() bytes are content; the rest is spare capacity.
     */
    public static class ByteArrayOutputStream
    extends java.io.ByteArrayOutputStream {
        /**
         * Adopts the given array as storage with count at 0, so writes overwrite it from the
         * start. The inherited growth logic replaces it with a larger array once it is full.
         */
        public ByteArrayOutputStream(byte[] buffer) {
            super(0);
            this.buf = buffer;
        }

        public ByteArrayOutputStream() {
            super();
        }

        public ByteArrayOutputStream(int size) {
            super(size);
        }

        public byte[] getBackingArray() {
            return buf;
        }
    }

    /**
     * Holds the entire file in a RandomAccessArray buffer. Edits reach disk only through writeOut,
     * which runs from sync, close or finalization. writeOut rewrites the whole file through the
     * synced copy-and-rename writeFile.
     */
    private static class FileBackedRandomAccessArray
    extends RandomAccessArray {
        private final File file;
        /**
         * Set by a successful close. After that, sync and writeOut refuse to run.
         */
        private boolean closed;

        private FileBackedRandomAccessArray(File file, byte[] buffer, int size) {
            super(buffer, size);
            this.file = file;
        }

        public static FileBackedRandomAccessArray open(File file)
        throws IOException {
            int size = Lang.castInt(file.length());
            if (size > 0) {
                // Reserves half again as much as the content, with a floor of 8192, so the array
                // can grow before reallocating. For example, a 10000-byte file gets 15000 bytes
                // and a 4000-byte file gets 8192.
                byte[] buffer = new byte[Math.max(size / 2 + size, 8192)];
                FileInputStream input = new FileInputStream(file);
                try {
                    int off = 0, n;
                    // A single read may return fewer bytes than asked, so reading continues until
                    // size bytes have arrived or read reports no more.
                    while (off < size && (n = input.read(buffer, off, size - off)) > 0)
                        off += n;
                } finally {
                    input.close();
                }

                return new FileBackedRandomAccessArray(file, buffer, size);
            }

            // File.length is 0 for an empty or missing file, so this starts with an empty
            // 8192-byte buffer. The file itself is not written until writeOut runs.
            return new FileBackedRandomAccessArray(file, new byte[8192], 0);
        }

        /**
         * The superclass sync runs first. Only when the changed flag is set is the buffer written
         * out and Files.fsync applied to the file. The flag is cleared only after both succeed, so
         * a failure leaves the changes pending for the next sync or close.
         */
        @Override
        public void sync()
        throws IOException {
            if (closed)
                throw new IOException("already closed");

            super.sync();
            if (isChanged()) {
                writeOut();
                Files.fsync(file);
                setChangedFlag(false);
            }
        }

        /**
         * Writes pending changes without the extra Files.fsync that sync performs. closed is set
         * only after writeOut succeeds, so a failed close leaves the object open and the data
         * still pending.
         */
        @Override
        public void close()
        throws IOException {
            super.close();
            if (isChanged()) {
                writeOut();
                setChangedFlag(false);
            }

            closed = true;
        }

        /**
         * Writes the first getBufferSize() bytes, not the spare capacity, through the
         * copy-and-rename path. The file is therefore replaced as a whole, and a failure leaves
         * the previous file in place.
         */
        private void writeOut()
        throws IOException {
            if (closed)
                throw new IOException("already closed");

            writeFile(file, output -> {
                output.write(getBuffer(), 0, getBufferSize());
                return None.NIL;
            });
        }

        /**
         * A last-chance write-out with a warning when changes were never flushed. Any exception
         * thrown from a finalizer is ignored by the JVM, so a failure here is lost apart from the
         * log line.
         */
        @Override
        protected void finalize()
        throws Throwable {
            try {
                if (isChanged()) {
                    LoggerFactory.getLogger(getClass()).warn("please close properly, otherwise data loss may occur");
                    writeOut();
                }
            } finally {
                super.finalize();
            }
        }
    }

    /**
     * Works directly on a memory mapping of the file, so edits land in the mapped pages. sync
     * forces the channel, and close trims the file back to the logical size.
     */
    private static class MemoryMappedRandomAccessByteBuffer
    extends RandomAccessByteBuffer {
        private final File file;
        private final FileChannel channel;
        private boolean closed;

        private MemoryMappedRandomAccessByteBuffer(File file, FileChannel channel, ByteBufferReallocator reallocator, ByteBuffer buffer) {
            super(reallocator, buffer);
            this.file = file;
            this.channel = channel;
        }

        /**
         * Mapping a READ_WRITE region larger than the file extends the file. Opening therefore
         * grows the file on disk at once to 1.5 times its size, or at least 8192 bytes. The buffer
         * limit marks the logical size.
         */
        public static MemoryMappedRandomAccessByteBuffer open(File file, FileChannel.MapMode mode)
        throws IOException {
            int size = Lang.castInt(file.length());
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            // When the current mapping's capacity is strictly larger than requested, only the
            // limit is lowered and the same buffer is returned. Otherwise a new region of
            // newCapacity bytes is mapped from offset 0. That region covers the same file bytes,
            // so the content carries over and only the position needs copying. An 8192-byte
            // mapping asked for exactly 8192 therefore gets remapped.
            ByteBufferReallocator reallocator = (buffer, newCapacity) -> {
                if (buffer.capacity() > newCapacity) {
                    buffer.limit(newCapacity);
                    return buffer;
                }

                ByteBuffer newBuffer = raf.getChannel().map(mode, 0, newCapacity);
                newBuffer.position(buffer.position());
                return newBuffer;
            };
            if (size > 0) {
                ByteBuffer buffer = raf.getChannel().map(mode, 0, Math.max(size / 2 + size, 8192));
                buffer.limit(size);
                return new MemoryMappedRandomAccessByteBuffer(file, raf.getChannel(), reallocator, buffer);
            }

            ByteBuffer buffer = raf.getChannel().map(mode, 0, 8192);
            buffer.limit(0);
            return new MemoryMappedRandomAccessByteBuffer(file, raf.getChannel(), reallocator, buffer);
        }

        /**
         * force(true) flushes both file content and metadata. It is skipped when nothing changed
         * since the last sync.
         */
        @Override
        public void sync()
        throws IOException {
            if (closed)
                throw new IOException("already closed");

            super.sync();
            if (isChanged()) {
                channel.force(true);
                setChangedFlag(false);
            }
        }

        /**
         * The channel is truncated to the logical size only when something changed, which removes
         * the growth left by mapping. It is closed in every case.
         */
        @Override
        public void close()
        throws IOException {
            super.close();
            if (isChanged()) {
                setChangedFlag(false);
                channel.truncate(getBufferSize());
            }
            channel.close();

            closed = true;
        }

        /**
         * Only logs. It does not force or truncate the channel, so file growth left by mapping
         * stays on disk.
         */
        @Override
        protected void finalize()
        throws Throwable {
            try {
                if (isChanged())
                    LoggerFactory.getLogger(getClass()).warn("please close properly, otherwise data loss may occur");
            } finally {
                super.finalize();
            }
        }
    }

    /**
     * Before each delegate call, the file pointer is recorded. If the call throws
     * InterruptedIOException, the exception is stashed, the pointer is restored and the same call
     * is retried recursively, so a partly done operation restarts from its original position. The
     * caller learns of the interruption only through handleInterrupt. getPosition, setPosition,
     * sync and close do not record the pointer first, so after an interruption they seek back to
     * the position recorded by the last call that did.
     */
    private static class UninteruptibleRandomAccessOnRAF
    implements RandomAccessUninterruptible {
        /**
         * The first interruption not yet reported; later ones are attached to it as suppressed
         * exceptions.
         */
        private InterruptedIOException mException;
        private final RandomAccessFile mDelegate;
        private long mPos;

        public UninteruptibleRandomAccessOnRAF(RandomAccessFile delegate) {
            mDelegate = delegate;
        }

        /**
         * If the seek back fails, its IOException propagates and the retry does not happen.
         */
        private void noteInterrupt(InterruptedIOException e)
        throws IOException {
            InterruptedIOException ex = mException;
            if (ex == null) mException = e; else ex.addSuppressed(e);
            mDelegate.seek(mPos);
        }

        private void capturePosition()
        throws IOException {
            mPos = mDelegate.getFilePointer();
        }

        @Override
        public void truncate(long size)
        throws IOException {
            try {
                // Captured because truncating below the current pointer moves the pointer to the
                // new size. The retry must start from the old position.
                capturePosition();
                mDelegate.getChannel().truncate(size);
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                truncate(size);
            }
        }

        @Override
        public long getPosition()
        throws IOException {
            try {
                return mDelegate.getFilePointer();
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                return getPosition();
            }
        }

        @Override
        public void setPosition(long position)
        throws IOException {
            try {
                mDelegate.seek(position);
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                setPosition(position);
            }
        }

        @Override
        public String readUTF()
        throws IOException {
            try {
                capturePosition();
                return mDelegate.readUTF();
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                return readUTF();
            }
        }

        @Override
        public void sync()
        throws IOException {
            try {
                mDelegate.getFD().sync();
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                sync();
            }
        }

        @Override
        public void close()
        throws IOException {
            try {
                mDelegate.close();
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                close();
            }
        }

        @Override
        public int skipBytes(int n)
        throws IOException {
            try {
                capturePosition();
                return mDelegate.skipBytes(n);
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                return skipBytes(n);
            }
        }

        @Override
        public void write(byte[] bytes)
        throws IOException {
            try {
                capturePosition();
                mDelegate.write(bytes);
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                write(bytes);
            }
        }

        @Override
        public void write(byte[] bytes, int off, int len)
        throws IOException {
            try {
                capturePosition();
                mDelegate.write(bytes, off, len);
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                write(bytes, off, len);
            }
        }

        @Override
        public void write(int b)
        throws IOException {
            try {
                capturePosition();
                mDelegate.write(b);
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                write(b);
            }

        }

        @Override
        public void writeBoolean(boolean v)
        throws IOException {
            try {
                capturePosition();
                mDelegate.writeBoolean(v);
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                writeBoolean(v);
            }
        }

        @Override
        public void writeByte(int v)
        throws IOException {
            try {
                capturePosition();
                mDelegate.writeByte(v);
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                writeByte(v);
            }
        }

        @Override
        public void writeBytes(String s)
        throws IOException {
            try {
                capturePosition();
                mDelegate.writeBytes(s);
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                writeBytes(s);
            }
        }

        @Override
        public void writeChar(int v)
        throws IOException {
            try {
                capturePosition();
                mDelegate.writeChar(v);
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                writeChar(v);
            }
        }

        @Override
        public void writeChars(String s)
        throws IOException {
            try {
                capturePosition();
                mDelegate.writeChars(s);
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                writeChars(s);
            }
        }

        @Override
        public void writeDouble(double v)
        throws IOException {
            try {
                capturePosition();
                mDelegate.writeDouble(v);
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                writeDouble(v);
            }
        }

        @Override
        public void writeFloat(float v)
        throws IOException {
            try {
                capturePosition();
                mDelegate.writeFloat(v);
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                writeFloat(v);
            }
        }

        @Override
        public void writeInt(int v)
        throws IOException {
            try {
                capturePosition();
                mDelegate.writeInt(v);
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                writeInt(v);
            }
        }

        @Override
        public void writeLong(long v)
        throws IOException {
            try {
                capturePosition();
                mDelegate.writeLong(v);
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                writeLong(v);
            }
        }

        @Override
        public void writeShort(int v)
        throws IOException {
            try {
                capturePosition();
                mDelegate.writeShort(v);
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                writeShort(v);
            }
        }

        @Override
        public void writeUTF(String s)
        throws IOException {
            try {
                capturePosition();
                mDelegate.writeUTF(s);
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                writeUTF(s);
            }
        }

        @Override
        public boolean readBoolean()
        throws IOException {
            try {
                capturePosition();
                return mDelegate.readBoolean();
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                return readBoolean();
            }
        }

        @Override
        public byte readByte()
        throws IOException {
            try {
                capturePosition();
                return mDelegate.readByte();
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                return readByte();
            }
        }

        @Override
        public char readChar()
        throws IOException {
            try {
                capturePosition();
                return mDelegate.readChar();
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                return readChar();
            }
        }

        @Override
        public double readDouble()
        throws IOException {
            try {
                capturePosition();
                return mDelegate.readDouble();
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                return readDouble();
            }
        }

        @Override
        public float readFloat()
        throws IOException {
            try {
                capturePosition();
                return mDelegate.readFloat();
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                return readFloat();
            }
        }

        @Override
        public void readFully(byte[] b)
        throws IOException {
            try {
                capturePosition();
                mDelegate.readFully(b);
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                readFully(b);
            }
        }

        @Override
        public void readFully(byte[] b, int off, int len)
        throws IOException {
            try {
                capturePosition();
                mDelegate.readFully(b, off, len);
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                readFully(b, off, len);
            }
        }

        @Override
        public int readInt()
        throws IOException {
            try {
                capturePosition();
                return mDelegate.readInt();
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                return readInt();
            }
        }

        @Override
        public String readLine()
        throws IOException {
            try {
                capturePosition();
                return mDelegate.readLine();
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                return readLine();
            }
        }

        @Override
        public long readLong()
        throws IOException {
            try {
                capturePosition();
                return mDelegate.readLong();
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                return readLong();
            }
        }

        @Override
        public short readShort()
        throws IOException {
            try {
                capturePosition();
                return mDelegate.readShort();
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                return readShort();
            }
        }

        @Override
        public int readUnsignedByte()
        throws IOException {
            try {
                capturePosition();
                return mDelegate.readUnsignedByte();
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                return readUnsignedByte();
            }
        }

        @Override
        public int readUnsignedShort()
        throws IOException {
            try {
                capturePosition();
                return mDelegate.readUnsignedShort();
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                return readUnsignedShort();
            }
        }

        /**
         * SEEK_CUR adds to the current pointer, and SEEK_END adds to the file length, so a
         * negative offset counts back. For example, with a length of 100, seek(-10, SEEK_END)
         * lands at 90. The inner getPosition and setPosition calls retry on their own, so the
         * outer catch mainly covers length().
         */
        @Override
        public void seek(long position, Origin origin)
        throws IOException {
            try {
                capturePosition();
                switch (origin) {
                    case SEEK_SET:
                        setPosition(position);
                        break;
                    case SEEK_CUR:
                        setPosition(getPosition() + position);
                        break;
                    case SEEK_END:
                        setPosition(mDelegate.length() + position);
                        break;
                    default:
                        throw new Panic();
                }
            } catch (InterruptedIOException e) {
                noteInterrupt(e);
                seek(position, origin);
            }
        }

        /**
         * Reports the stashed interruption once and clears it, so a second call with no new
         * interruption returns normally. Although InterruptedException is declared, only the
         * stashed InterruptedIOException is ever thrown here.
         */
        @Override
        public void handleInterrupt()
        throws InterruptedException, InterruptedIOException {
            InterruptedIOException ex = mException;
            mException = null;
            if (ex != null)
                throw ex;
        }
    }

    /**
     * Forwards each call straight to the RandomAccessFile, and exceptions, including
     * InterruptedIOException, propagate unchanged.
     */
    private static class RandomAccessOnRAF
    implements RandomAccess {
        private final RandomAccessFile mDelegate;

        public RandomAccessOnRAF(RandomAccessFile delegate) {
            mDelegate = delegate;
        }

        @Override
        public void truncate(long size)
        throws IOException {
            mDelegate.getChannel().truncate(size);
        }

        @Override
        public long getPosition()
        throws IOException {
            return mDelegate.getFilePointer();
        }

        @Override
        public void setPosition(long position)
        throws IOException {
            mDelegate.seek(position);
        }

        @Override
        public String readUTF()
        throws IOException {
            return mDelegate.readUTF();
        }

        @Override
        public void sync()
        throws IOException {
            mDelegate.getFD().sync();
        }

        @Override
        public void close()
        throws IOException {
            mDelegate.close();
        }

        @Override
        public int skipBytes(int n)
        throws IOException {
            return mDelegate.skipBytes(n);
        }

        @Override
        public void write(byte[] bytes)
        throws IOException {
            mDelegate.write(bytes);
        }

        @Override
        public void write(byte[] bytes, int off, int len)
        throws IOException {
            mDelegate.write(bytes, off, len);
        }

        @Override
        public void write(int b)
        throws IOException {
            mDelegate.write(b);
        }

        @Override
        public void writeBoolean(boolean v)
        throws IOException {
            mDelegate.writeBoolean(v);
        }

        @Override
        public void writeByte(int v)
        throws IOException {
            mDelegate.writeByte(v);
        }

        @Override
        public void writeBytes(String s)
        throws IOException {
            mDelegate.writeBytes(s);
        }

        @Override
        public void writeChar(int v)
        throws IOException {
            mDelegate.writeChar(v);
        }

        @Override
        public void writeChars(String s)
        throws IOException {
            mDelegate.writeChars(s);
        }

        @Override
        public void writeDouble(double v)
        throws IOException {
            mDelegate.writeDouble(v);
        }

        @Override
        public void writeFloat(float v)
        throws IOException {
            mDelegate.writeFloat(v);
        }

        @Override
        public void writeInt(int v)
        throws IOException {
            mDelegate.writeInt(v);
        }

        @Override
        public void writeLong(long v)
        throws IOException {
            mDelegate.writeLong(v);
        }

        @Override
        public void writeShort(int v)
        throws IOException {
            mDelegate.writeShort(v);
        }

        @Override
        public void writeUTF(String s)
        throws IOException {
            mDelegate.writeUTF(s);
        }

        @Override
        public boolean readBoolean()
        throws IOException {
            return mDelegate.readBoolean();
        }

        @Override
        public byte readByte()
        throws IOException {
            return mDelegate.readByte();
        }

        @Override
        public char readChar()
        throws IOException {
            return mDelegate.readChar();
        }

        @Override
        public double readDouble()
        throws IOException {
            return mDelegate.readDouble();
        }

        @Override
        public float readFloat()
        throws IOException {
            return mDelegate.readFloat();
        }

        @Override
        public void readFully(byte[] b)
        throws IOException {
            mDelegate.readFully(b);
        }

        @Override
        public void readFully(byte[] b, int off, int len)
        throws IOException {
            mDelegate.readFully(b, off, len);
        }

        @Override
        public int readInt()
        throws IOException {
            return mDelegate.readInt();
        }

        @Override
        public String readLine()
        throws IOException {
            return mDelegate.readLine();
        }

        @Override
        public long readLong()
        throws IOException {
            return mDelegate.readLong();
        }

        @Override
        public short readShort()
        throws IOException {
            return mDelegate.readShort();
        }

        @Override
        public int readUnsignedByte()
        throws IOException {
            return mDelegate.readUnsignedByte();
        }

        @Override
        public int readUnsignedShort()
        throws IOException {
            return mDelegate.readUnsignedShort();
        }

        /**
         * Same offset arithmetic as the uninterruptible variant: SEEK_END with -10 on a 100-byte
         * file lands at 90.
         */
        @Override
        public void seek(long position, Origin origin)
        throws IOException {
            switch (origin) {
                case SEEK_SET:
                    setPosition(position);
                    break;
                case SEEK_CUR:
                    setPosition(getPosition() + position);
                    break;
                case SEEK_END:
                    setPosition(mDelegate.length() + position);
                    break;
                default:
                    throw new Panic();
            }
        }
    }

    /**
     * Writes to the delegate first and feeds the digest only when that write succeeds, so bytes
     * the delegate rejected are not hashed. Once finish has run, every write throws. close and
     * flush pass through without finishing the digest.
     */
    public static class HashingOutputStream
    extends OutputStream {
        private final OutputStream mDelegate;
        private final MessageDigest mDigest;
        private String mHashString;
        private byte[] mHashBytes;
        private boolean mFinished;
        private long mHashedBytes;

        public HashingOutputStream(String algorithm, OutputStream delegate)
        throws NoSuchAlgorithmException {
            mDelegate = delegate;
            mDigest = MessageDigest.getInstance(algorithm);
        }

        @Override
        public void close()
        throws IOException {
            mDelegate.close();
        }

        @Override
        public void flush()
        throws IOException {
            mDelegate.flush();
        }

        @Override
        public void write(byte[] bytes)
        throws IOException {
            if (mFinished)
                throw new IOException("already finished");

            mDelegate.write(bytes);
            mDigest.update(bytes);
            mHashedBytes += bytes.length;
        }

        @Override
        public void write(byte[] bytes, int off, int len)
        throws IOException {
            if (mFinished)
                throw new IOException("already finished");

            mDelegate.write(bytes, off, len);
            mDigest.update(bytes, off, len);
            mHashedBytes += len;
        }

        @Override
        public void write(int n)
        throws IOException {
            if (mFinished)
                throw new IOException("already finished");

            mDelegate.write(n);
            //noinspection NumericCastThatLosesPrecision
            mDigest.update((byte)n);
            mHashedBytes += 1;
        }

        /**
         * MessageDigest.digest resets the digest, so a second finish would hash nothing. The flag
         * turns that into a Panic instead. finish neither flushes nor closes the delegate.
         */
        public void finish() {
            if (mFinished)
                throw new Panic("already finished");

            mHashString = getHashSumFromDigest(mHashBytes = mDigest.digest());
            mFinished = true;
        }

        public String getHashString() {
            if (!mFinished)
                throw new Panic("not yet finished");

            return mHashString;
        }

        /**
         * Emits two lowercase hex digits per byte, padding single digits with a zero. For example,
         * 0x0A gives "0a" and -1 masks to 255, giving "ff". The result is twice the digest length.
         */
        private static String getHashSumFromDigest(byte[] digest) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                String h = Integer.toHexString(digest[i] & 0xFF);
                if (h.length() == 1)
                    sb.append('0');
                sb.append(h);
            }

            return sb.toString();
        }
    }

    /**
     * Counts only bytes actually returned, so an end-of-stream -1 or a zero-length read adds
     * nothing, while skip adds whatever it reports skipped. mark and reset do not adjust the
     * count. After a reset, re-read bytes are counted again unless the caller corrects the count
     * through setReadBytes.
     */
    public static class DelegatedInputStream
    extends InputStream {
        private final InputStream mDelegate;
        private long mReadBytes;

        public DelegatedInputStream(InputStream delegate) {
            mDelegate = delegate;
        }

        @Override
        public int available()
        throws IOException {
            return mDelegate.available();
        }

        @Override
        public void close()
        throws IOException {
            mDelegate.close();
        }

        @Override
        public void mark(int readlimit) {
            mDelegate.mark(readlimit);
        }

        @Override
        public boolean markSupported() {
            return mDelegate.markSupported();
        }

        @Override
        public int read()
        throws IOException {
            int result = mDelegate.read();
            if (result >= 0)
                mReadBytes++;

            return result;
        }

        @Override
        public int read(byte[] buf)
        throws IOException {
            int len = mDelegate.read(buf);
            if (len > 0)
                mReadBytes += len;
            return len;
        }

        @Override
        public int read(byte[] buf, int off, int len)
        throws IOException {
            len = mDelegate.read(buf, off, len);
            if (len > 0)
                mReadBytes += len;
            return len;
        }

        @Override
        public void reset()
        throws IOException {
            mDelegate.reset();
        }

        @Override
        public long skip(long n)
        throws IOException {
            long len = mDelegate.skip(n);
            mReadBytes += len;
            return len;
        }

        public long getReadBytes() {
            return mReadBytes;
        }

        public void setReadBytes(long readBytes) {
            mReadBytes = readBytes;
        }
    }

    /**
     * Adds to the count only after the delegate write returns, so a write that throws is not
     * counted.
     */
    public static class DelegatedOutputStream
    extends OutputStream {
        private final OutputStream mDelegate;
        private long mWrittenBytes;

        public DelegatedOutputStream(OutputStream delegate) {
            mDelegate = delegate;
        }

        @Override
        public void close()
        throws IOException {
            mDelegate.close();
        }

        @Override
        public void flush()
        throws IOException {
            mDelegate.flush();
        }

        @Override
        public void write(byte[] b)
        throws IOException {
            mDelegate.write(b);
            mWrittenBytes += b.length;
        }

        @Override
        public void write(byte[] bytes, int off, int len)
        throws IOException {
            mDelegate.write(bytes, off, len);
            mWrittenBytes += len;
        }

        @Override
        public void write(int b)
        throws IOException {
            mDelegate.write(b);
            mWrittenBytes++;
        }
    }

    /**
     * Discards everything and only counts. The inherited write(byte[]) routes through
     * write(byte[], int, int), so whole-array writes are counted too.
     */
    public static class NullOutputStream
    extends OutputStream {
        private long mWrittenBytes;

        public NullOutputStream() { }

        @Override
        public void write(int b) {
            mWrittenBytes++;
        }

        @Override
        public void write(byte[] b, int off, int len) {
            mWrittenBytes += len;
        }
    }

    public static void writeBytes(DataOutput output, ByteArray array)
    throws IOException {
        array.write(output);
    }

    /**
     * Modes RWU, RWA and RWMP get their own implementations; every other mode passes its string to
     * RandomAccessFile. R opens read-only, so writes fail. RWS syncs content and metadata on every
     * write, and RWD syncs content only.
     */
    public static RandomAccess openRandomAccessFile(File file, OpenMode mode)
    throws IOException {
        if (mode == OpenMode.RWU) {
            RandomAccessFile delegate = new RandomAccessFile(file, mode.mMode);
            return new UninteruptibleRandomAccessOnRAF(delegate);
        } else if (mode == OpenMode.RWA) {
            // Both RWA and RWMP write to the file, even when the caller only reads.
            return FileBackedRandomAccessArray.open(file);
        } else if (mode == OpenMode.RWMP) {
            return MemoryMappedRandomAccessByteBuffer.open(file, FileChannel.MapMode.READ_WRITE);
        } else {
            RandomAccessFile delegate = new RandomAccessFile(file, mode.mMode);
            return new RandomAccessOnRAF(delegate);
        }
    }

    /**
     * mMode is passed to RandomAccessFile only for R, RW, RWU, RWS and RWD. The strings of RWA and
     * RWMP are not modes RandomAccessFile accepts, and those two are routed to their own classes.
     */
    public enum OpenMode {
        R("r"),
        RW("rw"),
        RWU("rw"), // uninterruptible
        RWS("rws"),
        RWD("rwd"),
        RWA("rwa"), // array
        RWMP("rwmp"); // memory-mapped

        OpenMode(String mode) { mMode = mode; }

        private final String mMode;
    }
}
