/*
 * Carries the transfer chosen for an order declaration as five attributes of a transfer element.
 * The static create method builds one from a TransferSummary, and the other methods are accessors
 * plus a hash over the same five fields.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name = "transfer")
public class OrderDeclarationTransfer implements Serializable {


    /**
     * Copies id, model, price, discount type and discount level one by one from pTransfer into a
     * new instance, and nothing else from the summary is carried over. pTransfer must not be null,
     * since its getters are called at once and a null would raise a NullPointerException.
     */
    public static OrderDeclarationTransfer create(TransferSummary pTransfer) {
        OrderDeclarationTransfer transfer = new OrderDeclarationTransfer();
        transfer.setDiscountLevel(pTransfer.getDiscountLevel());
        transfer.setDiscountType(pTransfer.getDiscountType());
        transfer.setId(pTransfer.getId());
        transfer.setModel(pTransfer.getModel());
        transfer.setPrice(pTransfer.getPrice());
        return transfer;
    }

    /**
     * Unlike the other three fields, id and model give no explicit attribute name in their
     * annotation.
     */
    @Attribute
    private int id;

    @Attribute
    private int model;

    @Attribute(name="price")
    private int price;

    @Attribute(name="discount_type")
    private String discountType;

    @Attribute(name="discount_level")
    private int discountLevel;

        /**
         * Folds the fields in the order price, id, model, discountType, discountLevel with the
         * multiply-by-31 scheme, where a null discountType counts as 0. Any int overflow wraps
         * silently. Reordering these steps changes every hash value.
         */
        @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + price;
        result = prime * result + id;
        result = prime * result + model;
        result = prime * result + ((discountType == null) ? 0 : discountType.hashCode());
        result = prime * result + discountLevel;
        return result;
    }


    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getModel() {
        return model;
    }
    public void setModel(int model) {
        this.model = model;
    }
    public int getPrice() {
        return price;
    }
    public void setPrice(int price) {
        this.price = price;
    }
    public String getDiscountType() {
        return discountType;
    }
    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }
    public int getDiscountLevel() {
        return discountLevel;
    }
    public void setDiscountLevel(int discountLevel) {
        this.discountLevel = discountLevel;
    }

}
