/*
 * Module holding a configuration delegate and a target file. On creation it wraps the delegate in
 * a CWCCore and queries its cache directory, and commit writes the delegate's state to the file
 * through a temporary file.
 */
package de.brilaro.cewe.app.modules;

import de.brilaro.cewe.app.CWCCore;
import de.brilaro.cewe.app.CWConfigAbstraction;
import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.core.app.ModuleDependency;

import java.io.File;
import java.io.IOException;

public class CWMConfiguration extends CWModule
{
	/**
	 * The class name doubles as the module id passed to the base constructor.
	 */
	public static final String ID = CWMConfiguration.class.getName();
	private CWCCore coreAbstraction;
	private CWConfigAbstraction configDelegate;
	private File file;

    public CWMConfiguration(File file,CWConfigAbstraction configDelegate, ModuleDependency... dependencies )
    {
        super(CWMConfiguration.ID, dependencies);
        this.file = file;
        this.configDelegate = configDelegate;
    }
    
    public CWConfigAbstraction getConfigDelegate(){
    	return this.configDelegate;
    }
    public CWConfigAbstraction getConfiguration()
    {
        return getConfigurationDelegate();
    }

    @Override
    protected void cwModuleCreate(CWModuleManager moduleManager)
    {
       // Until this runs, getConfigurationAbstraction returns null.
       this.coreAbstraction = new CWCCore(this.configDelegate);
       coreAbstraction.getCacheDirectory();
    }

    @Override
    protected void cwModuleDestroy(CWModuleManager moduleManager)
    {

    }
    
    public CWCCore getConfigurationAbstraction()
    {
        return this.coreAbstraction;
    }
    
    public CWConfigAbstraction getConfigurationDelegate()
    {
        return this.configDelegate;
    }

	public void commit() throws IOException {
		
		// Commits on the same File object are serialized; a different File instance for the same
		// path takes a different lock.
		synchronized(file){
			File tmp = new File(file.getParentFile(),System.currentTimeMillis()+".tmp");
			try{
				// Saving to the temporary file first leaves the existing file untouched if save
				// throws.
				configDelegate.save(tmp);
				file.delete();
				tmp.renameTo(file);
			}
			finally{
				// Removes the temporary file if save failed or the rename left it behind.
				if(tmp.exists()){
					tmp.delete();
				}
			}
			
		}
	}
}
