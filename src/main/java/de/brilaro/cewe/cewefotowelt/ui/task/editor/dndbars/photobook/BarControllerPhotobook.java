/*
 * Sets up the photobook editor's drag-and-drop tool bars: the selection filter for each bar type,
 * the drop-target overlays for dragged layouts and backgrounds, and the adapters behind the text,
 * refinement and background bars. The text and background adapters are built on forked worker
 * threads. Each worker first passes the previous worker to Interrupt.killThread, then blocks in
 * isConstructed until setBookEditor has supplied mBookEditor, and then hands its result to the
 * main thread. Changing the project group rebuilds the text adapter and rebinds the refinement
 * views to the new group.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.editor.dndbars.photobook;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.brilaro.wdg.RectF;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dnd.DnDContext;
import de.brilaro.android.core.ui.dnd.DnDEvent;
import de.brilaro.android.core.ui.dnd.DnDViewLayer;
import de.brilaro.android.core.ui.dnd.Transferable;
import de.brilaro.android.views.UtilViewgroup;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AbsAdapterBackgrounds;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AdapterBackgrounds;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AdapterRefinements;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.DnDEHandlerViewRefinementbar;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.DnDIHandlerBackgrounds;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.DnDIHandlerLayouts;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.AbsBarController;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.ViewBarDnD;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.SelectionFilterArea;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.SelectionFilterPlane;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.ISelectionFilter;
import de.brilaro.cewe.applib.core.ui.task.editor.views.DropTargetBg;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewDragTargets;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewRefinement;
import de.brilaro.cewe.book.BookEditor;
import de.brilaro.cewe.book.DesignStyleV2.PageProperties;
import de.brilaro.cewe.book.DesignStyleV2.exceptions.ApplicationException;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.adapter.AdapterPhotobookDesignStyleTexts;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.LayoutProvider;
import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2;
import de.brilaro.cewe.resources.designstyle.V2.model.Orientation;
import de.brilaro.cewe.resources.designstyle.V2.model.Text;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.EditorSettings;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneCategory;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.log.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import std.datasource.abstractions.dao.Id;

public class BarControllerPhotobook extends AbsBarController{
	private AdapterRefinements mAdapterRefinements;
	private BookEditor mBookEditor;
	/**
	 * Latest worker threads for the text-bar adapter (adapterInit) and the background adapter
	 * (mAdapterAdapter); each new fork reads the old value and hands it to Interrupt.killThread.
	 */
	Thread adapterInit,mAdapterAdapter;
	private AdapterPhotobookDesignStyleTexts mFontsAdapter;
	/**
	 * Gate between construction and setBookEditor: worker threads wait on this object's monitor in
	 * isConstructed until it holds true, because they dereference mBookEditor right after.
	 */
	private volatile AtomicBoolean mConstructorFinished = new AtomicBoolean();
	private LayoutProvider.LayoutFilterRef mLayoutFilterCache;
	private ViewDragTargets mViewDragTargetsLayouts;
	private ViewDragTargets mViewDragTargetsBackgrounds;
	

	
	/**
	 * Builds two drop-target overlays, one for layouts and one for backgrounds, each with default
	 * left, all and right sections. MyDragTargetsListener.onShow replaces these sections with ones
	 * fitting the current page when a drag starts.
	 */
	public BarControllerPhotobook(UIS_Editor editor, DnDViewLayer viewDndLayer, ViewBarTools viewBarTools, DnDContext dndContext,EditorSettings es) {
		super(editor, viewDndLayer, viewBarTools,dndContext,es);
		mEditor = editor;
		this.mViewDragTargetsLayouts = new ViewDragTargets(editor.getContext(),
				new ViewDragTargets.Section(ViewDragTargets.DropSection.APPLY_TO_LEFT_PAGE, createDrawableLeftPage(editor.getContext())),
				new ViewDragTargets.Section(ViewDragTargets.DropSection.APPLY_TO_ALL_PAGES, createDrawableAllPages(editor.getContext())),
				new ViewDragTargets.Section(ViewDragTargets.DropSection.APPLY_TO_RIGHT_PAGE, createDrawableRightPage(editor.getContext())));
		// Starts hidden; each overlay gets its own listener instance, so onShow rebuilds the
		// sections of the overlay being shown.
		mViewDragTargetsLayouts.setVisibility(View.INVISIBLE);
		mViewDragTargetsLayouts.setListener(new MyDragTargetsListener(mViewDragTargetsLayouts));
		editor.addExtraView(mViewDragTargetsLayouts);

		this.mViewDragTargetsBackgrounds = new ViewDragTargets(editor.getContext(),
				new ViewDragTargets.Section(ViewDragTargets.DropSection.APPLY_TO_LEFT_PAGE, createDrawableLeftPage(editor.getContext())),
				new ViewDragTargets.Section(ViewDragTargets.DropSection.APPLY_TO_ALL_PAGES, createDrawableAllPages(editor.getContext())),
				new ViewDragTargets.Section(ViewDragTargets.DropSection.APPLY_TO_RIGHT_PAGE, createDrawableRightPage(editor.getContext())));
		mViewDragTargetsBackgrounds.setVisibility(View.INVISIBLE);
		mViewDragTargetsBackgrounds.setListener(new MyDragTargetsListener(mViewDragTargetsBackgrounds));
		editor.addExtraView(mViewDragTargetsBackgrounds);

		// The refinements menu item is visible only while the cover group is current. Leaving the
		// cover while that bar is open or opening also closes it.
		editor.addGroupIdChangeListener(grpId -> {
			boolean isCoverGrp=grpId==GroupId.Cover;
			mViewBarTools.setMenuItemHidden(TT_Refinements.class, isCoverGrp ? false : true);
			if(!isCoverGrp) {
				if(getLastOpenedOrOpeningBarType()==TT_Refinements.class) {
					close();
				}
			}
			
		});
	}
	
	/**
	 * Must be called once the book editor exists. Workers blocked in isConstructed stay waiting
	 * until then. mBookEditor is assigned before the flag is set under the monitor, so a waiter
	 * that wakes up sees the assigned editor.
	 */
	public void setBookEditor(BookEditor bookEditor) {
		mBookEditor = bookEditor;
		synchronized (mConstructorFinished) {
			mConstructorFinished.set(true);
			mConstructorFinished.notifyAll();
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected ISelectionFilter getSelectionFilter(Class<? extends ViewBarTools.ToolType> barType, GroupId grpId, Transferable data) {
		ISelectionFilter filter = null;
		if (barType == TT_FilePicker.class) {
			filter = new SelectionFilterArea(AreaType.Image);
		} else if (barType == TT_Layouts.class) {
			final List<PlaneType> allowedPlaneTypes = getData().getGroup(grpId).filterPlaneTypes(plane->{
					// && binds tighter than ||, so this reads (CUT and LEFT) or (CUT and RIGHT).
					return plane.is(PlaneCategory.CUT)&&plane.is(PlaneCategory.LEFT)||plane.is(PlaneCategory.CUT)&&plane.is(PlaneCategory.RIGHT);
			});
			
			filter = new SelectionFilterPlane(allowedPlaneTypes.toArray(new PlaneType[0]));
		} else if (barType == TT_Backgrounds.class) {
			if(grpId == GroupId.Cover) {
				final List<PlaneType> allowedPlaneTypes = getData().getGroup(grpId).filterPlaneTypes(plane->{
					return plane.is(PlaneCategory.CUT)&&plane.is(PlaneCategory.FULL);
				});
				filter = new SelectionFilterPlane(allowedPlaneTypes.toArray(new PlaneType[0]));
			} else {
				final List<PlaneType> allowedPlaneTypes = getData().getGroup(grpId).filterPlaneTypes(plane->{
					return plane.is(PlaneCategory.CUT)&&plane.is(PlaneCategory.LEFT)||plane.is(PlaneCategory.CUT)&&plane.is(PlaneCategory.RIGHT);
				});
				filter = new SelectionFilterPlane(allowedPlaneTypes.toArray(new PlaneType[0]));
			}
			
		} else if (barType == TT_Texts.class) {
			filter = new SelectionFilterArea(AreaType.Html);
		} else if (barType == TT_Effects.class) {
			// Effects need an image area with real content, so empty placeholders are rejected.
			filter = new SelectionFilterArea(AreaType.Image).setIsEmptyPlaceholderAllowed(false);
		} else if (barType == TT_Refinements.class) {
			// Refinements take HTML areas that also pass AreaHelper.canBeRefined.
			filter = new SelectionFilterArea(AreaType.Html) {
				@Override
				public boolean appliesTo(Area a) {
					return super.appliesTo(a) && AreaHelper.canBeRefined(a);
				}
			};
		}
		if (filter == null) {
			throw new UnsupportedOperationException();
		}
		return filter;
	}
	
	/**
	 * Determines whether the area´s center lies between the planes borders
	 */
	public boolean isAreaInPlane(Area a,RectF plane) {
		// Only the horizontal center is checked, and both bounds are strict. Example: left 10,
		// width 40 gives center 30, which is not inside a plane spanning 0 to 30 but is inside one
		// spanning 0 to 31.
		float posCenterXMillimeter=a.getLeft()+a.getWidth()/2;
		return plane.left<posCenterXMillimeter&&posCenterXMillimeter<plane.right;
	}
	
	@Override
	public List<Integer> getCountAreaImage(GroupId grpId) {
		// Counts image areas of the user subgroup per visible page and returns one count for a
		// single-page spread or a left and right pair otherwise. A null area list, or a count of
		// zero, falls back to the superclass result.
		final List<Area> listAreas=((ProjectDocument)getProject().getModel().get()).getGroup(grpId).getSubGroup(SubGroupId.USER()).getSortedAreas();
		if(listAreas==null) {
			return super.getCountAreaImage(grpId);
		}
		// The first double page is counted against its right page only, because the result then
		// carries a single entry.
		if(grpId.equals(GroupId.DoublePage0)) {
			final Plane rightPlane=((ProjectDocument)getProject().getModel().get()).getGroup(grpId).getPlane(PlaneType.RightPageBleed);
			int count=0;
			for(Area a:listAreas) {
				if(a.hasAbstraction(AreaImage.class)&&isAreaInPlane(a, rightPlane.getInset().asRectF())) 
					count++;
			}
				
			if(count>0) {
				final List<Integer> ret=new ArrayList<>();
				ret.add(count);
				return ret;
			}
		} else if(grpId.equals(mBookEditor.getLastDoublePage())) {
			final Plane leftPlane=((ProjectDocument)getProject().getModel().get()).getGroup(grpId).getPlane(PlaneType.LeftPageBleed);
			int count=0;
			for(Area a:listAreas) {
				if(a.hasAbstraction(AreaImage.class)&&isAreaInPlane(a, leftPlane.getInset().asRectF())) 
					count++;
			}
				
			if(count>0) {
				final List<Integer> ret=new ArrayList<>();
				ret.add(count);
				return ret;
			}
		} else {
			// Ordinary spreads: any image whose center is not inside the left inset counts as
			// right. Example: three images with two centered on the left give [2, 1].
			final Plane leftPlane=((ProjectDocument)getProject().getModel().get()).getGroup(grpId).getPlane(PlaneType.LeftPageBleed);
			int countLeft=0;
			int countRight=0;
			for(Area a:listAreas) {
				if(a.hasAbstraction(AreaImage.class)) {
					if(isAreaInPlane(a, leftPlane.getInset().asRectF()))
						countLeft++;
					else
						countRight++;
					
				}
			}
				
			if(countLeft+countRight>0) {
				final List<Integer> ret=new ArrayList<>();
				ret.add(countLeft);
				ret.add(countRight);
				return ret;
			}
			
		}
		return super.getCountAreaImage(grpId);
	}
	
	@Override
	protected void setupDnD(View viewProjectEngine) {
		// Layout imports are active only while the layouts bar is the last opened or opening bar.
		// Background drops go through the backgrounds overlay, and the same handler object serves
		// both handler arguments.
		setupDefaultDnd(viewProjectEngine);

		initDnDImport(viewProjectEngine, new DnDIHandlerLayouts(mEditor.getPrjEngineCtrl()),
				()->getLastOpenedOrOpeningBarType() == TT_Layouts.class);

		DnDIHandlerBackgrounds importhandler = new DnDIHandlerBackgrounds(mEditor.getPrjEngineCtrl());
		mViewDragTargetsBackgrounds.initDnD(mDnDContext, importhandler, importhandler);
	}
	
	@Override
	public void hideToolInfos() {
		super.hideToolInfos();
	}
	
	/**
	 * Resolves the string through the controller's context; the drawable builders below use it for
	 * their labels.
	 */
	String getRString(int resid) {
		return mEditor.getController().getContext().getString(resid);
	}

	CWProject<? extends ProjectDocument> getProject() {
		return mEditor.getProject();
	}
	
	/**
	 * Each call makes a fresh DropTargetBg with an empty inner text and the localized page label
	 * as outer text, so each section gets its own drawable.
	 */
	private Drawable createDrawableLeftPage(final Context context) {
		DropTargetBg res = new DropTargetBg(context, R.drawable.uis_editor_left_page);
		res.setInnerText("");
		res.setOuterText(getRString(R.string.uiseditorbook_left_page));
		return res;
	}

	private Drawable createDrawableRightPage(final Context context) {
		DropTargetBg res = new DropTargetBg(context, R.drawable.uis_editor_right_page);
		res.setInnerText("");
		res.setOuterText(getRString(R.string.uiseditorbook_right_page));
		return res;
	}

	private Drawable createDrawableAllPages(final Context context) {
		DropTargetBg res = new DropTargetBg(context, R.drawable.uis_editor_calendar_color_scheme_all);
		res.setInnerText("");
		res.setOuterText(getRString(R.string.uiseditorcalendar_colorscheme_allpages));
		return res;
	}

	/**
	 * Used only for the single section shown while the cover is current.
	 */
	private Drawable createDrawableCoverPage(final Context context) {
		DropTargetBg res = new DropTargetBg(context, R.drawable.uis_editor_calendar_color_scheme_current);
		res.setInnerText("");
		res.setOuterText(getRString(R.string.uiseditorcalendar_colorscheme_thispage));
		return res;
	}
	
	private Drawable createDrawableThisPage(final Context context) {
		DropTargetBg res = new DropTargetBg(context, R.drawable.uis_editor_photobook_color_scheme_double_page);
		res.setInnerText("");
		res.setOuterText(getRString(R.string.uiseditorcalendar_colorscheme_doublepage));
		return res;
	}

	/**
	 * Looks up the design style by name and builds a filter option holding that page's layout
	 * collections. If the DLC manager throws, the error is logged and null is returned, so callers
	 * must handle null.
	 */
	FilterOptionPhotobook getFilterOptionForCurrentPage(String pdDesignName) throws InterruptedException {
		DesignStyleV2 designStyle;
		try {
			designStyle = mEditor.getCEWE().getModule(CWMResources.class).getFactory().getDlcManager().getDesignStyle(pdDesignName);
			FilterOptionPhotobook ret= new FilterOptionPhotobook(this,
					designStyle.getDisplayName(), 
					pdDesignName, 
					null);
			ret.setLayoutCollections(ret.getLayoutCollectionsForCurrentPage(pdDesignName));
			return ret;
		} catch (DLCManager.DLCManagerException e) {
			Log.e(getClass(), e);
			return null;
		}
	}
	
	/**
	 * Blocks the calling worker until setBookEditor has set the flag. The loop around wait handles
	 * spurious wakeups, and an interrupt ends the wait with InterruptedException.
	 */
	protected void isConstructed() throws InterruptedException {
		while(mConstructorFinished==null)
			Thread.sleep(1);
		synchronized (mConstructorFinished) {
			while(!mConstructorFinished.get())
				mConstructorFinished.wait();			
		}
	}


	/**
	 * Swaps the editor's plane marks for the drop-target overlay while a drag is shown, and builds
	 * the overlay sections from the current page.
	 */
	protected class MyDragTargetsListener implements ViewDragTargets.ListenerViewDragTargets {
		ViewDragTargets myView;

		public MyDragTargetsListener(ViewDragTargets view) {
			this.myView = view;
		}

		@Override
		public void onHide() {
			// Brings back the plane marks hidden in onShow.
			mEditor.getPrjEngineCtrl().showPlaneMarks(true);
		}

		/**
		 * Example: on the cover there is one right-page section with the cover drawable. On a
		 * spread with both pages filled the order is left, double page, all, right. If the left
		 * page is empty, only all and right remain.
		 */
		@Override
		public void onShow(DnDEvent dragstartevent) {
			mEditor.getPrjEngineCtrl().showPlaneMarks(false);
			
			// A page counts as visible when the book editor reports it as not empty for the
			// current group.
			final boolean leftPageVisible = !mBookEditor.isLeftPageEmpty(mEditor.getPrjEngineCtrl().getCurrentPrjGrpId());
			final boolean rightPageVisible = !mBookEditor.isRightPageEmpty(mEditor.getPrjEngineCtrl().getCurrentPrjGrpId());
			final List<ViewDragTargets.Section> sections = new ArrayList<ViewDragTargets.Section>(3);

			if(mEditor.getPrjEngineCtrl().getCurrentPrjGrpId().equals(GroupId.Cover)) {
				sections.add(new ViewDragTargets.Section(ViewDragTargets.DropSection.APPLY_TO_RIGHT_PAGE, createDrawableCoverPage(mEditor.getContext())));				
			} else {
				if (leftPageVisible) {
					sections.add(new ViewDragTargets.Section(ViewDragTargets.DropSection.APPLY_TO_LEFT_PAGE, createDrawableLeftPage(mEditor.getContext())));
				}
				if (leftPageVisible && rightPageVisible) {
					sections.add(new ViewDragTargets.Section(ViewDragTargets.DropSection.APPLY_TO_CURRENT_PAGE, createDrawableThisPage(mEditor.getContext())));
				}
				sections.add(new ViewDragTargets.Section(ViewDragTargets.DropSection.APPLY_TO_ALL_PAGES, createDrawableAllPages(mEditor.getContext())));
				if (rightPageVisible) {
					sections.add(new ViewDragTargets.Section(ViewDragTargets.DropSection.APPLY_TO_RIGHT_PAGE, createDrawableRightPage(mEditor.getContext())));
				}
			}
			myView.setSections(sections);
			myView.requestLayout();
			
			mEditor.resetOrderOfViews();
		}
	}
	
	@Override
	public LayoutFilterDataProviderPhotobook createLayoutFilterDataProvider() {
		return new LayoutFilterDataProviderPhotobook(this);
	}
	
	@Override
	public UIS_Editor getEditor() {
		return mEditor;
	}
	
	public BookEditor getBookEditor() {
		return mBookEditor;
	}
	
	@Override
	public boolean onBackButtonPress() {
		// The backgrounds overlay gets the back press first, then the layouts overlay; only if
		// neither consumes it does the superclass handle it.
		if (mViewDragTargetsBackgrounds.onBackButtonPress()) return true;
		if (mViewDragTargetsLayouts.onBackButtonPress()) return true;
		return super.onBackButtonPress();
	}
	
	/**
	 * Synchronized so that reading the old worker and storing the new one cannot interleave
	 * between callers. The worker waits for the book editor, then polls every millisecond until a
	 * project group id exists, and only then reads the design style.
	 */
	protected synchronized void setTextBarAdapter() { 
		final Thread adapterInit=this.adapterInit;
		this.adapterInit = Forked.forkInto(mThreads,()->{

		/*get text options from dsv2*/
		try{
			Interrupt.killThread(adapterInit);
			isConstructed();
			while(getPrjGrpId()==null)
				Thread.sleep(1);
			
			final ArrayList<Text> texts=new ArrayList<Text>();
			Orientation orientation=null;
			// Texts from the left page orientation are taken as they are; a null orientation or
			// null text set adds nothing.
			orientation = PageProperties.findMatchingOrientation(mBookEditor.getDesignStyle(), mBookEditor.getDocument(), getEditor().getCEWE().getModule(CWMResources.class).getFactory(),this.getPrjGrpId(), PlaneType.LeftPageBleed);

			
			if(orientation!=null&&orientation.getEffectiveRuleset().getTexts()!=null)
				texts.addAll(orientation.getEffectiveRuleset().getTexts().getTexts());
			
			// Right-page texts are added only if no collected text is the same object or has the
			// same hash code of its XML, so shared texts appear once.
			orientation = PageProperties.findMatchingOrientation(mBookEditor.getDesignStyle(), mBookEditor.getDocument(), getEditor().getCEWE().getModule(CWMResources.class).getFactory(),this.getPrjGrpId(), PlaneType.RightPageBleed);
			if(orientation!=null&&orientation.getEffectiveRuleset().getTexts()!=null) {
				for(Text text:orientation.getEffectiveRuleset().getTexts().getTexts()) {
					boolean addToList=true;
					for(Text textAdded:texts) {
						if(textAdded==text||textAdded.getXml().hashCode()==text.getXml().hashCode()) {
							addToList=false;
							break;
						}
					}
					if(addToList)
						texts.add(text);
				}
			}
			/*sort by size*/
			Collections.sort(texts,new Comparator<Text>() {
				// Ascending font size. The float difference is turned into -1, 0 or 1, for example
				// 12 against 18 gives -6 and so -1, which avoids losing fractions in a cast to
				// int.
				public int compare(Text t0, Text t1) {
					float cmp=t0.getFontSizeDp()-t1.getFontSizeDp();
					if(cmp<0)return -1;
					else if (cmp>0)return 1;
					return 0;
				}
			});
			final AdapterPhotobookDesignStyleTexts adapter=new AdapterPhotobookDesignStyleTexts(getEditor().getController(), texts);
			adapter.isInited();
			// The bar is a view, so the adapter is set through the controller's post rather than
			// from the worker thread.
			getEditor().getController().post(()->{
				mBarTextboxes.setAdapter(adapter);					
			});
		} catch (InterruptedException e) {
		} catch (ApplicationException e) {
			// A design style failure is logged and the bar keeps its previous adapter.
			Log.e(getClass(), e);
		}
		});
		
	}
	
	@Override
	protected void setupTextBar(Context c) {
		// The bar's open callback rebuilds the text adapter, and it is also built once here so the
		// bar has content before its first opening.
		mBarTextboxes=initBar(new ViewBarDnD(c, TT_Texts.class,false,R.string.pb_button_text_boxes),(bar)->setTextBarAdapter(),()->{});
		setTextBarAdapter();
		initDnDExport(TT_Texts.class, mBarTextboxes.getDraggableView(),mBarTextboxes,new DnDEHandlerDesignStyleText(mEditor.getContext(), mBarTextboxes));
	}

	@Override
	public void setProjectGroupId(GroupId prjGroupId) {
		super.setProjectGroupId(prjGroupId);
		setTextBarAdapter();
		if(mAdapterRefinements!=null) {
			mAdapterRefinements.setGroup(getData().getGroup(prjGroupId));
			updateRefinementBar();
		}
	}
	
	/**
	 * Walks the views inside the refinements bar and rebinds each ViewRefinement to its own
	 * refinement and the current group. If the bar was never created, nothing happens.
	 */
	public void updateRefinementBar() {
		if(mBarRefinements!=null)
			UtilViewgroup.visitAll(mBarRefinements, view->{
				if(view instanceof ViewRefinement) {
					ViewRefinement viewRefinement=(ViewRefinement)view;
					viewRefinement.setData(viewRefinement.getRefinement(), getData().getGroup(getPrjGrpId()));
				}
				return true;
			});
	}

	@Override
	protected void initRefinementsDnDBar(final Context c,final UIS_Editor<?, ?, ? extends ProjectDocument, ?> editor) {
		Forked.forkRun(() -> {
			if (UtilProductInfo
					.getAvailableRefinements(c, mEditor.getProject().getArticleIds().get(0))
					.isEmpty()) {
				return;
			}
			main.runLater(()->{
				// The adapter is created lazily, the first time the bar opens without one.
				final ViewBarDnD bar=initBar(new ViewBarDnD(c, TT_Refinements.class, false, getResIdTitleRefinements()), (barBar)->{
					if(barBar.getAdapter()==null)
						initAdapterRefinements();
				}, ()->{});
				// After a refinement export the refinement views are rebound so they reflect the
				// changed group.
				initDnDExport(TT_Refinements.class, bar.getDraggableView(),bar,new DnDEHandlerViewRefinementbar(bar), ()->updateRefinementBar());
				mBarRefinements=bar;
				editor.addDndBar(bar);
			});
			});
	}
	
	/**
	 * Runs on the main thread and needs both the refinements bar and mBookEditor. It also keeps
	 * the adapter, so setProjectGroupId can later point it at another group.
	 */
	private void initAdapterRefinements() {
			
			main.runLater(()->{	
				if(mBarRefinements!=null) {
					mAdapterRefinements = new AdapterRefinements(getContext(),mBookEditor.getDocument().getArticleIdAsInt(),getData().getGroup(getPrjGrpId()));
					mBarRefinements.setAdapter(mAdapterRefinements);
					
				}
			});		
	}
	
	@Override
	protected AbsAdapterBackgrounds createAdapterBackground() {
		
		final AdapterBackgrounds adapter = (AdapterBackgrounds)super.createAdapterBackground();	
	
		Thread actualAdapter=mAdapterAdapter;
		mAdapterAdapter = Forked.forkInto(mThreads,()->{
			try {
				Interrupt.killThread(actualAdapter);
				isConstructed();
				
				final String[] requiredBackgrounds=getBookEditor().getDesignStyle().gatherRequiredBackgrounds();
				final ArrayList ids=new ArrayList(requiredBackgrounds.length);
				for(String id:requiredBackgrounds) {
					ids.add(Id.create("cw","backgrounds",id));
				}
				
				// Both icons are loaded on the worker, so the main-thread block and the click
				// listener only swap them.
				final Drawable iconSwA=getContext().getResources().getDrawable(R.drawable.ic_action_filter_bright_crossed);
				final Drawable iconSwB=getContext().getResources().getDrawable(R.drawable.ic_action_filter_bright);
				main.ran(()->{
					// Optional backgrounds start visible only when at most one background is
					// required. Example: three required ids start hidden, with the crossed-out
					// icon on the filter button.
					adapter.showOptionalBackgrounds(ids.size()>1?false:true);
					
					adapter.insertMandatoryBackgrounds(ids);
					mBarBackgrounds.setAdapter(adapter);
					// The filter button is shown only for a full background list, and its icon
					// always follows the adapter's current optional-background state.
					if (!adapter.isReducedBackgrounds()) {
						mBarBackgrounds.showFilterButtonIfPresent();
						if (!adapter.isShowingOptionalBackgrounds()) {
							mBarBackgrounds.setFilterButtonRes(iconSwA);
						} else {
							mBarBackgrounds.setFilterButtonRes(iconSwB);
						}	
						mBarBackgrounds.setListenerBtnFilter(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								// Each click flips the optional-background state and sets the icon
								// that matches the new state.
								if (!adapter.isShowingOptionalBackgrounds()) {
									adapter.showOptionalBackgrounds(true);
									mBarBackgrounds.setFilterButtonRes(iconSwB);
								} else {
									adapter.showOptionalBackgrounds(false);
									mBarBackgrounds.setFilterButtonRes(iconSwA);
								}
							}
						});
					}
				});
			
			} catch (InterruptedException e) {
			}
		});
		return adapter;
	}
	
	@Override
	public void updateBars() {
		// Of all the bars, only the refinement bar is refreshed here.
		updateRefinementBar();
	}
}
