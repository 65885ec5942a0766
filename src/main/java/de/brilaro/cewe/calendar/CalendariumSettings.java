package de.brilaro.cewe.calendar;

import de.brilaro.core.i18n.UtilI8N;
import de.brilaro.core.lang.HashCalculator;
import de.brilaro.core.lang.Hashable;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.Locale;

/**
 * CalendariumSettings stores what is shared over the whole calendar document: the start year and
 * month, the locale of the calendarium, whether holidays and the copyright are shown, and the chosen
 * design (its design element id and the id of the design folder). The designs of the single pages
 * are kept by {@link ProjectDocumentCalendar} itself.
 */
@Root(name = "settings")
public class CalendariumSettings implements Hashable {

    /**
     * The months of a year; the id is 0-based (January is 0), as the month pages count from the
     * start month modulo 12.
     */
    public enum Month {
        JANUARY(0), FEBRUARY(1), MARCH(2), APRIL(3), MAY(4), JUNE(5), JULY(6), AUGUST(7),
        SEPTEMBER(8), OCTOBER(9), NOVEMBER(10), DECEMBER(11);

        private final int id;

        Month(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * @return the month with the given id, or null when no month has it.
         */
        public static Month getById(int id) {
            for (Month month : values()) {
                if (month.id == id) {
                    return month;
                }
            }
            return null;
        }
    }

    @Attribute
    private String locale;
    @Attribute
    private int startYear;
    @Attribute
    private int startMonth;
    @Attribute
    private boolean holidays;
    @Attribute
    private String designStyleId;
    @Attribute
    private String designElementId;
    @Attribute
    private boolean hasCopyright = true;

    public CalendariumSettings() {
    }

    // copy ctor
    public CalendariumSettings(CalendariumSettings source) {
        locale = source.locale;
        startYear = source.startYear;
        startMonth = source.startMonth;
        holidays = source.holidays;
        designStyleId = source.designStyleId;
        designElementId = source.designElementId;
        hasCopyright = source.hasCopyright;
    }

    public static CalendariumSettings copy(CalendariumSettings source) {
        return new CalendariumSettings(source);
    }

    public boolean hasCopyright() {
        return hasCopyright;
    }

    public void setHasCopyright(boolean hasCopyright) {
        this.hasCopyright = hasCopyright;
    }

    /**
     * @return the id of the design folder (below the design element's folder).
     */
    public String getDesignId() {
        return designStyleId;
    }

    public void setDesignId(String designId) {
        this.designStyleId = designId;
    }

    /**
     * @return the design element id of the chosen design, as the design download names it.
     */
    public String getDesignElementId() {
        return designElementId;
    }

    public void setDesignElementId(String designElementId) {
        this.designElementId = designElementId;
    }

    /**
     * @return the stored locale name as parsed by {@link UtilI8N#getLocaleFromString}.
     */
    public Locale getLocale() {
        return UtilI8N.getLocaleFromString(locale);
    }

    public void setLocale(String localeName) {
        this.locale = localeName;
    }

    public void setLocale(Locale locale) {
        this.locale = locale == null ? null : locale.toString();
    }

    public int getStartYear() {
        return startYear;
    }

    public void setStartYear(int startYear) {
        this.startYear = startYear;
    }

    public Month getStartMonth() {
        return Month.getById(startMonth);
    }

    public void setStartMonth(Month startMonth) {
        this.startMonth = startMonth.getId();
    }

    public boolean hasHolidays() {
        return holidays;
    }

    public void setHolidays(boolean holidays) {
        this.holidays = holidays;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CalendariumSettings)) return false;
        CalendariumSettings that = (CalendariumSettings) o;
        return holidays == that.holidays && startMonth == that.startMonth && startYear == that.startYear
                && hasCopyright == that.hasCopyright
                && java.util.Objects.equals(locale, that.locale)
                && java.util.Objects.equals(designStyleId, that.designStyleId)
                && java.util.Objects.equals(designElementId, that.designElementId);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(locale, startYear, startMonth, holidays, designStyleId, designElementId, hasCopyright);
    }

    @Override
    public void hash(HashCalculator aHashCalculator) {
        aHashCalculator.update(designStyleId);
        aHashCalculator.update(designElementId);
        aHashCalculator.update(holidays);
        aHashCalculator.update(locale);
        aHashCalculator.update(startMonth);
        aHashCalculator.update(startYear);
        aHashCalculator.update(hasCopyright);
    }
}
