package de.brilaro.cewe.cewefotowelt.start;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Canvas;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the device's web view renderer in the starts (Robolectric's web view loads
 * nothing): a loaded URL is fetched over HTTP(S) on a thread of its own, with the start's hosts
 * file and trust; a redirect is offered to the web view client's shouldOverrideUrlLoading, as a
 * device's web view does (a POST is not), and each page shown is framed by onPageStarted and
 * onPageFinished on the main thread. The page shows as plain views: its texts, its form's fields
 * (hinted by their placeholder) and buttons; tapping a button submits the form with the fields'
 * values. No script runs, nothing is styled.
 */
@Implements(WebView.class)
public class ShadowWebViewPage extends ShadowWebView {
    private static final Pattern TAG = Pattern.compile("<(/?)(\\w+)([^>]*)>");
    private static final Pattern ATTR = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    @RealObject
    private WebView web;
    private String url;
    private SslCertificate certificate;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        fetch(url, null);
    }

    @Implementation
    @Override
    protected String getUrl() {
        return url;
    }

    @Implementation
    protected SslCertificate getCertificate() {
        return certificate;
    }

    /** The web view takes its frame (the renderer sets it on a device). */
    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(ViewFrame.class, web).setFrame(left, top, right, bottom);
    }

    @ForType(View.class)
    interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    /** The page's views are drawn (the renderer would draw the page). */
    @Implementation
    protected void dispatchDraw(Canvas canvas) {
        for (int i = 0; i < web.getChildCount(); i++) {
            View child = web.getChildAt(i);
            canvas.save();
            canvas.translate(child.getLeft() - web.getScrollX(), child.getTop() - web.getScrollY());
            child.draw(canvas);
            canvas.restore();
        }
    }

    /** Fetches the page (a POST when a form body is given); the answer is handled on the main thread. */
    private void fetch(String address, String post) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
                c.setInstanceFollowRedirects(false);
                c.setDoOutput(post != null);
                c.connect();
                // the server's certificate from the handshake: an answer without a body (a redirect's) ends the connection
                SslCertificate cert = c instanceof HttpsURLConnection
                        ? new SslCertificate((X509Certificate) ((HttpsURLConnection) c).getServerCertificates()[0]) : null;
                if (post != null) {
                    c.getOutputStream().write(post.getBytes(StandardCharsets.UTF_8));
                }
                int code = c.getResponseCode();
                System.out.println("[web view] " + (post == null ? "GET " : "POST ") + address + ": " + code);
                String location = code / 100 == 3 ? c.getHeaderField("Location") : null;
                InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
                String html = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                main.post(() -> {
                    if (location == null) {
                        show(address, html, cert);
                        return;
                    }
                    String next = resolve(address, location);
                    if (!client().shouldOverrideUrlLoading(web, request(next, true))) {
                        fetch(next, null);
                    }
                });
            } catch (IOException e) {
                main.post(() -> client().onReceivedError(web, WebViewClient.ERROR_CONNECT, e.toString(), address));
            }
        }, "web view").start();
    }

    /** The app's web view client; without one the web view goes on as WebViewClient's defaults do. */
    private WebViewClient client() {
        return getWebViewClient() == null ? new WebViewClient() : getWebViewClient();
    }

    private static String resolve(String base, String link) {
        try {
            return new URL(new URL(base), link).toString();
        } catch (IOException e) {
            throw new IllegalArgumentException(link, e);
        }
    }

    private static WebResourceRequest request(String address, boolean redirect) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(address);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return redirect;
            }

            public boolean hasGesture() {
                return !redirect;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /** Shows the page as views: text between tags, form fields, buttons that submit the form. */
    private void show(String address, String html, SslCertificate cert) {
        url = address;
        certificate = cert;
        client().onPageStarted(web, address, null);
        LinearLayout page = new LinearLayout(web.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(16, 16, 16, 16);
        Map<String, String> hidden = new LinkedHashMap<>();
        String action = address, method = "get";
        String body = html.replaceAll("(?is)<(head|script|style)\\b.*?</\\1>", "");
        Matcher m = TAG.matcher(body + "<end>");
        String label = null; // the words of the button being read
        for (int at = 0; m.find(); at = m.end()) {
            String words = Html.fromHtml(body.substring(at, m.start()), Html.FROM_HTML_MODE_LEGACY).toString().trim();
            String tag = m.group(2).toLowerCase(Locale.ROOT);
            Map<String, String> attrs = new LinkedHashMap<>();
            for (Matcher a = ATTR.matcher(m.group(3)); a.find(); ) {
                attrs.put(a.group(1).toLowerCase(Locale.ROOT), Html.fromHtml(a.group(2), Html.FROM_HTML_MODE_LEGACY).toString());
            }
            if (label != null) {
                label = (label + " " + words).trim();
                if (tag.equals("button") && !m.group(1).isEmpty()) {
                    page.addView(button(label, page, hidden, action, method));
                    label = null;
                }
                continue;
            }
            if (!words.isEmpty()) {
                TextView shown = new TextView(web.getContext());
                shown.setText(words);
                page.addView(shown);
            }
            String type = attrs.getOrDefault("type", "text");
            if (!m.group(1).isEmpty()) {
                continue;
            } else if (tag.equals("form")) {
                action = resolve(address, attrs.getOrDefault("action", address));
                method = attrs.getOrDefault("method", "get").toLowerCase(Locale.ROOT);
            } else if (tag.equals("button")) {
                label = "";
            } else if (tag.equals("input") && type.equals("hidden")) {
                hidden.put(attrs.get("name"), attrs.getOrDefault("value", ""));
            } else if (tag.equals("input") && type.equals("submit")) {
                page.addView(button(attrs.getOrDefault("value", "Submit"), page, hidden, action, method));
            } else if (tag.equals("input")) {
                EditText field = new EditText(web.getContext());
                field.setTag(attrs.get("name"));
                field.setHint(attrs.getOrDefault("placeholder", attrs.get("name")));
                field.setText(attrs.getOrDefault("value", ""));
                page.addView(field);
            }
        }
        web.removeAllViews();
        web.addView(page, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0));
        client().onPageFinished(web, address);
    }

    /** A button of the page's form: a tap submits the form's hidden values and its fields' texts. */
    private Button button(String label, LinearLayout page, Map<String, String> hidden, String action, String method) {
        Button button = new Button(web.getContext());
        button.setText(label);
        button.setOnClickListener(v -> {
            StringBuilder query = new StringBuilder();
            Map<String, String> values = new LinkedHashMap<>(hidden);
            for (int i = 0; i < page.getChildCount(); i++) {
                View child = page.getChildAt(i);
                if (child instanceof EditText && child.getTag() != null) {
                    values.put((String) child.getTag(), ((EditText) child).getText().toString());
                }
            }
            values.forEach((name, value) -> query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(name, StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8)));
            if (method.equals("post")) {
                fetch(action, query.toString());
                return;
            }
            String next = action.replaceFirst("\\?.*", "") + "?" + query;
            if (!client().shouldOverrideUrlLoading(web, request(next, false))) {
                fetch(next, null);
            }
        });
        return button;
    }
}
