/*
 * Stream copy helpers. All overloads end in one loop that copies in to out through a buffer and
 * returns the byte count. Input streams are never closed here.
 */
package de.brilaro.core.io;

import de.brilaro.core.lang.InterruptedRuntimeException;
import de.brilaro.core.lang.ProgressCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UtilIO {

	public static long transfer(InputStream in, File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try{
			return transfer(in, out);
		}finally{
			out.close();
		}
	}
	
	public static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		transfer(in, out);
		return out.toByteArray();
	}
	
	public static long transfer(InputStream in, OutputStream out)throws IOException  {
		byte[] buf = new byte[1024 * 32];
		return transfer(in, out, buf);
	}
	
	public static long transfer(InputStream in, OutputStream out,byte[] buf ) throws IOException {
		return transfer(in, out, buf,0,null);
	}
	
	/**
	 * With a callback, progress is count over size after each chunk, e.g. 8192 of 32768 gives
	 * 0.25. An interrupt throws the unchecked InterruptedRuntimeException after that chunk has
	 * been written.
	 */
	public static long transfer(InputStream in, OutputStream out,byte[] buf ,long size, ProgressCallback<Float> callback) throws IOException {
		long count=0;
		int read;
		float f = size;
		while(-1 != (read = in.read(buf))){
			out.write(buf, 0, read);
			count += read;
			if(callback!=null){
				callback.notifyProgress(count/f);
				if(callback.isInterrupted()){
					throw new InterruptedRuntimeException();
				}
			}
		}
		return count;
	}
}
