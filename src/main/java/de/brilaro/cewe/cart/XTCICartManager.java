/*
 * Turns a cart into order and part structures for the shopping-cart framework, using an
 * XTCIBuilderConverter over the workspace and resources to build an XTCI request.
 * createCartWithParts only groups the request's positions by their owning Order.
 * createCartWithCalculation also sends the request to the XTCIService and maps the returned
 * prices, fees, taxes, coupons, shipping times and photo-pack credits back onto those orders.
 * resetProperties and clearAndReset rebuild the cart's CEWE properties from the service's client
 * data and the article provider. The three collaborators are set at construction and shared by
 * every call.
 */
package de.brilaro.cewe.cart;

import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.enums.DiscountType;
import de.brilaro.cewe.xtci.model.CouponSum;
import de.brilaro.cewe.xtci.model.OrderCalculationShippingTime;
import de.brilaro.cewe.xtci.model.OrderDeclarationRequest;
import de.brilaro.cewe.xtci.model.OrderFamilyCalculationRequest;
import de.brilaro.cewe.xtci.model.OrderFamilyCalculationResponse;
import de.brilaro.cewe.xtci.model.OrderFamilyCalculationResponseOrder;
import de.brilaro.cewe.xtci.model.OrderPosition;
import de.brilaro.cewe.xtci.model.OrderPositionPart;
import de.brilaro.core.collections.TypedMap;
import de.brilaro.core.i18n.CurrencyCode;
import de.brilaro.core.i18n.Money;
import de.brilaro.shoppingcart.AbstractCartManager;
import de.brilaro.shoppingcart.ArticlePaidFromCredit;
import de.brilaro.shoppingcart.Cart;
import de.brilaro.shoppingcart.CartOrderparts;
import de.brilaro.shoppingcart.CartOrderpartsCalculations;
import de.brilaro.shoppingcart.Cost;
import de.brilaro.shoppingcart.CostAggregated;
import de.brilaro.shoppingcart.CostNetGross;
import de.brilaro.shoppingcart.CostType;
import de.brilaro.shoppingcart.Coupon;
import de.brilaro.shoppingcart.Order;
import de.brilaro.shoppingcart.OrderPart;
import de.brilaro.shoppingcart.OrderPartCalculation;
import de.brilaro.shoppingcart.OrderWithParts;
import de.brilaro.shoppingcart.OrderWithPartsCalculation;
import de.brilaro.shoppingcart.ShippingGroupCosts;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

/**
 * An {@link AbstractCartManager} implementation to deal with particularities of XTCI.
 */
@Deprecated
public class XTCICartManager extends AbstractCartManager {
    private static final String XTCI_POSTCARD_MANAGER_ID = "cwpostcard";

    private CWWorkspace mProjectWorkspace;
    private CWResources mCWResources;
    /**
     * Used both for the order calculation call and for the client data read in resetProperties.
     */
    private XTCIService mXTCIService;

    /**
     * @param cart             A {@link Cart} instance to be wrapped.
     */
    public XTCICartManager(Cart cart, CWWorkspace projectWorkspace, CWResources resources,
                           XTCIService xtciService) {
        super(cart);
        mProjectWorkspace=projectWorkspace;
        mCWResources = resources;
        mXTCIService=xtciService;
    }

    /**
     * Grouping is by the Order object carried as payload on each request position. Because the map
     * is a HashMap, the resulting OrderWithParts follow hash iteration order, not cart order.
     * Every exception, including one from conversion, is rethrown as ConversionException.
     */
    @Override
    protected CartOrderparts createCartWithParts(Cart cart) throws ConversionException {
        //map: Order<->List<OrderParts>
        XTCIBuilderConverter converter = new XTCIBuilderConverter(mProjectWorkspace, mCWResources);
        try {


            // Passing null means no project-to-model map is collected here, unlike in
            // createCartWithCalculation.
            OrderDeclarationRequest requ = converter.createOrdercalculations(cart, null);
            Map<Order, List<OrderPart>> orderOrderPartMap = new HashMap<>();
            for (OrderPosition orderPos : requ.getOrderPositions()) {
                List<OrderPart> orderParts = orderOrderPartMap.get(orderPos.getWdyOrderPayload());
                if (orderParts == null) {
                    orderParts = new ArrayList<>();
                    orderOrderPartMap.put((Order) orderPos.getWdyOrderPayload(), orderParts);
                }
                // The position itself becomes the first OrderPart of its group, with an ID from
                // getNextId, its article ID as text and its quantity as int; its sub-parts follow
                // it in list order.
                orderParts.add(new OrderPart(getNextId(), orderPos.getArtId().toString(), orderPos.getQuantity().intValue()));

                // Positions without a parts container, or with a null list, contribute only their
                // own OrderPart.
                if (orderPos.getParts() != null && orderPos.getParts().getParts() != null) {
                    for (OrderPositionPart part : orderPos.getParts().getParts()) {
                        orderParts.add(new OrderPart(getNextId(), part.getArtId().toString(), part.getQuantity().intValue()));
                    }
                }
            }

            List<OrderWithParts> converted = new ArrayList<>();
            for (Map.Entry<Order, List<OrderPart>> entry : orderOrderPartMap.entrySet()) {
                converted.add(new OrderWithParts(entry.getKey(),entry.getValue()));
            }
            return new CartOrderparts(converted ,cart.getProperties(),cart);
        } catch (Exception ex) {
            //TODO error handling
            throw new ConversionException(ex);
        }
    }

    /**
     * Response positions are matched back to the request by their pos value. Prices come from the
     * response, while the article ID and quantity of each main OrderPart come from the declared
     * position. For each Order, its first position fixes the shipping-group cost entries; later
     * positions of the same Order only add OrderPartCalculations.
     */
    @Override
    protected CartOrderpartsCalculations createCartWithCalculation(Cart cart) throws ConversionException {
        XTCIBuilderConverter converter = new XTCIBuilderConverter(mProjectWorkspace, mCWResources);
        // Filled by the converter. It is later used to look up the project for each order's
        // content ID and is passed as the last argument of the result.
        Map projectOrderAModelMap = new HashMap<>();
        try {
            OrderFamilyCalculationRequest declaration = converter.createOrdercalculations(cart, projectOrderAModelMap);

            OrderFamilyCalculationResponse response = mXTCIService.calculateOrder(declaration);

            Map projectWithGroup = new HashMap<>();    //produktid der postcard (Project),shippingGroupId
            Map<String, String> shippingText = new HashMap<>(); //shippingGroupId, ShippingTextstring
            Map<String, ShippingGroupCosts> costs = new HashMap<>(); //shippingGroupId, CostAggregated list für shippinggroupe
            Map<Integer, List<Coupon>> couponsForShippingGroup = new HashMap<>();

            long totalSum = response.getContent().getTotalBillSum().getValue();
            long productSum = response.getContent().getTotalProductsSum().getValue();
            // A missing coupon total counts as 0; the value is negated later for the REFUND_COUPON
            // entry.
            long couponSum =response.getContent().getTotalCouponSum()!=null?response.getContent().getTotalCouponSum().getValue() :0;
            int totalAmount=response.getContent().getTotalProductsQuantity().getValue();
            for (OrderFamilyCalculationResponseOrder responseOrder : response.getContent().getOrders()) {
                if (responseOrder.getShippingTimes() != null
                        && responseOrder.getShippingTimes().getShippingTimes() != null) {
                    for (OrderCalculationShippingTime shippingTime : responseOrder.getShippingTimes().getShippingTimes()) {
                        Date minDate = null;
                        Date maxDate = null;
                        // Dates are parsed only for non-express entries (express == 0); for
                        // express entries both stay null and the formatter returns null. On a
                        // parse failure the dates parsed so far are kept, so minDate may be set
                        // while maxDate stays null.
                        if (shippingTime.getExpress()==0) {
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            try {
                                minDate = format.parse(shippingTime.getMinTime());
                                maxDate = format.parse(shippingTime.getMaxTime());
                            } catch (ParseException ex) {
                                LoggerFactory.getLogger(getClass()).error("Failed to parse Shipping-Time!");
                            }
                        }
                        // A group keeps its first non-null text. A null stored for an express
                        // entry still reads as absent, so a later entry of the same group can
                        // replace it.
                        if (shippingText.get(responseOrder.getGroupId().getValue() + "") == null) {
                            shippingText.put(responseOrder.getGroupId().getValue() + "", getFormattedShippingTimes(minDate, maxDate));
                        }
                    }
                }
            }
            // Read once and reused for every fee, coupon and total below; the part prices further
            // down read them from the provider again.
            CurrencyCode currency = mCWResources.getArticleProvider().getCurrency();
            double vatShare = mCWResources.getArticleProvider().getVATShare();

            List<ArticlePaidFromCredit> articlePaidFromCredits = new ArrayList<>();
            List<CostAggregated> orderTotalSumAggregated = new ArrayList<>();
            Map<Order, List<OrderPartCalculation>> orderOrderPartCalculationMap = new HashMap<>();
            long cOrderTotalSum = 0;
            int orderPosCount = 0;
            for (OrderFamilyCalculationResponseOrder order : response.getContent().getOrders()) {

                if (order.getCouponSum() != null) {
                    for (CouponSum csum : order.getCouponSum()) {
                        // Coupons are keyed by the integer group ID, whereas shippingText and
                        // costs use the group ID as a string.
                        if (couponsForShippingGroup.get(order.getGroupId().getValue()) == null) {
                            couponsForShippingGroup.put(order.getGroupId().getValue(),
                                    new ArrayList<Coupon>());
                        }
                        couponsForShippingGroup.get(order.getGroupId().getValue())
                                .add(new Coupon(csum.getCode(), CostNetGross.costOfGross(Money.moneyOf(currency, csum.getValue()), vatShare)));
                    }

                }

                for (int i = 0; i < order.getOrderpositions().size(); i++) {

                    OrderPosition orderPos = order.getOrderpositions().get(i);
                    // Photo-pack positions record a credit whose quantity is the position's number
                    // of photos; they are still priced like any other position below.
                    if (orderPos.getDiscountType() != null && orderPos.getDiscountType().equals(DiscountType.PHOTOPACKS.getId())) {
                        int packCount = orderPos.getNumberOfPhotos();

                        ArticlePaidFromCredit articlePaidFromCredit = new ArticlePaidFromCredit();
                        articlePaidFromCredit.setQuantity(packCount);
                        articlePaidFromCredit.setArticleId(orderPos.getArtId());

                        articlePaidFromCredits.add(articlePaidFromCredit);
                    }
                    OrderPosition myPos = null;
                    // There is no break, so if several declared positions share the same pos, the
                    // last one wins. A missing match throws, and the outer catch turns that into a
                    // ConversionException.
                    for (OrderPosition orderPosDeclaration : declaration.getOrderPositions()) {
                        if (orderPosDeclaration.getPos().equals(orderPos.getPos())) {
                            myPos = orderPosDeclaration;
                        }
                    }
                    if (myPos == null)
                        throw new RuntimeException("orderPosDeclaration is null. This should not happen.");

                    // Fees and taxes are recomputed for every position, but they are only used
                    // when this is the first position of its Order.
                    long shippingGroupCostsTotal = 0;
                    shippingGroupCostsTotal += order.getTransfer().getPrice().intValue();
                    long shipmentFee=0;
                    if (order.getShipmentMethodFee() != null) {
                        shipmentFee += order.getShipmentMethodFee().getPrice().intValue();
                    }
                    long paymentFee=0;
                    if (order.getPaymethodFee() != null) {
                        paymentFee+=order.getPaymethodFee().getPrice().intValue();
                    }
                    long salesTaxFed=0;
                    if (order.getSalesTax() != null)
                        salesTaxFed+=order.getSalesTax().getValue();

                    long salesTaxPro=0;
                    if (order.getProvincialSalesTax() != null)
                        salesTaxPro+=order.getProvincialSalesTax().getValue();
                    //FIXME: it is unclear if billSum contains the 'real' sums (including shipping, etc.) or if we have to add on our own therefore updating the value.
                    long sum = order.getBillSum().getValue();


				/*
                 * create/zuweisen der OrderPartCalculations
				 *
				 * da es
				 * a)die Bestellungen gibt
				 * b)pro Bestellung eine Kostenberechnung gibt
				 * c)alle kosten zu einer Bestllung entspeechen jenen Positionen diese bestellung
				 *
				 *
				 */
                    // Create a new OrderPartCalculation
                    List<OrderPartCalculation> opcList = orderOrderPartCalculationMap.get(myPos.getWdyOrderPayload());
                    // First position of this Order: create its list, map the project (looked up by
                    // content ID) to the group ID, and build the six cost entries for the group.
                    if (opcList == null) {
                        opcList = new ArrayList<OrderPartCalculation>();
                        orderOrderPartCalculationMap.put((Order) myPos.getWdyOrderPayload(), opcList);

                        projectWithGroup.put(projectOrderAModelMap.get(
                                        ((Order) myPos.getWdyOrderPayload()).getContentId())
                                , order.getGroupId().getValue() + "");

                        List<CostAggregated> caList = new ArrayList<>();

                        caList.add(new CostAggregated(CostNetGross.costOfGross(
                                Money.moneyOf(currency, shipmentFee), vatShare),
                                CostType.SHIPMENT_FEE));

                        caList.add(new CostAggregated(CostNetGross.costOfGross(
                                Money.moneyOf(currency, paymentFee), vatShare),
                                CostType.PAYMENT_FEE));
                        caList.add(new CostAggregated(CostNetGross.costOfGross(
                                Money.moneyOf(currency, shippingGroupCostsTotal), vatShare), CostType.SHIPPING));
                        // Both sales taxes use a VAT share of 0, unlike the fee, shipping and
                        // total entries, which use the provider's share.
                        caList.add(new CostAggregated(CostNetGross.costOfGross(
                                Money.moneyOf(currency, salesTaxFed), 0), CostType.SALES_TAX));
                        //TODO provinicial steur
                        caList.add(new CostAggregated(CostNetGross.costOfGross(
                                Money.moneyOf(currency, salesTaxPro), 0), CostType.PROVINCIAL_SALES_TAX));
                        caList.add(new CostAggregated(CostNetGross.costOfGross(
                                Money.moneyOf(currency, sum), vatShare), CostType.TOTAL));

                        // The transfer price is added to the overall shipping sum once per group
                        // ID. For example, two Orders in group 7 with a transfer price of 500 each
                        // add 500, not 1000. The put below still replaces the group's costs with
                        // those of the latest Order.
                        if (costs.get(order.getGroupId().getValue()+"") == null)
                            cOrderTotalSum += shippingGroupCostsTotal;
                        costs.put(order.getGroupId().getValue() + "", new ShippingGroupCosts(caList,
                                mCWResources.getArticleProvider().getCurrency()));
                    }

                    // IDs come from a counter local to this call that starts at 0 and runs across
                    // all orders. A position with two sub-parts takes 0, its parts take 1 and 2,
                    // and the next position takes 3.
                    OrderPart orderPart = new OrderPart(orderPosCount++, myPos.getArtId().toString(), myPos.getQuantity().intValue());
                    Money price = Money.moneyOf(mCWResources.getArticleProvider().getCurrency(), orderPos.getPrice().intValue());
                    // Provider prices are treated as gross when pricesIncludesVAT is true and as
                    // net otherwise, with the same VAT share in both cases.
                    Cost cost = mCWResources.getArticleProvider().pricesIncludesVAT()
                            ? CostNetGross.costOfGross(price, mCWResources.getArticleProvider().getVATShare())
                            : CostNetGross.costOfNet(price, mCWResources.getArticleProvider().getVATShare());
                    // The third argument is true when the position has sub-parts; the fourth is
                    // false only for PHOTO_BASE_PRICE positions.
                    opcList.add(new OrderPartCalculation(orderPart, cost
                            , (myPos.getParts() != null && myPos.getParts().getParts() != null && orderPos.getParts().getParts().size() > 0),
                            orderPos.getDiscountType() == null || !orderPos.getDiscountType().equals(DiscountType.PHOTO_BASE_PRICE.getId())
                    ));


                    // get the OrderParts
                    if (myPos.getParts() != null
                            && myPos.getParts().getParts() != null) {
                        // Each sub-part of the response position becomes its own
                        // OrderPartCalculation, with the next counter ID, its own price and the
                        // same gross/net rule.
                        for (OrderPositionPart orderPosPart : orderPos.getParts().getParts()) {
                            Money partPrice = Money.moneyOf(mCWResources.getArticleProvider().
                                    getCurrency(), orderPosPart.getPrice().intValue());
                            Cost partCost = mCWResources.getArticleProvider().pricesIncludesVAT()
                                    ? CostNetGross.costOfGross(partPrice, mCWResources.getArticleProvider().getVATShare())
                                    : CostNetGross.costOfNet(partPrice, mCWResources.getArticleProvider().getVATShare());
                            OrderPartCalculation tmpOpc=new OrderPartCalculation(new OrderPart(orderPosCount++, orderPosPart.getArtId().toString(),orderPosPart.getQuantity().intValue()),
                                    partCost);

                            opcList.add(tmpOpc);
                        }
                    }

                }
            }

            List<OrderWithPartsCalculation> orderParts = new ArrayList<OrderWithPartsCalculation>();
            for (Map.Entry<Order, List<OrderPartCalculation>> entry : orderOrderPartCalculationMap.entrySet()) {
                // Every OrderWithPartsCalculation receives the same list, which holds the
                // photo-pack credits of all orders.
                orderParts.add(new OrderWithPartsCalculation(entry.getKey(), entry.getValue(),articlePaidFromCredits));
            }
            // Cart-level totals are added in the order TOTAL, SHIPPING (sum of per-group transfer
            // prices), REFUND_COUPON (negated coupon total) and PRODUCT_SUM, all treated as gross
            // with the provider's VAT share.
            orderTotalSumAggregated.add(new CostAggregated(CostNetGross.costOfGross(Money.moneyOf(currency, totalSum), vatShare), CostType.TOTAL));
            orderTotalSumAggregated.add(new CostAggregated(CostNetGross.costOfGross(Money.moneyOf(currency, cOrderTotalSum), vatShare), CostType.SHIPPING));
            orderTotalSumAggregated.add(new CostAggregated(CostNetGross.costOfGross(Money.moneyOf(currency, -couponSum), vatShare), CostType.REFUND_COUPON));
            orderTotalSumAggregated.add(new CostAggregated(CostNetGross.costOfGross(Money.moneyOf(currency, productSum), vatShare), CostType.PRODUCT_SUM));
            return new CartOrderpartsCalculations(orderParts, cart.getProperties(),orderTotalSumAggregated, cart, shippingText, projectWithGroup, costs,
                    couponsForShippingGroup,totalAmount,
                    projectOrderAModelMap);
        } catch (Exception e) {
            throw new ConversionException(e);
        }
    }


    /**
     * Formats each date in the default locale's date style, so times of day are dropped. Returns
     * null only when both dates are null. Equal strings collapse to one, so two timestamps on the
     * same day give that single date. With only one date set, the missing side is an empty string,
     * which gives "date - ".
     */
    private String getFormattedShippingTimes(Date minDate, Date maxDate) {

        if (minDate == null && maxDate == null) {
            return null;
        }

        String minDateString = "";
        String maxDateString = "";
        if (minDate != null) {
            minDateString = SimpleDateFormat.getDateInstance().format(minDate);
        }

        if (maxDate != null) {
            maxDateString = SimpleDateFormat.getDateInstance().format(maxDate);
        }

        if (minDateString.equals(maxDateString)) {
            return minDateString;
        }

        return minDateString + " - " + maxDateString;
    }

    /**
     * Works on a copy of the cart properties and stores it back only after every setter has run
     * without throwing. A failing client-data lookup therefore leaves the cart's properties
     * unchanged, and its EntityNotFoundException is rethrown unchecked.
     */
    @Override
    public void resetProperties() {
        TypedMap properties = TypedMap.copy(getCart().getProperties());
        CEWECartProperties cewecartProperties = new CEWECartProperties(properties);
        try {
            cewecartProperties.setInputSource(mXTCIService.getClientData().getInputSource());
            cewecartProperties.setCurrency(mCWResources.getArticleProvider().getCurrency());
            cewecartProperties.setDiscountTypes(mCWResources.getArticleProvider().getDiscountTypes());
            cewecartProperties.setTransferModels(mCWResources.getArticleProvider().getTransferModels());
            getCart().setProperties(properties);
        } catch (EntityNotFoundException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Orders are cleared before the properties are rebuilt. The rebuild starts from a copy of the
     * current properties, so keys not set by resetProperties are kept.
     */
    @Override
    protected void clearAndReset(Cart cart) {
        cart.getOrders().clear(); // TODO what is with the remaining CEWE properties?
        resetProperties();
    }
}
