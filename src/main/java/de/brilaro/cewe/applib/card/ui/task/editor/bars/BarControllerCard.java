/*
 * Controls the editing tool bars of a card editor. It decides which bars are offered for the
 * current page group, which parts of the document each bar may act on, and how designs and
 * backgrounds are picked and dragged. The constructor builds the design picker bar and a hidden
 * drop-target view for backgrounds; callers then pass the current group's state to
 * setHideEditTools to show, hide or switch bars. Design selection runs through a chain of
 * background tasks that reuse a cached design category id, and a click in the picker sends the
 * chosen design id to the engine controller. While a background is dragged, the drop-target view
 * is filled with sections for this page, the outer, inner or all pages, chosen by page position,
 * folding and design restrictions.
 */
package de.brilaro.cewe.applib.card.ui.task.editor.bars;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import de.brilaro.android.core.ui.dnd.DnDAbleView;
import de.brilaro.android.core.ui.dnd.DnDContext;
import de.brilaro.android.core.ui.dnd.DnDEvent;
import de.brilaro.android.core.ui.dnd.DnDViewLayer;
import de.brilaro.android.core.ui.dnd.DnDViewSimple;
import de.brilaro.android.core.ui.dnd.DragSource;
import de.brilaro.android.core.ui.dnd.DropTarget;
import de.brilaro.android.core.ui.dnd.ExportHandler;
import de.brilaro.android.core.ui.dnd.Transferable;
import de.brilaro.android.core.ui.mvw.widgets.MVW_BasicScrollList;
import de.brilaro.android.datasourceviewgetter.IDataSourceViewGetter;
import de.brilaro.android.filepicker.FilePickerSettings;
import de.brilaro.android.filepicker.IFilePicker;
import de.brilaro.android.fileselection.IFileSelection;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.cewe.applib.card.R;
import de.brilaro.cewe.applib.card.ui.task.editor.UIS_EditorCard;
import de.brilaro.cewe.applib.card.ui.task.editor.bars.DnD.DnDIHandlerDesign;
import de.brilaro.cewe.applib.card.ui.task.editor.bars.DnD.DnDTransferableDesign;
import de.brilaro.cewe.applib.card.ui.task.editor.engines.PrjEngineCtrlCard;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AbsAdapterBackgrounds;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AdapterBackgrounds;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.DnDIHandlerBackgrounds;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.DnDIHandlerLayouts;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.DnDTransferableBackground;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.AbsBarController;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.ViewBarFilePicker;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.layout_filter.LayoutFilterDataProvider;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.SelectionFilterArea;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.SelectionFilterPlane;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.ISelectionFilter;
import de.brilaro.cewe.applib.core.ui.task.editor.views.DropTargetBg;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewDragTargets;
import de.brilaro.cewe.card.CardEditor;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.EditorSettings;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneCategory;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.Optional;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTCategory;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.Id;

public class BarControllerCard extends AbsBarController
{
   private static Logger log = LoggerFactory.getLogger(BarControllerCard.class);

   /**
    * Created lazily by getAdapterBackgroundColors; setBackgroundBarMode compares the background
    * bar's adapter to this exact instance to tell which mode the bar is in.
    */
   AdapterBackgroundColors mAdapterBackgroundColors;
   /**
    * Assigned in initDesignsBar, which the constructor calls, so the selectDesign methods and
    * destroy expect it to be non-null.
    */
   ViewBarFilePicker       mDesignPicker;
   /**
    * Cache filled by getDesignCategoryId(); selectDesign(Design) reuses it so it need not look up
    * the article and design record again on each call.
    */
   Id                      mDesignCategoryId;

   final String FILTER_VERTICAL   = "Hochformat";
   final String FILTER_HORIZONTAL = "Querformat";

   /**
    * The design bar is built before the background drop targets exist. The drop-target view starts
    * invisible, is added to the editor as an extra view, and fills its sections through
    * MyDragTargetsListener each time it is shown.
    */
   public BarControllerCard(UIS_Editor editor, DnDViewLayer dndLayer, ViewBarTools viewBarTools, DnDContext dndContext, EditorSettings es)
   {
      super(editor, dndLayer, viewBarTools, dndContext, es);

      initDesignsBar();

      mViewDragTargetsBackgrounds = new ViewDragTargets(editor.getContext());
      mViewDragTargetsBackgrounds.setVisibility(View.INVISIBLE);
      mViewDragTargetsBackgrounds.setListener(new MyDragTargetsListener(mViewDragTargetsBackgrounds));
      editor.addExtraView(mViewDragTargetsBackgrounds);
   }

   /**
    * Maps each tool bar type to the filter that limits which areas or planes the bar may act on.
    * Layouts and designs accept only the selected group's plane types that are both CUT and FULL.
    * Texts accept HTML areas without the fixed-content restriction flag. Effects accept image
    * areas but no empty placeholders. Backgrounds use an unrestricted plane filter. Any other bar
    * type throws UnsupportedOperationException.
    */
   @Override
   protected ISelectionFilter getSelectionFilter(Class<? extends ViewBarTools.ToolType> barType,
                                                 GroupId selectedGroup,
                                                 Transferable transferable)
   {
      if (barType == AbsBarController.TT_FilePicker.class)
      {
         return new SelectionFilterArea(AreaType.Image);
      }

      else if (barType == AbsBarController.TT_Layouts.class)
      {
         return new SelectionFilterPlane(getData().getGroup(selectedGroup).filterPlaneTypes(t -> t.is(PlaneCategory.CUT) && t.is(PlaneCategory.FULL)).toArray(new PlaneType[] {}));
      }
      else if (barType == AbsBarController.TT_Backgrounds.class)
      {
         return new SelectionFilterPlane();
      }
      else if (barType == AbsBarController.TT_Texts.class)
      {
         return new SelectionFilterArea(AreaType.Html)
         {
            @Override
            public boolean appliesTo(Area a)
            {
               return !a.getMarkerHelper().getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_CONTENT_VARIABLE_BACKGROUND);
            }
         };
      }
      else if (barType == AbsBarController.TT_Effects.class)
      {
         return new SelectionFilterArea(AreaType.Image).setIsEmptyPlaceholderAllowed(false);
      }
      else if (barType == TT_DesignPicker.class)
      {
         return new SelectionFilterPlane(getData().getGroup(selectedGroup).filterPlaneTypes(t -> t.is(PlaneCategory.CUT) && t.is(PlaneCategory.FULL)).toArray(new PlaneType[] {}));
      }
      else
      {
         throw new UnsupportedOperationException();
      }
   }

   /**
    * Works out which of four menu entries (texts, backgrounds, layouts, designs) to hide for the
    * current group. A group that is not real hides all four. A real group with a design hides
    * layouts, hides texts unless new text is allowed, and hides backgrounds unless one of its
    * areas has a free background colour, in which case the background bar switches to colour mode.
    * A real group without a design hides only the design picker and puts the background bar back
    * in image mode.
    */
   public void setHideEditTools(boolean isRealGroup, boolean hasDesign, boolean newTextAllowed)
   {
      ArrayList<Class<? extends ViewBarTools.ToolType>> hideBarTypes = new ArrayList<>();

      if (!isRealGroup)
      {
         log.debug("is not a real group");
         hideBarTypes.add(AbsBarController.TT_Texts.class);
         hideBarTypes.add(AbsBarController.TT_Backgrounds.class);
         hideBarTypes.add(AbsBarController.TT_Layouts.class);
         hideBarTypes.add(TT_DesignPicker.class);
      }
      else if (isRealGroup && hasDesign)
      {
         boolean hasFreeMultiColor = false;
         ProjectDocument doc = mEditor.getProject().getModel().get();
         // Stops at the first area with the flag, so the flag stays true only when at least one
         // area carries it; a group with no areas leaves it false.
         for (Area a : doc.getGroup(getPrjGrpId()).getSortedAreas())
         {
            hasFreeMultiColor = a.getMarkerHelper().getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_CONTENT_VARIABLE_BACKGROUND);
            if (hasFreeMultiColor)
            {
               break;
            }
         }

         if (!hasFreeMultiColor)
         {
            log.debug("does not have multi color");
            hideBarTypes.add(AbsBarController.TT_Backgrounds.class);

         }
         else
         {
            setBackgroundBarMode(true); //dont hide but switch the bar, is the same
         }

         if (!newTextAllowed)
         {
            hideBarTypes.add(AbsBarController.TT_Texts.class);
         }

         hideBarTypes.add(AbsBarController.TT_Layouts.class);
      }
      else if (isRealGroup && !hasDesign)
      {
         hideBarTypes.add(TT_DesignPicker.class);

         setBackgroundBarMode(false);
      }

      // A bar that is open or opening must be closed before its menu entry disappears, or it would
      // stay on screen with no entry to reach it.
      if (hideBarTypes.contains(getLastOpenedOrOpeningBarType()))
      {
         closeBars(null);
      }

      // All four entries are made visible first so that entries hidden by an earlier call come
      // back when the group changes; the loop below then hides only the current set.
      mViewBarTools.setMenuItemHidden(AbsBarController.TT_Backgrounds.class, false);
      mViewBarTools.setMenuItemHidden(AbsBarController.TT_Texts.class, false);
      mViewBarTools.setMenuItemHidden(AbsBarController.TT_Layouts.class, false);
      mViewBarTools.setMenuItemHidden(TT_DesignPicker.class, false);

      for (Class<? extends ViewBarTools.ToolType> toHide : hideBarTypes)
      {
         mViewBarTools.setMenuItemHidden(toHide, true);
      }
   }

   /**
    * Switches the background bar between the colour-scheme adapter and the regular background
    * adapter, and retitles its menu entry to match. Nothing changes when the bar is already in the
    * requested mode.
    */
   public void setBackgroundBarMode(boolean isColorBar)
   {
      // Ensures the colour adapter exists before the identity check; otherwise a null field could
      // match a bar adapter that is still null and read as colour mode.
      getAdapterBackgroundColors();

      if ((mBarBackgrounds.getAdapter() == mAdapterBackgroundColors) != isColorBar)
      {
         if (isColorBar)
         {
            mBarBackgrounds.setAdapter(getAdapterBackgroundColors());
            mViewBarTools.setMenuItemTitle(AbsBarController.TT_Backgrounds.class, R.string.pb_button_colorscheme);
         }
         else
         {
            mBarBackgrounds.setAdapter(getAdapterBackground());
            mViewBarTools.setMenuItemTitle(AbsBarController.TT_Backgrounds.class, getResIdTitleBackgrounds());
         }
      }
   }

   /**
    * Layout drops are accepted only while the layouts bar is the last opened or opening bar, while
    * design drops are accepted with any bar. The background handler is handed to the separate
    * drop-target view, not to the listening element.
    */
   @Override
   protected void setupDnD(View listeningElement)
   {
      setupDefaultDnd(listeningElement);

      //ImportHandler
      initDnDImport(listeningElement, new DnDIHandlerLayouts(mEditor.getPrjEngineCtrl()), () -> getLastOpenedOrOpeningBarType() == AbsBarController.TT_Layouts.class);
      initDnDImport(listeningElement, new DnDIHandlerDesign((PrjEngineCtrlCard)mEditor.getPrjEngineCtrl()), () -> true);


      //init targets bg
      DnDIHandlerBackgrounds dndih = new DnDIHandlerBackgrounds(mEditor.getPrjEngineCtrl());
      mViewDragTargetsBackgrounds.initDnD(mDnDContext, dndih, dndih);
   }

   /**
    * Finds the category (parent) id of a design's record in the source looked up by the id
    * onlineassets. The record id is built from the current document's article type and the design
    * element id. Returns null when the design is null, the record lookup fails, or the article
    * cannot be found; in the last case the exception is printed.
    */
   Id getDesignCategoryId(Design d)
   {
      if (d != null)
      {
         ISourceManager.ISource source = SourceManager.get().guessSourceByDataSourceId("onlineassets").get();
         try
         {
            Article a = mEditor.getCEWE().getModule(CWMResources.class).getFactory().getArticleProvider().getArticleById(((UIS_EditorCard)mEditor).getCardEditor().getDocument().getArticleIdAsInt());
            Id designId = Id.create("onlineassets", "x", a.getType(), d.getDesignElementId());
            Result<DTO, DSErr> designDto = DS.get(source.getDataSource(), designId);
            if (designDto.isOk())
            {
               Result<Id, DSErr> dtpid = designDto.get().get(DTParentId.class);
               return dtpid.get();
            }
         }
         catch (EntityNotFoundException e)
         {
            e.printStackTrace();
         }
      }
      return null;
   }

   /**
    * Uses the design of the front exterior group, stores the result in mDesignCategoryId and
    * returns it, so it may store null.
    */
   Id getDesignCategoryId()
   {
	  mDesignCategoryId = getDesignCategoryId(((UIS_EditorCard)mEditor).getCardEditor().getDesign(GroupId.Exterior_Front0));
	  return mDesignCategoryId;
   }

   /**
    * Builds the design picker bar. It opens at the front exterior design's category, allows a
    * single selection, and sends the clicked design to the engine controller. On bar init it runs
    * initDesign, which selects the current group's design and jumps to its category. It also
    * registers drag export so a design thumbnail can be dragged out of the list.
    */
   private void initDesignsBar()
   {
      FilePickerSettings.VTF_ScrollListHorz sourceViewGetter = new FilePickerSettings.VTF_ScrollListHorz.Builder()
         .setSourceViewGetterListener(new IDataSourceViewGetter.OnViewCreatedListener<View, View, View, View, View>()
         {
            @Override
            public void onCreatedViewImage(View innerView, int index, Optional<DTO> dto, boolean justSize)
            {
               // Design thumbnails are scaled to fit inside their view; the other view callbacks
               // leave views unchanged.
               ViewImage2 iv = (ViewImage2)innerView;
               iv.setScaleTypeFitInside();
            }

            @Override
            public void onCreatedViewDirectory(View directoryView, int index, DTO dto, boolean justSize)
            {

            }

            @Override
            public void onCreatedViewLoadingPage(View loadingPageView, boolean justSize)
            {

            }

            @Override
            public void onCreatedViewRegular(View customView, int index, DTO dto, boolean justSize)
            {

            }

            @Override
            public void onCreatedViewVideo(View videoView, int index, DTO dto, boolean justSize)
            {

            }

            @Override
            public void onReusingViewImage(View innerView, int index, Optional<DTO> dto, boolean justSize)
            {

            }

         }).create();

      // Anonymous subclass so the generic file picker bar reports the design picker's title and
      // bar type, which the menu and the barType checks elsewhere in this class rely on.
      ViewBarFilePicker fp = new ViewBarFilePicker(mEditor.getController(), mEditor.getController().getServicePermissions(), sourceViewGetter)
      {
         @Override
         public int getTitleResId()
         {
            return TT_DesignPicker.getTitleResId();
         }

         @Override
         public Class<? extends ViewBarTools.ToolType> getBarType()
         {
            return TT_DesignPicker.class;
         }
      };
      ISourceManager.ISource source = SourceManager.get().guessSourceByDataSourceId("onlineassets").get();
      // The starting directory comes from getDesignCategoryId(), which also primes the cached
      // mDesignCategoryId; a null id is passed on as is.
      IFilePicker.LocationSettings locationSettings = new IFilePicker.LocationSettings(source.getId(), getDesignCategoryId(), null, null);
      fp.load(locationSettings);
      fp.getFilePicker().getSelection().setSelectionType(IFileSelection.SelectionType.Single);
      fp.getFilePicker().registerOnClickListener((a, dto, v) ->
      {
         mEditor.getPrjEngineCtrl().setContent(new DnDIHandlerDesign.DropDesign(dto.get(DTId.class).get()));
      });
      // The back button is hidden, so it cannot be used to move out of the opened location.
      fp.setBackButtonVisibility(View.GONE);
      
      // selects the design of the current group in the picker and jumps to its category
      Callable<Void> initDesign = () ->
      {
    	  // Uses the current group's design, not the front exterior one, so the selection follows
    	  // the group being edited.
    	  CardEditor cardEditor = ((UIS_EditorCard) mEditor).getCardEditor();
    	  Design design = cardEditor.getDesign(mEditor.getPrjEngineCtrl().getCurrentPrjGrpId());
    	  if (design != null) {
    		  
	  		CWResources cwFactory = mEditor.getCEWE().getModule(CWMResources.class).getFactory();
			try {
				ISourceManager.ISource source2 = SourceManager.get().guessSourceByDataSourceId("onlineassets").get();
				IFilePicker.LocationSettings locationSettings2 = fp.getFilePicker().getLocationSettings().get();
				String designElementId = design.getDesignElementId();
				
				// The design is looked up as a child of the directory the picker currently shows,
				// by its design element id.
				Result<DTO, DSErr> designDto = DS.get(source2.getDataSource(), Id.createChild(locationSettings2.getDirectory().get(),
						designElementId));
				if (designDto.isOk()) {
					// Clears the previous selection first so that, with single selection, only the
					// current design stays marked.
					fp.getFilePicker().getSelection().deselectAll();
					fp.getFilePicker().getSelection().select(designDto.get().get(DTId.class).get());
					
					Article a2 = cwFactory.getArticleProvider().getArticleById(
							cardEditor.getDocument().getArticleIdAsInt());
					
					// The category id is rebuilt from the record's own category and the article
					// type and passed to setUppermostId.
					Id designCategoryId = Id.create("onlineassets", designDto.get().get(DTCategory.class).get(), a2.getType());
					fp.setUppermostId(designCategoryId);
					
					Id designId = designDto.get().get(DTId.class).get();
					
					// Reloads only when the picker is not already at this category with this
					// design as the first visible file, so an up-to-date picker is not reloaded.
					if (!designCategoryId.equals(locationSettings2.getDirectory().asNullable())
							|| !designId.equals(locationSettings2.getFirstVisibleFile().asNullable())) {
						IFilePicker.LocationSettings locationSettings3 = new IFilePicker.LocationSettings(
								locationSettings2.getSourceId(), designCategoryId,
								designId, null);
						fp.load(locationSettings3);
					}
				}
			} catch (EntityNotFoundException e) {
				e.printStackTrace();
			}

		} 
    	  
    	  return null;
      };
      mDesignPicker = fp;

      // initDesign is submitted to GCD under the name initBar, so its lookups and reloads run
      // through that queue and not inside the initBar call.
      initBar(fp, whatever -> GCD.submit("initBar", initDesign), () -> {});

      //drag stuff out dnd
      Class<? extends ViewBarTools.ToolType> barType = TT_DesignPicker.class;
      // Builds the dragged payload from the list item under the user's finger; canExport returns
      // false.
      ExportHandler handler = new ExportHandler(mEditor.getContext())
      {

         // Converts a pressed view to its list position through the view's id; a null view gives
         // null.
         private Integer getPressedViewPosition(MVW_BasicScrollList mvwBasicScrollList, View v)
         {
            if (v == null)
            {
               return null;
            }

            int position = mvwBasicScrollList.getModview().getViewPositionByItemId(v.getId());
            return position;
         }

         @Override
         public Transferable createTransferable(DragSource dragSource)
         {
            MVW_BasicScrollList mvwBasicScrollList = fp.getFilePicker().getScrollListForDnD();

            // Prefers the view pressed now and falls back to the last pressed one. Once past the
            // null check below, position is non-null, so the adapter calls cannot unbox null.
            View iv = mvwBasicScrollList.getPressedView();
            Integer position = getPressedViewPosition(mvwBasicScrollList, iv);
            if (iv == null)
            {
               iv = mvwBasicScrollList.getLastPressedView();
               position = getPressedViewPosition(mvwBasicScrollList, iv);
            }
            if (iv == null)
            {
               Log.d(getClass(), "yeah no view to create thumbnail of, take more care!");
               return null;
            }

            // A drag preview is made only for views that implement DnDAbleView; otherwise the
            // transferable is built with a null preview.
            DnDViewSimple dndViewSimple = null;
            if (iv instanceof DnDAbleView)
            {
               dndViewSimple = new DnDViewSimple(mContext, (DnDAbleView)iv);
            }

            int viewType = mvwBasicScrollList.getAdapter().getItemViewType(position);
            Object item = mvwBasicScrollList.getAdapter().getItem(position);
            if (item instanceof DTO)
            {
               DTO dto = (DTO)item;
               // Only items shown as images become a design transferable, carrying the item's
               // record id; directories, loading pages and non-DTO items reach the InternalError
               // below.
               if (viewType == IDataSourceViewGetter.ViewType.Image.ordinal())
               {
                  return new DnDTransferableDesign(dndViewSimple, dto.get(DTId.class).get());
               }
            }

            throw new InternalError("dragging a non-vdo FilePicker item is not possible: " + item);
         }

         @Override
         public boolean canExport(DragSource dragSource, DropTarget dt)
         {
            return false;
         }

      };

      // A drag may start only when the pressed view is a DnDAbleView that reports itself
      // draggable; any other or missing view returns false.
      initDnDExport(barType,
                    fp.getScrollList().getThis(),
                    fp,
                    handler,
                    () ->
                    {
                       View v = fp.getPressedView();
                       if (v != null && v instanceof DnDAbleView)
                       {
                          return ((DnDAbleView)v).isDragable();
                       }

                       return false;
                    },
                    fp.getPressedHandler(),
                    null);
   }

   /**
    * Clears the picker selection, then selects the given id; a null id just leaves nothing
    * selected.
    */
   public void selectDesign(Id designId)
   {
      mDesignPicker.getFilePicker().getSelection().deselectAll();
      if (designId != null)
      {
         mDesignPicker.getFilePicker().getSelection().select(designId);
      }
   }

   /**
    * Last task queued by selectDesign(Design), read and replaced under the object lock so each new
    * task can wait for the one before it.
    */
   private Task prevSelectTask = null;

   /**
    * Selects a design in the picker on a background task and returns that task. Each task first
    * awaits the task queued before it, so overlapping calls apply their selections in call order.
    * A null design clears the selection right away and returns null, without touching the chain.
    */
   public Task selectDesign(Design d)
   {
      if (d == null)
      {
         mDesignPicker.getFilePicker().getSelection().deselectAll();
         return null;
      }

      synchronized (this)
      {
         final Task prevTask = prevSelectTask;
         prevSelectTask = Task.create(Exec.inBackground(), () ->
         {
            if (prevTask != null)
            {
               prevTask.await();
            }
            // Falls back to getDesignCategoryId() only while the cache is null. The selected id is
            // that category's child named by the design element id.
            Id cid = mDesignCategoryId != null ? mDesignCategoryId : getDesignCategoryId();
            selectDesign(Id.createChild(cid, d.getDesignElementId()));
            return Result.none();
         });

         // Registered with mDestroyables, which destroy() destroys together with the picker.
         mDestroyables.addTask(prevSelectTask);
         return prevSelectTask;
      }
   }

   /**
    * The background drop-target view gets the back press first; only when it does not consume it
    * does the base controller handle it.
    */
   @Override
   public boolean onBackButtonPress()
   {
      if(mViewDragTargetsBackgrounds.onBackButtonPress())
      {
         return true;
      }

      return super.onBackButtonPress();
   }

   /**
    * Fills the background drop-target view with the page sections a background can be applied to
    * whenever that view is shown during a drag.
    */
   protected class MyDragTargetsListener implements ViewDragTargets.ListenerViewDragTargets
   {
      ViewDragTargets myView;

      public MyDragTargetsListener(ViewDragTargets view)
      {
         myView = view;
      }

      @Override
      public void onShow(DnDEvent event)
      {
         // Clears the plane mark before the drop targets are shown.
         mEditor.getPrjEngineCtrl().getEngineEdit().clearPlaneMark();

         List<ViewDragTargets.Section> sections = new ArrayList<>(2);

         try
         {
            // The dragged item must carry the background flavour. If that or any later step
            // throws, the exception is printed and the view still receives the sections added so
            // far, which may be none.
            AbsAdapterBackgrounds.IBackground bg = (AbsAdapterBackgrounds.IBackground)event.getTransferable().getTransferData(DnDTransferableBackground.BACKGROUND_FLAVOR);

            final boolean isUnfold = ((UIS_EditorCard)mEditor).getCardEditor().getFolding() == ArticleCategory.Unfold;
            // Four logical pages make up one card. For example, logical page 5 gives 5 % 4 = 1,
            // below 2, so it counts as an outer page, and 5 / 4 = 1 selects card 1 for the group
            // lookups below. Page 6 gives 6 % 4 = 2, so it is not an outer page.
            final boolean isOuterPage = getPrjGrpId().getLogicalPageNumber() % 4 < 2;
            final boolean hasDesign = ((UIS_EditorCard)mEditor).getCardEditor().groupHasDesign(GroupId.getCardGroup(getPrjGrpId().getLogicalPageNumber() / 4, true, true));
            final boolean hasInnerPage = ((UIS_EditorCard)mEditor).getCardEditor().isRealGroup(GroupId.getCardGroup(getPrjGrpId().getLogicalPageNumber() / 4, false, true));
            // Both scans run only when the card has a design; without one, both flags stay false
            // and the colour branch relies on !hasDesign instead.
            boolean outerGroupHasFreeMultiColor = false;
            if (hasDesign)
            {
               ProjectDocument doc = mEditor.getProject().getModel().get();
               for (Area a : doc.getGroup(GroupId.getCardGroup(getPrjGrpId().getLogicalPageNumber() / 4, true, true)).getSortedAreas())
               {
                  if (a.getMarkerHelper().getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_CONTENT_VARIABLE_BACKGROUND))
                  {
                     outerGroupHasFreeMultiColor = true;
                     break;
                  }
               }
            }
            boolean innerGroupHasFreeMultiColor = false;
            if (hasDesign)
            {
               ProjectDocument doc = mEditor.getProject().getModel().get();
               for (Area a : doc.getGroup(GroupId.getCardGroup(getPrjGrpId().getLogicalPageNumber() / 4, true, false)).getSortedAreas())
               {
                  if (a.getMarkerHelper().getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_CONTENT_VARIABLE_BACKGROUND))
                  {
                     innerGroupHasFreeMultiColor = true;
                     break;
                  }
               }
            }
            // Colour backgrounds may go beyond the current page only when both scanned groups have
            // a free-colour area or the card has no design. For example, with a colour on page 6,
            // an inner page and no design, the sections are this page, inner pages and all pages.
            if (bg instanceof AdapterBackgrounds.BackgroundColor || bg instanceof AdapterBackgrounds.BackgroundColorPicker)
            {
               // always
               sections.add(new ViewDragTargets.Section(ViewDragTargets.DropSection.APPLY_TO_CURRENT_PAGE, createDrawableThisPage(mEditor.getContext(), isUnfold)));
               if (isOuterPage)
               {
                  if ((outerGroupHasFreeMultiColor && innerGroupHasFreeMultiColor) || !hasDesign)
                  {
                     sections.add(new ViewDragTargets.Section(ViewDragTargets.DropSection.APPLY_TO_OUTER_PAGES,
                                                              createDrawableOuterPages(mEditor.getContext(), isUnfold)));
                  }
               }
               else if (hasInnerPage)
               {
                  sections.add(new ViewDragTargets.Section(ViewDragTargets.DropSection.APPLY_TO_INNER_PAGES,
                                                           createDrawableInnerPages(mEditor.getContext())));
               }
               // This check is not tied to isOuterPage, so the all-pages target can appear
               // together with either the outer-pages or the inner-pages target.
               if (hasInnerPage && ((outerGroupHasFreeMultiColor && innerGroupHasFreeMultiColor) || !hasDesign))
               {
                  sections.add(new ViewDragTargets.Section(ViewDragTargets.DropSection.APPLY_TO_ALL_PAGES,
                                                           createDrawableAllPages(mEditor.getContext())));
               }
            }
            else
            {
               // Image backgrounds always offer the current page and outer or inner pages by
               // position; all pages are offered only when an inner page exists and the card has
               // no design.
               log.debug("isOuterPage: {} hasDesign: {}", isOuterPage, hasDesign);
               sections.add(new ViewDragTargets.Section(ViewDragTargets.DropSection.APPLY_TO_CURRENT_PAGE, createDrawableThisPage(mEditor.getContext(), isUnfold)));
               if (isOuterPage)
               {
                  sections.add(new ViewDragTargets.Section(ViewDragTargets.DropSection.APPLY_TO_OUTER_PAGES, createDrawableOuterPages(mEditor.getContext(), isUnfold)));
               }
               else if (hasInnerPage)
               {
                  sections.add(new ViewDragTargets.Section(ViewDragTargets.DropSection.APPLY_TO_INNER_PAGES, createDrawableInnerPages(mEditor.getContext())));
               }
               if (hasInnerPage && !hasDesign)
               {
                  sections.add(new ViewDragTargets.Section(ViewDragTargets.DropSection.APPLY_TO_ALL_PAGES, createDrawableAllPages(mEditor.getContext())));
               }
            }
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }

         // The view gets a new layout pass for its sections, and the editor reorders its views
         // after the view is shown.
         myView.setSections(sections);
         myView.requestLayout();

         mEditor.resetOrderOfViews();
      }

      @Override
      public void onHide()
      {

      }

   }

   /**
    * Returns a new list in which each SquareStatCard becomes SquareCard and each ClassicStatCard
    * becomes EventCard; the input list is left unchanged. Replacements are appended after the kept
    * entries, so [SquareStatCard, EventCard] becomes [EventCard, SquareCard], and a replacement
    * may duplicate an entry already present.
    */
   protected List<ArticleCategory> modifyFilterCategories(List<ArticleCategory> filterCategories)
   {
      List<ArticleCategory> modified = new ArrayList<ArticleCategory>(filterCategories);
      List<ArticleCategory> toRemove = new ArrayList<ArticleCategory>();
      List<ArticleCategory> toAdd = new ArrayList<ArticleCategory>();

      // Changes are collected in separate lists because adding to or removing from the list while
      // the for-each loop runs over it would throw ConcurrentModificationException.
      for (ArticleCategory c : modified)
      {
         if (c == ArticleCategory.SquareStatCard)
         {
            toRemove.add(c);
            toAdd.add(ArticleCategory.SquareCard);
         } else if (c == ArticleCategory.ClassicStatCard)
         {
            toRemove.add(c);
            toAdd.add(ArticleCategory.EventCard);
         }
      }

      // removeAll drops every occurrence of a replaced category, including repeated ones.
      modified.removeAll(toRemove);
      modified.addAll(toAdd);

      return modified;
   }

   @Override
   public void destroy()
   {
      // Releases the base controller first, then the design picker and the queued selection tasks.
      super.destroy();

      mDesignPicker.destroy();
      mDestroyables.destroy();
   }

   /**
    * Created once on first use. Synchronized so concurrent first calls cannot build two adapters,
    * which would break the identity check in setBackgroundBarMode. Colour items are square and as
    * tall as the bar.
    */
   protected synchronized AbsAdapterBackgrounds getAdapterBackgroundColors()
   {
      if (mAdapterBackgroundColors == null)
      {
         int itemHeight = mBarHeight;
         final float ASPECT_RATIO = 1.0f;
         mAdapterBackgroundColors = new AdapterBackgroundColors(mEditor.getController(), ASPECT_RATIO, itemHeight);
      }

      return mAdapterBackgroundColors;
   }

   /**
    * Drop-target view for dragged backgrounds, created in the constructor and filled by
    * MyDragTargetsListener.
    */
   ViewDragTargets mViewDragTargetsBackgrounds;

   /**
    * Resolves a string resource through the controller's context.
    */
   protected String getRString(int resId)
   {
      return mEditor.getController().getContext().getString(resId);
   }

   /**
    * Label for the current-page drop target; an unfolded card uses its own image, and the inner
    * text is left empty.
    */
   private Drawable createDrawableThisPage(final Context context, boolean isUnfold)
   {
      final int imgRes = isUnfold ? R.drawable.current_page_unfold : R.drawable.current_page;

      DropTargetBg db = new DropTargetBg(context, imgRes);
      db.setInnerText("");
      db.setOuterText(getRString(R.string.uiseditorcalendar_colorscheme_thispage));
      return db;
   }

   /**
    * Label for the all-pages drop target; the same image is used for any folding.
    */
   private Drawable createDrawableAllPages(final Context context)
   {
      final int imgRes = R.drawable.all_pages;

      DropTargetBg db = new DropTargetBg(context, imgRes);
      mEditor.getProject().getModel();
      db.setInnerText("");
      db.setOuterText(getRString(R.string.uiseditorcalendar_colorscheme_allpages));
      return db;
   }


   /**
    * Item aspect ratio starts at 1; for a plane filter it is the front exterior single-page bleed
    * plane's width divided by its height, taken as the format of every page.
    */
   @Override
   protected AbsAdapterBackgrounds createAdapterBackground()
   {
      ISelectionFilter filter = getSelectionFilter(AbsBarController.TT_Backgrounds.class, mEditor.getPrjEngineCtrl().getCurrentPrjGrpId(), null);
      float aspectRatio = 1;
      if (filter instanceof SelectionFilterPlane)
      {
         SelectionFilterPlane sfp = (SelectionFilterPlane)filter;

         ProjectDocument doc = mEditor.getProject().getModel().get();
         Plane p = doc.getPlane(GroupId.Exterior_Front0, PlaneType.SinglePageBleed);
         //assume all are the same format of course!

         aspectRatio = p.getWidth() / p.getHeight();
      }
      return new AdapterBackgrounds(mEditor.getController(), aspectRatio, mBarHeight);
   }

   /**
    * For an unfolded card the outer-pages target uses the all-pages image and label; otherwise it
    * uses the outer-pages ones.
    */
   private Drawable createDrawableOuterPages(final Context context, boolean isUnfold)
   {
      final int imgRes = isUnfold ? R.drawable.all_pages_unfold : R.drawable.outer_pages;
      final int strResId = isUnfold ? R.string.uiseditorcalendar_colorscheme_allpages : R.string.card_outer_pages;

      DropTargetBg db = new DropTargetBg(context, imgRes);
      mEditor.getProject().getModel();
      db.setInnerText("");
      db.setOuterText(getRString(strResId));
      return db;
   }

   /**
    * Label for the inner-pages drop target; only offered when the card has an inner page.
    */
   private Drawable createDrawableInnerPages(final Context context)
   {
      final int imgRes = R.drawable.inner_pages;
      DropTargetBg db = new DropTargetBg(context, imgRes);
      mEditor.getProject().getModel();
      db.setInnerText("");
      db.setOuterText(getRString(R.string.card_inner_pages));
      return db;
   }

   @Override
   public LayoutFilterDataProvider createLayoutFilterDataProvider() {
      return new LayoutFilterLayoutFilterDataProviderCard(this);
   }

   /**
    * Used only as a class token naming the design picker bar in menus, filters and drag export;
    * the private constructor keeps other classes from creating instances.
    */
   public static class TT_DesignPicker extends ViewBarTools.ToolType
   {

      private TT_DesignPicker()
      {

      }

      /**
       * Static, so the picker bar can get its title without an instance.
       */
      static public int getTitleResId()
      {
         return R.string.card_designs;
      }
   }

}
