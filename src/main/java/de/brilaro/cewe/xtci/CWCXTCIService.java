/*
 * Stores XTCI server and client settings as named entries in the configuration backend given to
 * the constructor, and converts between those entries and XTCIServerData, XTCIClientData and its
 * Statistics. getDeclaredFields supplies the key, default text, value type and description of each
 * declared entry, while the typed getters and setters read and write single entries through
 * getEntry. getXTCIClientData assembles the whole client record, including
 * getXTCIClientStatistics, and setXTCIClientData writes it back along the same keys. Reads fall
 * back instead of throwing: server data reverts to the live endpoints, and client data becomes
 * null when an entry is missing or cannot be converted.
 */
package de.brilaro.cewe.xtci;

import de.brilaro.cewe.app.AbsCWConfigAbstraction;
import de.brilaro.cewe.app.CWConfigAbstraction;
import de.brilaro.cewe.xtci.enums.InputSource;
import de.brilaro.core.i18n.UtilI8N;

import java.net.URL;
import java.util.Date;
import java.util.Locale;

import org.slf4j.LoggerFactory;

public class CWCXTCIService extends AbsCWConfigAbstraction
{
	/**
	 * Each constant is the key string passed to getEntry, so an entry is identified by the string
	 * value, not by the constant's name.
	 */
	public static String XTCI_SERVER_URL="XTCI_SERVER_URL";
	public static String XTCI_SERVER_DTD="XTCI_SERVER_DTD";
	public static String XTCI_KEYACCOUNT_ID="XTCI_KEYACCOUNT_ID";
	public static String XTCI_SPECIAL_CUSTOMER_ID="XTCI_SPECIAL_CUSTOMER_ID";
	public static String XTCI_CLIENT_ID="XTCI_CLIENT_ID";
	public static String XTCI_CLIENT_NAME="XTCI_CLIENT_NAME";
	public static String XTCI_CLIENT_VERSION="XTCI_CLIENT_VERSION";
	public static String XTCI_CLIENT_LOCALE="XTCI_CLIENT_LOCALE";
	/**
	 * The key string here lacks the STAT_ segment of the constant name, as do the next three;
	 * lookups go by the string.
	 */
	public static String XTCI_CLIENT_STAT_SOFTWARESOURCE="XTCI_CLIENT_SOFTWARESOURCE";
	public static String XTCI_CLIENT_STAT_DEVICEINFORMATION="XTCI_CLIENT_DEVICEINFORMATION";
	public static String XTCI_CLIENT_STAT_INSTALLDATE="XTCI_CLIENT_INSTALLDATE";
	public static String XTCI_CLIENT_STAT_LASTUPDATE="XTCI_CLIENT_LASTUPDATE";
	public static String XTCI_CLIENT_STAT_CAMPAIGN="XTCI_CLIENT_CAMPAIGN";
	public static String XTCI_CLIENT_INPUTSOURCE="XTCI_CLIENT_INPUTSOURCE";
	public static String XTCI_CLIENT_MC_GENERIC_GROUP="XTCI_CLIENT_MC_GENERIC_GROUP";
	public static String XTCI_CLIENT_CURRENCY="XTCI_CLIENT_CURRENCY";
	public static String XTCI_CLIENT_STAT_DISTRIBUTION_CHANNEL="XTCI_CLIENT_STAT_DISTRIBUTION_CHANNEL";
	public static String XTCI_CLIENT_STAT_OS="XTCI_CLIENT_STAT_OS";
	public static String XTCI_CLIENT_STAT_OS_VERSION="XTCI_CLIENT_STAT_OS_VERSION";
	public static String XTCI_CLIENT_STAT_OS_ARCH="XTCI_CLIENT_STAT_OS_ARCH";
	public static String XTCI_CLIENT_STAT_CLIENT_ARCH="XTCI_CLIENT_STAT_CLIENT_ARCH";
	public static String XTCI_CLIENT_STAT_SCREEN_RES="XTCI_CLIENT_STAT_SCREEN_RES";
	public static String XTCI_CLIENT_STAT_SCREEN_POINTS="XTCI_CLIENT_STAT_SCREEN_POINTS";
	public static String XTCI_CLIENT_STAT_SCREEN_DPI="XTCI_CLIENT_STAT_SCREEN_DPI";
	public static String XTCI_CLIENT_STAT_CPU_NAME="XTCI_CLIENT_STAT_CPU_NAME";
	public static String XTCI_CLIENT_STAT_CPU_CORES="XTCI_CLIENT_STAT_CPU_CORES";
	public static String XTCI_CLIENT_STAT_CPU_SPEED="XTCI_CLIENT_STAT_CPU_SPEED";
	public static String XTCI_CLIENT_STAT_RAM="XTCI_CLIENT_STAT_RAM";
	public static String XTCI_CLIENT_STAT_FREE_DISKSPACE="XTCI_CLIENT_STAT_FREE_DISKSPACE";
	public static String XTCI_CLIENT_STAT_STARTUP_COUNTER="XTCI_CLIENT_STAT_STARTUP_COUNTER";
	public static String XTCI_CLIENT_STAT_SHUTDOWN_COUNTER="XTCI_CLIENT_STAT_SHUTDOWN_COUNTER";
	
	public CWCXTCIService(CWConfigAbstraction configAbstraction)
	{
		super(configAbstraction);
		init();
	}
	
	/**
	 * Builds both URLs from the entries' derived values; a missing or malformed value makes new
	 * URL throw, and the catch logs a warning and returns XTCIServerData.createLive(), so callers
	 * get live server data instead of an exception.
	 */
	public XTCIServerData getXTCIServerData() 
	{
		try {
		URL dtdUrl = new URL(getEntry(XTCI_SERVER_DTD).getDerivedValue());
		return XTCIServerData.create(new URL(getEntry(XTCI_SERVER_URL).getDerivedValue()), dtdUrl);
		}catch (Exception e) {
			LoggerFactory.getLogger(getClass()).warn("not able to fill server data", e);
			return XTCIServerData.createLive();
		}
	}
	
	/**
	 * Expects non-null data with both URLs set; each is stored as its string form, which
	 * getXTCIServerData parses back with new URL.
	 */
	public void setXTCIServerData(XTCIServerData data)
	{
		getEntry(XTCI_SERVER_URL).setValue(data.getUrl().toString());
		getEntry(XTCI_SERVER_DTD).setValue(data.getDtdUrl().toString());
	}
	
	public Integer getKeyaccount()
	{
		return this.getEntry(XTCI_KEYACCOUNT_ID).getInteger();
	}
	
	public void setKeyaccount(int keyaccount)
	{
		this.getEntry(XTCI_KEYACCOUNT_ID).setInteger(keyaccount);
	}
	
	public String getSpecialCustomerId()
	{
		return this.getEntry(XTCI_SPECIAL_CUSTOMER_ID).getString();
	}
	public void setSpecialCustomerId(String customerId)
	{
		this.getEntry(XTCI_SPECIAL_CUSTOMER_ID).setString(customerId);
	}
	
	/**
	 * Keeps the country of the stored locale and replaces only the language, e.g. stored "de_DE"
	 * with setLanguage("en") becomes new Locale("en", "DE"), saved as "en_DE".
	 */
	public void setLanguage(String language)
	{
		Locale oldLoc = UtilI8N.getLocaleFromString(getEntry(XTCI_CLIENT_LOCALE).getDerivedValue());
		Locale locale = new Locale(language, oldLoc.getCountry());
		getEntry(XTCI_CLIENT_LOCALE).setValue(locale.toString());
	}
	
	
	/**
	 * Mirror of setLanguage: keeps the stored language and swaps the country, so stored "de_DE"
	 * with setCountry("AT") is saved as "de_AT".
	 */
	public void setCountry(String country)
	{
		Locale oldLoc = UtilI8N.getLocaleFromString(getEntry(XTCI_CLIENT_LOCALE).getDerivedValue());
		Locale locale = new Locale(oldLoc.getLanguage(), country);
		getEntry(XTCI_CLIENT_LOCALE).setValue(locale.toString());
	}
	
	public void setClientId(int clientId)
	{
		getEntry(XTCI_CLIENT_ID).setInteger(clientId);
	}
	
	public void setClientName(String name)
	{
		getEntry(XTCI_CLIENT_NAME).setValue(name);
	}
	
	public void setClientVersion(String version)
	{
		getEntry(XTCI_CLIENT_VERSION).setValue(version);
	}
	
	public void setSoftwareSource(String source)
	{
		getEntry(XTCI_CLIENT_STAT_SOFTWARESOURCE).setValue(source);
	}
	
	public void setDeviceInformation(String info)
	{
		getEntry(XTCI_CLIENT_STAT_DEVICEINFORMATION).setValue(info);
	}
	
	public void setInstallDate(Date date)
	{
		getEntry(XTCI_CLIENT_STAT_INSTALLDATE).setDate(date);
	}
	
	public void setLastUpdate(Date date)
	{
		getEntry(XTCI_CLIENT_STAT_LASTUPDATE).setDate(date);
	}
	
	public void setCampaign(String campaign)
	{
		getEntry(XTCI_CLIENT_STAT_CAMPAIGN).setValue(campaign);
	}
	
	/**
	 * Stores the numeric id as text; setXTCIClientData writes the same entry through setInteger,
	 * and getXTCIClientData reads it back with getInteger and maps it with InputSource.fromId.
	 */
	public void setInputSource(InputSource source)
	{
		this.getEntry(XTCI_CLIENT_INPUTSOURCE).setValue(""+source.getId());
	}
	
	public int getMulticustomerShippingGroup()
	{
		return this.getEntry(XTCI_CLIENT_MC_GENERIC_GROUP).getInteger();
	}
	
	public void setMulticustomerShippingGroup(int value)
	{
		this.getEntry(XTCI_CLIENT_MC_GENERIC_GROUP).setInteger(value);
	}
	
	public String getCurrency()
	{
		return this.getEntry(XTCI_CLIENT_CURRENCY).getValue();
	}
	
	public void setCurrency(String value)
	{
		this.getEntry(XTCI_CLIENT_CURRENCY).setValue(value);
	}

	/**
	 * Returns null rather than a partial record, both when the keyaccount entry has no value or
	 * the client id has no derived value, and when any read or conversion throws, in which case a
	 * warning is logged first.
	 */
	public XTCIClientData getXTCIClientData() {
		try {
		if(getEntry(XTCI_KEYACCOUNT_ID).getValue() == null || getEntry(XTCI_CLIENT_ID).getDerivedValue()==null )return null;
		// Keyaccount and special customer id are read through their own getters; the remaining
		// fields come straight from entries in the argument list below.
		int keyaccount = getKeyaccount();
		String specialCustomerId = getSpecialCustomerId();
		return XTCIClientData.createFully(
				keyaccount, 
				specialCustomerId,
				getEntry(XTCI_CLIENT_ID).getInteger(),
				getEntry(XTCI_CLIENT_NAME).getDerivedValue(),
				getEntry(XTCI_CLIENT_VERSION).getDerivedValue(),
				UtilI8N.getLocaleFromString(getEntry(XTCI_CLIENT_LOCALE).getDerivedValue()),
				InputSource.fromId(this.getEntry(XTCI_CLIENT_INPUTSOURCE).getInteger()),
				getXTCIClientStatistics()
			);
		}catch (Exception e) {
			LoggerFactory.getLogger(getClass()).warn("not able to fill client data", e);
			return null;
		}
	}
	
	/**
	 * Reads each statistic as its derived string value through get; nothing is parsed here, so
	 * install and last-update dates arrive in whatever text form the entries hold.
	 */
	public XTCIClientData.Statistics getXTCIClientStatistics(){
		String softwareSource = get(XTCI_CLIENT_STAT_SOFTWARESOURCE);
		String distChannel = get(XTCI_CLIENT_STAT_DISTRIBUTION_CHANNEL);
		String deviceInformation = get(XTCI_CLIENT_STAT_DEVICEINFORMATION);
		String os = get(XTCI_CLIENT_STAT_OS);
		String os_version = get(XTCI_CLIENT_STAT_OS_VERSION);
		String os_arch = get(XTCI_CLIENT_STAT_OS_ARCH);
		String client_arch = get(XTCI_CLIENT_STAT_CLIENT_ARCH);
		String screen_res = get(XTCI_CLIENT_STAT_SCREEN_RES);
		
		String cpu_name = get(XTCI_CLIENT_STAT_CPU_NAME);
		String cpu_cores = get(XTCI_CLIENT_STAT_CPU_CORES);
		String cpu_speed = get(XTCI_CLIENT_STAT_CPU_SPEED);
		
		String ram = get(XTCI_CLIENT_STAT_RAM);
		String diskspace = get(XTCI_CLIENT_STAT_FREE_DISKSPACE);
		
		String startupCounter = get(XTCI_CLIENT_STAT_STARTUP_COUNTER);
		String shutdownCounter = get(XTCI_CLIENT_STAT_SHUTDOWN_COUNTER);
		
		String installDate = get(XTCI_CLIENT_STAT_INSTALLDATE);
		String lastUpdate = get(XTCI_CLIENT_STAT_LASTUPDATE);
		
		String screen_points = get(XTCI_CLIENT_STAT_SCREEN_POINTS);
		String screen_dpi = get(XTCI_CLIENT_STAT_SCREEN_DPI);
		
		String campaign= get(XTCI_CLIENT_STAT_CAMPAIGN);
		
		// Statistics takes these as positional String arguments, so a swapped pair still compiles;
		// campaign comes first here, and setXTCIClientStatistics fills that same entry from
		// getAffiliateId.
		return new XTCIClientData.Statistics(
				campaign, 
				softwareSource, 
				distChannel, 
				deviceInformation, 
				os, 
				os_version, 
				os_arch, 
				client_arch, 
				screen_res, 
				cpu_name, 
				cpu_cores, 
				cpu_speed, 
				ram, 
				diskspace, 
				startupCounter, 
				shutdownCounter, 
				installDate, 
				lastUpdate, 
				screen_points, 
				screen_dpi);
	}
	
	/**
	 * Shorthand used by getXTCIClientStatistics to read an entry's derived value by key.
	 */
	private String get(String name){
		return getEntry(name).getDerivedValue();
	}
	
	/**
	 * Writes each statistic with setString, the counterpart of the get calls in
	 * getXTCIClientStatistics; statistics must not be null.
	 */
	public void setXTCIClientStatistics(XTCIClientData.Statistics statistics){
		getEntry(XTCI_CLIENT_STAT_SOFTWARESOURCE).setString(statistics.getSoftwareSource());
		getEntry(XTCI_CLIENT_STAT_DISTRIBUTION_CHANNEL).setString(statistics.getDistributionChannel());
		getEntry(XTCI_CLIENT_STAT_DEVICEINFORMATION).setString(statistics.getDevice());
		getEntry(XTCI_CLIENT_STAT_OS).setString(statistics.getOs());
		getEntry(XTCI_CLIENT_STAT_OS_VERSION).setString(statistics.getOsVersion());
		getEntry(XTCI_CLIENT_STAT_OS_ARCH).setString(statistics.getOsArch());
		getEntry(XTCI_CLIENT_STAT_CLIENT_ARCH).setString(statistics.getClientArch());
		getEntry(XTCI_CLIENT_STAT_SCREEN_RES).setString(statistics.getScreenResolution());
		getEntry(XTCI_CLIENT_STAT_CPU_NAME).setString(statistics.getCpuName());
		getEntry(XTCI_CLIENT_STAT_CPU_CORES).setString(statistics.getCpuCores());
		getEntry(XTCI_CLIENT_STAT_CPU_SPEED).setString(statistics.getCpuSpeed());
		getEntry(XTCI_CLIENT_STAT_RAM).setString(statistics.getRam());
		getEntry(XTCI_CLIENT_STAT_FREE_DISKSPACE).setString(statistics.getFreeDiskspace());
		getEntry(XTCI_CLIENT_STAT_STARTUP_COUNTER).setString(statistics.getStartupCounter());
		getEntry(XTCI_CLIENT_STAT_SHUTDOWN_COUNTER).setString(statistics.getShutdownCounter());
		getEntry(XTCI_CLIENT_STAT_INSTALLDATE).setString(statistics.getInstallDate());
		getEntry(XTCI_CLIENT_STAT_LASTUPDATE).setString(statistics.getLastUpdate());
		getEntry(XTCI_CLIENT_STAT_SCREEN_POINTS).setString(statistics.getScreenPoints());
		getEntry(XTCI_CLIENT_STAT_SCREEN_DPI).setString(statistics.getScreenDpi());
		// The affiliate id is stored under the campaign key, which getXTCIClientStatistics later
		// passes to Statistics as the campaign.
		getEntry(XTCI_CLIENT_STAT_CAMPAIGN).setString(statistics.getAffiliateId());
	}

	/**
	 * Writes the ids, name, version, locale string and input source id, then hands the statistics
	 * to setXTCIClientStatistics; the special customer id and currency are left untouched, and
	 * data, its locale, input source and statistics must be non-null.
	 */
	public void setXTCIClientData(XTCIClientData data) 
	{
		getEntry(XTCI_KEYACCOUNT_ID).setInteger(data.getKeyaccountId());
		getEntry(XTCI_CLIENT_ID).setInteger(data.getClientId());
		getEntry(XTCI_CLIENT_NAME).setString(data.getClientName());
		getEntry(XTCI_CLIENT_VERSION).setString(data.getClientVersion());
		getEntry(XTCI_CLIENT_LOCALE).setString(data.getLocale().toString());
		this.getEntry(XTCI_CLIENT_INPUTSOURCE).setInteger(data.getInputSource().getId());
		setXTCIClientStatistics(data.getStatistics());
	}

	@Override
	protected Field[] getDeclaredFields()
	{
		return new Field[] {
				new Field(XTCI_SERVER_DTD,XTCIServerData.createLive().getDtdUrl().toString(),URL.class,"The URL for the XTCI-DTD"),
				new Field(XTCI_SERVER_URL,XTCIServerData.createLive().getUrl().toString(),URL.class,"The base URL for XTCI"),
				new Field(XTCI_KEYACCOUNT_ID,null,int.class,null),
				new Field(XTCI_SPECIAL_CUSTOMER_ID,null,String.class,null),
				new Field(XTCI_CLIENT_ID,null,int.class,null),
				new Field(XTCI_CLIENT_NAME,null,String.class,null),
				new Field(XTCI_CLIENT_VERSION,null,String.class,null),
				new Field(XTCI_CLIENT_LOCALE,Locale.getDefault().toString(),Locale.class,null),
				new Field(XTCI_CLIENT_CURRENCY,null,String.class,null),
				
				new Field(XTCI_CLIENT_STAT_SOFTWARESOURCE,null,String.class,null),
				new Field(XTCI_CLIENT_STAT_DEVICEINFORMATION,null,String.class,null),
				new Field(XTCI_CLIENT_STAT_INSTALLDATE,"0",Date.class,null),
				new Field(XTCI_CLIENT_STAT_LASTUPDATE,"0",Date.class,null),
				
				new Field(XTCI_CLIENT_STAT_CAMPAIGN,null,String.class,null),
				new Field(XTCI_CLIENT_INPUTSOURCE,Integer.toString(InputSource.INTERNET.getId()),int.class,null),
				new Field(XTCI_CLIENT_MC_GENERIC_GROUP,"5",int.class,null),
		};
	}

	@Override
	public String getAbstractionName()
	{
		return "XTCIService";
	}
	
	/**
	 * Removes every key returned by getKeys through the inherited remove.
	 */
	public void clear(){
		for (String key : getKeys()) {
			remove(key);
		}
	}
	
}
