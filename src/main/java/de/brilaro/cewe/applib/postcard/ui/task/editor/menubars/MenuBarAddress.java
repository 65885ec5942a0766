package de.brilaro.cewe.applib.postcard.ui.task.editor.menubars;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.cewe.applib.core.GlobalConfig;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.AbsMenuBar;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.postcard.R;
import de.brilaro.cewe.postcard.UtilPostcard;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.wdyppm.v1.Address;
import de.brilaro.cewe.wdyppm.v1.AreaHtmlWithAddress;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.enums.AddressEnums;
import de.brilaro.cewe.xtci.model.AddressCheckResponse;
import de.brilaro.cewe.xtci.model.AddressCheckResponseContent;
import de.brilaro.cewe.xtci.model.AddressError;
import de.brilaro.cewe.xtci.model.Addresses;
import de.brilaro.cewe.xtci.model.ErrorCode;
import de.brilaro.cewe.xtci.model.Head;
import de.brilaro.cewe.xtci.model.InnerElementString;
import de.brilaro.core.concurrent.FutureManager;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.log.Log;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Menu bar for an address area: opens a fullscreen address form and reports the accepted address,
 * with its status, to the listener.
 */
class MenuBarAddress extends AbsMenuBar<AreaHtmlWithAddress>
{
    // ####################################################################################################
    // ### member
    // ####################################################################################################
    private Dialog               mDlgAddress;
    private MenuBarAddressListener mListenerPostcardAddress;
    private ViewAddressPostcard    mContent;

    // ####################################################################################################
    // ### interface
    // ####################################################################################################
    public interface MenuBarAddressListener
    {
        void onAddAddress(Address adrPPM, Locale addrCountryLocale, AddressEnums.Status addressStatus);
    }


    // ####################################################################################################
    // ### consructor
    // ####################################################################################################
    public MenuBarAddress(UIS_Editor controller, CWProject<? extends ProjectDocument> cwprj)
    {
        super(controller, cwprj);

        setId(ViewGroup.generateViewId());

        addButton(R.drawable.icon_content_edit, R.string.dlg_edit_address).setOnClickListener(new View
                .OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                openAddressDialog();
            }
        });
    }

    /**
     * The dialog field is non-null exactly while the dialog is shown; the dismiss listener clears
     * it.
     */
    public boolean isAddressDialogOpen()
    {
        return mDlgAddress != null;
    }


    // ####################################################################################################
    // ### public
    // ####################################################################################################
    /**
     * Save any state which should reflect the current see of the app.
     *
     * @param savedInstanceState buffer for bundled fields
     * @return optional parcelable (may be null)
     */
    protected Parcelable saveState(Bundle savedInstanceState)
    {
        // Only an open dialog has a form to save; otherwise the given bundle is returned
        // unchanged.
        if (mContent != null) {
            return mContent.saveState(savedInstanceState);
        }

        return savedInstanceState;
    }

    /**
     * Restores a previously created state.
     *
     * @param savedState state created by {@link #saveState(Bundle)}
     */
    protected void restoreState(Parcelable savedState)
    {
        // A state arriving while no dialog is open is dropped.
        if (mContent != null) {
            mContent.restoreState(savedState);
        }
    }


    @Override
    protected void edit()
    {
        openAddressDialog();
    }

    // ####################################################################################################
    // ### private
    // ####################################################################################################
    private void openAddressDialog()
    {
        // Guards against opening a second dialog over the one already shown, since both the button
        // and edit() call this.
        if (mDlgAddress != null) {
            return;
        }

        final int sizePadding        = UIProperties.GetPadding();

        // create content
        LinearLayout layoutContent = new LinearLayout(getContext());
        layoutContent.setOrientation(LinearLayout.VERTICAL);
        layoutContent.setPadding(sizePadding,
                sizePadding,
                sizePadding,
                sizePadding);

        // create address content view
        ViewAddressPostcard viewAddressPostcard = new ViewAddressPostcard(getContext());
        viewAddressPostcard.setId(ViewGroup.generateViewId());
        // Kept so saveState and restoreState reach the form; cleared again when the dialog is
        // dismissed.
        mContent = viewAddressPostcard;

        // determine of an address exists to fill the view correctly
        final AreaHtmlWithAddress userArea       = mSelectedArea;
        final Address             addressExisted = userArea.getAddress();
        // A placeholder address is not copied in, so the user starts from an empty form.
        if (!userArea.isPlaceholderAddress())
        {
            // fill existing address
            viewAddressPostcard.setForm(addressExisted);
        }

        // add content
        layoutContent.addView(
                viewAddressPostcard,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

        // add button
        final Button buttonOk = (Button) LayoutInflater.from(getContext())
                                                       .inflate(de.brilaro.cewe.applib.core.R.layout.raised_button,
                                                                layoutContent,
                                                                false);
        buttonOk.setText(de.brilaro.cewe.applib.core.R.string.libcewe1_formtrustme_use_address);
        buttonOk.setPadding(0, UIProperties.GetMargin(), 0, UIProperties.GetMargin());

        LinearLayout.LayoutParams paramsButton =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsButton.setMargins(0, UIProperties.dipToPix(10), 0, 0);

        // add button ok for entering address to project
        layoutContent.addView(buttonOk, paramsButton);

        // add button ok click listener
        buttonOk.setOnClickListener(view -> onClickOkButton(viewAddressPostcard));

        // dialog title
        final String title = getResources().getString(R.string.adr_postcard_enter_address);

        // create dialog and show it, attach all listeners for dismiss, cancel...etc.
        mDlgAddress = UtilDialog.createFullscreenWrapped(mController.getContext(), layoutContent, title, 0.8f)
                                .setCustomActionBarOkButton(viewAddressPostcard
                                        .createActionBarOpenAddressBookButton())
                                .setNextButtonListener(
                                        dialog -> viewAddressPostcard.openAddressbook())
                                .setBackButtonListener(
                                        dialog -> {
                                            // Null check because the dismiss listener may already
                                            // have cleared the field.
                                            if (mDlgAddress != null) {
                                                mDlgAddress.dismiss();
                                            }
                                        })
                                .setOnDismissListener(
                                    (dialog, dismissedWithBackButton) -> {
                                        // Clearing both fields re-enables openAddressDialog and
                                        // stops state being saved from a closed form.
                                        mDlgAddress = null;
                                        mContent    = null;
                                })
                                .create()
                                .show();
    }


    private void printAddressPostcard(Address addressPPM)
    {
        Log.d(this.getClass(), "### Address on postcard >>>   street:" + addressPPM.getStreet() + ", citypart:"
                + addressPPM.getCityPart() + ", city:" + addressPPM.getCity() + ", zipcode:" +
                addressPPM.getZip() + ", country:" + addressPPM.getCountry()
                +", iso:"+ addressPPM.getIsoCountry() + ", province:" +addressPPM.getStateProvince()
                + ", layout:" + addressPPM.getLayout());
    }

    /**
     * Called again as the retry action after an address-check failure, so it must rebuild
     * everything from the current form contents.
     */
    private void onClickOkButton(ViewAddressPostcard viewAddressPostcard)
    {
        // throw out if address form is not valid (hints will appear on invalid field)
        if (!viewAddressPostcard.formValidates())
        {
            return;
        }

        // convert ppm address from form
        Address adrPPM = new Address();
        viewAddressPostcard.getForm(adrPPM);

        printAddressPostcard(adrPPM);

        // store if the delivery countries are one of them of which an XTCI AddressCheck is possible
        final boolean isAddressInKeyaccountCountries = viewAddressPostcard.isAddressInKeyaccountCountries();

        // if sending addresses to CEWEs xtci-server is disabled, the
        // address are always trusted. no extra processing is needed and the address information
        // are just stored in the project right now
        if (GlobalConfig.DISABLE_POSTCARD_ONLINE_ADDRESS_CHECK)
        {
            // With the online check disabled, every valid form is accepted as Trusted without any
            // network call.
            mDlgAddress.dismiss();

            // invoke listener
            if (mListenerPostcardAddress != null)
            {
                mListenerPostcardAddress.onAddAddress(
                        adrPPM,
                        viewAddressPostcard.getCurrentLocale(),
                        AddressEnums.Status.Trusted);
            }

            // don't continue, exit right here
            return;
        }

        // convert PPM address to xtci address
        // (separate structured form is filled in different fields)
        de.brilaro.cewe.xtci.model.Address adrXTCi = UtilPostcard.convertAddresses(adrPPM);

        // replace every null value with an empty string before sending it to XTCI
        adrXTCi.fillNullWithEmptyStrings();

        // send all address information to XTCI for verification, asynchronously
        DefaultFutureManager.getInstance(getContext()).prepare(mController.getCEWE()
                            .getModule(CWMXTCIService.class).getXTCI().checkAddressAsync(adrXTCi))
                            .setThrowableInterceptor(
                                    new FutureManager.FailedFutureInterceptor()
                                    {
                                        @Override
                                        public boolean intercept(ListenableFuture<?>
                                                                         voidListenableFuture, Throwable throwable)
                                        {
                                            // A failure that wraps an XTCIException as its cause
                                            // is unwrapped below, so both direct and wrapped
                                            // exceptions reach the form.
                                            if(throwable instanceof XTCIException)
                                            {
                                                XTCIException xtciException = (XTCIException) throwable;
                                                if(viewAddressPostcard.markOnException(xtciException,
                                                        () -> onClickOkButton(viewAddressPostcard)))
                                                {
                                                    // Returning true means the form handled the error;
                                                    // false leaves the throwable to the future manager's
                                                    // default handling.
                                                    return true;
                                                }
                                            }
                                            if((throwable.getCause() instanceof XTCIException))
                                            {
                                                XTCIException xtciException = (XTCIException) throwable.getCause();
                                                return viewAddressPostcard.markOnException(xtciException,
                                                        () -> onClickOkButton(viewAddressPostcard));
                                            }
                                            return false;
                                        }
                                    })
                .attach().addCallback(
                        new PostFutureCallback<AddressError>()
                        {
                            // The returned error object is read even on success; code 0 means
                            // verified.
                            @Override
                            protected void onCompleted(AddressError error)
                            {
                                // the dialog may have been closed while the check was running
                                if(mDlgAddress == null)
                                {
                                    return;
                                }

                                // if no error is returned, the address is successfully verified
                                if(error.getCode() == 0)
                                {
                                    // if the delivery country is one for which a AddressCheck was valid, the address
                                    // is verified, otherwise trusted
                                    final AddressEnums.Status status = isAddressInKeyaccountCountries
                                            ? AddressEnums.Status.Verified
                                            : AddressEnums.Status.Trusted;

                                    // close dialog
                                    mDlgAddress.dismiss();

                                    // call listener if available
                                    if(mListenerPostcardAddress != null)
                                    {
                                        mListenerPostcardAddress.onAddAddress(
                                                adrPPM,
                                                viewAddressPostcard.getCurrentLocale(),
                                                status);
                                    }
                                }
                                // if an error occurred but we still trust the user, take the address as trusted
                                else if(viewAddressPostcard.isTrusted())
                                {
                                    // The form's trust flag lets a failed check still be accepted,
                                    // but never as Verified.
                                    AddressEnums.Status status = AddressEnums.Status.Trusted;

                                    mDlgAddress.dismiss();

                                    if(mListenerPostcardAddress != null)
                                    {
                                        mListenerPostcardAddress.onAddAddress(adrPPM,
                                                viewAddressPostcard.getCurrentLocale(), status);
                                    }
                                }
                                // if an error occurred and still these are errors which are not allowed to trust
                                // 3 methods are used
                                else
                                {
                                    // 1:
                                    // adjust failed field and send it to the form
                                    // (otherwise all address fields of the form are remembered and returned to
                                    // the user but no hints and markings are done)
                                    AddressCheckResponse response = new AddressCheckResponse();
                                    response.setContent(new AddressCheckResponseContent());
                                    Addresses adrsXTCiResponse = new Addresses();
                                    response.getContent().setAddresses(adrsXTCiResponse);
                                    adrsXTCiResponse.setAddresses(new ArrayList<>());
                                    adrsXTCiResponse.getAddresses().add(new de.brilaro.cewe.xtci.model.Address());
                                    adrsXTCiResponse.getAddresses().get(0).setError(error);
                                    adrsXTCiResponse.getAddresses().get(0).getError().setStreets(
                                            error.getStreets());
                                    adrsXTCiResponse.getAddresses().get(0).getError().setCities(
                                            error.getCities());
                                    adrsXTCiResponse.getAddresses().get(0).getError().setZips(
                                            error.getZips());

                                    // 2:
                                    // add or adjust the postcard error code to give information what is happening
                                    response.setHead(new Head());
                                    // The error code is copied into the head so the form sees the
                                    // same code as a server-side failure; the text is left empty.
                                    response.getHead().setErrorcode(new ErrorCode(error.getCode()));
                                    response.getHead().setErrortext(new InnerElementString(""));

                                    // 3:
                                    // create a xtci exception, containing an address_check_response,
                                    // and let the form mark the detailed address errors
                                    XTCIException xtciException = new XTCIException(response, null);
                                    // The retry action resubmits the form with whatever the user
                                    // corrects.
                                    viewAddressPostcard.markOnException(xtciException,
                                            () -> onClickOkButton(viewAddressPostcard));
                                }
                            }
                        });
    }


    // ####################################################################################################
    // ### getter / setter
    // ####################################################################################################
    public void setListenerPostcardAddress(MenuBarAddressListener listenerAddressFromPostcard) {
        this.mListenerPostcardAddress = listenerAddressFromPostcard;
    }
}
