/*
 * Holds a cart Order with the cost result of each part and the articles paid from credit. Content
 * id and count come from the order, and getTotal folds the parts' costs into one Cost.
 */
package de.brilaro.shoppingcart;

import java.io.Serializable;
import java.util.List;

/**
 * A cart {@link Order} with the calculated costs of its articles.
 */
public class OrderWithPartsCalculation implements Serializable {
    private final Order mOrder;
    private final List<OrderPartCalculation> mParts;
    private final List<ArticlePaidFromCredit> mArticlesPaidFromCredit;

    public OrderWithPartsCalculation(Order order, List<OrderPartCalculation> parts, List<ArticlePaidFromCredit> articlesPaidFromCredit) {
        mOrder = order;
        mParts = parts;
        mArticlesPaidFromCredit = articlesPaidFromCredit;
    }

    public Order getOrder() {
        return mOrder;
    }

    public String getContentId() {
        return mOrder.getContentId();
    }

    public int getCount() {
        return mOrder.getCount();
    }

    public List<OrderPartCalculation> getParts() {
        return mParts;
    }

    public List<ArticlePaidFromCredit> getArticlesPaidFromCredit() {
        return mArticlesPaidFromCredit;
    }

    /**
     * The sum of the costs of all parts.
     */
    public Cost getTotal() {
        // Starting from null means an empty parts list yields null, not a zero cost. A single part
        // returns that part's own Cost object. Three parts give sum(sum(c1, c2), c3).
        Cost total = null;
        for (OrderPartCalculation part : mParts) {
            total = total == null ? part.getCost() : CostNetGross.sum(total, part.getCost());
        }
        return total;
    }
}
