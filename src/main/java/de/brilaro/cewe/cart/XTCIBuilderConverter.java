/*
 * Builds an order family calculation request from a shopping cart. Each cart order's project is
 * loaded from the workspace, and that project's own converter turns it into order positions tagged
 * with the order. Once all orders are converted, every collected converter post-processes the
 * whole position list in turn. The request then gets numbered positions, cart settings checked by
 * precheckCartProperties, default location and shipment values where the cart has none, a delivery
 * type repaired against article data, and the coupon campaigns. Static helpers clear coupons, look
 * up transfer prices and compute coupon amounts.
 */
package de.brilaro.cewe.cart;

import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.enums.DiscountType;
import de.brilaro.cewe.xtci.enums.ShipmentMethod;
import de.brilaro.cewe.xtci.enums.TransferModel;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.cewe.xtci.model.CouponCampaign;
import de.brilaro.cewe.xtci.model.CouponData;
import de.brilaro.cewe.xtci.model.Currency;
import de.brilaro.cewe.xtci.model.Group;
import de.brilaro.cewe.xtci.model.InnerElementInt;
import de.brilaro.cewe.xtci.model.InnerElementString;
import de.brilaro.cewe.xtci.model.InputSource;
import de.brilaro.cewe.xtci.model.Location;
import de.brilaro.cewe.xtci.model.OrderDeclarationRequest;
import de.brilaro.cewe.xtci.model.OrderDeclarationShipmentMethod;
import de.brilaro.cewe.xtci.model.OrderFamilyCalculationRequest;
import de.brilaro.cewe.xtci.model.OrderPosition;
import de.brilaro.cewe.xtci.model.OrderPositionPart;
import de.brilaro.cewe.xtci.model.PayMethod;
import de.brilaro.cewe.xtci.model.Transfer;
import de.brilaro.core.i18n.Money;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.shoppingcart.Cart;
import de.brilaro.shoppingcart.Order;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.LoggerFactory;

/**
 * This class has the essential
 * {@link #createOrdercalculations(Cart, java.util.Map)} method to create an
 * OrderFamilyCalculationRequest from a given {@link Cart}
 */
public class XTCIBuilderConverter {
  /**
   * Source of projects, loaded by the order content id in createPositions.
   */
  private CWWorkspace mProjectWorkspace;
  /**
   * Article data that repairDeliveryType reads to find the allowed delivery types.
   */
  private CWResources mCWResources;

  public XTCIBuilderConverter(CWWorkspace projectWorkspace, CWResources CWResources) {
    mProjectWorkspace = projectWorkspace;
    mCWResources = CWResources;
  }

  /**
   * Create the OrderPositions for all Cart items.
   */
  private List<OrderPosition> createPositions(Cart cart, Map<String, String> documentMapping)
      throws Exception {
    List<OrderPosition> res = new ArrayList<OrderPosition>();

    // The converters are kept so that each one can post-process the full list after every order is
    // converted, so a converter also sees positions that came from other orders.
    List<XTCIConverter> mXTCIConverterList = new ArrayList<XTCIConverter>();

    for (Order order : cart.getOrders()) {
      // A failed load becomes an IOException carrying the cause, and that ends the whole
      // conversion.
      CWProject project = mProjectWorkspace.load(order.getContentId())
          .getOrThrowCause(IOException::new);


            XTCIConverter xtciConverter = project.createXTCIConverter();
            // A project that returns a null converter fails here instead of being treated as an
            // empty order.
            if (xtciConverter == null) {
                  throw new RuntimeException(
                      project.getClass().getName() + " is not allowed to return null in createXTCIConverter");
            }
            mXTCIConverterList.add(xtciConverter);


      int amount = order.getCount();
            List<OrderPosition> orderPositions = xtciConverter.convert(project, amount);
      for (OrderPosition p : orderPositions) {
        // Each position keeps a reference to the cart order it came from.
        p.setWdyOrderPayload(order);
        res.add(p);
      }
    }

    // The calls are chained, so each converter gets the list the previous one returned, in the
    // same order as the orders in the cart.
    for (XTCIConverter xtciConverter : mXTCIConverterList) {
      res = xtciConverter.postProcessPositions(res, documentMapping);
    }

    return res;
  }

  static void clearCoupon(List<OrderDeclarationRequest> orderDeclarationRequests) {
    // Removes the coupon campaign from each request in place; an empty list changes nothing.
    for (OrderDeclarationRequest r : orderDeclarationRequests) {
      r.setCouponCampaign(null);
    }
  }

  static int calcTransferValue(ArticleProvider articleProvider,OrderDeclarationRequest orderDeclarationRequest) throws EntityNotFoundException {
    // Returns the base price of the first transfer whose group matches the request's group, looked
    // up by input source id and delivery type id, or 0 when no transfer matches.
    for (Transfer t : articleProvider.getTransfers()) {
      if (t.getGroup() == orderDeclarationRequest.getGroup().getId()) {
        return t.getBasePrices()
            .getPrice(orderDeclarationRequest.getInputSource().getId(),orderDeclarationRequest.getDeliveryType().getId()).getPrice();
      }
    }
    return 0;
  }

  private static int calcCouponValue(CouponData d, Money totalItemPrice){
    // The sign of the coupon price is dropped with Math.abs, and the int cast truncates toward
    // zero. Example: PERCENT with price 15 and a total of 2000 gives 2000*15/100.0 = 300. VALUE
    // with price 500 and a total of 300 gives min(300, 500) = 300, so the discount never goes
    // above the total. QUANTITY gives the whole total.
    switch (d.getCoupon().getCouponType()) {
      case PERCENTAGE: case PERCENT:
        return  (int) (0 + totalItemPrice.getValue() * Math.abs(d.getCoupon().getPrice()) / 100.0);
      case VALUE:
        return  (int) (0 + Math.min(totalItemPrice.getValue(), Math.abs(d.getCoupon().getPrice())));
      case QUANTITY:
        return (int) (0 + Math.abs(totalItemPrice.getValue()));

    }
    // Any other coupon type ends up here and throws.
    throw new NotYetImplementedException();
  }

  static void enumeratePositions(List<OrderPosition> orderPositions) {
    // Positions are numbered from 0 by list index, and the parts of each position start again at
    // 0, so a part id is unique only within its position. Example: two positions with 2 and 1
    // parts get pos 0 and 1, with parts 0, 1 and 0.
    for (int pos = 0; pos < orderPositions.size(); pos++) {
      // Set OrderPosId
      OrderPosition orderPos = orderPositions.get(pos);
      orderPos.setPos(pos);
      // A position with no parts, or no parts list, still gets its position number.
      if (orderPos.getParts() != null && orderPos.getParts().getParts() != null) {
        List<OrderPositionPart> parts = orderPos.getParts().getParts();
        for (int partIdx = 0; partIdx < parts.size(); partIdx++) {
          OrderPositionPart orderPositionPart = parts.get(partIdx);
          orderPositionPart.setOrderPartId(partIdx);
        }
      }
    }
  }

  /**
   * Throws on the first missing required property. Payment method, location, shipment method,
   * addresses and coupons may be absent.
   */
  static void precheckCartProperties(CEWECartProperties cartProperties) {
    // Ensure that necessary information is set
    if (cartProperties.getInputSource() == null) {
      throw new IllegalArgumentException("cart must contain inputsource");
    }
    if (cartProperties.getCurrency() == null) {
      throw new IllegalArgumentException("cart must contain currency");
    }
    if (cartProperties.getDeliveryType() == null) {
      throw new IllegalArgumentException("cart must contain deliverytype");
    }
    if (cartProperties.getTransferModels() == null) {
      throw new IllegalArgumentException("cart must contain transfermodels");
    }
    if (cartProperties.getDiscountTypes() == null) {
      throw new IllegalArgumentException("cart must contain discounttypes");
    }
  }
  /**
   * Ensures that the requested delivery type is allowed for the first article (by article id) of the supplied
   * request, otherwise applies the first delivery type allowed on that article.
   */
  public static void repairDeliveryType(CWResources cweResources, OrderDeclarationRequest order)
      throws EntityNotFoundException {
    // The TreeSet sorts article ids in ascending order and drops duplicates, so the loop below
    // meets the lowest id first.
    Set<Integer> changedArticles = new TreeSet<>();

    for(OrderPosition pos : order.getOrderPositions()){
      changedArticles.add(pos.getArtId());
    }

    Set<DeliveryType> recentMatch = null;
    for (int changedArticle : changedArticles) {
      // recentMatch is filled only on the first pass, so the allowed delivery types come from the
      // lowest article id alone, and the later ids have no effect.
      if (recentMatch == null) {
        recentMatch = new TreeSet<DeliveryType>();
        List<DeliveryType> deliveryTypes = cweResources.getArticleProvider().getDeliveryTypes(changedArticle);
        recentMatch.addAll(deliveryTypes);
      }
    }

    // Also reached when the request has no positions.
    if (recentMatch == null || recentMatch.size() == 0) {
      throw new InternalError("the articles have no delivery types");
    }
    DeliveryType res = DeliveryType.fromId(order.getDeliveryType().getId());
    // When the requested type is not allowed, the first type in the set's ordering replaces it, a
    // warning is logged, and the request's delivery type id is changed in place.
    if(!recentMatch.contains(res)){
      res = recentMatch.iterator().next();
      LoggerFactory.getLogger(XTCIBuilderConverter.class).warn("the selected deliverytype {} is unavailable for at least a single article. DeliveryType replaced with {} ",order.getDeliveryType().getId(),res.getId());
      order.getDeliveryType().setId(res.getId());
    }
  }

  /**
   * Create a single order calculation for the provided cart.
   *
   * @param cart the shopping cart
   * @return the order family calculation request
   */
  public OrderFamilyCalculationRequest createOrdercalculations(Cart cart, Map<String, String> documentMapping)
      throws Exception {
    // The calculation checks from XTCIBuilderProducer run before any project is loaded for the
    // positions.
    XTCIBuilderProducer.checkCartPropertiesForCalculation(cart);
    List<OrderPosition> orderPositions = createPositions(cart, documentMapping);

    // Ensure that necessary information is set
    if (cart == null) {
      throw new IllegalArgumentException("cart is null");
    }
    // Wraps the raw cart properties so they can be read as typed values.
    CEWECartProperties cartProperties = new CEWECartProperties(cart.getProperties());
    precheckCartProperties(cartProperties);
    
    OrderFamilyCalculationRequest result = new OrderFamilyCalculationRequest();
        
    // The group id is always 0.
    final Group group = new Group(Integer.parseInt("0"));
    result.setGroup(group);
    InputSource ins = new InputSource(cartProperties.getInputSource().getId());
    result.setInputSource(ins);
    Currency currency = new Currency(cartProperties.getCurrency().getISOCode());
    result.setCurrency(currency);

            // Create unique OrderPositionIds
    enumeratePositions(orderPositions);
    // The positions are numbered before they are attached, so the request carries position and
    // part ids.
    result.setOrderPositions(orderPositions);

    // Set Delivery Type
    de.brilaro.cewe.xtci.model.DeliveryType deliveryType = new de.brilaro.cewe.xtci.model.DeliveryType(cartProperties.getDeliveryType().getId());
    result.setDeliveryType(deliveryType);

    // Payment method is optional; without it no PayMethod is set.
    if (cartProperties.getPaymentMethod() != null) {
      PayMethod payMethod = new PayMethod(cartProperties.getPaymentMethod().getId());
      result.setPayMethod(payMethod);
    }

    Location location = new Location();
    // When there is no point-of-sale location, the location id is 0.
    if (cartProperties.getPointOfSalesLocationId() != null) {
      location.setId(cartProperties.getPointOfSalesLocationId());
    } else {
      location.setId(0);
    }
    
    result.setLocation(location);
    
    // When the cart has no shipment method, STANDARD_DELIVERY is used, so the request always has
    // one.
    if (cartProperties.getShipmentMethod() != null) {      
      OrderDeclarationShipmentMethod shipmentMethod = new OrderDeclarationShipmentMethod();
      shipmentMethod.setId(cartProperties.getShipmentMethod().getId());
      result.setShipmentMethod(shipmentMethod);
    } else {
      // Set shipment method to default, if none has been selected in the cart properties
      OrderDeclarationShipmentMethod shipmentMethod = new OrderDeclarationShipmentMethod();
      shipmentMethod.setId(ShipmentMethod.STANDARD_DELIVERY.getId());
      result.setShipmentMethod(shipmentMethod);
    }

    // Set TransferModels
    result.setTransferModels(new ArrayList<InnerElementInt>());
    // Each transfer model, and below each discount type, is copied by id; an empty cart list gives
    // an empty request list.
    for (TransferModel transferModel : cartProperties.getTransferModels()) {
      result.getTransferModels().add(new InnerElementInt(transferModel.getId()));
    }

    // Set DiscountTypes
    result.setDiscountTypes(new ArrayList<InnerElementString>());
    for (DiscountType discountType : cartProperties.getDiscountTypes()) {
      result.getDiscountTypes().add(new InnerElementString(discountType.getId()));
    }

    if (cartProperties.getBillingAddress() != null) {
      Address address = new Address(cartProperties.getBillingAddress());
      result.setBillingAddress(address);
    }

    if (cartProperties.getShippingAddress() != null) {
      Address address = new Address(cartProperties.getShippingAddress());
      result.setShippingAddress(address);
    }

    // Must run after the positions are attached, because it reads article ids from them; it may
    // overwrite the delivery type set above.
    repairDeliveryType(mCWResources, result);

      ArrayList<CouponData> couponData = cartProperties.getCouponData();

      // Only the campaign of each coupon is passed on. A null coupon list leaves no campaign set.
      if (couponData != null) {
          ArrayList<CouponCampaign> res = new ArrayList<>();
          for (CouponData d : couponData) {
              res.add(d.getCampaign());
          }
          result.setCouponCampaign(res);
      }

    return result;
  }

}
