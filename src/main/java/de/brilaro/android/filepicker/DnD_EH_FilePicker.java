/*
 * Builds drag-and-drop payloads from the file picker's scroll list. createTransferable finds the
 * pressed view, or else the last pressed one, maps it to an adapter position, takes the DTO behind
 * it and wraps it as an image or video transferable together with a reused drag preview view. The
 * picker passed in must be an ImplFilePickerBasic, as createTransferable casts it. canExport
 * accepts every source and target.
 */
package de.brilaro.android.filepicker;

import android.content.Context;
import android.view.View;

import com.brilaro.wdg.bitmap.VideoCreatorQueue;
import com.brilaro.wdg.bitmap.VideoFrameDTO;

import de.brilaro.android.core.ui.dnd.DnDAbleView;
import de.brilaro.android.core.ui.dnd.DnDTransferableImage;
import de.brilaro.android.core.ui.dnd.DnDTransferableVideo;
import de.brilaro.android.core.ui.dnd.DnDViewSimple;
import de.brilaro.android.core.ui.dnd.DragSource;
import de.brilaro.android.core.ui.dnd.DropTarget;
import de.brilaro.android.core.ui.dnd.ExportHandler;
import de.brilaro.android.core.ui.dnd.Transferable;
import de.brilaro.android.core.ui.mvw.widgets.MVW_BasicScrollList;
import de.brilaro.android.datasourceviewgetter.IDataSourceViewGetter;
import de.brilaro.android.views.ViewSlideShow;
import de.brilaro.core.log.Log;

import std.datasource.DTO;

public class DnD_EH_FilePicker extends ExportHandler {
   private IFilePicker mFilePicker;
   /**
    * Drag preview created on the first drag from a DnDAbleView, then reused with its DnDAble
    * swapped on later drags.
    */
   private DnDViewSimple mDnDViewAlbumsPhotos;

   public DnD_EH_FilePicker(Context context, IFilePicker fp) {
      super(context);
      this.mFilePicker = fp;
   }

   /**
    * Maps the view's id to its position through the list's modview; a null view gives a null
    * position.
    */
   private Integer getPressedViewPosition(MVW_BasicScrollList listView, View v) {
      if (null == v) {
         return null;
      } else {
         return listView.getModview().getViewPositionByItemId(v.getId());
      }
   }

   public Transferable createTransferable(DragSource dragSource) {
      MVW_BasicScrollList scrollList_view = ((ImplFilePickerBasic)this.mFilePicker).getScrollListForDnD();
      Transferable transferable = null;
      View selected_view = scrollList_view.getPressedView();
      Integer position = this.getPressedViewPosition(scrollList_view, selected_view);
      // With nothing pressed right now, the last pressed view is used instead.
      if (null == selected_view) {
         selected_view = scrollList_view.getLastPressedView();
         position = this.getPressedViewPosition(scrollList_view, selected_view);
      }

      if (null == selected_view) {
         Log.d(DnD_EH_FilePicker.class, "yeah no view to create thumbnail of, take more care!");
         // Returns null when neither a pressed nor a last pressed view exists.
         return transferable;
      } else {
         // A view that is not a DnDAbleView leaves the preview as it was, which is still null if
         // no earlier drag created it.
         if (selected_view instanceof DnDAbleView) {
            DnDAbleView dao = (DnDAbleView)selected_view;

            if (null == this.mDnDViewAlbumsPhotos) {
               this.mDnDViewAlbumsPhotos = new DnDViewSimple(this.mContext, dao);
            } else {
               this.mDnDViewAlbumsPhotos.setDnDAble(dao);
            }
         }

         int viewtype = scrollList_view.getAdapter().getItemViewType(position);
         Object item = scrollList_view.getAdapter().getItem(position);
         // A slideshow view supplies its current frame's DTO in place of the adapter item.
         if (selected_view instanceof ViewSlideShow) {
            item = ((ViewSlideShow)selected_view).getCurrentFrameDTO();
         }

         if (!(item instanceof DTO)) {
            // Only DTO items can be dragged; anything else throws InternalError.
            throw new InternalError("dragging a non-vdo FilePicker item is not possible: " + item);
         } else {
            DTO dto = (DTO)item;
            // The adapter's view type is compared with ViewType ordinals.
            if (viewtype == IDataSourceViewGetter.ViewType.Image.ordinal()) {
               DnDTransferableImage trans = new DnDTransferableImage();
               trans.set(dto, this.mDnDViewAlbumsPhotos);
               transferable = trans;
            } else if (viewtype == IDataSourceViewGetter.ViewType.Video.ordinal()) {
               // Playback fraction defaults to 0 when the DTO carries no frame index; it is
               // narrowed to float for the transferable.
               double fraction = 0.0D;
               VideoCreatorQueue.VideoFrameIndex vfi = VideoFrameDTO.extractFrameIndex(dto);
               if (null != vfi) {
                  fraction = vfi.getFraction();
               }

               DnDTransferableVideo trans = new DnDTransferableVideo();
               trans.set(dto, this.mDnDViewAlbumsPhotos, (float)fraction);
               transferable = trans;
            } else {
               // Every view type other than Image and Video is dragged as an image.
               DnDTransferableImage trans = new DnDTransferableImage();
               trans.set(dto, this.mDnDViewAlbumsPhotos);
               transferable = trans;
            }

            return transferable;
         }
      }
   }

   public boolean canExport(DragSource dragSource, DropTarget dropTarget) {
      return true;
   }
}
