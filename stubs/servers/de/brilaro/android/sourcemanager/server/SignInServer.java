// Replacement for the sign-in pages of the online photo sources that OAuth2Source opens in its web
// view (DialogWebRedirection): the Cloud drive's (https://www.amazon.com/ap/oa) and the Creative
// cloud's (https://ims-na1.adobelogin.com/ims/authorize/v2). Their sign-in services are not rebuilt:
// this stand-in knows no client, so it refuses every authorization request. HTTPS on port 443 of
// the address that the tests' hosts file gives both names, with the certificate of the phone case
// service's replacement (which names them too and which the start host trusts). An authorization
// request (client_id, response_type and redirect_uri) is sent back to its redirect address with
// the refusal, as OAuth 2 names it (error=access_denied, error_description naming the client) and
// as the Cloud drive's client reads it (not_approved=true); a request without them gets 400.
package de.brilaro.android.sourcemanager.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import de.brilaro.cewe.wci.server.WciServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class SignInServer {
    /** The sign-in hosts, which the hosts file gives one address. */
    public static final String[] HOSTS = {"www.amazon.com", "ims-na1.adobelogin.com"};

    private final SSLContext mContext;
    private HttpsServer mServer;

    public SignInServer(SSLContext context) {
        mContext = context;
    }

    /** Starts on the port of the hosts' address; waits up to two minutes while another start holds it. */
    public synchronized SignInServer start(int port) throws IOException, InterruptedException {
        mServer = WciServer.bindHttps(InetAddress.getByName(HOSTS[0]), port, mContext);
        mServer.createContext("/", this::handle);
        mServer.start();
        return this;
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String client = query.get("client_id");
        String redirect = query.get("redirect_uri");
        if (client == null || redirect == null || query.get("response_type") == null) {
            byte[] body = "<html><body><p>invalid_request</p></body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(400, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
            return;
        }
        String refusal = "error=access_denied&error_description="
                + URLEncoder.encode("unknown client " + client, "UTF-8") + "&not_approved=true";
        exchange.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + refusal);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }
}
