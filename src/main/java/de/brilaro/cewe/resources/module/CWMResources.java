/*
 * Module that builds the resource factory when it is created. It reads its settings from
 * CWCResources on top of the configuration module and makes sure a "res" folder exists in the
 * configuration's private directory. It then builds CWResourcesFactory from that folder, the given
 * ResourceDatabase, the H2 filesystem and tweak settings, the parent configuration and the DLC
 * manager. A module listener passes the XTCI instance to the factory once a CWMXTCIService module
 * finishes initialising, and prefetch runs right away when enabled. sync, getFactory and
 * cwModuleDestroy all use the factory field, which stays null until creation gets that far.
 */
package de.brilaro.cewe.resources.module;

import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.app.modules.CWMConfiguration;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.core.app.AbsModuleManager;
import de.brilaro.core.app.IModule;
import de.brilaro.core.app.ModuleDependency;

import java.io.File;

public class CWMResources extends CWModule {
    public static final  String             ID = "de.brilaro.cewe.resources.module.CWMResources";

    private CWCResources        config;
    private CWResourcesFactory  factory;
    private ResourceDatabase    db;
    private DLCManager dlcManager;

    public CWMResources(ResourceDatabase db, DLCManager resourcesProvider, ModuleDependency... dependencies) {
        // CWMConfiguration is merged into the dependencies because cwModuleCreate fetches it from
        // the manager.
        super(ID, ModuleDependency.mergeVar(dependencies, new ModuleDependency(CWMConfiguration.ID)));
        this.db = db;
        this.dlcManager = resourcesProvider;
    }

    @Override
    protected void cwModuleCreate(CWModuleManager manager) {
        final CWMConfiguration cwmConfiguration = manager.getModule(CWMConfiguration.class);

        // create configuration
        config = new CWCResources(cwmConfiguration.getConfiguration());



        try {
            // create the res dir
            File cacheDir = cwmConfiguration.getConfigurationAbstraction().getPrivateDirectory();
            // The private directory itself must already exist; only the "res" subfolder below it
            // is created here.
            if (!cacheDir.exists()) {
                throw new RuntimeException("cacheDir does not exist: " + cacheDir);
            }
            File dir = new File(cacheDir, "res");
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            // The result of mkdirs is ignored, so this exists check is what catches a folder that
            // could not be created.
            if (!dir.exists()) {
                throw new RuntimeException("not able to create/access cacheDir: " + dir);
            }

            CWResourcesFactory.H2Filesystem fs = config.getH2Filesystem();
            String tweaks = config.getH2Tweaks();

            // The filesystem type and tweaks are read from config once, just above, and passed
            // into the constructor.
            factory = new CWResourcesFactory(dir, db, fs, tweaks, cwmConfiguration.getConfiguration(), dlcManager);

            // Registered only after factory is assigned, because the callback dereferences it. It
            // fires for every module that completes init but acts only on CWMXTCIService instances
            // and subclasses.
            manager.registerModuleListener(new AbsModuleManager.ModuleListener() {
                @Override
                public void onModuleInitStarted(AbsModuleManager<?> moduleManager, IModule module) {

                }


                @Override
                public void onModuleInitComplete(AbsModuleManager<?> moduleManager, IModule module) {
                    if (CWMXTCIService.class.isAssignableFrom(module.getClass())) {
                        factory.setXtciService(((CWMXTCIService) module).getXTCI());
                    }
                }
            });


            // Prefetching runs synchronously inside module creation, so its cost is paid here
            // rather than on first use.
            if (config.isPrefetch()) {
                factory.prefetch();
            }

        } catch (Exception e) {
            // Every failure, including the directory RuntimeExceptions above, is wrapped into one
            // exception that aborts module creation.
            throw new RuntimeException("not able to init resource factory", e);
        }
    }

    public void sync() {
        // Guarded because factory stays null if creation failed before the constructor ran.
        if(factory != null) {
            factory.sync();
        }
    }

    @Override
    protected void cwModuleDestroy(CWModuleManager manager) {
        if (factory != null) {
            factory.destroy();
        }
    }

    public CWResourcesFactory getFactory() {
        return factory;
    }

    /**
     * Plain mutable description of one database download: name, hash and size of the unpacked
     * file, download id, and optionally the zipped size and zip name. Fields not set by the chosen
     * constructor stay 0 or null.
     */
    public static class ResourceDatabase {
        private String downloadId;
        private String databaseName;
        private String originalHash;
        private long   originalSize;
        private long   zippedSize;
        private String zipName;

        public ResourceDatabase(String databaseName, String originalHash, String downloadId, long originalSize) {
            this.databaseName = databaseName;
            this.originalHash = originalHash;
            this.originalSize = originalSize;
            this.downloadId = downloadId;
        }

        public ResourceDatabase(String databaseName, String originalHash, String downloadId, long originalSize, long
                zippedSize) {
            this(databaseName, originalHash, downloadId, originalSize);
            this.zippedSize = zippedSize;
        }


        /**
         * zipName comes first here; the remaining parameters follow the five-argument constructor,
         * to which this delegates.
         */
        public ResourceDatabase(String zipName, String databaseName, String originalHash, String downloadId, long originalSize, long
                zippedSize) {
            this(databaseName, originalHash, downloadId, originalSize,
                    zippedSize);
            this.zipName = zipName;
        }

        public String getZipName() {
            return zipName;
        }

        public void setZipName(String zipName) {
            this.zipName = zipName;
        }


        public String getDatabaseName() {
            return databaseName;
        }

        public void setDatabaseName(String databaseName) {
            this.databaseName = databaseName;
        }

        public String getOriginalHash() {
            return originalHash;
        }

        public void setOriginalHash(String originalHash) {
            this.originalHash = originalHash;
        }

        public long getOriginalSize() {
            return originalSize;
        }

        public void setOriginalSize(long originalSize) {
            this.originalSize = originalSize;
        }

        public long getZippedSize() {
            return zippedSize;
        }

        public void setZippedSize(long zippedSize) {
            this.zippedSize = zippedSize;
        }

        public String getDownloadId() {
            return downloadId;
        }

        public void setDownloadId(String downloadId) {
            this.downloadId = downloadId;
        }
    }
}
