/*
 * Starts a local XtciServer before each test and points an XTCIService at it, using client
 * settings held in a test config. The test then asks UtilRecommendations for a coupon
 * recommendation on carts holding a single coupon code. A code the server knows yields null. An
 * unknown code yields a CouponRecommendation to remove the coupon, carrying that code. The server
 * is stopped after each test.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.brilaro.cewe.app.CWConfigTestImpl;
import de.brilaro.cewe.cart.CEWECartProperties;
import de.brilaro.cewe.xtci.CWCXTCIService;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.internal.XTCIImpl;
import de.brilaro.cewe.xtci.model.Coupon;
import de.brilaro.cewe.xtci.model.CouponCampaign;
import de.brilaro.cewe.xtci.model.CouponData;
import de.brilaro.cewe.xtci.server.XtciServer;
import de.brilaro.core.collections.TypedMap;

import java.net.URL;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The checkout's coupon check against the order-service replacement: a coupon the service knows
 * passes, an unknown one is recommended for removal.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutCouponTest {
    private XtciServer server;
    private XTCIService xtci;

    @Before
    public void start() throws Exception {
        server = new XtciServer().start();
        // Settings are collected in a CWCXTCIService over a test config; only its server data and
        // client data are handed to XTCIService.
        CWCXTCIService settings = new CWCXTCIService(new CWConfigTestImpl());
        // Both the controller URL and the DTD URL come from the started server, so requests go to
        // this test's own server.
        settings.setXTCIServerData(XTCIServerData.create(new URL(server.controllerUrl()), new URL(server.dtdUrl())));
        settings.setKeyaccount(6822);
        settings.setClientId(55);
        settings.setClientName("test");
        settings.setClientVersion("1.0");
        xtci = new XTCIService(new XTCIImpl(), settings.getXTCIServerData(), settings.getXTCIClientData(), null, null);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static CEWECartProperties cartWithCoupon(String code) {
        CEWECartProperties properties = new CEWECartProperties(TypedMap.createEmpty());
        ArrayList<CouponData> coupons = new ArrayList<>();
        // Only the campaign carries the code; the Coupon is default-constructed and the campaign's
        // first argument is null.
        coupons.add(new CouponData(new Coupon(), new CouponCampaign(null, code)));
        properties.setCouponData(coupons);
        return properties;
    }

    @Test
    public void knownCouponPassesAndUnknownIsRecommendedForRemoval() throws Exception {
        assertNull(UtilRecommendations.getCouponRecommendation(cartWithCoupon("WELCOME5"), xtci));

        // The cast expects a CouponRecommendation for the unknown code; any other type fails the
        // test with a ClassCastException.
        CouponRecommendation refused = (CouponRecommendation) UtilRecommendations.getCouponRecommendation(cartWithCoupon("NOSUCHCODE"), xtci);
        assertEquals(RecommendationType.REMOVE_COUPON_BECAUSE_NOT_AVAILABLE, refused.getRecommendationType());
        assertEquals("NOSUCHCODE", refused.getCouponCode());
    }
}
