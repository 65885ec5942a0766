/*
 * Splits CSV bytes into rows in a single pass over the decoded text and passes each row to the
 * handler synchronously, in order. A quoted flag decides whether commas, quotes and line breaks
 * act as separators or count as text. Rows with nothing in them are never passed on.
 */
package de.brilaro.csv;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads comma separated values (UTF-8): fields may be quoted with '"', a doubled quote inside a
 * quoted field stands for one quote, and quoted fields may hold commas and line breaks.
 */
public final class CSVParser {

    /** Gets the fields of each row in turn. */
    public interface RowHandler {
        void onRow(String[] columns);
    }

    private CSVParser() {
    }

    public static void parse(byte[] data, RowHandler handler) {
        String text = new String(data, StandardCharsets.UTF_8);
        // A leading UTF-8 byte order mark decodes to U+FEFF; it is dropped so it does not become
        // part of the first field.
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        List<String> row = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        // Set by a comma or a quote as well as by text, so ",\n" gives ["", ""] and "\"\"\n" gives
        // [""] rather than being skipped.
        boolean rowHasContent = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c == '"') {
                    // A doubled quote becomes a single quote: "a""b" gives a"b.
                    if (i + 1 < text.length() && text.charAt(i + 1) == '"') {
                        field.append('"');
                        i++;
                    } else {
                        // After the closing quote the field continues unquoted, so "ab"c gives
                        // abc.
                        quoted = false;
                    }
                } else {
                    field.append(c);
                }
            } else if (c == '"') {
                // A quote can open in the middle of a field: x"y,z"w gives the single field xy,zw.
                quoted = true;
                rowHasContent = true;
            } else if (c == ',') {
                row.add(field.toString());
                field.setLength(0);
                rowHasContent = true;
            } else if (c == '\n' || c == '\r') {
                // CRLF is consumed as a single break, so it does not also produce an empty row.
                if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                    i++;
                }
                // "a,b\n" passes ["a","b"]; a blank line has no content and passes nothing.
                if (rowHasContent || field.length() > 0) {
                    row.add(field.toString());
                    handler.onRow(row.toArray(new String[0]));
                }
                row.clear();
                field.setLength(0);
                rowHasContent = false;
            } else {
                field.append(c);
                rowHasContent = true;
            }
        }
        // Handles a last row without a trailing line break. Text after an unclosed quote becomes
        // the last field.
        if (rowHasContent || field.length() > 0) {
            row.add(field.toString());
            handler.onRow(row.toArray(new String[0]));
        }
    }
}
