/*
 * Builds the editor screen for single-page wall decoration products and lets the user switch the
 * print size and wall holder from the configuration view. Both constructors create a
 * WallDecoEditor over the project data in the background before the screen is used.
 * addSpecificsToConfigView builds two spinners that share the chosen holder and ask for a price
 * under another article id. onChangedConfigurations then applies the choice: it maps material plus
 * size back to an article id and swaps the article, relayouting content when the aspect ratio
 * changes. The methods shared by several steps are getMaterialCategory and getNewArticleId.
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
import de.brilaro.cewe.cewefotowelt.ui.task.editor.cwprjenginectrl.PrjEngineCtrlWallDeco;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.dndbars.wallart.BarControllerWallDeco;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart.UtilWallArt;
import de.brilaro.cewe.poster.ProjectDocumentWallDeco;
import de.brilaro.cewe.poster.WallDecoEditor;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.AddonCategory;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.poster.ConstructionManualPoster;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.xtci.EntityNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.Procedure;
import std.RefObject;

public class UIS_EditorWallDeco extends UIS_Editor<UIController, ActivityCeweFotowelt,
		ProjectDocumentWallDeco,
		PrjEngineCtrlWallDeco> {
	/**
	 * Created in addSpecificsToConfigView; onChangedConfigurations reads its selection, so it must
	 * not run before the config view was built.
	 */
	SpinnerWithHint mSizesSpinner;
	/**
	 * Offers a leading null entry meaning no holder, and stays configured even when it is not
	 * added to the view for self-adhesive material.
	 */
	SpinnerWithHint mHolderSpinner;
	ViewConfiguration viewConfiguration;

	/**
	 * Set by the constructors via doInitInBackgroundAndWait, so it is ready once construction
	 * returns; the engine control, ratio checks and article changes all go through it.
	 */
	private WallDecoEditor mModelEditor;
	/**
	 * Kept from createBarController so that article changes and undo/redo can call resetLayouts on
	 * it.
	 */
	private BarControllerWallDeco mBarController;

	public UIS_EditorWallDeco(UIController uiController, String projId, CWProject prj, boolean willShowGuide, View...
			excludeFromHiding) throws SwitchingException {
		super(uiController, projId, prj, willShowGuide, excludeFromHiding);
		// Waits for the background task, so a failure to open the editor surfaces here rather than
		// later in the screen.
		mModelEditor = doInitInBackgroundAndWait(() -> {
			CWMResources res = uiController.getCEWE().getModule(CWMResources.class);
			return WallDecoEditor.edit(res.getFactory(), getProjectData());
		});
	}

	public UIS_EditorWallDeco(UIController controller, Bundle state) throws SwitchingException, InterruptedException {
		super(controller, state);
		mModelEditor = doInitInBackgroundAndWait(() -> {
			CWMResources res = controller.getCEWE().getModule(CWMResources.class);
			return WallDecoEditor.edit(res.getFactory(), getProjectData());
		});
	}

	@Override
	protected void addSpecificsToConfigView(final ViewConfiguration viewConfiguration) {
		// Kept in the field as well as used below, because the spinner listeners call it when the
		// user changes a selection.
		this.viewConfiguration = viewConfiguration;

		final int artId = getProjectData().getArticleIdAsInt();

		final CWMResources res = mController.getCEWE().getModule(CWMResources.class);
		ArticleProvider articleProvider = res.getFactory().getArticleProvider();
		List<ArticleCategory> artCat = null;
		try {
			artCat = articleProvider.getArticleCategories(artId);
		} catch (EntityNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		String productName = getProductName(artCat);
		viewConfiguration.setProductName(productName);
		// Material stays fixed for the whole dialog; only size and holder vary, and every new
		// article id is looked up within this material.
		final ArticleCategory material = getMaterialCategory(artCat);
		List<ArticleCategory> sizeCats = null;
		try {
			sizeCats = UtilWallArt.getAvailablePosterSizes(articleProvider, true, material);
		} catch (EntityNotFoundException e) {
			LoggerFactory.getLogger(getClass()).warn("failed to retrieve Category or Paper for " + artId, e);
			throw new RuntimeException(e);
		}

		// Ends up as the last size category of the current article other than Poster, so the size
		// spinner starts on the article's own size.
		ArticleCategory currentCat = null;
		try {
			for (ArticleCategory cat : articleProvider.getArticleCategories(artId)) {
				if ((cat != ArticleCategory.Poster) &&
						isSizeCategory(cat)) {
					currentCat = cat;
				}
			}
		} catch (EntityNotFoundException e) {
			LoggerFactory.getLogger(getClass()).warn("failed to retrieve Category or Paper for " +
					artId, e);
			throw new RuntimeException(e);
		}

		DefaultSpinnerStyleArrayAdapter<ArticleCategory> sizeAdapter = new DefaultSpinnerStyleArrayAdapter<ArticleCategory>(mContext, android.R.layout.simple_spinner_item, sizeCats) {
			@Override
			protected String getStringForItem(ArticleCategory item) {
				return getStringForPosterSize(item);
			}
		};
		// Mutable holder shared by both listeners and the price callbacks, so a price asked for
		// after a size change still carries the holder the user picked.
		final RefObject<AddonCategory> currentHolder = new RefObject<AddonCategory>(getProjectData().getWallHolder());
		// Rebuilds the holder list for a given article. Metal plate is removed and a null "none"
		// entry is put first. The list is then sorted by the fixed order below; e.g. [Bored,
		// Simple, MetalPlate] becomes [null, Simple, Bored]. The current holder is reselected,
		// falling back to position 0 (none) when the new article does not offer it.
		final Procedure<Integer> setupWallHolderSpinner = (Integer articleId) -> {
					try {
						ArrayList<AddonCategory> wallholder = new ArrayList<AddonCategory>(articleProvider.getAddonCategories(articleId,
								AddonCategory.getWallholders()));
						wallholder.remove(AddonCategory.WallHolderMetalPlate);
						wallholder.add(0, null);

						Collections.sort(wallholder, new Comparator<AddonCategory>() {
							AddonCategory[] order = new AddonCategory[]{
									null,
									AddonCategory.WallHolderSimple,
									AddonCategory.WallHolderAluminium,
									AddonCategory.WallHolderMetalPlate,
									AddonCategory.WallHolderEdgeWise,
									AddonCategory.WallHolderBored,
							};

							// Categories missing from the order get -1 and so sort ahead of null;
							// Collections.sort is stable, so such entries keep their relative
							// order.
							int index(AddonCategory c) {
								for (int i = 0; i < order.length; i++) {
									if (order[i] == c) {
										return i;
									}
								}
								return -1;
							}

							@Override
							public int compare(AddonCategory lhs, AddonCategory rhs) {
								return new Integer(index(lhs)).compareTo(index(rhs));
							}
						});
						DefaultSpinnerStyleArrayAdapter<AddonCategory> wallholderAdapter = new DefaultSpinnerStyleArrayAdapter<AddonCategory>(getContext(),
								android.R.layout.simple_spinner_item, wallholder) {
							@Override
							protected String getStringForItem(AddonCategory item) {
								return getWallHolderName(item);
							}
						};

						mHolderSpinner.setAdapter(wallholderAdapter);
						int index = wallholder.indexOf(currentHolder.get());
						if (index < 0) {
							mHolderSpinner.setSelection(0);
						} else if (index != mHolderSpinner.getSelectedItemPosition()) {
							mHolderSpinner.setSelection(index);
						}
					} catch (EntityNotFoundException e) {
						throw new RuntimeException(e);
					}
				}
		;

		mSizesSpinner = new SpinnerWithHint(mContext);
		mSizesSpinner.setHint(mContext.getString(R.string.size));
		mSizesSpinner.setAdapter(sizeAdapter);
		// If no size category was found, currentCat is null and indexOf yields -1.
		mSizesSpinner.setSelection(sizeCats.indexOf(currentCat));
		mSizesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ArticleCategory cat = (ArticleCategory) mSizesSpinner.getSelectedItem();
				int newArtId = getNewArticleId(articleProvider, material, cat);
				setupWallHolderSpinner.apply(newArtId);
				viewConfiguration.calculatePriceWithDifferentArtId(newArtId, document -> {
					((ProjectDocumentWallDeco) document).setWallHolder(currentHolder.get());
				});

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		viewConfiguration.addView(mSizesSpinner);

		// Must exist before setupWallHolderSpinner runs, since the procedure writes to this field;
		// the call at the end of the method keeps that order.
		mHolderSpinner = new SpinnerWithHint(mContext);
		mHolderSpinner.setHint(mContext.getString(R.string.wall_holder));

		mHolderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Records the new holder before pricing, so the callback reads the value just
				// chosen.
				ArticleCategory cat = (ArticleCategory) mSizesSpinner.getSelectedItem();
				final AddonCategory holder = (AddonCategory) mHolderSpinner.getSelectedItem();
				currentHolder.set(holder);
				int newArtId = getNewArticleId(articleProvider, material, cat);
				viewConfiguration.calculatePriceWithDifferentArtId(newArtId, document -> {
					((ProjectDocumentWallDeco) document).setWallHolder(currentHolder.get());
				});

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Fills the holder spinner for the project's current article on first display.
		setupWallHolderSpinner.apply(getProjectData().getArticleIdAsInt());

		if (material != ArticleCategory.MaterialSelfAdhesive) {
			viewConfiguration.addView(mHolderSpinner);
		}
	}

	/**
	 * Returns the first article of the given material whose categories include the size. If none
	 * matches, for example when cat is null, the lookup failure is rethrown as a RuntimeException.
	 */
	static int getNewArticleId(ArticleProvider articleProvider, ArticleCategory material, ArticleCategory cat) {
		try {
			List<Integer> possibleArtIds = articleProvider.getArticles(material);
			for (int possibleArtId : possibleArtIds) {
				List<ArticleCategory> possiblecats = articleProvider.getArticleCategories(possibleArtId);
				if (possiblecats.contains(cat)) {
					return possibleArtId;
				}
			}
			throw new EntityNotFoundException();
		} catch (EntityNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Pairs a material category with its product-name string; the one-argument form leaves
	 * resource_id at 0 and serves only as a search key.
	 */
	static class CatNameMapping implements Comparable<CatNameMapping> {
		ArticleCategory category;
		int resource_id;

		public CatNameMapping(ArticleCategory cat, int res_id) {
			category = cat;
			resource_id = res_id;
		}

		public CatNameMapping(ArticleCategory cat) {
			category = cat;
		}

		@Override
		public int compareTo(CatNameMapping other) {
			// Ordering follows the enum's natural order, which is what the binary search in
			// getProductName compares by.
			return category.compareTo(other.category);
		}
	}

	/**
	 * Maps a holder to its label; null gives the "no holder" text, and single rail shares the
	 * aluminium label.
	 */
	String getWallHolderName(AddonCategory cat) {
		int res;
		if (cat == null) {
			res = R.string.wall_holder_none;
		} else {
			switch (cat) {
				case WallHolderAluminium:
				case WallHolderSingleRail:
					res = R.string.wall_holder_alu;
					break;
				case WallHolderEdgeWise:
					res = R.string.wall_holder_edgewise;
					break;
				case WallHolderBored:
					res = R.string.wall_holder_bored;
					break;
				case WallHolderMetalPlate:
					res = R.string.wall_holder_metal_plate;
					break;
				case WallHolderSimple:
					res = R.string.wall_holder;
					break;
				default:
					res = 0;
			}
		}
		return mContext.getResources().getString(res);
	}

	String getProductName(List<ArticleCategory> artCats) {
		final CatNameMapping[] catNameMap = new CatNameMapping[]{
				new CatNameMapping(ArticleCategory.MaterialAcrylGlass, R.string
						.pl_product_acryl_glass_print),
				new CatNameMapping(ArticleCategory.MaterialAluDibond, R.string
						.pl_product_alu_dibond_print),
				new CatNameMapping(ArticleCategory.MaterialHardFoam, R.string
						.pl_product_hard_foam_print),
				new CatNameMapping(ArticleCategory.MaterialSelfAdhesive, R
						.string.pl_product_self_adhesive_print),
		};
		ArticleCategory materialCategory = getMaterialCategory(artCats);
		// The lookup compares only categories, so the key's resource id is irrelevant; a negative
		// result means the material has no name entry.
		int index = Arrays.binarySearch(catNameMap, new CatNameMapping(materialCategory));
		if (index < 0) {
			throw new RuntimeException("No product name");
		}
		return mContext.getResources().getString(catNameMap[index].resource_id);
	}

	static final int PART_MASK = 0xffff << 16;

	// upper id part shared by all material categories
	static final int MATERIAL_PART = android.R.bool.config_sendPackageName;

	/**
	 * Returns the first category whose upper 16 id bits, selected by PART_MASK (0xFFFF0000), equal
	 * MATERIAL_PART; it throws when none does.
	 */
	ArticleCategory getMaterialCategory(List<ArticleCategory> artCats) {
		for (ArticleCategory cat : artCats) {
			if ((cat.getId() & PART_MASK) == MATERIAL_PART) {
				return cat;
			}
		}
		throw new RuntimeException("No material category");
	}

	private String getStringForPosterSize(ArticleCategory item) {
		switch (item) {
			case Size30x45:
				return mContext.getString(R.string.pl_product_premium_poster_30x45_dimensions);
			case Size40x60:
				return mContext.getString(R.string.pl_product_premium_poster_40x60_dimensions);
			case Size50x75:
				return mContext.getString(R.string.pl_product_premium_poster_50x75_dimensions);
			case Size20x30:
				return mContext.getString(R.string.pl_product_premium_poster_20x30_dimensions);
			case Size30x90:
				return mContext.getString(R.string.pl_product_premium_poster_30x90_dimensions);
			case Size40x40:
				return mContext.getString(R.string.pl_product_premium_poster_40x40_dimensions);
			case Size50x50:
				return mContext.getString(R.string.pl_product_premium_poster_50x50_dimensions);
			case Size20x20:
				return mContext.getString(R.string.pl_product_premium_poster_20x20_dimensions);
			case Size20x60:
				return mContext.getString(R.string.pl_product_premium_poster_20x60_dimensions);
			case Size30x30:
				return mContext.getString(R.string.pl_product_premium_poster_30x30_dimensions);
			case Size20x80:
				return mContext.getString(R.string.pl_product_premium_poster_20x80_dimensions);
			// Unlisted sizes are formatted from the category id: bits 12–23 give the first value
			// and bits 0–11 the second, e.g. id bits 0x01E02D yield "30" and "45".
			default:
				return getContext().getResources().getString(R.string
						.pl_product_photoscreen_yxz_dimensions, "" + ((item.getId() & 0xffF000) >> 12),
						"" + (item.getId() & 0xfff));
		}
	}


	@Override
	protected boolean showActionbarConfigProduct() {
		return true;
	}

	@Override
	protected void onClickActionbarConfigProduct() {
		// Clears the stored dialog reference before the base class handles the click.
		mDialogConfig = null;
		super.onClickActionbarConfigProduct();
	}

	@Override
	protected void onChangedConfigurations() {
		// Reads both spinners, so it relies on addSpecificsToConfigView having built them.
		ArticleCategory cat = (ArticleCategory) mSizesSpinner.getSelectedItem();
		AddonCategory holder = (AddonCategory) mHolderSpinner.getSelectedItem();
		final CWMResources res = getController().getCEWE().getModule(CWMResources.class);
		ArticleProvider articleProvider = res.getFactory().getArticleProvider();
		ArticleCategory material = null;
		try {
			material = getMaterialCategory(articleProvider.getArticleCategories
					(getProjectData().getArticleIdAsInt()));
		} catch (EntityNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		int newArtId = getNewArticleId(articleProvider, material, cat);
		final ProjectDocumentWallDeco projectDocument = getProjectData();
		// The holder is written even when the article id stays the same.
		projectDocument.setWallHolder(holder);
		if (newArtId != getProjectData().getArticleIdAsInt()) {
			boolean hasSameRatio = false;
			try {
				final ConstructionManualPoster newPoster = mModelEditor.getResources().
						getConstructionManualsProvider().getConstructionManualPoster(newArtId);
				final ConstructionManualPoster oldPoster = mModelEditor.getResources().
						getConstructionManualsProvider().getConstructionManualPoster(getProjectData().getArticleIdAsInt());
				double ratioNew = newPoster.getProduction().getPage().getWidth().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue() /
						newPoster.getProduction().getPage().getHeight().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
				double ratioOld = oldPoster.getProduction().getPage().getWidth().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue() /
						oldPoster.getProduction().getPage().getHeight().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
				// Exact double comparison of width/height in tenths of a millimetre; if either
				// lookup fails, hasSameRatio stays false and the relayout path is taken.
				hasSameRatio = (ratioNew == ratioOld);
			} catch (EntityNotFoundException e1) {
				e1.printStackTrace();
			}
			if (hasSameRatio) {
				mModelEditor.changeArticleId(newArtId, true);
			} else {
				// Area positions are computed from the old page bounds before the article changes,
				// and content is resized against the new bounds afterwards; swapping these steps
				// would use the wrong size on one side.
				getPrjEngineCtrl().computeAreaPositions(mModelEditor.getRight(getPrjEngineCtrl().getCurrentPrjGrpId()), mModelEditor.getBottom(getPrjEngineCtrl().getCurrentPrjGrpId()));
				mModelEditor.changeArticleId(newArtId, false);
				getPrjEngineCtrl().resizeContentIfNeeded(mModelEditor.getRight(getPrjEngineCtrl().getCurrentPrjGrpId()),
						mModelEditor.getBottom(getPrjEngineCtrl().getCurrentPrjGrpId()));
			}

			getPrjEngineCtrl().invalidate();
			getPrjEngineCtrl().resetViewMatrix(true);
			// Records one undo snapshot for the whole article switch, after the view has been
			// refreshed.
			getPrjEngineCtrl().dispatchUndoSnapshot(HistoryAction.PROJECT_SETTINGS_CHANGED);
			mBarController.resetLayouts();
		}
		super.onChangedConfigurations();
		getPrjEngineCtrl().updateArtworkDrawer();
		getPrjEngineCtrl().invalidate();

	}

	@Override
	protected void onUndoneRedone(HistoryAction action) {
		super.onUndoneRedone(action);
		getPrjEngineCtrl().invalidate();
		mBarController.resetLayouts();
	}

	@Override
	protected IProjectNavigation getPrjNavigation() {
		// Wall decoration has exactly one group, the cover, which can be neither moved nor removed
		// and has no page number.
		return new IProjectNavigation() {

			@Override
			public GroupId getCurrentGrpId() {
				return GroupId.Cover;
			}

			@Override
			public List<GroupId> getGroupIdsOrdered() {
				if (getPrjEngineCtrl() == null) {
					// Returns null while the engine control has not been created yet.
					return null;
				}
				return getPrjEngineCtrl().getGroupIdsOrdered();
			}

			@Override
			public GroupId getGroupIdCover() {
				return GroupId.Cover;
			}

			@Override
			public GroupState getGroupState(GroupId grpId) {
				return getGroupStateForUserAreas(grpId);
			}

			@Override
			public boolean isGroupMovable(GroupId grpId) {
				return false;
			}

			@Override
			public boolean isGroupRemovable(GroupId grpId) {
				return false;
			}

			@Override
			public int getGroupCount() {
				return 1; //wall deco always has 1 page
			}

			@Override
			public String getFormattedPageNumber(int grpIndex) {
				return null;
			}
		};
	}

	@Override
	protected AbsBarController createBarController(String prjId, UIS_Editor editor, DnDViewLayer viewDndLayer, ViewBarTools viewBarTools, DnDContext dndContext) {
		mBarController = new BarControllerWallDeco(this, viewDndLayer, viewBarTools, dndContext, getProjectData().getEditorSettings());
		return mBarController;
	}

	@Override
	protected PrjEngineCtrlWallDeco createPrjEngineCtrl(UIController uiController)
	{
		return new PrjEngineCtrlWallDeco(uiController, getImageController(), getProject(), mModelEditor);
	}

	@Override
	protected void onCheckSuccess(CWProject<ProjectDocumentWallDeco> project) {
		// Adds the project to the cart first, then schedules the shopping cart screen as the next
		// step.
		UtilProject.addProjectToCart(getContext(), project);
		setGoingForward(() -> new UIS_Shoppingcart(getController()));
	}

	private boolean isSizeCategory(ArticleCategory cat) {
		return ArticleCategory.isSizeCategory(cat);
	}

	@Override
	protected ArticleCategory getPriceListSelectedCategory() {
		final CWMResources res = mController.getCEWE().getModule(CWMResources.class);
		try {
			// The price list is keyed by the material of the current article.
			return getMaterialCategory(res.getFactory().getArticleProvider().getArticleCategories(getProjectData().getArticleIdAsInt()));
		} catch (EntityNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	protected float getPaddingLeft(GroupId grpId) {
		// All four sides use the same 16 dp, converted to pixels; the other padding getters
		// delegate here.
		return UIProperties.dipToPix(16f);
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
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		if (getPrjEngineCtrl() != null) {
			// A portrait measure spec (height greater than width) rotates the project by +90
			// degrees; square or landscape uses the default orientation. This is set before the
			// base class measures.
			if (height > width) {
				getPrjEngineCtrl().setProjectOrientation(UtilWDYPPM.Orientation.ROT_PLUS_90);
			} else {
				getPrjEngineCtrl().setProjectOrientation(UtilWDYPPM.Orientation.DEFAULT);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void release() {
		super.release();
	}
}
