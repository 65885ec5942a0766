/*
 * Represents a cloud drive file node and fetches its content or metadata through the session's
 * HTTP client and endpoint. transfer chooses between a full download and a thumbnail request; the
 * thumbnail route is taken only for images, and only when the session simulates image
 * pre-rotation. Both routes end in download. download builds the content URL, streams the body
 * into the caller's callback and maps failures through Service.handleIOErr. getMetaData fetches
 * the node's metadata and caches it.
 */
package de.brilaro.acd;

import de.brilaro.core.json.JSONObject;
import de.brilaro.httpclient.HTTPErr;
import de.brilaro.httpclient.HTTPRequest;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.HTTPResponse;
import de.brilaro.httpclient.URLBuilder;

import java.io.IOException;
import java.io.InputStream;

import std.ExceptionalFunction;
import std.Result;

/**
 * Representation of an acd file node.
 */
public class File extends Node

{

  private MetaData mMetaData;

  public File(Session session, JSONObject obj)
  {
    super(session, obj);
  }

  /**
   * Downloads a Thumbnail of the image
   */
  public <T> Result<T, ACDErr> transferThumbnail(ViewBox box, ViewBoxSize w,
                                                 ExceptionalFunction<T, InputStream, IOException> consumeCallback)
  {
    return download(box, w, consumeCallback);

  }

  public <T> Result<T, ACDErr> transfer(ExceptionalFunction<T, InputStream, IOException> consumeCallback)
  {

    // With pre-rotation simulated, the metadata must be fetched first, which can cost one request,
    // to decide whether the file is an image. Images are then requested through the SCALE view box
    // at FULL size.
    if (getSession().isOptionSimulateImagePreRotate())
    {
      return getMetaData().match(metaData ->
      {
        if (metaData.isImage())
        {
          return transferThumbnail(ViewBox.SCALE, ViewBoxSize.FULL, consumeCallback);
        }
        else
        {
          return download(null, ViewBoxSize.FULL, consumeCallback);
        }
      });
    }
    else
    {
      return download(null, ViewBoxSize.FULL, consumeCallback);
    }
  }

  public Result<MetaData, ACDErr> getMetaData()
  {
    // Only a successful lookup is cached, so after a failure the next call sends the request
    // again.
    if (mMetaData != null)
    {
      return Result.ok(mMetaData);
    }
    HTTPRequest prepared = getSession().http().setURL(
        new URLBuilder(getSession().getEndpoint().getMetadataUrl())
            .addPath("nodes", getId())
            .addQuery("asset", "ALL")
            .addQuery("tempLink", "false")
    ).setMethod("GET").prepare();

    return getSession().getService().handleJSON(prepared)
        .match(jsonObject -> Result.ok(mMetaData = new MetaData(getSession(), jsonObject)));
  }


  void setMetaData(MetaData metaData)
  {
    this.mMetaData = metaData;
  }

  @Override
  public String toString()
  {
    return "File{} " + super.toString();
  }

  public <Res> Result<Res, ACDErr>
  download(
      ViewBox box,
      ViewBoxSize size,
      ExceptionalFunction<Res, InputStream, IOException> consumeCallback)
  {
    URLBuilder url = null;
    // A null box means the original content, requested without any viewBox query.
    if (box == null)
    {
      //full res
      url = new URLBuilder(getSession().getEndpoint().getContentUrl())
          .addPath("nodes", getId())
          .append("content");
    }
    else
    {
      //box
      url = new URLBuilder(getSession().getEndpoint().getContentUrl())
          .addPath("nodes", getId())
          .append("content")
          .addQuery("viewBox", size.getSize());
      // CLIP adds fit=clip and then falls through to SCALE's break, while SCALE keeps only the
      // viewBox query. For example, CLIP with W512 gives viewBox=512 and fit=clip.
      switch (box)
      {
        case CLIP: url.addQuery("fit", "clip");
        case SCALE:
          break;
        default:
          throw new InternalError();
      }
    }


    Result<HTTPResponse<Res>, HTTPErr> res = HTTPRequestBuilder.asInputStream(
        getSession().http().setURL(url).setMethod("GET").prepare(),
        (response, inputStream) ->
        {
          // A non-200 status is turned into an IOException inside the stream handler, so the
          // callback only ever receives a body from a 200 response.
          if (response.getCode() != 200)
          {
            throw new IOException("HTTP Error " + response.getCode());
          }
          return consumeCallback.apply(inputStream);
        }
    );
    if (res.isOk())
    {
      HTTPResponse httpResponse = res.get();
      if (httpResponse.getCode() != 200)
      {
        return Result.err(new ACDErr(ACDErrorType.Http));
      }
      else
      {
        return Result.ok((Res) httpResponse.getResponseContent().get());
      }
    }
    return Service.handleIOErr(res.getErr());
  }

  public enum ViewBox
  {
    SCALE, CLIP
  }

  public enum ViewBoxSize
  {
    W256(256),
    W512(512),
    W1024(1024),
    W1920(1920),
    W2048(2048),
    W3072(3072),
    W4096(4096),
    W5120(5120),
    W6144(6144),
    W8192(8192),
    FULL(100000);

    private final int mSize;

    ViewBoxSize(int size)
    {
      this.mSize = size;
    }

    public int getSize()
    {
      return mSize;
    }
  }

}
