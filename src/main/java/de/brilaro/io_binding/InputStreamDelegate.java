/*
 * Adapts a java InputStream to NativeInputDelegate for native reads. It reads forward only: seek
 * and position throw, and canSeek reports false. Loading the class forces NativeInput's static
 * setup first.
 */
package de.brilaro.io_binding;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/** Wraps an inputstream to be a valid native input delegate. The inputStream is only closed by close() if owner. */
public class InputStreamDelegate implements NativeInputDelegate {
    InputStream mInputStream;
    /**
     * When true, close() also closes the wrapped stream; the single-argument constructor sets it
     * to true.
     */
    boolean mOwner;
    static { NativeInput.init(); }
    public InputStreamDelegate(InputStream in){
        this(in,true);
    }

    public InputStreamDelegate(InputStream in,boolean owner){
        mInputStream = in;
        mOwner = owner;
    }

    @Override
    public int read(byte[] buf, int maxLen) throws IOException {
        // A zero-length request is rejected because read would return 0, and the loop below treats
        // 0 as "no data yet" and would retry forever.
        if(maxLen == 0){
            throw new IllegalArgumentException();
        }
        int n = 0;
        // Retries every 10 ms while the stream returns 0 bytes, then returns the first positive
        // count or -1 at end of stream; an interrupt during the wait becomes an
        // InterruptedIOException.
        do {
            n = mInputStream.read(buf,0,maxLen);
            if(n == 0){
                try {
                    //poor-mans async waiting
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            } else{
                break;
            }
        }while(true);

        return n;

    }

    @Override
    public void seek(long pos, boolean relativeToCurrent) {
        throw new IllegalStateException("cannot seek");
    }

    @Override
    public long position() {
        throw new IllegalStateException("cannot do this");
    }

    @Override
    public void close() throws Exception {
        if(mOwner){
            mInputStream.close();
        }
    }

    @Override
    public boolean canSeek() {
        return false;
    }
}
