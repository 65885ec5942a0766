/*
 * TxTObject variant that builds on the superclass's part. It marks the part as "content" with an
 * article id when articleId is set, and as "layer" otherwise.
 */
package de.brilaro.cewe.ordertxt.model;

import de.brilaro.cewe.xtci.model.OrderPositionPart;

public class TxTContent extends TxTObject{

    Integer articleId;
    String contentId;

    public Integer getArticleId() {
        return articleId;
    }

    public void setArticleId(Integer articleId) {
        this.articleId = articleId;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    @Override
    public OrderPositionPart asOrderPositionPart() {
        OrderPositionPart part = super.asOrderPositionPart();
        if (articleId != null) {
            part.setArtId(articleId);
            part.setType("content");
        } else {
            part.setType("layer");
        }
        // The filename is getFile().toString(). Every part gets a null filesize and a quantity of
        // 1.
        part.setFilename(getFile().toString());
        part.setFilesize(null);
        part.setQuantity(1);

        return part;
    }
}
