/*
 * Static helpers for the package's stream and header handling: copying one stream into another,
 * reading a whole stream as UTF-8 text, and checking a header map of name to value list for a
 * value ignoring case or for a numeric first value.
 */
package de.brilaro.httpclient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class InternalUtil
{
    private final static String LINE_SEPARATOR = System.getProperty("line.separator");
    
    static long transfer(InputStream in, OutputStream out) throws IOException
    {
        return transfer(in, out, new byte[32768]);
    }
    
    static long transfer(InputStream in, OutputStream out, byte[] buffer) throws IOException
    {
        return transfer(in, out, buffer, 0);
    }
    
    /**
     * Copies until read returns -1 and returns the total number of bytes written, so an input
     * already at its end gives 0; neither stream is flushed or closed here.
     */
    static long transfer(InputStream in, OutputStream out, byte[] buffer, long length) throws IOException
    {
        long count = 0;
        int read;
        while (-1 != (read = in.read(buffer)))
        {
            out.write(buffer, 0, read);
            count += read;
        }
        return count;
    }
    
    static String readUTF(InputStream in) throws IOException
    {
        // Each line ending, whether \n, \r or \r\n, is replaced by the platform separator, and one
        // is added after the last line too, so "a\nb" yields "a", separator, "b", separator; an
        // empty stream yields "".
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        StringBuilder builder = new StringBuilder();
        String line;
        while (null != (line = reader.readLine()))
        {
            builder.append(line);
            builder.append(LINE_SEPARATOR);
        }
        return builder.toString();
    }
    
    /**
     * Compares whole list entries ignoring case, so "Gzip" matches "gzip" but a single entry
     * "gzip, deflate" does not; a missing key gives false.
     */
    static boolean containsValue(Map<String, List<String>> header, String key, String value)
    {
        List<String> list = header.get(key);
        value = value.toLowerCase(Locale.US);
        if (list != null)
        {
            for (String item : list)
            {
                String s = item.toLowerCase(Locale.US);
                if (s.equals(value))
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    static Long getFirstValueAsLong(Map<String, List<String>> header, String key)
    {
        List<String> list = header.get(key);
        // Only the first entry is tried: a missing key, an empty list or an unparsable first entry
        // such as " 42" all give null.
        if (list != null && list.size() > 0)
        {
            String value = list.get(0);
            try
            {
                return Long.parseLong(value);
            }
            catch (NumberFormatException e)
            {
            }
        }
        return null;
    }
}
