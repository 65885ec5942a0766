/*
 * Describes one payment method by an integer id, which can be matched against the constants below,
 * plus optional password, name and blockable attributes. Equality and hashing use all four fields,
 * so two entries with the same id but different names are not equal.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name = "pay_method")
public class PayMethod implements Serializable {
    /**
     * Codes for the id attribute; the values have gaps, for example nothing here uses 0x05 to
     * 0x07, so refer to each code by its constant name.
     */
    public static final int PAYMENT_AT_STORE = 0x00,
        CREDIT_CARD = 0x01,
        DEBIT_NOTE = 0x02,
        BILL = 0x03,
        EXTERNAL = 0x04,
        CASH_ON_DELIVERY = 0x08,
        ONLINE_TRANSFER = 0x09,
        PAYPAL = 0x0E,
        PAYU = 0x10,
        TRUSTLY = 0x11,
        SOFORTUEBERWEISUNG = 0x12,
        BRAZILIANCHECKCARD = 0x13,
        PAYDIREKT = 0x18,
        PAYROLL = 0x15,
        MOBILE_PAY = 0x1e;

    /**
     * The only attribute marked as required; the other three may stay null, and the no-argument
     * constructor leaves id at 0, the value of PAYMENT_AT_STORE.
     */
    @Attribute(name = "id", required = true)
    private int id;

    @Attribute
    private String password;

    @Attribute
    private String name;

    @Attribute
    private Boolean blockable;

    public PayMethod() {
    }

    public PayMethod(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getBlockable() {
        return blockable;
    }

    /**
     * Reads the flag null-safely: null and FALSE both give false, and only TRUE gives true, while
     * getBlockable returns the raw value, including null.
     */
    public boolean isBlockable() {
        return this.blockable != null && this.blockable.booleanValue();
    }

    public void setBlockable(Boolean blockable) {
        this.blockable = blockable;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((blockable == null) ? 0 : blockable.hashCode());
        result = prime * result + id;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((password == null) ? 0 : password.hashCode());
        return result;
    }

    /**
     * A null blockable and a FALSE one are unequal here, even though isBlockable returns false for
     * both; a null name or password likewise never equals a non-null one.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PayMethod other = (PayMethod) obj;
        if (blockable == null) {
            if (other.blockable != null)
                return false;
        } else if (!blockable.equals(other.blockable))
            return false;
        if (id != other.id)
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (password == null) {
            if (other.password != null)
                return false;
        } else if (!password.equals(other.password))
            return false;
        return true;
    }

}
