/*
 * Holds the content and metadata base URLs parsed from a JSON object. File builds download
 * requests on the first URL and metadata requests on the second, while customerExists only appears
 * in toString.
 */
package de.brilaro.acd;

import de.brilaro.core.json.JSONObject;

class Endpoint
{

  private final String contentUrl;
  private final boolean customerExists;
  private final String metadataUrl;

  Endpoint(JSONObject obj)
  {
    contentUrl = obj.getString("contentUrl");
    customerExists = obj.getBoolean("customerExists");
    metadataUrl = obj.getString("metadataUrl");
  }

  public String getContentUrl()
  {
    return contentUrl;
  }

  public String getMetadataUrl()
  {
    return metadataUrl;
  }

  @Override
  public String toString()
  {
    return "Endpoint{" +
        "contentUrl='" + contentUrl + '\'' +
        ", customerExists=" + customerExists +
        ", metadataUrl='" + metadataUrl + '\'' +
        '}';
  }
}
