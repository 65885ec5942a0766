/*
 * Runs the poster editor screen. Each constructor builds a PosterEditor around the project data in
 * the background and blocks until it is ready; the engine controller created later shares that
 * same editor. The product configuration view offers size and paper choices, and each choice asks
 * the view configuration for the price of the article id derived from it. The project's article
 * only changes when the configuration is confirmed: layouts are kept if the page aspect ratio is
 * unchanged, and otherwise content positions are captured before the change and resized after it.
 * The screen also supplies single-group navigation, fixed padding, orientation from the measured
 * shape, and a move to the shopping cart once the project check succeeds.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.editor;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.brilaro.wdg.Scalar;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dnd.DnDContext;
import de.brilaro.android.core.ui.dnd.DnDViewLayer;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.core.ui.form.SpinnerWithHint;
import de.brilaro.cewe.applib.core.ui.form.TextViewWithHint;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.configuration.ViewConfiguration;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.HistoryAction;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.AbsBarController;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.applib.core.ui.views.DefaultSpinnerStyleArrayAdapter;
import de.brilaro.cewe.applib.core.utils.UtilArticles;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.cewefotowelt.ActivityCeweFotowelt;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.cwprjenginectrl.PrjEngineCtrlPoster;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.dndbars.poster.BarControllerPoster;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart.UtilWallArt;
import de.brilaro.cewe.poster.PosterEditor;
import de.brilaro.cewe.poster.ProjectDocumentPoster;
import de.brilaro.cewe.poster.migrations.MappingArticleIds_Oct2020;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticlePaper;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.poster.ConstructionManualPoster;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.xtci.EntityNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.LoggerFactory;

public class UIS_EditorPoster extends UIS_Editor<UIController, ActivityCeweFotowelt, ProjectDocumentPoster, PrjEngineCtrlPoster> {
   private       PosterEditor           mModelEditor;
   private       SpinnerWithHint        mSizesSpinner;
   private       SpinnerWithHint        mPapersSpinner;
   /**
    * Full set of papers the poster configuration can offer, in display order; the paper spinner
    * starts with all of them, and size changes narrow the list to the ones the chosen size has.
    */
   private final ArticlePaper[]         sortedPapers = {ArticlePaper.PPremiumGlossy, ArticlePaper.PPremiumMatt, ArticlePaper.PPremiumPerlmut, ArticlePaper.PSilkRaster, ArticlePaper.PFineArtMatt, ArticlePaper.PDigitalMatt};
   private       BarControllerPoster    mBarController;
   /**
    * Kept so the spinner listeners, undo/redo and release can reach it; stays null until
    * addSpecificsToConfigView has run, which is why the later users check for null.
    */
   private       ViewConfiguration      viewConfiguration;

   /**
    * Called after saved restoreState
    *
    * @param controller
    * @param savedInstanceState
    * @throws SwitchingException
    * @throws InterruptedException
    */
   public UIS_EditorPoster(UIController controller, Bundle savedInstanceState) throws SwitchingException, InterruptedException {
      super(controller, savedInstanceState);

      // getProjectData() already holds the document set up by the super constructor, so the editor
      // wraps that document together with the resource factory before the constructor returns.
      mModelEditor = doInitInBackgroundAndWait(() -> {
         CWMResources resources = controller.getCEWE().getModule(CWMResources.class);
         PosterEditor editor = PosterEditor.edit(resources.getFactory(), getProjectData());
         return editor;
      });
   }

   public UIS_EditorPoster(UIController controller, String productId, CWProject template, boolean useImageBox, View... blockedScreens) throws SwitchingException {
      super(controller, productId, template, useImageBox, blockedScreens);

      // Same editor setup as the restoring constructor, applied to the project the super
      // constructor created from the product id and template.
      mModelEditor = doInitInBackgroundAndWait(() -> {
         CWMResources resources = controller.getCEWE().getModule(CWMResources.class);
         PosterEditor editor = PosterEditor.edit(resources.getFactory(), getProjectData());
         return editor;
      });
   }

   @Override
   protected void addSpecificsToConfigView(final ViewConfiguration viewConfiguration) {
      this.viewConfiguration = viewConfiguration;
      int currentArtId = getProjectData().getArticleIdAsInt();
      final ArticleProvider p = mController.getCEWE().getModule(CWMResources.class).getFactory().getArticleProvider();
      viewConfiguration.setProductName(getContext().getString(R.string.pl_product_premium_poster));

      ArticleCategory selectedCategory = null;
      ArticlePaper selectedPaper = null;
      List<ArticleCategory> availableCategories = new ArrayList<>();
      List<ArticlePaper> availablePapers = new ArrayList<>();
      boolean hasMultiplePapers = false;
      try {
         // get to be expected config for new poster
         hasMultiplePapers = MappingArticleIds_Oct2020.getMapping().containsValue(currentArtId)
            || (UtilWallArt.hasNewPosterArticles(p) && p.getPaper(currentArtId) == ArticlePaper.PDigitalMatt);
         selectedPaper = p.getPaper(currentArtId);

         // Sizes are gathered from both the Poster and PosterNew categories, so a single list
         // covers old and new articles.
         availableCategories = UtilWallArt.getAvailablePosterSizes(p, true, ArticleCategory.Poster, ArticleCategory.PosterNew);
         // An article can belong to several categories; the loop keeps the last size category that
         // is not the generic Poster one, and leaves selectedCategory null if there is none.
         for (ArticleCategory cat : p.getArticleCategories(currentArtId)) {
            // skip the generic Poster category, keep the size category
            if (cat != ArticleCategory.Poster && ArticleCategory.isSizeCategory(cat)) {
               selectedCategory = cat;
            }
         }

         availablePapers.addAll(Arrays.asList(sortedPapers));
      } catch (EntityNotFoundException e) {
         LoggerFactory.getLogger(getClass()).warn("failed to retrieve Category or Paper for " + currentArtId, e);
      }

      // Papers are labelled through getStringForPosterPapers, which gives an empty label for
      // papers it does not map.
      final DefaultSpinnerStyleArrayAdapter<ArticlePaper> adapterPaper = new DefaultSpinnerStyleArrayAdapter<ArticlePaper>(mContext, android.R.layout.simple_spinner_item, availablePapers) {
         @Override
         protected String getStringForItem(ArticlePaper entry) {
            return getStringForPosterPapers(entry);
         }
      };
      DefaultSpinnerStyleArrayAdapter<ArticleCategory> adapter = new DefaultSpinnerStyleArrayAdapter<ArticleCategory>(mContext, android.R.layout.simple_spinner_item, availableCategories) {
         @Override
         protected String getStringForItem(ArticleCategory entry) {
            return UtilArticles.getSizeStringForCategory(getContext(), entry);
         }
      };

      mSizesSpinner = new SpinnerWithHint(mContext);
      mSizesSpinner.setHint(mContext.getString(R.string.size));
      mSizesSpinner.setAdapter(adapter);
      mSizesSpinner.setSelection(availableCategories.indexOf(selectedCategory));
      // mPapersSpinner is only assigned further down, so this listener relies on a selection
      // arriving after both spinners exist. It reads the current paper first, because refilling
      // the paper adapter can change that selection.
      mSizesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
         @Override
         public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            ArticlePaper curPaper = (ArticlePaper) mPapersSpinner.getSelectedItem();
            ArticleCategory curCategory = (ArticleCategory) mSizesSpinner.getSelectedItem();

            //get new possible papers
            Map<ArticlePaper, Integer> paperMap;
            try {
               // Only papers that the newly chosen size actually has are kept, filtered against
               // sortedPapers. For example, if the size offers Glossy and Matt while FineArt is
               // selected, FineArt drops out and the first remaining paper gets selected.
               paperMap = p.getCheapestPapers((ArticleCategory) mSizesSpinner.getSelectedItem());
            } catch (EntityNotFoundException e) {
               // A lookup failure here is turned into an unchecked exception, so it propagates out
               // of the UI callback instead of being logged.
               throw new RuntimeException("Failed to retrieve papers", e);
            }
            Set<ArticlePaper> newPapers = new HashSet<>(Arrays.asList(sortedPapers)); // use sorted papers instead of map.
            newPapers.retainAll(paperMap.keySet());

            adapterPaper.clear();
            adapterPaper.addAll(newPapers);

            if (!newPapers.contains(curPaper)) {
               // we need to change the selected item
               curPaper = adapterPaper.getItem(0);
               mPapersSpinner.setSelection(0);
            } else {
               mPapersSpinner.setSelection(adapterPaper.getPosition(curPaper));
            }

            // The project itself is left unchanged; only the price shown for the prospective
            // article id is recalculated, and the real switch happens in onChangedConfigurations.
            viewConfiguration.calculatePriceWithDifferentArtId(getNewArticleId(curPaper, curCategory, getProjectData().getArticleIdAsInt()));
         }

         @Override
         public void onNothingSelected(AdapterView<?> parent) {
         }
      });
      mPapersSpinner = new SpinnerWithHint(mContext);
      mPapersSpinner.setHint(R.string.nav_assistent_paper);
      mPapersSpinner.setAdapter(adapterPaper);
      // availablePapers is a copy of sortedPapers, so this index is the current paper's position
      // in that fixed order.
      mPapersSpinner.setSelection(availablePapers.indexOf(selectedPaper));
      mPapersSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
         @Override
         public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            ArticlePaper curPaper = (ArticlePaper) mPapersSpinner.getSelectedItem();
            ArticleCategory curCategory = (ArticleCategory) mSizesSpinner.getSelectedItem();
            viewConfiguration.calculatePriceWithDifferentArtId(getNewArticleId(curPaper, curCategory, getProjectData().getArticleIdAsInt()));
         }

         @Override
         public void onNothingSelected(AdapterView<?> parent) {
         }
      });


      // Without multiple papers, size and paper appear as read-only text, and the spinners are
      // built but never added.
      if (hasMultiplePapers) {
         viewConfiguration.addView(mSizesSpinner);
         viewConfiguration.addView(mPapersSpinner);
      } else {
         TextViewWithHint sizes = new TextViewWithHint(getContext());
         sizes.setHint(getContext().getString(R.string.size));
         sizes.setText(selectedCategory == null ? "" : UtilArticles.getSizeStringForCategory(getContext(), selectedCategory));
         viewConfiguration.addView(sizes);

         TextViewWithHint paper = new TextViewWithHint(getContext());
         paper.setHint(R.string.nav_assistent_paper);
         paper.setText(getStringForPosterPapers(selectedPaper));
         viewConfiguration.addView(paper);
      }
   }

   @Override
   protected void onClickActionbarConfigProduct() {
      // allow config dialog to reconstruct each time!
      mDialogConfig = null;
      super.onClickActionbarConfigProduct();
   }


   @Override
   protected void onChangedConfigurations() {
      // Either spinner can have no selection, for instance when its list is empty; in that case
      // the current article id is kept and nothing is changed.
      ArticlePaper artpaper = (ArticlePaper) mPapersSpinner.getSelectedItem();
      ArticleCategory articleSize = (ArticleCategory) mSizesSpinner.getSelectedItem();

      int newArtId = getProjectData().getArticleIdAsInt();
      if (artpaper != null && articleSize != null) {
         newArtId = getNewArticleId(artpaper, articleSize, getProjectData().getArticleIdAsInt());
      }

      // The aspect ratio is compared as width divided by height in tenths of a millimetre, using
      // exact double equality. For example, 3000x4000 and 6000x8000 both give 0.75 and count as
      // unchanged. If either construction manual cannot be found, the ratio is treated as changed.
      if (newArtId != getProjectData().getArticleIdAsInt()) {
         // aspect ratio is the same so we can change size and keep everything else
         boolean aspectRatioUnchanged = false;
         try {
            ConstructionManualPoster newProductManual = mModelEditor.getResources()
               .getConstructionManualsProvider()
               .getConstructionManualPoster(newArtId);
            ConstructionManualPoster oldProductManual = mModelEditor.getResources()
               .getConstructionManualsProvider()
               .getConstructionManualPoster(getProjectData().getArticleIdAsInt());
            double newRatio = newProductManual.getProduction().getPage().getWidth().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue() / newProductManual.getProduction().getPage().getHeight().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
            double oldRatio = oldProductManual.getProduction().getPage().getWidth().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue() / oldProductManual.getProduction().getPage().getHeight().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
            if (newRatio == oldRatio) {
               aspectRatioUnchanged = true;
            }
         } catch (EntityNotFoundException e) {
            e.printStackTrace();
         }

         // compute all pages TOUCHED before scaling and apply after scaling!
         if (aspectRatioUnchanged) {
            mModelEditor.changeArticleId(newArtId, true);
         } else {
            // getRight/getBottom are called again after changeArticleId, so the resize sees the
            // new page bounds while computeAreaPositions saw the old ones.
            getPrjEngineCtrl().computeAreaPositions(mModelEditor.getRight(getPrjEngineCtrl().getCurrentPrjGrpId()), mModelEditor.getBottom(getPrjEngineCtrl().getCurrentPrjGrpId()));
            mModelEditor.changeArticleId(newArtId, false);
            getPrjEngineCtrl().resizeContentIfNeeded(mModelEditor.getRight(getPrjEngineCtrl().getCurrentPrjGrpId()), mModelEditor.getBottom(getPrjEngineCtrl().getCurrentPrjGrpId()));
         }
         // Redraw, view reset and the undo snapshot come after the article change, so the history
         // entry holds the new article; the bars are reset last to match the new layout.
         getPrjEngineCtrl().invalidate();
         getPrjEngineCtrl().resetViewMatrix(true);
         getPrjEngineCtrl().dispatchUndoSnapshot(HistoryAction.PROJECT_SETTINGS_CHANGED);
         mBarController.resetLayouts();
      }

      // The base handling runs whether or not the article changed.
      super.onChangedConfigurations();
   }


   /**
    * Returns oldArtId unchanged when its paper and categories already match the selection.
    * Otherwise it merges the cheapest articles per paper from PosterNew with those of the category
    * as a whole, with PosterNew entries winning when both exist. For example, Glossy found as id A
    * in PosterNew and id B elsewhere resolves to A. Returns -1 when the paper has no article or a
    * lookup fails.
    */
   private int getNewArticleId(ArticlePaper curPaper, ArticleCategory curCategory, int oldArtId) {
      Map<ArticlePaper, Integer> paperMap = null;
      final ArticleProvider p = mController.getCEWE().getModule(CWMResources.class).getFactory().getArticleProvider();
      try {
         if (p.getPaper(oldArtId) == curPaper && p.getArticleCategories(oldArtId).contains(curCategory)) {
            return oldArtId; //same articlecategory
         }
         // The map returned here is filled in place with the papers that only exist outside
         // PosterNew.
         paperMap = p.getCheapestPapers(curCategory, Collections.singletonList(ArticleCategory.PosterNew));
         Set<ArticlePaper> existingPapers = paperMap.keySet();
         final Map<ArticlePaper, Integer> artWithSByCategory = p.getCheapestPapers(curCategory);
         for (Map.Entry<ArticlePaper, Integer> newP : artWithSByCategory.entrySet()) {
            if (!existingPapers.contains(newP.getKey())) {
               paperMap.put(newP.getKey(), newP.getValue());
            }
         }


      } catch (EntityNotFoundException e) {
         LoggerFactory.getLogger(getClass()).warn("failed to retrieve Papers for " + curCategory, e);
      }

      int newArtId = -1;
      if (paperMap != null) {
         for (ArticlePaper paper : paperMap.keySet()) {
            if (paper == curPaper) {
               newArtId = paperMap.get(paper);
            }
         }
      }
      return newArtId;
   }

   @Override
   protected float getPaddingLeft(GroupId grpId) {
      // Every side gets 16 dp; the other three padding getters delegate here, so changing this
      // value changes all four.
      return UIProperties.dipToPix(16);
   }

   @Override
   protected float getPaddingTop(GroupId grpId) {
      return getPaddingLeft(grpId);
   }

   @Override
   protected float getPaddingRight(GroupId grpId) {
      return getPaddingLeft(grpId);
   }

   @Override
   protected float getPaddingBottom(GroupId grpId) {
      return getPaddingLeft(grpId);
   }

   @Override
   protected boolean showActionbarConfigProduct() {
      return true;
   }

   /**
    * An undo or redo can revert an article change, so the product name is refreshed from the
    * document's article id, which is stored as a string and parsed here.
    */
   @Override
   protected void onUndoneRedone(HistoryAction action) {
      // update bottom bar and project view for undo/redo
      getPrjEngineCtrl().invalidate();
      if (viewConfiguration != null) {
         viewConfiguration.updateProductName(Integer.parseInt(mModelEditor.getDocument().getArticleId()));
      }
      mBarController.resetLayouts();
   }

   @Override
   protected IProjectNavigation getPrjNavigation() {
      // A poster has exactly one group: the cover is always the current group, it can be neither
      // moved nor removed, and no page numbers are shown.
      return new IProjectNavigation() {
         @Override
         public GroupId getCurrentGrpId() {
            return GroupId.Cover;
         }

         @Override
         public GroupId getGroupIdCover() {
            return GroupId.Cover;
         }

         @Override
         public List<GroupId> getGroupIdsOrdered() {
            // Returns null until the engine controller has been created.
            if (getPrjEngineCtrl() == null) {
               return null;
            }
            return getPrjEngineCtrl().getGroupIdsOrdered();
         }

         @Override
         public GroupState getGroupState(GroupId grpId) {
            return getGroupStateForUserAreas(grpId);
         }

         @Override
         public String getFormattedPageNumber(int i) {
            return null;
         }

         @Override
         public int getGroupCount() {
            return 1;
         }

         @Override
         public boolean isGroupMovable(GroupId grpId) {
            return false;
         }

         @Override
         public boolean isGroupRemovable(GroupId grpId) {
            return false;
         }
      };
   }

   @Override
   protected AbsBarController createBarController(String editorProductId, UIS_Editor uiState, DnDViewLayer editorViewDnDLayer, ViewBarTools viewBarTools, DnDContext dndContext) {
      // Kept in mBarController because onChangedConfigurations and onUndoneRedone reset its
      // layouts.
      mBarController = new BarControllerPoster(this, editorViewDnDLayer, viewBarTools, dndContext, getProjectData().getEditorSettings());
      return mBarController;
   }

   @Override
   protected PrjEngineCtrlPoster createPrjEngineCtrl(UIController controller) {
      // The controller gets the same mModelEditor that this screen changes, so article changes
      // made here reach the rendered project.
      return new PrjEngineCtrlPoster(controller, getImageController(), getProject(), mModelEditor);
   }

   @Override
   protected void onCheckSuccess(CWProject<ProjectDocumentPoster> annotatedProject) {
      // The annotated project is added to the cart first, then the screen moves on to the shopping
      // cart.
      UtilProject.addProjectToCart(getContext(), annotatedProject);
      setGoingForward(() -> new UIS_Shoppingcart<>(getController()));
   }

   @Override
   protected ArticleCategory getPriceListSelectedCategory() {
      return ArticleCategory.Poster;
   }

   /**
    * A null paper, or a paper with no poster label, gives an empty string, which the read-only
    * paper text depends on.
    */
   private String getStringForPosterPapers(ArticlePaper paper) {
      if (paper == null) {
         return "";
      }
      switch (paper) {
         case PPremiumGlossy:
            return mContext.getString(R.string.pl_product_premium_poster_glossy);
         case PPremiumPerlmut:
            return mContext.getString(R.string.pl_product_premium_poster_pearl);
         case PPremiumMatt:
            return mContext.getString(R.string.pl_product_premium_poster_matte);
         case PFineArtMatt:
            return mContext.getString(R.string.pl_product_premium_poster_fine_art);
         case PSilkRaster:
            return mContext.getString(R.string.pl_product_premium_poster_silk);
         case PDigitalMatt:
            return mContext.getString(R.string.pl_product_premium_poster_digital_matte);
         default:
            return "";
      }
   }

   @Override
   public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Only the sizes from the measure specs are compared: a portrait area (height greater than
      // width) rotates the project by +90 degrees, and a square or landscape area uses the default
      // orientation. This is set before the base measure runs.
      int w = View.MeasureSpec.getSize(widthMeasureSpec);
      int h = View.MeasureSpec.getSize(heightMeasureSpec);

      if (getPrjEngineCtrl() != null) {
         if (h > w) {
            getPrjEngineCtrl().setProjectOrientation(UtilWDYPPM.Orientation.ROT_PLUS_90);
         } else {
            getPrjEngineCtrl().setProjectOrientation(UtilWDYPPM.Orientation.DEFAULT);
         }
      }
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
   }

   @Override
   protected void release() {
      // The view configuration is destroyed after the base release, and only if the configuration
      // view was ever built.
      super.release();
      if (viewConfiguration != null) {
         viewConfiguration.destroy();
      }
   }
}
