/*
 * Shows one file source as a navigable picker page, built only after the hosting navigation frame
 * supplies the file selection. setSource stores the source and queues picker construction on
 * mSelectionLoaded, which setNavigation signals once it has read the selection from an
 * IFileSelectionFrame. Each picker location change refreshes the title and the select/deselect-all
 * menu items, then signals mPickerLoaded. Attaching and detaching the view queue
 * selection-listener registration and release on that signal. Saved state holds the source id, the
 * picker view state and the menu, and restoring rebuilds the page through setSource.
 */
package de.brilaro.cewe.applib.core.ui.views.filepicker;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.filepicker.IFilePicker;
import de.brilaro.android.fileselection.IFileSelection;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.android.views.ViewVideo;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.core.concurrent.ConditionalValue;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.TriggerCondition;
import de.brilaro.view_navigation.INavigatingContent;
import de.brilaro.view_navigation.INavigation;
import de.brilaro.view_navigation.NavigableFrame;
import de.brilaro.view_utils.ViewState;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;

public class ViewISource extends ConstraintLayout implements INavigatingContent, AllSourcesAdapter.ICustomSourceView {

    @Nullable
    private INavigation                            mNav;
    private MenuManager.MenuParams                 mMenu;
    private ViewFilePickerExperience               mView;
    private ViewThreads                            mViewThread;
    private IFilePicker                            mPicker;
    private LoadingFrame                           mFrame;
    private IFileSelection                         mSelection;
    /**
     * Signalled once setNavigation has set mSelection. Work queued with then() builds views, so it
     * runs on the UI thread.
     */
    private TriggerCondition                       mSelectionLoaded = new TriggerCondition(main::runNow);
    /**
     * Signalled on every picker location change. Work queued with then() is handed to
     * Forked.forkRun rather than the UI thread.
     */
    private TriggerCondition                       mPickerLoaded = new TriggerCondition(runnable -> Forked.forkRun(runnable));
    /**
     * Set by setSource. defaultTitle reads it with get(), which declares InterruptedException, and
     * goUp reads it uninterruptibly.
     */
    private ConditionalValue<ISourceManager.ISource> mSource     = new ConditionalValue<>();
    /**
     * Kept here as a strong reference because the selection only receives a WeakReference to it.
     */
    private IFileSelection.SelectionChangeListener mSelectionListener;

    public ViewISource(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ViewISource(final Context context) {
        this(context, null);
    }

    public ViewISource(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Returns this so callers can create and configure the view in one expression. A null
     * viewState makes the picker load its start location, while a non-null one restores the saved
     * picker view instead. Nothing is built until setNavigation signals mSelectionLoaded.
     */
    public ViewISource setSource(final ISourceManager.ISource source, final Bundle viewState) {

        mSource.set(source);

        mSelectionLoaded.then(() -> {
            mView = new ViewFilePickerExperience(getContext(), null, 0, mSelection);
            mView.setId(R.id.filepicker_tag);
            mView.withPicker(picker -> {
                picker.registerOnChangeLocNameListener(note -> {
                    // Once the picker can no longer go up, the page leaves itself through the
                    // navigation instead of showing a location above the source's top.
                    if (!picker.canGoUp() && getNavigation() != null) {
                        getNavigation().backToLast();
                    }
                });

                picker.registerOnLongPressListener(new IFilePicker.OnLongPressListener() {
                    @Override
                    public void onHasLongPressed(final ISourceManager.ISource src,
                                                 final DTO values,
                                                 final View preview) {

                        // frameIndex stays -1 for images and carries the current frame for videos.
                        // The overlay opens only for image or video previews whose values expose a
                        // DTId.
                        final boolean isVideo = preview instanceof ViewVideo;
                        final int frameIndex = isVideo ? ((ViewVideo)preview).getCurrentFrameIndex() : -1;
                        if (preview instanceof ViewImage2 || isVideo) {
                            if (values != null && values.getAbstraction(DTId.class).isOk()) {
                                new ExpandImageOverlay(getContext()).show(preview, values.get(DTId.class).get(), frameIndex);
                            }
                        }
                    }

                    @Override
                    public void onUpAfterLongPress(final ISourceManager.ISource src,
                                                   final DTO values,
                                                   final View preview) {
                    }
                });

                // mPicker stays null until this point, so goUp and updateTitle treat the picker as
                // absent before then.
                mPicker = picker;

                picker.registerOnHasFilesChangedListener(this::showSelectDeselectAll);

                //changes the name of the title:
                picker.registerOnChangeIdListener((source1, newLocation) -> {
                    updateTitle();
                    showSelectDeselectAll(mPicker.currentLocationHasFiles());
                    // Signalled after the title and menu are refreshed, which releases the
                    // listener work queued in onAttachedToWindow and onDetachedFromWindow.
                    mPickerLoaded.signal();
                });

                final Id initialId = mInitialId;
                final Optional<ISourceManager.ISource> iSourceOptional;
                final Result<Id, DSErr> parentResult;
                final IFilePicker.LocationSettings locationSettins;
                // mInitialId is used only when its data source maps to this same source and its
                // parent can be resolved. The picker then opens in that parent and is also given
                // initialId. An id from another source, or one whose parent lookup fails, falls
                // through to the root directory.
                if (initialId != null
                        && (iSourceOptional = SourceManager.get().guessSourceByDataSourceId(initialId.getDataSourceId())).isPresent()
                        && iSourceOptional.get().getId().equals(source.getId())
                        && (parentResult = DS.getParent(SourceManager.getDSP(), initialId)).isOk()) {

                    locationSettins = new IFilePicker.LocationSettings(source.getId(), parentResult.get(), initialId, source.getRootDirectory());

                } else {
                    locationSettins = null;
                }

                // The fallback opens the source's root directory and passes no initial id.
                final IFilePicker.LocationSettings locSettings;
                if (locationSettins == null) {
                    locSettings = new IFilePicker.LocationSettings(source.getId(), source.getRootDirectory(), null, source.getRootDirectory());
                } else {
                    locSettings = locationSettins;
                }

                if (viewState != null) {
                    ViewState.restore(mView, viewState);
                } else {
                    picker.load(locSettings);
                }
            });
            // Replaces the loading view that init showed.
            mFrame.switchToView(mView, null);
        });
        return this;
    }

    /**
     * Both items are shown only when the current location has files and the navigation allows
     * unlimited multi-selection. The menu is then rebuilt.
     */
    private void showSelectDeselectAll(boolean visible) {
        mMenu.setItemVisibility(R.id.action_select_all, visible && isMenuVisible());
        mMenu.setItemVisibility(R.id.action_deselect_all, visible && isMenuVisible());
        MenuManager.updateMenu(getContext(), mMenu);
    }

    /**
     * The layout starts on its loading view and keeps it until setSource's queued work runs. The
     * select/deselect-all items start hidden.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.fileselection_layout, this);
        setId(R.id.view_i_source);
        mViewThread = new ViewThreads(this);
        mFrame = findViewById(R.id.fileselection_loadingframe);
        mFrame.switchToLoadingView();

        mMenu = new MenuManager.MenuParams(R.menu.filepicker_select_deselect_all)
                .addMenuItemListener(R.id.action_select_all, item -> {
                    mView.withPicker(IFilePicker::selectAllInCurrentLocation);
                    return true;
                })
                .addMenuItemListener(R.id.action_deselect_all, item -> {
                    mView.withPicker(IFilePicker::deselectAllInCurrentLocation);
                    return true;
                });

        MenuManager.createAndAddAttachStateListener(this, mMenu);

        showSelectDeselectAll(false);
    }

    /**
     * Returns false when there is no picker yet, when the picker already stands at the source's
     * root directory, or when it cannot go up. It returns true only when it has moved the picker
     * up.
     */
    public boolean goUp() {
        final IFilePicker picker = mPicker;
        if (picker == null) {
            return false;
        }

        final Optional<Id> locOpt = picker.getCurrentLocation();
        // Reading mSource without waiting does not block here, because mPicker is non-null only
        // after setSource has set it.
        if (locOpt.isPresent() && mSource.getUninterruptibly().getRootDirectory().equals(locOpt.get())) {
            return false;
        }

        if (mPicker.canGoUp()) {
            mPicker.goUp();
            return true;
        } else {
            return false;
        }

    }

    public INavigation getNavigation() {
        final INavigation nav = mNav;
        if (nav != null) {
            return nav;
        }
        // Without an explicitly set navigation, the navigation is looked up from the view
        // hierarchy.
        return NavigableFrame.findNavigation(this);
    }

    private boolean isMenuVisible() {
        final INavigation nav = getNavigation();
        if (nav instanceof IFileSelectionFrame) {
            final IFileSelectionFrame fsN = (IFileSelectionFrame)nav;
            // A maximum below 1 counts as unlimited. For example, a maximum of 0 with
            // multi-selection returns true, while a maximum of 5 returns false.
            if (fsN.isMultiselectionAllowed() && fsN.getMaxFilesAllowed() < 1) { //infinite
                return true;
            }
        }
        return false;
    }

    @Override
    public void setNavigation(@Nullable final INavigation nav) {
        mNav = nav;
        // Only an IFileSelectionFrame supplies a selection. With any other navigation,
        // mSelectionLoaded is never signalled and the picker is never built.
        if (nav instanceof IFileSelectionFrame) {
            IFileSelectionFrame frame = (IFileSelectionFrame)nav;
            mSelection = frame.getFileSelectionProvider().getCurrentFileSelection();
            mSelectionLoaded.signal();
            updateTitle();
        }
    }

    private void updateTitle() {
        // Falls back to the source name when there is no picker, no current location or no
        // selected file. Otherwise it shows the plural count string, for example 3 selected files
        // giving the count-3 quantity string.
        mViewThread.forkIgnoreInterrupt(() -> {
            final IFilePicker picker = mPicker;
            if (picker == null) {
                defaultTitle();
                return;
            }

            final Optional<Id> optional = picker.getCurrentLocation();
            if (optional.isEmpty()) {
                defaultTitle();
                return;
            }

            final Set<Id> selectedFiles = mPicker.getSelection().getSelectedFiles();
            final int selectedCount = selectedFiles.size();
            if (selectedCount == 0) {
                defaultTitle();
                return;
            }

            ((IFileSelectionFrame)mNav).setRequestedTitle(getContext().getResources().getQuantityString(
                    R.plurals.maic_reduction_current_empty_pages_photos,
                    selectedCount,
                    selectedCount), false);
        });
    }

    /**
     * Casts mNav to IFileSelectionFrame like updateTitle does, so it relies on setNavigation
     * having stored such a frame.
     */
    private void defaultTitle() throws InterruptedException {
        final ISourceManager.ISource source = mSource.get();
        ((IFileSelectionFrame)mNav).setRequestedTitle(
                getContext().getResources().getString(source.getResIdName()),
                false);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Bundle b = new Bundle();
        b.putParcelable("superstate", super.onSaveInstanceState());

        // The source id is written only once setSource has run, so restoring an earlier save looks
        // up a null id.
        if (mSource.isSet()) {
            b.putString("source_id", mSource.getUninterruptibly().getId());
        }

        final ViewFilePickerExperience view = mView;
        if (view != null) {
            b.putBundle("pickerState", ViewState.save(view));
        }

        // The menu state travels in the same bundle and is read back in onRestoreInstanceState.
        mMenu.store(b);

        return b;
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        // Expects the Bundle produced by onSaveInstanceState and casts to it without a check.
        final Bundle b = (Bundle)state;
        super.onRestoreInstanceState(b.getParcelable("superstate"));

        mMenu.restore(b);

        final Optional<ISourceManager.ISource> optSrc = SourceManager.get().getSourceBySourceId(b.getString("source_id"));
        if (!optSrc.isPresent()) {
            // An unknown source goes back one navigation step. It throws instead only when there
            // is no navigation or its backstack is empty.
            if (getNavigation() == null || getNavigation().backstack().nodes().isEmpty()) {
                throw new RuntimeException("Could not reopen source.");
            }

            getNavigation().backToLast();
            return;
        }
        // The saved picker bundle makes setSource restore the picker view rather than load a
        // location.
        setSource(optSrc.get(), b.getBundle("pickerState"));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registration waits until the picker has reported a location, because mPicker is
        // dereferenced inside.
        mPickerLoaded.then(() -> {
            mSelectionListener = new IFileSelection.SelectionChangeListener() {
                @Override
                public void onFilesSelected(final IFileSelection selection, final List<Id> files) {
                    ViewISource.this.updateTitle();
                }

                @Override
                public void onFilesDeselected(final IFileSelection selection, final List<Id> files) {
                    ViewISource.this.updateTitle();
                }
            };
            // Every selection or deselection refreshes the title.
            mPicker.getSelection().addSelectionListener(new WeakReference<>(mSelectionListener));
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // dropping the strong reference lets the weakly registered selection listener go away
        mPickerLoaded.then(() -> {
            mSelectionListener = null;
        });
    }

    @Nullable
    private Id mInitialId;

    /**
     * Takes effect only if called before setSource's queued picker work reads mInitialId.
     */
    @Override
    public void setInitialId(final Id id) {
        mInitialId = id;
    }
}
