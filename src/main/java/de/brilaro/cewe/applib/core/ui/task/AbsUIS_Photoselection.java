package de.brilaro.cewe.applib.core.ui.task;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.core.ui.views.filepicker.AllSourcesAdapter;
import de.brilaro.cewe.applib.core.ui.views.filepicker.selection.ViewNewFileSelection;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;

import java.util.ArrayList;
import java.util.List;

import std.datasource.abstractions.dao.Id;

/**
 * Photo selection step of a product's assistant: the file selection over all sources above a bottom
 * bar whose button continues with the selected photos. The arguments ({@link #createBundle}) give the
 * article, the smallest and largest number of photos (-1: no limit) and the button's texts;
 * subclasses set up the selection, the button and what follows.
 */
public abstract class AbsUIS_Photoselection extends AbsUIS<UIController<?>, AbsActivityCewe<?>>
      implements AllSourcesAdapter.IChangeRunnable {

   private static final String KEY_ARTICLE = "article", KEY_MIN = "minPhotos", KEY_MAX = "maxPhotos",
         KEY_NEXT = "nextText", KEY_NEXT_SUB = "nextSubText", KEY_SELECTION = "selection";

   protected final ViewGroup mLayout;
   protected final ViewButtonNavigationBottomBar mBottomBar;
   protected final ViewNewFileSelection mViewFileSelection;
   private int mArticleId, mMinPhotos, mMaxPhotos;
   private List<Id> mSelection = new ArrayList<>();

   public static Bundle createBundle(int article, int minPhotos, int maxPhotos, String nextText, String nextSubText) {
      final Bundle b = new Bundle();
      b.putInt(KEY_ARTICLE, article);
      b.putInt(KEY_MIN, minPhotos);
      b.putInt(KEY_MAX, maxPhotos);
      b.putString(KEY_NEXT, nextText);
      b.putString(KEY_NEXT_SUB, nextSubText);
      return b;
   }

   public AbsUIS_Photoselection(UIController<?> controller, Bundle args) throws SwitchingException {
      super(controller, AbsUIS_Photoselection.class.getName());
      final View frame = ViewGroup.inflate(getContext(), R.layout.uis_frame_with_bottombar, null);
      addView(frame);
      mLayout = (ViewGroup) frame;
      mBottomBar = frame.findViewById(R.id.frame_bottom_bar);
      mViewFileSelection = new ViewNewFileSelection(getContext());
      restore(args);
      // after the subclass's constructor, which restores the fields its set-up reads (the calendar's months)
      frame.post(() -> configureFileSelection(mViewFileSelection));
      mViewFileSelection.setContentChangeListener(this::onContentChanged);
      mViewFileSelection.addOnSelectionChanged(this);
      mBottomBar.setNextButtonText(args.getString(KEY_NEXT, ""));
      mBottomBar.setNextButtonSubText(args.getString(KEY_NEXT_SUB, ""));
      mBottomBar.setNextButtonClickListener(v -> {
         if (mSelection.size() >= mMinPhotos) {
            onContinueWithPhotos(new ArrayList<>(mSelection));
         }
      });
      mBottomBar.setInfoClickListener((View.OnClickListener) v -> mViewFileSelection.goToSourceSelection());
      ((LoadingFrame) frame.findViewById(R.id.frame_content)).switchToView(mViewFileSelection, null);
      updateNextButton(mBottomBar, 0);
   }

   /** Takes the arguments of {@link #createBundle} (and a saved selection) over. */
   public void restore(Bundle bundle) {
      if (bundle == null) {
         return;
      }
      mArticleId = bundle.getInt(KEY_ARTICLE, mArticleId);
      mMinPhotos = bundle.getInt(KEY_MIN, mMinPhotos);
      mMaxPhotos = bundle.getInt(KEY_MAX, mMaxPhotos);
      final ArrayList<String> saved = bundle.getStringArrayList(KEY_SELECTION);
      if (saved != null && mViewFileSelection != null) {
         final List<Id> ids = new ArrayList<>();
         for (String id : saved) {
            final std.Optional<Id> parsed = Id.parse(id);
            if (parsed.isPresent()) {
               ids.add(parsed.get());
            }
         }
         // once the selection is set up (posted by the constructor before the view is attached)
         mViewFileSelection.post(() -> mViewFileSelection.getFileSelectionProvider().getCurrentFileSelection().select(ids));
      }
   }

   @Override
   public Bundle onSaveInstanceState() {
      final Bundle b = createBundle(mArticleId, mMinPhotos, mMaxPhotos, String.valueOf(mBottomBar.getNextButtonText()),
            String.valueOf(mBottomBar.getNextButtonSubText()));
      final ArrayList<String> ids = new ArrayList<>();
      for (Id id : mSelection) {
         ids.add(id.toJson());
      }
      b.putStringArrayList(KEY_SELECTION, ids);
      return b;
   }

   /** Sets the selection up: by default one bucket of at most the largest number of photos (0: no limit). */
   public void configureFileSelection(ViewNewFileSelection fileSelectionView) {
      fileSelectionView.setupFileSelection(Math.max(mMaxPhotos, 0));
   }

   /** Shows the bottom bar's button for the given number of selected photos. */
   public void updateNextButton(ViewButtonNavigationBottomBar bar, int count) {
      bar.setNextButtonEnabled(count >= mMinPhotos);
   }

   @Override
   public void onNewSelection(List<Id> currentSelection, String photoThatWasTouched) {
      mSelection = new ArrayList<>(currentSelection);
      updateNextButton(mBottomBar, mSelection.size());
   }

   /** Runs when the shown page of the selection changes. */
   public void onContentChanged(View contentView) {
      updateNextButton(mBottomBar, mSelection.size());
   }

   /** Continues with the selected photos (the button of the bottom bar). */
   public abstract void onContinueWithPhotos(List<Id> selectedPhotos);

   public int getArticleId() {
      return mArticleId;
   }

   @Override
   protected void goBackToPriorUIState() {
      // the selection goes back within its own pages first
      if (!mViewFileSelection.navigateBackwards()) {
         super.goBackToPriorUIState();
      }
   }
}
