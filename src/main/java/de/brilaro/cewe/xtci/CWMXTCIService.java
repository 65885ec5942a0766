/*
 * Module that, once created, builds the XTCI configuration abstraction from the configuration
 * module's delegate and an XTCIService from the stored server and client data. After setup a
 * background task fetches the first ordering currency, stores it and commits the configuration.
 * invalidateConfiguration repeats the whole setup, replacing both objects.
 */
package de.brilaro.cewe.xtci;

import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.app.modules.CWMConfiguration;
import de.brilaro.cewe.xtci.internal.ReloadableResourcesCache;
import de.brilaro.cewe.xtci.internal.XTCIImpl;
import de.brilaro.cewe.xtci.model.Currency;
import de.brilaro.core.app.ModuleDependency;
import de.brilaro.core.concurrent.Forked;

import java.io.File;

import org.slf4j.LoggerFactory;

public class CWMXTCIService extends CWModule
{
	public static final String ID = CWMXTCIService.class.getName();
	
	private CWCXTCIService configuration;
	private XTCIService xtci;
	private Thread mInitThread;

	private ReloadableResourcesCache cache;

	public CWMXTCIService(File cacheDir, ModuleDependency... dep)
	{
		// Adds a dependency on CWMConfiguration to the caller's list, since init reads that
		// module's config delegate.
		super(ID, ModuleDependency.mergeVar(dep,new ModuleDependency(CWMConfiguration.ID)));
		cache = new ReloadableResourcesCache(cacheDir);
	}
	
	public ReloadableResourcesCache getReloadableResourceCache()
	{
		return cache;
	}
	
	protected void cwModuleCreate(CWModuleManager manager)
	{
		init(manager);
	}
	
	private boolean debug;

	/**
	 * Gets the token for the initial push notification registration.
	 * @return the token, or null
	 */
    public String getInitialPushToken(){
		return null;
	}

	
	/**
	 * setDebug must be called before this runs for the debug request and response logging to be
	 * attached.
	 */
	private void init(CWModuleManager manager){
		CWMConfiguration config = manager.getModule(CWMConfiguration.class);
		
		configuration = new CWCXTCIService(config.getConfigDelegate());
		XTCIServerData serverData = configuration.getXTCIServerData();
		XTCIClientData clientData = configuration.getXTCIClientData();
		// clientData is null when the stored ids are missing or unreadable; it is passed on as is.
		xtci = new XTCIService(new XTCIImpl(), serverData,clientData, getInitialPushToken(), getReloadableResourceCache());
		if(debug){
			xtci.getBackingXTCI().setRequestCallback(new XTCIImpl.DEBUG_Log());
			xtci.getBackingXTCI().setResponseCallback(new XTCIImpl.DEBUG_Log());
		}
		
		// fetch the currency in the background and store it in the configuration
		mInitThread = Forked.fork(()->{
			try {
				String currency = xtci.getOrderingDetails().getContent().getCurrencies().getCurrencies().get(0).getId();
				configuration.setCurrency(currency);
				configuration.commit();
			} catch (Exception e) {
				LoggerFactory.getLogger(getClass()).warn("failed to async init xtci service", e);
			}
		});
	
	}
	
	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}
	
	protected void cwModuleDestroy(CWModuleManager manager)
	{
	}
	
	public CWCXTCIService getConfigurationAbstraction()
	{
		return configuration;
	}
	
	/**
	 * Reruns init, building new configuration and service objects and starting another currency
	 * fetch.
	 */
	public void invalidateConfiguration(CWModuleManager manager){
		init(manager);
	}
	
	public void updateXTCIClientData(){
		// Sends the client data currently held in the configuration, which may be null.
		xtci.updateClient(configuration.getXTCIClientData());
	}
	
	public XTCIService getXTCI(){
		return xtci;
	}


}
