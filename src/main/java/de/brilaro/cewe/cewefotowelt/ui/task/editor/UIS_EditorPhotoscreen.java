/*
 * Editor screen for a photoscreen project that lets the user pick a print size from a spinner in
 * the configuration view and applies it to the project model. Both constructors build a
 * PhotoscreenEditor on a background thread and wait for it; that same model editor is then passed
 * to the engine controller made in createPrjEngineCtrl. Picking a size only previews its price.
 * onChangedConfigurations commits it: a size with the same aspect ratio keeps the layout and fixes
 * the bleed areas, while any other size repositions and resizes the content. It then redraws,
 * records an undo snapshot and resets the bars. Undo and redo sync the spinner and product name
 * back from the model, and the project rotates when the view is taller than wide.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.editor;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.brilaro.wdg.Scalar;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dnd.DnDContext;
import de.brilaro.android.core.ui.dnd.DnDViewLayer;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.core.ui.form.SpinnerWithHint;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.configuration.ViewConfiguration;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.HistoryAction;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.AbsBarController;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.applib.core.ui.views.DefaultSpinnerStyleArrayAdapter;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.cewefotowelt.ActivityCeweFotowelt;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.cwprjenginectrl.PrjEngineCtrlPhotoscreen;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.dndbars.photoscreen.BarControllerPhotoscreen;
import de.brilaro.cewe.photoscreen.PhotoscreenDimension;
import de.brilaro.cewe.photoscreen.PhotoscreenEditor;
import de.brilaro.cewe.photoscreen.ProjectDocumentPhotoscreen;
import de.brilaro.cewe.ppm.UtilEditor;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.photoscreen.ConstructionManualPhotoscreen;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.xtci.EntityNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UIS_EditorPhotoscreen
        extends UIS_Editor<UIController, ActivityCeweFotowelt, ProjectDocumentPhotoscreen, PrjEngineCtrlPhotoscreen> {

    /**
     * Set in createBarController. Its layouts are reset after each committed size change and after
     * undo or redo.
     */
    private BarControllerPhotoscreen mBarController;
    /**
     * Set in createPrjEngineCtrl. onMeasure checks it for null because measuring can happen before
     * it exists.
     */
    private PrjEngineCtrlPhotoscreen mPrjEngineCtrl;
    /**
     * Model-side editor of the project data: it reports the current dimension and carries out
     * article changes.
     */
    private PhotoscreenEditor mModelEditor;

    /**
     * Created in addSpecificsToConfigView and null until then; onUndoneRedone checks for that.
     */
    private SpinnerWithHint mDimensionsSpinner;
    /**
     * Kept so onUndoneRedone can update the product name and release can destroy it; null until
     * addSpecificsToConfigView runs.
     */
    private ViewConfiguration viewConfiguration;


    public UIS_EditorPhotoscreen(UIController uic, String prjId, CWProject project, boolean requestAppealWishesAutoUploadOnFinish, View... viewProcessMask)
            throws SwitchingException {
        super(uic, prjId, project, requestAppealWishesAutoUploadOnFinish, viewProcessMask);

        // Blocks the constructor until the editor is built in the background from the resource
        // factory and the project data.
        mModelEditor = doInitInBackgroundAndWait(() ->
                PhotoscreenEditor.edit(
                        uic.getCEWE().getModule(CWMResources.class).getFactory(),
                        getProjectData()));
    }

    public UIS_EditorPhotoscreen(UIController uic, Bundle state)
            throws SwitchingException, InterruptedException {
        super(uic, state);

        // Same setup when the screen is restored from a saved state bundle.
        mModelEditor = doInitInBackgroundAndWait(() ->
                PhotoscreenEditor.edit(
                        uic.getCEWE().getModule(CWMResources.class).getFactory(),
                        getProjectData()));
    }

    @Override
    protected AbsBarController createBarController(String prjId, UIS_Editor parent, DnDViewLayer viewDnDLayer,
                                                   ViewBarTools viewBarTools, DnDContext dndCtx) {
        mBarController = new BarControllerPhotoscreen(this,
                viewDnDLayer, viewBarTools, dndCtx, getProjectData().getEditorSettings());
        return mBarController;
    }

    @Override
    protected PrjEngineCtrlPhotoscreen createPrjEngineCtrl(UIController uic) {
        mPrjEngineCtrl = new PrjEngineCtrlPhotoscreen(uic, getProject(), getImageController(),
                mModelEditor);
        return mPrjEngineCtrl;
    }

    @Override
    protected void addSpecificsToConfigView(final ViewConfiguration viewConfiguration) {

        this.viewConfiguration = viewConfiguration;

        // Mutable copy of the enum constants in declaration order, used only to turn a dimension
        // into a spinner index. The adapter below is built from the same values() order, so the
        // indices match.
        List<PhotoscreenDimension> dimensionsList = new ArrayList<>(Arrays.asList(PhotoscreenDimension.values()));
        PhotoscreenDimension currentDimension = mModelEditor.getCurrentDimension();

        // Spinner adapter showing the localized dimension names
        DefaultSpinnerStyleArrayAdapter<PhotoscreenDimension> dimensionAdapter = new DefaultSpinnerStyleArrayAdapter<PhotoscreenDimension>(
                mContext, android.R.layout.simple_spinner_item, PhotoscreenDimension.values()) {
            @Override
            protected String getStringForItem(PhotoscreenDimension item) {
                return getStringForPhotoscreenDimension(item);
            }
        };

        mDimensionsSpinner = new SpinnerWithHint(mContext);
        mDimensionsSpinner.setHint(mContext.getString(R.string.size));
        mDimensionsSpinner.setAdapter(dimensionAdapter);
        // The current dimension's index in that order, so the spinner opens on the size the
        // project already has.
        mDimensionsSpinner.setSelection(dimensionsList.indexOf(currentDimension));

        mDimensionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                // Choosing a size only recalculates the shown price for its article id; the model
                // does not change until onChangedConfigurations.
                PhotoscreenDimension sizeForArticle = (PhotoscreenDimension) mDimensionsSpinner.getSelectedItem();
                viewConfiguration.calculatePriceWithDifferentArtId(sizeForArticle.getAssociatedArticleId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // nothing to do
            }
        });

        viewConfiguration.addView(mDimensionsSpinner);
    }

    @Override
    protected void onChangedConfigurations() {

        // The size to commit comes from the spinner, so addSpecificsToConfigView must have run
        // before this.
        PhotoscreenDimension sizeForArticle = (PhotoscreenDimension) mDimensionsSpinner.getSelectedItem();

        // Same size as the model: nothing changes, and only the base handling runs.
        if (sizeForArticle == mModelEditor.getCurrentDimension()) {
            super.onChangedConfigurations();
            return;
        }

        // Stays false when a construction manual lookup throws, so such a change takes the
        // reposition-and-resize path.
        boolean isSameRatio = false;

        try {
            ConstructionManualPhotoscreen constructionManualsPhotoscreenNewArticle = mModelEditor.getResources().getConstructionManualsProvider().getConstructionManualsPhotoscreen(sizeForArticle.getAssociatedArticleId());

            // the actually set article id
            ConstructionManualPhotoscreen currentArticleConstructionManual = mModelEditor.getConstructionManual();

            // Page width divided by page height, both in tenths of a millimeter; for example, 3000
            // by 2000 gives 1.5.
            double ratio1 = constructionManualsPhotoscreenNewArticle.getProduction().getPage().getWidth().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue() /
                    constructionManualsPhotoscreenNewArticle.getProduction().getPage().getHeight().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();

            double ratio2 = currentArticleConstructionManual.getProduction().getPage().getWidth().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue() /
                    currentArticleConstructionManual.getProduction().getPage().getHeight().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();

            // Exact double comparison, so only identical quotients count: 3000 by 2000 and 4500 by
            // 3000 both give 1.5 and match.
            isSameRatio = ratio1 == ratio2;

        } catch (EntityNotFoundException e) {
            e.printStackTrace();
        }

        // When the ratio matches, the article changes with the flag true, and the cover's user
        // areas are fixed against the new safe and bleed insets. Otherwise, area positions are
        // computed from the old right and bottom edges before the change, and the content is
        // resized against the new edges after it.
        if (isSameRatio) {

            // Modify Project Model
            mModelEditor.changeArticleId(sizeForArticle.getAssociatedArticleId(), true);

            // cover photo
            java.util.List<de.brilaro.cewe.wdyppm.v1.Area> sortedAreaList = getProjectData().getGroup(GroupId.Cover).getSubGroup(SubGroupId.USER()).getSortedAreas();
            // Read after changeArticleId, so the safe and bleed insets belong to the new article.
            com.brilaro.wdg.RectF rectPlaneSafe = getProjectData().getPlane(GroupId.Cover, PlaneType.SinglePageSafe).getInset().asRectF();
            com.brilaro.wdg.RectF rectPlaneBleed = getProjectData().getPlane(GroupId.Cover, PlaneType.SinglePageBleed).getInset().asRectF();

            UtilEditor.fixBleedingAreas(sortedAreaList, rectPlaneSafe, rectPlaneBleed, null, null, getPrjEngineCtrl().getEngineEdit().getMatrixOperations());

        } else {

            // compute area positions before the article changes
            getPrjEngineCtrl().computeAreaPositions(mModelEditor.getRight(getPrjEngineCtrl().getCurrentPrjGrpId()), mModelEditor.getBottom(getPrjEngineCtrl().getCurrentPrjGrpId()));

            // Modify Project Model
            mModelEditor.changeArticleId(sizeForArticle.getAssociatedArticleId(), false);

            // resize the areas as needed
            getPrjEngineCtrl().resizeContentIfNeeded(mModelEditor.getRight(getPrjEngineCtrl().getCurrentPrjGrpId()), mModelEditor.getBottom(getPrjEngineCtrl().getCurrentPrjGrpId()));
        }

        // After either branch, cached values, artwork and the view matrix are refreshed so the
        // canvas shows the new page.
        getPrjEngineCtrl().invalidateJustValues();
        getPrjEngineCtrl().invalidateArtwork();
        getPrjEngineCtrl().invalidate();
        getPrjEngineCtrl().resetViewMatrix(true);

        // Recorded after the model change, marked as a project settings change, so it captures the
        // new size.
        getPrjEngineCtrl().dispatchUndoSnapshot(HistoryAction.PROJECT_SETTINGS_CHANGED);


        // Bars are laid out again for the new size before the base class finishes its handling.
        mBarController.resetLayouts();
        super.onChangedConfigurations();
    }

    @Override
    protected void onUndoneRedone(HistoryAction doAction) {

        // Undo or redo may have restored a different size, so the canvas is redrawn the same way
        // as after a committed change.
        getPrjEngineCtrl().invalidateJustValues();
        getPrjEngineCtrl().invalidateArtwork();
        getPrjEngineCtrl().invalidate();
        getPrjEngineCtrl().resetViewMatrix(true);

        List<PhotoscreenDimension> dimensionsList = new ArrayList<>(Arrays.asList(PhotoscreenDimension.values()));

        // The spinner and configuration view may not have been built yet, so each is updated only
        // if present.
        if (null != mDimensionsSpinner) {
            // Moves the spinner back to the model's size; any resulting selection callback only
            // recalculates the price.
            mDimensionsSpinner.setSelection(dimensionsList.indexOf(mModelEditor.getCurrentDimension()));
        }

        if (null != viewConfiguration) {
            viewConfiguration.updateProductName(mModelEditor.getCurrentDimension().getAssociatedArticleId());
        }

        // Bar layouts follow the restored size, as after a committed change.
        mBarController.resetLayouts();


    }

    @Override
    protected ArticleCategory getPriceListSelectedCategory() {
        return ArticleCategory.Photoscreen;
    }

    /**
     * Maps each dimension to its localized label; a constant with no case here falls through to
     * the fixed "No size".
     */
    private String getStringForPhotoscreenDimension(PhotoscreenDimension cwPhotoscreenDimension) {
        switch (cwPhotoscreenDimension) {
            case P20x20:
                return mContext.getString(R.string.pl_product_photoscreens_20x20_dimensions);
            case P20x30:
                return mContext.getString(R.string.pl_product_photoscreens_20x30_dimensions);
            case P20x40:
                return mContext.getString(R.string.pl_product_photoscreens_20x40_dimensions);
            case P20x60:
                return mContext.getString(R.string.pl_product_photoscreens_20x60_dimensions);
            case P20x80:
                return mContext.getString(R.string.pl_product_photoscreens_20x80_dimensions);
            case P30x30:
                return mContext.getString(R.string.pl_product_photoscreens_30x30_dimensions);
            case P30x40:
                return mContext.getString(R.string.pl_product_photoscreens_30x40_dimensions);
            case P30x60:
                return mContext.getString(R.string.pl_product_photoscreens_30x60_dimensions);
            case P30x90:
                return mContext.getString(R.string.pl_product_photoscreens_30x90_dimensions);
            case P40x40:
                return mContext.getString(R.string.pl_product_photoscreens_40x40_dimensions);
            case P40x50:
                return mContext.getString(R.string.pl_product_photoscreens_40x50_dimensions);
            case P40x60:
                return mContext.getString(R.string.pl_product_photoscreens_40x60_dimensions);
            case P40x80:
                return mContext.getString(R.string.pl_product_photoscreens_40x80_dimensions);
            case P50x50:
                return mContext.getString(R.string.pl_product_photoscreens_50x50_dimensions);
            case P50x60:
                return mContext.getString(R.string.pl_product_photoscreens_50x60_dimensions);
            case P50x70:
                return mContext.getString(R.string.pl_product_photoscreens_50x70_dimensions);
            case P60x60:
                return mContext.getString(R.string.pl_product_photoscreens_60x60_dimensions);
            case P60x80:
                return mContext.getString(R.string.pl_product_photoscreens_60x80_dimensions);
            case P60x90:
                return mContext.getString(R.string.pl_product_photoscreens_60x90_dimensions);
        }
        return "No size";
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Pixel sizes taken from the measure specs; the spec modes are ignored.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        // A view of 1080 by 1920 is taller than wide and selects ROT_PLUS_90; a square or wider
        // view keeps DEFAULT.
        if (null != mPrjEngineCtrl) {
            // if the View is higher than wide - rotate the project orientation
            mPrjEngineCtrl.setProjectOrientation(height > width ? UtilWDYPPM.Orientation.ROT_PLUS_90 : UtilWDYPPM.Orientation.DEFAULT);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onCheckSuccess(CWProject<ProjectDocumentPhotoscreen> checkedProject) {
        // The checked project is added to the cart, then the screen moves forward to the shopping
        // cart.
        UtilProject.addProjectToCart(getContext(), checkedProject);
        setGoingForward(() -> new UIS_Shoppingcart(getController()));
    }

    @Override
    protected IProjectNavigation getPrjNavigation() {
        // Navigation for a single group: the cover is the current group and the only one counted,
        // groups can never be moved or removed, and no page number text is given.
        return new IProjectNavigation() {

            @Override
            public String getFormattedPageNumber(int pageNumber) {
                return null;
            }

            @Override
            public boolean isGroupMovable(
                    GroupId grpId) {
                return false;
            }

            @Override
            public boolean isGroupRemovable(
                    GroupId grpId) {
                return false;
            }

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
                // Null until the engine controller exists.
                if (null == getPrjEngineCtrl())
                    return null;

                return getPrjEngineCtrl().getGroupIdsOrdered();
            }

            @Override
            public GroupState getGroupState(
                    GroupId grpId) {
                // Group state comes from the group's user areas, using the base class helper.
                return getGroupStateForUserAreas(grpId);
            }

            @Override
            public int getGroupCount() {
                return 1;
            }
        };
    }

    @Override
    protected float getPaddingBottom(GroupId grpId) {
        // With the navigation view visible, the padding is its solid height plus 16 dp; otherwise
        // it is a flat 24 dp.
        return (mViewNavigation.getView().getVisibility() == View.VISIBLE)
                ? mViewNavigation.getSolidHeight() + UIProperties.dipToPix(16) : UIProperties.dipToPix(24);
    }

    @Override
    protected void release() {
        // The base class releases first; the configuration view is then destroyed only if it was
        // ever created.
        super.release();

        if (null != viewConfiguration) {
            viewConfiguration.destroy();
        }
    }

    @Override
    protected boolean showActionbarConfigProduct() {
        // Returning true shows the product configuration action in the action bar, which is where
        // the size spinner lives.
        return true;
    }

}
