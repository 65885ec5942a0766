package std;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UTFDataFormatException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class implements several utility functionalities related to Strings and their representation in and from files incl. character encoding and split/join.
 */
public class Strings
{
  public static final String LINE_SEPARATOR = System.getProperty( "line.separator" );

  /**
   * Checks whether the string is null or empty or contains only whitespaces.
   *
   * @param apText the string containing the text to check for blank.
   *
   * @return True if the string is null or empty or contains only whitespaces.
   */
  public static boolean isBlank( final String apText )
  {
    // A null or zero-length string counts as blank and falls through to return true.
    if( apText != null )
    {
      final int lLength = apText.length();

      if( lLength != 0 )
      {
        for( int i = 0; i < lLength; i++ )
        {
          if( !Character.isWhitespace( apText.charAt( i ) ) )
          {
            return false;
          }
        }
      }
    }

    return true;
  }

  /**
   * Writes an UTF-8 encoded file out to the specified file.
   *
   * @param apFile The file to write to, which will be truncated.
   * @param apText The string to be written to the file.
   *
   * @throws IOException in case any I/O exception occurs.
   */
  public static void writeUTF( final File apFile, final String apText ) throws IOException
  {
    final OutputStream lOS = new FileOutputStream( apFile );

    try
    {
      // The writer is flushed but not closed, so the stream stays open until the finally block
      // closes it.
      Strings.writeUTF( lOS, apText );
    }
    finally
    {
      lOS.close();
    }
  }

  /**
   * Writes an UTF-8 encoded file out to the specified file.
   *
   * @param apStream The stream to which the UTF-8 encoded text will be written to.
   * @param apText   The string to be written to the file.
   *
   * @throws IOException in case any I/O exception occurred.
   */
  public static void writeUTF( final OutputStream apStream, final String apText ) throws IOException
  {
    // The caller keeps ownership of the stream. Only a flush is done here, and the stream is left
    // open.
    final OutputStreamWriter lOSW = new OutputStreamWriter( apStream, "UTF-8" );

    lOSW.append( apText );
    lOSW.flush();
  }

  /**
   * Reads an UTF-8 encoded file in and returns its content as a String.
   *
   * @param apFile The file to read data from.
   *
   * @return The text read from the specified source as a String.
   *
   * @throws IOException in case any I/O exception occurred.
   */
  public static String readUTF( final File apFile ) throws IOException
  {
    final InputStream lIS = new FileInputStream( apFile );

    try
    {
      return Strings.readUTF( lIS );
    }
    finally
    {
      lIS.close();
    }
  }

  /**
   * Reads an UTF-8 encoded file in and returns its content as a String.
   *
   * @param apStream The stream to read UTF-8 encoded text from.
   *
   * @return The text read from the specified source as a String.
   *
   * @throws IOException in case any I/O exception occurred.
   */
  public static String readUTF( final InputStream apStream ) throws IOException
  {
    // The stream is left open for the caller to close.
    final BufferedReader lBR = new BufferedReader( new InputStreamReader( apStream, "UTF-8" ) );

    String lLine;

    final StringBuilder lSB = new StringBuilder();

    // Line breaks are normalised to the platform separator, and one separator is appended after
    // the final line too. For example, "a\r\nb" becomes "a" + sep + "b" + sep.
    while( (lLine = lBR.readLine()) != null )
    {
      lSB.append( lLine ).append( LINE_SEPARATOR );
    }

    return lSB.toString();
  }

  /**
   * Splits the provided String from {@link String} into its sub {@link String} parts and delimits them by the
   * provided separator parameter.
   *
   * @param apString    The String to be split into its corresponding parts.
   * @param apSeparator The character to delimit the sub {@link String} parts.
   */
  public static String[] split( final String apString, final char apSeparator )
  {
    // Empty parts are dropped, so "a,,b," splits into ["a","b"]. A null input returns null and an
    // empty input returns an empty array.
    return splitWorker( apString, apSeparator, false );
  }

  /**
   * Splits the provided String from {@link String} into its sub {@link String} parts and delimits them by the
   * provided separator parameter.
   *
   * @param apString           The String to be split into its corresponding parts.
   * @param apSeparator        The character to delimit the sub {@link String} parts.
   * @param apRetainEmptyParts If set to true, empty parts between separators will also be included.
   */
  private static String[] splitWorker( final String apString, final char apSeparator, final boolean apRetainEmptyParts )
  {
    if( apString != null )
    {
      final int lLen = apString.length();

      if( lLen != 0 )
      {
        final List<String> lList = new ArrayList<>();

        // start of the current part
        int lStart = 0;
        // true when the current part contains characters
        boolean lMatch = false;
        // true when the last character was a separator ending a part
        boolean lLastMatch = false;

        for( int i = 0; i < lLen; i++ )
        {
          if( apString.charAt( i ) == apSeparator )
          {
            if( lMatch || apRetainEmptyParts )
            {
              lList.add( apString.substring( lStart, i ) );

              lMatch = false;
              lLastMatch = true;
            }

            // Skipping the separator ensures the next part starts after it.
            lStart = i + 1;
          }
          else
          {
            lLastMatch = false;
            lMatch = true;
          }
        }

        // With empty parts retained, a trailing separator adds one final empty part: "a," gives
        // ["a",""]. Without it, "a," gives ["a"].
        if( lMatch || (apRetainEmptyParts && lLastMatch) )
        {
          lList.add( apString.substring( lStart, lLen ) );
        }

        return lList.toArray( new String[lList.size()] );
      }
      else
      {
        return new String[]{};
      }
    }
    else
    {
      //return null in case the string is null
      return null;
    }
  }

  /**
   * Joins the provided array of {@link Object}s into a {@link String} with the
   * provided separator character.
   *
   * @param apArray     The array of {@link Object}s to be joined.
   * @param apSeparator The character to delimit the {@link Object}s.
   */
  public static String join( final Object[] apArray, final char apSeparator )
  {
    final StringBuilder lBuilder = new StringBuilder();

    boolean lSeparator = false;

    // Null elements become empty strings. A null array throws a NullPointerException.
    for( final Object lIter : apArray )
    {
      final String lStr = lIter == null ? "" : lIter.toString();

      if( lSeparator )
      {
        lBuilder.append( apSeparator );
      }

      lBuilder.append( lStr );
      lSeparator = true;
    }

    return lBuilder.toString();
  }

  /**
   * Converts the string to a byte array where each character is represented with two bytes
   *
   * @param apString input
   *
   * @return byte array representation where most significant bytes represent first 8 bits of the word -
   * than least significant bytes represents the other 8 bits of word
   */
  public static byte[] asBytesUTFCustom( final String apString )
  {
    // Two bytes per UTF-16 char, high byte first. For example, 'A' (0x0041) becomes 0x00 0x41.
    // Surrogate pairs are stored as two separate chars.
    final byte[] bytes = new byte[apString.length() << 1];

    for( int i = 0, len = apString.length(); i < len; i++ )
    {
      int c = apString.charAt( i );
      int lIndex = i << 1;

      bytes[lIndex] = (byte)((c & 0xFF00) >> 8); //most significant bytes represent first 8 bits of the word
      bytes[lIndex + 1] = (byte)(c & 0xFF); //least significant bytes represents the other 8 bits of word
    }

    return bytes;
  }

  /**
   * Decodes a modified UTF-8 string.
   *
   * @param apData an array of bytes.
   *
   * @return the decoded characters as a string.
   *
   * @throws java.io.UTFDataFormatException if {@code bytes} is not a valid modified UTF-8 sequence.
   */
  public static final String fromModifiedUTF8( final byte[] apData ) throws UTFDataFormatException
  {
    byte lCur; // Reusable temporary value

    final int lResultLen = apData.length;
    // Each byte decodes to at most one char, so the input length bounds the output size.
    final char[] lDstBuffer = new char[apData.length]; // The destination buffer
    int offset = 0;
    // Number of characters already decoded
    int lCharCount = 0;

    // Optimized loop, in essence it is:
    // if (byte & 0x80)  do_multibyte_cases ...
    // else use_it_directly
    while( offset < lResultLen )
    {
      // This is the ASCII fast path, which stops at the first byte with the high bit set.
      final int c = apData[offset] & 0xff;
      // Still need to do decoding of multibyte
      if( c > 127 )
      {
        break;
      }
      offset++;
      lDstBuffer[lCharCount++] = (char)c;
    }

    while( offset < lResultLen )
    {
      final int c = apData[offset] & 0xff;
      switch( c >> 4 )
      {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
          // Bit pattern 0xxx xxxx: one byte long
          offset++;
          lDstBuffer[lCharCount++] = (char)c;
          break;

        case 12:
        case 13:
          // Bit pattern 110x xxxx: two bytes long
          offset += 2;
          // offset has already been advanced, so offset > length means the continuation byte lies
          // past the end of the input.
          if( offset > lResultLen )
          {
            throw new UTFDataFormatException( "malformed input: partial character at end" );
          }

          lCur = apData[offset - 1];

          if( (lCur & 0xC0) != 0x80 )
          {
            throw new UTFDataFormatException( "malformed input around byte " + offset );
          }

          // For example, C3 A9 gives ((0x03)<<6)|0x29 = 0xE9.
          lDstBuffer[lCharCount++] = (char)(((c & 0x1F) << 6) | (lCur & 0x3F));
          break;

        case 14:
          // Bit pattern 1110 xxxx: three bytes long
          offset += 3;
          if( offset > lResultLen )
          {
            throw new UTFDataFormatException( "malformed input: partial character at end" );
          }

          byte lCur2 = apData[offset - 2];
          lCur = apData[offset - 1];

          if( ((lCur2 & 0xC0) != 0x80) || ((lCur & 0xC0) != 0x80) )
          {
            throw new UTFDataFormatException( "malformed input around byte " + (offset - 1) );
          }

          lDstBuffer[lCharCount++] = (char)(((c & 0x0F) << 12) | ((lCur2 & 0x3F) << 6) | ((lCur & 0x3F) << 0));
          break;

        // 10xx xxxx, 1111 xxxx which are illegal starting bytes
        default:
          // Continuation bytes in lead position and 4-byte lead bytes are rejected. Modified UTF-8
          // encodes supplementary characters as two 3-byte surrogates instead.
          throw new UTFDataFormatException( "malformed input around byte " + offset );
      }
    }

    //result is sized to the maximum required and trimmed if necessary
    return new String( lDstBuffer, 0, lCharCount );
  }

  /**
   * Encodes a string into modified UTF-8.
   *
   * @param apString the string to encode in modified UTF-8
   *
   * @return a byte array of characters using the modified UTF-8 encoding
   */
  public static byte[] toModifiedUTF8( final String apString )
  {
    final int strLength = apString.length();
    int utfCount = 0;

    for( int i = 0; i < strLength; i++ )
    {
      char c = apString.charAt( i );
      // NUL is deliberately excluded from the one-byte range. U+0000 takes two bytes (C0 80) so
      // the output never holds a zero byte.
      if( c >= 0x0001 && c <= 0x007F )
      {
        utfCount++;
      }
      else if( c > 0x07FF )
      {
        utfCount += 3;
      }
      else
      {
        utfCount += 2;
      }
    }

    // The 65535 limit matches the unsigned 16-bit length prefix used by DataOutput.writeUTF.
    if( utfCount > 65535 )
    {
      throw new Panic( "encoded string too long: " + utfCount + " bytes" );
    }

    byte[] lBuffer = new byte[utfCount];
    int offset = 0;

    // Optimized loop, in essence it is:
    // if (c >= 0x0001 && c <= 0x007F)  simple_store
    // else do_multibyte_cases
    while( offset < strLength )
    {
      final char c = apString.charAt( offset );
      if( c < 0x0001 || c > 0x007F )
      {
        break;
      }
      // In this prefix every char is one byte, so the char index and the byte offset match. That
      // lets offset serve as both.
      lBuffer[offset++] = (byte)c;
    }

    // From here on, offset counts bytes while i counts chars.
    for( int i = offset; i < strLength; i++ )
    {
      char c = apString.charAt( i );
      if( c >= 0x0001 && c <= 0x007F )
      {
        lBuffer[offset++] = (byte)c;
      }
      else if( c <= 0x07FF )
      {
        lBuffer[offset++] = (byte)(0xC0 | ((c >> 6) & 0x1F));
        lBuffer[offset++] = (byte)(0x80 | ((c >> 0) & 0x3F));
      }
      else
      {
        lBuffer[offset++] = (byte)(0xE0 | ((c >> 12) & 0xF));
        lBuffer[offset++] = (byte)(0x80 | ((c >> 6) & 0x3F));
        lBuffer[offset++] = (byte)(0x80 | ((c >> 0) & 0x3F));
      }
    }

    return lBuffer;
  }
}
