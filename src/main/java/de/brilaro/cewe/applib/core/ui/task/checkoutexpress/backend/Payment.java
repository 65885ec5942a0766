package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend;

import de.brilaro.cewe.xtci.enums.CreditCard;
import de.brilaro.cewe.xtci.enums.OnlineTransferMethod;
import de.brilaro.cewe.xtci.enums.PaymentMethod;

import java.util.Objects;

/**
 * A way to pay the cart: the payment method with the credit card type (credit card) or the online
 * transfer method (online transfer), each null where the method has none. Payments are equal and
 * ordered by these three ids.
 */
public class Payment implements Comparable<Payment> {
    private final PaymentMethod mMethod;
    private final CreditCard mCreditCard;
    private final OnlineTransferMethod mOnlineTransferMethod;

    public Payment(PaymentMethod method, CreditCard creditCard, OnlineTransferMethod onlineTransferMethod) {
        mMethod = method;
        mCreditCard = creditCard;
        mOnlineTransferMethod = onlineTransferMethod;
    }

    public PaymentMethod getMethod() {
        return mMethod;
    }

    public CreditCard getCreditCard() {
        return mCreditCard;
    }

    public OnlineTransferMethod getOnlineTransferMethod() {
        return mOnlineTransferMethod;
    }

    private int[] ids() {
        return new int[]{mMethod == null ? -1 : mMethod.getId(), mCreditCard == null ? -1 : mCreditCard.getId(),
                mOnlineTransferMethod == null ? -1 : mOnlineTransferMethod.getId()};
    }

    @Override
    public int compareTo(Payment other) {
        int[] a = ids(), b = other.ids();
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return Integer.compare(a[i], b[i]);
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Payment && compareTo((Payment) o) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mMethod, mCreditCard, mOnlineTransferMethod);
    }

    @Override
    public String toString() {
        return "Payment " + mMethod + (mCreditCard != null ? " " + mCreditCard : "")
                + (mOnlineTransferMethod != null ? " " + mOnlineTransferMethod : "");
    }
}
