/*
 * Fills the editor's background bar with file backgrounds, spacers and a color picker tile.
 * setModel rebuilds the list in a fixed order each time: mandatory backgrounds first, then, when
 * optional entries are shown, the two fixed backgrounds, the picker tile and the optional
 * backgrounds. Reduced mode always shows the fixed backgrounds and the picker but never the
 * optional list. getView renders each entry kind differently. Image files are decoded off the UI
 * thread through Globals.UIExecutor. A string tag on each view lets a recycled view skip the
 * redraw when it already shows the same file or color.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.adapter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.Globals;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.help.DynamicHelpBuilder;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.DnDEHandlerViewBackgroundBar;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.ViewBackground;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.ViewBarDnD;
import de.brilaro.cewe.resources.CWColor;
import de.brilaro.wdg.android.AndroidCanvas;
import de.brilaro.wdg.android.AndroidGraphics;
import de.brilaro.wdg.android.AndroidPaint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

public class AdapterBackgrounds extends AbsAdapterBackgrounds {
   /**
    * Uri reported by ShowMoreBackgroundColors entries.
    */
   public static Id ID_SHOW_MORE = Id.create(AdapterBackgrounds.class.getName(), "showMore");
   private DataSourcePool mBackgroundSource;
   /**
    * Rebuilt by every setModel call from the incoming ids, minus any id that is already mandatory.
    */
   private List<Id> mOptionalBackgrounds = new ArrayList();
   /**
    * Grows only through insertMandatoryBackgrounds. Its entries always come first in the list and
    * are excluded from the optional list.
    */
   private List<Id> mMandatoryBackgrounds = new ArrayList();
   /**
    * Read from the enable_reduced_backgrounds resource flag; see setModel for its effect on the
    * list.
    */
   private boolean mEnableReducedBackgrounds;
   private boolean mShowOptionalBackgrounds = true;
   /**
    * Field initializers run after the super constructor, so mCWMResources is already set here.
    */
   private List<CWColor> mColors = this.mCWMResources.getFactory().getBackgroundProvider().getMultiColorBackgrounds();
   private CWColor mColorPickerColor;

   public AdapterBackgrounds(UIController controller, float aspectRatio, int backgroundHeight) {
      super(controller, aspectRatio, backgroundHeight);
      // The multicolor list needs at least 87 entries, or this throws IndexOutOfBoundsException.
      this.mColorPickerColor = this.mColors.get(86);
      this.mBackgroundSource = this.mCWMResources.getFactory().getVFSPool();
      this.mEnableReducedBackgrounds = this.mContext.getResources().getBoolean(R.bool.enable_reduced_backgrounds);
      // This first build runs with mShowOptionalBackgrounds at its default of true.
      this.setModel(this.mCWMResources.getFactory().getBackgroundProvider().getDefaultEditorBackgrounds());
   }

   /**
    * Passing the current optional list back into setModel rebuilds it from the same ids. With
    * doShow false, the fixed backgrounds, the picker and the optional entries are dropped unless
    * reduced mode is on.
    */
   public void showOptionalBackgrounds(boolean doShow) {
      this.mShowOptionalBackgrounds = doShow;
      this.setModel(this.mOptionalBackgrounds);
   }

   public boolean isShowingOptionalBackgrounds() {
      return this.mShowOptionalBackgrounds;
   }

   public boolean isReducedBackgrounds() {
      return this.mEnableReducedBackgrounds;
   }

   public boolean isItemIdColorPicker(int position) {
      return this.mBackgrounds.get(position) instanceof AdapterBackgrounds.BackgroundColorPicker;
   }

   /**
    * Entry kinds, in order: a null entry becomes a spacer, a BackgroundFile a decoded image, a
    * BackgroundColor a solid fill, and anything else the color picker tile.
    */
   public View getView(int position, View convertView, ViewGroup parent) {
      // null entries are rendered as empty spacer views
      if (this.mBackgrounds.get(position) == null) {
         View spacer = new View(this.mContext) {
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
               // 1073741824 is MeasureSpec.EXACTLY, which forces the spacer's width to half the
               // minimum size.
               super.onMeasure(MeasureSpec.makeMeasureSpec(UIProperties.GetMinSize() / 2, 1073741824), heightMeasureSpec);
            }
         };
         // -1 is MATCH_PARENT for the height.
         spacer.setLayoutParams(new ViewGroup.LayoutParams(UIProperties.GetMinSize() / 2, -1));
         return spacer;
      } else {
         Object item = this.mBackgrounds.get(position);
         int viewWidth = this.getViewWidth();
         ViewBackground background;
         // Only a ViewBackground is reused, so a recycled spacer view is replaced by a new tile.
         if (!(convertView instanceof ViewBackground)) {
            background = new ViewBackground(this.mContext, this.mBitmapLoading, this.mBitmapError);
         } else {
            background = (ViewBackground)convertView;
         }

         background.setTag(ViewBarDnD.VIEW_ONCLICK_LISTENER_TAG, null);
         background.setSize(viewWidth, this.mBackgroundHeight);
         if (item instanceof AdapterBackgrounds.BackgroundFile) {
            // The tag holds the id string of the file already shown; when it matches, the view is
            // returned without decoding again.
            if (background.getTag() != null && background.getTag().equals(((AdapterBackgrounds.BackgroundFile)item).getBackground().toString())) {
               return background;
            } else {
               // The previous bitmap is taken out and destroyed before the new one is loaded, so a
               // recycled view does not keep it alive.
               IBitmap oldBitmap = background.getBitmapAndNullIt();
               if (oldBitmap != null) {
                  oldBitmap.destroy();
               }

               final AdapterBackgrounds.BackgroundFile file = (AdapterBackgrounds.BackgroundFile)item;
               final Id backgroundId = file.getBackground();
               // The view receives a Future from Globals.UIExecutor. Decode failures, including
               // Errors, are wrapped in an Exception that surfaces through that Future.
               background.setBitmap(Globals.UIExecutor.submit(new Callable<IBitmap>() {
                  public IBitmap call() throws Exception {
                     IBitmap bitmap;
                     try {
                        // The bound is height by height, so the decoded image fits inside a square
                        // the height of the tile.
                        bitmap = UtilBitmap.decodeBitmap(AndroidGraphics.getInstance(), AdapterBackgrounds.this.mBackgroundSource, backgroundId, Scale.scaleToFitInside(AdapterBackgrounds.this.mBackgroundHeight, AdapterBackgrounds.this.mBackgroundHeight)).get();
                     } catch (Throwable e) {
                        throw new Exception(e);
                     }

                     return bitmap;
                  }
               }));
               background.setTag(file.getBackground().toString());
               background.setSize(this.getViewWidth(), this.getViewHeight());
            }
         } else if (item instanceof AdapterBackgrounds.BackgroundColor) {
            // The fill bitmap is regenerated only when the tag differs from this color's uri
            // string.
            if (background.getTag() == null || !background.getTag().equals(((AdapterBackgrounds.BackgroundColor)item).getUri().toString())) {
               Bitmap bitmap = Bitmap.createBitmap(viewWidth, this.mBackgroundHeight, Bitmap.Config.ARGB_8888);
               Canvas canvas = new Canvas(bitmap);
               AdapterBackgrounds.BackgroundColor color = (AdapterBackgrounds.BackgroundColor)item;
               canvas.drawColor(color.getColor().getColor());
               background.setBitmap(bitmap);
               background.setTag(color.getUri().toString());
            }
         } else {
            // This tile is redrawn on every call because no tag check guards it, so a new picker
            // color shows on the next bind.
            Bitmap bitmap = Bitmap.createBitmap(viewWidth, this.mBackgroundHeight, Bitmap.Config.ARGB_8888);
            AndroidPaint paint = new AndroidPaint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);
            // Splitting the label on spaces lets drawTextIntoBoundaries lay the words out to fit
            // the tile.
            String[] words = this.mContext.getResources().getString(R.string.other_choose_color).split(" ");
            paint.setColor(this.mColorPickerColor.getColorShifted());
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(this.mColorPickerColor.getColor());
            float textSize = UIProperties.dipToPix(15.0F);
            DynamicHelpBuilder.drawTextIntoBoundaries(new AndroidCanvas(canvas), 0, 0, bitmap.getWidth(), bitmap.getHeight(), paint, words, textSize);
            background.setBitmap(bitmap);
            background.setTag("pick color");
         }

         return background;
      }
   }

   /**
    * Package-level variant that always turns the optional entries on.
    */
   void showOptionalBackgrounds() {
      this.mShowOptionalBackgrounds = true;
      this.setModel(this.mOptionalBackgrounds);
   }

   /**
    * Type 0 is a real entry, 1 a null spacer and 2 a ShowMoreBackgroundColors entry.
    */
   public int getViewTypeCount() {
      return 3;
   }

   public int getItemViewType(int position) {
      if (this.mBackgrounds.get(position) instanceof AdapterBackgrounds.ShowMoreBackgroundColors) {
         return 2;
      } else {
         return this.mBackgrounds.get(position) != null ? 0 : 1;
      }
   }

   public void setColorPickerColor(CWColor color) {
      this.mColorPickerColor = color;
      // Invalidating makes the list rebind, and the picker tile then repaints with the new color.
      this.notifyDataSetInvalidated();
   }

   public CWColor getColorPickerColor() {
      return this.mColorPickerColor;
   }

   /**
    * Appends the file cw/backgrounds/<id> unless a mandatory id already ends in that segment, or,
    * outside reduced mode, an optional one does. For example, with "201" in the optional list it
    * is skipped in normal mode because the optional loop will list it later. In reduced mode the
    * optional list is not shown, so the entry is added here.
    */
   protected void ensureBackgroundColor(List toAddTo, String designElementId) {
      Iterator iterator = this.mMandatoryBackgrounds.iterator();

      while(iterator.hasNext()) {
         if (designElementId.equals(((Id)iterator.next()).getLastSegment())) {
            return;
         }
      }

      if (!this.mEnableReducedBackgrounds) {
         iterator = this.mOptionalBackgrounds.iterator();

         while(iterator.hasNext()) {
            if (designElementId.equals(((Id)iterator.next()).getLastSegment())) {
               return;
            }
         }
      }

      toAddTo.add(new AdapterBackgrounds.BackgroundFile(Id.create("cw", "backgrounds", designElementId)));
   }

   /**
    * Callers may pass mOptionalBackgrounds itself. That works because the field is reassigned to a
    * fresh list before the loop, so items still iterates the old one.
    */
   public void setModel(List<Id> items) {
      if (this.mBackgrounds == null) {
         this.mBackgrounds = new ArrayList();
      }

      this.mBackgrounds.clear();
      this.mOptionalBackgrounds = new ArrayList();
      Iterator iterator = items.iterator();

      while(iterator.hasNext()) {
         Id item = (Id)iterator.next();
         if (!this.mMandatoryBackgrounds.contains(item)) {
            this.mOptionalBackgrounds.add(item);
         }
      }

      boolean showOptional = this.mShowOptionalBackgrounds;
      Id id;
      iterator = this.mMandatoryBackgrounds.iterator();

      while(iterator.hasNext()) {
         id = (Id)iterator.next();
         if (id == null) {
            this.mBackgrounds.add(null);
         } else {
            this.mBackgrounds.add(new AdapterBackgrounds.BackgroundFile(id));
         }
      }

      // Reduced mode always shows the fixed backgrounds and the picker, whatever the show flag
      // says.
      if (this.mEnableReducedBackgrounds) {
         showOptional = true;
      }

      if (showOptional) {
         this.ensureBackgroundColor(this.mBackgrounds, "201");
         this.ensureBackgroundColor(this.mBackgrounds, "212");
         this.mBackgrounds.add(new AdapterBackgrounds.BackgroundColorPicker());
      }

      // Optional entries are listed only outside reduced mode; null ids become spacers here as
      // well.
      if (showOptional && !this.mEnableReducedBackgrounds) {
         iterator = this.mOptionalBackgrounds.iterator();

         while(iterator.hasNext()) {
            id = (Id)iterator.next();
            if (id == null) {
               this.mBackgrounds.add(null);
            } else if (!this.mMandatoryBackgrounds.contains(id)) {
               this.mBackgrounds.add(new AdapterBackgrounds.BackgroundFile(id));
            }
         }
      }

      this.notifyDataSetChanged();
   }

   /**
    * Each id is inserted at its own index, so the new ids go in front of the existing mandatory
    * ones in their given order: existing [A] plus [B, C] gives [B, C, A]. The rebuild then drops
    * any new mandatory id from the optional list.
    */
   public void insertMandatoryBackgrounds(List<Id> items) {
      for(int i = 0; i < items.size(); ++i) {
         this.mMandatoryBackgrounds.add(i, items.get(i));
      }

      this.setModel(this.mOptionalBackgrounds);
   }

   /**
    * Inner class; its view type is 2, and its uri is the shared ID_SHOW_MORE.
    */
   public class ShowMoreBackgroundColors implements AbsAdapterBackgrounds.IBackground, DnDEHandlerViewBackgroundBar.IUnexportable {
      public Id getUri() {
         return AdapterBackgrounds.ID_SHOW_MORE;
      }

      public boolean isForAllPages() {
         return false;
      }
   }

   /**
    * Fixed color entry; its uri comes from the color and its text form is the color id.
    */
   public static class BackgroundColor implements AbsAdapterBackgrounds.IBackground {
      private CWColor color;

      public BackgroundColor(CWColor color) {
         this.color = color;
      }

      public String toString() {
         return this.color.getId() + "";
      }

      public CWColor getColor() {
         return this.color;
      }

      public Id getUri() {
         return this.color.getVdo();
      }

      public boolean isForAllPages() {
         return false;
      }
   }

   /**
    * Background file entry; getBackground and getUri both return the same Id.
    */
   public class BackgroundFile implements AbsAdapterBackgrounds.IBackground {
      private Id vdo;

      public BackgroundFile(Id vdo) {
         this.vdo = vdo;
      }

      public Id getBackground() {
         return this.vdo;
      }

      public Id getUri() {
         return this.vdo;
      }

      public boolean isForAllPages() {
         return false;
      }

      public boolean showWithSeparator() {
         return false;
      }
   }

   /**
    * Reads the adapter's current picker color on every call, so it reflects setColorPickerColor
    * without being rebuilt.
    */
   public class BackgroundColorPicker implements AbsAdapterBackgrounds.IBackground {
      public String toString() {
         return AdapterBackgrounds.this.mColorPickerColor.getId() + "";
      }

      public CWColor getColor() {
         return AdapterBackgrounds.this.mColorPickerColor;
      }

      public Id getUri() {
         return AdapterBackgrounds.this.mColorPickerColor.getVdo();
      }

      public boolean isForAllPages() {
         return false;
      }
   }
}
