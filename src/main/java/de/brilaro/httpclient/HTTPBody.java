/*
 * Builds request bodies as HTTPBody objects, which give their Content-Type and byte length and
 * write themselves to a stream. JSON text and URL-encoded forms are turned into UTF-8 bytes at
 * once and wrapped in the private Bytes class. The multipart builder instead keeps an ordered list
 * of ready byte chunks and file-part producers. Its finish turns a copy of that list into a body
 * that adds the closing boundary and runs the producers only when write is called.
 */
package de.brilaro.httpclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The body of a request: JSON text, a URL-encoded form, or a multipart form whose file parts are
 * written by producers while the request is sent.
 */
public abstract class HTTPBody {
    /**
     * Writes the content of a file part to the request; what it returns is not used.
     */
    public interface MultipartStreamProducer<T> {
        T produce(OutputStream out) throws IOException;
    }

    /**
     * The Content-Type header of the body, or null to leave it to the caller.
     */
    public abstract String getContentType();

    /**
     * The number of bytes write produces, or -1 when it is not known in advance.
     */
    public abstract long getLength();

    public abstract void write(OutputStream out) throws IOException;

    /**
     * Holds the encoded body whole in memory, so its length is always exact and each call to write
     * sends the same bytes.
     */
    private static final class Bytes extends HTTPBody {
        private final byte[] mBytes;
        private final String mContentType;

        Bytes(byte[] bytes, String contentType) {
            mBytes = bytes;
            mContentType = contentType;
        }

        @Override
        public String getContentType() {
            return mContentType;
        }

        @Override
        public long getLength() {
            return mBytes.length;
        }

        @Override
        public void write(OutputStream out) throws IOException {
            out.write(mBytes);
        }

        @Override
        public String toString() {
            return mContentType + " (" + mBytes.length + " bytes)";
        }
    }

    public static HTTPBody createFromJSON(String json) {
        // The charset is named in the header because the text is always encoded to UTF-8 here,
        // whatever the platform default is.
        return new Bytes(json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    public static HTTPFormURLEncodeBuilder createFormURLEncoded() {
        return new HTTPFormURLEncodeBuilder();
    }

    public static HTTPMultipartBuilder createFormMultiPart() {
        return new HTTPMultipartBuilder();
    }

    public static final class HTTPFormURLEncodeBuilder {
        private final StringBuilder mForm = new StringBuilder();

        public HTTPFormURLEncodeBuilder addParam(String key, String value) {
            // The separator goes before every pair but the first. So addParam("a b", "x") and then
            // addParam("c", null) give "a+b=x&c=": URLEncoder turns the space into '+', and a null
            // value becomes an empty one.
            if (mForm.length() > 0) {
                mForm.append('&');
            }
            try {
                mForm.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        public HTTPBody finish() {
            return new Bytes(mForm.toString().getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded");
        }
    }

    /**
     * A multipart/form-data body: text fields and file parts, in the order added.
     */
    public static final class HTTPMultipartBuilder {
        /**
         * Four dashes plus the 32 hex digits of a random UUID make a 36-character boundary, and
         * each builder gets its own.
         */
        private final String mBoundary = "----" + UUID.randomUUID().toString().replace("-", "");
        private final List<Object> mParts = new ArrayList<>(); // byte[] or FilePart

        private static final class FilePart {
            final MultipartStreamProducer<?> producer;
            final long size;

            FilePart(MultipartStreamProducer<?> producer, long size) {
                this.producer = producer;
                this.size = size;
            }
        }

        private byte[] head(String name, String filename, String contentType) {
            // Yields the dashes and boundary, CRLF, the Content-Disposition line with an optional
            // filename, an optional Content-Type line, then the empty line that ends the part's
            // headers.
            StringBuilder b = new StringBuilder("--").append(mBoundary).append("\r\nContent-Disposition: form-data; name=\"").append(name).append('"');
            if (filename != null) {
                b.append("; filename=\"").append(filename).append('"');
            }
            b.append("\r\n");
            if (contentType != null) {
                b.append("Content-Type: ").append(contentType).append("\r\n");
            }
            return b.append("\r\n").toString().getBytes(StandardCharsets.UTF_8);
        }

        public HTTPMultipartBuilder addText(String name, String value) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(head(name, null, null), 0, head(name, null, null).length);
            // A null value is sent as an empty field, and the part ends with CRLF before the next
            // boundary.
            byte[] v = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
            out.write(v, 0, v.length);
            out.write('\r');
            out.write('\n');
            mParts.add(out.toByteArray());
            return this;
        }

        /**
         * A file part of size bytes (or -1 when unknown), written by the producer.
         */
        public <T> HTTPMultipartBuilder addFileStreamProducer(String name, MultipartStreamProducer<T> producer, long size, String filename, String contentType) {
            // Head, producer and closing CRLF are added as three separate entries. That way
            // getLength can count the fixed bytes, while the file bytes come only from the
            // producer when write runs.
            mParts.add(head(name, filename, contentType));
            mParts.add(new FilePart(producer, size));
            mParts.add("\r\n".getBytes(StandardCharsets.UTF_8));
            return this;
        }

        public HTTPBody finish() {
            // Copied so that parts added to the builder later do not change this body.
            final List<Object> parts = new ArrayList<>(mParts);
            final byte[] end = ("--" + mBoundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
            final String contentType = "multipart/form-data; boundary=" + mBoundary;
            return new HTTPBody() {
                @Override
                public String getContentType() {
                    return contentType;
                }

                @Override
                public long getLength() {
                    // Example: one file part with a 100-byte head and size 1000 gives 100 + 1000 +
                    // 2 + 42 = 1144. The 42 is the end marker: two dashes, the 36-character
                    // boundary, two dashes and CRLF. A single unknown size makes the whole length
                    // -1, so each declared size must equal what its producer writes.
                    long length = end.length;
                    for (Object p : parts) {
                        if (p instanceof FilePart) {
                            if (((FilePart) p).size < 0) {
                                return -1;
                            }
                            length += ((FilePart) p).size;
                        } else {
                            length += ((byte[]) p).length;
                        }
                    }
                    return length;
                }

                @Override
                public void write(OutputStream out) throws IOException {
                    // Producers get this wrapper, so closing it only flushes and leaves the
                    // request stream open for the remaining parts and the end marker. The array
                    // write is passed through whole instead of using FilterOutputStream's
                    // byte-at-a-time default.
                    OutputStream keepOpen = new java.io.FilterOutputStream(out) {
                        @Override
                        public void write(byte[] b, int off, int len) throws IOException {
                            out.write(b, off, len);
                        }

                        @Override
                        public void close() throws IOException {
                            flush();
                        }
                    };
                    // Producers run here in part order, on the calling thread, each time write is
                    // called, and their return values are dropped.
                    for (Object p : parts) {
                        if (p instanceof FilePart) {
                            ((FilePart) p).producer.produce(keepOpen);
                        } else {
                            out.write((byte[]) p);
                        }
                    }
                    out.write(end);
                }

                @Override
                public String toString() {
                    return contentType;
                }
            };
        }
    }
}
