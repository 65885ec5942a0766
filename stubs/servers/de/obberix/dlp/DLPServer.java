// Replacement for the design-download service (DLP, setting DLP_SERVER): a small HTTP server on
// loopback that answers the requests of de.obberix.dlp.DLP from a data folder. Each design is a
// folder <id>/ with design.properties (name, elementType, productionId, priceClass, features,
// categories, products; pages and photos for a design whose download holds its page documents,
// which refer to the folder's .css stylesheets; decoration: the class of a band along each page's
// foot, which the stylesheets paint) and
// its files; categories.properties names the categories
// (<id>=<name>, parent.<id>=<parent id>; a category holds the designs of its sub categories too
// and names its first design as its representative);
// fonts/<family>/ holds the font files of a family. A design's JSON names its categories in its tags
// (CATEGORY) and when its files last changed (lastChanged).
package de.obberix.dlp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DLPServer implements AutoCloseable {
    private static final String BASE = "/dlp/";
    private final File dataDir;
    private final HttpServer server;
    /** Paths of all requests served, in order. */
    public final List<String> requests = new ArrayList<>();

    public DLPServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(BASE, this::handle);
        server.start();
    }

    /** The value for the DLP_SERVER setting. */
    public String getApiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().substring(BASE.length());
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        synchronized (requests) {
            requests.add(path);
        }
        String[] parts = path.split("/");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = URLDecoder.decode(parts[i], "UTF-8");
        }
        try {
            if (parts.length == 1 && parts[0].equals("categories")) {
                reply(exchange, 200, "application/json", categoriesJson(query).getBytes(StandardCharsets.UTF_8));
            } else if (parts.length == 2 && parts[0].equals("categories")) {
                StringBuilder sb = new StringBuilder("[");
                for (Properties d : designs()) {
                    if (matches(d, query) && categories(d).contains(parts[1])) {
                        sb.append(sb.length() > 1 ? "," : "").append(designJson(d));
                    }
                }
                reply(exchange, 200, "application/json", sb.append("]").toString().getBytes(StandardCharsets.UTF_8));
            } else if (parts.length == 2 && parts[0].equals("designElements")) {
                designElement(exchange, parts[1]);
            } else if (parts.length == 1 && parts[0].equals("fontFamilies")) {
                StringBuilder sb = new StringBuilder("[");
                for (File family : fontFamilies()) {
                    sb.append(sb.length() > 1 ? "," : "").append(fontJson(family));
                }
                reply(exchange, 200, "application/json", sb.append("]").toString().getBytes(StandardCharsets.UTF_8));
            } else if (parts.length == 2 && parts[0].equals("fontFamilies")) {
                fontFamily(exchange, parts[1], query.get("fontStyle"));
            } else {
                reply(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void designElement(HttpExchange exchange, String name) throws IOException {
        String id = name.replaceAll("[^0-9].*$", "");
        File dir = new File(dataDir, id);
        if (id.isEmpty() || !new File(dir, "design.properties").isFile()) {
            reply(exchange, 404, "text/plain", new byte[0]);
        } else if (name.equals(id)) {
            reply(exchange, 200, "application/json", designJson(design(dir)).getBytes(StandardCharsets.UTF_8));
        } else if (name.equals(id + ".zip")) {
            reply(exchange, 200, "application/zip", zip(dir, null, designDocuments(load(new File(dir, "design.properties")), dir.list((d, f) -> f.endsWith(".css")))));
        } else if (name.startsWith(id + "-preview-") && name.endsWith(".png") && new File(dir, "preview.png").isFile()) {
            reply(exchange, 200, "image/png", Files.readAllBytes(new File(dir, "preview.png").toPath()));
        } else {
            reply(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private void fontFamily(HttpExchange exchange, String name, String style) throws IOException {
        for (File family : fontFamilies()) {
            if (name.equals(family.getName())) {
                reply(exchange, 200, "application/json", fontJson(family).getBytes(StandardCharsets.UTF_8));
                return;
            } else if (name.equals(family.getName() + ".ttf.zip")) {
                reply(exchange, 200, "application/zip", zip(family, style, Map.of()));
                return;
            }
        }
        reply(exchange, 404, "text/plain", new byte[0]);
    }

    /** The categories that hold designs of the request, nested by parent, with their counts. */
    private String categoriesJson(Map<String, String> query) throws IOException {
        Properties names = load(new File(dataDir, "categories.properties"));
        Map<String, Integer> counts = new TreeMap<>();
        Map<String, String> representatives = new TreeMap<>();
        for (Properties d : designs()) {
            if (matches(d, query)) {
                for (String c : categories(d)) {
                    counts.merge(c, 1, Integer::sum);
                    representatives.putIfAbsent(c, d.getProperty("designElementId"));
                }
            }
        }
        return categoriesJson(names, counts, representatives, null);
    }

    /** The categories below the parent that hold designs; a category shows its first design. */
    private String categoriesJson(Properties names, Map<String, Integer> counts, Map<String, String> representatives, String parent) {
        StringBuilder sb = new StringBuilder("[");
        for (String id : new TreeMap<>(names).keySet().toArray(new String[0])) {
            if (id.startsWith("parent.") || !equal(names.getProperty("parent." + id), parent)) {
                continue;
            }
            String children = categoriesJson(names, counts, representatives, id);
            int count = counts.getOrDefault(id, 0);
            if (count == 0 && children.equals("[]")) {
                continue;
            }
            sb.append(sb.length() > 1 ? "," : "").append("{\"id\":").append(quote(id))
                    .append(",\"name\":").append(quote(names.getProperty(id)))
                    .append(",\"numberOfElements\":").append(count)
                    .append(",\"representatives\":").append(jsonList(representatives.containsKey(id) ? List.of(representatives.get(id)) : List.of()))
                    .append(",\"subCategories\":").append(children).append('}');
        }
        return sb.append(']').toString();
    }

    /** The design's categories and every category above them: a category holds its sub categories' designs. */
    private List<String> categories(Properties design) throws IOException {
        Properties names = load(new File(dataDir, "categories.properties"));
        List<String> result = new ArrayList<>();
        for (String c : list(design, "categories")) {
            for (String p = c; p != null && !result.contains(p); p = names.getProperty("parent." + p)) {
                result.add(p);
            }
        }
        return result;
    }

    /** A design is offered for a product that starts with one of its products, and for its type. */
    private static boolean matches(Properties design, Map<String, String> query) {
        String product = query.get("product");
        String type = query.get("type");
        boolean productMatches = product == null;
        for (String p : list(design, "products")) {
            productMatches |= product != null && product.startsWith(p);
        }
        return productMatches && (type == null || type.equals(design.getProperty("elementType", "template")));
    }

    private List<Properties> designs() throws IOException {
        List<Properties> result = new ArrayList<>();
        File[] dirs = dataDir.listFiles();
        Arrays.sort(dirs);
        for (File dir : dirs) {
            if (new File(dir, "design.properties").isFile()) {
                result.add(design(dir));
            }
        }
        return result;
    }

    /** The design of the folder: its design.properties, its id and when its files last changed. */
    private static Properties design(File dir) throws IOException {
        Properties p = load(new File(dir, "design.properties"));
        p.setProperty("designElementId", dir.getName());
        long lastChanged = 0;
        for (File file : dir.listFiles()) {
            lastChanged = Math.max(lastChanged, file.lastModified());
        }
        p.setProperty("lastChanged", String.valueOf(lastChanged));
        return p;
    }

    private List<File> fontFamilies() {
        File[] dirs = new File(dataDir, "fonts").listFiles(File::isDirectory);
        List<File> result = new ArrayList<>(dirs == null ? List.of() : Arrays.asList(dirs));
        result.sort(null);
        return result;
    }

    private static String designJson(Properties d) {
        StringBuilder sb = new StringBuilder("{\"designElementId\":").append(Integer.parseInt(d.getProperty("designElementId")))
                .append(",\"lastChanged\":").append(d.getProperty("lastChanged"));
        for (String key : new String[]{"elementType", "name", "productionId", "priceClass"}) {
            if (d.getProperty(key) != null) {
                sb.append(",\"").append(key).append("\":").append(quote(d.getProperty(key)));
            }
        }
        return sb.append(",\"features\":").append(jsonList(list(d, "features")))
                .append(",\"tags\":{\"CATEGORY\":").append(jsonList(list(d, "categories"))).append("}}").toString();
    }

    private static String fontJson(File family) {
        List<String> styles = new ArrayList<>();
        for (String file : family.list()) {
            styles.add(file.replaceAll("\\.[^.]*$", ""));
        }
        styles.sort(null);
        return "{\"family\":" + quote(family.getName()) + ",\"styles\":" + jsonList(styles) + "}";
    }

    /**
     * The design's page documents (SVG, one per page of its pages): each a transfer layer whose
     * photo areas (its photos) stand side by side, referring to the design's stylesheets (the first
     * its default, the others alternates).
     */
    private static Map<String, byte[]> designDocuments(Properties design, String[] stylesheets) {
        Map<String, byte[]> documents = new TreeMap<>();
        int photos = Integer.parseInt(design.getProperty("photos", "0"));
        Arrays.sort(stylesheets);
        StringBuilder links = new StringBuilder();
        for (int i = 0; i < stylesheets.length; i++) {
            links.append("<?xml-stylesheet href=\"").append(stylesheets[i]).append("\" title=\"")
                    .append(stylesheets[i].replace(".css", "")).append(i > 0 ? "\" alternate=\"yes\"?>" : "\"?>");
        }
        for (int page = 0; page < Integer.parseInt(design.getProperty("pages", "0")); page++) {
            StringBuilder svg = new StringBuilder(links).append("<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:cewe=\"urn:design\""
                    + " width=\"1000\" height=\"1000\"><g cewe:layertype=\"transfer\">");
            for (int i = 0; i < photos; i++) {
                svg.append("<image x=\"").append(50 + i * 950 / photos).append("\" y=\"50\" width=\"")
                        .append(950 / photos - 50).append("\" height=\"900\"/>");
            }
            svg.append("</g>");
            if (design.getProperty("decoration") != null) { // a band along the page's foot, painted by the stylesheets
                svg.append("<g cewe:layertype=\"render\"><rect class=\"").append(design.getProperty("decoration"))
                        .append("\" x=\"0\" y=\"960\" width=\"1000\" height=\"40\"/></g>");
            }
            documents.put("page" + page + ".svg", svg.append("</svg>").toString().getBytes(StandardCharsets.UTF_8));
        }
        return documents;
    }

    /**
     * The files of the folder (all but design.properties; of one style only when style is given)
     * and the generated files as zip.
     */
    private static byte[] zip(File dir, String style, Map<String, byte[]> generated) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String[] names = dir.list();
            Arrays.sort(names);
            for (String name : names) {
                File file = new File(dir, name);
                if (!file.isFile() || name.equals("design.properties")
                        || (style != null && !name.replaceAll("\\.[^.]*$", "").equals(style))) {
                    continue;
                }
                zip.putNextEntry(new ZipEntry(name));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
            for (Map.Entry<String, byte[]> file : generated.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static List<String> list(Properties p, String key) {
        List<String> result = new ArrayList<>();
        for (String s : p.getProperty(key, "").split(",")) {
            if (!s.trim().isEmpty()) {
                result.add(s.trim());
            }
        }
        return result;
    }

    private static String jsonList(List<String> values) {
        StringBuilder sb = new StringBuilder("[");
        for (String v : values) {
            sb.append(sb.length() > 1 ? "," : "").append(quote(v));
        }
        return sb.append(']').toString();
    }

    private static String quote(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static Properties load(File file) throws IOException {
        Properties p = new Properties();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> result = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return result;
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
