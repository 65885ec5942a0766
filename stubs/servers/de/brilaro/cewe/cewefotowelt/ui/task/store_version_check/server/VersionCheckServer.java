// Replacement for the download servers that the start screen's update check asks
// (UIS_MainStart, StoreVersionCheck: https://downloads.example/.../app_version_check.json, then
// https://fallback.example/mps/app_version_check.json; test_version_check.json where the
// configuration says so): HTTPS on port 443 of the address that the tests' hosts file gives their
// names, with the certificate of the phone case service's replacement (which names them too and
// which the start host trusts). A request for <name>_version_check.json of either host gets the
// file of that name from the data folder (data/: app_version_check.json names the app's own version,
// test_version_check.json a higher one for this device), any other path 404. The download host also
// serves the project files (<name>.cwx) of its data folder, which an editor link
// (photoworld://editor?project_android=<url>, UIS_WaitForDownload) downloads: postcard.cwx, a
// postcard exported by the app.
package de.brilaro.cewe.cewefotowelt.ui.task.store_version_check.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import de.brilaro.cewe.wci.server.WciServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

public class VersionCheckServer {
    /** The host names of the check, in the order the app asks them. */
    public static final String[] HOSTS = {"downloads.example", "fallback.example"};

    /** Host and path of each request served, with the answer's status ("downloads.example/... 200"). */
    public final List<String> requests = new ArrayList<>();
    private final File mData;
    private final SSLContext mContext;
    private HttpsServer mServer;

    public VersionCheckServer(File data, SSLContext context) {
        mData = data;
        mContext = context;
    }

    /** Starts on the port of the hosts' address; waits up to two minutes while another start holds it. */
    public synchronized VersionCheckServer start(int port) throws IOException, InterruptedException {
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
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        File file = new File(mData, name);
        boolean project = name.endsWith(".cwx");
        byte[] body = (name.endsWith("_version_check.json") || project) && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        synchronized (requests) {
            requests.add(exchange.getRequestHeaders().getFirst("Host") + path + " " + (body == null ? 404 : 200));
        }
        exchange.getResponseHeaders().set("Content-Type", project ? "application/octet-stream" : "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }
}
