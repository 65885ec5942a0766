/*
 * First photobook assistant step: the user enters a project title, and the next button moves on to
 * style selection. Saved state is the InfoAssistent settings under the key "settings" plus the
 * title view's own state in the same Bundle. onSaveInstanceState writes that Bundle and the Bundle
 * constructor reads it back. Both the back button and goBack navigate backward through the
 * controller.
 */
package de.brilaro.cewe.applib_book.assistent.photobook;

import android.os.Bundle;
import android.view.View;

import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.utils.UtilBundle;
import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.assistent.ViewProjectTitle;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib_book.assistent.AbsUISAssistentPhotoworld;
import de.brilaro.view_utils.ViewState;

public class UIS_AssistentTitlePB extends AbsUISAssistentPhotoworld {

    private ViewProjectTitle mViewProjectTitle;

    public UIS_AssistentTitlePB(UIController controller, InfoAssistent settings) throws SwitchingException {
        super(controller, settings, false);
        // The background is set on the activity window's decor view, not only on this step's
        // content.
        mController.getActivity()
                .getWindow()
                .getDecorView()
                .setBackgroundResource(R.drawable.default_structured_background);
    }

    public UIS_AssistentTitlePB(UIController controller, Bundle savedState) throws SwitchingException {
        // The key "settings" must match the one onSaveInstanceState writes. View state is restored
        // into whatever mViewProjectTitle holds once the chained constructor returns.
        this(controller, UtilBundle.unmarshallFrom(savedState, "settings", InfoAssistent.class));
        ViewState.restore(mViewProjectTitle, savedState);
    }

    @Override
    public Bundle onSaveInstanceState() {
        final Bundle bundle = UtilBundle.marshallInto(null, "settings", getSettings());
        ViewState.save(mViewProjectTitle, bundle);
        return bundle;
    }

    @Override
    protected void createContentView() {
        setContentView(mViewProjectTitle = createAssistantTitleProject());
    }

    @Override
    protected void nextView(View clickedView) {
        // The view's getTitle value becomes the settings name and getProjectTitle the settings
        // title. createAssistantTitleProject later reads the settings title back to prefill the
        // view.
        final String title = mViewProjectTitle.getTitle();
        final String projTitle = mViewProjectTitle.getProjectTitle();
        mSettings.setTitle(projTitle);
        mSettings.setName(title);

        // The next step is built lazily by a supplier and receives this same, now updated,
        // settings object.
        setGoingForward(() -> new UIS_StyleSelectionPhotobook(getController(), mSettings));
    }

    @Override
    public boolean dispatchBackButtonClick() {
        mController.goBackward();
        return true;
    }

    @Override
    protected boolean goBack() {
        return dispatchBackButtonClick();
    }

    @Override
    protected int getResIdActionBar() {
        return R.string.as_timeline_title;
    }

    @Override
    protected boolean isPriceInformationVisible() {
        return false;
    }

    /**
     * Prefills the title only when settings carry one, and shows refinement options only for a
     * non-zero article id. The bottom bar's next button is wired to nextView, with labels leading
     * to the style step.
     */
    private ViewProjectTitle createAssistantTitleProject() {
        final ViewProjectTitlePB view = new ViewProjectTitlePB(getContext());
        final String hint = getRString(R.string.as_title_project_placeholder);
        if (mSettings != null && mSettings.getTitle() != null) {
            view.setTitle(mSettings.getTitle());
        }
        if (mSettings != null && mSettings.getIdArticle() != 0) {
            view.initRefinementView(mSettings);
        }
        view.setHintText(hint);
        view.getBottomBar()
                .setNextButtonClickListener(this::nextView);
        view.getBottomBar().setNextButtonText(getContext().getString(R.string.button_next));
        view.getBottomBar().setNextButtonSubText(getContext().getString(R.string.book_button_to_style));

        return view;
    }

    @Override
    public String getName() {
        return "assistent title";
    }

    @Override
    public int getTimelineProgress() {
        return 1;
    }
}
