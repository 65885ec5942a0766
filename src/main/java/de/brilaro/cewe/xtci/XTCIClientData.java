/*
 * Holds an immutable description of the calling client (key account, client id and name, version,
 * locale, input source and a bundle of device statistics), which the XTCI calls receive as their
 * client identity. Instances come only from static factories, which fill defaults in layers:
 * createTest calls create, which fixes the input source to INTERNET and attaches empty statistics,
 * while createFully sets every field as given. The nested builder is the mutable path: it can be
 * seeded from an existing instance, edited with setters, and turned back into a new instance by
 * build, which converts its SessionStatistics into the immutable Statistics.
 */
package de.brilaro.cewe.xtci;

import de.brilaro.cewe.xtci.enums.InputSource;
import de.brilaro.cewe.xtci.model.SessionStatistics;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

public final class XTCIClientData {

    /**
     * Resolves to 55: CLIENT_ID_MKV is a compile-time constant, so this forward reference is
     * inlined and the value is fixed before any factory runs. Only createTest uses it.
     */
    private final static int CLIENT_ID = XTCIClientData.CLIENT_ID_MKV;

    private final static int CLIENT_ID_EKV = 79;
    private final static int CLIENT_ID_MKV = 55;

    /**
     * Public, static and not final, so any code can change it; createTest reads it on each call,
     * so a change affects only instances created afterwards.
     */
    public static String TEST_VERSION = "3.0.0";

    private final int keyaccountId;
    /**
     * Set by the constructor and carried over by the builder copy, but left out of equals,
     * hashCode and toString.
     */
    private final String specialCustomerID;
    private final int clientId;
    private final String clientName;
    private final String clientVersion;
    private final Locale locale;
    private final InputSource inputSource;
    private final Statistics statistics;

    /**
     * Private, so every instance comes through the static factories; it stores references as given
     * and checks nothing, so nulls pass through.
     */
    private XTCIClientData(int keyaccountId, String specialCustomerID, int clientId, String clientName, String clientVersion, Locale locale, InputSource inputSource,
                           Statistics statistics) {
        this.keyaccountId = keyaccountId;
        this.specialCustomerID = specialCustomerID;
        this.clientId = clientId;
        this.clientName = clientName;
        this.clientVersion = clientVersion;
        this.locale = locale;
        this.inputSource = inputSource;
        this.statistics = statistics;
    }

    /**
     * Builds test data with a null special customer ID, client id 55, the name "wdy-test", the
     * current TEST_VERSION and the JVM default locale as read at call time.
     */
    public static XTCIClientData createTest(int keyaccountId) {
        return create(keyaccountId, null, CLIENT_ID, "wdy-test", TEST_VERSION, Locale.getDefault());
    }

    /**
     * Same as the int overload but takes the id from user.getId(); a null user fails with
     * NullPointerException before create runs.
     */
    public static XTCIClientData createTest(XTCIKeyaccount user) {
        return create(user.getId(), null, CLIENT_ID, "wdy-test", TEST_VERSION, Locale.getDefault());
    }

    /**
     * Always sets InputSource.INTERNET and a fresh empty Statistics, so callers who need another
     * source or real statistics must use createFully or the builder.
     */
    public static XTCIClientData create(int keyaccountId, String specialCustomerID, int clientId, String clientName, String clientVersion, Locale locale) {
        return new XTCIClientData(keyaccountId, specialCustomerID, clientId, clientName, clientVersion, locale, InputSource.INTERNET, Statistics.createEmpty());
    }

    public static XTCIClientData createWithDefaultLocale(int keyaccountId, String specialCustomerID, int clientId, String clientName, String clientVersion) {
        return create(keyaccountId, specialCustomerID, clientId, clientName, clientVersion, Locale.getDefault());
    }

    /**
     * The only factory that passes input source and statistics through unchanged; the builder's
     * build ends here.
     */
    public static XTCIClientData createFully(int keyaccountId, String specialCustomerID, int clientId, String clientName, String clientVersion, Locale locale,
                                             InputSource inputSource, Statistics statistics) {
        return new XTCIClientData(keyaccountId, specialCustomerID, clientId, clientName, clientVersion, locale, inputSource, statistics);
    }

    public int getKeyaccountId() {
        return keyaccountId;
    }

    public int getClientId() {
        return clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public Locale getLocale() {
        return locale;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public InputSource getInputSource() {
        return inputSource;
    }

    /**
     * Compares every field except specialCustomerID, so two instances that differ only in that ID
     * are equal; the exact class check matches instanceof here because the class is final.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || XTCIClientData.class != o.getClass()) return false;
        de.brilaro.cewe.xtci.XTCIClientData data = (de.brilaro.cewe.xtci.XTCIClientData) o;
        return keyaccountId == data.keyaccountId && clientId == data.clientId && Objects.equals(clientName, data.clientName) && Objects.equals(clientVersion,
                data.clientVersion) && Objects.equals(locale, data.locale) && inputSource == data.inputSource && Objects.equals(statistics, data.statistics);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, keeping the two consistent.
        return Objects.hash(keyaccountId, clientId, clientName, clientVersion, locale, inputSource, statistics);
    }

    @Override
    public String toString() {
        return "XTCIClientData{" + "keyaccountId=" + keyaccountId + ", clientId=" + clientId + ", clientName='" + clientName + '\'' + ", clientVersion='" + clientVersion + '\'' + ", locale=" + locale + ", inputSource=" + inputSource + ", statistics=" + statistics + '}';
    }

    public String getSpecialCustomerID() {
        return specialCustomerID;
    }

    /**
     * Mutable counterpart for changing a few fields of an existing instance. A fresh builder
     * starts with ids 0 and a null name, version, locale and input source; unlike create, it does
     * not default the input source to INTERNET.
     */
    public static class XTCIClientDataBuilder {
        private int keyaccountId;
        private int clientId;
        private String scid;
        private String clientName;
        private String clientVersion;
        private Locale locale;
        private InputSource inputSource;
        private SessionStatistics statistics;

        public XTCIClientDataBuilder() {
        }

        /**
         * Copies every field including the special customer ID, which has no setter and so can
         * only reach the builder this way; statistics are wrapped in a new SessionStatistics built
         * from the instance's Statistics.
         */
        public XTCIClientDataBuilder(de.brilaro.cewe.xtci.XTCIClientData data) {
            keyaccountId = data.getKeyaccountId();
            clientId = data.getClientId();
            scid = data.getSpecialCustomerID();
            clientName = data.getClientName();
            clientVersion = data.getClientVersion();
            locale = data.getLocale();
            inputSource = data.getInputSource();
            statistics = new SessionStatistics(data.getStatistics());
        }

        /**
         * Replaces missing statistics with a new SessionStatistics before converting, so no null
         * from this field reaches asStatistics; the result goes through createFully, keeping the
         * builder's input source even when it is null.
         */
        public de.brilaro.cewe.xtci.XTCIClientData build() {
            if (statistics == null) {
                statistics = new SessionStatistics();
            }
            return createFully(keyaccountId, scid, clientId, clientName, clientVersion, locale, inputSource, statistics.asStatistics());
        }

        /**
         * The only setter that returns the builder for chaining; the others return void.
         */
        public XTCIClientDataBuilder setStatistics(SessionStatistics statistics) {
            this.statistics = statistics;
            return this;
        }

        /**
         * Returns the builder's own SessionStatistics reference, which stays null until
         * setStatistics, the copy constructor or build sets it.
         */
        public SessionStatistics getStatistics() {
            return statistics;
        }

        public void setKeyaccountId(int id) {
            this.keyaccountId = id;
        }

        public void setClientId(int clientId) {
            this.clientId = clientId;
        }

        public void setClientName(String clientName) {
            this.clientName = clientName;
        }

        public void setClientVersion(String clientVersion) {
            this.clientVersion = clientVersion;
        }

        public void setLocale(Locale locale) {
            this.locale = locale;
        }

        public void setInputSource(InputSource inputSource) {
            this.inputSource = inputSource;
        }
    }

    /**
     * Twenty string-valued device and install figures, all final; unlike the enclosing class it is
     * Serializable, and it is not final, so equals uses getClass to keep subclasses apart.
     */
    public static class Statistics implements Serializable {
        private final String affiliateId;
        private final String softwareSource;
        private final String distributionChannel;
        private final String device;
        private final String os;
        private final String osVersion;
        private final String osArch;
        private final String clientArch;
        private final String screenResolution;
        private final String cpuName;
        private final String cpuCores;
        private final String cpuSpeed;
        private final String ram;
        private final String freeDiskspace;
        private final String startupCounter;
        private final String shutdownCounter;
        private final String installDate;
        private final String lastUpdate;
        private final String screenPoints;
        private final String screenDpi;

        /**
         * All twenty parameters are Strings in a fixed order, so swapped arguments still compile;
         * createEmpty depends on this exact position list.
         */
        public Statistics(String affiliateId, String softwareSource, String distributionChannel, String device, String os, String osVersion, String osArch, String clientArch, String screenResolution, String cpuName, String cpuCores, String cpuSpeed, String ram, String freeDiskspace, String startupCounter, String shutdownCounter, String installDate, String lastUpdate, String screenPoints, String screenDpi) {
            this.affiliateId = affiliateId;
            this.softwareSource = softwareSource;
            this.distributionChannel = distributionChannel;
            this.device = device;
            this.os = os;
            this.osVersion = osVersion;
            this.osArch = osArch;
            this.clientArch = clientArch;
            this.screenResolution = screenResolution;
            this.cpuName = cpuName;
            this.cpuCores = cpuCores;
            this.cpuSpeed = cpuSpeed;
            this.ram = ram;
            this.freeDiskspace = freeDiskspace;
            this.startupCounter = startupCounter;
            this.shutdownCounter = shutdownCounter;
            this.installDate = installDate;
            this.lastUpdate = lastUpdate;
            this.screenPoints = screenPoints;
            this.screenDpi = screenDpi;
        }

        /**
         * Delegates to stats.asStatistics(), the same conversion XTCIClientDataBuilder.build uses.
         */
        public static de.brilaro.cewe.xtci.XTCIClientData.Statistics create(SessionStatistics stats) {
            return stats.asStatistics();
        }

        /**
         * Sets every field to null except installDate and lastUpdate, the 17th and 18th arguments,
         * which get the string "0".
         */
        public static de.brilaro.cewe.xtci.XTCIClientData.Statistics createEmpty() {
            return new Statistics(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, "0", "0", null, null);
        }

        public String getAffiliateId() {
            return affiliateId;
        }

        public String getClientArch() {
            return clientArch;
        }

        public String getCpuCores() {
            return cpuCores;
        }

        public String getCpuName() {
            return cpuName;
        }

        public String getCpuSpeed() {
            return cpuSpeed;
        }

        public String getDevice() {
            return device;
        }

        public String getDistributionChannel() {
            return distributionChannel;
        }

        public String getFreeDiskspace() {
            return freeDiskspace;
        }

        public String getInstallDate() {
            return installDate;
        }

        public String getLastUpdate() {
            return lastUpdate;
        }

        public String getOs() {
            return os;
        }

        public String getOsArch() {
            return osArch;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public String getRam() {
            return ram;
        }

        public String getScreenDpi() {
            return screenDpi;
        }

        public String getScreenPoints() {
            return screenPoints;
        }

        public String getScreenResolution() {
            return screenResolution;
        }

        public String getShutdownCounter() {
            return shutdownCounter;
        }

        public String getSoftwareSource() {
            return softwareSource;
        }

        public String getStartupCounter() {
            return startupCounter;
        }

        /**
         * Compares all twenty fields with Objects.equals, so null matches null; hashCode hashes
         * the same set.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            de.brilaro.cewe.xtci.XTCIClientData.Statistics that = (de.brilaro.cewe.xtci.XTCIClientData.Statistics) o;
            return Objects.equals(softwareSource,
                    that.softwareSource) && Objects.equals(distributionChannel, that.distributionChannel) && Objects.equals(device, that.device) && Objects.equals(os,
                    that.os) && Objects.equals(osVersion, that.osVersion) && Objects.equals(osArch, that.osArch) && Objects.equals(clientArch,
                    that.clientArch) && Objects.equals(screenResolution, that.screenResolution) && Objects.equals(cpuName,
                    that.cpuName) && Objects.equals(cpuCores, that.cpuCores) && Objects.equals(cpuSpeed, that.cpuSpeed) && Objects.equals(ram,
                    that.ram) && Objects.equals(freeDiskspace, that.freeDiskspace) && Objects.equals(startupCounter,
                    that.startupCounter) && Objects.equals(shutdownCounter, that.shutdownCounter) && Objects.equals(installDate,
                    that.installDate) && Objects.equals(lastUpdate, that.lastUpdate) && Objects.equals(screenPoints,
                    that.screenPoints) && Objects.equals(screenDpi, that.screenDpi) && Objects.equals(affiliateId, that.affiliateId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(softwareSource, distributionChannel, device, os, osVersion, osArch, clientArch, screenResolution, cpuName, cpuCores, cpuSpeed, ram, freeDiskspace, startupCounter, shutdownCounter, installDate, lastUpdate, screenPoints, screenDpi, affiliateId);
        }

        @Override
        public String toString() {
            return "Statistics{" + "softwareSource='" + softwareSource + '\'' + ", distributionChannel='" + distributionChannel + '\'' + ", device='" + device + '\'' + ", os='" + os + '\'' + ", osVersion='" + osVersion + '\'' + ", osArch='" + osArch + '\'' + ", clientArch='" + clientArch + '\'' + ", screenResolution='" + screenResolution + '\'' + ", cpuName='" + cpuName + '\'' + ", cpuCores='" + cpuCores + '\'' + ", cpuSpeed='" + cpuSpeed + '\'' + ", ram='" + ram + '\'' + ", freeDiskspace='" + freeDiskspace + '\'' + ", startupCounter='" + startupCounter + '\'' + ", shutdownCounter='" + shutdownCounter + '\'' + ", installDate='" + installDate + '\'' + ", lastUpdate='" + lastUpdate + '\'' + ", screenPoints='" + screenPoints + '\'' + ", screenDpi='" + screenDpi + '\'' + ", affiliateId='" + affiliateId + '\'' + '}';
        }
    }
}
