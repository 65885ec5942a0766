package de.brilaro.cewe.cmp2;

import de.brilaro.core.text.UtilText;

import java.text.DecimalFormat;

/**
 * A CWVersion is a representation of the CMP clients version.
 * <br/><br/>
 * e.g.:
 * <code>3.2.1-20130218-wdg1.0-tablet</code>
 */
public class CWVersion {

    /**
     * the number of the version scheme
     *
     * @see de.brilaro.cewe.cmp2.CWVersion.VersionNumber
     */
    private final VersionNumber mNumber;

    /**
     * the delivery date
     *
     * @see de.brilaro.cewe.cmp2.CWVersion.VersionDate
     */
    private final VersionDate mDate;

    /**
     * the build id, might contain any characters except line breaks or
     * tabulators
     */
    private final String mBuildId;

    /**
     * the category of the device which uses the client
     */
    private final DeviceCategory mDeviceCategory;

    public CWVersion(final VersionNumber number, final VersionDate date,
                     final String buildId, final DeviceCategory deviceCategory) {
        this.mNumber = number;
        this.mDate = date;
        this.mBuildId = buildId;
        this.mDeviceCategory = deviceCategory;
    }

    /**
     * @return The version number
     */
    public VersionNumber getNumber() {
        return mNumber;
    }

    /**
     * @return the version date
     */
    public VersionDate getDate() {
        return mDate;
    }

    /**
     * @return the build id,
     * might contain any characters except line breaks or
     * tabulators
     */
    public String getBuildId() {
        return mBuildId;
    }

    /**
     * @return the category of the device which uses the client
     */
    public DeviceCategory getDeviceCategory() {
        return mDeviceCategory;
    }


    /**
     * @return the CWVersion for testing purposes
     */
    public static CWVersion createTest() {
        return new CWVersion(new VersionNumber(3, 3, 1), new VersionDate(1, 1, 1), "unitTest",
                DeviceCategory.TABLET);

    }

    /**
     * parses the CWVersion from the given string
     *
     * @param versionString the string to parse.
     * @return the parsed CWVersion
     * @throws IllegalArgumentException if the input string is null, longer than 32 chars, has not
     *                                  at least 3 '-' chars or the device category is unknown
     */
    public static CWVersion parse(String versionString) throws IllegalArgumentException {
        if (versionString == null) {
            throw new IllegalArgumentException("version may not be null");
        }

        // The length limit is checked before splitting, so over-long strings are rejected whatever
        // their format.
        if (versionString.length() > 32) {
            throw new IllegalArgumentException("the version is too long, max 32 " +
                    "" + "chars are allowed: " + versionString);
        }

        String[] parts = UtilText.split(versionString, '-');
        // Parts after the fourth are ignored, so the build id itself can never contain '-'.
        if (parts.length < 4) {
            throw new IllegalArgumentException("expected at least 4 parts " + "separated by -: " + versionString);
        }

        VersionNumber number = VersionNumber.parse(parts[0]);
        VersionDate date = VersionDate.parse(parts[1]);
        String buildId = parts[2];
        // Matching is exact and case-sensitive; "Tablet" is rejected.
        DeviceCategory category = DeviceCategory.fromString(parts[3]);

        // if the category could not be detected, the string was invalid
        if (category == null) {
            throw new IllegalArgumentException("cannot assign category " + parts[3]);
        }
        return new CWVersion(number, date, buildId, category);
    }


    @Override
    public String toString() {
        // Produces the same dash-separated format that parse reads, as long as the build id has no
        // '-'.
        return mNumber + "-" + mDate + "-" + mBuildId +
                "-" + getDeviceCategory();
    }

    public static class VersionNumber {
        private final int mMajor;
        private final int mMinor;
        private final int mMicro;

        public VersionNumber(final int major, final int minor, final int micro) {
            mMajor = major;
            mMinor = minor;
            mMicro = micro;
        }

        public int getMajor() {
            return mMajor;
        }

        public int getMinor() {
            return mMinor;
        }

        public int getMicro() {
            return mMicro;
        }

        /**
         * parses the {@link VersionNumber} or throws {@link IllegalArgumentException}
         *
         * @param versionStr the version number as major.minor.micro
         * @return the parsed version number
         * @throws IllegalArgumentException if an invalid string has been passed
         */
        public static VersionNumber parse(String versionStr) throws IllegalArgumentException {

            if (versionStr == null || versionStr.length() == 0) {
                throw new IllegalArgumentException("string may not be empty: " + versionStr);
            }

            try {

                String[] versionParts = UtilText.split(versionStr, '.');

                // Missing components default to 0, so "3" parses as 3.0.0. Extra components after
                // the third are ignored.
                int major = versionParts.length >= 1 ? Integer.parseInt(versionParts[0]) : 0;
                int minor = versionParts.length >= 2 ? Integer.parseInt(versionParts[1]) : 0;
                int micro = versionParts.length >= 3 ? Integer.parseInt(versionParts[2]) : 0;

                return new VersionNumber(major, minor, micro);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("failed to parse " + versionStr, e);
            }
        }

        @Override
        public String toString() {
            return mMajor + "." + mMinor + "." + mMicro;
        }
    }

    public static class VersionDate {
        private final int mYear;
        private final int mMonth;
        private final int mDay;

        public VersionDate(final int year, final int month, final int day) {
            mYear = year;
            mMonth = month;
            mDay = day;
        }

        public int getYear() {
            return mYear;
        }

        /**
         * starts with 1 - January
         *
         * @return the month
         */
        public int getMonth() {
            return mMonth;
        }

        /**
         * starts with 1
         *
         * @return the day of the month
         */
        public int getDay() {
            return mDay;
        }

        /**
         * parses the {@link VersionDate} or throws {@link IllegalArgumentException}
         *
         * @param versionDate the {@link VersionDate} encoded as a String yyyyMMdd
         * @return the parsed date
         * @throws IllegalArgumentException is thrown, when the string is not a date
         */
        public static VersionDate parse(String versionDate) throws
                IllegalArgumentException {
            // Requires exactly 8 characters, read as yyyyMMdd. Ranges are not checked, so 20131399
            // is accepted.
            if (versionDate == null || versionDate.length() != 8) {
                throw new IllegalArgumentException("date string is invalid " + versionDate);
            }

            try {

                // parseInt accepts a leading sign, so "-0011231" parses without error.
                int year = Integer.parseInt(versionDate.substring(0, 4));
                int month = Integer.parseInt(versionDate.substring(4, 6));
                int day = Integer.parseInt(versionDate.substring(6, 8));

                return new VersionDate(year, month, day);

            } catch (final NumberFormatException e) {
                throw new IllegalArgumentException("failed to parse " +
                        "date: " + versionDate, e);
            }
        }

        /**
         * returns a string representing the date in the scheme yyyyMMdd
         *
         * @return a date string
         */
        @Override
        public String toString() {
            DecimalFormat yearFormat = new DecimalFormat("0000");
            DecimalFormat dateFormat = new DecimalFormat("00");

            // Zero-padded to match parse, so 2013, 2 and 9 gives 20130209.
            return yearFormat.format(mYear)
                    + dateFormat.format(mMonth) + dateFormat.format(mDay);
        }
    }


    /**
     * The HW device Categories
     */
    public static enum DeviceCategory {
        TABLET("tablet"), PHONE("phone");

        private final String mType;

        private DeviceCategory(final String type) {
            mType = type;
        }

        /**
         * returns the corresponding {@link DeviceCategory} by a string which is equals to the
         * internal enum representation
         *
         * @param deviceCategoryStr the device category or null
         * @return a {@link DeviceCategory} or null, if not applicable
         */
        public static DeviceCategory fromString(String deviceCategoryStr) {
            for (DeviceCategory category : DeviceCategory.values()) {
                // A null argument yields null instead of an exception, because equals is called on
                // the constant.
                if (category.mType.equals(deviceCategoryStr)) {
                    return category;
                }
            }
            return null;
        }

        /**
         * returns the tostring representation, which is similar to the raw type representation!
         *
         * @return the internal representation
         */
        @Override
        public String toString() {
            return mType;
        }
    }
}
