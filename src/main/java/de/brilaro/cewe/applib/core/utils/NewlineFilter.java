/*
 * Replaces line breaks in typed or pasted text with spaces, one space per break character.
 */
package de.brilaro.cewe.applib.core.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a text field to one line: typed or pasted line breaks become spaces.
 */
public class NewlineFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Scans first so that input without breaks allocates nothing and returns null, which keeps
        // the input as given.
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (c == '\n' || c == '\r') {
                StringBuilder sb = new StringBuilder(end - start);
                for (int j = start; j < end; j++) {
                    char d = source.charAt(j);
                    // Each '\r' and '\n' becomes its own space, so a "\r\n" pair gives two spaces
                    // and the length stays end - start.
                    sb.append(d == '\n' || d == '\r' ? ' ' : d);
                }
                return sb.toString();
            }
        }
        return null;
    }
}
