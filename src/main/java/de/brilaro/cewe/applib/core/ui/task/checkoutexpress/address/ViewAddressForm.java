/*
 * A form view that edits one address and saves it to the server. getFormAddress builds the form
 * and keeps an original address and a working copy. onSaveAlterations reads the form into the copy
 * and chooses to add, to report the unchanged original, or to update. Every result reaches the
 * IViewAddress listener as an id or null, so setListener must be called before saving.
 * mIsFullyLoaded is signalled once the form holds its data, and isFullyLoaded waits on it.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.address;

import android.content.Context;
import android.widget.LinearLayout;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.form.FormAddress;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.resources.provider.addresslayoutprovider.AddressType;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.enums.AddressEnums;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.core.concurrent.FutureManager;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.concurrent.SimpleCondition;

import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;

public class ViewAddressForm extends LinearLayout {
    private UIController mController;
    private Context mContext;
    protected FormAddress mForm;
    private Address mAddressOriginal;
    private Address mAddressNew;
    private boolean mAddAddress;
    private IViewAddress mListener;
    /**
     * Signalled once: after the form has been filled for an existing address, or at once for a new
     * one.
     */
    private SimpleCondition mIsFullyLoaded = new SimpleCondition();

    public ViewAddressForm(Context context) {
        super(context);
        mController = UIController.getInstance(context);
        mContext = context;
        int padding = UIProperties.GetPadding();
        setPadding(padding, padding, padding, padding);
    }

    /**
     * When editing, the original is the passed object, with its number set to 0 in place, and the
     * working copy is a clone. When adding, a blank address is the working copy and its clone is
     * the original. This must run before any save, because it creates mForm.
     */
    public LinearLayout getFormAddress(Address address, AddressType addressType) {
        LinearLayout mainLayout;
        if (address != null) {
            mAddressOriginal = address;
            mAddressOriginal.setNo(0);
            mAddressNew = address.clone();
            mAddAddress = false;
        } else {
            Address ad = new Address();
            mAddressOriginal = ad.clone();
            mAddressNew = ad;
            mAddAddress = true;
        }

        LayoutParams paramsWrap = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mainLayout = new LinearLayout(mContext);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        mForm = new FormAddress(getContext(), addressType);
        mainLayout.addView(mForm, paramsWrap);

        if (address != null) {
            // The form loads its layout asynchronously, so a background task waits for isLoaded,
            // and then the form is filled on the main thread before waiters are released.
            Task.create(Exec.inBackground(), () -> {
                mForm.isLoaded();
                return Result.none();
            }).whenDone(Exec.inMain(), r -> {
                mForm.setForm(address);
                mIsFullyLoaded.signal();
                return Result.none();
            });
        } else {
            // There is nothing to fill, so waiters are released immediately.
            mIsFullyLoaded.signal();
        }

        return mainLayout;
    }

    /**
     * Blocks the calling thread and ignores interrupts; callers run it in the background, as the
     * dialogs do.
     */
    public void isFullyLoaded() {
        mIsFullyLoaded.awaitUninterruptibly();
    }

    public String getFlatAddress() {
        return mForm.getFlatAddress();
    }

    /**
     * Saves the form: adds a new address or updates the existing one. The resulting id, or null, is given to the listener.
     */
    public void onSaveAlterations(AddressEnums.Type typeAddress) {
        // New address: it must validate before it is added. An existing address that is non-empty
        // and unchanged reports its original id without a server call. Otherwise the form must
        // validate before the update, with a cross-country confirmation first when the form
        // requires it. Invalid input reports null.
        mForm.getForm(mAddressNew);

        if (mAddAddress) {
            if (mForm.formValidates()) {
                addNewAddress(typeAddress);
            } else {
                mListener.onChangeAddress(null);
            }
        } else if (!mAddressNew.isEmpty() && mAddressNew.equals(mAddressOriginal)) {
            // no change -> no new address, therefore original address used!
            mListener.onChangeAddress(mAddressOriginal.getId());
        } else {
            if (mForm.formValidates()) {
                if (mForm.needsConfirmationDialog()) {
                    // Posted to the main thread; confirming runs the update, and the dismiss
                    // action reports null.
                    main.runLater(() -> {
                        DialogAddress.showEFTACrossCountryRegistrationDialog(getContext(), () -> {
                            changeAddressUser();
                        }, () -> {
                            mListener.onChangeAddress(null);
                        });
                    });
                } else {
                    changeAddressUser();
                }
            } else {
                mListener.onChangeAddress(null);
            }
        }
    }

    /**
     * Creating a single new user address on server.
     */
    private void addNewAddress(AddressEnums.Type typeAddress) {
        // Trusted when the form says so, otherwise Verified.
        AddressEnums.Status status = mForm.isTrusted() ? AddressEnums.Status.Trusted : AddressEnums.Status.Verified;

        CWMXTCIService cwmXtciService = mController.getCEWE().getModule(CWMXTCIService.class);
        DefaultFutureManager futureManager = DefaultFutureManager.getInstance(mContext);
        // On failure the listener first receives null. markOnException may mark the form and keep
        // a retry that repeats this add, and its result is returned as whether the failure was
        // intercepted.
        futureManager.prepare(cwmXtciService.getXTCI().addAddressAsync(mAddressNew, typeAddress, status)).
                setThrowableInterceptor(new FutureManager.FailedFutureInterceptor() {
                    @Override
                    public boolean intercept(ListenableFuture<?> listenableFuture, Throwable t) {
                        mListener.onChangeAddress(null);
                        if (mForm.markOnException(t.getCause(), () -> addNewAddress(typeAddress))) {
                            return true;
                        }
                        return false;
                    }
                }).attach().addCallback(
                new PostFutureCallback<Address>() {
                    @Override
                    protected void onCompleted(Address value) {
                        // Reports the id of the address the server returned.
                        mListener.onChangeAddress(value.getId());
                    }
                });
    }

    /**
     * Change of existing (user) address on server.
     */
    private void changeAddressUser() {
        // Reads the form again, because this can also run later from the confirmation dialog or
        // from a retry.
        mForm.getForm(mAddressNew);
        AddressEnums.Status status = mForm.isTrusted() ? AddressEnums.Status.Trusted : AddressEnums.Status.Verified;

        CWMXTCIService cwmXtciService = mController.getCEWE().getModule(CWMXTCIService.class);
        DefaultFutureManager futureManager = DefaultFutureManager.getInstance(mContext);
        // Updates the server record stored under the original address's id.
        futureManager.prepare(cwmXtciService.getXTCI().updateAddressAsync(mAddressOriginal.getId(), mAddressNew, status)).
                setThrowableInterceptor((future, t) -> {
                    mListener.onChangeAddress(null);
                    if (mForm.markOnException(t.getCause(), () -> changeAddressUser())) {
                        return true;
                    }
                    return false;
                }).attach().addCallback(
                new PostFutureCallback<Void>() {
                    @Override
                    protected void onCompleted(Void result) {
                        // The update returns no address, so the id is taken from the working copy,
                        // which was cloned from the original.
                        mListener.onChangeAddress(mAddressNew.getId());
                    }
                });
    }

    public void setListener(IViewAddress l) {
        mListener = l;
    }

    public interface IViewAddress {
        /**
         * Called with the resulting address id, or null on failure.
         */
        void onChangeAddress(Long id);
    }

}
