/*
 * Wraps the workspace's shopping cart in a CartManager and persists its changes, and keeps a
 * remembered login and password in a key store file. The constructor starts a background task that
 * derives a secret from two string resources with SimpleCrypt and loads or creates the key store,
 * publishing it through a ConditionalValue. cwModuleCreate stores the module manager and
 * configuration and calls setupCart, which builds the CartManager from the workspace module's
 * current cart, the resources factory and the XTCI service; switchToCart switches the workspace to
 * the default or a named temporary cart and runs setupCart again. Methods that change the cart end
 * with commit, which saves it on a background queue.
 */
package de.brilaro.cewe.applib.core.modules;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.app.CriticalModuleException;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.utils.SimpleCrypt;
import de.brilaro.cewe.applib.core.utils.SimpleKeyStore;
import de.brilaro.cewe.cart.CEWECartProperties;
import de.brilaro.cewe.cart.CartManagerFactory;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.resources.module.CWMResourcesUpdateXTCIData;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.enums.CreditCard;
import de.brilaro.cewe.xtci.enums.OnlineTransferMethod;
import de.brilaro.cewe.xtci.enums.PaymentMethod;
import de.brilaro.core.app.ModuleDependency;
import de.brilaro.core.codec.binary.Base64;
import de.brilaro.core.concurrent.ConditionalValue;
import de.brilaro.core.concurrent.ExceptionCallback;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.executors.ForkedExecutorService;
import de.brilaro.core.io.UtilFile;
import de.brilaro.core.log.Log;
import de.brilaro.shoppingcart.Cart;
import de.brilaro.shoppingcart.CartManager;
import de.brilaro.shoppingcart.Order;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.Callable;

public class CWMCart extends CWModule {
    /**
     * Key for xor, used by encrypt and decrypt.
     */
    private final byte[] SECURE_KEY = "android_id".getBytes();
    public final static String ID = CWMCart.class.getName();
    private CWModuleManager mModuleManager;
    private CartManager mCartmanager;
    private Cart mCart;
    private CWMConfiguration.CWCConfigPhotoworld mCfg;
    /**
     * Set lazily by getTempCartDir and read through that synchronized method.
     */
    File mNeverUseDirectlyTempCartDir;
    private final Class<?> mClassWorkspace;
    private ConditionalValue<SimpleKeyStore> mKeyStore = new ConditionalValue<>();
    /**
     * Runs key store flushes away from the caller's thread.
     */
    ForkedExecutorService keyStoreExec = new ForkedExecutorService(1, null);

    public CWMCart(Context ctx, Class<?> classWorkspace, String idWs, ModuleDependency... deps) {
        // Merges the caller's dependencies with the resources, XTCI service, workspace and
        // resources update modules, so those are available when cwModuleCreate and setupCart look
        // them up.
        super(ID,
                ModuleDependency.mergeVar(deps, new ModuleDependency(
                                CWMResources.ID),
                        new ModuleDependency(CWMXTCIService.ID), new ModuleDependency(idWs),
                        new ModuleDependency(CWMResourcesUpdateXTCIData.ID)));
        mClassWorkspace = classWorkspace;

        // Runs off the constructor's thread, so mKeyStore stays unset until this task finishes;
        // getKeyStoreEntry returns null meanwhile.
        Forked.forkRun(() -> {

            String c2 = ctx.getString(R.string.wdy_build_token2);
            String c3 = ctx.getString(R.string.wdy_build_token3);
            String secWv;
            try {
                byte[] data = SimpleCrypt.decryptString64(SimpleCrypt.makeKey(c2.getBytes("UTF8")), c3);
                secWv = new String(data, "UTF8");
            } catch (UnsupportedEncodingException e) {
                // any UTF8 is supported
                throw new RuntimeException(e);
            }

            // The key store lives in the app's files directory as xtci.aks and is opened with the
            // secret decrypted just above.
            SimpleKeyStore ks = SimpleKeyStore.loadOrCreate(new File(ctx.getFilesDir(), "xtci.aks"), secWv);
            mKeyStore.set(ks);


        });

    }

    @Override
    protected void cwModuleDestroy(CWModuleManager cwModuleManager) {
    }

    @Override
    protected void cwModuleCreate(CWModuleManager cwModuleManager)
            throws CriticalModuleException {
        mModuleManager = cwModuleManager;
        de.brilaro.cewe.resources.CWResourcesFactory xrf = cwModuleManager.getModule(CWMResources.class)
                .getFactory();
        CWMXTCIService mod = cwModuleManager.getModule(CWMXTCIService.class);
        XTCIService xtci = mod
                .getXTCI();
        CWWorkspace workspace = ((ICWMWorkspace) cwModuleManager.getModule(mClassWorkspace)).getWorkspace();

        // mCfg must be assigned before setupCart, which reads isAlwaysKeepVoucher from it.
        mCfg = cwModuleManager.getModule(CWMConfiguration.class).getPhotoworldConfiguration();

        setupCart();

    }


    protected void setupCart() {
        // Takes whatever cart the workspace holds at this moment, so after setupDefaultCart or
        // setupTemporaryCart a new CartManager is built for the new cart.
        mCart = ((ICWMWorkspace) mModuleManager.getModule(mClassWorkspace)).getCart();


        CWResourcesFactory xrf = mModuleManager.getModule(CWMResources.class)
                .getFactory();
        CWMXTCIService mod = mModuleManager.getModule(CWMXTCIService.class);
        XTCIService xtci = mod
                .getXTCI();
        CWWorkspace workspace = ((ICWMWorkspace) mModuleManager.getModule(mClassWorkspace)).getWorkspace();

        mCartmanager = CartManagerFactory.manageCart(mCart, workspace, xrf, xtci);

        // Cart properties are reset on each setup unless the configuration says to always keep the
        // voucher.
        if (!mCfg.isAlwaysKeepVoucher()) {
            mCartmanager.resetProperties();
        }
    }

    protected synchronized File getTempCartDir() {
        if (mNeverUseDirectlyTempCartDir == null) {
            mNeverUseDirectlyTempCartDir = new File(mModuleManager.getModule(CWMConfiguration.class)
                    .getFilesDir(), "tmpCart");
        }
        // mkdirs runs on every call, so the directory is recreated even after it has been deleted.
        mNeverUseDirectlyTempCartDir.mkdirs();
        return mNeverUseDirectlyTempCartDir;
    }

    /**
     * Switches the shopping cart by using a name. If the name is null, the default shopping cart
     * is used.
     *
     * @param extra the name of the temporary cart, or null for the default cart
     */
    public void switchToCart(String extra) {
        CWMWorkspace workspace = mModuleManager.getModule(CWMWorkspace.class);
        if (extra == null) {
            workspace.setupDefaultCart();
            setupCart();
        } else {
            File cartTemp = getTempCartDir();
            // Each named cart gets its own path under tmpCart; for example extra "abc" gives
            // tmpCart/abc in the configured files directory.
            workspace.setupTemporaryCart(new File(cartTemp, extra));
            setupCart();
        }

    }

    public synchronized void deleteTemporaryCarts() {
        File cartTemp = getTempCartDir();

        // Deletes all temporary carts, then recreates the empty tmpCart directory so later
        // getTempCartDir callers find it in place.
        UtilFile.deleteRecursive(cartTemp);
        cartTemp.mkdirs();
    }

    public CEWECartProperties getProperties() {
        return new CEWECartProperties(mCart.getProperties());
    }

    public void addProject(String contentId) {
        // Adding a content id that is already in the cart does nothing and triggers no commit.
        if (hasProject(contentId)) {
            return;
        }
        mCartmanager.addOrder(contentId);
        commit();
    }

    public void removeProject(String contentId) {
        // Removes every order for this content id, then schedules a save.
        mCartmanager.removeAll(contentId);
        commit();
    }

    public boolean hasProject(String contentId) {
        // Linear scan over the orders, comparing content ids with equals.
        for (Order o : mCart.getOrders()) {
            if (o.getContentId().equals(contentId)) {
                return true;
            }
        }
        return false;
    }

    public void setQuantity(Order order, int amount) {
        mCartmanager.setCount(order, amount);
        commit();
    }

    public int getNrOfProjectsInCart() {
        CartManager cm = getCartmanager();
        Cart cart = cm.getCart();
        return cart.getOrders().size();
    }

    public boolean isCartEmpty() {
        return getCartmanager().getCart().getOrders().size() == 0;
    }

    private String getKeyStoreEntry(String name) {
        // Does not wait: while the background load is still running this returns null as if no
        // entry were stored.
        if (!mKeyStore.isSet()) {
            return null;
        }
        try {
            SimpleKeyStore ks = mKeyStore.get();
            return ks.getString(name, null);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up still see the interruption.
            Thread.currentThread().interrupt();
            return null;
        }
    }

    private void setKeyStoreEntry(String name, String value) {
        SimpleKeyStore ks = null;
        try {
            // Unlike getKeyStoreEntry, this goes straight to get, so the write depends on the
            // background load having finished.
            ks = mKeyStore.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        // The value is changed in memory on the caller's thread; writing it to disk is queued on
        // keyStoreExec, locking on the key store so a flush does not overlap other code
        // synchronized on it.
        ks.setString(name, value, null);

        final SimpleKeyStore ks2 = ks;
        keyStoreExec.submit(() -> {
            try {
                synchronized (ks2) {
                    ks2.flush();
                }
            } catch (InterruptedException e) {
            } catch (Exception e) {
                Log.e(getClass(), e);
            }
        });

    }


    public void rememberLogin(String login) {
        setKeyStoreEntry("login", login);
    }

    public String getRememberedLogin() {
        return getKeyStoreEntry("login");
    }

    public void rememberPassword(String password) {
        setKeyStoreEntry("passwd", password);
    }

    public String getRememberedPassword() {
        return getKeyStoreEntry("passwd");
    }

    public void clearPassword() {
        // Stores null under the password key, so getRememberedPassword then returns null.
        setKeyStoreEntry("passwd", null);
    }

    private String encrypt(String stuff) {
        try {
            // The string's UTF-8 bytes are xored with SECURE_KEY and then Base64 encoded with
            // flags 26; decrypt applies the same steps in reverse.
            return Base64.encodeToString(xor(stuff.getBytes("UTF-8"), SECURE_KEY),
                    26);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private String decrypt(String stuff) {
        try {
            return new String(xor(
                            Base64.decode(stuff, 26),
                            SECURE_KEY),
                    "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Simple XOR encryption and decryption function Careful! This function is not cryptographically
     * secure!
     *
     * @param input  the source byte array
     * @param secret the secret key
     * @return the en/decrypted byte array
     */
    private static byte[] xor(final byte[] input, final byte[] secret) {
        // Output is always as long as the input, so an empty input gives an empty array once the
        // key check passes.
        final byte[] output = new byte[input.length];
        if (secret.length == 0) {
            throw new IllegalArgumentException("empty security key");
        }
        int spos = 0;
        // The key repeats over the input: with 5 input bytes and a 3-byte key, the key indexes
        // used are 0, 1, 2, 0, 1.
        for (int pos = 0; pos < input.length; ++pos) {
            output[pos] = (byte) (input[pos] ^ secret[spos]);
            spos += 1;
            if (spos >= secret.length) {
                spos = 0;
            }
        }
        return output;
    }

    public void commit() {
        // Saves on the GCD queue named "cart save"; locking the CartManager keeps this from
        // running at the same time as commitNow or another commit, and failures reach the
        // ExceptionCallback.
        GCD.submit("cart save", new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                synchronized (getCartmanager()) {
                    getCartmanager().getCart().commit();
                }
                return null;
            }
        }).addCallback(new ExceptionCallback());
    }

    /**
     * The same save as commit, but on the caller's thread; an exception is passed to the
     * ExceptionCallback instead of being thrown.
     */
    public void commitNow() {
        ExceptionCallback eh = new ExceptionCallback();
        try {
            synchronized (getCartmanager()) {
                getCartmanager().getCart().commit();
            }
            eh.onSuccess(null);
        } catch (Exception e) {
            eh.onFailure(e);
        }
    }


    public void clear() {
        // Orders are removed straight from the cart's list; the coupon data and cart reset are
        // skipped when the configuration keeps the voucher.
        mCartmanager.getCart().getOrders().clear();
        if (!mCfg.isAlwaysKeepVoucher()) {
            mCartmanager.resetCart();
            // getProperties wraps the cart's own property object in a new CEWECartProperties, so
            // this change reaches the cart itself.
            this.getProperties().setCouponData(null);
        }

        commit();
    }

    public void clearAllProperties() {
        clear();
        // clear has already scheduled one save; the property wipe and the removed login and
        // password are saved by the commit at the end.
        getProperties().getProperties().clear();
        setKeyStoreEntry("login", null);
        setKeyStoreEntry("passwd", null);
        commit();
    }

    public CartManager getCartmanager() {
        return mCartmanager;
    }

    public ListenableFuture<Bitmap> getPaymentLogo(final Context context, final PaymentMethod pm,
                                                   final CreditCard cc, final OnlineTransferMethod otm) {
        return GCD.submit("get payment logo", new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                // h is 32 and w is 64, so the bitmap is 128 by 64 pixels and is filled with red.
                final int h = 64 / 2;
                final int w = 128 / 2;
                Bitmap bm = Bitmap.createBitmap(2 * w, 2 * h,
                        Bitmap.Config.ARGB_8888);
                bm.eraseColor(Color.RED);
                return bm;
            }

            private void setPaintTextSize(Paint p, int textSize, String strPaymethod, Bitmap bm) {
                p.setTextSize(textSize);
                float textsize = p.measureText(strPaymethod);
                // The text may use the bitmap width minus 80, so 48 for a width of 128; the size
                // drops by one until the text fits or falls below 4.
                int spaceWidth = bm.getWidth() - 40 * 2;

                while (textsize > spaceWidth) {
                    textSize--;
                    p.setTextSize(textSize);
                    textsize = p.measureText(strPaymethod);
                    if (textSize < 4)
                        break;
                }

            }
        });
    }


}
