/*
 * Sends an HTTPRequest over HttpURLConnection (wrapped for Firebase Performance monitoring) and
 * hands the response body stream to a caller-supplied consumer, whose result becomes the response
 * content. execute configures timeouts, headers and body streaming, then reads the status code and
 * picks the input or error stream, optionally gunzipping it and always counting bytes through
 * AvailableInputStream. When forced timeouts are on, blocking calls go through exec, which waits
 * on the request's executor with a time limit. Failures become an Io error, an empty-body
 * response, or a single retry when the message matches a known connection failure. Metrics timing
 * is logged through getTime and stop only when the request enables it.
 */
package de.brilaro.httpclient;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import de.brilaro.httpclient.HTTPErr.HTTPErrType;

import io.IOErr;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.None;
import std.Result;

class ImplClientEngineURLConnection implements HTTPClientEngine
{
   private Logger mLogger = LoggerFactory.getLogger(ImplClientEngineURLConnection.class);

   /**
    * Returns the current time only when metrics are enabled, and 0 otherwise, so stop can be
    * called unconditionally without costing a clock read.
    */
   private long getTime(HTTPRequest request)
   {
      if (request.areMetricsEnabled())
      {
         return System.currentTimeMillis();
      }

      return 0;
   }

   /**
    * Logs the time elapsed since t, e.g. t=1000 and now=1250 gives "{250ms}"; nothing is logged
    * when metrics are off, so the 0 start value is never used.
    */
   private void stop(HTTPRequest request, long t, String msg)
   {
      if (request.areMetricsEnabled())
      {
         long dt = getTime(request) - t;
         LoggerFactory.getLogger(ImplClientEngineURLConnection.class).info(request.getMethod() + ": " + request.getUrl() + " [" + msg + "] {" + dt + "ms} => " + request);
      }
   }

   boolean isInterruption(Exception e)
   {
      return e instanceof InterruptedException || e instanceof InterruptedIOException;
   }

   /**
    * Catching InterruptedException leaves the thread's interrupt flag cleared, so it is set again
    * here for callers further up the stack to see.
    */
   void preserveInterruptionState(Exception e)
   {
      if (isInterruption(e))
      {
         // restore the interruption state
         Thread.currentThread().interrupt();
      }
   }

   @Override
   public <T> Result<HTTPResponse<T>, HTTPErr> execute(HTTPRequest request, HttpResponseStreamConsumer<T> consumer)
   {
      return execute(request, consumer, true);
   }

   @SuppressWarnings("unchecked")
   private <T> Result<HTTPResponse<T>, HTTPErr> execute(HTTPRequest request, HttpResponseStreamConsumer<T> consumer, boolean allowRetry)
   {

      long globalTime = getTime(request);
      HttpURLConnection con = null;
      // bytes already handed to the consumer; once non-zero a retry is not possible
      long readBytes = 0;
      // set once the response body is being handed to the consumer
      boolean bodyConsumed = false;
      try
      {
         long t = getTime(request);
         URL url;
         try
         {
            url = new URL(request.getUrl().toString());
         }
         catch (MalformedURLException e)
         {
            return Result.err(new HTTPErr(HTTPErrType.InvalidUri, e));
         }

         // finalCon exists because con is assigned more than once and so cannot be captured by the
         // lambdas below.
         con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
         final HttpURLConnection finalCon = con;
         stop(request, t, "openConnection");
         // -1 means "not set" and leaves the connection's default timeout in place.
         if (request.getConnectionTimeout() != -1)
         {
            con.setConnectTimeout((int) request.getConnectionTimeoutTU().toMillis(request.getConnectionTimeout()));
         }

         if (request.getReadWriteTimeout() != -1)
         {
            con.setReadTimeout((int) request.getRequestTimeoutTU().toMillis(request.getReadWriteTimeout()));
         }

         con.setRequestMethod(request.getMethod());

         for (Entry<String, List<String>> stringListEntry : request.getHeaders().entrySet())
         {
            // Multiple values are joined with commas and the trailing comma removed, e.g.
            // ["a","b"] gives "a,b"; an empty list sets the header to an empty string.
            StringBuilder tmp = new StringBuilder();
            for (String value : stringListEntry.getValue())
            {
               tmp.append(value);
               tmp.append(',');
            }

            if (tmp.length() > 0)
            {
               tmp.setLength(tmp.length() - 1);
            }
            con.setRequestProperty(stringListEntry.getKey(), tmp.toString());
         }

         // A default Content-Type is added only when the headers contain no entry under this exact
         // key.
         if (!request.getHeaders().containsKey("Content-Type"))
         {
            con.setRequestProperty("Content-Type", "*/*");
         }

         boolean hasBody = request.getBody() != null;

         con.setDoInput(true);
         con.setDoOutput(hasBody);
         con.setUseCaches(false);

         if (hasBody)
         {
            if (request.getBody().getLength() != -1)
            {
               // Lengths above Integer.MAX_VALUE need the long overload, because the int cast
               // would overflow into a negative value.
               if (request.getBody().getLength() > Integer.MAX_VALUE)
               {
                  con.setFixedLengthStreamingMode(request.getBody().getLength());
               }
               else
               {
                  con.setFixedLengthStreamingMode((int) request.getBody().getLength());
               }
            }
            else
            {
               // An unknown length (-1) switches to chunked transfer with 1024-byte chunks.
               con.setChunkedStreamingMode(1024);
            }

            // write out the body
            t = getTime(request);
            // The body write is not routed through the forced-timeout executor; with forced
            // timeouts the stream is wrapped in TimedOutputStream instead.
            exec(request, () -> {
               OutputStream os = finalCon.getOutputStream();
               try
               {
                  if (request.isForceTimeout())
                  {
                     os = new TimedOutputStream(Executors.newSingleThreadExecutor(), os, request.getConnectionTimeoutTU().toMillis(request.getConnectionTimeout()), false);
                  }
                  request.getBody().write(os);
               }
               finally
               {
                  // The stream is closed even when the body write throws.
                  os.close();
               }
               return None.NIL;
            }, false);
            stop(request, t, "requestBody written");
         }

         // The status code read blocks until the server responds, so it is subject to the forced
         // timeout.
         int code = exec(request, con::getResponseCode, true);
         // Any 2xx status is read from the input stream, other statuses from the error stream.
         // That stream may be null, which leads to the empty-body branch.
         InputStream in = exec(request, () -> (code >= 200 && code < 300) ? finalCon.getInputStream() : finalCon.getErrorStream(), true);
         if (in != null && request.isForceTimeout())
         {
            in = new TimedInputStream(Executors.newSingleThreadExecutor(), in, request.getConnectionTimeoutTU().toMillis(request.getConnectionTimeout()), false);
         }

         // Headers are read after the status code, so the response has already arrived at this
         // point.
         Map<String, List<String>> headers = con.getHeaderFields();
         if (in != null)
         {

            AvailableInputStream tmp = null;
            // Once set, the fallback in the catch block no longer builds an empty response,
            // because the consumer may already have seen part of this body.
            bodyConsumed = true;
            try
            {

               // The gzip wrapper goes inside the counting stream, so readBytes counts
               // decompressed bytes.
               if (InternalUtil.containsValue(headers, "Content-Encoding", "gzip"))
               {
                  in = new GZIPInputStream(in);
               }

               // available() on the wrapper reports Content-Length, or 0 when the header is absent
               // or not numeric.
               Long lng = InternalUtil.getFirstValueAsLong(headers, "Content-Length");
               if (lng != null)
               {
                  in = tmp = new AvailableInputStream(in, lng);
               }
               else
               {
                  in = tmp = new AvailableInputStream(in, 0);
               }

               // The response is first built with None content so the consumer can inspect status
               // and headers; setContent then attaches its result.
               HTTPResponse<None> resp = HTTPResponse.create(request, code, headers, None.NIL);
               t = getTime(request);
               T content = consumer.onConsume(resp, in);
               stop(request, t, "consume: regular");

               return Result.ok(resp.setContent(content));
            }
            finally
            {
               if (tmp != null)
               {
                  // Recorded even when the consumer throws, so the retry logic can tell whether
                  // any body bytes reached the sink.
                  readBytes = tmp.getReadBytes();
               }
               // Closing the outermost stream also closes the gzip, timed and connection streams
               // beneath it.
               in.close();
            }
         }
         else
         {
            // endpoint returned no body
            HTTPResponse<None> resp = HTTPResponse.create(request, code, headers, None.NIL);
            t = getTime(request);
            bodyConsumed = true;
            // The consumer always receives a non-null stream; here it is empty.
            T content = consumer.onConsume(resp, new ByteArrayInputStream(new byte[0]));
            stop(request, t, "consume: empty");
            return Result.ok(resp.setContent(content));
         }

      }
      catch (Exception e)
      {
         try
         {
            mLogger.warn("request failed with exception {} ({})", request.getUrl(), e.toString());

            // retry known ssl-timeout failures once

            String[] errorTbl = {"Connection reset by peer", "error during system call, Broken pipe", "SSL routines:ssl3_read_bytes:TLSV1_ALERT_INAPPROPRIATE_FALLBACK", "Handshake failed"};
            for (String s : errorTbl)
            {
               // The EOFException check does not depend on s, so any EOFException matches on the
               // first iteration.
               if ((e.getMessage() != null && e.getMessage().contains(s)) || e instanceof EOFException)
               {
                  mLogger.warn("detected ssl-timeout bug, retry again...");
                  if (readBytes != 0)
                  {
                     mLogger.warn("... cannot retry, already written {} bytes into the sink", readBytes);
                     return Result.err(new HTTPErr(HTTPErrType.Io, IOErr.fromException(e)));
                  }
                  if (!allowRetry)
                  {
                     // we already retired once
                     mLogger.warn("... cannot retry, already retried once");
                     return Result.err(new HTTPErr(HTTPErrType.Io, IOErr.fromException(e)));
                  }

                  // The retry runs on a new connection; the outer finally still disconnects this
                  // one and logs its total duration.
                  return execute(request, consumer, false);
               }
            }

            // SDK bug: a missing authentication challenge is treated as 401

            if (e.getMessage() != null && e.getMessage().contains("No authentication challenges found"))
            {
               mLogger.warn("handling implementation bug, the following is an SDK bug: ", e.toString());
               mLogger.warn("not critical, mapping to -> {}", 401);
               // The synthetic 401 response has no headers and an empty body.
               HTTPResponse<None> resp = HTTPResponse.create(request, 401, new TreeMap<>(), None.NIL);
               try
               {
                  return Result.ok(resp.setContent(consumer.onConsume(resp, new ByteArrayInputStream(new byte[0]))));
               }
               catch (IOException io)
               {
                  mLogger.warn("sdk bug + IOException in consumer");
                  return Result.err(new HTTPErr(HTTPErrType.Io, IOErr.fromException(e)));
               }
            }

            try
            {
               // Reached for failures before body consumption, such as a read error after the
               // status was set; if a status code can still be read, the consumer gets it with an
               // empty body and no headers.
               if (!isInterruption(e) && con != null && !bodyConsumed)
               {
                  HTTPResponse<None> resp = HTTPResponse.create(request, exec(request, con::getResponseCode, true), new TreeMap<>(), None.NIL);
                  try
                  {
                     return Result.ok(resp.setContent(consumer.onConsume(resp, new ByteArrayInputStream(new byte[0]))));
                  }
                  catch (IOException io)
                  {
                     mLogger.warn("sdk bug + IOException in consumer");
                     return Result.err(new HTTPErr(HTTPErrType.Io, IOErr.fromException(e)));
                  }
               }
            }
            catch (Exception e2)
            {
               // we cannot handle this, no return code etc
            }

            // Reached when the status code is unavailable, the request was interrupted, or the
            // consumer had already been given the body.
            mLogger.warn("http request failed entirely, even no return code is available: ", e.toString());
            return Result.err(new HTTPErr(HTTPErrType.Io, IOErr.fromException(e)));
         }
         finally
         {
            preserveInterruptionState(e);
         }
      }
      finally
      {
         // Runs on every exit path, including the retry, so each connection is disconnected
         // exactly once.
         if (con != null)
         {
            final HttpURLConnection finalCon = con;
            try
            {
               // disconnect is routed through exec with forced timeouts, so a blocking close
               // cannot hang past the connection timeout; its failure is only logged.
               exec(request, () -> {
                  finalCon.disconnect();
                  return Result.none();
               }, true);
            }
            catch (Exception e)
            {
               mLogger.warn("disconnect failed with exception {} ({})", request.getUrl(), e.toString());
            }
         }

         stop(request, globalTime, "entire duration");
      }
   }

   /**
    * With forced timeouts the call runs on the request's executor and the caller waits at most the
    * connection timeout; a timeout or the call's own failure surfaces as an exception from get.
    */
   private <T> T exec(HTTPRequest request, Callable<T> call, boolean withForceTimeout) throws Exception
   {
      if (request.isForceTimeout() && withForceTimeout)
      {
         return request.getForcedTimeoutExecutor().submit(call).get(request.getConnectionTimeout(), request.getConnectionTimeoutTU());
      }

      return call.call();
   }

   /**
    * Wraps a stream to count consumed bytes and to answer available() with a fixed value set at
    * construction.
    */
   public static final class AvailableInputStream extends InputStream
   {
      private final InputStream mDelegate;
      private final long mAvailable;
      private long mReadBytes;

      public AvailableInputStream(InputStream delegate, long available)
      {
         mDelegate = delegate;
         mAvailable = available;
      }

      public int available() throws IOException
      {
         // The value stays fixed as bytes are read; it does not shrink toward the end of the
         // stream.
         return (int) mAvailable;
      }

      public long getReadBytes()
      {
         return mReadBytes;
      }

      public void close() throws IOException
      {
         mDelegate.close();
      }

      public void mark(int readlimit)
      {
         mDelegate.mark(readlimit);
      }

      public boolean markSupported()
      {
         return mDelegate.markSupported();
      }

      public int read() throws IOException
      {
         int c = mDelegate.read();
         // End of stream (-1) is not counted as a byte.
         if (c != -1)
            mReadBytes++;
         return c;
      }

      public int read(byte[] b) throws IOException
      {
         int n = mDelegate.read(b);
         // Only positive counts are added, so end of stream (-1) and zero-length reads leave the
         // total unchanged.
         if (n > 0)
            mReadBytes += n;
         return n;
      }

      public int read(byte[] b, int off, int len) throws IOException
      {
         int n = mDelegate.read(b, off, len);
         if (n > 0)
            mReadBytes += n;
         return n;
      }

      public void reset() throws IOException
      {
         mDelegate.reset();
      }

      public long skip(long n) throws IOException
      {
         long skip = mDelegate.skip(n);
         // Skipped bytes count as read, because they were consumed from the response body.
         if (skip > 0)
            mReadBytes += skip;
         return skip;
      }
   }
}
