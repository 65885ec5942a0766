/*
 * Wraps the generic photo selection step for an event box and keeps the parent's state nested
 * under "superstate". It tracks, as a pair, the order in which the photos were picked; the pair is
 * updated on every selection change and saved beside the parent state. Continuing hands the
 * article id and this ordered pair to UIS_EventBoxAssistDesign.
 */
package de.brilaro.applib.eventbox.ui;

import android.content.Context;
import android.os.Bundle;

import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsParcelableArgsUISKt;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS_Photoselection;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;
import de.brilaro.cewe.applib.eventbox.R;
import de.brilaro.core.lang.Pair;

import java.util.List;

import std.datasource.abstractions.dao.Id;

public class UIS_EventBoxAssistPhotoselection  extends AbsUIS_Photoselection {

    private Pair<Id, Id> mSelectedPair;

    /**
     * The parent's bundle is nested under "superstate"; the pair keys are absent here, so a new
     * step starts with an empty pair.
     */
    public static Bundle createBundle(Context context, int article) {
        Bundle result = new Bundle();
        result.putBundle("superstate", AbsUIS_Photoselection.createBundle(article, 2, 2,
                context.getString(R.string.button_next),
                context.getString(R.string.eventbox_photoselection_to_design_chooser)));

        return result;
    }



    /**
     * The same nested bundle goes to both the super constructor and restore; a bundle without
     * "first" and "second" yields null ids.
     */
    public UIS_EventBoxAssistPhotoselection(UIController controller, Bundle savedState) throws SwitchingException {
        super(controller, savedState.getBundle("superstate"));
        restore(savedState.getBundle("superstate"));
        mSelectedPair = new Pair<>((Id) savedState.getSerializable("first"), (Id) savedState.getSerializable("second"));
    }

    /**
     * Creates an empty pair on first use, so callers never get null.
     */
    private Pair<Id, Id> getPair(){
        if(mSelectedPair == null){
            mSelectedPair =  new Pair<>(null, null);
        }

        return mSelectedPair;
    }

    @Override
    public Bundle  onSaveInstanceState() {
        Bundle state = new Bundle();
        // The ordered pair is saved too, since the restored selection's callback does not tell
        // which photo was picked first.
        state.putBundle("superstate", super.onSaveInstanceState());
        state.putSerializable("first", getPair().getFirst());
        state.putSerializable("second", getPair().getSecond());

        return state;
    }


    @Override
    public void updateNextButton(ViewButtonNavigationBottomBar bar, int count) {

        // With no photo picked, the button offers to skip; otherwise it shows the count, so a
        // count of 2 gives the plural string for two photos.
        if (count == 0){
            mBottomBar.applyButtonNavigationStyle(R.style.ButtonNavigationStyle_Accented);

            mBottomBar.setNextButtonText(getContext().getString(R.string.button_skip));
            mBottomBar.setNextButtonSubText(getContext().getString(R.string.book_button_later));
        }else{
            mBottomBar.applyButtonNavigationStyle(R.style.ButtonNavigationStyle_CdMain);

            mBottomBar.setNextButtonText(getContext().getString(R.string.button_next));
            mBottomBar.setNextButtonSubText(
                    getContext().getResources().getQuantityString(R.plurals.book_title_x_photos, count, count));
        }
    }


    /**
     * Keeps the pick order independent of list order. Example: picking A gives (A, null); picking
     * B then gives [A, B] or [B, A], and either way A stays first, so the pair is (A, B). If
     * neither id equals the stored first, list order is used; sizes above two leave the pair as it
     * was.
     */
    @Override
    public void onNewSelection(List<Id> currentSelection, String photoThatWasTouched) {
        super.onNewSelection(currentSelection, photoThatWasTouched);

        Pair<Id, Id> selPair    =   getPair();

        if(currentSelection.size() == 0){
            selPair.setFirst(null);
            selPair.setSecond(null);
        }
        if(currentSelection.size() == 1){
            selPair.setFirst(currentSelection.get(0));
            selPair.setSecond(null);
        }
        if(currentSelection.size() == 2){
            if(currentSelection.get(0).equals(selPair.getFirst())){
                    selPair.setSecond(currentSelection.get(1));
            }else if(currentSelection.get(1).equals(selPair.getFirst())){
                selPair.setSecond(currentSelection.get(0));
            }else{
                selPair.setFirst    (currentSelection.get(0));
                selPair.setSecond   (currentSelection.get(1));
            }
        }
    }

    /**
     * The ordered pair is passed rather than selectedPhotos, so the photo picked first becomes the
     * cover in the design step.
     */
    @Override
    public void onContinueWithPhotos(List<Id> selectedPhotos) {

        UIStates.setGoing(
                UIStates.UIDirection.Forward,
                UIController.getInstance(getContext()),
                () ->    AbsParcelableArgsUISKt.withArgs(new UIS_EventBoxAssistDesign(UIController.getInstance(getContext())),
                        UIS_EventBoxAssistDesign.createBundle(getArticleId(), getPair()))
                );

    }
}
