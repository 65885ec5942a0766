package de.brilaro.cewe.applib.core.utils;

import java.util.Calendar;

/**
 * The sales season, which picks the start screen's product order and the splash screen: WINTER
 * from September to December (the Christmas business), SUMMER the rest of the year.
 */
public enum Season {
    SUMMER,
    WINTER;

    /** Set in the developer screen to try a season; null means the season of the date. */
    public static Season DEBUG_SEASON = null;

    public static Season getCurrentSeason() {
        if (DEBUG_SEASON != null) {
            return DEBUG_SEASON;
        }
        return Calendar.getInstance().get(Calendar.MONTH) >= Calendar.SEPTEMBER ? WINTER : SUMMER;
    }
}
