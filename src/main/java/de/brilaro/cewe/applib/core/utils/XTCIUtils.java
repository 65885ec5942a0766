/*
 * Builds the server data for two fixed test installations; each controller and DTD address comes
 * from appending a suffix to one shared base.
 */
package de.brilaro.cewe.applib.core.utils;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;

import de.brilaro.cewe.xtci.XTCIServerData;

/**
 * Server data of the order service's test installations (txtci01, txtci02), which the developer
 * console switches to.
 */
public final class XTCIUtils {
    private XTCIUtils() {
    }

    public static XTCIServerData createTxtci01(Context context) {
        return create("http://txtci01.service.example/xtci2.3/");
    }

    public static XTCIServerData createTxtci02(Context context) {
        return create("http://txtci02.service.example/xtci2.3/");
    }

    private static XTCIServerData create(String base) {
        try {
            // The base must end with a slash, since the suffix is appended directly: a base ending
            // in xtci2.3/ gives xtci2.3/controller and xtci2.3/dtd.
            return XTCIServerData.create(new URL(base + "controller"), new URL(base + "dtd"));
        } catch (MalformedURLException e) {
            // Both bases are constants, so a malformed address cannot be recovered from and
            // surfaces unchecked.
            throw new IllegalStateException(e);
        }
    }
}
