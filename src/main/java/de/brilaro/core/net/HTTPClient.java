/*
 * Sends HTTP GET and POST requests through HttpURLConnection, including multipart form uploads
 * built from FormPart objects, and can install extra trusted certificates for the whole process.
 * Each request opens a connection through getProxy and sets headers and timeouts. Any body is
 * written through prepareStream, and the response stream is wrapped with buffering and a
 * TimedInputStream that runs on a thread pool created on first use and shared per instance.
 * Instance timeouts are copied from the static defaults at construction, so setDefaultTimeouts
 * affects only clients created afterwards. An SSLException whose message ends with "Connection
 * reset by peer" triggers exactly one retry on a fresh connection.
 */
package de.brilaro.core.net;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import de.brilaro.core.app.Environment;
import de.brilaro.core.concurrent.NamedThreadFactory;
import de.brilaro.core.io.ByteArrayOutputStream;
import de.brilaro.core.io.TimedInputStream;
import de.brilaro.core.io.TimedOutputStream;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.core.lang.ProgressByteStream.ProgressBytes;
import de.brilaro.core.lang.ProgressCallback;
import de.brilaro.core.lang.RefLong;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances hold per-client settings and a lazily created timeout thread pool, which close shuts
 * down; the static fields carry process-wide default timeouts.
 */
@Deprecated
public class HTTPClient {
    // timeout values for all requests unless they set explicitly
    private static int        DEFAULT_CONNECT_TIMEOUT = 2 * 60 * 1000;
    /**
     * Both defaults evaluate to 2 * 60 * 1000 = 120000 ms, two minutes; they are not final, so
     * setDefaultTimeouts can replace them for instances created later.
     */
    private static int        DEFAULT_READ_TIMEOUT    = 2 * 60 * 1000;

    private static Logger     logger                  = LoggerFactory.getLogger(HTTPClient.class);

    private enum RequestMethod {
        GET, POST, DELETE
    }

    /**
     * A body part that reports its byte length, content type and disposition header value and
     * streams its bytes; MultiPartEntity writes the type and disposition into each part header and
     * sums the lengths for progress.
     */
    public interface FormPart {

        public long getContentLength();

        public String getContentType();

        public String getContentDisposition();

        /**
         * @param progressCallback
         * @throws Exception for implementation or user defined reasons
         */
        public void writeTo(OutputStream out, ProgressCallback<ProgressBytes> progressCallback) throws Exception;

    }

    /**
     * Represents a part of a multipart form, i.e. a file.
     */
    public static class PartFile implements FormPart {

        /**
         * mName is the form field name and mFname the file name placed in the disposition header,
         * while mFile supplies both the length and the bytes.
         */
        private String mMimeType;
        private String mName;
        private File   mFile;
        private String mFname;

        /**
         * Usually, fname should have a file suffix.
         */
        public PartFile(String name, File file, String fname, String mimetype) {
            mFile = file;
            mName = name;
            mMimeType = mimetype;
            mFname = fname;
        }

        @Override
        public long getContentLength() {
            // The length is read from the file system on every call, so it tracks the file as it
            // is at the time of the call.
            return mFile.length();
        }

        @Override
        public String getContentType() {
            return mMimeType;
        }

        @Override
        public String getContentDisposition() {
            // For name "doc" and fname "a.pdf" this yields form-data; name="doc";
            // filename="a.pdf"; and the values are inserted as given, without escaping.
            return "form-data; name=\"" + mName + "\"; filename=\"" + mFname + "\";";
        }

        /**
         * throws (@link {@link java.io.FileNotFoundException}
         *
         * @throws Exception
         */
        @Override
        public void writeTo(OutputStream out, ProgressCallback<ProgressBytes> progressCallback) throws Exception {
            FileInputStream fin = new FileInputStream(mFile);
            try {
                // Copies in 32768 byte chunks, and progress reports the running total against the
                // file length, so a 100000 byte file reports 32768, 65536, 98304 and finally
                // 100000.
                byte[] buf = new byte[32768];
                int read = 0;
                long transferred = 0;
                long totalSize = getContentLength();
                while ((read = fin.read(buf)) != -1) {
                    out.write(buf, 0, read);
                    transferred += read;
                    if (progressCallback != null) {
                        // Interruption is checked only after a chunk has already been written to
                        // the output.
                        if (progressCallback.isInterrupted()) {
                            return; // stop without an IOException
                        }
                        progressCallback.notifyProgress(new ProgressBytes(transferred, totalSize));
                    }
                }
            } finally {
                // Closing in finally releases the file handle on normal end, on interruption and
                // on a failed write alike.
                fin.close();
            }
        }

    }

    /**
     * Represents a part of a multipart form, i.e. a text value.
     */
    public static class PartText implements FormPart {

        private String mMimeType;
        private String mName;

        /**
         * The value is converted to bytes once with the platform default charset, so
         * getContentLength and writeTo always agree on the byte count.
         */
        private byte[] mValue;

        public PartText(String name, String value) {
            // Text parts default to the text/plain content type.
            this(name, value, "text/plain");
        }

        public PartText(String name, String value, String mimetype) {
            mValue = value.getBytes();
            mName = name;
            mMimeType = mimetype;
        }

        @Override
        public long getContentLength() {
            return mValue.length;
        }

        @Override
        public String getContentType() {
            return mMimeType;
        }

        @Override
        public String getContentDisposition() {
            return "form-data; name=\"" + mName + "\"";
        }

        @Override
        public void writeTo(OutputStream out, ProgressCallback<ProgressBytes> progressCallback) throws Exception {
            out.write(mValue);
            if (progressCallback != null) {
                // A text part is written in a single call, so it sends one progress event of full
                // length over full length and does not check for interruption.
                progressCallback.notifyProgress(new ProgressBytes(getContentLength(), getContentLength()));
            }
        }
    }

    public static class MultiPartEntity implements FormPart {
        /**
         * Parts are kept in insertion order, which is the order writeTo emits them.
         */
        private ArrayList<FormPart> mParts = new ArrayList<>(2);

        public void add(FormPart part) {
            mParts.add(part);
        }

        @Override
        public long getContentLength() {
            // The sum covers only the part payloads, not the boundary lines and part headers that
            // writeTo adds around them.
            long length = 0;
            for (FormPart p : mParts) {
                length += p.getContentLength();
            }
            return length;
        }

        @Override
        public String getContentType() {
            // The boundary in this header and the delimiters in writeTo both come from
            // getBoundary, so they match.
            return "multipart/form-data; boundary=" + getBoundary();
        }

        @Override
        public String getContentDisposition() {
            throw new NotYetImplementedException();
        }

        @Override
        public void writeTo(OutputStream out, final ProgressCallback<ProgressBytes> progressCallback) throws Exception {
            byte[] newline = "\r\n".getBytes();
            byte[] hyps = "--".getBytes();
            byte[] boundary = getBoundary().getBytes();
            byte[] cdHeader = "Content-Disposition: ".getBytes();
            byte[] ctHeader = "Content-Type: ".getBytes();
            ProgressCallback<ProgressBytes> partPC = null;
            // lastComplete holds the bytes of all parts already finished, letting the wrapper turn
            // a part's own count into an overall count: with parts of 100 and 50 bytes, the second
            // part reporting 20 becomes 120 of 150.
            final RefLong lastComplete = new RefLong(0);
            RefLong totalSize = new RefLong();
            // The total and the wrapper are built only when a callback is given; otherwise partPC
            // stays null and each part skips progress reporting.
            if (progressCallback != null) {
                for (FormPart part : mParts) {
                    totalSize.add(part.getContentLength());
                }
                // The wrapper forwards interruption to the caller's callback, so a part that
                // checks isInterrupted sees the caller's state.
                partPC = new ProgressCallback<ProgressBytes>() {
                    public void interrupt() {
                        progressCallback.interrupt();;
                    }

                    public boolean isInterrupted() {
                        return progressCallback.isInterrupted();
                    }

                    public void notifyProgress(ProgressBytes p) {
                        progressCallback.notifyProgress(new ProgressBytes(lastComplete.get() + p.getTransferred(), totalSize.get()));
                    }

                };
            }
            for (FormPart part : mParts) {
                long partL = part.getContentLength();
                // Each part is framed as --boundary CRLF, the Content-Disposition line, the
                // Content-Type line, an empty line, the payload and a trailing CRLF.
                out.write(hyps);
                out.write(boundary);
                out.write(newline);
                out.write(cdHeader);
                out.write(part.getContentDisposition().getBytes());
                out.write(newline);
                out.write(ctHeader);
                out.write(part.getContentType().getBytes());
                out.write(newline);
                out.write(newline); // end of header
                part.writeTo(out, partPC);
                // Uses the length taken before writing and advances only after the part is done,
                // so progress within the next part starts from the finished total.
                lastComplete.set(lastComplete.get() + partL);
                out.write(newline); // next part may be coming
            }
            // end of msg
            out.write(hyps);
            // The closing delimiter --boundary-- followed by CRLF ends the multipart body.
            out.write(boundary);
            out.write(hyps);
            out.write(newline);
        }

        public String getBoundary() {
            // Returns a constant, so every entity uses the same delimiter in its header and its
            // body.
            return "gc0p4Jq0M2Yt08jU534c0p";
        }
    }

    ////////////////////////////////////// IMPL //////////////////////////////////////

    private ExecutorService timeoutExecutors;

    /**
     * Sent as the User-Agent header unless the constructor is given a client identifier.
     */
    private String          mUserAgent       = "wdy-httpclient";
    private boolean         mDebug           = false;
    /**
     * Copied from the static defaults when the instance is created and changed afterwards only
     * through setTimeouts.
     */
    private int             mTimeoutConnectionMS = DEFAULT_CONNECT_TIMEOUT;
    private int             mTimeoutReadMS   = DEFAULT_READ_TIMEOUT;

    /**
     * defaults to true, for debugging reason, you may want to disable it
     */
    private boolean         mConnectionPooling = true;

    /**
     * Use for debugging data transfers
     */
    private boolean         mProxy           = false;
    /**
     * These address values are read only by getProxy, and only when mProxy is true.
     */
    private String          mProxyIP         = "192.168.178.45";
    private int             mProxyPort       = 8080;

    /**
     * Only postMultipart consults this flag, passing 0 to request the default chunk size.
     */
    private boolean         mChunkedRequest  = false;

    /**
     * HTTPClient can force by third party timeout counters all its IO operations, implemented by a timeout thread kicking
     * the outbound stream access.
     */
    private boolean         mForcedTimeoutBehavior = true;

    /**
     * Response streams are buffered by default, while request streams are not.
     */
    private boolean         mBufferInputstreams = true;
    private boolean         mBufferOutputstreams = false;

    /**
     * Stops the timeout pool threads at once; nothing happens if no stream was ever prepared,
     * since the pool is then still null.
     */
    public void close() {
        if (timeoutExecutors != null) {
            timeoutExecutors.shutdownNow();
        }
    }

    /**
     * Negative values are ignored but zero is accepted, unlike setTimeouts, and HttpURLConnection
     * treats a zero timeout as infinite.
     */
    public static void setDefaultTimeouts(int mConnectionMS, int mReadMS) {
        if (mConnectionMS >= 0) {
            DEFAULT_CONNECT_TIMEOUT = mConnectionMS;
        }
        if (mReadMS >= 0) {
            DEFAULT_READ_TIMEOUT = mReadMS;
        }
    }

    public static int getDefaultConnectTimeout(){
        return DEFAULT_CONNECT_TIMEOUT;
    }

    public static int getDefaultReadTimeout(){
        return DEFAULT_READ_TIMEOUT;
    }

    /**
     * @param mConnectionMS <=0 to ignore and keep the current value
     * @param mReadMS        <=0 to ignore and keep the current value
     */
    public void setTimeouts(int mConnectionMS, int mReadMS) {
        // Zero or negative keeps the current value, so an instance cannot be set to an infinite
        // timeout through this method.
        if (mConnectionMS > 0) {
            this.mTimeoutConnectionMS = mConnectionMS;
        }
        if (mReadMS > 0) {
            this.mTimeoutReadMS = mReadMS;
        }
    }

    /**
     * Builds a new Proxy on each call; Proxy.NO_PROXY makes openConnection connect directly.
     */
    private Proxy getProxy() {
        if (mProxy)
            return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(mProxyIP, mProxyPort));
        else
            return Proxy.NO_PROXY;
    }

    /**
     * The buffer is applied first, so the timed wrapper is outermost and receives the shared pool
     * and the read timeout.
     */
    private InputStream prepareStream(InputStream in) {
        ensureTimeoutPool();
        InputStream out = in;
        if(mBufferInputstreams){
            out = new BufferedInputStream(in);
        }
        if(mForcedTimeoutBehavior){
            out = new TimedInputStream(timeoutExecutors, out, mTimeoutReadMS, false);
        }
        return out;
    }

    private OutputStream prepareStream(OutputStream in) {
        ensureTimeoutPool();
        OutputStream out = in;
        if(mBufferOutputstreams){
            out = new BufferedOutputStream(in);
        }
        if(mForcedTimeoutBehavior){
            // The output wrapper receives mTimeoutReadMS as its timeout as well.
            out = new TimedOutputStream(timeoutExecutors,out, mTimeoutReadMS, false);
        }
        return out;
    }

    /**
     * Lazily creates the pool under the instance lock, rechecking inside the lock so that two
     * threads entering together do not both build one.
     */
    private void ensureTimeoutPool() {
        if (timeoutExecutors == null) {
            synchronized (this) {
                if (timeoutExecutors == null) {
                    // Keeps two core threads, allows any number more that expire after 60 idle
                    // seconds, and hands tasks through a SynchronousQueue, so a task arriving with
                    // no idle thread starts a new one.
                    this.timeoutExecutors = new ThreadPoolExecutor(2,
                            Integer.MAX_VALUE,
                            60L,
                            TimeUnit.SECONDS,
                            new SynchronousQueue<Runnable>(),
                            new NamedThreadFactory("HTTPClientTimeoutPool", Thread.NORM_PRIORITY, true));
                }
            }
        }
    }

    /**
     * Public entry point, starting with the retry flag false so one retry remains available.
     */
    public <T> T postMultipart(URL url, MultiPartEntity multiPart, ProgressCallback<ProgressBytes> progressCallback,
                               de.brilaro.core.lang.Function<InputStream, T> consumer) throws Exception {
        return postMultipart(url, multiPart, progressCallback, consumer, false);
    }

    private <T> T postMultipart(URL url, MultiPartEntity multiPart, ProgressCallback<ProgressBytes> progressCallback,
                                de.brilaro.core.lang.Function<InputStream, T> consumer, boolean retried) throws Exception {
        // The connection is passed through FirebasePerfUrlConnection.instrument, and the cast
        // assumes an http or https URL.
        HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection(getProxy()));

        try {
            conn.setRequestProperty("User-Agent", mUserAgent);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setReadTimeout(mTimeoutReadMS);
            conn.setConnectTimeout(mTimeoutConnectionMS);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            if (mChunkedRequest) {
                conn.setChunkedStreamingMode(0);
            }
            conn.addRequestProperty("Content-Type", multiPart.getContentType());
            if (mDebug) {
                logD(getClass(), "request properties:");
                for (Map.Entry<String, List<String>> e : conn.getRequestProperties().entrySet()) {
                    for (String v : e.getValue()) {
                        logD(getClass(), "   " + e.getKey() + ": " + v);
                    }
                }
            }

            // the whole entity is buffered first, so it can be sent with a fixed content length
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            // The whole entity is rendered into memory with no callback, so progress is reported
            // only by the network copy below.
            multiPart.writeTo(bout, null);
            int len = bout.getSize();
            // The fixed length is the buffered size, which includes boundaries and part headers,
            // unlike MultiPartEntity.getContentLength.
            conn.setFixedLengthStreamingMode(len);

            // The backing buffer may be larger than the written size, so reading is limited to len
            // bytes.
            ByteArrayInputStream in = new ByteArrayInputStream(bout.getBackingBuffer(), 0, len);
            byte[] buf = new byte[8192];
            int read = 0;
            OutputStream out = prepareStream(conn.getOutputStream());
            int transferred = 0;
            while ((read = in.read(buf)) > 0) {
                out.write(buf, 0, read);
                transferred += read;
                if (progressCallback != null) {

                    // Here interruption throws InterruptedException, unlike PartFile, which
                    // returns quietly; the finally block still disconnects.
                    if (progressCallback.isInterrupted()) {
                        throw new InterruptedException();
                    }
                    // Progress counts bytes handed to the connection in 8192 byte steps, e.g. a
                    // 20000 byte body reports 8192, 16384 and 20000.
                    progressCallback.notifyProgress(new ProgressBytes(transferred, len));
                }
            }
            InputStream is = null;
            try {
                is = conn.getInputStream();
            } catch (SSLException e) {
                // The reset is recognised only by the message suffix and only on the first
                // attempt.
                if (!retried && e.getMessage() != null && e.getMessage().endsWith("Connection reset by peer")) {
                    e.printStackTrace();
                    logD(getClass(), "detected ssl-timeout bug in multipart, retrying again...");
                    // Retries by recursion with the same arguments, which reopens the connection
                    // and resends the whole entity. Only one retry is made; a second reset is
                    // rethrown.
                    return postMultipart(url, multiPart, progressCallback, consumer, true);
                }
                throw e;
            }
            is = prepareStream(is);
            if (mDebug) {
                logD(getClass(), "response header:");
                for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                    for (String v : e.getValue()) {
                        logD(getClass(), "   " + e.getKey() + ": " + v);
                    }
                }
            }
            // The consumer reads the response while the connection is open; disconnect runs in
            // finally after it returns, so the stream must be fully used inside the consumer.
            if (consumer != null) {
                return consumer.apply(is);
            }
            return null;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * The body is sent as UTF-8 with text/xml as both Content-Type and Accept.
     */
    public <T> T postXML(URL url, String xml, de.brilaro.core.lang.Function<InputStream, T> consumer) throws IOException {
        return commString(RequestMethod.POST, url, "text/xml", xml, consumer);
    }

    /**
     * The caller owns the returned stream and must close it; the connection is not disconnected
     * here.
     */
    public InputStream streamGet(URL url) throws IOException {
        return commStringStream(RequestMethod.GET, url, null, null);
    }

    public <T> T get(URL url, de.brilaro.core.lang.Function<InputStream, T> consumer) throws IOException {
        return commString(RequestMethod.GET, url, null, null, consumer);
    }

    /**
     * Sends the request and hands the response stream to the consumer. The stream is closed afterwards.
     *
     * @param contentType e.g. text/xml
     * @return the result of the consumer or null if there is no consumer
     * @throws IOException
     */
    private <T> T commString(RequestMethod method, URL url, String contentType, String outputString, de.brilaro.core.lang.Function<InputStream, T> consumer) throws IOException {
        // The stream is closed in finally, so it is released even when the consumer throws.
        InputStream is = commStringStream(method, url, contentType, outputString);
        T outM = null;
        try {
            if (consumer != null) {
                outM = consumer.apply(is);
            }
        } finally {
            is.close();
        }
        return outM;
    }

    private InputStream commStringStream(RequestMethod method, URL url, String contentType, String outputString) throws IOException {
        return commStringStream(method, url, contentType, outputString, false);
    }

    /**
     * No finally block disconnects here, because on success the connection must stay open behind
     * the returned stream.
     */
    private InputStream commStringStream(RequestMethod method, URL url, String contentType, String outputString, boolean retried) throws IOException {
        if (mDebug) {
            logD(HTTPClient.class, "openConnection to " + url + " ...");
        }
        HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection(getProxy()));
        conn.setRequestProperty("User-Agent", mUserAgent);
        if (contentType != null) {
            conn.setRequestProperty("Content-Type", contentType);
            conn.setRequestProperty("Accept", contentType);
        }
        // With pooling disabled, the request asks the server to close the connection after the
        // response.
        if (!mConnectionPooling){
            conn.setRequestProperty("connection","close");
        }
        conn.setReadTimeout(mTimeoutReadMS);
        conn.setConnectTimeout(mTimeoutConnectionMS);
        conn.setRequestMethod(method.name());
        conn.setDoInput(true);
        // Requests without a body, such as the GET calls, leave output disabled.
        if (outputString == null) {
            conn.setDoOutput(false);
        } else {
            conn.setDoOutput(true);
        }

        if (mDebug) {
            logD(HTTPClient.class, "request properties:");
            for (Map.Entry<String, List<String>> e : conn.getRequestProperties().entrySet()) {
                for (String v : e.getValue()) {
                    logD(HTTPClient.class, "   " + e.getKey() + ": " + v);
                }
            }
        }

        if (outputString != null) {
            // The fixed length is the UTF-8 byte count, not the string length: "ä" is one
            // character but two bytes.
            byte[] bytes = outputString.getBytes("UTF-8");
            conn.setFixedLengthStreamingMode(bytes.length);

            OutputStream ostream = prepareStream(conn.getOutputStream());
            try {
                ostream.write(bytes);
            } finally {
                // Closing the output stream completes the request body before the response is
                // requested.
                ostream.close();
            }
        }
        InputStream is = null;
        try {
            is = conn.getInputStream();
        } catch (SSLException e) {
            if (!retried && e.getMessage() != null && e.getMessage().endsWith("Connection reset by peer")) {
                e.printStackTrace();
                logD(HTTPClient.class, "detected ssl-timeout bug, retrying again...");
                // Retries once by recursion with a fresh connection and resends the body. This
                // connection is disconnected before the retry.
                conn.disconnect();
                // Recurses with retried set to true, so a second reset on the fresh connection is
                // rethrown.
                return commStringStream(method, url, contentType, outputString, true);
            }
            throw e;
        }
        // The gzip check must happen before prepareStream wraps the stream and hides its class;
        // the result is used only for debug logging.
        boolean isGzip = is.getClass() == GZIPInputStream.class;
        is = prepareStream(is);
        if (mDebug) {
            logD(HTTPClient.class, "response header:");
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                for (String v : e.getValue()) {
                    logD(HTTPClient.class, "   " + e.getKey() + ": " + v);
                }
            }
            logD(HTTPClient.class, "connection Content-Encoding:   " + conn.getContentEncoding());
            logD(HTTPClient.class, "connection Content-Length:   " + conn.getContentLength());
            logD(HTTPClient.class, "connection gzip:   " + isGzip);
        }
        return is;
    }

    /**
     * The class argument is ignored, and every message goes to this class's logger at debug level.
     */
    private void logD(Class<?> cl, String message) {
        logger.debug(message);
    }

    public HTTPClient() {
    }

    /**
     * The identifier replaces the default User-Agent value.
     */
    public HTTPClient(String clientIdentifier) {
        mUserAgent = clientIdentifier;
    }

    /**
     * Adds the given streams as additional certificates and accepts all certificates signed by them in future. Please
     * note that this will wipe all existing additional certificates and thus has a global impact on the whole process.
     *
     * @param certStreams
     */
    public static void addSSLCertificates(List<InputStream> certStreams) {
        // All failures are logged rather than thrown, and an empty list returns before anything is
        // changed.
        try {
            if (certStreams.size() <= 0) {
                return;
            }

            // Creates an empty store of the default type; load with nulls initialises it so
            // entries can be added.
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);

            // Outside Android the new store starts with the runtime's default trusted
            // certificates, so the given certificates are trusted in addition.
            if (Environment.getInstance().getPlatform().getType() == Environment.PlatformType.ANDROID) {
                // start with the system CA certificates
                KeyStore defaultCAStore = KeyStore.getInstance("AndroidCAStore");
                // Copies every system CA entry under its existing alias into the new store.
                if (defaultCAStore != null) {
                    defaultCAStore.load(null, null);
                    Enumeration<String> en = defaultCAStore.aliases();
                    while (en.hasMoreElements()) {
                        String a = en.nextElement();
                        keyStore.setCertificateEntry(a, defaultCAStore.getCertificate(a));
                    }
                }

            } else {
                // start with the default trusted certificates of the runtime
                TrustManagerFactory defaultTmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                defaultTmf.init((KeyStore) null);
                for (TrustManager tm : defaultTmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        for (X509Certificate c : ((X509TrustManager) tm).getAcceptedIssuers()) {
                            // Each default issuer is stored under an alias built from "default-"
                            // and its hash code.
                            keyStore.setCertificateEntry("default-" + c.hashCode(), c);
                        }
                    }
                }
            }

            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            for (InputStream certStream : certStreams) {
                try {
                    BufferedInputStream bin = new BufferedInputStream(certStream);
                    Certificate ca;
                    try {
                        ca = cf.generateCertificate(bin);
                    } finally {
                        bin.close();
                    }
                    // Each certificate is stored under its hash code as alias; a stream that fails
                    // to parse is logged and skipped while the others are still added.
                    keyStore.setCertificateEntry("" + ca.hashCode(), ca);
                } catch (Exception e) {
                    logger.error("failed to parse certificate " + certStream, e);
                }
            }

            // The trust managers are built from the combined store, so both the base certificates
            // and the added ones are accepted.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, tmf.getTrustManagers(), null);

            // Replaces the default socket factory for HttpsURLConnections created afterwards in
            // the process, so a second call replaces the certificates of the first rather than
            // adding to them.
            HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
            // and that allows your HTTP clients to accept the server's self-signed certificates
        } catch (Exception e) {
            logger.error("failed to set certificates", e);
        }
    }

}
