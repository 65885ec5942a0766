/*
 * Immutable holder of one content URL; the package-private constructor limits creation to this
 * package, and toString shows the URL.
 */
package de.brilaro.picasa;

public class Endpoint {

    private final String contentUrl;

    Endpoint(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    @Override
    public String toString() {
        return "Endpoint{" +
                "contentUrl='" + contentUrl + '\'' +
                '}';
    }
}
