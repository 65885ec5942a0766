/*
 * Declares four referenced-content values (content id, article id, content path and price class),
 * each with a getter, a setter and a PropertyWrite accessor; the article id is a boxed Integer, so
 * unlike a primitive it can carry null.
 */
package de.brilaro.cewe.wdyppm.v1;

import de.brilaro.property.PropertyWrite;

public interface PropertiesReferencedContent {

  String getContentId();

  Integer getArticleId();

  String getContentPath();

  String getPriceClass();

  PropertyWrite<Integer> articleId();

  PropertyWrite<String> contentId();

  PropertyWrite<String> contentPath();

  PropertyWrite<String> priceClass();

  void setArticleId(Integer articleId);

  void setContentId(String contentId);

  void setContentPath(String contentPath);

  void setPriceClass(String priceClass);
}
