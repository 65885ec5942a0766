/*
 * Classifies an article into a product category by its arrangement and, for all categories but
 * Print, by a marker line in its order text. Each constant exposes both strings through getters.
 */
package de.brilaro.cewe.xtci.enums;

import de.brilaro.cewe.xtci.model.Article;

public enum ProductCategory {
	
    /**
     * The empty marker means Print is decided by arrangement alone.
     */
    Print           ("trivial", ""),
    Book            ("photobook", "(ALBUM)"),
    DirectPostcard  ("card", "(FULLPOSTCARD)"),
    Calendar        ("calendar", "(CUSTOM_CALENDAR)");

    private final String arrangement;
    private final String orderTxT;

    private ProductCategory(String arrangement, String orderTxT) {
        this.arrangement = arrangement;
        this.orderTxT = orderTxT;
    }
    
    public String getArrangement() {
        return arrangement;
    }

    public String getOrderTxTType() {
        return orderTxT;
    }
    
    /**
     * The first match in declaration order wins, and null is returned when none applies.
     */
    public static ProductCategory getGroup(Article article) {
        for (ProductCategory group : ProductCategory.values()) {
            if (group.applies(article)) {
                return group;
            }
        }
        
        return null;
    }
    
    /**
     * Arrangement comparison ignores case. Example: arrangement "Photobook" with an "(ALBUM)" line
     * gives Book; the same arrangement without that line matches nothing.
     */
    public boolean applies(Article article) {
    	if (orderTxT.length() == 0) {
    		return arrangement.equalsIgnoreCase(article.getArrangement());
    	} else {
    		return  (article.containsOrderTxTLine(orderTxT) && arrangement.equalsIgnoreCase(article.getArrangement()));
    	}
    }
    
}
