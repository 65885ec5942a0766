/*
 * Runs the photobook editor screen on top of the generic editor state. During construction, init
 * builds a BookEditor in the background and waits for it. It hands that editor to the bar
 * controller, which must already exist, adds any missing pages and attaches the rotation sensor.
 * The navigation adapter treats group 0 as the cover and later groups as double pages, with single
 * pages at both ends. The configuration view shows cover, paper, page count and price. Behind a
 * feature flag it adds size, paper and cover spinners that build a new article id, and
 * onChangedConfigurations then applies that id. release detaches the sensor and destroys the
 * configuration view.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.editor;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.view.ViewKt;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dnd.DnDContext;
import de.brilaro.android.core.ui.dnd.DnDViewLayer;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.core.ui.form.SpinnerWithHint;
import de.brilaro.cewe.applib.core.ui.form.TextViewWithHint;
import de.brilaro.cewe.applib.core.ui.task.developercfg.ViewManagementConsole;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.configuration.ViewConfiguration;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.HistoryAction;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.AbsBarController;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.UtilIssue;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.applib.core.ui.views.DefaultSpinnerStyleArrayAdapter;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.applib.core.utils.refinement.DeviceRotationSensorManager;
import de.brilaro.cewe.applib_book.overview.UIS_PhotobookOverview;
import de.brilaro.cewe.applib_book.utils.UtilPhotobook;
import de.brilaro.cewe.book.BookEditor;
import de.brilaro.cewe.book.CWProjectBook;
import de.brilaro.cewe.book.ProjectDocumentBook;
import de.brilaro.cewe.cewefotowelt.ActivityCeweFotowelt;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.cwprjenginectrl.PrjEngineCtrlPhotobook;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.dndbars.photobook.BarControllerPhotobook;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photobook.ViewCoverResourceProviderPhotobook;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photobook.ViewPaperResourceProviderPhotobook;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleCover;
import de.brilaro.cewe.resources.ArticlePaper;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.book.ConstructionManualPhotobook;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.concurrent.Forked;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.LoggerFactory;

public class UIS_EditorPhotobook extends UIS_Editor<UIController, ActivityCeweFotowelt, ProjectDocumentBook, PrjEngineCtrlPhotobook>
{
	/**
	 * Typed reference to the bar controller returned by createBarController, kept so
	 * photobook-only calls such as setBookEditor and resetLayouts need no cast.
	 */
	private BarControllerPhotobook      mBarControllerPhotobook;
	/**
	 * Size, paper and cover spinners exist only when the settings feature flag was on while the
	 * configuration view was built; each selection listener reads all three of them.
	 */
	private SpinnerWithHint             mSizesSpinner;
	private SpinnerWithHint             mPapersSpinner;
	private SpinnerWithHint             mCoverSpinner;
	/**
	 * Set only on the feature-flag path of addSpecificsToConfigView; onUndoneRedone and release
	 * check it for null before use.
	 */
	private ViewConfiguration           viewConfiguration;
	/**
	 * Created once in init and shared with the bar controller and the engine controller; the
	 * engine controller is given this reference in createPrjEngineCtrl.
	 */
	private BookEditor                  mBookEditor;

	/**
	 * Picks the editor context from the state shown before this one: Overview when coming from the
	 * photobook overview, Legacy for any other state, including null.
	 */
	static EditorContext from(AbsUserInterfaceState absUis)
	{
		if (absUis instanceof UIS_PhotobookOverview)
		{
			return EditorContext.Overview;
		}
		return EditorContext.Legacy;
	}

	/**
	 * The context is computed from controller.getCurrentUIS() before the switch, so it reflects
	 * the state the user is leaving.
	 */
	public UIS_EditorPhotobook(final UIController controller, final String fileName, CWProject project, boolean modifiedByNewOrder, final View... otherViewsToDeactivateOnStartAndResume) throws SwitchingException
	{
		super(controller, fileName, project, modifiedByNewOrder, from(controller.getCurrentUIS()), otherViewsToDeactivateOnStartAndResume);
		init(controller);
	}

	/**
	 * Restores the editor from saved instance data and then runs the same photobook setup as a
	 * fresh start.
	 */
	public UIS_EditorPhotobook(final UIController controller, Bundle data) throws SwitchingException, InterruptedException
	{
		super(controller, data);
		init(controller);
	}

	/**
	 * Must run after the superclass constructor, because it uses mBarControllerPhotobook, which
	 * createBarController assigns. It blocks the caller until BookEditor.edit has finished in the
	 * background.
	 */
	private void init(UIController controller)
	{
		mBookEditor = doInitInBackgroundAndWait(() -> {
			final CWMResources m = controller.getCEWE().getModule(CWMResources.class);
			ProjectDocumentBook doc = getProjectData();
			return BookEditor.edit(m.getFactory(), doc, (CWProjectBook) getProject());
		});
		// Supplies the texts the book editor shows on empty pages and on pages that cannot be
		// modified.
		mBookEditor.setTextNonEditablePageDisclaimer(getRString(R.string.pb_page_empty), getRString(R.string.pb_page_cantmodify));
		mBarControllerPhotobook.setBookEditor(mBookEditor);

		// The page count is corrected before the user sees the book, so the dialog reporting added
		// pages appears at editor start.
		fixPageCount();
		// Attached here and detached in release, so each editor instance holds the sensor for its
		// lifetime.
		DeviceRotationSensorManager.INSTANCE.attach(controller.getContext());
		// Whenever the current group changes, open bars are refreshed so their content matches the
		// newly shown spread.
		addGroupIdChangeListener(groupId -> {
			mBarControllerPhotobook.refreshOpenBars();
		});

	}

	/**
	 * Flattens the planes of all issues and acts on the first plane that is a right or left page
	 * cut. A right cut moves to the next subgroup and a left cut moves to the previous one. The
	 * return value is the result of that move. Other plane types are skipped, and false is
	 * returned when no cut plane is found.
	 */
	protected boolean switchToIssuesPlane(List<Issue> issueList)
	{
		//noinspection unchecked
		List<Plane> planes = Collections.flatMap(issueList, UtilIssue::getPlanes);
		for (Plane plane : planes)
		{
			switch (plane.getId())
			{
				case RightPageCut:
					return getPrjEngineCtrl().trySwitchToNextSubgroup(false, false);

				case LeftPageCut:
					return getPrjEngineCtrl().trySwitchToPrevSubgroup(false, false);
			}
		}
		return false;
	}

	@Override
	protected void onIssuesAction(List<Issue> issueList)
	{
		// The superclass handles the issue first; the subgroup switch then only changes which half
		// of the spread is shown.
		super.onIssuesAction(issueList);
		switchToIssuesPlane(issueList);
	}

	/**
	 * Asks the book editor to add pages so the count fits the product's page step. If groups were
	 * added, a dialog reports the number of pages as twice the group count, because each added
	 * group is a double page; 2 added groups give "4". Interruption is only printed, and no dialog
	 * is shown.
	 */
	protected void fixPageCount()
	{
		try
		{
			List<GroupId> addedPages = mBookEditor.fixPageCount();
			if (addedPages != null && !addedPages.isEmpty())
			{
				Dlg.buildMessage(UIS_EditorPhotobook.this.getContext())
						 .setMessage(TextRes.from(getContext().getResources().getString(R.string.pb_missing_pages_for_page_step_message_add_pages_auto, addedPages.size() * 2)))
						 .addButtonOk(new de.brilaro.android.core.ui.dialogs.OnClickListener()
						 {
							 @Override
							 public void onClick(Dialog dialog)
							 {
								 dialog.dismiss();
							 }
						 })
						 .create().show();
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void setPrjEnginePadding(GroupId grpId)
	{
		// The cover gets 12dp side padding and inner spreads get 40dp; the bottom padding equals
		// the navigation view's solid height instead of 8dp.
		int topBottomPadding = UIProperties.dipToPix(8f);
		int leftRightPadding = UIProperties.dipToPix((grpId == GroupId.Cover) ? 12f : 40f);
		getPrjEngineCtrl().setPadding(leftRightPadding, topBottomPadding, leftRightPadding, mViewNavigation.getSolidHeight());
	}

	@Override
	protected IProjectNavigation getPrjNavigation()
	{
		// Adapts the book's groups to the generic navigation view; it is created anew on each call
		// and reads live state every time.
		return new IProjectNavigation()
		{
			@Override
			public int getGroupCount()
			{
				ProjectDocumentBook doc = getProjectData();
				return doc.getGroups().size();
			}

			@Override
			public GroupId getCurrentGrpId()
			{
				// Returns null until the engine controller exists, which lets navigation be
				// queried during setup.
				return getPrjEngineCtrl() == null ? null : getPrjEngineCtrl().getCurrentPrjGrpId();
			}

			@Override
			public GroupId getGroupIdCover()
			{
				return GroupId.Cover;
			}

			@Override
			public List<GroupId> getGroupIdsOrdered()
			{
				return getPrjEngineCtrl() == null ? null : getPrjEngineCtrl().getGroupIdsOrdered();
			}

			@Override
			public boolean isGroupRemovable(GroupId grpId)
			{
				// The cover, the first double page and the last group are fixed in place. This
				// needs the engine controller to exist, because getGroupIdsOrdered otherwise
				// returns null.
				return grpId != GroupId.Cover
						       && grpId != GroupId.DoublePage0
						       && grpId != getGroupIdsOrdered().get(getGroupIdsOrdered().size() - 1);
			}

			@Override
			public boolean isGroupMovable(GroupId grpId)
			{
				return grpId != GroupId.Cover
						       && grpId != GroupId.DoublePage0
						       && grpId != getGroupIdsOrdered().get(getGroupIdsOrdered().size() - 1);
			}

			@Override
			public GroupState getGroupState(GroupId grpId)
			{
				return getGroupStateForUserAreas(grpId);
			}

			@Override
			public String getFormattedPageNumber(int grpIndex)
			{
				// Maps group index to page labels. Index 0 is the cover and index 1 is the single
				// first page "1". Index i in the middle shows pages 2i-2 and 2i-1, so index 2
				// gives "2 / 3" and index 3 gives "4 / 5". The last index is a single page 2i-2,
				// so with 6 groups index 5 gives "8".
				if (grpIndex == 0)
				{
					return getContext().getString(R.string.book_cover);
				}
				else if (grpIndex == 1)
				{ // One Single Page
					return grpIndex + "";
				}
				else if (grpIndex == getGroupCount() - 1)
				{ // One Single Page
					return (grpIndex + grpIndex - 2) + "";
				}

				return (grpIndex + grpIndex - 2) + " / " + (grpIndex + grpIndex - 1);
			}
		};
	}

	@Override
	protected AbsBarController createBarController(String fileName, UIS_Editor activity, DnDViewLayer viewDndLayer, ViewBarTools viewBarTools, DnDContext dnDContext)
	{
		// Uses the editor settings stored in the project document to configure the bar controller.
		mBarControllerPhotobook = new BarControllerPhotobook(activity, viewDndLayer, viewBarTools, dnDContext, getProjectData().getEditorSettings());
		return mBarControllerPhotobook;
	}

	@Override
	protected void onCheckSuccess(CWProject<ProjectDocumentBook> project)
	{
		// Adds the checked project to the cart, then schedules the shopping cart as the next
		// state.
		UtilProject.addProjectToCart(getContext(), project);
		setGoingForward(() -> new UIS_Shoppingcart(getController()));
	}

	@Override
	protected PrjEngineCtrlPhotobook createPrjEngineCtrl(UIController controller)
	{
		// Needs mBookEditor, so it must be called after init has assigned it. The listener keeps
		// the navigation strip and the bar controller's file picker selection in step with pages
		// added or removed in the engine.
		PrjEngineCtrlPhotobook ctrl = new PrjEngineCtrlPhotobook(controller, getImageController(), getProject(), mBookEditor);
		ctrl.setListener(new PrjEngineCtrlPhotobook.ListenerPrjEngineCtrlPhotobook()
		{
			@Override
			public void onPageAdded(List<GroupId> newGroups)
			{
				for (GroupId gr : newGroups)
				{
					mViewNavigation.onGroupAdded(gr);
				}
			}

			@Override
			public void onPageRemoved(List<GroupId> removedGroups)
			{
				for (GroupId gr : removedGroups)
				{
					mViewNavigation.onGroupRemoved(gr);
				}
				// Removing pages can change which images are in use, so the file picker selection
				// is refreshed; additions do not trigger this refresh.
				mBarControllerPhotobook.updateFilePickerSelection(true);
			}

			@Override
			public void onSinglePageRemoved(GroupId group)
			{
				mBarControllerPhotobook.updateFilePickerSelection(true);
			}
		});

		return ctrl;
	}

	@Override
	protected String getConfigTitle()
	{
		return getRString(R.string.pl_product_photobook);
	}

	/**
	 * Looks up the categories of the current article and picks its size category. It returns null,
	 * not the fallback, when no size in the list matches. The fallback, the first category of the
	 * first price list group, is used only when an exception is thrown.
	 */
	@Override
	protected ArticleCategory getPriceListSelectedCategory()
	{
		try
		{
			ProjectDocumentBook doc = getProjectData();
			int artId = doc.getArticleIdAsInt();
			final CWMResources resources = mController.getCEWE().getModule(CWMResources.class);
			final List<ArticleCategory> categories = resources.getFactory().getArticleProvider().getArticleCategories(artId);
			ArticleCategory category = getSpecificArticleCategory(categories);
			return category;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return PriceListCategories.allCategories().get(0).getArticleCategories()[0];
	}

	/**
	 * Shows a placeholder at once, computes the price description off the main thread and posts
	 * the result back to the main thread. The view is hidden when the description is empty.
	 */
	private static void createInfoText(Context context, ProjectDocumentBook mBookEditor, TextViewWithHint tv)
	{
		tv.setText(R.string.ph_calculate_price);
		Forked.forkRunIgnoreInterrupt(() -> {
			String description = UtilPhotobook.getPriceDetails(context, mBookEditor).getPriceWithQuantitiesDescription(context);
			main.runLater(() -> {
				tv.setText(description);
				ViewKt.setVisible(tv, !description.isEmpty());
			});
		});
	}

	/**
	 * Always adds read-only rows for cover, paper, page count and price. The editable spinners
	 * follow only when the settings feature flag is on. Any exception aborts the rest and is only
	 * printed, so the view can end up with only the rows added so far.
	 */
	@Override
	protected void addSpecificsToConfigView(ViewConfiguration viewConfiguration)
	{
		try
		{
			ProjectDocumentBook doc = getProjectData();
			int artId = doc.getArticleIdAsInt();
			final CWMResources resources = mController.getCEWE().getModule(CWMResources.class);
			final ArticleProvider articleProvider = resources.getFactory().getArticleProvider();
			final List<ArticleCategory> categories = articleProvider.getArticleCategories(artId);
			ArticleCategory category = getSpecificArticleCategory(categories);
			ArticleCover cover = articleProvider.getCover(artId);
			TextViewWithHint tvwh = new TextViewWithHint(this.mContext);
			tvwh.setHint(R.string.as_timeline_cover);
			tvwh.setText(ViewCoverResourceProviderPhotobook.getCoverString(cover));
			viewConfiguration.addView(tvwh);
			// The papers map links each paper to the article id that uses it with this category
			// and cover. The current paper is the key whose id equals the project's article id, or
			// null if none does.
			Map<ArticlePaper, Integer> articles = articleProvider.getPapers(category, cover);
			ArticlePaper paper = null;
			for (ArticlePaper key : articles.keySet())
			{
				if (articles.get(key) == artId)
				{
					paper = key;
					break;
				}
			}

			tvwh = new TextViewWithHint(this.mContext);
			tvwh.setHint(R.string.as_timeline_paper);
			tvwh.setText(ViewPaperResourceProviderPhotobook.getPaperString(paper));
			viewConfiguration.addView(tvwh);

			tvwh = new TextViewWithHint(this.mContext);
			tvwh.setHint(R.string.pb_configurations_pages);
			tvwh.setText("" + mBookEditor.getSinglePages());
			viewConfiguration.addView(tvwh);

			tvwh = new TextViewWithHint(this.mContext);
			tvwh.setHint(getContext().getString(R.string.price_details));
			createInfoText(getContext(), mBookEditor.getDocument(), tvwh);
			viewConfiguration.addView(tvwh);

			if (!ViewManagementConsole.featureChangePhotobookSettingsEnabled())
			{
				// Don't add configuration views.
				return;
			}
			// ########################################
			// ### FIXME THIS IS ONLY FOR DEVELOPER ###
			// ########################################

			this.viewConfiguration = viewConfiguration;

			// Size choices are gathered from every photobook article. Aspect categories are
			// excluded and duplicates are skipped, so each size appears once in discovery order.
			final Map<ArticleCover, Integer> covers = articleProvider.getCovers(category);
			ArticleCategory currCategory = null;
			List<ArticleCategory> sizes = new ArrayList<>();
			try
			{
				final List<Integer> articles2 = articleProvider.getArticles(ArticleCategory.Photobook);
				for (Integer i : articles2)
				{
					final List<ArticleCategory> categories2 = articleProvider.getArticleCategories(i);
					for (ArticleCategory cat : categories2)
					{
						if (!isAspectCategory(cat) && !sizes.contains(cat))
						{
							sizes.add(cat);
						}
					}
				}

				// The current size is the last non-aspect category of the current article. It
				// stays null if lookup fails, and the spinner selection then gets index -1.
				final List<ArticleCategory> currentCategories = articleProvider.getArticleCategories(artId);
				for (ArticleCategory cat : currentCategories)
				{
					if (!isAspectCategory(cat))
					{
						currCategory = cat;
					}
				}
			}
			catch (final EntityNotFoundException e)
			{
				LoggerFactory.getLogger(getClass()).warn("failed to retrieve Category or Paper for " + artId, e);
			}

			// Spinner entries come from the map key sets, so their order follows the maps'
			// iteration order.
			final List<ArticlePaper> paperValues = new ArrayList<>(articles.keySet());
			final List<ArticleCover> coverValues = new ArrayList<>(covers.keySet());

			DefaultSpinnerStyleArrayAdapter<ArticlePaper> paperSpinnerAdapter = new DefaultSpinnerStyleArrayAdapter<ArticlePaper>(mContext, android.R.layout.simple_spinner_item, paperValues)
			{
				@Override
				protected String getStringForItem(ArticlePaper selected)
				{
					return selected + "";
				}
			};

			DefaultSpinnerStyleArrayAdapter<ArticleCategory> sizeSpinnerAdapter = new DefaultSpinnerStyleArrayAdapter<ArticleCategory>(mContext, android.R.layout.simple_spinner_item, sizes)
			{
				@Override
				protected String getStringForItem(ArticleCategory selected)
				{
					return selected + "";
				}
			};
			mSizesSpinner = new SpinnerWithHint(this.mContext);
			mSizesSpinner.setHint(this.mContext.getString(R.string.size));
			mSizesSpinner.setAdapter(sizeSpinnerAdapter);
			mSizesSpinner.setSelection(sizes.indexOf(currCategory));
			// Each spinner listener reads all three current selections, builds a candidate article
			// id and only updates the displayed price. The project itself changes only in
			// onChangedConfigurations.
			mSizesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					ArticlePaper paper = (ArticlePaper) mPapersSpinner.getSelectedItem();
					ArticleCategory newCategory = (ArticleCategory) mSizesSpinner.getSelectedItem();
					ArticleCover newCover = (ArticleCover) mCoverSpinner.getSelectedItem();
					viewConfiguration.calculatePriceWithDifferentArtId(getNewArticleId(paper, newCategory, newCover));
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{

				}
			});
			viewConfiguration.addView(mSizesSpinner);

			mPapersSpinner = new SpinnerWithHint(this.mContext);
			mPapersSpinner.setHint(R.string.nav_assistent_paper);
			mPapersSpinner.setAdapter(paperSpinnerAdapter);
			mPapersSpinner.setSelection(paperValues.indexOf(paper));
			mPapersSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					ArticlePaper newPaper = (ArticlePaper) mPapersSpinner.getSelectedItem();
					ArticleCategory cat = (ArticleCategory) mSizesSpinner.getSelectedItem();
					ArticleCover cover = (ArticleCover) mCoverSpinner.getSelectedItem();
					viewConfiguration.calculatePriceWithDifferentArtId(getNewArticleId(newPaper, cat, cover));
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{

				}
			});
			viewConfiguration.addView(mPapersSpinner);

			DefaultSpinnerStyleArrayAdapter<ArticleCover> coverSpinnerAdapter = new DefaultSpinnerStyleArrayAdapter<ArticleCover>(this.mContext, android.R.layout.simple_spinner_item,
					coverValues)
			{
				@Override
				protected String getStringForItem(ArticleCover selected)
				{
					return selected + "";
				}
			};

			mCoverSpinner = new SpinnerWithHint(this.mContext);
			mCoverSpinner.setHint(R.string.nav_assistent_cover);
			mCoverSpinner.setAdapter(coverSpinnerAdapter);
			mCoverSpinner.setSelection(coverValues.indexOf(cover));
			mCoverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					ArticlePaper paper = (ArticlePaper) mPapersSpinner.getSelectedItem();
					ArticleCategory cat = (ArticleCategory) mSizesSpinner.getSelectedItem();
					ArticleCover newCover = (ArticleCover) mCoverSpinner.getSelectedItem();
					viewConfiguration.calculatePriceWithDifferentArtId(getNewArticleId(paper, cat, newCover));
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{

				}
			});
			viewConfiguration.addView(mCoverSpinner);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * True for the four categories that describe orientation or the product family, not a concrete
	 * size; every other category counts as a size.
	 */
	public static boolean isAspectCategory(ArticleCategory cat)
	{
		switch (cat)
		{
			case Photobook:
				return true;
			case Landscape:
				return true;
			case Portrait:
				return true;
			case Quadratic:
				return true;
			default:
				break;
		}
		return false;
	}

	/**
	 * Runs only with the feature flag on and a candidate id that differs from the project's id. It
	 * then compares the page cut width/height ratios of both construction manuals. Equal ratios
	 * switch the article directly. Different ratios, for example 210x297 against 297x210, first
	 * record area positions on the old canvases, then switch the article and then resize content
	 * to the new canvases.
	 */
	@Override
	protected void onChangedConfigurations()
	{
		if (ViewManagementConsole.featureChangePhotobookSettingsEnabled())
		{
			int newArticleId = getNewArticleId((ArticlePaper) mPapersSpinner.getSelectedItem(), (ArticleCategory) mSizesSpinner.getSelectedItem(), (ArticleCover) mCoverSpinner.getSelectedItem());
			if (newArticleId != getProjectData().getArticleIdAsInt())
			{
				try
				{
					ConstructionManualPhotobook destinationBook, sourceBook;
					{
						// Construction manuals hold the production sizes of the target and the
						// current article; a missing manual ends in the exception dialog below.
						destinationBook = mBookEditor.getResources().getConstructionManualsProvider().getConstructionManualPhotobook(newArticleId);
						sourceBook = mBookEditor.getResources().getConstructionManualsProvider().getConstructionManualPhotobook(getProjectData().getArticleIdAsInt());

						final double sourceCutHorizontalRatio = (double) destinationBook.getProduction().getPages().getCutWidth()
								/ (double) destinationBook.getProduction().getPages().getCutHeight();
						final double destinationCutVerticalRatio = (double) sourceBook.getProduction().getPages().getCutWidth() / (double) sourceBook.getProduction().getPages().getCutHeight();
						final boolean ratioHasChanged = destinationCutVerticalRatio != sourceCutHorizontalRatio;
						if (!ratioHasChanged)
						{
							mBookEditor.changeArticleId(newArticleId, true);
						}
						else
						{
							//Find the canvas heights before changing article id;
							List<Group> groups = mBookEditor.getGroups(true);
							for (Group group : groups)
							{
								int canvasHeight;
								int canvasWidth;
								if (group.getId() == GroupId.Cover)
								{
									// The cover canvas uses the cover's base width. Inner groups
									// use twice the page cut width, because each group shows two
									// pages side by side.
									canvasHeight = sourceBook.getProduction().getCover().getCutHeight();
									canvasWidth = sourceBook.getProduction().getCover().getBaseWidth();
								}
								else
								{
									canvasHeight = sourceBook.getProduction().getPages().getCutHeight();
									canvasWidth = sourceBook.getProduction().getPages().getCutWidth() * 2;
								}

								getPrjEngineCtrl().computeAreaPositions(canvasWidth, canvasHeight, group);
							}
							// Passes false here, unlike the equal-ratio branch, because content is
							// resized explicitly in the loop that follows.
							mBookEditor.changeArticleId(newArticleId, false);
							for (Group group : groups)
							{
								int canvasHeight;
								int canvasWidth;
								if (group.getId() == GroupId.Cover)
								{
									canvasHeight = destinationBook.getProduction().getCover().getCutHeight();
									canvasWidth = destinationBook.getProduction().getCover().getBaseWidth();
								}
								else
								{
									canvasHeight = destinationBook.getProduction().getPages().getCutHeight();
									canvasWidth = destinationBook.getProduction().getPages().getCutWidth() * 2;
								}

								getPrjEngineCtrl().resizeContentIfNeeded(canvasWidth, canvasHeight, group);
							}
						}
					}
				}
				catch (EntityNotFoundException e)
				{
					DefaultFutureManager.showExceptionDialog(mContext, e, null, null, null);
				}

				// These refresh steps run even after the exception dialog, so the view, undo
				// history and bar layouts are reset for every differing id.
				getPrjEngineCtrl().invalidate();
				getPrjEngineCtrl().resetViewMatrix(true);
				getPrjEngineCtrl().dispatchUndoSnapshot(HistoryAction.PROJECT_SETTINGS_CHANGED);
				mBarControllerPhotobook.resetLayouts();
			}
		}
		// The superclass handler runs whether or not the flag is on or the article changed.
		super.onChangedConfigurations();
	}

	/**
	 * Finds the papers for the given size and cover and returns the article id of the entry whose
	 * key is the same object as currPaper. It returns -1 when the lookup fails, when no paper
	 * matches, or when the matching id has no construction manual.
	 */
	private int getNewArticleId(ArticlePaper currPaper, ArticleCategory size, ArticleCover cover)
	{
		final CWMResources resources = mController.getCEWE().getModule(CWMResources.class);
		final ArticleProvider articleProvider = resources.getFactory().getArticleProvider();
		Map<ArticlePaper, Integer> cat = null;
		try
		{
			cat = articleProvider.getPapers(size, cover);
		}
		catch (final EntityNotFoundException e)
		{
			LoggerFactory.getLogger(getClass()).warn("failed to retrieve Papers for " + size, e);
		}
		if (cat != null)
		{
			for (ArticlePaper paper : cat.keySet())
			{
				if (paper == currPaper)
				{
					try
					{
						// only accept article ids that have a construction manual
						mBookEditor.getResources().getConstructionManualsProvider().getConstructionManualPhotobook(cat.get(paper));
						int articleId = cat.get(paper);
						return articleId;
					}
					catch (EntityNotFoundException e)
					{

					}
				}
			}
		}
		return -1;
	}

	/**
	 * Returns the first category in list order that is one of the six listed sizes, or null if
	 * none is present.
	 */
	private ArticleCategory getSpecificArticleCategory(final List<ArticleCategory> categories)
	{
		ArticleCategory category = null;
		for (final ArticleCategory cat : categories)
		{
			if (cat == ArticleCategory.A6Across || cat == ArticleCategory.A5Across || cat == ArticleCategory.A4 || cat == ArticleCategory.A4Across || cat == ArticleCategory.A4Quadratic || cat == ArticleCategory.XlQuadratic)
			{
				category = cat;
				break;
			}
		}
		return category;
	}

	/**
	 * Saves the project in the background first. Then, on the main thread, it clears mDialogConfig
	 * so the configuration dialog is built anew from the saved state and opens it. The finally
	 * block opens the dialog even when saving fails or is interrupted.
	 */
	@Override
	protected void onClickActionbarConfigProduct()
	{
		Forked.forkRun(() ->
				{
					try
					{
						save(false, CWProject.SafeKind.Auto);
					}
					catch (InterruptedException | ExecutionException e)
					{
						// dont care
					}
					finally
					{
						main.run(() ->
						{
							mDialogConfig = null;
							super.onClickActionbarConfigProduct();
						});
					}
				}
		);

	}

	@Override
	protected boolean showActionbarConfigProduct()
	{
		// The configuration action is always offered for photobooks.
		return true;
	}

	@Override
	protected void onUndoneRedone(HistoryAction ha)
	{
		// Undo or redo can change the article, so the canvas is redrawn, the product name is
		// updated from the document's article id string and the bar layouts are rebuilt.
		getPrjEngineCtrl().invalidate();
		if(viewConfiguration != null) {
			viewConfiguration.updateProductName(Integer.parseInt(mBookEditor.getDocument().getArticleId()));
		}

		mBarControllerPhotobook.resetLayouts();
	}

	@Override
	protected void release()
	{
		// Detaching here pairs with the attach in init; the configuration view is destroyed only
		// if the feature-flag path created it.
		super.release();
		LoggerFactory.getLogger("TESTING").info("Releasing");
		DeviceRotationSensorManager.INSTANCE.detach();
		if (viewConfiguration != null)
		{
			viewConfiguration.destroy();
		}
	}
}
