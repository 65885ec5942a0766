package de.brilaro.cewe.applib.core.ui.views.filepicker;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.datasourceviewgetter.IDataSourceViewGetter;
import de.brilaro.android.datasourceviewgetter.ViewDirectory;
import de.brilaro.android.filepicker.FilePickerBuilder;
import de.brilaro.android.filepicker.FilePickerSettings;
import de.brilaro.android.filepicker.IFilePicker;
import de.brilaro.android.fileselection.IFileSelection;
import de.brilaro.android.sourcemanager.BmpInfoProvider_Err;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.utils.AuthContextProvider;
import de.brilaro.cewe.applib.core.utils.ServiceContainerFragment;
import de.brilaro.core.concurrent.TriggerCondition;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import std.Optional;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.Id;
import std.services.ServiceContainer;
import std.services.ServiceDSL;
import std.services.Services;

/**
 * ViewFilePickerExperience class that handles selection of pictures for products.
 */
public class ViewFilePickerExperience extends FrameLayout {
    // *********************************************************************************************
    // FIELDS
    // *********************************************************************************************

    /**
     * Asynchronus trigger condition to ensure setup.
     */
    protected TriggerCondition mSetup;

    /**
     * File picker file object.
     */
    protected IFilePicker mFilePicker;

    /**
     * Selection of files.
     */
    protected IFileSelection mSelection;

    /**
     * Runnable that is called when selection is changed.
     */
    protected Runnable mOnSelectionChanged;

    /**
     * Selection change listener.
     */
    private IFileSelection.SelectionChangeListener mSelectionListener;

    // *********************************************************************************************
    // CONSTRUCTOR
    // *********************************************************************************************

    /**
     * Constructor
     *
     * @param context      context
     * @param attrs        attibutes
     * @param defStyleAttr defStyleAttr
     * @param selection    selection
     */
    public ViewFilePickerExperience(final Context context,
            final AttributeSet attrs,
            final int defStyleAttr,
            IFileSelection selection) {
        super(context, attrs, defStyleAttr);
        // Work queued with then() runs on the main thread once the picker has been built.
        this.mSetup = new TriggerCondition(main::runNow);
        this.mSelection = selection;

        // The view is built only after the permissions service is running, so mFilePicker stays
        // null until mSetup is signaled.
        Services.runOnce(ServiceContainerFragment.fromContext(context), ServiceDSL.ifExport(ServicePermissions.class, ServiceContainer.ServiceStatus.Running), ServicePermissions.class, servicePermissions -> {
            initView(servicePermissions);
            mSetup.signal();
        });
    }

    /**
     * Constructor.
     *
     * @param context context
     */
    public ViewFilePickerExperience(final Context context) {
        this(context, null);
    }

    /**
     * Constructor.
     *
     * @param context context
     * @param attrs   attributeSet
     */
    public ViewFilePickerExperience(final Context context, final AttributeSet attrs) {
        // The selection is null here, so the picker is built without an external selection.
        this(context, attrs, 0, null);
    }

    /**
     * Init file picker view.
     *
     * @param servicePermissions permissions
     */
    private void initView(ServicePermissions servicePermissions) {
        AuthContextProvider authContextProvider = new AuthContextProvider(getContext());
        // initialize all picker settings
        mFilePicker = new FilePickerBuilder(authContextProvider, servicePermissions).setSelectionStartMode(IFilePicker.SelectionStartMode.SINGLE_CLICK).setViewTypeRoot(new FilePickerSettings.VTR_CenteredGrid.Builder().create()).setFileSelection(mSelection).setViewTypeFiles(new FilePickerSettings.VTF_ExperienceVert.Builder().setSorting(FilePickerSettings.Sorting.LastModifiedDescending).setScrollStartMode(FilePickerSettings.VTF_Scroll.ScrollStartMode.Beginning).setViewGetterListener(new IDataSourceViewGetter.OnViewCreatedListener<View, View, View, View, View>() {
            @Override
            public void onCreatedViewImage(View view, int index, Optional<DTO> page, boolean justMeasureSize) {
                ((ViewImage2) view).setSelectionCheckboxStyle(true);
            }

            @Override
            public void onReusingViewImage(View view, int index, Optional<DTO> page, boolean justMeasureSize) {
            }

            @Override
            public void onCreatedViewDirectory(View view, int index, DTO entry, boolean justMeasureSize) {
                // add additional top padding to directory views
                int paddingTop = getContext().getResources().getDimensionPixelSize(R.dimen.defaultPadding);
                ((ViewDirectory) view).setExtraPadding(0, paddingTop, 0, 0);
            }

            @Override
            public void onCreatedViewVideo(View view, int index, DTO entry, boolean justMeasureSize) {
            }

            @Override
            public void onCreatedViewLoadingPage(View view, boolean justMeasureSize) {
            }

            @Override
            public void onCreatedViewRegular(View view, int index, DTO entry, boolean justMeasureSize) {
            }
        }).create()).addBitmapInfoProvider(new BmpInfoProvider_Err(authContextProvider)).build();
        mFilePicker.setFilterMimeType(DTMimeType.MimeType.Filter.is(DTMimeType.MimeType.Image));
        // setLoadingDrawable and setLoadingTextColor use the older Resources getters that take no
        // theme.
        mFilePicker.setLoadingDrawable(getContext().getResources().getDrawable(R.drawable.default_structured_background));
        mFilePicker.setLoadingTextColor(getContext().getResources().getColor(R.color.fg_80));
        mFilePicker.setLoadingAlpha(0.7f);
        mSelectionListener = new IFileSelection.SelectionChangeListener() {
            @Override
            public void onFilesSelected(IFileSelection selection, List<Id> files) {
                onSelectionChanged();
            }

            @Override
            public void onFilesDeselected(IFileSelection selection, List<Id> files) {
                onSelectionChanged();
            }
        };
        // The listener is passed as a weak reference, so the field is what keeps it alive.
        // Removing the field would let it be collected.
        mFilePicker.getSelection().addSelectionListener(new WeakReference<>(mSelectionListener));

        // add file picker view
        addView(mFilePicker.getView());
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bnd = new Bundle();
        bnd.putParcelable("super", super.onSaveInstanceState());
        // Before setup there is no picker, so only the super state is saved.
        if (mSetup.isSignaled()) {
            Optional<IFilePicker.LocationSettings> settings = mFilePicker.getLocationSettings();
            if (settings.isPresent()) {
                bnd.putBundle("fp", settings.get().asBundle());
            }
        }
        return bnd;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bnd = (Bundle) state;
        super.onRestoreInstanceState(bnd.getParcelable("super"));
        // The restore is deferred until setup. When no location was saved, the picker is loaded
        // with null.
        mSetup.then(() -> {
            Bundle fBnd = bnd.getBundle("fp");
            if (fBnd != null) {
                mFilePicker.load(new IFilePicker.LocationSettings(fBnd));
            } else {
                mFilePicker.load(null);
            }
        });
    }

    /**
     * Sets current selection of images.
     *
     * @param images - Collection<Id> images
     */
    public void setSelection(final Collection<Id> images) {
        // The collection is read later, when setup completes, so changes the caller makes before
        // then are applied too.
        this.mSetup.then(() -> {
            // Clearing first makes the selection match the collection exactly instead of merging
            // with it.
            mFilePicker.getSelection().deselectAll();
            mFilePicker.getSelection().select(new ArrayList<>(images));
        });
    }

    /**
     * Getes selected images.
     *
     * @return Collection<Id> images
     */
    public Collection<Id> getSelection() {
        // Before setup this returns an empty list, not null.
        if (!this.mSetup.isSignaled()) {
            return new ArrayList<>();
        }
        return mFilePicker.getSelection().getSelectedFiles();
    }

    /**
     * Setter for selection listener.
     *
     * @param listener - new object when selection changed
     */
    public void setOnSelectionChanged(final Runnable listener) {
        this.mOnSelectionChanged = listener;
    }

    /**
     * Is called when selection changed.
     */
    protected void onSelectionChanged() {
        // The field is copied once so that a concurrent setOnSelectionChanged(null) cannot cause a
        // null call.
        Runnable onSelectionChanged = this.mOnSelectionChanged;
        if (onSelectionChanged != null) {
            onSelectionChanged.run();
        }
    }

    /**
     * Getter for file picker object.
     *
     * @return FilePicker file picker
     * @throws InterruptedException exception
     */
    public IFilePicker getFilePicker() throws InterruptedException {
        // await() blocks until setup, so calling it on the main thread could deadlock, because
        // setup finishes there.
        main.assertNotInMain();
        this.mSetup.await();
        return mFilePicker;
    }

    /**
     * Run code with file picker object.
     *
     * @param onFilePicker on picker object executable code
     */
    public void withPicker(final ViewFilePickerExperience.WithPicker onFilePicker) {
        // If setup has not run, the code is queued instead of dropped, and it runs on the main
        // thread.
        mSetup.then(() -> onFilePicker.withPicker(mFilePicker));
    }

    /**
     * Run code with file picker object and return value.
     *
     * @param <T>          return type
     * @param ifNot        type if not signaled
     * @param onFilePicker on picker object executable code
     * @return result
     */
    public <T> T ifPicker(final T ifNot, final ViewFilePickerExperience.IfPicker<T> onFilePicker) {
        // This never waits. Before setup it returns the fallback value without calling
        // onFilePicker.
        if (mSetup.isSignaled()) {
            return onFilePicker.withPicker(mFilePicker);
        }
        return ifNot;
    }

    /**
     * Interface withPicker.
     */
    public interface WithPicker {
        /**
         * withPicker method.
         *
         * @param picker file picker object
         */
        void withPicker(IFilePicker picker);
    }

    /**
     * If picker.
     *
     * @param <T> type
     */
    public interface IfPicker<T> {
        /**
         * with if picker.
         *
         * @param picker file picker object
         * @return T type
         */
        T withPicker(IFilePicker picker);
    }
}
