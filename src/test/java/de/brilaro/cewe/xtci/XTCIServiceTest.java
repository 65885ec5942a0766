/*
 * Runs the app's order-service client end to end against a replacement server on loopback, with a
 * new server started for each test. start builds the service from settings the same way the app
 * does. It keeps the server and client data so that tests can also call the backing implementation
 * directly with an explicit session. The tests cover login and user data, creating and deleting
 * users, the key account's offer, stores and pickup points, order pricing, declaration and upload,
 * and the size limit on site maps. The expected values are the fixed data that the replacement
 * serves.
 */
package de.brilaro.cewe.xtci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.brilaro.cewe.app.CWConfigTestImpl;
import de.brilaro.cewe.xtci.enums.AddressEnums;
import de.brilaro.cewe.xtci.enums.DiscountType;
import de.brilaro.cewe.xtci.enums.KeyaccountsVisibility;
import de.brilaro.cewe.xtci.enums.ShippingGroup;
import de.brilaro.cewe.xtci.enums.TransferModel;
import de.brilaro.cewe.xtci.internal.ReloadableResourcesCache;
import de.brilaro.cewe.xtci.internal.XTCIImpl;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.cewe.xtci.model.CouponCampaign;
import de.brilaro.cewe.xtci.model.DeliveryType;
import de.brilaro.cewe.xtci.model.InnerElementString;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.cewe.xtci.model.OrderDeclarationRequest;
import de.brilaro.cewe.xtci.model.OrderFamilyCalculationRequest;
import de.brilaro.cewe.xtci.model.OrderFamilyCalculationResponse;
import de.brilaro.cewe.xtci.model.OrderFamilyCalculationResponseOrder;
import de.brilaro.cewe.xtci.model.OrderFamilyCalculationStatelessRequest;
import de.brilaro.cewe.xtci.model.OrderPosition;
import de.brilaro.cewe.xtci.model.OrderPositionPart;
import de.brilaro.cewe.xtci.model.OrderPositionParts;
import de.brilaro.cewe.xtci.model.PricelistResponse;
import de.brilaro.cewe.xtci.model.Upload;
import de.brilaro.cewe.xtci.model.UserInsertRequest;
import de.brilaro.cewe.xtci.model.order_info.OrderInfoList;
import de.brilaro.cewe.xtci.server.XtciServer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The order service through the app's client (XTCIService over XTCIImpl) against the replacement
 * server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class XTCIServiceTest {
    /**
     * Each test gets its own server: start launches it and stop shuts it down.
     */
    private XtciServer server;
    /**
     * Taken back from the settings after they are configured. Tests pass these to the backing
     * implementation's calls that need them explicitly.
     */
    private XTCIServerData serverData;
    private XTCIClientData clientData;
    private XTCIService xtci;

    /** The service as CWMXTCIService builds it from the settings, pointed at the replacement. */
    @Before
    public void start() throws Exception {
        // start returns the running server, so it can be assigned in one step.
        server = new XtciServer().start();
        CWCXTCIService settings = new CWCXTCIService(new CWConfigTestImpl());
        // Both the controller URL and the DTD URL point at the replacement, so the service's
        // requests go to it and not to a live server.
        settings.setXTCIServerData(XTCIServerData.create(new URL(server.controllerUrl()), new URL(server.dtdUrl())));
        // Key account 6822 is the one whose offer the tests expect. offerOfTheKeyaccount builds a
        // second client data with 999 to get the unknown-account error.
        settings.setKeyaccount(6822);
        settings.setClientId(55);
        settings.setClientName("test");
        settings.setClientVersion("1.0");
        serverData = settings.getXTCIServerData();
        clientData = settings.getXTCIClientData();
        // getBackingXTCI hands this implementation to tests that need calls taking serverData,
        // clientData or a session directly.
        xtci = new XTCIService(new XTCIImpl(), serverData, clientData, null, null);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Builds a bare order position with only a position number, an article and a quantity set.
     * Parts and other fields are left empty.
     */
    private static OrderPosition position(int pos, int artId, int quantity) {
        OrderPosition p = new OrderPosition();
        p.setPos(pos);
        p.setArtId(artId);
        p.setQuantity(quantity);
        return p;
    }

    @Test
    public void sessionLoginAndUser() throws Exception {
        try {
            // The wrong password must fail with XTCI_2. The test expects the same code later for a
            // deleted user.
            xtci.login("demo@example.com", "wrong");
            fail("wrong password accepted");
        } catch (XTCIException e) {
            assertEquals(XTCIException.XTCI_2_USERNOTEXISTSORINACTIVE, e.getErrorcode());
        }
        // A failed login leaves the service connected but without a logged-in user.
        assertTrue(xtci.isConnected());
        assertFalse(xtci.isLoggedIn());
        xtci.login("demo@example.com", "secret");
        assertTrue(xtci.isLoggedIn());
        // getByType finds the user's address of type billing among all the stored addresses.
        assertEquals("billing", xtci.getUser().getContent().getAddresses().getByType("billing").getType());
        assertEquals("Oldenburg", xtci.getBillingAddressAsync().get().getCity());
        assertEquals("Photo Shop Central", xtci.getLastStoreAsync().get().getName().getValue());

        // The new address is stored as a verified shipping address, and the server gives it an id.
        Address added = xtci.addAddress(address("Hafenstrasse 9", "20359", "Hamburg"), AddressEnums.Type.Shipping, AddressEnums.Status.Verified);
        assertNotNull(added.getId());
        // The third argument turns the newsletter flag on, which the next assertion reads back.
        xtci.updateUserAsync("demo@example.com", "new-secret", true).get();
        assertTrue(xtci.getUser().getContent().getAcceptNewsLetter().isValue());
        // The address count is three after one was added, so the user already had two.
        assertEquals(3, xtci.getUser().getContent().getAddresses().getAddresses().size());

        // Logging out and then logging in with the new password shows that the password change was
        // kept on the server.
        xtci.logout();
        assertFalse(xtci.isLoggedIn());
        xtci.login("demo@example.com", "new-secret");
        assertTrue(xtci.isLoggedIn());
        // Order-status pushes start out enabled for this user.
        assertTrue(xtci.getBackingXTCI().getPushevents(serverData, xtci.getSession()).getContent().getOrderStatus().isValue());
        // as FirebasePushManager.setOrderPushEnabled(false) turns order pushes off
        xtci.getBackingXTCI().updatePushevents(serverData, xtci.getSession(), false, false, false);
        assertFalse(xtci.getBackingXTCI().getPushevents(serverData, xtci.getSession()).getContent().getOrderStatus().isValue());
        // FirebasePushManager.setPushToken: the token reaches the server with a new session that keeps the user
        xtci.updatePushToken("push-token-1");
        // The replacement files the token under the session that is current after the update.
        assertEquals("push-token-1", server.pushToken(xtci.getSession()));
        assertTrue(xtci.isLoggedIn());

        // a session on a server of the load balancer's hello, with the user's login
        XTCI impl = xtci.getBackingXTCI();
        // get(0) takes the load balancer's only server (offerOfTheKeyaccount asserts there is
        // exactly one). A session is opened there with the user's login and new password.
        String balanced = impl.createSessionOnBalancedServer(impl.getLoadBalancingServer(serverData, clientData).get(0), clientData,
                null, null, "new-secret", "demo@example.com", null).getContent().getOcsid().getValue();
        // Reading the user through the balanced session returns this login, so that session is
        // logged in.
        assertEquals("demo@example.com", impl.getUser(serverData, balanced).getContent().getLogin().getValue());
    }

    /**
     * Builds a German address with a fixed name. Only the street, zip and city vary between
     * callers.
     */
    private static Address address(String street, String zip, String city) {
        Address a = Address.createEmptyAddress();
        a.setFirstname("Erika");
        a.setLastname("Muster");
        a.setStreet(street);
        a.setZip(zip);
        a.setCity(city);
        a.setIsoCountry("DE");
        return a;
    }

    @Test
    public void usersAreCreatedAndDeleted() throws Exception {
        // The user is inserted through the service's current session without any login first.
        XTCI impl = xtci.getBackingXTCI();
        String session = xtci.getSession();
        UserInsertRequest insert = new UserInsertRequest();
        insert.setLogin(new InnerElementString("new@example.com"));
        insert.setPwd(new InnerElementString("pw"));
        impl.insertUser(serverData, session, insert);
        try {
            // Inserting the same login a second time must fail with XTCI_68.
            impl.insertUser(serverData, xtci.getSession(), insert);
            fail("user created twice");
        } catch (XTCIException e) {
            assertEquals(XTCIException.XTCI_68_USERALREADYEXISTS, e.getErrorcode());
        }
        // A password reset for the new login succeeds quietly. For an unknown login it fails with
        // XTCI_81.
        impl.getNewPassword(serverData, "new@example.com", session);
        try {
            impl.getNewPassword(serverData, "nobody@example.com", session);
            fail("password sent to an unknown user");
        } catch (XTCIException e) {
            assertEquals(XTCIException.XTCI_81_NPWD_USERDOESNOTEXIST, e.getErrorcode());
        }
        xtci.deleteUserAsync().get(); // as the account screen deletes the account
        // Deleting the account leaves the service disconnected.
        assertFalse(xtci.isConnected());
        try {
            // The deleted login is then refused with the same code as a wrong password.
            xtci.login("new@example.com", "pw");
            fail("deleted user logged in");
        } catch (XTCIException e) {
            assertEquals(XTCIException.XTCI_2_USERNOTEXISTSORINACTIVE, e.getErrorcode());
        }
    }

    @Test
    public void offerOfTheKeyaccount() throws Exception {
        // The first currency of the ordering details is EUR.
        assertEquals("EUR", xtci.getOrderingDetails().getContent().getCurrencies().getCurrencies().get(0).getId());
        assertTrue(xtci.getDeliveryTypes().contains(de.brilaro.cewe.xtci.enums.DeliveryType.MAIL_ORDER));
        assertTrue(xtci.getShippingGroups().contains(ShippingGroup.PHOTOBOOK));
        assertTrue(xtci.getURLMoreAsync().get().endsWith("/more"));
        assertEquals("16", xtci.getTermsAndConditions().getContent().getMinimumAge().getText());
        assertEquals("Photo book A4", xtci.getProducts(Collections.singletonList(6812)).getContent().getArticles().getArticles().get(0).getName());
        // Article 6812 must have a base price of 2995 in the price list. getPrice(0, 1, 1) picks
        // the price entry the test checks.
        assertEquals(2995, (int) xtci.getPricelistArtIds(TransferModel.all(), Arrays.asList(DiscountType.NONE), Collections.singletonList(6812))
                .getContent().getArticles().getArticles().get(0).getBasePrices().getPrice(0, 1, 1).getPrice());
        assertEquals(5001, xtci.getShopCategories().getContent().getItems().get(0).getCategory().getItems().get(0).getProduct().getArticleId());
        assertEquals(3018, xtci.getKeyaccounts(23617, ShippingGroup.PHOTOBOOK, "SOUTH", KeyaccountsVisibility.ALL).getContent().getKeyaccounts().get(0).getId());
        // Exactly one server, which lets sessionLoginAndUser use get(0) safely.
        assertEquals(1, xtci.getBackingXTCI().getLoadBalancingServer(serverData, clientData).size());
        // The photo-book price list holds articles 6812 and 9206 in that order. The ids helper
        // keeps the server's order.
        assertEquals(Arrays.asList(6812, 9206), ids(xtci.getPricelist(Collections.singletonList(ShippingGroup.PHOTOBOOK), TransferModel.all(), Arrays.asList(DiscountType.NONE))));
        assertEquals(2, xtci.getBackingXTCI().getReloadableResources(serverData, clientData).getContent().getReloadableResources().size());
        // This client data differs from setUp's by an unknown key account, as the failure message
        // names it.
        XTCIClientData unknown = XTCIClientData.create(999, null, 55, "test", "1.0", Locale.GERMANY);
        try {
            xtci.getBackingXTCI().getOrderingDetails(serverData, unknown);
            fail("unknown key account served");
        } catch (XTCIException e) {
            assertEquals(XTCIException.XTCI_1_CLIENT_DISABLED, e.getErrorcode());
        }
        // The same unknown client is also reported as unsupported, without an exception.
        assertFalse(xtci.getBackingXTCI().isClientSupported(serverData, unknown));
    }

    /**
     * Maps the price list's articles to their ids, keeping the list order.
     */
    private static List<Integer> ids(PricelistResponse prices) {
        return prices.getContent().getArticles().getArticles().stream().map(Article::getId).collect(Collectors.toList());
    }

    @Test
    public void storesPickupPointsAndAddresses() throws Exception {
        // Stores within 60 around the given latitude and longitude. The replacement returns two,
        // nearest first.
        List<de.brilaro.cewe.xtci.model.StoreLocation> near = xtci.getBackingXTCI()
                .getLocations(serverData, clientData, 53.14, 8.21, 60, true, true).getContent().getLocations();
        assertEquals(2, near.size());
        assertEquals("Photo Shop Central", near.get(0).getName().getValue());
        assertEquals("Bremen", xtci.getStore(1002L).getCity().getValue());
        assertEquals("Parcel locker 205", xtci.getPickupPoint("PP-205", 96).getName().getValue());
        // as the location finder asks: pickup points within 20 km, stores of a city
        assertEquals(Collections.singletonList("Parcel locker 101"), xtci.getBackingXTCI().getPickupPointLocations(serverData, clientData, 53.14, 8.21, 20, true, 0)
                .getContent().getLocations().stream().map(p -> p.getName().getValue()).collect(Collectors.toList()));
        // A search by city name, with no coordinates, finds the Hamburg store.
        assertEquals("Photo Corner Harbour", xtci.getBackingXTCI().getLocations(serverData, clientData, "Hamburg", null, null, true, true)
                .getContent().getLocations().get(0).getName().getValue());
        // a store's price list is its key account's (UtilPrintTypes.getPrices), at most the limit's articles
        int storeKeyaccount = xtci.getStore(1001L).getKeyaccId().getValue();
        // The store's key account prices articles 1201 and 5001, but the limit of 1 keeps only the
        // first article, 1201.
        assertEquals(Collections.singletonList(1201), ids(xtci.getBackingXTCI().getPricelistForStore(serverData, clientData, Arrays.asList(1201, 5001), storeKeyaccount, 1)));
        // A full German address checks with code 0. The same address with the four-digit zip 2612
        // gives code 14.
        assertEquals(0, xtci.checkAddressAsync(address("Lindenweg 7", "26121", "Oldenburg")).get().getCode());
        assertEquals(14, xtci.checkAddressAsync(address("Lindenweg 7", "2612", "Oldenburg")).get().getCode());
    }

    @Test
    public void ordersArePricedDeclaredAndKept() throws Exception {
        // A logged-in session is needed for the session-bound calculation and declaration below.
        xtci.login("demo@example.com", "secret");
        OrderFamilyCalculationRequest calc = new OrderFamilyCalculationRequest();
        calc.setDeliveryType(new DeliveryType(1));
        OrderPosition postcards = position(1, 8838, 3);
        OrderPositionPart postage = new OrderPositionPart();
        postage.setOrderPartId(1);
        postage.setArtId(8615);
        postage.setQuantity(1);
        postcards.setParts(new OrderPositionParts());
        // The postage part is added to the postcards position through a mutable list, so the part
        // list can still be changed.
        postcards.getParts().setParts(new ArrayList<>(Collections.singletonList(postage)));
        calc.setOrderPositions(new ArrayList<>(Arrays.asList(postcards, position(2, 6812, 1))));
        // Coupon campaign 502 with code POSTCARD10 applies to the postcards order only.
        calc.setCouponCampaign(new ArrayList<>(Collections.singletonList(new CouponCampaign(502, "POSTCARD10"))));
        OrderFamilyCalculationResponse calculated = xtci.calculateOrder(calc);
        // postcards 3 x 169 + postage 3 x 60, 10 % off; photo book 2995 + parcel 495
        OrderFamilyCalculationResponseOrder cards = calculated.getContent().getOrders().get(0);
        // The postage part counts once per card: 3 × 169 + 3 × 60 = 687. Ten percent of 687 is
        // 68.7, and the expected discount is 68, so 687 − 68 = 619.
        assertEquals(687 - 68, cards.getBillSum().getValue());
        assertEquals(68, cards.getCouponSum().get(0).getValue());
        // The photo book is priced as a separate order: 2995 + 495 shipping = 3490. The total 619
        // + 3490 = 4109 adds both orders.
        assertEquals(2995 + 495, calculated.getContent().getOrders().get(1).getBillSum().getValue());
        assertEquals(687 - 68 + 2995 + 495, calculated.getContent().getTotalBillSum().getValue());

        // without a session, for the client's key account
        OrderFamilyCalculationStatelessRequest stateless = new OrderFamilyCalculationStatelessRequest();
        stateless.setDeliveryType(new DeliveryType(1));
        stateless.setOrderPositions(new ArrayList<>(Collections.singletonList(position(1, 6812, 1))));
        // The same photo book priced through the client data without a session costs the same
        // 3490.
        assertEquals(2995 + 495, xtci.getBackingXTCI().calculateOrder(serverData, clientData, stateless).getContent().getTotalBillSum().getValue());

        try {
            // An unknown code must throw an exception that isCouponException classifies as
            // coupon-related.
            xtci.checkCoupon("NOSUCHCODE");
            fail("unknown coupon accepted");
        } catch (XTCIException e) {
            assertTrue(XTCIException.isCouponException(e));
        }
        // The known coupon WELCOME5 is worth 500.
        assertEquals(500, xtci.checkCoupon("WELCOME5").getContent().getCoupons().getCoupons().get(0).getPrice());

        XTCI impl = xtci.getBackingXTCI();
        OrderDeclarationRequest declaration = new OrderDeclarationRequest();
        declaration.setDeliveryType(new DeliveryType(1));
        declaration.setOrderPositions(new ArrayList<>(Collections.singletonList(position(1, 1201, 120))));
        // Order flow: declare the order for an id, start an upload, send the file, finish the
        // upload, then finish the order under the same id.
        String orderId = impl.declareOrder(serverData, xtci.getSession(), declaration).getContent().getOrderId().getValue();
        Upload upload = impl.startUpload(serverData, xtci.getSession()).getContent().getUpload();
        File file = File.createTempFile("order", ".jpg");
        // A 12345-byte file of zeros. finishUpload must report exactly those bytes as submitted.
        Files.write(file.toPath(), new byte[12345]);
        impl.uploadEntity(serverData, upload, xtci.getSession(), file, null);
        assertEquals(12345, impl.finishUpload(serverData, upload.getUplid().getValue()).getContent().getUpload().getSubmittedBytes().getValue());
        assertEquals(orderId, impl.finishOrder(serverData, xtci.getSession(), orderId).getContent().getOrderId().getValue());

        OrderInfoList.Order stored = xtci.getOrderInfo(orderId).getOrders().get(0);
        // 120 prints at 15 each plus 295 shipping: 1800 + 295 = 2095.
        assertEquals(120 * 15 + 295, stored.bill_sum);
        // After finishOrder, the stored order has the status TRANSFERRED.
        assertEquals("TRANSFERRED", stored.status);
        // Passing null lists all of the user's orders, which here is only the one just finished.
        assertEquals(1, xtci.getOrderInfo(null).getOrders().size());
        // An unknown order id gives an empty list, not an exception.
        assertTrue("unknown order found", xtci.getOrderInfo("123456789").getOrders().isEmpty());
    }

    /** A site map over the byte limit is not cut into the cache: with no limit the page is read whole. */
    @Test
    public void aSiteMapOverTheLimitLeavesNoCutCopy() throws Exception {
        String url = server.baseUrl() + "pages/sitemap";
        // A new cache file in a fresh temporary directory, so no earlier copy of the site map can
        // be served.
        ReloadableResourcesCache cache = new ReloadableResourcesCache(new File(Files.createTempDirectory("sitemap").toFile(), "reloadable.cache"));
        // A fixed change timestamp, passed to both getSitemap calls.
        Date changed = new Date(1704067200000L);
        XTCI impl = xtci.getBackingXTCI();
        try {
            // With a limit of 20 bytes, the site map is too large and the read fails with
            // WDY_NETWORK_GARBAGE.
            impl.getSitemap(url, cache, 20, changed);
            fail("site map over the limit read");
        } catch (XTCIException e) {
            assertEquals(CodeException.WDY_NETWORK_GARBAGE, e.getErrorcode());
        }
        // With limit 0 the page is read whole. Its text content is the request path the
        // replacement echoes back.
        assertEquals("/xtci/pages/sitemap", impl.getSitemap(url, cache, 0, changed).getDocumentElement().getTextContent());
    }
}
