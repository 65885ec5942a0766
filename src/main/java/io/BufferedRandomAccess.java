/*
 * Serves reads from fixed-size pages of the wrapped RandomAccess, loaded on demand into a slot
 * array indexed by page number, and tracks its own position and length. Every write first discards
 * all pages and moves the delegate to this wrapper's position. It then performs the write on the
 * delegate and adopts the delegate's new position; when the write reached the end, it re-measures
 * the length and resizes the page array. Reads never depend on the delegate's position, because
 * each page load seeks the delegate itself.
 */
package io;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

import std.Lang;
import std.Panic;

/**
 * Wraps a RandomAccess, to avoid single access or small read operations thrashing out the bus.
 */
public class BufferedRandomAccess extends AbsRandomAccess implements RandomAccess {

    private long position;
    private final RandomAccess delegate;
    private final int pageSize;
    private final int maxCachedPages;
    /**
     * Count of page loads; neither evictions nor prepareWrite lower it, so once it reaches
     * maxCachedPages every later page load evicts one page.
     */
    private int pagedIn;
    private long length;

    /**
     * One slot per page, length / pageSize + 1 of them, null where the page is not loaded.
     */
    private Page[] pages;

    public BufferedRandomAccess( RandomAccess delegate, int pageSize, int maxCachedPages ) throws IOException {
        this.delegate = delegate;
        this.pageSize = pageSize;
        this.maxCachedPages = maxCachedPages;

        // The delegate's current position becomes the starting position; the delegate is then left
        // at its end, which is how the length is measured.
        position = delegate.getPosition();
        delegate.seek( 0, Origin.SEEK_END );
        length = delegate.getPosition();
        pages = new Page[(int)(length / pageSize) + 1];
    }

    public BufferedRandomAccess( RandomAccess delegate ) throws IOException {
        this( delegate, 4096, 128 );
    }

    private int getPageAdr( long offset ) {
        return (int)(offset / (long)pageSize);
    }

    private Page pageIn( long offset ) throws IOException {
        int idx = getPageAdr( offset );

        Page page = pages[idx];

        if( page == null ) {

            //evict a page when the cache is full
            page = null;
            if( pagedIn + 1 > maxCachedPages ) {
                page = pageOut();
            }

            // The last page may be short: with length 10000 and pageSize 4096, page 2 holds 10000
            // - 8192 = 1808 bytes.
            long pageLen = Math.min( length - ((long)idx * pageSize), pageSize );
            if( page == null ) {
                page = new Page( pageSize, (int)pageLen );
            } else {
                page.reset( (int)pageLen );
            }

            //page in
            delegate.setPosition( (long)idx * pageSize );
            delegate.readFully( page.data, 0, page.len );

            pages[idx] = page;
            pagedIn++;
        }
        return page;
    }

    /**
     * Detaches and returns the loaded page with the highest score, the first such page on ties, so
     * pageIn can reuse its buffer; returns null if no page is loaded.
     */
    private Page pageOut() {
        //do one page out and reuse one page (most likely)
        int in = -1;
        for( int i = 0; i < pages.length; i++ ) {
            Page page = pages[i];
            if( page != null ) {
                if( in == -1 || pages[in].getScore() < page.getScore() ) {
                    in = i;
                }
            }
        }

        if( in > -1 ) {
            Page res = pages[in];
            pages[in] = null;
            return res;
        }
        return null;
    }

    /**
     * Cached pages may hold bytes the write replaces, so all of them are dropped; positioning the
     * delegate makes the write, and a relative seek, start at this view's position.
     */
    private void prepareWrite() throws IOException {
        //when writing, drop all pages, since underlying stream may change content
        Arrays.fill( pages, null );
        delegate.setPosition( position );
    }

    private void afterWrite() throws IOException {
        position = delegate.getPosition();
        if( position > (length - 1) ) {
            updateBounds();
        }
    }

    @Override
    public void truncate( long length ) throws IOException {
        prepareWrite();
        delegate.truncate( length );
        updateBounds();
    }

    /**
     * Length becomes the larger of the delegate's end and the current position, so a position past
     * the end counts as the length; the delegate is then returned to that position and the page
     * array is reallocated for the new length.
     */
    private void updateBounds() throws IOException {

        //update length
        position = delegate.getPosition();
        delegate.seek( 0, Origin.SEEK_END );
        length = Math.max( delegate.getPosition(), position );
        delegate.seek( position, Origin.SEEK_SET );


        pages = new Page[(int)(length / pageSize) + 1];

    }

    @Override
    public long getPosition() throws IOException {
        return position;
    }

    @Override
    public void seek( long offset, Origin origin ) throws IOException {
        long target;
        int offs = Lang.castInt( offset );
        switch( origin ) {
            case SEEK_SET:
                target = offs;
                break;
            case SEEK_CUR:
                target = position + offs;
                break;
            case SEEK_END:
                target = length + offs;
                break;
            default:
                throw new Panic();

        }

        if( target < 0 ) {
            throw new IOException( "offset is invalid " + offset + "->" + target );
        }

        // Seeking past the end goes to the delegate, which prepareWrite has placed at this
        // position so that SEEK_CUR resolves the same way, and the bounds are then re-read; a seek
        // inside the data only moves position.
        if( target > length ){
            prepareWrite();
            delegate.seek( offset,origin );
            updateBounds();
        } else {
            position = target;
        }
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }

    @Override
    public void sync() throws IOException {
        delegate.sync();
    }

    /**
     * Throws before anything is read, so a read never stops partway or moves position.
     */
    private void checkEOF( int i ) throws EOFException {
        if( position + i > length ) {
            throw new EOFException( position + "/" + length + "->" + (position + i) + "/" + length );
        }
    }

    @Override
    public void readFully( byte[] buffer, int offset, int count ) throws IOException {
        checkEOF( count );

        int avail = count;
        long pos = position;
        int copied = 0;
        while( copied < count ) {
            Page page = pageIn( pos );

            // Copies page by page: at position 4000 with pageSize 4096, a read of 200 takes 96
            // bytes from page 0 and 104 from page 1.
            int poffset = (int)(pos % (long)pageSize);

            int copy = Math.min( avail, Math.min( page.len - poffset, count - copied ) );
            System.arraycopy( page.data, poffset, buffer, offset, copy );

            pos += copy;
            avail -= copy;
            copied += copy;
            offset += copy;
        }


        position += count;
    }

    @Override
    public int skipBytes( int n ) throws IOException {

        // Clamped to the bytes left, so skipping at the end returns 0.
        long limit = Math.min( n, length - position );
        position += limit;
        return (int)limit;
    }

    @Override
    public byte readByte() throws IOException {
        checkEOF( 1 );
        long pos = position;
        int poffset = (int)(pos % (long)pageSize);
        Page page = pageIn( pos );
        byte b = page.data[poffset];

        //update
        position += 1;

        return b;
    }

    @Override
    public void write( int b ) throws IOException {
        prepareWrite();
        delegate.write( b );
        afterWrite();
    }

    @Override
    public void write( byte[] b ) throws IOException {
        prepareWrite();
        delegate.write( b );
        afterWrite();
    }

    @Override
    public void write( byte[] b, int off, int len ) throws IOException {
        prepareWrite();
        delegate.write( b, off, len );
        afterWrite();
    }

    @Override
    public void writeBoolean( boolean v ) throws IOException {
        prepareWrite();
        delegate.writeBoolean( v );
        afterWrite();
    }

    @Override
    public void writeByte( int b ) throws IOException {
        prepareWrite();
        delegate.writeByte( b );
        afterWrite();
    }

    @Override
    public void writeShort( int b ) throws IOException {
        prepareWrite();
        delegate.writeShort( b );
        afterWrite();
    }

    @Override
    public void writeChar( int b ) throws IOException {
        prepareWrite();
        delegate.writeChar( b );
        afterWrite();
    }

    @Override
    public void writeInt( int b ) throws IOException {
        prepareWrite();
        delegate.writeInt( b );
        afterWrite();
    }

    @Override
    public void writeLong( long v ) throws IOException {
        prepareWrite();
        delegate.writeLong( v );
        afterWrite();
    }

    @Override
    public void writeFloat( float v ) throws IOException {
        prepareWrite();
        delegate.writeFloat( v );
        afterWrite();
    }

    @Override
    public void writeDouble( double v ) throws IOException {
        prepareWrite();
        delegate.writeDouble( v );
        afterWrite();
    }

    @Override
    public void writeBytes( String s ) throws IOException {
        prepareWrite();
        delegate.writeBytes( s );
        afterWrite();
    }

    @Override
    public void writeChars( String s ) throws IOException {
        prepareWrite();
        delegate.writeChars( s );
        afterWrite();
    }

    @Override
    public void writeUTF( String s ) throws IOException {
        prepareWrite();
        delegate.writeUTF( s );
        afterWrite();
    }

    /**
     * A cached page: data always has pageSize bytes, of which the first len are valid; touchCount
     * is the score that pageOut compares.
     */
    private static class Page {
        final byte[] data;
        int len;
        int touchCount;

        Page( int pageSize, int len ) {
            this.data = new byte[pageSize];
            this.len = len;
            touch();
        }

        void touch() {
            touchCount++;
        }

        float getScore() {
            return touchCount;
        }

        /**
         * Prepares an evicted page for reuse with another page's length; the data buffer is kept
         * and the caller refills it.
         */
        void reset( int len ) {
            touchCount = 1;
            this.len = len;
        }
    }
}
