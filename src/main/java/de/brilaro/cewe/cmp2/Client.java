package de.brilaro.cewe.cmp2;

/**
 * defines the client information containing the api access key of the client, client version,..
 */
public class Client {

    /**
     * the api access key, which identifies the client
     */
    private final String mApiAccessKey;

    /**
     * the client type and version
     *
     * @see CWVersion#parse(String)
     */
    private final CWVersion mVersion;

    /**
     * localized name of the client, like: "iPhone App", "Android App", "Windows PC-Desktop",
     * "Windows Phone App"
     */
    private final String mLocalizedClientName;

    /**
     * identification of the HW device/configuration additional to the client (e.g: "MacBook Pro
     * 13-inch (Early 2011) 2.8 GHz Intel Core i7")
     */
    private final String mDeviceName;

    /**
     * id of the trading partner
     */
    private final int mTradingPartnerId;

    public Client(
            final String apiAccessKey,
            final String localizedClientName,
            final CWVersion version,
            final String deviceName,
            final int tradingPartnerId) {

        mApiAccessKey = apiAccessKey;
        mVersion = version;
        mLocalizedClientName = localizedClientName;
        mDeviceName = deviceName;
        mTradingPartnerId = tradingPartnerId;
    }

    /**
     * creates a new client out of another
     *
     * @param another the client to copy
     */
    public Client(Client another) {
        // Shallow copy; the CWVersion is shared, which is fine since it is immutable.
        this(another.getApiAccessKey(),
                another.getLocalizedClientName(),
                another.getVersion(),
                another.getDeviceName(),
                another.getTradingPartnerId());
    }

    /**
     * gets the api access key, which identifies the client
     *
     * @return a api access key
     */
    public String getApiAccessKey() {
        return mApiAccessKey;
    }

    /**
     * gets the client version
     *
     * @return the current client version
     */
    public CWVersion getVersion() {
        return mVersion;
    }

    /**
     * get the localized name of the client
     *
     * @return the localized client name
     */
    public String getLocalizedClientName() {
        return mLocalizedClientName;
    }

    /**
     * gets the name of the device
     *
     * @return the name of the device
     */
    public String getDeviceName() {
        return mDeviceName;
    }

    /**
     * gets the trading partner id
     *
     * @return the trading partner id
     */
    public int getTradingPartnerId() {
        return mTradingPartnerId;
    }
}
