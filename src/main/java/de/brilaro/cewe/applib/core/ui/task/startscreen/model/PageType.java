/*
 * Start screen page kinds, each with a lowercase URI name; the lookup maps are filled once when
 * the class loads.
 */
package de.brilaro.cewe.applib.core.ui.task.startscreen.model;

import java.util.HashMap;
import java.util.Map;

public enum PageType {
    WELCOME("welcome"), BOOK("photobook"), CALENDAR("calendar"), CALENDAR_ADVENT("advent_calender"), WALL_ART("wall_picture"), GREETING_CARDS("greeting_cards"), CASES("cases"), FOTO("photo"), POSTCARD("postcard"), INSTANTPRINT(
            "dfm"), GIFT("more"), MORE_APPS("more_apps"), EVENTBOX_VALENTINE("eventbox_valentine"), EVENTBOX_EASTER("eventbox_easter");

    private static final Map<String, PageType> stringToEnum = new HashMap<>();
    private static final Map<String, PageType> uriNameToEnum = new HashMap<>();

    static {
        // stringToEnum takes both the constant name and the URI name, so fromString("BOOK") and
        // fromString("photobook") both give BOOK. uriNameToEnum takes only URI names, so
        // fromUriName("BOOK") returns null. Unknown keys return null.
        for (PageType token : values()) {
            stringToEnum.put(token.toString(), token);
            stringToEnum.put(token.getUriName(), token);
            uriNameToEnum.put(token.getUriName(), token);

        }
    }

    private String uriName;

    PageType(String uriName) {
        this.uriName = uriName;
    }

    public String getUriName() {
        return uriName;
    }

    public static PageType fromUriName(String symbol) {
        return uriNameToEnum.get(symbol);
    }

    public static PageType fromString(String symbol) {
        return stringToEnum.get(symbol);
    }
}
