package de.brilaro.cewe.calendar.migration.pre510;

import de.brilaro.cewe.calendar.CalendariumSettings.Month;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.core.i18n.UtilI8N;
import de.brilaro.core.lang.HashCalculator;
import de.brilaro.core.lang.Hashable;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * CalendariumSettings stores information that is shared over the whole document.
 * Those are mostly the initial setting of year and month, as well if the user choose to have holidays and his favorite design
 */
@Root(name = "settings")
public class CalendariumSettings implements Hashable {
    /**
     * Stored as a string and parsed to a Locale only when read.
     */
    @Attribute
    private String locale;
    @Attribute
    private int startYear;
    /**
     * Holds the Month id; the accessors convert it through Month.getById and getId.
     */
    @Attribute
    private int startMonth;
    @Attribute
    private boolean holidays;
    @Attribute
    private String designStyleId;
    @Attribute
    private boolean hasCopyright = true;
    /**
     * customDefaultStyle and isForPreview carry no mapping annotation, unlike the fields above.
     */
    String customDefaultStyle;
    boolean isForPreview = false;

    /**
     * The style of one group; the group id is kept in its string form and converted with
     * GroupId.fromString when read.
     */
    @Root(name = "pds")
    public static class PageDesignStyle implements Hashable {
        @Attribute
        private String groupId;
        @Attribute
        private String styleName;

        public PageDesignStyle() {
        }

        /**
         * Copies both strings, which gives the settings copy constructor entries of its own.
         */
        public PageDesignStyle(PageDesignStyle source) {
            groupId = source.groupId;
            styleName = source.styleName;
        }

        public GroupId getGroupId() {
            return GroupId.fromString(groupId);
        }

        public void setGroupId(GroupId groupId) {
            this.groupId = groupId.toString();
        }

        public String getStyleId() {
            return styleName;
        }

        public void setStyleId(String styleId) {
            this.styleName = styleId;
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PageDesignStyle that = (PageDesignStyle) o;

            // Compares both strings null-safely, so two entries that both have a null group and a
            // null style are equal.
            if (groupId != null ? !groupId.equals(that.groupId) : that.groupId != null) return false;
            if (styleName != null ? !styleName.equals(that.styleName) : that.styleName != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = groupId != null ? groupId.hashCode() : 0;
            result = 31 * result + (styleName != null ? styleName.hashCode() : 0);
            return result;
        }

        /**
         * Feeds the style name into the calculator before the group id.
         */
        public void hash(HashCalculator aHashCalculator) {
            aHashCalculator.update(styleName);
            aHashCalculator.update(groupId);
        }
    }


    public String getCustomDefaultStyle() {
        return customDefaultStyle;
    }

    public void setCustomDefaultStyle(String customDefaultStyle) {
        this.customDefaultStyle = customDefaultStyle;
    }


    public boolean hasCopyright() {
        return hasCopyright;
    }

    public void setHasCopyright(boolean hasCopyright) {
        this.hasCopyright = hasCopyright;
    }

    @ElementList(entry = "styles")
    private List<PageDesignStyle> designStyles;

    /**
     * Returns the live list, not a copy, so package callers change the settings through it.
     */
    List<PageDesignStyle> getDesignStylesInternal() {
        return designStyles;
    }

    /**
     * Swaps the group ids of the first entry for groupA and the first entry for groupB, then
     * stops; if either group has no entry, nothing changes. Example: with Cover styled A and
     * January styled B, swapping those two groups leaves Cover with B and January with A.
     */
    void swapDesignStyleGroupsInternal(GroupId groupA, GroupId groupB) {
        for (PageDesignStyle pageDesignStyleA : designStyles) {
            if(pageDesignStyleA.getGroupId() == groupA) {
                for (PageDesignStyle pageDesignStyleB : designStyles) {
                    if(pageDesignStyleB.getGroupId() == groupB ) {
                        pageDesignStyleA.groupId = groupB.toString();
                        pageDesignStyleB.groupId = groupA.toString();
                        return;
                    }
                }
            }
        }
    }

    /**
     * This constructor always starts with an empty list, whereas the copy constructor leaves
     * designStyles null when the source list is null.
     */
    public CalendariumSettings() {
        designStyles = new ArrayList<PageDesignStyle>();
    }

    // copy ctor
    public CalendariumSettings(CalendariumSettings source) {
        // The locale is copied through getLocale and setLocale(Locale), so the copy stores
        // Locale.toString of the parsed value rather than the raw source string.
        setLocale(source.getLocale());
        setStartYear(source.getStartYear());
        setStartMonth(source.getStartMonth());
        setHolidays(source.hasHolidays());
        setDesignId(source.getDesignId());
        setCustomDefaultStyle(source.getCustomDefaultStyle());
        setForPreview(source.isForPreview);

        setHasCopyright(source.hasCopyright);
        if (source.designStyles != null) {
            // Each style entry is copied, so changing the entries of the copy leaves the source
            // untouched.
            designStyles = new ArrayList<PageDesignStyle>(source.designStyles.size());
            for (int i = 0; i < source.designStyles.size(); i++) {
                designStyles.add(new PageDesignStyle(source.designStyles.get(i)));
            }
        }
    }

    public static CalendariumSettings copy(CalendariumSettings source) {
        return new CalendariumSettings(source);
    }

    /**
     * Linear search by the string form of the group; returns the first match, or null when the
     * group has no entry.
     */
    public PageDesignStyle getDesignStyle(GroupId groupId) {
        for (PageDesignStyle pps : designStyles) {
            if (pps.groupId.equals(groupId.toString())) {
                return pps;
            }
        }
        return null;
    }

    /**
     * Updates the style of the existing entry or appends a new one, so a group added only through
     * this method keeps a single entry.
     */
    public void setDesignStyle(GroupId targetGroup, String style) {
        PageDesignStyle pps = getDesignStyle(targetGroup);
        if (pps != null) {
            pps.setStyleId(style);
        } else {
            pps = new PageDesignStyle();
            pps.setGroupId(targetGroup);
            pps.setStyleId(style);
            designStyles.add(pps);
        }
    }

    /**
     * Replaces the list with 13 entries, Cover plus the groups that GroupId.getMonth returns for 1
     * through 12, all with the same style.
     */
    public void setDesignStyleForAll(String style) {
        designStyles.clear();
        PageDesignStyle pps = new PageDesignStyle();
        pps.setGroupId(GroupId.Cover);
        pps.setStyleId(style);
        designStyles.add(pps);
        for (int i = 1; i <= 12; i++) {
            GroupId groupId = GroupId.getMonth(i);
            pps = new PageDesignStyle();
            pps.setGroupId(groupId);
            pps.setStyleId(style);
            designStyles.add(pps);
        }
    }

    public void setDesignId(String designId) {
        this.designStyleId = designId;
    }

    public String getDesignId() {
        return this.designStyleId;
    }

    /**
     * Returns the locale of this settings.
     *
     * @return the stored locale name as parsed by {@link UtilI8N#getLocaleFromString}.
     */
    public Locale getLocale() {
        return UtilI8N.getLocaleFromString(locale);
    }

    public void setLocale(String localeName) {
        this.locale = localeName;
    }

    /**
     * Stores Locale.toString, for example de_DE for Locale.GERMANY; a null locale clears the
     * value.
     */
    public void setLocale(Locale locale) {
        if (locale == null) {
            this.locale = null;
        } else {
            this.locale = locale.toString();
        }
    }

    /**
     * Returns the year in which the calendar starts.
     *
     * @return the start year
     */
    public int getStartYear() {
        return startYear;
    }

    public void setStartYear(int startYear) {
        this.startYear = startYear;
    }

    public Month getStartMonth() {
        return Month.getById(this.startMonth);
    }

    public void setStartMonth(Month startMonth) {
        this.startMonth = startMonth.getId();
    }

    public boolean hasHolidays() {
        return this.holidays;
    }

    public void setHolidays(boolean holidays) {
        this.holidays = holidays;
    }

    /**
     * Uses instanceof, so subclasses can compare equal; designStyleId and isForPreview are left
     * out, while hash does include designStyleId.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CalendariumSettings)) return false;

        CalendariumSettings that = (CalendariumSettings) o;

        if (holidays != that.holidays) return false;
        if (startMonth != that.startMonth) return false;
        if (startYear != that.startYear) return false;
        if (designStyles != null ? !designStyles.equals(that.designStyles) : that.designStyles != null) return false;
        if (locale != null ? !locale.equals(that.locale) : that.locale != null) return false;
        if (customDefaultStyle != null ? !customDefaultStyle.equals(that.customDefaultStyle) : that.customDefaultStyle != null)
            return false;
        return hasCopyright == that.hasCopyright;

    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals with the usual factor of 31, so settings that are
        // equal also hash alike.
        int result = locale != null ? locale.hashCode() : 0;
        result = 31 * result + startYear;
        result = 31 * result + startMonth;
        result = 31 * result + (holidays ? 1 : 0);
        result = 31 * result + (designStyles != null ? designStyles.hashCode() : 0);
        result = 31 * result + (customDefaultStyle != null ? customDefaultStyle.hashCode() : 0);
        result = 31 * result + (hasCopyright ? 1 : 0);
        return result;
    }

    /**
     * Feeds the style list, the attribute fields and customDefaultStyle into the calculator in a
     * fixed order; isForPreview is left out.
     */
    public void hash(HashCalculator aHashCalculator) {
        aHashCalculator.update(designStyles);
        aHashCalculator.update(designStyleId);
        aHashCalculator.update(holidays);
        aHashCalculator.update(locale);
        aHashCalculator.update(startMonth);
        aHashCalculator.update(startYear);
        aHashCalculator.update(customDefaultStyle);
        aHashCalculator.update(hasCopyright);
    }


    public boolean isForPreview() {
        return isForPreview;
    }

    public void setForPreview(boolean forPreview) {
        isForPreview = forPreview;
    }
}
