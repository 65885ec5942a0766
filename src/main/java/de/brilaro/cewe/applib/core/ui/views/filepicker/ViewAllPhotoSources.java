/*
 * A vertical RecyclerView that lists photo sources and handles a click on a source either by
 * navigating to a view or by starting a direct selection. init builds an AllSourcesAdapter inside
 * mThreads.switchThread, sets it on the list through main.runNow and then stores it in mAdapter
 * for withAdapter. Two menu param sets, a hint action and a settings action, are registered with
 * MenuManager by updateMenu on creation, on setNavigation and on attach, and are removed on
 * detach. The hint item is visible only for photobook size categories. Any settings dialog or hint
 * it opened is dismissed when the view detaches.
 */
package de.brilaro.cewe.applib.core.ui.views.filepicker;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.adapter_tools.RecyclerViewAdapter;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.dialog.popup.DefaultHintPopup;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib.core.ui.views.filepicker.selection.FileSelectionProviderBarControl;
import de.brilaro.cewe.applib.core.ui.views.filepicker.selection.ViewNewFileSelection;
import de.brilaro.cewe.applib.core.utils.AuthContextProvider;
import de.brilaro.cewe.applib.core.utils.SpacingItemDecoration;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.core.concurrent.TriggerValue;
import de.brilaro.view_navigation.INavigatingContent;
import de.brilaro.view_navigation.INavigation;
import de.brilaro.view_navigation.NavigableFrame;

import std.Function;

/**
 * Class ViewAllPhotoSources
 * <p>
 * this implements the selection of a PhotoSource
 */
public class ViewAllPhotoSources extends RecyclerView implements INavigatingContent, FileSelectionProviderBarControl {
    private ViewThreads mThreads;
    /**
     * Filled once at the end of init's switchThread block; withAdapter reads it.
     */
    private TriggerValue<AllSourcesAdapter> mAdapter = new TriggerValue<>();
    private MenuManager.MenuParams mMenu;

    /**
     * Hint menu params for hint menu actions.
     */
    private MenuManager.MenuParams mHintMenu;
    /**
     * Kept, together with mHint, so the detach listener can dismiss them.
     */
    private Dialog mSettingsDialog;
    private DefaultHintPopup mHint;

    @Override
    public boolean isBarVisible() {
        return false;
    }

    /**
     * Runs fn through a new ViewThreads for this view, ignoring interruption, and passes it the
     * adapter from mAdapter; fn's return value is discarded.
     */
    public void withAdapter(Function<Void, AllSourcesAdapter> fn) {
        new ViewThreads(this).switchThreadIgnoreInterrupt(() -> {
            fn.apply(mAdapter.get());
        });
    }

    public ViewAllPhotoSources(Context context) {
        super(context);
        init();
    }

    public ViewAllPhotoSources(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewAllPhotoSources(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ViewAllPhotoSources(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.mThreads = new ViewThreads(this);

        // setup layout and controls
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            // Used as a hook that runs for each item's layout params to set horizontal margins. In
            // landscape each side gets (1 - width fraction) / 2 of the list width: for example, a
            // fraction of 0.6 on a 1000 px list gives 0.2, so 200 px on each side. In portrait the
            // margins are reset to 0.
            @Override
            public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
                // center content or sources
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    TypedValue tv = new TypedValue();
                    // The integer resource is read as a float fraction of the list width.
                    getResources().getValue(R.integer.centered_content_width_large, tv, true);

                    float usableSpace = 1f - tv.getFloat();
                    float marginFraction = usableSpace / 2;

                    lp.setMarginStart(Math.round(getWidth() * marginFraction));
                    lp.setMarginEnd(Math.round(getWidth() * marginFraction));
                } else {
                    lp.setMarginStart(0);
                    lp.setMarginEnd(0);
                }
                // Always accepting the params keeps the margins set above in place.
                return true;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(layoutManager);
        // Lets items scroll through the padding area instead of being clipped at it.
        setClipToPadding(false);
        int padding = (int) getContext().getResources().getDimension(R.dimen.defaultPadding);
        // The dimension is truncated to whole pixels for the spacing between items.
        addItemDecoration(new SpacingItemDecoration(padding));

        mThreads.switchThread(() -> {

            AllSourcesAdapter allSourcesAdapter = new AllSourcesAdapter(getContext());
            // if a source has a view -> navigate forward; if not and we have a new selection as root
            // we try to select photos directly
            allSourcesAdapter.setOnViewClicked((source, v) -> {
                if (v != null) {
                    getNavigation().forwardTo(v);
                } else {
                    View view = source.getView(getContext());

                    if (view != null) {
                        getNavigation().forwardTo(view);
                    } else if (getNavigation() instanceof ViewNewFileSelection) {
                        source.startAlternativeSelection(getContext(), ((ViewNewFileSelection) getNavigation()).getFileSelectionProvider().getCurrentFileSelection(), getNavigation());
                    }

                }
            });

            main.runNow(() -> {

                // setAdapter touches the view hierarchy, so it runs through main.runNow.
                setAdapter(new RecyclerViewAdapter<>(allSourcesAdapter));


            });
            mAdapter.set(allSourcesAdapter);
        });

        // hint stuff
        // setup interaction for menu/hint
        mHintMenu = new MenuManager.MenuParams(R.menu.hint_action).addMenuItemListener(R.id.hintAction, menuItem -> {
            (mHint = getHint()).show();
            // Returning true marks the click as handled; each click builds a new hint and keeps it
            // in mHint for dismissal on detach.
            return true;
        });

        //user settings
        mMenu = new MenuManager.MenuParams(R.menu.settings_action).addMenuItemListener(R.id.action_config, menuItem -> {
            // The dialog is kept so it can be dismissed when the view detaches.
            mSettingsDialog = SourceManager.showSettingsDialog(new AuthContextProvider(getContext()), null);
            return true;
        });

        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Dismissing here keeps a dialog opened from this view from outliving it.
                if (mSettingsDialog != null) {
                    mSettingsDialog.dismiss();
                }
                // So would the hint that this view showed.
                if (mHint != null) {
                    mHint.dismiss();
                }
            }
        });

        // Registers both menus right away; the hint is not auto-shown here because the view is not
        // yet attached.
        updateMenu();
    }

    public INavigation getNavigation() {
        // The navigation is looked up in the view hierarchy on every call, so it reflects the
        // current parent.
        return NavigableFrame.findNavigation(this);
    }

    @Override
    public void setNavigation(INavigation embedding) {
        // The title is requested only from a ViewNewFileSelection; other navigations get no title.
        if (embedding instanceof ViewNewFileSelection) {
            ((ViewNewFileSelection) embedding).setRequestedTitle(getContext().getString(R.string.choose_source), true);
        }

        // The menu is recomputed because hasHint depends on the navigation.
        updateMenu();
    }

    /**
     * gives the {@link DefaultHintPopup} for this view
     *
     * @return the hint popup
     */
    protected DefaultHintPopup getHint() {
        // Subclasses can override this to supply a different popup; a new instance is built on
        // each call.
        return new SourceSelectionHintOverlay(getContext());
    }

    /**
     * True only when the navigation is an IFileSelectionFrame whose InfoAssistent has a category
     * that is a photobook size category; a null at any step gives false.
     */
    private boolean hasHint() {
        INavigation embedding = getNavigation();
        if (embedding instanceof IFileSelectionFrame) {
            IFileSelectionFrame parent = (IFileSelectionFrame) embedding;
            InfoAssistent assistent = parent.getInfoAssistent();
            if (assistent != null) {
                ArticleCategory category = assistent.getCategory();
                if (category != null) {
                    return ArticleCategory.isPhotobookSizeCategory(category);
                }
            }
        }

        return false;
    }

    private void updateMenu() {
        // The hint item's visibility must be set on the params before they are handed to
        // MenuManager.
        mHintMenu.setItemVisibility(R.id.hintAction, hasHint());
        MenuManager.updateMenu(getContext(), mHintMenu);
        MenuManager.updateMenu(getContext(), mMenu);

        // Auto-show runs only when attached; post defers it to the view's message queue, and each
        // call replaces mHint with a new popup.
        if (hasHint() && isAttachedToWindow()) {
            // show the hint deferred via post
            post(() -> (mHint = getHint()).showIfNeverSeen());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateMenu();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes both param sets so the host menu drops these items; onAttachedToWindow adds them
        // again through updateMenu.
        MenuManager.removeMenu(getContext(), mHintMenu);
        MenuManager.removeMenu(getContext(), mMenu);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The super state is nested under "superstate" with the hint menu params beside it;
        // onRestoreInstanceState reads the same keys.
        Bundle bundle = new Bundle();
        bundle.putParcelable("superstate", super.onSaveInstanceState());
        mHintMenu.store(bundle);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable savedstate) {
        // The cast assumes the state came from onSaveInstanceState above.
        Bundle bundle = (Bundle) savedstate;
        super.onRestoreInstanceState(bundle.getParcelable("superstate"));
        mHintMenu.restore(bundle);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // notifyDataSetChanged rebinds every item, so the margins set in checkLayoutParams follow
        // the new orientation.
        Adapter adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
