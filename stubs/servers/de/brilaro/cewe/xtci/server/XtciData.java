// Part of the replacement order service (XtciServer): its own small data set - key accounts,
// articles with their price table, transfers and add-ons, stores and pickup points, coupons, a user
// to start with. Orders, new users and sessions are added at run time by XtciServer.
package de.brilaro.cewe.xtci.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds a fixed data set in lists and maps filled when an instance is made: key accounts, product
 * groups, shipping days per delivery type, articles, add-ons, transfers, stores, pickup points and
 * coupons. Callers look entries up by id, group or code through linear scans that return the first
 * match or null. Articles are built with chained setters (type, size, page, pages, spine) that
 * fill optional fields and return the same object, so any field that is not set stays 0 or null.
 * unitPrice picks, among the tiers of the requested delivery type, the one with the largest
 * quantity not above the order's: for article 1201 by mail order, 99 pieces give 19 and 100 or
 * more give 15, while a delivery type with no tier gives null. Coupon codes match ignoring case
 * and surrounding spaces, with a null code treated as empty, and distanceKm applies the haversine
 * formula on a sphere of radius 6371 km.
 */
final class XtciData {
    /** Delivery types as the order service numbers them. */
    static final int POINT_OF_SALES = 0, MAIL_ORDER = 1, ON_SITE = 2;
    static final int INPUT_INTERNET = 0;
    /** The group of the articles that a store's photo station prints (instant prints). */
    static final int INSTANT_PRINTS = 23;

    static final class Keyaccount {
        final int id, parent, group;
        final String name, partnerCode;

        Keyaccount(int id, int parent, int group, String name, String partnerCode) {
            this.id = id;
            this.parent = parent;
            this.group = group;
            this.name = name;
            this.partnerCode = partnerCode;
        }
    }

    /** One row of the price table: from quantity on, per unit, for a delivery type. */
    static final class Tier {
        final int deliveryType, quantity, unitPrice;

        Tier(int deliveryType, int quantity, int unitPrice) {
            this.deliveryType = deliveryType;
            this.quantity = quantity;
            this.unitPrice = unitPrice;
        }
    }

    static final class Article {
        final int id, group;
        final String name;
        final List<Tier> tiers;

        Article(int id, int group, String name, Tier... tiers) {
            this.id = id;
            this.group = group;
            this.name = name;
            this.tiers = Arrays.asList(tiers);
        }

        /** The product's order text, by which the design service (DLP) lists its designs. */
        String type;

        Article type(String orderTxt) {
            type = orderTxt;
            return this;
        }

        int width, height;

        /** A product's size in millimetres (wall art shows its sizes by it). */
        Article size(int w, int h) {
            width = w;
            height = h;
            return this;
        }

        int pageWidth, pageHeight, pageBleed, dpi, dpiGreen, dpiYellow;

        /** A gift's printed page in millimetres with its bleed, and its print quality (dpi, the densities above which a photo counts as green or yellow). */
        Article page(int w, int h, int bleed, int dpi, int green, int yellow) {
            pageWidth = w;
            pageHeight = h;
            pageBleed = bleed;
            this.dpi = dpi;
            dpiGreen = green;
            dpiYellow = yellow;
            return this;
        }

        int minPages, maxPages, pageStep;

        /** A book's page range: its pages from min to max, added in steps. */
        Article pages(int min, int max, int step) {
            minPages = min;
            maxPages = max;
            pageStep = step;
            return this;
        }

        int spineBase, spineBlock, spinePackages, spineAdditional;

        /** A book's spine (tenths of a millimetre): its width at the fewest pages, the width of a block, the packages of pages in a block, the width added on each side. */
        Article spine(int base, int block, int packages, int additional) {
            spineBase = base;
            spineBlock = block;
            spinePackages = packages;
            spineAdditional = additional;
            return this;
        }

        /** The unit price for the quantity: the tier with the largest quantity not above it. */
        Integer unitPrice(int deliveryType, int quantity) {
            Tier best = null;
            for (Tier t : tiers) {
                if (t.deliveryType == deliveryType && t.quantity <= quantity && (best == null || best.quantity < t.quantity)) {
                    best = t;
                }
            }
            return best == null ? null : best.unitPrice;
        }
    }

    static final class AddOn {
        final int id, unitPrice;
        final String name, head;
        final List<Integer> linked;

        AddOn(int id, String name, String head, int unitPrice, Integer... linked) {
            this.id = id;
            this.name = name;
            this.head = head;
            this.unitPrice = unitPrice;
            this.linked = Arrays.asList(linked);
        }
    }

    static final class Transfer {
        final int id, group, model, price;
        final String name;

        Transfer(int id, int group, String name, int model, int price) {
            this.id = id;
            this.group = group;
            this.name = name;
            this.model = model;
            this.price = price;
        }
    }

    static final class Store {
        final int locId, keyaccount;
        final String id, name, street, zip, city, iso;
        final double lat, lon;

        Store(int locId, int keyaccount, String id, String name, String street, String zip, String city, String iso, double lat, double lon) {
            this.locId = locId;
            this.keyaccount = keyaccount;
            this.id = id;
            this.name = name;
            this.street = street;
            this.zip = zip;
            this.city = city;
            this.iso = iso;
            this.lat = lat;
            this.lon = lon;
        }
    }

    static final class Coupon {
        final String code, type;
        final int campaign, amount;
        final List<Integer> articles;

        Coupon(String code, int campaign, String type, int amount, Integer... articles) {
            this.code = code;
            this.campaign = campaign;
            this.type = type;
            this.amount = amount;
            this.articles = Arrays.asList(articles);
        }
    }

    /** The app's generic German key accounts (as in XTCIKeyaccount) and partners below them. */
    final List<Keyaccount> keyaccounts = Arrays.asList(
            new Keyaccount(23617, 0, 0, "Photo World", null),
            new Keyaccount(10422, 0, 0, "Photo World (test)", null),
            new Keyaccount(6822, 23617, 5, "Drugstore North", "NORTH"),
            new Keyaccount(3018, 23617, 5, "Photo Studio South", "SOUTH"),
            new Keyaccount(1773, 23617, 1, "Kiosk East", "EAST"));

    final Map<Integer, String> groups = new LinkedHashMap<>();
    {
        groups.put(1, "Photos");
        groups.put(4, "Gifts");
        groups.put(5, "Photo books");
        groups.put(6, "Calendars");
        groups.put(7, "Postcards");
        groups.put(8, "Wall art");
        groups.put(9, "Greeting cards");
        groups.put(10, "Event boxes");
        groups.put(11, "Phone cases");
        groups.put(INSTANT_PRINTS, "Instant prints");
    }

    /** Shipping days ("from-to") of an article by delivery type (a store's photo station prints on the spot). */
    final Map<Integer, String> shippingDays = new LinkedHashMap<>();
    {
        shippingDays.put(MAIL_ORDER, "3-5");
        shippingDays.put(POINT_OF_SALES, "4-6");
    }

    final List<Article> articles = Arrays.asList(
            new Article(1201, 1, "Photo 10x15",
                    new Tier(MAIL_ORDER, 1, 19), new Tier(MAIL_ORDER, 100, 15), new Tier(POINT_OF_SALES, 1, 17), new Tier(POINT_OF_SALES, 100, 13)),
            new Article(5001, 4, "Photo mug", new Tier(MAIL_ORDER, 1, 1299), new Tier(POINT_OF_SALES, 1, 1199)).type("GFT").page(200, 90, 2, 300, 200, 100),
            new Article(6812, 5, "Photo book A4", new Tier(MAIL_ORDER, 1, 2995), new Tier(POINT_OF_SALES, 1, 2795)).pages(26, 154, 2).spine(60, 4, 2, 0).type("ALB").size(210, 297),
            new Article(9206, 5, "Large photo book A4", new Tier(MAIL_ORDER, 1, 2995), new Tier(POINT_OF_SALES, 1, 2795)).pages(26, 154, 2).spine(60, 4, 2, 0).type("ALB").size(210, 297),
            new Article(3301, 6, "Wall calendar A3", new Tier(MAIL_ORDER, 1, 2495), new Tier(POINT_OF_SALES, 1, 2295)).type("KAL"),
            new Article(8838, 7, "Postcard classic", new Tier(MAIL_ORDER, 1, 169)).type("PKT"),
            new Article(7026, 7, "Postcard XL", new Tier(MAIL_ORDER, 1, 219)).type("PKT"),
            new Article(4301, 8, "Photo canvas 30x40", new Tier(MAIL_ORDER, 1, 3995)).type("LEI").size(300, 400),
            new Article(4401, 8, "Premium poster 30x40", new Tier(MAIL_ORDER, 1, 1495)).size(300, 400),
            new Article(4501, 8, "Acrylic glass 30x40", new Tier(MAIL_ORDER, 1, 4995)).size(300, 400),
            new Article(4502, 8, "Aluminium 30x40", new Tier(MAIL_ORDER, 1, 5995)).size(300, 400),
            new Article(4503, 8, "Foam board 30x40", new Tier(MAIL_ORDER, 1, 2995)).size(300, 400),
            new Article(9101, 9, "Classic card", new Tier(MAIL_ORDER, 1, 249)).type("KRT"),
            new Article(7996, 10, "Photo gift box Valentine's Day", new Tier(MAIL_ORDER, 1, 2499)).type("EVT1"),
            new Article(7997, 10, "Photo gift box Easter", new Tier(MAIL_ORDER, 1, 2499)).type("EVT2"),
            new Article(9111, 11, "Premium phone case", new Tier(MAIL_ORDER, 1, 2495)).type("HUE"),
            new Article(9112, 11, "Silicone phone case", new Tier(MAIL_ORDER, 1, 1995)).type("HUE"),
            new Article(3302, 6, "Wall calendar A4 landscape", new Tier(MAIL_ORDER, 1, 1995), new Tier(POINT_OF_SALES, 1, 1795)).type("KAL"),
            new Article(3401, 6, "Square desk calendar", new Tier(MAIL_ORDER, 1, 1495), new Tier(POINT_OF_SALES, 1, 1395)).type("TIK"),
            new Article(7789, 6, "Chocolate advent calendar", new Tier(MAIL_ORDER, 1, 2999)).type("ADV"),
            new Article(7790, 6, "Praline advent calendar", new Tier(MAIL_ORDER, 1, 3499)).type("ADV"),
            new Article(7725, 6, "Advent calendar with 15 doors", new Tier(MAIL_ORDER, 1, 1999)).type("ADV"),
            new Article(1301, INSTANT_PRINTS, "Instant print 10x15", new Tier(ON_SITE, 1, 25)));

    final List<AddOn> addOns = Arrays.asList(
            new AddOn(8615, "Postage postcard", "[POSTAGE]", 60, 8838, 7026),
            new AddOn(6900, "Additional pages", "[PAGES]", 79, 6812));

    final List<Transfer> transfers = Arrays.asList(
            new Transfer(9402, 1, "Parcel", 1, 295),
            new Transfer(9403, 4, "Parcel", 1, 495),
            new Transfer(9401, 5, "Parcel", 1, 495),
            new Transfer(9404, 6, "Parcel", 1, 495),
            new Transfer(9386, 7, "Letter", 1, 0),
            new Transfer(9405, 8, "Parcel", 1, 595),
            new Transfer(9406, 9, "Letter", 1, 0),
            new Transfer(9407, 10, "Parcel", 1, 495),
            new Transfer(9408, 11, "Parcel", 1, 495),
            new Transfer(9409, INSTANT_PRINTS, "Pickup at the store", 1, 0));

    final List<Store> stores = Arrays.asList(
            new Store(1001, 6822, "S-1001", "Photo Shop Central", "Hauptstrasse 1", "26121", "Oldenburg", "DE", 53.1435, 8.2146),
            new Store(1002, 3018, "S-1002", "Photo Shop Station", "Bahnhofsplatz 5", "28195", "Bremen", "DE", 53.0833, 8.8133),
            new Store(1003, 1773, "S-1003", "Photo Corner Harbour", "Hafenstrasse 9", "20359", "Hamburg", "DE", 53.5461, 9.9661));

    final List<Store> pickupPoints = Arrays.asList(
            new Store(0, 0, "PP-101", "Parcel locker 101", "Marktplatz 3", "26122", "Oldenburg", "DE", 53.1390, 8.2130),
            new Store(0, 0, "PP-205", "Parcel locker 205", "Am Wall 20", "28195", "Bremen", "DE", 53.0780, 8.8060));

    final List<Coupon> coupons = Arrays.asList(
            new Coupon("WELCOME5", 501, "VALUE", 500),
            new Coupon("POSTCARD10", 502, "PERCENT", 10, 8838, 7026));

    Article article(int id) {
        for (Article a : articles) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    AddOn addOn(int id) {
        for (AddOn a : addOns) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    Transfer transferOf(int group) {
        for (Transfer t : transfers) {
            if (t.group == group) {
                return t;
            }
        }
        return null;
    }

    Coupon coupon(String code) {
        for (Coupon c : coupons) {
            if (c.code.equalsIgnoreCase(code == null ? "" : code.trim())) {
                return c;
            }
        }
        return null;
    }

    Keyaccount keyaccount(int id) {
        for (Keyaccount k : keyaccounts) {
            if (k.id == id) {
                return k;
            }
        }
        return null;
    }

    /** Great-circle distance in km. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static List<Integer> ints(Integer... v) {
        return new ArrayList<>(Arrays.asList(v));
    }
}
