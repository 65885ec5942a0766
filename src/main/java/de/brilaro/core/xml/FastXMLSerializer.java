/*
 * Writes XML events straight to a Writer as text, without building a tree. A start tag stays open
 * after its name so that attributes can be added. The next event then closes it with '>', or an
 * end tag turns it into "<a/>". One flag per open element tracks depth and text, so indentation
 * goes only where it can't change content. setOutput must come before any write call.
 */
package de.brilaro.core.xml;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * XmlSerializer that writes straight to a Writer, escaping text and attribute values, and
 * optionally indents nested elements (the feature
 * "http://xmlpull.org/v1/doc/features.html#indent-output").
 */
public class FastXMLSerializer implements XmlSerializer {
    private static final String FEATURE_INDENT = "http://xmlpull.org/v1/doc/features.html#indent-output";

    private Writer mOut;
    private boolean mIndent;
    /** a start tag is open: its attributes may still follow */
    private boolean mTagOpen;
    /** per open element: whether it holds text, so that no indentation goes into it */
    private final List<Boolean> mHasText = new ArrayList<>();
    /**
     * True right after an end tag; only then does the next end tag go on its own indented line, so
     * "<a>text</a>" stays on one line.
     */
    private boolean mLastWasEndTag;

    public FastXMLSerializer() {
        this(false);
    }

    public FastXMLSerializer(boolean indent) {
        mIndent = indent;
    }

    public void setOutput(Writer writer) {
        mOut = writer;
    }

    public void setOutput(OutputStream out, String encoding) throws IOException {
        mOut = new BufferedWriter(new OutputStreamWriter(out, encoding));
    }

    public void setFeature(String name, boolean state) {
        if (FEATURE_INDENT.equals(name)) {
            mIndent = state;
        } else {
            throw new IllegalStateException("unsupported feature " + name);
        }
    }

    public void startDocument(String encoding, boolean standalone) throws IOException {
        mOut.write("<?xml version='1.0' encoding='" + encoding + "' standalone='" + (standalone ? "yes" : "no") + "' ?>");
        if (mIndent) {
            mOut.write('\n');
        }
    }

    /** Writes a document type declaration as given (nothing for ""). */
    public void docdecl(String declaration) throws IOException {
        mOut.write(declaration);
    }

    private void closeStartTag() throws IOException {
        if (mTagOpen) {
            mOut.write('>');
            mTagOpen = false;
        }
    }

    private void newlineAndIndent(int depth) throws IOException {
        // Any open element with text, anywhere up the stack, turns indentation off, since white
        // space added inside it would become part of its content.
        if (mIndent && !mHasText.contains(Boolean.TRUE)) {
            mOut.write('\n');
            for (int i = 0; i < depth; i++) {
                mOut.write("  ");
            }
        }
    }

    /**
     * The first argument is written in front as a prefix with a colon; null or empty gives the
     * bare name.
     */
    private static String qualified(String prefix, String name) {
        return prefix == null || prefix.isEmpty() ? name : prefix + ":" + name;
    }

    @Override
    public void startTag(String namespace, String name) throws IOException {
        closeStartTag();
        // The root element gets no newline because the stack is empty; a child at depth 1 gets a
        // newline and two spaces.
        if (!mHasText.isEmpty()) {
            newlineAndIndent(mHasText.size());
        }
        mOut.write('<');
        mOut.write(qualified(namespace, name));
        mTagOpen = true;
        mHasText.add(Boolean.FALSE);
        mLastWasEndTag = false;
    }

    @Override
    public void attribute(String namespace, String name, String value) throws IOException {
        // Attributes fit only while the start tag is still open, that is, before any text, child
        // or flush.
        if (!mTagOpen) {
            throw new IllegalStateException("attribute outside a start tag: " + name);
        }
        mOut.write(' ');
        mOut.write(qualified(namespace, name));
        mOut.write("=\"");
        escape(value, true);
        mOut.write('"');
    }

    private void markText() {
        if (!mHasText.isEmpty()) {
            mHasText.set(mHasText.size() - 1, Boolean.TRUE);
        }
    }

    @Override
    public void text(String text) throws IOException {
        closeStartTag();
        markText();
        escape(text, false);
        mLastWasEndTag = false;
    }

    @Override
    public void cdsect(String text) throws IOException {
        closeStartTag();
        markText();
        mOut.write("<![CDATA[");
        mOut.write(text);
        mOut.write("]]>");
        mLastWasEndTag = false;
    }

    @Override
    public void comment(String text) throws IOException {
        // Comments don't mark text, so they don't turn indentation off.
        closeStartTag();
        mOut.write("<!--");
        mOut.write(text);
        mOut.write("-->");
    }

    @Override
    public void entityRef(String name) throws IOException {
        closeStartTag();
        markText();
        mOut.write('&');
        mOut.write(name);
        mOut.write(';');
    }

    @Override
    public void processingInstruction(String pi) throws IOException {
        closeStartTag();
        mOut.write(pi);
    }

    @Override
    public void endTag(String namespace, String name) throws IOException {
        if (mTagOpen) {
            // No content came after the start tag, so it becomes an empty element: startTag then
            // endTag of "a" writes "<a/>".
            mOut.write("/>");
            mTagOpen = false;
        } else {
            if (mLastWasEndTag) {
                // After a child's end tag, the closing tag goes on its own line one level up. For
                // a root with one child, the size here is 1, so "</root>" gets a newline and no
                // indent.
                newlineAndIndent(mHasText.size() - 1);
            }
            mOut.write("</");
            mOut.write(qualified(namespace, name));
            mOut.write('>');
        }
        // Pops this element's flag; an endTag with no element open throws
        // IndexOutOfBoundsException.
        mHasText.remove(mHasText.size() - 1);
        mLastWasEndTag = true;
    }

    public void flush() throws IOException {
        // Closes a pending start tag so that everything written so far is complete; no attribute
        // can be added to that tag afterwards.
        closeStartTag();
        mOut.flush();
    }

    private void escape(String s, boolean attribute) throws IOException {
        if (s == null) {
            return;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': mOut.write("&amp;"); break;
                case '<': mOut.write("&lt;"); break;
                case '>': mOut.write("&gt;"); break;
                case '"':
                    mOut.write(attribute ? "&quot;" : "\"");
                    break;
                case '\n':
                case '\r':
                case '\t':
                    if (attribute) {
                        // In attribute values, line breaks and tabs become character references
                        // such as "&#10;" so that an XML parser returns them instead of spaces; in
                        // text they are written as they are.
                        mOut.write("&#" + (int) c + ";");
                    } else {
                        mOut.write(c);
                    }
                    break;
                default:
                    mOut.write(c);
            }
        }
    }
}
