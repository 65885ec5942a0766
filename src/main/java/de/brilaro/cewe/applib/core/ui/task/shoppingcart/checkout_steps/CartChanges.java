/*
 * Holds the checkout choices for the cart: payment, card type, online transfer, shipping address,
 * delivery type, point-of-sale location, and the shipment method with its user id, mobile phone
 * and pickup point. Values come from the constructor and can be changed through the setters.
 * applyChanges builds properties from the cart module's current ones, sets every held value on
 * them, null or not, and commits the cart module. Then, only when a point-of-sale id is held, it
 * forks an update of the user's last location.
 */
package de.brilaro.cewe.applib.core.ui.task.shoppingcart.checkout_steps;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.cart.CEWECartProperties;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.CodeException;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.cewe.xtci.enums.CreditCard;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.enums.OnlineTransferMethod;
import de.brilaro.cewe.xtci.enums.PaymentMethod;
import de.brilaro.cewe.xtci.enums.ShipmentMethod;
import de.brilaro.core.concurrent.Forked;

public class CartChanges {
  private PaymentMethod paymentMethod = null;
  private CreditCard creditCard = null;
  private OnlineTransferMethod onlineTransferMethod = null;
  private Long address = null;
  private DeliveryType deliveryType = null;
  /**
   * Source of the cart and XTCI service modules and of the context for error dialogs.
   */
  private UIController controller;
  /**
   * Point-of-sale location id; setPosId stores -1 as null, while the constructor stores its
   * argument as given.
   */
  private Long posId;
  private ShipmentMethod shipmentMethod;
  private String userId;
  private String mobilePhone;
  private String shipmentMethodPickupPointId;

  public CartChanges(UIController controller,
                     PaymentMethod paymentMethod,
                     CreditCard creditCard,
                     OnlineTransferMethod onlineTransferMethod,
                     Long address,
                     DeliveryType deliveryType,
                     Long posId,
                     ShipmentMethod shipmentMethod,
                     String userId,
                     String mobilePhone,
                     String shipmentMethodPickupPointId) {
    this.controller = controller;
    this.paymentMethod = paymentMethod;
    this.creditCard = creditCard;
    this.onlineTransferMethod = onlineTransferMethod;
    this.address = address;
    this.deliveryType = deliveryType;
    this.posId = posId;
    this.shipmentMethod = shipmentMethod;
    this.userId = userId;
    this.mobilePhone = mobilePhone;
    this.shipmentMethodPickupPointId = shipmentMethodPickupPointId;

  }

  public PaymentMethod getPaymentMethod() {
    return paymentMethod;
  }

  public void setPaymentMethod(PaymentMethod paymentMethod) {
    this.paymentMethod = paymentMethod;
  }

  public CreditCard getCreditCard() {
    return creditCard;
  }

  public void setCreditCard(CreditCard creditCard) {
    this.creditCard = creditCard;
  }

  public OnlineTransferMethod getOnlineTransferMethod() {
    return onlineTransferMethod;
  }

  public void setOnlineTransferMethod(OnlineTransferMethod onlineTransferMethod) {
    this.onlineTransferMethod = onlineTransferMethod;
  }

  public Long getAddress() {
    return address;
  }

  public void setAddress(Long address) {
    this.address = address;
  }

  public DeliveryType getDeliveryType() {
    return deliveryType;
  }

  public void setDeliveryType(DeliveryType deliveryType) {
    this.deliveryType = deliveryType;
  }

  public Long getPosId() {
    return posId;
  }

  public void setPosId(Long posId) {
    // Both -1 and null mean no location, so applyChanges then sends no location update.
    if (posId != null && posId != -1) {
      this.posId = posId;
    } else {
      this.posId = null;
    }
  }

  public void setShipmentMethod(ShipmentMethod shipmentMethod) {
    this.shipmentMethod = shipmentMethod;
  }

  public ShipmentMethod getShipmentMethod() {
    return shipmentMethod;
  }

  public void applyChanges() {
    // Starts from the cart module's current properties before each held value is set on them.
    CEWECartProperties newProperties = new CEWECartProperties(controller.getCEWE().getModule(CWMCart.class).getProperties().getProperties());
    newProperties.setDeliveryType(deliveryType);
    newProperties.setPaymentMethod(paymentMethod);
    newProperties.setCreditCardType(creditCard);
    newProperties.setOnlineTransferMethod(onlineTransferMethod);
    newProperties.setShippingAddress(address);
    newProperties.setPointOfSalesLocationId(posId);
    newProperties.setShipmentMethod(shipmentMethod);
    newProperties.setShipmentMethodUserId(userId);
    newProperties.setShipmentMethodMobilePhone(mobilePhone);
    newProperties.setShipmentMethodPickupPointId(shipmentMethodPickupPointId);
    // The location update below starts only after this commit returns.
    controller.getCEWE().getModule(CWMCart.class).commit();

    // Copied to a local so the forked task uses the value held now, even if setPosId changes the
    // field later.
    Long posId = this.posId;
    if (posId != null) {
      Forked.fork(() -> {
        try {
          XTCIService xtci = controller.getCEWE().getModule(CWMXTCIService.class).getXTCI();
          // intValue narrows the Long, so ids beyond the int range would wrap.
          xtci.updateUserLastLocationId(xtci.getLoginName(), posId.intValue());
        } catch (XTCIServiceException | XTCIException e) {
          // The error came from inside the forked task, so the dialog is shown through main.run.
          main.run(() -> {
            DefaultFutureManager.showExceptionDialog(controller.getContext(),
                e,
                null,
                null,
                null);
          });
        }
      });
    }
  }

  /**
   * Written by applyChanges as the shipment method user id.
   */
  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  /**
   * Written by applyChanges as the shipment method mobile phone.
   */
  public String getMobilePhone() {
    return mobilePhone;
  }

  public void setMobilePhone(String mobilePhone) {
    this.mobilePhone = mobilePhone;
  }

  /**
   * Written by applyChanges as the shipment method pickup point id.
   */
  public String getShipmentMethodPickupPointId() {
    return shipmentMethodPickupPointId;
  }

  public void setShipmentMethodPickupPointId(String shipmentMethodPickupPointId) {
    this.shipmentMethodPickupPointId = shipmentMethodPickupPointId;
  }
}
