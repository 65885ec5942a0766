/*
 * Owns the order fulfillment machinery. On create it builds a config view over the shared
 * configuration, then an XTCIFulfillmentProcessor over the fulfillment folder, workspace and
 * resource factory. It also builds a FulfillmentEventQueue that wraps the processor. A repeated
 * create tears down the previous queue and processor first. The nested config class supplies two
 * entries, a keep-purchases flag and a folder path. Its default folder prefers external app
 * storage and falls back to internal storage.
 */
package de.brilaro.cewe.applib.core.modules;

import android.content.Context;

import de.brilaro.cewe.app.AbsCWConfigAbstraction;
import de.brilaro.cewe.app.CWConfigAbstraction;
import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.app.CriticalModuleException;
import de.brilaro.cewe.applib.core.ui.task.fulfillment.FulfillmentEventQueue;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.core.app.ModuleDependency;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.LoggerFactory;

public class CWMFulfillment extends CWModule {
    private XTCIFulfillmentProcessor mFulfillmentProcessor;

    public static final String ID = CWMFulfillment.class.getName();
    private FulfillmentEventQueue mEventQueue;
    private CWCFulfillment mConfig;
    private Context mContext;

    public File getFulfillmentFolder() {
        return mConfig.getFulfillmentFolder();
    }

    public CWMFulfillment(Context context, ModuleDependency... deps) {
        // The configuration, workspace and resources modules are added to the caller's
        // dependencies, since create fetches all three.
        super(ID, ModuleDependency.mergeVar(deps, new ModuleDependency(de.brilaro.cewe.app.modules.CWMConfiguration.ID), new ModuleDependency(AbsCWMWorkspace.ID), new ModuleDependency(de.brilaro.cewe.resources.module.CWMResources.ID)));
        mContext = context;
    }

    @Override
    protected void cwModuleCreate(CWModuleManager cwModuleManager) throws CriticalModuleException {
        de.brilaro.cewe.app.modules.CWMConfiguration cwConfiguration = cwModuleManager.getModule(CWMConfiguration.class);
        mConfig = new CWCFulfillment(mContext, cwConfiguration.getConfigDelegate());
        ICWMWorkspace workspace = cwModuleManager.getModule(AbsCWMWorkspace.class);
        de.brilaro.cewe.resources.module.CWMResources resources = cwModuleManager.getModule(de.brilaro.cewe.resources.module.CWMResources.class);

        // On re-create the old queue is closed before the processor it wraps is destroyed.
        if (mFulfillmentProcessor != null) {
            //destroy fulfillmentQueue
            mEventQueue.close();
            mEventQueue = null;
            mFulfillmentProcessor.destroy();
            mFulfillmentProcessor = null;
        }
        try {
            // A FulfillmentException becomes critical. The RuntimeException from
            // getFulfillmentFolder when no folder can be made is not caught here.
            mFulfillmentProcessor = new XTCIFulfillmentProcessor(mConfig.getFulfillmentFolder(), workspace.getWorkspace(), resources.getFactory(), mConfig.keepPurchases());
            mEventQueue = new FulfillmentEventQueue(mFulfillmentProcessor, null);
        } catch (XTCIFulfillmentProcessor.FulfillmentException e) {
            throw new CriticalModuleException(e);
        }
    }

    /**
     * Delegates to the processor, so it needs create to have run first.
     */
    public ListenableFuture<Void> removeAllInterrupted() {
        return mFulfillmentProcessor.removeAllInterruptedPurchases();
    }

    public FulfillmentEventQueue getEventQueue() {
        return mEventQueue;
    }

    public XTCIFulfillmentProcessor getFulfillmentProcessor() {
        return mFulfillmentProcessor;
    }

    /**
     * Only the queue is closed; the processor stays referenced until the next create replaces it.
     */
    @Override
    protected void cwModuleDestroy(CWModuleManager cwModuleManager) {
        // close event queue
        mEventQueue.close();
    }

    public ListenableFuture<List<String>> getInterruptedPurchases() {
        // Runs the lookup on a GCD background task named by the label, so callers receive a future
        // and are not blocked.
        return GCD.submit("collect interrupted purchases", new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                return mFulfillmentProcessor.getInterruptedPurchases();
            }
        });
    }


    /**
     * Default Config with Description
     */
    public static class CWCFulfillment extends AbsCWConfigAbstraction {
        private Context mContext;

        /**
         * mContext is set before init(), and getDeclaredFields reaches mContext through
         * getDefaultFulfillmentFolder.
         */
        public CWCFulfillment(Context context, CWConfigAbstraction delegate) {
            super(delegate);
            mContext = context;
            init();
        }


        public static final String FULFILLMENT_FOLDER = "PHOTOWORLD_FULFILLMENT_FOLDER";
        public static final String KEEP_PURCHASES = "KEEP_PURCHASES";

        /**
         * Creates the configured directory if needed and throws when it still does not exist, so
         * callers always get an existing folder.
         */
        public File getFulfillmentFolder() {
            String path = getEntry(FULFILLMENT_FOLDER).getDerivedValue();
            File f = new File(path);
            if (!f.exists()) {
                f.mkdirs();
            }
            if (!f.exists()) {
                throw new RuntimeException("the fulfillment folder does not exist and cannot be created: " + f);
            }
            return f;
        }

        public boolean keepPurchases() {
            // Defaults to false when the entry gives no boolean.
            return getEntry(KEEP_PURCHASES).getBoolean(false);
        }


        @Override
        public String getAbstractionName() {
            return "basicConfig";
        }

        /**
         * Computing the default path runs getDefaultFulfillmentFolder, which may create
         * directories as a side effect.
         */
        @Override
        protected Field[] getDeclaredFields() {
            // the default folder path is resolved dynamically on each call
            return new Field[]{
                    new Field(KEEP_PURCHASES, Boolean.toString(false), boolean.class,
                            "If set to true, the fulfillment order processor will keep all orders (failed and completed guys)"),
                    new Field(FULFILLMENT_FOLDER, getDefaultFulfillmentFolder().getAbsolutePath(), File.class,
                            "The directory where temporary stuff of orderings are saved.")
            };
        }

        /**
         * This function tries to find an appropriate location, where ordering information can be saved.
         * <p/>
         * Prefers the app's external files location and falls back to the app's private file location.
         *
         * @return the order folder
         */
        private File getDefaultFulfillmentFolder() {
            // getExternalFilesDir returns null when external storage is unavailable; that case and
            // a failed mkdirs both lead to the internal "order" folder.
            File f = mContext.getExternalFilesDir("order");
            if (f != null && !f.exists()) {
                f.mkdirs();
            }
            if (f == null || !f.exists()) {
                LoggerFactory.getLogger(getClass()).warn("a-oh: my fulfillment order folder {} is not accessible", f);
                f = new File(mContext.getFilesDir(), "order");
                if (!f.exists()) {
                    f.mkdirs();
                }
            }

            // The File is still returned even when missing, and the error is only logged.
            // getFulfillmentFolder later throws if the configured path cannot be created.
            if (!f.exists()) {
                LoggerFactory.getLogger(getClass()).error("a-oh2: my fulfillment order fallback-folder {} is also not accessible", f);
            }

            return f;
        }
    }
}
