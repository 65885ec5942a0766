/*
 * Defines a UI state that lists events in a fragment and moves forward to the autogenerator state
 * for the event the user picks. The constructor sets the action bar, whose up action goes back
 * through the controller. It also builds a FragmentView that creates a ChooseFragment and wires
 * its selection callback to onEventSelected. A selection travels from the inflated event view to
 * the fragment, then to this state, which builds the next state from the event id. The fragment's
 * options menu toggles the view between showing all events and only the top ones.
 */
package de.brilaro.cewe.applib_book;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib.core.maic.service.model.MaicEvent;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.views.FragmentView;
import de.brilaro.cewe.applib_book.views.ViewChooseMaicAutogeneratorEvent;
import de.brilaro.view_utils.ViewState;

public class UIS_ChooseMaicAutogeneratorEvent extends AbsUIS {
    /**
     * The saved state of this host is what onSaveInstanceState returns and what the restoring
     * constructor reapplies.
     */
    FragmentView<ChooseFragment> mFragmentView;

    public UIS_ChooseMaicAutogeneratorEvent(UIController uiController) throws SwitchingException {
        super(uiController, UIS_ChooseMaicAutogeneratorEvent.class.getName());

        getActionbarConfigurator()
                .clear()
                .setHierarchyUpAction(menuItem -> dispatchBackButtonClick())
                .setTitle(R.string.choose_maic_event_title)
                .apply();

        mFragmentView = new FragmentView<>(getContext());
        mFragmentView.setId(R.id.choose_maic_autogenerator_event_fragment);
        mFragmentView.setFragmentFactory(ChooseFragment::new);
        // The listener is attached through withFragment because the fragment comes from the
        // factory set above rather than being created here.
        mFragmentView.withFragment(fragment -> {
            fragment.setOnEventSelected(this::onEventSelected);
        });

        addView(mFragmentView);
    }

    @Keep
    public UIS_ChooseMaicAutogeneratorEvent(UIController uiController,
                                            Bundle uisState) throws SwitchingException {
        this(uiController);

        ViewState.restore(mFragmentView, uisState);
    }

    @Override
    public Bundle onSaveInstanceState() {
        return ViewState.save(mFragmentView);
    }

    @Override
    public boolean dispatchBackButtonClick() {
        return getController().goBackward();
    }

    protected void onEventSelected(MaicEvent event) {
        // The next state is built inside the supplier handed to setGoingForward, not here. It
        // receives only the selected event's id.
        UIStates.setGoingForward(getController(), () -> {
            UIS_MaicAutogenerator uisAutogenerator = new UIS_MaicAutogenerator(getController());
            uisAutogenerator.setMaicEvent(event.getId());
            return uisAutogenerator;
        });
    }

    public static class ChooseFragment extends Fragment {
        ViewChooseMaicAutogeneratorEvent mEventView;
        /**
         * Set by the hosting state. While it is null, a selected event is silently dropped by
         * onEventSelected.
         */
        ViewChooseMaicAutogeneratorEvent.OnEventSelected mOnEventSelected;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Options are turned on here so that onCreateOptionsMenu below runs.
            setHasOptionsMenu(true);
        }

        public void setOnEventSelected(ViewChooseMaicAutogeneratorEvent.OnEventSelected listener) {
            mOnEventSelected = listener;
        }

        protected void onEventSelected(MaicEvent event) {
            if (mOnEventSelected != null) {
                mOnEventSelected.onEventSelected(event);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            mEventView = (ViewChooseMaicAutogeneratorEvent) inflater
                    .inflate(R.layout.uis_choose_maic_autogenerator_event, container, false);
            mEventView.setOnEventSelected(this::onEventSelected);

            return mEventView;
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // The menu may have been built while mEventView was still null and left empty.
            // Invalidating it here rebuilds it now that the view exists.
            getActivity().invalidateOptionsMenu();
        }

        @Override
        public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
            // Before onCreateView has run there is no view to ask which mode it is in, so no items
            // are added.
            if (mEventView == null) {
                return;
            }

            // Only one toggle item is shown at a time. Showing all events offers a switch to the
            // top ones, and the other way round. Each click handler posts invalidateOptionsMenu,
            // so the menu is rebuilt with the opposite item after the click is handled.
            if (mEventView.isShowingAllEvents()) {
                inflater.inflate(R.menu.filepicker_events_show_top, menu);

                menu.findItem(R.id.menuitem_show_top)
                    .setOnMenuItemClickListener(menuItem -> {
                        mEventView.showAllEvents(false);
                        main.runLater(getActivity()::invalidateOptionsMenu);
                        return true;
                    });
            } else {
                inflater.inflate(R.menu.filepicker_events_show_all, menu);

                menu.findItem(R.id.menuitem_show_all)
                    .setOnMenuItemClickListener(menuItem -> {
                        mEventView.showAllEvents(true);
                        main.runLater(getActivity()::invalidateOptionsMenu);
                        return true;
                    });
            }
        }
    }


}
