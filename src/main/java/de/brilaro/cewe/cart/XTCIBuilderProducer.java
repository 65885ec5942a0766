/*
 * Turns a shopping cart into one XTCI order declaration request per shipping group.
 * createOrderdeclarations first validates the cart properties and then calls createPositions.
 * createPositions loads each order's project, produces its positions into a folder per project,
 * groups them by the shipping group taken from the price calculation, and lets every producer
 * post-process every group. Each group then gets a request with payment, location, shipment,
 * addresses and coupons. modifyPostDeclaration then runs the project postprocessors on a request,
 * and fillInPrice copies the taxes and fees that the service calculates for the matching group.
 */
package de.brilaro.cewe.cart;

import de.brilaro.cewe.ordertxt.model.TxTObject;
import de.brilaro.cewe.ppm.validation.ProductionException;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.enums.PaymentMethod;
import de.brilaro.cewe.xtci.enums.ShipmentMethod;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.cewe.xtci.model.CouponCampaign;
import de.brilaro.cewe.xtci.model.Currency;
import de.brilaro.cewe.xtci.model.FormBasedPaymentInfo;
import de.brilaro.cewe.xtci.model.Group;
import de.brilaro.cewe.xtci.model.InputSource;
import de.brilaro.cewe.xtci.model.Location;
import de.brilaro.cewe.xtci.model.OrderDeclarationFamily;
import de.brilaro.cewe.xtci.model.OrderDeclarationPaymethodFee;
import de.brilaro.cewe.xtci.model.OrderDeclarationProvincialSalesTax;
import de.brilaro.cewe.xtci.model.OrderDeclarationRequest;
import de.brilaro.cewe.xtci.model.OrderDeclarationSalesTax;
import de.brilaro.cewe.xtci.model.OrderDeclarationShipmentFee;
import de.brilaro.cewe.xtci.model.OrderDeclarationShipmentMethod;
import de.brilaro.cewe.xtci.model.OrderDeclarationTransfer;
import de.brilaro.cewe.xtci.model.OrderFamilyCalculationRequest;
import de.brilaro.cewe.xtci.model.OrderFamilyCalculationResponseOrder;
import de.brilaro.cewe.xtci.model.OrderPosition;
import de.brilaro.cewe.xtci.model.OrderPositionPart;
import de.brilaro.cewe.xtci.model.PayMethod;
import de.brilaro.core.io.UtilFile;
import de.brilaro.core.lang.ProgressCallback;
import de.brilaro.core.lang.RefInt;
import de.brilaro.shoppingcart.Cart;
import de.brilaro.shoppingcart.CartOrderpartsCalculations;
import de.brilaro.shoppingcart.CostType;
import de.brilaro.shoppingcart.Coupon;
import de.brilaro.shoppingcart.Order;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import org.slf4j.LoggerFactory;

/**
 * Holds the workspace, resources and settings that every call below reads; the only state it keeps
 * between calls is the production cache inside the settings.
 */
public class XTCIBuilderProducer {
	private CWWorkspace mProjectWorkspace;
	private CWResources mCWResources;
	private ProductionSettings mSettings;

	public XTCIBuilderProducer(CWWorkspace workspace, CWResources resources, ProductionSettings settings) {
		mProjectWorkspace = workspace;
		mCWResources = resources;
		mSettings = settings;
	}

	//produces the positions of all orders, grouped by their shipping group
	private Map<String, List<OrderPosition>> createPositions(Cart cart, final ProgressCallback<XTCIFulfillmentProcessor.FulfillmentProgress> progressCallback,
													   CartOrderpartsCalculations combinedOrderPartsWithPrices) throws Exception {
		// Keyed by the shipping group id string; each value collects the positions of all orders
		// in that group, in cart order.
		Map<String, List<OrderPosition>> positionMap = new HashMap<>();
		final int orderCount = cart.getOrders().size();
		// Counts the orders already finished, so the sub-callback can map one order's progress
		// onto the whole cart.
		final RefInt currIdx = new RefInt();
		// Wraps the caller's callback and is handed to every ProducerContext, so producers report
		// through it rather than directly.
		ProgressCallback<XTCIFulfillmentProcessor.FulfillmentProgress> subCallback = new ProgressCallback<XTCIFulfillmentProcessor.FulfillmentProgress>() {
			@Override
			public boolean isInterrupted() {
				return progressCallback.isInterrupted();
			}

			// Interruption is only read from the outer callback; a producer calling interrupt here
			// has no effect.
			@Override
			public void interrupt() {
				// nothing
			}

			@Override
			public void notifyProgress(XTCIFulfillmentProcessor.FulfillmentProgress progress) {
				//apply global progress
				if (!(progress instanceof XTCIFulfillmentProcessor.VideoProducerProgress)){
					// With four orders, while the second runs (currIdx 1) a producer reporting 0.5
					// becomes (1 + 0.5) / 4 = 0.375.
					progress.setProgress((currIdx.get() + progress.getProgress()) / orderCount); //mapping to entire progresscount!
				}
				progressCallback.notifyProgress(progress);
			}
		};

		// The same cache map from the settings goes into every ProducerContext built here, so
		// productions share cached entries across orders and across calls with the same settings.
		Map<String, TxTObject> globalProductionCache = mSettings.getGlobalProductionCache();

		List<XTCIProducer> producerList = new ArrayList<>();
		for (Order o : cart.getOrders()) {
			// A project that cannot be loaded aborts the whole production with an IOException
			// built from the load failure.
			CWProject project = mProjectWorkspace.load(o.getContentId()).getOrThrowCause(IOException::new);
			XTCIProducer xtciProducer = project.createXTCIProducer();
			// Producers are kept so that, after all orders are produced, each one can post-process
			// every group.
			producerList.add(xtciProducer);

			// The folder is named by project id under the base folder, so two orders with the same
			// content share one folder.
			File productionFolder = new File(mSettings.getBaseFolder(), project.getId());
			LoggerFactory.getLogger(getClass()).info("producing project " + project.getId() + " in " + productionFolder);

			// A folder that cannot be created stops production before the producer runs.
			if (!UtilFile.mkDirs(productionFolder)) {
				throw new IOException("not able to create folder for production " + productionFolder);
			}

			ProducerContext producerContext = new ProducerContext(mCWResources, globalProductionCache, project, productionFolder, mSettings.getHintOverscale(), mSettings.getHintFileType(),
					mSettings.getHintCompressionQuality(), subCallback);

			List<OrderPosition> lst;
			try {
				// The order's count is passed so the producer can create positions for that many
				// copies.
				lst = xtciProducer.produce(producerContext, o.getCount());
			} catch (ProductionException e) {
				// Tags the failure with the project id so the caller can tell which project failed
				// to produce.
				e.setProjectId(project.getId());
				throw e;
			}
			for (OrderPosition orderPosition : lst) {
				int artId = orderPosition.getArtId();
				// Any position with an article id of zero or below aborts the whole run.
				if (artId <= 0) {
					throw new RuntimeException("got a produced position, which has an invalid ArticleId: " + artId);
				}

				// The group depends only on the order's content id, so all positions of one order
				// land in the same group.
				String groupId = combinedOrderPartsWithPrices.getShippingGroupOfContent(o.getContentId());

				//keeps the reference to the order, so that the XTCIPostprocessor may add something later
				orderPosition.setWdyOrderPayload(o);
				List<OrderPosition> orderPositions = positionMap.get(groupId);
				if (orderPositions == null) {
					orderPositions = new ArrayList<>();
					positionMap.put(groupId, orderPositions);
				}
				orderPositions.add(orderPosition);
			}
			// Incremented only after all of this order's positions are stored, so the progress
			// mapping counts completed orders.
			currIdx.incrementAfter();
		}

		// The producers run one after another on each group, each receiving the list returned by
		// the previous one, and they see groups that hold positions of other orders too.
		for (Map.Entry<String, List<OrderPosition>> strListEntry : positionMap.entrySet()) {
			//let every producer post process the final positions of each group
			for (XTCIProducer xtciProducer : producerList) {
				strListEntry.setValue(xtciProducer.postProcessPositions(strListEntry.getValue()));
			}
		}

		return positionMap;
	}

	/**
	 * Call this when the user is about to purchase the cart.
	 */
	public static void checkCartPropertiesForDeclaration(Cart cart) throws IllegalArgumentException {
		// Checks run in order and the first missing property throws.
		CEWECartProperties cp = new CEWECartProperties(cart.getProperties());
		if (cp.getInputSource() == null) {
			throw new IllegalArgumentException("inputsource may not be null");
		} else if (cp.getDeliveryType() == null) {
			throw new IllegalArgumentException("deliverytype may not be null");
		} else if (cp.getCurrency() == null) {
			throw new IllegalArgumentException("currency may not be null");
		} else if (cp.getPaymentMethod() == null) {
			throw new IllegalArgumentException("payment method must not be null");
		} else if (cp.getDeliveryType() == DeliveryType.POINT_OF_SALES && cp.getPointOfSalesLocationId() == null) {
			throw new IllegalArgumentException("location must be given. If you don't need one, ensure that it is set to mail order");
		} else if (cp.getCurrency() == null) {
			throw new IllegalArgumentException("currency must be given");
		} else if (cp.getBillingAddress() == null) {
			throw new IllegalArgumentException("billing address must be given");
		}
	}

	/**
	 * Call this at least to display prices independent of payment method and other properties
	 */
	public static void checkCartPropertiesForCalculation(Cart cart) throws IllegalArgumentException {
		// Needs only input source, delivery type and currency, so prices can be shown before
		// payment and addresses are chosen.
		CEWECartProperties cp = new CEWECartProperties(cart.getProperties());
		if (cp.getInputSource() == null) {
			throw new IllegalArgumentException("inputsource may not be null");
		} else if (cp.getDeliveryType() == null) {
			throw new IllegalArgumentException("deliverytype may not be null");
		} else if (cp.getCurrency() == null) {
			throw new IllegalArgumentException("currency may not be null");
		}
	}


	/**
	 * Creates a list of orderdeclarations (one for each possible shipping group)
	 */
	public List<OrderDeclarationRequest> createOrderdeclarations(Cart cart, final ProgressCallback<XTCIFulfillmentProcessor.FulfillmentProgress>
																   progressCallback, boolean checkForDuplicates,
														  CartOrderpartsCalculations combinedOrderPartsWithPrices, int
																   quantity, XTCIFulfillmentProcessor
																   .PaymentUrlParameter paymentUrls) throws Exception {

		// Validation happens before any production, so missing properties fail before files are
		// written.
		checkCartPropertiesForDeclaration(cart);

		List<OrderDeclarationRequest> orderdeclarations = new ArrayList<>();

		// step 1: produce all objects, by running through all orders and sum up all declarations in a map of lists
		// where the id key represents the shipping group

		Map<String, List<OrderPosition>> positionMap = createPositions(cart, progressCallback, combinedOrderPartsWithPrices);

		CEWECartProperties cp = new CEWECartProperties(cart.getProperties());

		//step 2: construct all orderdeclaration requests for each shipping group

		int part = 1;
		// HashMap iteration order decides which group gets which part number, not the order of the
		// cart.
		for (Map.Entry<String, List<OrderPosition>> entry : positionMap.entrySet()) {
			OrderDeclarationRequest declaration = new OrderDeclarationRequest();

			// A family is added only when there is more than one group; with three groups the
			// requests become parts 1, 2 and 3 of 3.
			if (positionMap.keySet().size() > 1) {
				OrderDeclarationFamily family = new OrderDeclarationFamily();
				family.setId("");
				family.setCurrentPart(part);
				family.setTotalParts(positionMap.size());
				family.setTotalProductsQuantity(quantity);
				// The gross product sum of the whole cart is cast to int, so any fraction is cut
				// off.
				family.setTotalProductsSum((int) combinedOrderPartsWithPrices.getCost(CostType.PRODUCT_SUM).getGross().getValue());
				declaration.setFamily(family);
			}
			// The group key must parse as an integer, otherwise NumberFormatException ends the
			// call.
			declaration.setGroup(new Group(Integer.parseInt(entry.getKey())));

			declaration.setCheckForDuplicates(checkForDuplicates);
			declaration.setInputSource(new InputSource(cp.getInputSource().getId()));

			declaration.setCurrency(new Currency(cp.getCurrency().getISOCode()));

			declaration.setDeliveryType(new de.brilaro.cewe.xtci.model.DeliveryType(cp.getDeliveryType().getId()));

			// Positions are numbered per group before being attached, so numbering restarts in
			// each request.
			XTCIBuilderConverter.enumeratePositions(entry.getValue());
			declaration.setOrderPositions(entry.getValue());

			declaration.setDeliveryType(new de.brilaro.cewe.xtci.model.DeliveryType(cp.getDeliveryType().getId()));

			if (cp.getPaymentMethod() != null) {
				declaration.setPayMethod(new PayMethod(cp.getPaymentMethod().getId()));
				declaration.setFormBasedPayment(cp.getPaymentMethod().isFormbased());
				if (cp.getPaymentMethod().isFormbased()) {
					FormBasedPaymentInfo formBasedPaymentInfo = new FormBasedPaymentInfo();
					// Credit card payment needs a card type, because its brand id is sent in the
					// form info.
					if ((cp.getPaymentMethod() == PaymentMethod.CREDIT_CARD) && (cp.getCreditCardType() == null)) {
						throw new IllegalArgumentException("paymethod is set to creditcard, thus you also have to " +
																   "specify the creditcard type");
					}
					if (cp.getPaymentMethod() == PaymentMethod.CREDIT_CARD) {
						formBasedPaymentInfo.setCcBrand(cp.getCreditCardType().getBrandId());
					} else {
						formBasedPaymentInfo.setCcBrand(null);
					}
					// Online transfer sends the caller's success and failure URLs and tells the
					// server not to compute them; paymentUrls must be non-null in this case. Every
					// other form-based method leaves the URLs to the server.
					if (cp.getPaymentMethod() == PaymentMethod.ONLINE_TRANSFER) {
						formBasedPaymentInfo.setOtfBrand(cp.getOnlineTransferMethod().getBrandId());
						formBasedPaymentInfo.setForceServerSideURLCalculation("no");
						formBasedPaymentInfo.setUrlSuccess(paymentUrls.getSuccessURL());
						formBasedPaymentInfo.setUrlFailure(paymentUrls.getFailureURL());
					} else {
						formBasedPaymentInfo.setOtfBrand(null);
						formBasedPaymentInfo.setForceServerSideURLCalculation("yes");
					}
					formBasedPaymentInfo.setTemplate("no");
					formBasedPaymentInfo.setPaymethodId(cp.getPaymentMethod().getId());
					declaration.setFormBasedPaymentInfo(formBasedPaymentInfo);
				}

			}

			Location location = new Location();
			// A location id of 0 is sent when no point-of-sales location is set.
			if (cp.getPointOfSalesLocationId() != null) {
				location.setId(cp.getPointOfSalesLocationId());
			} else {
				location.setId(0); // no point of sales location given
			}
			declaration.setLocation(location);

			// When no shipment method is chosen, standard delivery is sent with no pickup point,
			// user or phone.
			if (cp.getShipmentMethod() != null) {
				OrderDeclarationShipmentMethod osm = new OrderDeclarationShipmentMethod();
				osm.setId(cp.getShipmentMethod().getId());
				osm.setPickupPointId(cp.getShipmentMethodPickupPointId());
				osm.setUserId(cp.getShipmentMethodUserId());
				osm.setMobilePhone(cp.getShipmentMethodMobilePhone());
				declaration.setShipmentMethod(osm);
			} else {
				OrderDeclarationShipmentMethod osm = new OrderDeclarationShipmentMethod();
				osm.setId(ShipmentMethod.STANDARD_DELIVERY.getId());
				declaration.setShipmentMethod(osm);
			}

			declaration.setBillingAddress(new Address(cp.getBillingAddress()));
			// Delegated so that a shipping address is attached only for mail orders.
			addShippingAddressWhenPossible(cp, declaration);

			orderdeclarations.add(declaration);

			// The request is already in the result list; the repair changes that same object, so
			// the list sees the change.
			XTCIBuilderConverter.repairDeliveryType(mCWResources, declaration);
			part++;

			// Coupons are looked up by the parsed group id. When none are found no campaign list
			// is set at all, while an empty list sets an empty campaign list.
			List<Coupon> couponCodes = combinedOrderPartsWithPrices.getCouponCodesForOrderGroupId(declaration.getGroup().getId());
			// transfer the codes to the campaigns for the XTCI server
			List<CouponCampaign> campaigns = new ArrayList<>();
			if (couponCodes != null) {
				for (Coupon coupon : couponCodes) {
					// Only the coupon code is passed; the campaign's first argument is left null.
					CouponCampaign campaign = new CouponCampaign(null, coupon.getCode());
					campaigns.add(campaign);
				}
				declaration.setCouponCampaign(campaigns);
			}
		}
		return orderdeclarations;
	}

	/**
	 * Copies the shipping address only when the delivery type is mail order, and only logs a
	 * warning for other types.
	 */
	private void addShippingAddressWhenPossible(CEWECartProperties cp, OrderDeclarationRequest declaration) {
		if (cp.getShippingAddress() != null) {
			if (cp.getDeliveryType() == DeliveryType.MAIL_ORDER) {
				declaration.setShippingAddress(new Address(cp.getShippingAddress()));
			} else {
				//a shipping address is only relevant for mail orders, so it is ignored here
				LoggerFactory.getLogger(getClass()).warn("deliverytype is set to {} and a shipping address is set => Shipping address is ignored.", cp.getDeliveryType());
			}
		}
	}

	/**
	 * Allows to modify each orderdeclaration by the projects logic. Furthermore use XTCI to calculate the entire order
	 * and apply the result (sales tax and fees) to the order declaration.
	 */
	public void modifyPostDeclaration(Cart cart, XTCIService xtciService, OrderDeclarationRequest declaration) throws Exception {
		// Every order's project may adjust the same declaration, in cart order; a project without
		// a postprocessor is skipped.
		for (Order o : cart.getOrders()) {
			CWProject project = mProjectWorkspace.load(o.getContentId()).getOrThrowCause(IOException::new);
			XTCIPostprocessor xtciPostProcessor = project.createXTCIPostprocessor();

			if (xtciPostProcessor != null) {
				xtciPostProcessor.modifyDeclaration(xtciService, mProjectWorkspace, declaration);
			}
		}

		//if all order positions have a set shipping address, this top level shipping address has to disappear
		if (CollectionsKt.all(declaration.getOrderPositions(), p -> p.getShippingAddress() != null)) {
			declaration.setShippingAddress(null);
			declaration.setShipmentMethod(null);
		}

		// Prices are filled in last, so they reflect the changes made by the postprocessors above.
		fillInPrice(cart, xtciService, declaration);

	}

	/**
	 * Call the xtci service to fill in what we need from it
	 */
	private void fillInPrice(Cart cart, XTCIService xtciService, OrderDeclarationRequest odOrig) throws Exception {
		//we need our pricings to be calculated, thus we ask the calculateOrder XTCI call to calculate all positions
		XTCIBuilderConverter xtciBuilderConverter = new XTCIBuilderConverter(mProjectWorkspace, mCWResources);
		// The calculation request covers the whole cart, not only this declaration's group; its
		// discount types and transfer models are copied onto the declaration.
		OrderFamilyCalculationRequest req = xtciBuilderConverter.createOrdercalculations(cart, null);
		odOrig.setDiscountTypes(req.getDiscountTypes());
		odOrig.setTransferModels(req.getTransferModels());

		// The response holds one calculated order per group, and each is walked below.
		List<OrderFamilyCalculationResponseOrder> orders = xtciService.calculateOrder(req).getContent().getOrders();
		for (OrderFamilyCalculationResponseOrder order : orders) {
			//get all pricings at all
			for (int i = 0; i < order.getOrderpositions().size(); i++) {
				// Response positions are matched to declaration positions only by article id, so
				// every declaration position with that id takes the same values.
				OrderPosition otop = order.getOrderpositions().get(i);
				int artId = otop.getArtId();

				for (OrderPosition orderPosition : odOrig.getOrderPositions()) {
					// Price, discount type and discount level are set to null on every declaration
					// position for each response position checked.
					orderPosition.setPrice(null);
					orderPosition.setDiscountType(null);
					orderPosition.setDiscountLevel(null);

					if (orderPosition.getArtId() == artId) {

						// For discount type "W" the quantity becomes the photo count plus all part
						// quantities: 10 photos and parts of 2 and 3 give 15.
						if (otop.getDiscountType() != null && otop.getDiscountType().equals("W")) {
							//select quantity from response if we have a discount
							int qty = otop.getNumberOfPhotos();
							if (otop.getParts() != null && otop.getParts().getParts() != null) {
								for (OrderPositionPart orderPositionPart : otop.getParts().getParts()) {
									qty += orderPositionPart.getQuantity();
								}
							}
							orderPosition.setQuantity(qty);

						}
					}
				}
			}

			// Only the calculated order whose group id equals this declaration's group supplies
			// taxes and fees. The transfer is always set; the other values are set only when the
			// response has them.
			if (order.getGroupId().getValue() == odOrig.getGroup().getId()) {
				if (order.getSalesTax() != null) {
					odOrig.setSalesTax(OrderDeclarationSalesTax.createFromPrice(order.getSalesTax().getValue()));
				}
				if (order.getProvincialSalesTax() != null) {
					odOrig.setProvincialSalesTax(OrderDeclarationProvincialSalesTax.createFromPrice(order
																											.getProvincialSalesTax().getValue()));
				}
				odOrig.setTransfer(OrderDeclarationTransfer.create(order.getTransfer()));
				if (order.getShipmentMethodFee() != null) {
					odOrig.setShipmentMethodFee(OrderDeclarationShipmentFee.create(order.getShipmentMethodFee()));
				}
				if (order.getPaymethodFee() != null) {
					odOrig.setPayMethodFee(OrderDeclarationPaymethodFee.create(order.getPaymethodFee()));
				}
			}
		}
	}

	/**
	 * Shared settings for one production run: the output base folder, rendering hints for each
	 * ProducerContext, and a production cache.
	 */
	public static class ProductionSettings {
		private final File baseFolder;
		private final float hintOverscale;
		private final ProducerContext.FileType hintFileType;
		private final int hintCompressionQuality;
		private final Map<String, TxTObject> globalProductionCache;

		public ProductionSettings(File baseFolder, float hintOverscale, ProducerContext.FileType hintFileType, int hintCompressionQuality) {
			this.baseFolder = baseFolder;
			this.hintOverscale = hintOverscale;
			this.hintFileType = hintFileType;
			this.hintCompressionQuality = hintCompressionQuality;
			// The cache starts empty for each settings instance, and its getter returns this same
			// map, so entries added during production stay for later calls.
			globalProductionCache = new HashMap<>();
		}

		public File getBaseFolder() {
			return baseFolder;
		}

		public float getHintOverscale() {
			return hintOverscale;
		}

		public ProducerContext.FileType getHintFileType() {
			return hintFileType;
		}

		public int getHintCompressionQuality() {
			return hintCompressionQuality;
		}

		public Map<String, TxTObject> getGlobalProductionCache() {
			return globalProductionCache;
		}
	}


}
