/*
 * Typed view over a TypedMap of cart extras, where each getter and setter pair works on one string
 * key. Enums are stored as integer or string ids, currency as its ISO code, and coupon and
 * transfer-order lists as serialized objects. A null argument to a setter clears the key, and most
 * getters turn a missing value into null. Some setters also change other keys: setDeliveryType
 * touches the point-of-sales location and setCouponData(null) clears the transfer-coupon orders.
 * toString prints every key with sensitive values masked.
 */
package de.brilaro.cewe.cart;

import de.brilaro.cewe.xtci.enums.CreditCard;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.enums.DiscountType;
import de.brilaro.cewe.xtci.enums.InputSource;
import de.brilaro.cewe.xtci.enums.OnlineTransferMethod;
import de.brilaro.cewe.xtci.enums.PaymentMethod;
import de.brilaro.cewe.xtci.enums.ShipmentMethod;
import de.brilaro.cewe.xtci.enums.TransferModel;
import de.brilaro.cewe.xtci.model.CouponData;
import de.brilaro.core.collections.TypedMap;
import de.brilaro.core.i18n.CurrencyCode;
import de.brilaro.core.text.Obfuscator;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

public class CEWECartProperties {

    /**
     * Held by reference, not copied, so writes through this class and through getProperties act on
     * the same map.
     */
    private final TypedMap mExtra;

    public CEWECartProperties(TypedMap extra) {
        mExtra = extra;
    }

    private TypedMap.Entry getEntry(String stringId) {
        return mExtra.getEntry(stringId);
    }

    public InputSource getInputSource() {
        // -1 serves as the absent marker, so a missing key and a stored id of -1 both yield null.
        int inputSourceId = mExtra.getEntry("inputSource").getInteger(-1);
        if (inputSourceId == -1) {
            return null;
        }

        return InputSource.fromId(inputSourceId);
    }

    public void setInputSource(InputSource s) {
        if (s == null) {
            mExtra.getEntry("inputSource").clearValue();
        } else {
            mExtra.getEntry("inputSource").setInteger(s.getId());
        }

    }

    public CurrencyCode getCurrency() {
        // Currency is stored as its ISO code string and mapped back with CurrencyCode.getByCode.
        String currencyCode = getEntry("currency").getString(null);
        if (currencyCode == null) {
            return null;
        }
        return CurrencyCode.getByCode(currencyCode);
    }

    public void setCurrency(CurrencyCode currencyCode) {
        if (currencyCode == null) {
            getEntry("currency").clearValue();
        } else {
            getEntry("currency").setValue(currencyCode.getISOCode());
        }
    }

    public DeliveryType getDeliveryType() {
        int deliveryTypeId = getEntry("deliveryType").getInteger(-1);
        if (deliveryTypeId == -1) {
            return null;
        }
        return DeliveryType.fromId(deliveryTypeId);
    }

    public void setShipmentMethod(ShipmentMethod shipmentMethod) {
        if (shipmentMethod == null) {
            getEntry("shipmentMethod").clearValue();
        } else {
            getEntry("shipmentMethod").setInteger(shipmentMethod.getId());
        }
    }

    public ShipmentMethod getShipmentMethod() {
        int shipmentMethodId = getEntry("shipmentMethod").getInteger(-1);
        if (shipmentMethodId == -1) {
            return null;
        }
        return ShipmentMethod.fromId(shipmentMethodId);
    }

    public void setShipmentMethodUserId(String userId) {
        if (userId == null) {
            getEntry("shipmentMethodUserId").clearValue();
        } else {
            getEntry("shipmentMethodUserId").setString(userId);
        }
    }

    public String getShipmentMethodUserId() {
        return getEntry("shipmentMethodUserId").getString(null);
    }

    public void setShipmentMethodMobilePhone(String mobilePhone) {
        if (mobilePhone == null) {
            getEntry("shipmentMethodMobilePhone").clearValue();
        } else {
            getEntry("shipmentMethodMobilePhone").setString(mobilePhone);
        }
    }

    public String getShipmentMethodMobilePhone() {
        return getEntry("shipmentMethodMobilePhone").getString(null);
    }

    public void setShipmentMethodPickupPointId(String pickupPointId) {
        if (pickupPointId == null) {
            getEntry("shipmentMethodPickupPointId").clearValue();
        } else {
            getEntry("shipmentMethodPickupPointId").setString(pickupPointId);
        }
    }

    public String getShipmentMethodPickupPointId() {
        return getEntry("shipmentMethodPickupPointId").getString(null);
    }

    /**
     * Clearing the delivery type also clears the point-of-sales location. MAIL_ORDER sets that
     * location to 0, and any other type leaves the stored location as it was.
     */
    public void setDeliveryType(DeliveryType deliveryType) {
        if (deliveryType == null) {
            getEntry("deliveryType").clearValue();
            setPointOfSalesLocationId(null);
        } else {
            getEntry("deliveryType").setInteger(deliveryType.getId());
            if (deliveryType == DeliveryType.MAIL_ORDER) {
                setPointOfSalesLocationId(Long.valueOf("0"));
            }
        }
    }


    /**
     * Deserialization failures (IOException or ClassNotFoundException) return null rather than
     * propagating.
     */
    public List<OrderApplicableForTransferCoupon> getOrdersApplicableForTransferCoupon() {
        try {
            return (List<OrderApplicableForTransferCoupon>) getEntry("ordersApplicableForTransferCoupon").getSerializable();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public void setOrdersApplicableForTransferCoupon(List<OrderApplicableForTransferCoupon> orders) {
        if (orders == null) {
            getEntry("ordersApplicableForTransferCoupon").clearValue();
        } else {
            getEntry("ordersApplicableForTransferCoupon").setSerializable((Serializable) orders);
        }
    }

    public PaymentMethod getPaymentMethod() {
        int paymentMethodId = getEntry("paymentMethod").getInteger(-1);
        if (paymentMethodId == -1) {
            return null;
        }
        return PaymentMethod.fromId(paymentMethodId);
    }

    public void setPaymentMethod(PaymentMethod method) {
        if (method == null) {
            getEntry("paymentMethod").clearValue();
        } else {
            getEntry("paymentMethod").setInteger(method.getId());
        }
    }

    public void setCreditCardType(CreditCard creditCard) {
        if (creditCard == null) {
            getEntry("creditCardType").clearValue();
        } else {
            getEntry("creditCardType").setInteger(creditCard.getId());
        }
    }

    public CreditCard getCreditCardType() {
        // Unlike the other enum getters, a missing value is not mapped to null here; -1 is passed
        // straight to CreditCard.fromId.
        return CreditCard.fromId(getEntry("creditCardType").getInteger(-1));
    }

    public void setOnlineTransferMethod(OnlineTransferMethod onlineTransferMethod) {
        if (onlineTransferMethod == null) {
            getEntry("onlineTransferMethod").clearValue();
        } else {
            getEntry("onlineTransferMethod").setInteger(onlineTransferMethod.getId());
        }
    }

    public OnlineTransferMethod getOnlineTransferMethod() {
        return OnlineTransferMethod.fromId(getEntry("onlineTransferMethod").getInteger(-1));
    }

    public Long getPointOfSalesLocationId() {
        // Read without a default, so the result depends on how TypedMap.Entry.getLong handles a
        // cleared entry.
        return getEntry("poslocationid").getLong();
    }

    public void setPointOfSalesLocationId(Long pointOfSalesLocationId) {
        if (pointOfSalesLocationId == null) {
            getEntry("poslocationid").clearValue();
        } else {
            getEntry("poslocationid").setLong(pointOfSalesLocationId);
        }
    }

    /**
     * Returns the CouponData if any
     *
     * @return might be returned null
     */
    public ArrayList<CouponData> getCouponData() {
        // Each read trims the strings of every deserialized coupon before returning the list. Any
        // exception is logged as a warning and turned into null.
        try {
            ArrayList<CouponData> couponData = (ArrayList<CouponData>) getEntry("couponData").getSerializable();
            if (couponData != null) {
                for (CouponData coupon : couponData) {
                    coupon.trimStrings();
                }
            }
            return couponData;
        } catch (Exception e) {
            LoggerFactory.getLogger(getClass()).warn("ohoh", e);
            return null;
        }
    }

    public void setCouponData(ArrayList<CouponData> couponData) {
        // Coupons are trimmed before storing. A null list is stored through setSerializable rather
        // than cleared, and it also clears the orders applicable for transfer coupons.
        if (couponData != null) {
            for (CouponData coupon : couponData) {
                coupon.trimStrings();
            }
        }

        getEntry("couponData").setSerializable(couponData);
        if (couponData == null) {
            setOrdersApplicableForTransferCoupon(null);
        }
    }

    public List<TransferModel> getTransferModels() {
        // Transfer models are stored as integer ids and mapped back one by one, keeping their
        // order.
        List<Integer> transferModels = getEntry("transferModels").getIntegers();
        if (transferModels == null) {
            return null;
        }

        ArrayList<TransferModel> result = new ArrayList<>();

        for (Integer i : transferModels) {
            result.add(TransferModel.fromId(i));
        }

        return result;
    }

    public void setTransferModels(List<TransferModel> transferModels) {
        if (transferModels == null) {
            getEntry("transferModels").clearValue();
        } else {
            ArrayList<Integer> ids = new ArrayList<>();
            for (TransferModel transferModel : transferModels) {
                ids.add(transferModel.getId());
            }

            getEntry("transferModels").setIntegers(ids);
        }
    }

    public List<DiscountType> getDiscountTypes() {
        // Discount types are stored as string ids, unlike the integer ids used for the other
        // enums.
        List<String> discountTypes = getEntry("discountTypes").getStrings();
        if (discountTypes == null) return null;

        ArrayList<DiscountType> result = new ArrayList<DiscountType>();

        for (String i : discountTypes) {
            result.add(DiscountType.fromId(i));
        }

        return result;
    }

    public void setDiscountTypes(List<DiscountType> discountTypes) {

        if (discountTypes == null) {
            getEntry("discountTypes").clearValue();
        } else {
            ArrayList<String> ids = new ArrayList<>();
            for (DiscountType d : discountTypes) {
                ids.add(d.getId());
            }

            getEntry("discountTypes").setStrings(ids);
        }
    }

    public void setBillingAddress(Long billingAddress) {
        if (billingAddress == null) {
            getEntry("billingAddress").clearValue();
        } else {
            getEntry("billingAddress").setLong(billingAddress);
        }
    }

    public Long getBillingAddress() {
        // A missing value read as -1 is returned as null.
        long id = getEntry("billingAddress").getInteger(-1);
        if (id == -1) {
            return null;
        }
        return id;
    }

    public void setShippingAddress(Long shippingAddress) {
        if (shippingAddress == null) {
            getEntry("shippingAddress").clearValue();
        } else {
            getEntry("shippingAddress").setLong(shippingAddress);
        }
    }

    public Long getShippingAddress() {
        long id = getEntry("shippingAddress").getLong(-1);
        if (id == -1) {
            return null;
        }
        return id;
    }

    public TypedMap getProperties() {
        return mExtra;
    }

    /**
     * Keys whose values toString prints in plain text.
     */
    private List<String> getKeysNotToObfuscate() {
        List<String> keysNotToObfuscate = new ArrayList<>();
        keysNotToObfuscate.add("creditCardType");
        keysNotToObfuscate.add("deliveryType");
        keysNotToObfuscate.add("discountTypes");
        keysNotToObfuscate.add("inputSource");
        keysNotToObfuscate.add("onlineTransferMethod");
        keysNotToObfuscate.add("paymentMethod");
        keysNotToObfuscate.add("shipmentMethod");
        keysNotToObfuscate.add("transferModels");
        keysNotToObfuscate.add("couponData");
        return keysNotToObfuscate;
    }

    @Override
    public String toString() {
        List<String> keysNotToObfuscate = getKeysNotToObfuscate();
        String res = "";

        for (String key : mExtra.keySet()) {

            if (keysNotToObfuscate.contains(key)) {
                res += key + ": " + getEntry(key).getValue() + ", ";
            } else if (key.contains("ddress")) {
                res += key + ": " + "***" + ", ";
            } else {
                res += key + ": " + Obfuscator.obfuscateString(getEntry(key).getValue()) + ", ";
            }
        }
        return res;
    }
}
