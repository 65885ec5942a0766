package de.brilaro.cewe.xtci;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Server representation for XTCIClient
 */
public final class XTCIServerData implements Serializable {
	private static final long   serialVersionUID  = -3735007173325358979L;
	private static final String URL_LIVE          = "https://orderport01.service.example/xtci2.3/controller";
	private static final String URL_LIVE_DTD      = "https://orderport01.service.example/xtci2.3/dtd";
	private static final String URL_TEST          = "https://orderporttest.service.example/xtci2.3/controller";
	private static final String URL_TEST_DTD      = "https://orderporttest.service.example/xtci2.3/dtd";
	private static final String URL_DEV           = "https://orderporttest02.service.example/xtci2.3/controller";
	private static final String URL_DEV_DTD       = "https://orderporttest02.service.example/xtci2.3/dtd";
	private static final String URL_TXTCI_1       = "http://txtci01.service.example/xtci2.3/controller";
	private static final String URL_TXTCI_1_DTD   = "http://txtci01.service.example/xtci2.3/dtd";
	private static final String URL_TXTCI_2       = "http://txtci02.service.example/xtci2.3/controller";
	private static final String URL_TXTCI_2_DTD   = "http://txtci02.service.example/xtci2.3/dtd";

	private final boolean       https;
	private final URL    url;
	private final URL     dtdUrl;

	private XTCIServerData(boolean https, URL url, URL dtd) {
		super();
		this.https = https;
		this.url = url;
		this.dtdUrl = dtd;
	}

	/**
	 * Create server with custom url.
	 * @param url
	 * @param dtdUrl
	 */
	public static XTCIServerData create(URL url, URL dtdUrl) {
		// The https flag comes from the URL scheme, compared case-insensitively. A null url throws
		// NullPointerException.
		return new XTCIServerData(url.toString().toLowerCase().startsWith("https"), url, dtdUrl);
	}

	/**
	 * Create Server to live xtci (https enabled)
	 */
	public static XTCIServerData createLive() {
		try {
			return new XTCIServerData(true, new URL(URL_LIVE), new URL(URL_LIVE_DTD));
		} catch (MalformedURLException e) {
			// The constant URLs are fixed, so a MalformedURLException here means a constant was
			// edited badly. It surfaces as an error instead of a checked exception.
			throw new InternalError();
		}
	}

	/**
	 * Create Server to test xtci (https enabled)
	 */
	public static XTCIServerData createTest() {
		try {
			return new XTCIServerData(true, new URL(URL_TEST), new URL(URL_TEST_DTD));
		} catch (MalformedURLException e) {
			throw new InternalError();
		}
	}

	/**
	 * Create Server to dev xtci (https enabled)
	 */
	public static XTCIServerData createDev() {
		try {
			return new XTCIServerData(true, new URL(URL_DEV), new URL(URL_DEV_DTD));
		} catch (MalformedURLException e) {
			throw new InternalError();
		}
	}

	/**
	 * Is connected server on the live system (https enabled)
	 * @see XTCIServerData#createLive()
	 * @see #url
	 * @return true if Url is equal to {@link #URL_LIVE}
	 */
	public boolean isLive() {
		// Compares the exact string form. A custom URL with different case or a trailing slash is
		// not recognised as live. The same applies to isTest, isDev and isTXTCI.
		return getUrl().toString().equals(URL_LIVE);
	}

	/**
     * Is connected server on the test system (https enabled)
	 * @see XTCIServerData#createTest()
	 * @see #isLive()
	 * @see #url
	 */
	public boolean isTest() {
        return getUrl().toString().equals(URL_TEST);
	}

	/**
	 * Is connected server on the dev system (https enabled)
	 * @see XTCIServerData#createDev()
	 * @see #isLive()
	 * @see #url
	 */
	public boolean isDev() {
        return getUrl().toString().equals(URL_DEV);
	}

	/**
	 * Is connected server on the txtci 1 or 2
	 * (no https enabled)
	 * @see #isLive()
	 * @see #isTest()
	 * @see #isDev()
	 * @see #url
	 * @return true if Url is equal to {@link #URL_TXTCI_1} or {@link #URL_TXTCI_2}
	 */
	public boolean isTXTCI() {
		// The TXTCI endpoints use plain http, and no factory here creates them. They are only
		// matched when passed to create().
		return getUrl().toString().equals(URL_TXTCI_1) || getUrl().toString().equals(URL_TXTCI_2);
	}

	/**
	 * true if connection uses https
	 */
	public boolean isHttps() {
		return https;
	}

	/**
	 * Endpoint for the xtci server client will connect to
	 */
	public URL getUrl() {
		return url;
	}

	/**
	 * Endpoint to the dtd for the xtci xml
	 */
	public URL getDtdUrl() {
		return dtdUrl;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Must use the same three fields as equals. URL.hashCode and URL.equals may resolve host
		// names, so these calls can block on the network.
		result = prime * result + ((dtdUrl == null) ? 0 : dtdUrl.hashCode());
		result = prime * result + (https ? 1231 : 1237);
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		XTCIServerData other = (XTCIServerData) obj;
		if (dtdUrl == null) {
			if (other.dtdUrl != null)
				return false;
		} else if (!dtdUrl.equals(other.dtdUrl))
			return false;
		if (https != other.https)
			return false;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "XTCIServerData [https=" + https + ", url=" + url + ", dtdUrl=" + dtdUrl + "]";
	}

}
