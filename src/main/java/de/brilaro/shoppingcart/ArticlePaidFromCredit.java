package de.brilaro.shoppingcart;

import java.io.Serializable;

/**
 * A quantity of an article that is paid from the user's credit (a photo pack).
 */
public class ArticlePaidFromCredit implements Serializable {
    private Integer mArticleId;
    private int mQuantity;

    public Integer getArticleId() {
        return mArticleId;
    }

    public void setArticleId(Integer articleId) {
        mArticleId = articleId;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public void setQuantity(int quantity) {
        mQuantity = quantity;
    }
}
