/*
 * Gives TagSoup a reader that decodes its input in a set charset, UTF-8 by default, instead of
 * letting TagSoup detect one. setCharSet affects only readers created after the call.
 */
package de.brilaro.xml.serializer.reflection;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import org.ccil.cowan.tagsoup.AutoDetector;

/**
 * Makes TagSoup read its input in a given charset instead of detecting one.
 */
public class ForceCharsetReader implements AutoDetector {
    private String mCharSet = "UTF-8";

    public void setCharSet(String charSet) {
        mCharSet = charSet;
    }

    @Override
    public Reader autoDetectingReader(InputStream in) {
        try {
            return new InputStreamReader(in, mCharSet);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name surfaces as an unchecked exception that carries the name.
            throw new IllegalArgumentException(mCharSet, e);
        }
    }
}
