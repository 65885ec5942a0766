/*
 * Extends the generic menu bar controller with the postcard address menu bar and forwards its
 * confirmed address to a listener set by the owner. The constructor builds the address bar, adds
 * it to mAllViews, gives it the shared menu-bar listener, and turns each onAddAddress into
 * onSetAddress, adding the project's current document. Saving and restoring instance state are
 * delegated to the address bar. The class also supplies postcard video settings: the QR visibility
 * hint text and the transcoding limits.
 */
package de.brilaro.cewe.applib.postcard.ui.task.editor.menubars;

import android.os.Bundle;
import android.os.Parcelable;

import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.AbsMenuBar;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.MenuBarController;
import de.brilaro.cewe.applib.postcard.R;
import de.brilaro.cewe.postcard.ProjectDocumentPostcard;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.wdyppm.v1.Address;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.PropertiesVideo;
import de.brilaro.cewe.xtci.enums.AddressEnums;

import java.util.Locale;

/**
 * <h1>Controller class for all MenuBars of the Postcard Editor.</h1>
 */
public class MenuBarControllerPostcard extends MenuBarController {
    /**
     * Created once in the constructor and never reassigned; it is also handed to the base class
     * through getMenuBarForHtmlWithAddress.
     */
    private MenuBarAddress mMenuBarHtmlWithAddress;

    // ####################################################################################################
    // ### member
    // ####################################################################################################
    private ListenerOnSetAddress mListenerOnSetAddress;


    // ####################################################################################################
    // ### constructor
    // ####################################################################################################
    public MenuBarControllerPostcard(UIS_Editor controller,
                                     CWProject<ProjectDocumentPostcard> cwprj,
                                     ImageController cacheImageCEWE) {
        super(controller, cwprj, cacheImageCEWE);

        // initialize menues
        mMenuBarHtmlWithAddress = new MenuBarAddress(controller, cwprj);

        // add views to former created array
        mAllViews.add(mMenuBarHtmlWithAddress);

        // add MenuBarCallbackListener
        mMenuBarHtmlWithAddress.setListener(createMenuBarListener());

        // add /nested) MenuBarCallbackListener
        mMenuBarHtmlWithAddress.setListenerPostcardAddress(new MenuBarAddress.MenuBarAddressListener()
        {
            @Override
            public void onAddAddress(Address adrPPM, Locale addrCountryLocale, AddressEnums.Status addressStatus)
            {
                // The outer listener may still be unset, since it is only supplied through
                // setListenerOnSetAddress; an address confirmed before then is dropped.
                if(mListenerOnSetAddress != null)
                {
                    // The document is read from cwprj when the callback fires, not when the
                    // controller is built, so it is the model current at that moment.
                    mListenerOnSetAddress.onSetAddress(cwprj.getModel().get(), adrPPM,
                            addrCountryLocale, addressStatus);
                }
            }
        });

    }

    /**
     * True from the moment the address dialog is created until its dismiss listener clears the
     * reference.
     */
    public boolean isAddressDialogOpen()
    {
        return mMenuBarHtmlWithAddress.isAddressDialogOpen();
    }


    // ####################################################################################################
    // ### public
    // ####################################################################################################
    public Parcelable onSaveInstanceState(Bundle savedInstanceState) {
        // Returns the address form's state while the dialog content exists; otherwise the passed
        // bundle itself comes back unchanged.
        return mMenuBarHtmlWithAddress.saveState(savedInstanceState);
    }

    public void onRestoreInstanceState(Parcelable savedState) {
        // Has an effect only if the address dialog content currently exists; with no open dialog
        // the saved state is ignored.
        mMenuBarHtmlWithAddress.restoreState(savedState);
    }


    @Override
    protected String getVideoQRPublicDisclaimer() {
        return getContext().getString(R.string.assetloader_video_visibility_hint);
    }

    /**
     * Changes props in place: transcoding is switched on, a size limit is set, and a target
     * bitrate of 2048000 bits per second is set.
     */
    @Override
    public void configureTranscoding(PropertiesVideo props) {
        // transcode videos to a maximum quadratic size of 640
        props.setTranscode(true);
        props.setMaxQuadraticSize(640);

        // target video bitrate of about 2 Mbit/s
        props.setTargetBitrate(2048000);
    }


    // ####################################################################################################
    // ### protected
    // ####################################################################################################
    @Override
    protected AbsMenuBar getMenuBarForHtmlWithAddress() {
        return mMenuBarHtmlWithAddress;
    }


    // ####################################################################################################
    // ### getter / setter
    // ####################################################################################################
    public void setListenerOnSetAddress(ListenerOnSetAddress listenerOnSetAddress) {
        // May be replaced at any time; passing null stops address results from being forwarded.
        this.mListenerOnSetAddress = listenerOnSetAddress;
    }


    // ####################################################################################################
    // ### interface
    // ####################################################################################################
    public interface ListenerOnSetAddress {
        /**
         * addressStatus is Trusted when the online check is disabled or the form is trusted after
         * a failed check, and Verified when the check passes for a key-account country.
         */
        void onSetAddress(ProjectDocument projectdocPPM, Address adrPPM,
                          Locale addrCountryLocale, AddressEnums.Status addressStatus);
    }
}
