// Replacement for the phone case service that de.brilaro.cewe.wci.WCI asks (JSON under /wci/api/):
// HTTPS on this machine's port 443 under the service's names (the tests' hosts file resolves them
// to loopback), with its own self-signed certificate (wci.p12), which socketFactory() lets a client
// trust. Serves its list of phone models (those whose name contains the query), each model's case
// products (article id, vendor, variants with their product codes) and a variant's data (the case's
// template area, one page area with its preview area, one motive area), its outline (SVG, a path
// of the case's back) and its picture (PNG, a plain one-colour placeholder). It also answers the
// app's connectivity check (UtilInternet asks /generate_204 of its own host name, which the hosts
// file resolves here too) with 204. Its certificate also names the hosts of the update check's
// replacement (VersionCheckServer), of the sign-in pages' (SignInServer) and of the order service's
// card payment page (XtciServer.PAYMENT_HOST), which serve with it.
package de.brilaro.cewe.wci.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WciServer {
    private static final String KEYSTORE = "stubs/servers/de/brilaro/cewe/wci/server/wci.p12";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String API = "/wci/api/products/mobilecases/";

    /** The phone models, in the order the service lists them. */
    private static final String[] DEVICES = {"Pixel 7", "Galaxy S21", "Moto G8"};
    /** The case products of every model: article id, vendor, variants. */
    private static final Object[][] PRODUCTS = {
            {9111, "premium", new String[]{"glossy", "mat"}},
            {9112, "silicon", new String[]{"white", "black"}},
    };

    private final SSLContext mContext;
    private HttpsServer mServer;

    public WciServer() throws IOException {
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, PASSWORD);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, PASSWORD);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            mContext = SSLContext.getInstance("TLS");
            mContext.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** A socket factory that trusts this server's certificate. */
    public SSLSocketFactory socketFactory() {
        return mContext.getSocketFactory();
    }

    /** The TLS setup with this server's certificate, for the replacements that serve with it. */
    public SSLContext tlsContext() {
        return mContext;
    }

    /** Starts on the port of loopback; waits up to two minutes while another start holds it. */
    public synchronized WciServer start(int port) throws IOException, InterruptedException {
        mServer = bindHttps(InetAddress.getLoopbackAddress(), port, mContext);
        mServer.createContext("/", this::handle);
        mServer.start();
        return this;
    }

    /**
     * An HTTPS server with that TLS setup on the port of that address (not started); waits up to two
     * minutes while another start holds it.
     */
    public static HttpsServer bindHttps(InetAddress address, int port, SSLContext tls) throws IOException, InterruptedException {
        return bind(() -> {
            HttpsServer server = HttpsServer.create(new InetSocketAddress(address, port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            return server;
        });
    }

    /** What binds a port of this machine (a server that starts on it). */
    public interface Binding<T> {
        T bind() throws IOException;
    }

    /** Binds; waits up to two minutes while another start holds the port. */
    public static <T> T bind(Binding<T> binding) throws IOException, InterruptedException {
        for (long end = System.currentTimeMillis() + 120_000; ; Thread.sleep(500)) {
            try {
                return binding.bind();
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        if (path.equals("/generate_204")) {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            return;
        }
        Object answer = null;
        try {
            if (path.equals(API + "devices")) {
                answer = devices(query == null ? "" : URLDecoder.decode(query.replaceFirst("^q=", ""), "UTF-8"));
            } else if (path.startsWith(API + "devices/") && path.endsWith("/products")) {
                answer = products(path.substring((API + "devices/").length(), path.length() - "/products".length()));
            } else if (path.startsWith(API + "rawdata/") && path.endsWith(".json")) {
                answer = variantData(path.substring((API + "rawdata/").length(), path.length() - ".json".length()));
            } else if (path.startsWith(API + "rawdata/") && (path.endsWith(".svg") || path.endsWith(".png"))
                    && variantData(path.substring((API + "rawdata/").length(), path.length() - ".svg".length())) != null) {
                answer = path.endsWith(".svg") ? caseOutline() : casePicture();
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = answer == null ? new byte[0] : answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".svg") ? "image/svg+xml" : path.endsWith(".png") ? "image/png" : "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONArray devices(String query) throws JSONException {
        JSONArray list = new JSONArray();
        for (String device : DEVICES) {
            if (device.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                list.put(new JSONObject().put("device", device));
            }
        }
        return list;
    }

    /** The model's products; null (not found) for a model the service does not know. */
    private static JSONArray products(String device) throws JSONException {
        if (!java.util.Arrays.asList(DEVICES).contains(device)) {
            return null;
        }
        JSONArray list = new JSONArray();
        for (Object[] p : PRODUCTS) {
            JSONArray variants = new JSONArray();
            for (String variant : (String[]) p[2]) {
                variants.put(new JSONObject().put("variant", variant)
                        .put("productCode", productCode((Integer) p[0], variant, device)).put("version", "1"));
            }
            list.put(new JSONObject().put("vendor", p[1]).put("model", device).put("rawProduct", p[1] + " " + device)
                    .put("size", "71x147").put("productId", p[0]).put("variants", variants));
        }
        return list;
    }

    private static String productCode(int articleId, String variant, String device) {
        return articleId + "-" + variant + "-" + device.toLowerCase(Locale.ROOT).replace(' ', '-');
    }

    /** The case's outline: its back as one path over the case's 71 x 147 mm. */
    private static byte[] caseOutline() {
        return ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"710\" height=\"1470\" viewBox=\"0 0 710 1470\">"
                + "<path id=\"case_back\" fill=\"#000000\" d=\"M80 0H630Q710 0 710 80V1390Q710 1470 630 1470H80Q0 1470 0 1390V80Q0 0 80 0Z\"/>"
                + "</svg>").getBytes(StandardCharsets.UTF_8);
    }

    /** The case's picture: a plain grey PNG of the case's aspect. */
    private static byte[] casePicture() throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(71, 147, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, 0x808080);
            }
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** A variant's data: the case (71 x 147 mm) as its template area, its one page and motive area; null for an unknown code. */
    private static JSONObject variantData(String productCode) throws JSONException {
        for (String device : DEVICES) {
            for (Object[] p : PRODUCTS) {
                for (String variant : (String[]) p[2]) {
                    if (productCode((Integer) p[0], variant, device).equals(productCode)) {
                        JSONObject rect = new JSONObject().put("left", 0).put("top", 0).put("width", 710).put("height", 1470);
                        return new JSONObject().put("templateArea", new JSONObject().put("rectangle", rect))
                                .put("pageAreas", new JSONArray().put(new JSONObject().put("rectangle", rect)
                                        .put("previewArea", new JSONObject().put("rectangle", rect))))
                                .put("motiveAreas", new JSONArray().put(new JSONObject().put("rectangle", rect)));
                    }
                }
            }
        }
        return null;
    }
}
