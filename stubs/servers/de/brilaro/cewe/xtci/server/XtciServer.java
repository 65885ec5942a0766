// Replacement for the order service (XTCI) that the app talks to through
// de.brilaro.cewe.xtci.internal.XTCIImpl. It runs on loopback and answers the client's XML requests
// from its own data (XtciData): sessions and logins are checked, users and their addresses are
// stored and changed, prices and order sums are computed from the price table, declared orders are
// kept and can be looked up, uploads are received and go to the session's next declared order,
// which a finish hands on to production (orders are listed once finished; a card order is then paid
// on its payment page, which declines every card unless a test calls acceptCards(); a payment page
// is served over HTTPS: startPayments serves it under PAYMENT_HOST with a certificate that the client
// trusts). The app's settings XTCI_SERVER_URL and XTCI_SERVER_DTD point at controllerUrl() and dtdUrl().
package de.brilaro.cewe.xtci.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import de.brilaro.cewe.wci.server.WciServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.SSLContext;

import org.w3c.dom.Element;

import static de.brilaro.cewe.xtci.server.Xml.attr;
import static de.brilaro.cewe.xtci.server.Xml.child;
import static de.brilaro.cewe.xtci.server.Xml.children;
import static de.brilaro.cewe.xtci.server.Xml.intAttr;
import static de.brilaro.cewe.xtci.server.Xml.text;

public class XtciServer {
    /** Error codes; those the client knows by name have the same number there. */
    static final int CLIENT_DISABLED = 1, USER_UNKNOWN = 2, SESSION_UNKNOWN = 4, ORDER_UNKNOWN = 8, REQUEST_INVALID = 9,
            ADDRESS_INVALID = 14, USER_EXISTS = 68, COUPON_NOT_AVAILABLE = 70, NPWD_USER_UNKNOWN = 81;
    private static final long SESSION_MS = 2 * 60 * 60 * 1000L;

    static final class User {
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, String> loyalty = new LinkedHashMap<>();
        final List<Map<String, String>> addresses = new ArrayList<>();
        final int customerId;

        User(int customerId) {
            this.customerId = customerId;
            fields.put("customer_card", ""); // the user answer holds the card number, empty until the user gives one
        }

        String login() {
            return fields.get("login");
        }
    }

    static final class Session {
        final String id;
        final int keyaccount;
        final long validUntil;
        volatile String login, pushToken;
        boolean orderStatus = true, news, tips;

        Session(String id, int keyaccount, long validUntil) {
            this.id = id;
            this.keyaccount = keyaccount;
            this.validUntil = validUntil;
        }
    }

    /** A declared order: its number is the customer's number and the lab order's, as the customer quotes it. */
    public static final class Order {
        public final String orderId, login;
        public final int customerId, labOrderId, group, deliveryType, payMethod, billSum, transferId, transferPrice;
        public final List<int[]> positions; // art, quantity, unit price, total
        final String timestamp;
        public volatile String status = "DECLARED";
        /** The session that declared it, and the upload that went to it: its files' names and bytes. */
        String session, uploadId;
        public final List<String> uploadedFiles = new ArrayList<>();
        public volatile long uploadedBytes;
        /** Paid by card on the payment page (pay method 1, after the finish). */
        public volatile boolean paid;

        Order(String orderId, String login, int customerId, int labOrderId, int group, int deliveryType, int payMethod, int billSum, int transferId, int transferPrice,
              List<int[]> positions, String timestamp) {
            this.orderId = orderId;
            this.login = login;
            this.customerId = customerId;
            this.labOrderId = labOrderId;
            this.group = group;
            this.deliveryType = deliveryType;
            this.payMethod = payMethod;
            this.billSum = billSum;
            this.transferId = transferId;
            this.transferPrice = transferPrice;
            this.positions = positions;
            this.timestamp = timestamp;
        }
    }

    final XtciData data = new XtciData();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final Map<String, User> users = new ConcurrentHashMap<>();
    final List<Order> orders = new ArrayList<>();
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, String> uploadSessions = new ConcurrentHashMap<>();
    private final Map<String, List<String>> uploadFiles = new ConcurrentHashMap<>();
    final List<String> passwordMails = new ArrayList<>();
    private final AtomicInteger nextCustomer = new AtomicInteger(543001);
    private final AtomicLong nextAddress = new AtomicLong(1);
    private final AtomicLong nextOrder = new AtomicLong(534700001L);
    private HttpServer http;
    /** The card payment pages over HTTPS (startPayments), or null: then they are served with the rest. */
    private HttpsServer payments;
    private volatile String cloudUrl;
    private volatile boolean cardsAccepted;

    public XtciServer() {
        User demo = new User(nextCustomer.getAndIncrement());
        demo.fields.put("login", "demo@example.com");
        demo.fields.put("pwd", "secret");
        demo.fields.put("accept_news_letter", "false");
        demo.fields.put("advertising_lock", "false");
        demo.fields.put("accept_reorder_reminder", "true");
        demo.fields.put("accept_survey", "false");
        demo.fields.put("last_location_id", "1001");
        demo.addresses.add(address("billing", "Erika", "Muster", "Lindenweg", "7", "26121", "Oldenburg", "DE"));
        demo.addresses.add(address("shipping", "Erika", "Muster", "Lindenweg", "7", "26121", "Oldenburg", "DE"));
        users.put(key(demo.login()), demo);
    }

    private Map<String, String> address(String type, String first, String last, String street, String houseNo, String zip, String city, String iso) {
        Map<String, String> a = new LinkedHashMap<>();
        a.put("id", Long.toString(nextAddress.getAndIncrement()));
        a.put("type", type);
        a.put("layout", "private");
        a.put("firstname", first);
        a.put("lastname", last);
        a.put("street", street);
        a.put("house_no", houseNo);
        a.put("zip", zip);
        a.put("city", city);
        a.put("iso_country", iso);
        return a;
    }

    private static String key(String login) {
        return login == null ? "" : login.trim().toLowerCase(Locale.ROOT);
    }

    // ---------------------------------------------------------------- HTTP

    public synchronized XtciServer start() throws IOException {
        return start(0);
    }

    /**
     * On the given port (0: a free one). The controller also answers at the path of the app's own
     * server addresses (XTCIServerData), for a start whose host name of one of them resolves here.
     */
    public synchronized XtciServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/xtci/controller", this::controller);
        http.createContext("/xtci2.3/controller", this::controller);
        http.createContext("/xtci/dtd/", ex -> reply(ex, 200, "text/plain", ""));
        http.createContext("/xtci/upload/", this::upload);
        http.createContext("/xtci/address_layouts.zip", this::addressLayouts);
        http.createContext("/xtci/gifts/", this::giftArtwork);
        http.createContext("/xtci/pages/", ex -> reply(ex, 200, "text/html", "<html><body>" + Xml.escape(ex.getRequestURI().getPath()) + "</body></html>"));
        http.createContext("/xtci/pages/pay", this::pay);
        // the store finder's connectivity check (LocationFinderDialog asks a fixed outside address's
        // start page, which the tests' hosts file names loopback) finds this machine's web server
        http.createContext("/", ex -> reply(ex, "/".equals(ex.getRequestURI().getPath()) ? 200 : 404, "text/html", "<html><body></body></html>"));
        http.start();
        return this;
    }

    /** The host of the card payment pages, which the tests' hosts file gives an address of its own. */
    public static final String PAYMENT_HOST = "payment.example";

    /**
     * Serves the card payment pages over HTTPS with the given TLS setup (a certificate naming
     * PAYMENT_HOST) on the port of that host's address, waiting up to two minutes while another
     * start holds it; from then on a finished card order's payment_url names the page there.
     */
    public synchronized XtciServer startPayments(SSLContext tls, int port) throws IOException, InterruptedException {
        payments = WciServer.bindHttps(InetAddress.getByName(PAYMENT_HOST), port, tls);
        payments.createContext("/xtci/pages/pay", this::pay);
        payments.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (payments != null) {
            payments.stop(0);
            payments = null;
        }
    }

    /** The address of the card payment page. */
    private String paymentUrl() {
        HttpsServer p = payments;
        return p == null ? baseUrl() + "pages/pay" : "https://" + PAYMENT_HOST + (p.getAddress().getPort() == 443 ? "" : ":" + p.getAddress().getPort()) + "/xtci/pages/pay";
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/xtci/";
    }

    public String controllerUrl() {
        return baseUrl() + "controller";
    }

    public String dtdUrl() {
        return baseUrl() + "dtd";
    }

    /**
     * Names the cloud (a CMP service at the given address) in the offer's service APIs as
     * "myphotos", with the API key the app's cloud client sends; without it the offer names no
     * cloud.
     */
    public XtciServer cloud(String serviceUrl) {
        cloudUrl = serviceUrl;
        return this;
    }

    /** From now on the payment page accepts a well-formed card (by default it declines every card). */
    public void acceptCards() {
        cardsAccepted = true;
    }

    /** The push token that the app handed over with the session, or null. */
    public String pushToken(String sessionId) {
        Session s = sessions.get(sessionId);
        return s == null ? null : s.pushToken;
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void reply(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The address layouts of the reloadable resources: their files (test resources xtci/address_layouts) zipped. */
    private void addressLayouts(HttpExchange ex) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : new String[] {"field-definitions.xml", "address-layouts-INT.xml", "address-layouts-default.xml"}) {
                zip.putNextEntry(new ZipEntry(name));
                try (InputStream in = XtciServer.class.getResourceAsStream("/xtci/address_layouts/" + name)) {
                    in.transferTo(zip);
                }
            }
        }
        ex.getResponseHeaders().set("Content-Type", "application/zip");
        ex.sendResponseHeaders(200, bytes.size());
        try (OutputStream out = ex.getResponseBody()) {
            bytes.writeTo(out);
        }
    }

    private void upload(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/xtci/upload/".length());
        if (!"PUT".equals(ex.getRequestMethod()) || !uploads.containsKey(id)) {
            reply(ex, 404, "text/plain", "unknown upload");
            return;
        }
        byte[] bytes = body(ex);
        byte[] before = uploads.get(id);
        byte[] all = new byte[before.length + bytes.length];
        System.arraycopy(before, 0, all, 0, before.length);
        System.arraycopy(bytes, 0, all, before.length, bytes.length);
        uploads.put(id, all);
        String file = ex.getRequestHeaders().getFirst("X-Filename");
        uploadFiles.computeIfAbsent(id, u -> new ArrayList<>()).add(file == null ? "" : file);
        reply(ex, 200, "text/plain", "");
    }

    /** An error answer of the service: the head carries the code, the content is left out. */
    static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    private void controller(HttpExchange ex) throws IOException {
        String root = "response";
        Xml.E content;
        int code = 0;
        String errortext = null;
        try {
            Element request = Xml.parse(new String(body(ex), StandardCharsets.UTF_8));
            root = request.getNodeName().replace("_request", "");
            content = handle(request);
        } catch (Refusal r) {
            content = null;
            code = r.code;
            errortext = r.getMessage();
        } catch (Exception e) {
            content = null;
            code = REQUEST_INVALID;
            errortext = "invalid request: " + e;
        }
        Xml.E answer = new Xml.E(root).a("server_timestamp", now());
        answer.add(new Xml.E("head").add(new Xml.E("errorcode").t(code)).add(new Xml.E("errortext").t(errortext)));
        answer.add(content);
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE ")
                .append(root).append(" SYSTEM \"").append(dtdUrl()).append('/').append(root).append(".dtd\">\n");
        answer.write(out);
        reply(ex, 200, "text/xml", out.toString());
    }

    private static String now() {
        return format(new Date());
    }

    static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(date);
    }

    private Xml.E handle(Element r) throws Refusal {
        switch (r.getNodeName()) {
            case "hello_request": return hello(r);
            case "session_request": return createSession(r);
            case "endsession_request": sessions.remove(text(r, "ocsid")); return null;
            case "login_request": return login(r);
            case "sendnewpassword_request": return sendNewPassword(r);
            case "user_request": return user(requireUser(r));
            case "userinsert_request": return insertUser(r);
            case "userupdate_request": return updateUser(r);
            case "userdelete_request": return deleteUser(r);
            case "orderingdetails_request": return orderingDetails(clientKeyaccount(r));
            case "products_request": return products(r);
            case "pricelist_request": return pricelist(r);
            case "shopcategories_request": return shopCategories();
            case "reloadableresources_request": return reloadableResources();
            case "terms_request": return terms();
            case "generickeyaccounts_request": return keyaccounts(r);
            case "addresscheck_request": return checkAddresses(r);
            case "couponcheck_request": requireSession(r); return checkCoupon(text(r, "coupon_code"));
            case "orderfamilycalculation_request": return calculate(r, false);
            case "orderdeclaration_request": return calculate(r, true);
            case "orderfinish_request": return finishOrder(r);
            case "orderinfolist_request": return orderInfo(r);
            case "pickuppointlist_request": return pickupPoints(r);
            case "locationlist_request": return locations(r);
            case "pushevents_request": return pushevents(requireSession(r));
            case "pusheventsupdate_request": return updatePushevents(r);
            case "uploadctrl_request": return uploadCtrl(r);
            default: throw new Refusal(REQUEST_INVALID, "unknown request " + r.getNodeName());
        }
    }

    // ---------------------------------------------------------------- sessions and users

    private int clientKeyaccount(Element r) throws Refusal {
        String ka = text(r, "keyacc_id");
        if (ka == null || data.keyaccount(Integer.parseInt(ka)) == null) {
            throw new Refusal(CLIENT_DISABLED, "client not enabled for key account " + ka);
        }
        return Integer.parseInt(ka);
    }

    private Session requireSession(Element r) throws Refusal {
        String id = text(r, "ocsid");
        Session s = id == null ? null : sessions.get(id);
        if (s == null || s.validUntil < System.currentTimeMillis()) {
            throw new Refusal(SESSION_UNKNOWN, "session unknown or expired");
        }
        return s;
    }

    private User requireUser(Element r) throws Refusal {
        Session s = requireSession(r);
        User u = s.login == null ? null : users.get(key(s.login));
        if (u == null) {
            throw new Refusal(USER_UNKNOWN, "not logged in");
        }
        return u;
    }

    private Xml.E hello(Element r) throws Refusal {
        clientKeyaccount(r);
        return new Xml.E("content").el("url", controllerUrl()).el("dtd_url", dtdUrl())
                .add(new Xml.E("xtci_servers").add(new Xml.E("xtci_server").el("url", controllerUrl()).el("dtd_url", dtdUrl())));
    }

    private Xml.E createSession(Element r) throws Refusal {
        int ka = clientKeyaccount(r);
        String id = UUID.randomUUID().toString();
        long until = System.currentTimeMillis() + SESSION_MS;
        Session s = new Session(id, ka, until);
        s.pushToken = text(r, "push_token");
        Element ticket = child(r, "ticket_id");
        if (ticket != null && "true".equals(attr(ticket, "parent_id"))) {
            Session parent = sessions.get(ticket.getTextContent().trim());
            if (parent != null) {
                s.login = parent.login;
            }
        }
        sessions.put(id, s);
        return new Xml.E("content").el("ocsid", id).el("valid_until", format(new Date(until)));
    }

    private Xml.E login(Element r) throws Refusal {
        Session s = requireSession(r);
        User u = users.get(key(text(r, "login")));
        if (u == null || !u.fields.getOrDefault("pwd", "").equals(text(r, "pwd") == null ? "" : text(r, "pwd"))) {
            throw new Refusal(USER_UNKNOWN, "login or password wrong");
        }
        s.login = u.login();
        return null;
    }

    private Xml.E sendNewPassword(Element r) throws Refusal {
        requireSession(r);
        String login = text(r, "login");
        if (login == null || !users.containsKey(key(login))) {
            throw new Refusal(NPWD_USER_UNKNOWN, "no user " + login);
        }
        synchronized (passwordMails) {
            passwordMails.add(key(login));
        }
        return null;
    }

    private Xml.E user(User u) {
        Xml.E content = new Xml.E("content");
        for (Map.Entry<String, String> f : u.fields.entrySet()) {
            content.el(f.getKey(), f.getValue());
        }
        if (!u.loyalty.isEmpty()) {
            Xml.E l = new Xml.E("loyalty_partner_data");
            u.loyalty.forEach(l::a);
            content.add(l);
        }
        return content.add(addresses(u.addresses));
    }

    private static Xml.E addresses(List<Map<String, String>> list) {
        Xml.E a = new Xml.E("addresses");
        for (Map<String, String> address : list) {
            Xml.E e = new Xml.E("address");
            address.forEach(e::a);
            a.add(e);
        }
        return a;
    }

    /** Copies the user's values from the request, giving new addresses their numbers. */
    private void apply(User u, Element r) {
        for (Element e : children(r, null)) {
            switch (e.getNodeName()) {
                case "ocsid":
                    break;
                case "addresses":
                    u.addresses.clear();
                    for (Element a : children(e, "address")) {
                        Map<String, String> address = new LinkedHashMap<>();
                        for (int i = 0; i < a.getAttributes().getLength(); i++) {
                            address.put(a.getAttributes().item(i).getNodeName(), a.getAttributes().item(i).getNodeValue());
                        }
                        if (address.get("id") == null || address.get("id").isEmpty()) {
                            address.put("id", Long.toString(nextAddress.getAndIncrement()));
                        }
                        address.remove("no");
                        u.addresses.add(address);
                    }
                    break;
                case "loyalty_partner_data":
                    u.loyalty.clear();
                    for (int i = 0; i < e.getAttributes().getLength(); i++) {
                        u.loyalty.put(e.getAttributes().item(i).getNodeName(), e.getAttributes().item(i).getNodeValue());
                    }
                    break;
                default:
                    if (children(e, null).isEmpty()) {
                        u.fields.put(e.getNodeName(), e.getTextContent().trim());
                    }
            }
        }
    }

    private Xml.E insertUser(Element r) throws Refusal {
        Session s = requireSession(r);
        String login = text(r, "login");
        if (login == null || !login.contains("@")) {
            throw new Refusal(5, "e-mail address is invalid");
        }
        if (users.containsKey(key(login))) {
            throw new Refusal(USER_EXISTS, "user already exists");
        }
        User u = new User(nextCustomer.getAndIncrement());
        apply(u, r);
        users.put(key(login), u);
        s.login = u.login();
        return new Xml.E("content").add(addresses(u.addresses));
    }

    private Xml.E updateUser(Element r) throws Refusal {
        Session s = requireSession(r);
        User u = requireUser(r);
        String newLogin = text(r, "login");
        if (newLogin != null && !key(newLogin).equals(key(u.login()))) {
            if (users.containsKey(key(newLogin))) {
                throw new Refusal(USER_EXISTS, "user already exists");
            }
            users.remove(key(u.login()));
            users.put(key(newLogin), u);
        }
        apply(u, r);
        s.login = u.login();
        return new Xml.E("content").add(addresses(u.addresses));
    }

    private Xml.E deleteUser(Element r) throws Refusal {
        Session s = requireSession(r);
        User u = requireUser(r);
        users.remove(key(u.login()));
        for (Session other : sessions.values()) {
            if (key(u.login()).equals(key(other.login))) {
                other.login = null;
            }
        }
        s.login = null;
        return null;
    }

    // ---------------------------------------------------------------- the key account's offer

    private Xml.E orderingDetails(int keyaccount) {
        Xml.E groups = new Xml.E("groups");
        data.groups.forEach((id, name) -> groups.add(new Xml.E("group").a("id", id).a("name", name).a("transfer_model", 1)));
        Xml.E sources = new Xml.E("order_sources");
        // instant prints (ON_SITE): sent over the internet to the store, paid there or by credit card
        for (int dt : new int[]{XtciData.MAIL_ORDER, XtciData.POINT_OF_SALES, XtciData.ON_SITE}) {
            Xml.E source = new Xml.E("order_source").a("input_source", XtciData.INPUT_INTERNET).a("delivery_type", dt);
            for (int pm : dt == XtciData.MAIL_ORDER ? new int[]{1, 3} : dt == XtciData.ON_SITE ? new int[]{0, 1} : new int[]{0}) {
                source.add(new Xml.E("permitted_pay_method").a("id", pm));
            }
            sources.add(source);
        }
        String pages = baseUrl() + "pages/";
        return new Xml.E("content")
                .el("address_check", "true")
                .add(new Xml.E("countries").add(new Xml.E("country").a("id", "DE").a("name", "Germany")).add(new Xml.E("country").a("id", "AT").a("name", "Austria")))
                .add(new Xml.E("credit_cards").add(new Xml.E("credit_card").a("id", 0).a("name", "VISA")).add(new Xml.E("credit_card").a("id", 1).a("name", "MasterCard")))
                .add(new Xml.E("currencies").add(new Xml.E("currency").a("id", "EUR")))
                .add(new Xml.E("discount_types").add(new Xml.E("discount_type").a("id", "-").a("single_description", "none").a("group_description", "none")))
                .add(groups)
                .add(new Xml.E("languages").add(new Xml.E("language").a("id", "de")).add(new Xml.E("language").a("id", "en")))
                .add(new Xml.E("loyalty_partners").add(new Xml.E("loyalty_partner").a("id", 1).a("name", "PAYBACK")))
                .add(new Xml.E("online_transfer_methods"))
                .add(sources)
                .add(new Xml.E("pay_methods").add(new Xml.E("pay_method").a("id", 0).a("name", "Pay at the store"))
                        .add(new Xml.E("pay_method").a("id", 1).a("name", "Credit card")).add(new Xml.E("pay_method").a("id", 3).a("name", "Invoice")))
                .add(new Xml.E("service_api_resources")
                        .add(cloudUrl == null ? null : new Xml.E("service_api_resource").a("service_type", "myphotos").a("api_url", cloudUrl).a("api_key", "photoworld-android"))
                        .add(new Xml.E("service_api_resource").a("service_type", "more").a("api_url", pages + "more"))
                        // the photo services of the photo selection, each signed in through its redirect address
                        .add(new Xml.E("service_api_resource").a("service_type", "picasa").a("api_key", "photoworld-picasa").a("api_secret", "secret-picasa").a("special_uri", pages + "picasa"))
                        .add(new Xml.E("service_api_resource").a("service_type", "amazon").a("api_key", "photoworld-amazon").a("api_secret", "secret-amazon").a("special_uri", pages + "amazon"))
                        .add(new Xml.E("service_api_resource").a("service_type", "adobe").a("api_key", "photoworld-adobe").a("api_secret", "secret-adobe").a("special_uri", pages + "adobe"))
                        .add(new Xml.E("service_api_resource").a("service_type", "customer_care").a("api_url", pages + "customer_care"))
                        .add(new Xml.E("service_api_resource").a("service_type", "smartphone_cases").a("api_url", pages + "cases"))
                        .add(new Xml.E("service_api_resource").a("service_type", "dropbox").a("api_key", "photoworld-dropbox").a("api_secret", "secret-dropbox").a("special_uri", pages + "dropbox")))
                .add(new Xml.E("shipment_methods").add(new Xml.E("shipment_method").a("id", "0").a("name", "Standard delivery")))
                .el("sales_tax", 19)
                .add(new Xml.E("customer_card").a("required", "false"))
                .el("push_notifications", "true")
                .add(new Xml.E("allowed_coupon_entries").a("total", "2"));
    }

    private Xml.E articleXml(XtciData.Article a, boolean prices) {
        Xml.E e = new Xml.E("article").a("id", a.id).a("group", a.group).a("name", a.name).a("editor_name", a.name);
        if (a.type != null) {
            e.a("type", a.type);
        }
        if (a.width > 0) {
            e.add(new Xml.E("size").a("width", a.width).a("height", a.height).a("dots_per_mm", 12).a("dpmm_yellow", 4).a("dpmm_green", 7));
        }
        if (a.pageWidth > 0) {
            e.add(new Xml.E("print_quality").a("dpi", a.dpi).a("dpi_green", a.dpiGreen).a("dpi_yellow", a.dpiYellow));
            e.add(new Xml.E("composition").add(new Xml.E("page").a("width", a.pageWidth).a("height", a.pageHeight)
                    .a("bleed_left_right", a.pageBleed).a("bleed_top_bottom", a.pageBleed)));
        }
        if (a.pageStep > 0) {
            e.a("min_pages", a.minPages).a("max_pages", a.maxPages).a("page_step", a.pageStep);
        }
        if (a.spinePackages > 0) {
            e.add(new Xml.E("spine").a("base_width", a.spineBase).a("block_width", a.spineBlock)
                    .a("packages_per_block", a.spinePackages).a("additional_width", a.spineAdditional));
        }
        List<Integer> shipped = new ArrayList<>(); // the delivery types of the article's prices that ship
        a.tiers.stream().map(t -> t.deliveryType).distinct().filter(data.shippingDays::containsKey).forEach(shipped::add);
        if (!shipped.isEmpty()) {
            Xml.E times = new Xml.E("shipping_times");
            shipped.forEach(type -> times.add(new Xml.E("shipping_time").a("delivery_type", type).a("days", data.shippingDays.get(type)).a("express", 0)));
            e.add(times);
        }
        if (prices) {
            Xml.E base = new Xml.E("base_prices"), steps = null;
            for (XtciData.Tier t : a.tiers) {
                Xml.E price = new Xml.E("price").a("input_source", XtciData.INPUT_INTERNET).a("delivery_type", t.deliveryType).a("price", t.unitPrice).a("quantity", t.quantity);
                if (t.quantity == 1) {
                    base.add(price);
                } else { // a step from a larger quantity: a quantity discount (type "B"), whose step the client takes for a quantity
                    steps = steps == null ? new Xml.E("discount_prices") : steps;
                    steps.add(price.a("type", "B"));
                }
            }
            e.add(base).add(steps);
        }
        return e;
    }

    private Xml.E products(Element r) {
        Xml.E list = new Xml.E("articles");
        for (Element id : children(r, "art_id")) {
            XtciData.Article a = data.article(Integer.parseInt(id.getTextContent().trim()));
            if (a != null) {
                list.add(articleXml(a, false));
            }
        }
        return new Xml.E("content").add(list);
    }

    /** The price list of the requested groups or articles, with transfers, add-ons and fees. */
    private Xml.E pricelist(Element r) throws Refusal {
        clientKeyaccount(r);
        List<Integer> groups = new ArrayList<>(), ids = new ArrayList<>();
        for (Element g : children(r, "group")) {
            groups.add(Integer.parseInt(g.getTextContent().trim()));
        }
        for (Element g : children(r, "art_id")) {
            ids.add(Integer.parseInt(g.getTextContent().trim()));
        }
        Xml.E articles = new Xml.E("articles");
        List<Integer> usedGroups = new ArrayList<>();
        for (XtciData.Article a : data.articles) {
            if ((groups.isEmpty() && ids.isEmpty()) || groups.contains(a.group) || ids.contains(a.id)) {
                articles.add(articleXml(a, true));
                usedGroups.add(a.group);
            }
        }
        Xml.E transfers = new Xml.E("transfers");
        for (XtciData.Transfer t : data.transfers) {
            if (usedGroups.contains(t.group)) {
                transfers.add(new Xml.E("transfer").a("id", t.id).a("group", t.group).a("model", t.model).a("name", t.name)
                        .add(new Xml.E("base_prices").add(new Xml.E("price").a("input_source", XtciData.INPUT_INTERNET).a("delivery_type", XtciData.MAIL_ORDER).a("price", t.price).a("quantity", 1))));
            }
        }
        Xml.E addOns = new Xml.E("add_ons");
        for (XtciData.AddOn a : data.addOns) {
            Xml.E linked = new Xml.E("linked_articles");
            a.linked.forEach(id -> linked.add(new Xml.E("linked_article").a("id", id)));
            // priced for each delivery type of its articles (the order calculation charges it for any)
            Xml.E prices = new Xml.E("base_prices");
            for (int type : new int[]{XtciData.POINT_OF_SALES, XtciData.MAIL_ORDER}) {
                if (a.linked.stream().anyMatch(id -> data.article(id) != null && data.article(id).unitPrice(type, 1) != null)) {
                    prices.add(new Xml.E("price").a("input_source", XtciData.INPUT_INTERNET).a("delivery_type", type).a("price", a.unitPrice).a("quantity", 1));
                }
            }
            addOns.add(new Xml.E("add_on").a("id", a.id).a("name", a.name).a("editor_name", a.name).add(new Xml.E("order_txt_lines").a("head", a.head)).add(linked).add(prices));
        }
        return new Xml.E("content").add(articles).add(transfers).add(addOns)
                .add(new Xml.E("paymethod_fees").add(new Xml.E("paymethod_fee").a("pay_method_id", "1")
                        .add(new Xml.E("base_prices").add(new Xml.E("price").a("input_source", 0).a("delivery_type", 1).a("price", 0).a("quantity", 1)))))
                .add(new Xml.E("shipment_method_fees").add(new Xml.E("shipment_method_fee").a("shipment_method_id", "0")
                        .add(new Xml.E("base_prices").add(new Xml.E("price").a("input_source", 0).a("delivery_type", 1).a("price", 0).a("quantity", 1)))));
    }

    private Xml.E shopCategories() {
        Xml.E products = new Xml.E("category").a("key", "gifts").a("title", "Gifts").a("subtitle", "Made from your photos").a("preload", "false");
        products.add(new Xml.E("image").a("url", baseUrl() + "pages/gifts.png").a("timestamp", "2024-01-01T00:00:00").a("tile", "true"));
        products.add(new Xml.E("item").add(new Xml.E("product").a("article_id", 5001).a("title", "Photo mug").a("subtitle", "Your photo on a mug").a("description", "A white mug with your photo").a("pages_count", 1)
                .add(new Xml.E("image").a("url", baseUrl() + "pages/mug.png").a("timestamp", "2024-01-01T00:00:00").a("tile", "true"))
                .add(new Xml.E("design").a("design_element_id", 3201).a("photo_count", 1).a("text_count", 0))
                .add(giftEditor(data.article(5001)))));
        return new Xml.E("content").add(new Xml.E("item").add(products));
    }

    private static final String[] GIFT_ASSETS = {"foreground.svg", "printAreaMask.svg", "background.png"};

    /** A gift's editor: its page's artwork (foreground, print area mask, background), each over the article's page (millimetres). */
    private Xml.E giftEditor(XtciData.Article a) {
        String matrix = "[0,0," + a.pageWidth + "," + a.pageHeight + ",0,0]";
        Xml.E page = new Xml.E("editor_page").a("title", a.name).a("page_number", 1);
        for (String file : GIFT_ASSETS) {
            page.add(new Xml.E("asset").a("key", file.substring(0, file.indexOf('.'))).a("value", baseUrl() + "gifts/" + a.id + "/" + file)
                    .a("timestamp", "2024-01-01T00:00:00").a("matrix", matrix));
        }
        return new Xml.E("editor").a("timestamp", "2024-01-01T00:00:00").add(page);
    }

    /**
     * A gift's artwork (gifts/<article>/<file>) over its page: the print area mask covers the page,
     * the foreground is empty, the background a plain light grey picture (a pixel per millimetre).
     */
    private void giftArtwork(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().substring("/xtci/gifts/".length()).split("/");
        XtciData.Article a = path.length == 2 && path[0].matches("\\d+") ? data.article(Integer.parseInt(path[0])) : null;
        if (a == null || a.pageWidth == 0 || !java.util.Arrays.asList(GIFT_ASSETS).contains(path[1])) {
            reply(ex, 404, "text/plain", "unknown artwork");
            return;
        }
        if (path[1].endsWith(".svg")) {
            String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + a.pageWidth + "mm\" height=\"" + a.pageHeight + "mm\" viewBox=\"0 0 "
                    + a.pageWidth + " " + a.pageHeight + "\">" + (path[1].startsWith("printAreaMask")
                    ? "<rect x=\"0\" y=\"0\" width=\"" + a.pageWidth + "\" height=\"" + a.pageHeight + "\" fill=\"#ffffff\"/>" : "") + "</svg>";
            reply(ex, 200, "image/svg+xml", svg);
            return;
        }
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(a.pageWidth, a.pageHeight, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < a.pageHeight; y++) {
            for (int x = 0; x < a.pageWidth; x++) {
                picture.setRGB(x, y, 0xDDDDDD);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(picture, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private Xml.E reloadableResources() {
        return new Xml.E("content").add(new Xml.E("reloadable_resource").a("resource_type", "sitemap")
                .el("resource_url", baseUrl() + "pages/sitemap").el("priority", 1).el("last_change", "2024-01-01T00:00:00"))
                .add(new Xml.E("reloadable_resource").a("resource_type", "address_layouts")
                .el("resource_url", baseUrl() + "address_layouts.zip").el("priority", 1).el("last_change", "2024-01-01T00:00:00"));
    }

    /** The customer service hotline as the app's info screen reads it (phones with costs and hours, e-mails). */
    private static final String HOTLINE = "<hotline><phone><number>+49 441 1234560</number>"
            + "<costs disclaimer=\"common\"><landline unit=\"minute\" currency=\"EUR\">0.14</landline>"
            + "<mobile unit=\"minute\" currency=\"EUR\">0.42</mobile></costs>"
            + "<availability disclaimer=\"exclude_bank_holidays\"><period day_from=\"1\" day_to=\"5\" time_from=\"800\" time_to=\"2000\"/></availability>"
            + "</phone><email><address>support@example.com</address><subject>My order</subject></email></hotline>";

    private Xml.E terms() {
        String changed = "2024-01-01T00:00:00";
        return new Xml.E("content")
                .add(new Xml.E("terms_and_conditions").a("last_changed", changed).a("text", "Orders are produced after payment. Prices include VAT."))
                .add(new Xml.E("privacy_statement").a("last_changed", changed).a("text", "Photos are used only to produce the order."))
                .add(new Xml.E("legal_notice").a("last_changed", changed).a("text", "Photo World, Musterstrasse 1, 26121 Oldenburg"))
                .add(new Xml.E("support_information").a("last_changed", changed).a("text", HOTLINE))
                .add(new Xml.E("minimum_age").a("last_changed", changed).a("text", "16"));
    }

    /** Key accounts below the parent key account in the requested group, optionally by partner code. */
    private Xml.E keyaccounts(Element r) {
        int parent = Integer.parseInt(text(r, "keyacc_id"));
        List<Integer> groups = new ArrayList<>();
        for (Element g : children(child(r, "groups"), "group")) {
            groups.add(Integer.parseInt(g.getTextContent().trim()));
        }
        String code = text(r, "partner_code");
        Xml.E content = new Xml.E("content");
        for (XtciData.Keyaccount k : data.keyaccounts) {
            if (k.parent == parent && (groups.isEmpty() || groups.contains(k.group)) && (code == null || code.equalsIgnoreCase(k.partnerCode))) {
                content.add(new Xml.E("keyaccount").a("id", k.id).a("short_name", k.name).a("ad_description", k.name)
                        .add(new Xml.E("groups").el("group", k.group)));
            }
        }
        return content;
    }

    private static final Map<String, String> ZIP_PATTERNS = Map.of("DE", "\\d{5}", "AT", "\\d{4}");

    /** Each address back; a refused one carries an error naming what is wrong. */
    private Xml.E checkAddresses(Element r) throws Refusal {
        clientKeyaccount(r);
        Xml.E list = new Xml.E("addresses");
        for (Element a : children(child(r, "addresses"), "address")) {
            Xml.E out = new Xml.E("address");
            for (int i = 0; i < a.getAttributes().getLength(); i++) {
                out.a(a.getAttributes().item(i).getNodeName(), a.getAttributes().item(i).getNodeValue());
            }
            String iso = attr(a, "iso_country"), zip = attr(a, "zip");
            String pattern = iso == null ? null : ZIP_PATTERNS.get(iso.toUpperCase(Locale.ROOT));
            String problem = null;
            if (isBlank(attr(a, "street"))) {
                problem = "street missing";
            } else if (isBlank(attr(a, "city"))) {
                problem = "city missing";
            } else if (pattern == null) {
                problem = "no delivery to " + iso;
            } else if (zip == null || !zip.trim().matches(pattern)) {
                problem = "zip code invalid";
            }
            if (problem != null) {
                Xml.E error = new Xml.E("error").a("code", ADDRESS_INVALID).a("text", problem).a("trusted_enabled", "1");
                for (XtciData.Store s : data.stores) {
                    if (s.city.equalsIgnoreCase(attr(a, "city"))) {
                        error.el("zip", s.zip);
                    }
                }
                out.add(error);
            }
            list.add(out);
        }
        return new Xml.E("content").add(list);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---------------------------------------------------------------- orders

    private Xml.E checkCoupon(String code) throws Refusal {
        XtciData.Coupon c = data.coupon(code);
        if (c == null) {
            throw new Refusal(COUPON_NOT_AVAILABLE, "coupon " + code + " not available");
        }
        Xml.E coupon = new Xml.E("coupon").a("campaign_no", c.campaign).a("type", c.type).a("price", c.amount);
        c.articles.forEach(id -> coupon.add(new Xml.E("condition").a("art_id", id)));
        return new Xml.E("content").add(new Xml.E("coupons").add(coupon));
    }

    /**
     * Prices the positions from the price table and groups them by article group into orders, each
     * with its transfer; coupons are taken off. A declaration also stores the orders.
     */
    private Xml.E calculate(Element r, boolean declare) throws Refusal {
        Session session = r.getNodeName().equals("orderdeclaration_request") || child(r, "ocsid") != null ? requireSession(r) : null;
        if (session == null) {
            clientKeyaccount(r);
        }
        int deliveryType = intAttr(child(r, "delivery_type"), "id", XtciData.MAIL_ORDER);
        int payMethod = intAttr(child(r, "pay_method"), "id", 3);
        Map<Integer, List<Element>> byGroup = new LinkedHashMap<>();
        for (Element pos : children(r, "orderposition")) {
            XtciData.Article a = data.article(intAttr(pos, "art_id", -1));
            if (a == null) {
                throw new Refusal(534, "no price for article " + attr(pos, "art_id"));
            }
            byGroup.computeIfAbsent(a.group, g -> new ArrayList<>()).add(pos);
        }
        if (byGroup.isEmpty()) {
            throw new Refusal(REQUEST_INVALID, "no order positions");
        }
        List<XtciData.Coupon> coupons = new ArrayList<>();
        for (Element c : children(r, "coupon_campaign")) {
            XtciData.Coupon coupon = data.coupon(attr(c, "code"));
            if (coupon == null) {
                throw new Refusal(COUPON_NOT_AVAILABLE, "coupon " + attr(c, "code") + " not available");
            }
            coupons.add(coupon);
        }
        int totalBill = 0, totalCoupons = 0, totalProducts = 0, totalQuantity = 0, totalParts = 0;
        Xml.E content = new Xml.E("content");
        List<Xml.E> orderXml = new ArrayList<>();
        List<XtciData.Coupon> unused = new ArrayList<>(coupons);
        for (Map.Entry<Integer, List<Element>> g : byGroup.entrySet()) {
            int sum = 0;
            Map<Integer, Integer> sumByArticle = new LinkedHashMap<>();
            List<int[]> positions = new ArrayList<>();
            Xml.E order = new Xml.E("order");
            List<Xml.E> posXml = new ArrayList<>();
            for (Element pos : g.getValue()) {
                XtciData.Article a = data.article(intAttr(pos, "art_id", -1));
                int quantity = intAttr(pos, "quantity", 1);
                Integer unit = a.unitPrice(deliveryType, quantity);
                if (unit == null) {
                    throw new Refusal(508, "no price for article " + a.id + " and delivery type " + deliveryType);
                }
                int price = unit * quantity;
                Xml.E p = new Xml.E("orderposition").a("pos", attr(pos, "pos")).a("art_id", a.id).a("quantity", quantity).a("price", price);
                Xml.E parts = new Xml.E("parts");
                for (Element part : children(child(pos, "parts"), "part")) {
                    XtciData.AddOn addOn = data.addOn(intAttr(part, "art_id", -1));
                    if (addOn == null) {
                        continue;
                    }
                    int partQuantity = intAttr(part, "quantity", 1);
                    int partPrice = addOn.unitPrice * partQuantity * quantity;
                    parts.add(new Xml.E("part").a("order_part_id", attr(part, "order_part_id")).a("art_id", addOn.id).a("quantity", partQuantity).a("price", partPrice));
                    price += partPrice;
                    totalParts += partQuantity;
                    positions.add(new int[]{addOn.id, partQuantity * quantity, addOn.unitPrice, partPrice});
                }
                p.add(parts);
                posXml.add(p);
                positions.add(0, new int[]{a.id, quantity, unit, unit * quantity});
                sum += price;
                sumByArticle.merge(a.id, price, Integer::sum);
                totalQuantity += quantity;
            }
            totalProducts += sum;
            XtciData.Transfer transfer = data.transferOf(g.getKey());
            int transferPrice = transfer == null || deliveryType != XtciData.MAIL_ORDER ? 0 : transfer.price;
            int couponSum = 0;
            List<Xml.E> couponXml = new ArrayList<>();
            for (XtciData.Coupon c : new ArrayList<>(unused)) {
                int off;
                if (c.articles.isEmpty()) {
                    off = "PERCENT".equals(c.type) ? sum * c.amount / 100 : Math.min(c.amount, sum - couponSum);
                } else {
                    int base = 0;
                    for (int id : c.articles) {
                        base += sumByArticle.getOrDefault(id, 0);
                    }
                    off = "PERCENT".equals(c.type) ? base * c.amount / 100 : Math.min(c.amount, base);
                }
                if (off > 0) {
                    couponSum += off;
                    unused.remove(c);
                    couponXml.add(new Xml.E("coupon_sum").a("code", c.code).a("value", off));
                }
            }
            int bill = sum + transferPrice - couponSum;
            totalBill += bill;
            totalCoupons += couponSum;
            order.el("bill_sum", bill).add(new Xml.E("transfer").a("id", transfer == null ? 0 : transfer.id).a("model", 1).a("price", transferPrice));
            posXml.forEach(order::add);
            couponXml.forEach(order::add);
            order.el("group_id", g.getKey()).el("sales_tax", bill - Math.round(bill / 1.19f));
            if (declare) {
                User u = session.login == null ? null : users.get(key(session.login));
                int customerId = u == null ? 0 : u.customerId, labOrderId = (int) (nextOrder.getAndIncrement() % 1000000);
                String orderId = String.format(Locale.ROOT, "%06d-%06d", customerId, labOrderId);
                Order o = new Order(orderId, session.login, customerId, labOrderId, g.getKey(), deliveryType, payMethod,
                        bill, transfer == null ? 0 : transfer.id, transferPrice, positions, now());
                o.session = session.id;
                synchronized (orders) {
                    orders.add(o);
                }
                content.el("order_id", orderId).el("family_id", "F" + orderId).el("bill_sum", bill).el("sales_tax", bill - Math.round(bill / 1.19f))
                        .el("late_payment", payMethod == 1); // a card is paid after the finish, on the page its answer names
                return content;
            }
            orderXml.add(order);
        }
        content.el("total_parts", totalParts).el("total_bill_sum", totalBill).el("total_coupon_sum", totalCoupons)
                .el("total_products_sum", totalProducts).el("total_products_quantity", totalQuantity);
        orderXml.forEach(content::add);
        return content.el("risky_cart", "false");
    }

    /** The order of that number (the declaration's order id or the customer's and the lab order's number), or null. */
    public Order order(String orderId) {
        synchronized (orders) {
            for (Order o : orders) {
                if (o.orderId.equals(orderId) || (o.customerId + "-" + o.labOrderId).equals(orderId)) {
                    return o;
                }
            }
        }
        return null;
    }

    private Xml.E finishOrder(Element r) throws Refusal {
        requireSession(r);
        String query = text(r, "form_based_payment_query_string");
        String orderId = query == null ? null : query.replaceFirst("^order_id=", "");
        Order o = orderId == null ? null : order(orderId);
        if (o == null) {
            throw new Refusal(ORDER_UNKNOWN, "order " + orderId + " unknown");
        }
        o.status = "TRANSFERRED";
        Xml.E content = new Xml.E("content").el("order_id", o.orderId);
        if (o.deliveryType == XtciData.ON_SITE) { // the code that the store's photo station asks for: the lab order's number
            content.el("access_code", String.format(Locale.ROOT, "%06d", o.labOrderId));
        }
        if (o.payMethod == 1) {
            content.add(new Xml.E("payment").el("payment_url", paymentUrl() + "?order=" + o.orderId)
                    .add(new Xml.E("return_url").a("type", "success").a("url", baseUrl() + "pages/paid"))
                    .add(new Xml.E("return_url").a("type", "failure").a("url", baseUrl() + "pages/declined")));
        }
        return content;
    }

    /**
     * The card payment page of a finished order (the finish answer's payment_url): its sum and a
     * form; a submit with a well-formed card number is declined (the order stays unpaid) and
     * redirects to the failure return URL, or, once a test called acceptCards(), pays the order and
     * redirects to the success return URL.
     */
    private void pay(HttpExchange ex) throws IOException {
        boolean submit = "POST".equals(ex.getRequestMethod());
        Map<String, String> form = new LinkedHashMap<>();
        String query = submit ? new String(body(ex), StandardCharsets.UTF_8) : ex.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(java.net.URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        Order o = order(form.getOrDefault("order", ""));
        if (o == null || o.payMethod != 1 || !"TRANSFERRED".equals(o.status)) {
            reply(ex, 404, "text/html", "<html><body><p>There is nothing to pay for this order.</p></body></html>");
            return;
        }
        if (submit && form.getOrDefault("card", "").replace(" ", "").matches("\\d{12,19}")) {
            o.paid = cardsAccepted;
            ex.getResponseHeaders().set("Location", baseUrl() + (o.paid ? "pages/paid" : "pages/declined") + "?order=" + o.orderId);
            ex.sendResponseHeaders(303, -1);
            ex.close();
            return;
        }
        reply(ex, 200, "text/html", "<html><body><p>Order " + o.orderId + ": " + String.format(Locale.ROOT, "%.2f", o.billSum / 100.0) + " EUR</p>"
                + (submit ? "<p>Please enter a valid card number.</p>" : "") + "<form method=\"post\" action=\"pay\">"
                + "<input type=\"hidden\" name=\"order\" value=\"" + o.orderId + "\"><input name=\"card\" placeholder=\"Card number\">"
                + "<button type=\"submit\">Pay</button></form></body></html>");
    }

    /** The logged-in user's orders, or the one order asked for by its number. */
    private Xml.E orderInfo(Element r) throws Refusal {
        Session s = requireSession(r);
        String orderId = text(r, "order_id");
        String customer = text(r, "customer_id"), lab = text(r, "lab_order_id");
        List<Order> found = new ArrayList<>();
        synchronized (orders) {
            for (Order o : orders) {
                boolean match = orderId != null ? o.orderId.equals(orderId)
                        : customer != null ? customer.equals(Integer.toString(o.customerId)) && lab != null && lab.equals(Integer.toString(o.labOrderId))
                        : s.login != null && key(s.login).equals(key(o.login));
                if (match && "TRANSFERRED".equals(o.status)) {
                    found.add(o);
                }
            }
        }
        // an unknown order number gives an empty list: the order status screen says so (UtilOrderInfoList)
        Xml.E content = new Xml.E("content");
        for (Order o : found) {
            Xml.E positions = new Xml.E("positions");
            for (int[] p : o.positions) {
                XtciData.Article a = data.article(p[0]);
                XtciData.AddOn addOn = data.addOn(p[0]);
                positions.add(new Xml.E("position").a("art_id", p[0]).a("quantity", p[1]).a("price", p[2]).a("total_price", p[3])
                        .a("title", a != null ? a.name : addOn != null ? addOn.name : null));
            }
            content.add(new Xml.E("order").el("order_id", o.orderId).el("customer_id", o.customerId).el("lab_order_id", o.labOrderId)
                    .el("artgrp_id", o.group).el("delivery_type_id", o.deliveryType).el("pay_method_id", o.payMethod).el("timestamp", o.timestamp)
                    .el("status", o.payMethod == 1 && !o.paid ? "SUBMITTED" : o.status).el("bill_sum", o.billSum).add(new Xml.E("transfer").a("id", o.transferId).a("price", o.transferPrice)).add(positions));
        }
        return content;
    }

    private Xml.E uploadCtrl(Element r) throws Refusal {
        String action = attr(r, "action");
        if ("start".equals(action)) {
            Session s = requireSession(r);
            String id = "U" + UUID.randomUUID().toString().replace("-", "");
            uploads.put(id, new byte[0]);
            uploadSessions.put(id, s.id);
            return new Xml.E("content").add(new Xml.E("upload").el("uplid", id).el("uplurl", baseUrl() + "upload/" + id));
        }
        String id = text(r, "ocsid");
        byte[] received = id == null ? null : uploads.get(id);
        if (received == null) {
            throw new Refusal(26, "upload " + id + " unknown");
        }
        // the closed upload belongs to the first order of its session that has none yet
        synchronized (orders) {
            for (Order o : orders) {
                if (o.uploadId == null && o.session != null && o.session.equals(uploadSessions.get(id))) {
                    o.uploadId = id;
                    o.uploadedBytes = received.length;
                    o.uploadedFiles.addAll(uploadFiles.getOrDefault(id, new ArrayList<>()));
                    o.status = "UPLOADED";
                    break;
                }
            }
        }
        return new Xml.E("content").add(new Xml.E("upload").el("uplid", id).el("submitted_bytes", received.length).el("total_bytes", received.length));
    }

    // ---------------------------------------------------------------- stores

    private Xml.E storeXml(String element, XtciData.Store s, Double distance) {
        // a store's photo station prints the instant prints (the articles of the store group)
        Xml.E printer = new Xml.E("onsite_printer").a("wlan_enabled", 1).a("apex_enabled", 0);
        data.articles.stream().filter(a -> a.group == XtciData.INSTANT_PRINTS).forEach(a -> printer.add(new Xml.E("condition").a("art_id", a.id)));
        return new Xml.E(element).add(s.locId == 0 ? null : printer).el("id", s.id).el("loc_id", s.locId == 0 ? null : s.locId).el("keyacc_id", s.keyaccount == 0 ? null : s.keyaccount).el("name", s.name).el("street", s.street)
                .el("zip", s.zip).el("city", s.city).el("iso_country", s.iso).el("latitude", s.lat).el("longitude", s.lon)
                .el("distance", distance == null ? null : Math.round(distance * 10) / 10.0);
    }

    /** Stores near a point (within distance km, nearest first), in a city or zip, or by number. */
    private Xml.E locations(Element r) throws Refusal {
        clientKeyaccount(r);
        return search(r, data.stores, "location");
    }

    private Xml.E pickupPoints(Element r) throws Refusal {
        clientKeyaccount(r);
        return search(r, data.pickupPoints, "pickuppoint");
    }

    private Xml.E search(Element r, List<XtciData.Store> all, String element) {
        String lat = text(r, "latitude"), lon = text(r, "longitude"), dist = text(r, "distance");
        String city = text(r, "city"), zip = text(r, "zip"), locId = text(r, "loc_id"), pointId = text(r, "pickup_point_id");
        List<Object[]> hits = new ArrayList<>();
        for (XtciData.Store s : all) {
            Double d = null;
            if (lat != null && lon != null) {
                d = XtciData.distanceKm(Double.parseDouble(lat), Double.parseDouble(lon), s.lat, s.lon);
                if (dist != null && d > Double.parseDouble(dist)) {
                    continue;
                }
            }
            if ((city != null && !s.city.equalsIgnoreCase(city)) || (zip != null && !s.zip.startsWith(zip))
                    || (locId != null && !locId.equals(Integer.toString(s.locId))) || (pointId != null && !pointId.equals(s.id))) {
                continue;
            }
            hits.add(new Object[]{s, d});
        }
        hits.sort((a, b) -> a[1] == null || b[1] == null ? 0 : Double.compare((Double) a[1], (Double) b[1]));
        Xml.E content = new Xml.E("content");
        for (Object[] h : hits) {
            content.add(storeXml(element, (XtciData.Store) h[0], (Double) h[1]));
        }
        return content;
    }

    // ---------------------------------------------------------------- push events

    private Xml.E pushevents(Session s) {
        return new Xml.E("content").el("accept_orderstatus", s.orderStatus).el("accept_news", s.news).el("accept_tips", s.tips);
    }

    private Xml.E updatePushevents(Element r) throws Refusal {
        Session s = requireSession(r);
        s.orderStatus = Boolean.parseBoolean(text(r, "accept_orderstatus"));
        s.news = Boolean.parseBoolean(text(r, "accept_news"));
        s.tips = Boolean.parseBoolean(text(r, "accept_tips"));
        return null;
    }
}
