package de.brilaro.core.xml;

import java.io.IOException;

/**
 * Writes XML markup event by event. A namespace argument is the prefix of the name (null or ""
 * for none).
 */
public interface XmlSerializer {

    void startTag(String namespace, String name) throws IOException;

    void attribute(String namespace, String name, String value) throws IOException;

    void text(String text) throws IOException;

    void cdsect(String text) throws IOException;

    void comment(String text) throws IOException;

    void entityRef(String name) throws IOException;

    /** Writes a complete processing instruction ("&lt;?target data?&gt;") as given. */
    void processingInstruction(String pi) throws IOException;

    void endTag(String namespace, String name) throws IOException;
}
