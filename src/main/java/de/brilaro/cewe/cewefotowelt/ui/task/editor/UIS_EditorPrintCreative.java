/*
 * Drives the editor screen for creative print projects, where each page group carries its own
 * article (print size) and print quantity. A PrintCreativeEditor model is built once on a
 * background thread and is the single source of article ids and quantities. Two spinners in the
 * action bar write to that model and are re-synced from it after invalidation, undo/redo and group
 * changes. The engine controller created here reports interactive resizing through a listener,
 * which updates the info bar texts, the bar controller's aspect ratio, the action mode and the
 * undo history. Padding and orientation depend on the measured view shape, so the resize buttons
 * get room on the right in landscape and at the bottom in portrait.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.editor;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dnd.DnDContext;
import de.brilaro.android.core.ui.dnd.DnDViewLayer;
import de.brilaro.android.core.ui.lifecycle.StandardActionbarConfigurator;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.help.DynamicHelpBuilder;
import de.brilaro.cewe.applib.core.ui.help.IDynamicHelp;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.configuration.ViewConfiguration;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.HistoryAction;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.AbsBarController;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarInfo;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.cewefotowelt.ActivityCeweFotowelt;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.cwprjenginectrl.PrjEngineCtrlPrintCreative;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.dndbars.print_creative.BarControllerPrintCreative;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.edit.PEE_CewePrintCreative;
import de.brilaro.cewe.printcreative.CWProjectPrintCreative;
import de.brilaro.cewe.printcreative.PrintCreativeEditor;
import de.brilaro.cewe.printcreative.ProjectDocumentCreativePrint;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.i18n.Money;
import de.brilaro.core.math.Fraction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.LoggerFactory;

/**
 * Editor task that binds the generic UIS_Editor flow to the print creative document, its engine
 * controller and its bar controller.
 */
public class UIS_EditorPrintCreative extends UIS_Editor<
UIController,
ActivityCeweFotowelt,
ProjectDocumentCreativePrint,
PrjEngineCtrlPrintCreative> {


	//---------------------------------------------------------
	// membervariables
	//---------------------------------------------------------

	private PrintCreativeEditor mModelEditor;
	/**
	 * Article ids in the same order as the height spinner entries, so a spinner position maps
	 * straight to an id and indexOf maps an id back to a position; ids whose price lookup failed
	 * are left out of both.
	 */
	private List<Integer> mArticleIds;

	/**
	 * Both spinners stay null until onCreateOptionsMenu has run, which is why every re-sync path
	 * checks them for null first.
	 */
	private Spinner mHeightSpinner;
	private Spinner mQuantitySpinner;

	private ViewBarInfo.ViewsInfo mViSize; // size in cm
	private ViewBarInfo.ViewsInfo mViAspectRatio;

	/**
	 * Kept so that resize callbacks and engine controller creation can push the current
	 * width/height ratio to it.
	 */
	private BarControllerPrintCreative mBarController;


	//---------------------------------------------------------
	// constructors
	//---------------------------------------------------------

	public UIS_EditorPrintCreative(
	UIController ctrl, String srcTaskName, CWProject prj, boolean demo, View ... viewsToExcludeFromWatermark)
	throws SwitchingException {
		super(ctrl, srcTaskName, prj, demo, viewsToExcludeFromWatermark);
		init(ctrl);
	}

	public UIS_EditorPrintCreative(UIController ctrl, Bundle savedInstanceState)
	throws SwitchingException, InterruptedException {
		super(ctrl, savedInstanceState);
		init(ctrl);
	}

	/**
	 * Shared by both constructors and runs after the superclass constructor has finished; the
	 * editor model is fetched first because the group change listener below reads from it.
	 */
	private void init(UIController ctrl) {
		mModelEditor = getEditor(ctrl);

		// Both info entries are only filled in later by the resize listener's updateInfoText.
		mViSize = mDnDBarController.getInfoBar().addInfo(
				R.string.pb_infobar_size_label, R.drawable.icons_infobar_size, null);

		mViAspectRatio = mDnDBarController.getInfoBar().addInfo(
				R.string.pb_infobar_page_aspect, R.drawable.icons_infobar_dpi, null);

		if(DEBUG_DYNAMIC_HELP ) {
			getActionbarConfigurator().addAction(R.id.action_show_help, item -> showDynamicHelp());
		}

		// Converts the print quality of the loaded project against the article provider before any
		// spinner reads article ids from it.
		PrintCreativeEditor.convertPrintQuality(getCEWE().getModule(CWMResources.class).getFactory()
		.getArticleProvider(), (CWProjectPrintCreative) getProject());

		// updates selection of height spinner
		addGroupIdChangeListener(grpId -> {
			int articleId = mModelEditor.getArticleId(grpId);
			if(mHeightSpinner!=null) {
				// The article id is turned back into a spinner position through the parallel
				// mArticleIds list.
				mHeightSpinner.setSelection(mArticleIds.indexOf(articleId));
			}
			if(mQuantitySpinner!=null) {
				// Quantities start at 1 and spinner positions at 0, so quantity 3 selects position
				// 2.
				mQuantitySpinner.setSelection(mModelEditor.getPrintQuantity(grpId)-1);
			}
		});
	}

	private void showDynamicHelp() {
		// Removing before creating avoids stacking a second help overlay; passing true makes the
		// new one visible at once.
		removeDynamicHelp();
		createDynamicHelp(true);
	}

	/**
	 * Lazily builds the model editor and blocks until the background initialisation returns; later
	 * calls return the cached instance.
	 */
	private PrintCreativeEditor getEditor(final UIController ctrl) {
		if (mModelEditor == null) {
			mModelEditor = doInitInBackgroundAndWait(() -> PrintCreativeEditor.edit(
					ctrl.getCEWE().getModule(CWMResources.class).getFactory(),
					getProjectData()));
		}
		return mModelEditor;
	}

	@Override
	protected void onAppear() {
		super.onAppear();
		// Recreates the help overlay on each appearance, hidden or shown according to
		// mShowHelpInfo.
		createDynamicHelp(mShowHelpInfo);
	}

	@Override
	protected void createDynamicHelp(final boolean visible) {
		if (DEBUG_DYNAMIC_HELP) {
			// Runs 50 ms later on the controller and clears the selection first, so the button
			// bounds are read from the engine without a selection in place.
			mController.postDelayed(new Runnable() {
				@Override
				public void run() {
					getPrjEngineCtrl().clearSelection();
					// Each page of the help points at one of the four edit buttons, with bounds
					// taken from the engine editor, which must be a PEE_CewePrintCreative for the
					// casts to hold.
					IDynamicHelp helpView = new DynamicHelpBuilder(mContext).
							addPageAsRect(R.string.editor_help_add_button,
									((PEE_CewePrintCreative) getPrjEngineCtrl().getEngineEdit()).getAddButtonBound())
							.
									addPageAsRect(R.string.editor_help_copy_button_print_creative,
											((PEE_CewePrintCreative) getPrjEngineCtrl().getEngineEdit()).getCopyButtonBounds())
							.
									addPageAsRect(R.string.editor_help_remove_button,
											((PEE_CewePrintCreative) getPrjEngineCtrl().getEngineEdit()).getRemoveButtonBounds())
							.
									addPageAsRect(R.string.editor_help_change_size_button,
											((PEE_CewePrintCreative) getPrjEngineCtrl().getEngineEdit()).getResizeButtonBounds())
							.build();
					if(!visible) {
						// A hidden overlay is still added, so a later showDynamicHelp can remove
						// and replace it.
						helpView.getView().setVisibility(View.GONE);
					}
					addDynamicHelp(helpView);
				}
			}, 50);
		}
	}




	/**
	 * Get an TypedValue by its attribute id.
	 *
	 * @param context Interface to global information about an application environment.
	 * @param attr    The attribute id
	 * @return The resolved TypedValue.
	 */
	public static TypedValue resolveThemeAttr(Context context, int attr) {
		Resources.Theme theme = context.getTheme();
		TypedValue typedvalue = new TypedValue();
		// Passing true resolves references, so an attribute that points at another resource ends
		// on the final value.
		theme.resolveAttribute(attr, typedvalue, true);
		return typedvalue;
	}

	/**
	 * Get a color by a color attribute id
	 *
	 * @param context Interface to global information about an application environment.
	 * @param colorId The id of the color (must be of color type).
	 * @return color value.
	 */
	public static int resolveColorAttr(Context context, int colorId) {
		TypedValue typedvalue = resolveThemeAttr(context, colorId);
		int colorRes = typedvalue.resourceId;
		// without a resource id the attribute holds the color value directly
		return colorRes == 0 ? typedvalue.data : ContextCompat.getColor(context, colorRes);
	}

	private static ArrayAdapter<String> createSpinnerAdapter(Context mContext, List<String> list) {
		// Wraps the context in the app bar overlay theme so that the spinner entries are styled
		// for the action bar they sit in.
		Context wrappedCtx = new ContextThemeWrapper(
				mContext, R.style.AppTheme_AppBarOverlay);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(wrappedCtx,
				android.R.layout.simple_spinner_item, list);

		adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		return adapter;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is built before the engine controller exists or while size mode is active;
		// returning false leaves the menu hidden.
		if (getPrjEngineCtrl() == null || getPrjEngineCtrl().isSizeModeEnabled()) {
			return false;
		}
		super.onCreateOptionsMenu(menu);

		MenuItem heightMenuItem = menu.findItem(R.id.action_format);
		mHeightSpinner = (Spinner) heightMenuItem.getActionView();

		// The adapter is only built once per spinner, while the spinner fields are reassigned on
		// every call.
		if (mHeightSpinner.getAdapter() == null) {
			List<String> list = new ArrayList<>();
			Map<Integer, ArticleCategory> articleCategoryMap = getEditor(mController).getHeightCategories();
			mArticleIds = new ArrayList<>();
			// Each entry shows the readable print size plus the base price, for example "size
			// (price)"; the id is only added after its text, which keeps the two lists aligned.
			for (Integer id : articleCategoryMap.keySet()) {
				try {
					final Money price = mController.getCEWE().getModule(CWMResources.class)
							.getFactory().getArticleProvider().getArticleBasePrice(id);
					list.add(UtilProductInfo.getReadablePrintSize(mController.getContext(),
							articleCategoryMap.get(id), mController.getCEWE().getModule(CWMResources.class).getFactory().getArticleProvider())
							+ " (" + Formatter.formatMoney(mController.getContext(), price) + ")");
					mArticleIds.add(id);
				} catch (EntityNotFoundException exc) {
					LoggerFactory.getLogger(UIS_EditorPrintCreative.class)
							.warn("failed to retrieve print heights", exc);
				}
			}

			ArrayAdapter<String> adapter = createSpinnerAdapter(mContext, list);
			mHeightSpinner.setAdapter(adapter);
			mHeightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
					PrjEngineCtrlPrintCreative ctrl = getPrjEngineCtrl();

					// Acts only when the chosen id differs from the current group's article, so
					// programmatic setSelection calls from the re-sync paths do not create undo
					// entries.
					if (mModelEditor != null && ctrl != null
					&& mArticleIds.get(i) != mModelEditor.getArticleId(ctrl.getCurrentPrjGrpId())) {
						// Animations stay off from the article change until the view is reset, and
						// drawing areas are refreshed before the snapshot so it records the new
						// layout.
						getPrjEngineCtrl().disableAnimations();
						mModelEditor.setArticleId(getPrjEngineCtrl().getCurrentPrjGrpId(),
								mArticleIds.get(i));
						getPrjEngineCtrl().updateDrawingAreas();
						// The snapshot is taken after the size change, as on the other paths, so
						// that it records the new size and undo returns to the previous one.
						ctrl.dispatchUndoSnapshot(HistoryAction.RESIZE_PAGE);
						ctrl.invalidate();
						ctrl.resetViewMatrix(false);
						ctrl.updateHelpLines();
						// Closes the open bar and turns animations back on as the last step.
						mDnDBarController.close();
						getPrjEngineCtrl().enableAnimations();

					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			});
			// Selects the current group's article only after the listener is set, and the listener
			// ignores the value that is already stored.
			int articleId = mModelEditor.getArticleId(getPrjEngineCtrl().getCurrentPrjGrpId());
			mHeightSpinner.setSelection(mArticleIds.indexOf(articleId));
		}

		MenuItem countMenuItem = menu.findItem(R.id.action_quantity);
		mQuantitySpinner = (Spinner) countMenuItem.getActionView();

		if (mQuantitySpinner.getAdapter() == null) {
			List<String> countList = new ArrayList<>();
			// Quantities 1 to 99 inclusive; the spaces widen each entry.
			for (int i = 1; i < 100; i++) {
				countList.add("    "+i+"    ");
			}

			ArrayAdapter<String> adapter = createSpinnerAdapter(mContext, countList);
			mQuantitySpinner.setAdapter(adapter);

			// Set before the listener is attached, so the initial selection never reaches
			// changePrintQuantity.
			mQuantitySpinner.setSelection(mModelEditor.getPrintQuantity(getPrjEngineCtrl().getCurrentPrjGrpId()) - 1);
			mQuantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position,
						long id) {

					// Position 0 stands for quantity 1.
					int newQuantity = position + 1;
					if (getPrjEngineCtrl() != null && mModelEditor
					.getPrintQuantity(getPrjEngineCtrl().getCurrentPrjGrpId()) != newQuantity) {
						// The quantity is changed before its snapshot, as on the resize path.
						mModelEditor.changePrintQuantity(getPrjEngineCtrl().getCurrentPrjGrpId(),
								newQuantity);
						// Only a changed quantity produces a QUANTITY_CHANGED undo step.
						getPrjEngineCtrl().dispatchUndoSnapshot(HistoryAction.QUANTITY_CHANGED);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

		}
		if(getContext().getResources().getDisplayMetrics().densityDpi  < 160) {
			// small phone, put all icon only actions in popup menu
			menu.findItem(R.id.action_reset_matrix).setShowAsAction(0);
			menu.findItem(R.id.action_undo).setShowAsAction(0);
		}
		return true;
	}

	// --------------------------------------------------------------------------------
	// - UIS_EDITOR OVERRIDES
	// --------------------------------------------------------------------------------

	@Override
	protected float getPaddingLeft(GroupId grpId) {
		// The same inset is reused for top, left, and as the base value for right and bottom.
		return UIProperties.dipToPix(46.0f, 30.0f, 22.0f);
	}

	@Override
	protected float getPaddingTop(GroupId grpId) {
		return getPaddingLeft(grpId);
	}

	@Override
	protected float getPaddingRight(GroupId grpId) {
		float pad = getPaddingLeft(grpId);
		// When the project is rotated the resize buttons sit below the page, so the right side
		// needs no extra space and the bottom gets it instead.
		if(UtilWDYPPM.Orientation.isWidthHeightSwapped(getPrjEngineCtrl().getProjectOrientation())) {
			return pad;
		}

		// Adds 65% of the button size, so the buttons overlapping the page edge still fit on
		// screen.
		pad += PEE_CewePrintCreative.getSizeOfButtons() * 0.65f;
		return pad;
	}

	@Override
	protected float getPaddingBottom(GroupId grpId) {
		// if navigation bar is enabled keep space for it!
		if (mViewNavigation.getView().getVisibility() == View.VISIBLE) {
			// A visible navigation bar replaces the bottom padding completely, including the
			// button allowance.
			return mViewNavigation.getSolidHeight();
		}
		if(UtilWDYPPM.Orientation.isWidthHeightSwapped(getPrjEngineCtrl().getProjectOrientation())) {
			return getPaddingLeft(grpId) + PEE_CewePrintCreative.getSizeOfButtons() * 0.65f;
		}

		return getPaddingLeft(grpId);
	}

	@Override
	protected void onInvalidate(GroupId grpId) {
		// After the base invalidation, both spinners are set back to the given group's article and
		// quantity.
		super.onInvalidate(grpId);

		if (mHeightSpinner != null) {
			int articleId = mModelEditor.getArticleId(grpId);
			mHeightSpinner.setSelection(mArticleIds.indexOf(articleId));
		}
		//setzt den Selektierten Spinnerwert zurück
		if (mQuantitySpinner != null) {
			mQuantitySpinner.setSelection(mModelEditor.getPrintQuantity(grpId) - 1);
		}
	}



	@Override
	protected void addSpecificsToConfigView(final ViewConfiguration mViewConfig) {
		// Builds one config row per article category: the readable size on the left, and on the
		// right the quantity with its total price, or an empty text.
		Map<ArticleCategory, Integer> articleQuantities = mModelEditor.getArticleQuantities();

		for (final ArticleCategory cat : articleQuantities.keySet()) {
			TextView textView = new TextView(mContext);
			textView.setText(UtilProductInfo.getReadablePrintSize(mContext,
					cat, mController.getCEWE().getModule(CWMResources.class).getFactory().getArticleProvider()));
			TextView textView2 = new TextView(mContext);

			int qty = articleQuantities.get(cat);
			if (qty != 0) {
				try {
					// The price is the base price of the first article in the category times the
					// quantity; an empty article list or a failed lookup lands in the catch, which
					// leaves the cell empty.
					List<Integer> articleIds = mController.getCEWE().getModule(CWMResources.class)
							.getFactory().getArticleProvider().getArticles(cat);
					Money price = mController.getCEWE().getModule(CWMResources.class)
							.getFactory().getArticleProvider()
							.getArticleBasePrice(articleIds.get(0))
							.mul(qty);
					textView2.setText(qty + " (" + Formatter.formatMoney(mController.getContext(), price) + ")");

				} catch (Exception e) {
					LoggerFactory.getLogger(UIS_EditorPrintCreative.class)
					.warn("failed to get price for " + cat, e);
					textView2.setText("");
				}
			} else {
				textView2.setText("");
			}
			mViewConfig.addRow(textView, textView2);
		}
	}

	@Override
	protected void onClickActionbarConfigProduct() {
		// Saves on a background thread. The finally block hands control to the main thread, which
		// clears the cached config dialog and opens the superclass config, whether or not save
		// threw.
		Forked.fork(() -> {
			try {
				save(false, CWProject.SafeKind.Auto);
			} catch (InterruptedException | ExecutionException e) {
				// NOP
			} finally {
				main.run(() -> {
					mDialogConfig = null;
					super.onClickActionbarConfigProduct();
				});
			}
		});
	}

	@Override
	protected IProjectNavigation getPrjNavigation()
	{
		// Navigation that reads group order from the engine controller and returns null while it
		// does not exist; every group can be removed or moved, and Page0 counts as the cover.
		return new IProjectNavigation()
		{
			@Override
			public GroupId getCurrentGrpId()
			{
				if( getPrjEngineCtrl() == null )
				{
					return null;
				}
				return getPrjEngineCtrl().getCurrentPrjGrpId();
			}

			@Override
			public GroupId getGroupIdCover()
			{
				return GroupId.Page0;
			}

			@Override
			public boolean isGroupRemovable(GroupId grpId) {
				return true;
			}

			@Override
			public boolean isGroupMovable(GroupId grpId) {
				return true;
			}

			@Override
			public List<GroupId> getGroupIdsOrdered()
			{
				if( getPrjEngineCtrl() == null )
				{
					return null;
				}
				return getPrjEngineCtrl().getGroupIdsOrdered();
			}

			@Override
			public IProjectNavigation.GroupState getGroupState(GroupId grpId)
			{
				return getGroupStateForUserAreas(grpId);
			}

			@Override
			public String getFormattedPageNumber(int grpIdx)
			{
				// Page numbers are one-based, so index 0 is shown as "1".
				return "" + (grpIdx + 1);
			}

			@Override
			public int getGroupCount() {
				return getProjectData().getGroups().size();
			}
		};
	}

	@Override
	protected AbsBarController createBarController(
	String srcTaskName, UIS_Editor editor, DnDViewLayer dndLayer, ViewBarTools viewTools,
	DnDContext dndContext) {
		// The instance is stored so that resize callbacks can reach BarControllerPrintCreative
		// specific methods.
		mBarController = new BarControllerPrintCreative(
				this, dndLayer, viewTools, dndContext, getProjectData().getEditorSettings());
		return mBarController;
	}

	@Override
	protected void onAllOutEnabled()
	{
		super.onAllOutEnabled();
	}

	@Override
	protected void onAllOutDisabled()
	{
		super.onAllOutDisabled();
		// Leaving all-out mode also ends size mode, since the size mode callbacks skip action bar
		// handling while all-out is active.
		getPrjEngineCtrl().disableSizeMode();
	}

	@Override
	protected PrjEngineCtrlPrintCreative createPrjEngineCtrl(UIController ctrl) {
		final PrjEngineCtrlPrintCreative res = new PrjEngineCtrlPrintCreative(
				mController, getImageController(), getProject(), mModelEditor);
		res.setListenerOnSizeChanged(new PrjEngineCtrlPrintCreative.ListenerPrjEngineCtrlPrintCreative() {
			// Tracks whether any size was set during the current size mode session; it is reset
			// when the mode starts and checked when it ends.
			private boolean mSizeChanged;

			@Override
			public void onSizeStart(float right, float bottom) {
				getPrjEngineCtrl().disableAnimations();
			}

			@Override
			public void onSizeSet(float right, float bottom) {
				updateInfoText(right, bottom);
				mSizeChanged = true;
				if (mBarController != null) {
					// Pushes the live width/height ratio, for example 2000/1500 gives 1.333.
					mBarController.updateAspectRatio(right / bottom);
				}
			}

			@Override
			public void onSizeEnd(float right, float bottom) {
				getPrjEngineCtrl().enableAnimations();
			}

			private void updateInfoText(float right, float bottom) {
				// Both dimensions are divided by 100 and shown with one decimal, so 2000 and 1500
				// become 20.0 and 15.0.
				mViSize.setText(mContext.getString(R.string.pb_infobar_size_cm,
						String.format("%.1f", (right / 100f)),
						String.format("%.1f", (bottom / 100f))));


				float ratio = right / bottom;
				// The ratio is shown as the fraction from Fraction.approximateFraction, followed
				// by the exact ratio with two decimals, e.g. "(1.33)" for 2000 by 1500.
				Fraction frac = Fraction.approximateFraction(ratio);
				mViAspectRatio.setText(String.format("%d:%d (%.2f)", frac.getNumerator(),
						frac.getDenominator(), ratio));
				mDnDBarController.showToolInfos(mViSize, mViAspectRatio);
			}

			@Override
			public void onSizeModeEnabled(float right, float bottom) {
				updateInfoText(right, bottom);
				mSizeChanged = false;
				// In all-out mode only the info text and the changed flag are updated, and the
				// action bar is left alone.
				if(mDoAllOutEnabled)
				{
					return;
				}
				// Switches to an empty action mode; when the user closes it, size mode on the
				// engine controller is disabled and the normal configuration is applied again.
				getActionbarConfigurator().setActionMode(R.menu.main_activity_actions_none);
				getActionbarConfigurator()
				.setListenerOnDestroyActionMode(new StandardActionbarConfigurator.ListenerOnDestroyActionMode() {
					@Override
					public void onDestroyActionMode(ActionMode mode) {
						res.disableSizeMode();
						getActionbarConfigurator().applyConfiguration(getActivity());
					}
				});
				getActionbarConfigurator().applyConfiguration(getActivity());
			}

			@Override
			public void onSizeModeDisabled(float right, float bottom) {

				if (mSizeChanged) {
					// A resize undo step is recorded once per session, and only if the size
					// actually changed.
					getPrjEngineCtrl().dispatchUndoSnapshot(HistoryAction.RESIZE_PAGE);
				}
				if(mDoAllOutEnabled)
				{
					return;
				}
				mDnDBarController.hideToolInfos();
				// The destroy listener is cleared before the action mode is finished here, so it
				// no longer refers to this size session.
				getActionbarConfigurator().setListenerOnDestroyActionMode(null);
				// The configuration is reapplied only when an action mode was actually finished.
				if( getActionbarConfigurator().finishActionMode() ) {
					getActionbarConfigurator().applyConfiguration(getActivity());
				}
			}

			@Override
			public void onPageAdded(GroupId grpId)
			{
				mViewNavigation.onGroupAdded(grpId);
			}

			@Override
			public void onPageRemoved(GroupId grpId)
			{
				// The file picker selection is refreshed before the navigation drops the removed
				// group.
				mDnDBarController.updateFilePickerSelection(false);
				mViewNavigation.onGroupRemoved(grpId);
			}
		});
		if( mBarController != null ) {
			// Seeds the bar controller with the current group's ratio when it already exists;
			// otherwise later onSizeSet calls supply it.
			float ratio = mModelEditor.getRight(res.getCurrentPrjGrpId()) /
					mModelEditor.getBottom(res.getCurrentPrjGrpId());
			mBarController.updateAspectRatio(ratio);
		}
		return res;
	}

	@Override
	protected void onUndoneRedone(HistoryAction ha) {
		super.onUndoneRedone(ha);

		// The model is rebuilt from the restored project data before any spinner reads from it.
		mModelEditor.invalidate(getProjectData());

		if (mHeightSpinner != null) {
			// After undoing or redoing ADD_PAGES on a page other than Page0, the article id is
			// read from the preceding group and the controller steps back again, so the height
			// spinner shows that group's article.
			if (ha == HistoryAction.ADD_PAGES 
					&& getPrjEngineCtrl().getCurrentPrjGrpId() != GroupId.Page0 ) {
				getPrjEngineCtrl().gotoPrevPrjGrpId();
			}
			int articleId = mModelEditor.getArticleId(getPrjEngineCtrl().getCurrentPrjGrpId());
			if (ha == HistoryAction.ADD_PAGES 
					&& getPrjEngineCtrl().getCurrentPrjGrpId() != GroupId.Page0 )  {
				getPrjEngineCtrl().gotoNextPrjGrpId();
			}
			mHeightSpinner.setSelection(mArticleIds.indexOf(articleId));
		}
		//setzt den Selektierten Spinnerwert zurück
		if( mQuantitySpinner != null ) {
			mQuantitySpinner.setSelection(mModelEditor.getPrintQuantity(getPrjEngineCtrl().getCurrentPrjGrpId()) - 1);
		}
	}

	@Override
	protected void onCheckSuccess(
	CWProject<ProjectDocumentCreativePrint> prj)
	{
		UtilProject.addProjectToCart(getContext(), prj);
		// The project is added to the cart before navigation moves forward to the shopping cart
		// task.
		setGoingForward(() -> new UIS_Shoppingcart<>(getController()));
	}

	@Override
	protected int getActionBarMenu() {
		// Only the menu variant with the help action is used when debug dynamic help is on,
		// matching the action registered in init.
		return DEBUG_DYNAMIC_HELP ? R.menu.editor_creative_photos : R.menu.editor_creative_photos_wo_help;
	}

	@Override
	protected int getArticleIdForConfigView() {
		return 0;
	}

	@Override
	protected ArticleCategory getPriceListSelectedCategory() {
		return ArticleCategory.PrintCreative;
	}

	@Override
	protected boolean forceShowNavigation() {
		return true;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A view taller than wide rotates the project by 90 degrees, which in turn moves the
		// button padding from the right to the bottom; the orientation is set before the
		// superclass measures.
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		if(getPrjEngineCtrl() != null) {
			getPrjEngineCtrl().setProjectOrientation(
					height > width ? UtilWDYPPM.Orientation.ROT_PLUS_90 : UtilWDYPPM.Orientation.DEFAULT);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected boolean showActionbarConfigProduct() {
		return true;
	}
}
