/*
 * Turns JSON text into values by reading one character at a time from a Reader, with room to push
 * a single character back. nextValue looks at the first non-blank character. It then reads a
 * string, parses a bare literal such as true or 12.5, or pushes the bracket back and hands this
 * tokener to the JSONObject or JSONArray constructor. Those constructors may call nextValue again
 * for nested values. The character count mPosition is shared by all reads and appears in every
 * syntax error message.
 */
package de.brilaro.core.json;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * Reads JSON text (from a string or a UTF-8 stream) into JSONObject, JSONArray, String, Boolean,
 * Number and the null value.
 */
public class JSONTokener {

    private final Reader mReader;
    /**
     * -2 means nothing is pushed back; it can't clash with -1 (end of input) or with any char
     * value from 0 to 65535.
     */
    private int mPushedBack = -2;
    /**
     * Counts only characters taken from the reader, so a pushed-back character that is read again
     * is not counted twice.
     */
    private long mPosition;

    public JSONTokener(String text) {
        mReader = new StringReader(text);
    }

    public JSONTokener(InputStream in) {
        mReader = new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    /**
     * Returns the pushed-back character first, if there is one, otherwise the next one from the
     * reader; an IOException becomes an unchecked JSONException.
     */
    private int read() {
        if (mPushedBack != -2) {
            int c = mPushedBack;
            mPushedBack = -2;
            return c;
        }
        try {
            int c = mReader.read();
            mPosition++;
            return c;
        } catch (IOException e) {
            throw new JSONException("cannot read JSON text", e);
        }
    }

    /**
     * Holds one character only; a second call before a read replaces the first.
     */
    private void back(int c) {
        mPushedBack = c;
    }

    /** The next character that is not white space, or -1 at the end. */
    int nextClean() {
        int c;
        do {
            c = read();
        } while (c == ' ' || c == '\t' || c == '\n' || c == '\r');
        return c;
    }

    void backClean(int c) {
        back(c);
    }

    JSONException syntaxError(String message) {
        return new JSONException(message + " at character " + mPosition);
    }

    /** The next value: JSONObject, JSONArray, String, Boolean, Number or JSONObject's null. */
    Object nextValue() {
        int c = nextClean();
        switch (c) {
            case '{':
                // Pushes the opening bracket back so that the next read returns it again.
                back(c);
                return new JSONObject(this);
            case '[':
                back(c);
                return new JSONArray(this);
            case '"':
                // The opening quote is already consumed, as nextString expects.
                return nextString();
            case -1:
                throw syntaxError("unexpected end of JSON text");
            default:
                back(c);
                return nextLiteral();
        }
    }

    /** A string after its opening quote. */
    String nextString() {
        StringBuilder sb = new StringBuilder();
        while (true) {
            int c = read();
            switch (c) {
                case -1:
                // Raw line breaks inside a string are rejected; they must be escaped.
                case '\n':
                case '\r':
                    throw syntaxError("unterminated string");
                case '"':
                    return sb.toString();
                case '\\':
                    c = read();
                    switch (c) {
                        case 'b': sb.append('\b'); break;
                        case 't': sb.append('\t'); break;
                        case 'n': sb.append('\n'); break;
                        case 'f': sb.append('\f'); break;
                        case 'r': sb.append('\r'); break;
                        case 'u':
                            char[] hex = new char[4];
                            for (int i = 0; i < 4; i++) {
                                int h = read();
                                if (h == -1) {
                                    throw syntaxError("unterminated escape");
                                }
                                hex[i] = (char) h;
                            }
                            try {
                                sb.append((char) Integer.parseInt(new String(hex), 16));
                            } catch (NumberFormatException e) {
                                throw syntaxError("illegal escape \\u" + new String(hex));
                            }
                            break;
                        case '"':
                        case '\\':
                        case '/':
                            sb.append((char) c);
                            break;
                        default:
                            throw syntaxError("illegal escape");
                    }
                    break;
                default:
                    sb.append((char) c);
            }
        }
    }

    private Object nextLiteral() {
        StringBuilder sb = new StringBuilder();
        int c = read();
        // Stops at the first delimiter or white space, e.g. in "12," it collects "12" and stops at
        // the comma.
        while (c != -1 && ",:]}/\\\"[{; \t\n\r".indexOf(c) < 0) {
            sb.append((char) c);
            c = read();
        }
        // Puts the stopping character back, even -1, so the caller sees the delimiter or the end
        // again.
        back(c);
        String s = sb.toString();
        if (s.isEmpty()) {
            // The literal is empty when a delimiter comes where a value should start, e.g. in
            // "[1,,2]".
            throw syntaxError("missing value");
        }
        if (s.equals("true")) {
            return Boolean.TRUE;
        }
        if (s.equals("false")) {
            return Boolean.FALSE;
        }
        if (s.equals("null")) {
            return JSONObject.NULL;
        }
        char first = s.charAt(0);
        // Only a digit or a minus starts a number; text such as "1x" that starts this way but
        // doesn't parse becomes "illegal number".
        if ((first >= '0' && first <= '9') || first == '-') {
            try {
                return parseNumber(s);
            } catch (NumberFormatException e) {
                throw syntaxError("illegal number " + s);
            }
        }
        throw syntaxError("illegal value " + s);
    }

    static Number parseNumber(String s) {
        if (s.indexOf('.') >= 0 || s.indexOf('e') >= 0 || s.indexOf('E') >= 0) {
            double d = Double.parseDouble(s);
            // A decimal point or exponent gives a double; a number too large for a double, such as
            // "1e400", keeps its exact value as a BigDecimal instead of becoming infinity.
            return Double.isInfinite(d) ? new BigDecimal(s) : (Number) d;
        }
        BigInteger big = new BigInteger(s);
        // bitLength leaves out the sign, so fewer than 32 bits fit an int: 2147483647 has 31 bits
        // and stays an Integer, while 2147483648 has 32 and becomes a Long.
        if (big.bitLength() < 32) {
            return big.intValue();
        }
        if (big.bitLength() < 64) {
            return big.longValue();
        }
        // Numbers with 64 bits or more stay BigInteger, e.g. 9223372036854775808.
        return big;
    }
}
