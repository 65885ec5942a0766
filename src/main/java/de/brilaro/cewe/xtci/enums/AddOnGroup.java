/*
 * Maps an add-on to its group by comparing the first line of its order text with each constant's
 * bracketed tag. Each constant also carries a separate id string.
 */
package de.brilaro.cewe.xtci.enums;

import de.brilaro.cewe.xtci.model.AddOn;

public enum AddOnGroup {

    Pages   ("pages",   "[PAGES]"),
    Porto   ("porto",   "[POSTAGE]");

    private final String wdyId;
    private final String orderTxT;

    private AddOnGroup(String wdyId, String orderTxT) {
        this.wdyId = wdyId;
        this.orderTxT = orderTxT;
    }

    public String getWdyId() {
        return wdyId;
    }

    public String getOrderTxTType() {
        return orderTxT;
    }

    /**
     * Returns the first constant in declaration order whose tag matches, or null when none does,
     * so callers must handle null.
     */
    public static AddOnGroup getGroup(AddOn addOn) {
        for (AddOnGroup group : AddOnGroup.values()) {
            if (group.applies(addOn)) {
                return group;
            }
        }

        return null;
    }

    public boolean applies(AddOn addOn) {
        // The comparison ignores case, so a head of "[pages]" still selects Pages; a null head
        // never matches.
        return orderTxT.equalsIgnoreCase(addOn.getOrderTxtLines().getHead());
    }

}
