/*
 * Represents a cloud drive folder node and lists its children through NodeList. NodeList is given
 * a function that builds the children request for a given start token.
 */
package de.brilaro.acd;

import de.brilaro.core.json.JSONObject;
import de.brilaro.httpclient.HTTPRequest;
import de.brilaro.httpclient.URLBuilder;

import std.Result;

/**
 * Representation of an acd folder node.
 */
public class Folder extends Node
{

  Folder(Session session, JSONObject obj)
  {
    super(session, obj);
  }

  public Result<NodeList, ACDErr> getChildren()
  {
    return NodeList.create(getSession(), startToken ->
    {
      // An empty start token builds the request without a startToken query; any other token is
      // sent as startToken to continue the listing.
      if (startToken.isEmpty())
      {
        return getSession().http()
            .setURL(new URLBuilder(getSession().getEndpoint().getMetadataUrl())
                .addPath("nodes", getId(), "children")).setMethod("GET").prepare();
      }
      return getSession().http()
          .setURL(new URLBuilder(getSession().getEndpoint().getMetadataUrl())
              .addPath("nodes", getId(), "children")
              .addQuery("startToken", startToken)
          ).setMethod("GET").prepare();
    });
  }

  @Override
  public String toString()
  {
    return "Folder{} " + super.toString();
  }
}
