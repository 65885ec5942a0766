/*
 * Shows one print in a list row: a preview image rendered on a background thread plus a text line
 * with quantity and product format, and a duplicate button. setModel fills the text and calls
 * setPreview, which records the print, resets the preview area and starts renderPreview through
 * ThreadUtils.switchThread. renderPreview publishes the bitmap, warnings or an error button back
 * through main.runNow. mProcessingState is shared between the render thread and those callbacks.
 * destroyPreview interrupts the render and marks the row DESTROYED so late callbacks leave the
 * view alone.
 */
package de.brilaro.cewe.applib.print.ui.task.b_listprints.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.brilaro.wdg.IBitmap;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.layouts.LayoutFrame;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreviews;
import de.brilaro.cewe.applib.core.utils.DSStateChecker;
import de.brilaro.cewe.applib.core.utils.UtilAnimation;
import de.brilaro.cewe.applib.core.utils.UtilDrawable;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.model.PrintType;
import de.brilaro.cewe.applib.print.util.UtilPrintInfo;
import de.brilaro.cewe.applib.print.util.UtilPrintTypes;
import de.brilaro.cewe.applib.print.view.ViewInfoButton;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.prints.util.UtilPrint;
import de.brilaro.cewe.prints.util.UtilPrintProduction;
import de.brilaro.cewe.prints.util.UtilWdgBitmap;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.core.benchmark.StopWatch;
import de.brilaro.core.collections.Arrays;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.math.Vec2f;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReference;

import std.Err;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

public class ViewPrintPhotoRow extends LayoutFrame {

   private TextView mFormat;
   private Print mPrint;
   private List<Print> mPrints;
   private int mTextColorPrimary;
   private View mButtonDuplicate;
   private FrameLayout mViewPreview;
   /**
    * Full row height in pixels, shared by all rows; the preview bitmaps are sized from it.
    */
   private static int ROW_HEIGHT = UIProperties.dipToPix(200, 160, 120);
   private List<PrintType> mPrintTypes;
   private CircularProgressDrawable mProgressDrawable;
   /**
    * Descriptor of the print image last handed to setPreview, compared to skip re-rendering an
    * unchanged print.
    */
   private String mPrintImageDescriptor;

   /**
    * Most recent render thread, kept so the next setPreview can pass it to switchThread and
    * destroyPreview can interrupt it.
    */
   private Thread mRenderThread;
   private ThreadGroup mThreads = new ThreadGroup(Thread.currentThread().getThreadGroup(), "render print preview");
   private enum ProcessingState {
      NONE,
      DESTROYED,
      INIT,
      RENDERING,
      CANCELED,
      ERROR,
      SUCCESS
   }

   /**
    * Written on the render thread and read in the posted callbacks, hence atomic; DESTROYED and
    * the SUCCESS/ERROR checks in setPreview and renderPreview depend on it.
    */
   private AtomicReference<ProcessingState> mProcessingState = new AtomicReference<>(ProcessingState.NONE);

   /**
    * Map passed in by the owner and handed on unchanged to the error button, keyed by Id.
    */
   private final ConcurrentMap<Id, Err> mKnownErrors;
   private ImagePreviews mImagePreviews;
   private Runnable mOnRefresh;
   /**
    * Set only inside a main.runNow callback: the failure's cause, or the failure itself, after a
    * render fails; cleared on a successful render.
    */
   private Throwable mError;
   private DataSourcePool mDsp;

   /**
    * The preview is rendered as a square of this side, 24 dip smaller than the row.
    */
   private static int PREVIEW_HEIGHT = ROW_HEIGHT - UIProperties.dipToPix(24);

   public ViewPrintPhotoRow(Context context, List<Print> prints, List<PrintType> printtypes, ConcurrentMap<Id, Err> knownErrors, ImagePreviews previews) {
      super(context);

      mProgressDrawable = UtilDrawable.createCircularProgress(getContext(), Color.LTGRAY);

      mPrints = prints;
      mPrintTypes = printtypes;
      mKnownErrors = knownErrors;
      mImagePreviews = previews;
      // Reads the theme's primary text color, falling back to R.color.textBlack, so setModel can
      // restore it after showing the error color.
      TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
      mTextColorPrimary = a.getColor(0, getContext().getResources().getColor(R.color.textBlack));
      a.recycle();

      View root = LayoutInflater.from(getContext()).inflate(R.layout.edit_print_photo_row, null);
      addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW_HEIGHT));
      mButtonDuplicate = root.findViewById(R.id.button_duplicate);
      mFormat = (TextView) root.findViewById(R.id.format_textview);
      // Children such as the duplicate button never receive focus; focus stays on the row itself.
      setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
      mViewPreview = (FrameLayout) root.findViewById(R.id.preview);

   }

   @Override public boolean onTouchEvent(MotionEvent ev) {
      return super.onTouchEvent(ev);
   }

   /**
    * True only after a failed render has stored its error; a later successful render resets it.
    */
   public boolean isError() {
      return mError != null;
   }

   public void setButtonDuplicateClickListener(OnClickListener clickListener)  {
      mButtonDuplicate.setOnClickListener(clickListener);
   }

   public void setOnPreviewLongClickListener(OnLongClickListener onPreviewLongClickedListener) {
      mViewPreview.setOnLongClickListener(onPreviewLongClickedListener);
   }

   /**
    * The same listener is also put on the preview frame, so taps on the image act like taps on the
    * row.
    */
   @Override public void setOnClickListener(@Nullable OnClickListener l) {
      super.setOnClickListener(l);
      mViewPreview.setOnClickListener(l);
   }

   /**
    * The preview starts first so rendering overlaps with the text setup; a null matching print
    * type shows the error color and a "format not available" string instead of e.g. "3×    " plus
    * the product name for quantity 3.
    */
   public void setModel(final DataSourcePool dsp, final Print print, boolean forceReload) {
      setPreview(dsp, print, forceReload);
      PrintType printType = UtilPrintTypes.getMatchingPrintFormat(print, mPrintTypes);
      if (printType == null) {
         mFormat.setTextColor(getContext().getResources().getColor(R.color.error_color));
         mFormat.setText(R.string.dfm_print_format_not_available);
      } else {
         String format = String.valueOf(print.quantity().get()) + "×    " + UtilPrintInfo.getProductName(getContext(), printType);
         mFormat.setTextColor(mTextColorPrimary);
         mFormat.setText(format);
      }
   }

   /**
    * Blocks the calling thread while the print is rendered into a PREVIEW_HEIGHT square;
    * Interrupt.checked wraps the call so an interrupt can surface as InterruptedException, which
    * renderPreview treats as a cancellation.
    */
   protected static Bitmap getPreviewBitmap(Context context, DataSourcePool dsp, Print print) throws InterruptedException, Throwable {

      CWResources cr = AbsApplicationCewe.getCeweResources(context);
      Vec2f preview = new Vec2f(PREVIEW_HEIGHT, PREVIEW_HEIGHT);
      return ((AndroidBitmap) Interrupt.checked(() -> UtilPrintProduction.getPrintPreviewBitmap(AndroidGraphics.getInstance(), cr, dsp, print, preview))).unwrap();

   }

   /**
    * Must run where views may be changed, since it clears mViewPreview and starts the spinner
    * directly.
    */
   public void setPreview(DataSourcePool dsp, final Print print, final boolean forceReload) {

      // Invalid articles leave the current preview untouched.
      if (!UtilPrint.isValidArticle(AbsApplicationCewe.getCeweResourcesInMain(getContext()), print)) {
         return;
      }

      // An unchanged descriptor is skipped only once a render has finished with SUCCESS or ERROR;
      // a render still in INIT or RENDERING is restarted.
      if (!forceReload && UtilPrint.getPrintImageDescriptor(print).equals(mPrintImageDescriptor)) {
         if (Arrays.anyEquals(mProcessingState.get(), ProcessingState.SUCCESS, ProcessingState.ERROR)) {
            return;
         }
      }

      mPrintImageDescriptor = UtilPrint.getPrintImageDescriptor(print);


      mPrint = print;
      mDsp = dsp;

      mProcessingState.set(ProcessingState.INIT);
      mViewPreview.removeAllViewsInLayout();
      mViewPreview.setBackground(mProgressDrawable);
      // The spinner starts invisible; renderPreview makes it visible only when a render lasts
      // longer than 150 ms.
      mProgressDrawable.setAlpha(0);
      mProgressDrawable.start();

      mRenderThread = ThreadUtils.switchThread(mThreads, mRenderThread, () -> renderPreview(dsp, print));


   }

   /**
    * Runs on the render thread. A DSStateChecker error is turned into an IOException so it shares
    * the catch path of rendering failures.
    */
   protected void renderPreview(DataSourcePool dsp, Print print) {
      try {
         mProcessingState.set(ProcessingState.RENDERING);

         // The spinner appears only if the render is still running after 150 ms, so fast renders
         // never flash it.
         main.runDelayed(150, () -> {
            if (mProcessingState.get() == ProcessingState.RENDERING) {
               mProgressDrawable.setAlpha(255);

            }
         });

         StopWatch stopWatch = StopWatch.createAndStart();
         Bitmap result = getPreviewBitmap(getContext(), dsp, print);

         ImageView iv = createImageView(result);


         // SUCCESS is set before the image is posted; a render that later finds missing bitmaps
         // overwrites this with ERROR in the catch block.
         mProcessingState.set(ProcessingState.SUCCESS);

         main.runNow(() -> {
            // destroyPreview may have run while rendering; the DESTROYED state keeps this callback
            // from refilling a recycled or removed row.
            if (mProcessingState.get() == ProcessingState.DESTROYED) {
               // we are already gone
               return;
            }

            mError = null;

            setPreviewImage(iv);

            stopWatch.stop();
            // Only renders slower than 50 ms fade in, so previews that appear at once are not
            // animated.
            if (stopWatch.getAsMilliseconds() > 50) {
               UtilAnimation.animateAppearance(iv);
            }
         });
         // The low-density warning is checked only when a matching print format exists.
         final boolean tooBigForPrinter = UtilPrintTypes.getMatchingPrintFormat(print, mPrintTypes) != null && UtilPrintInfo
               .isPrintDensityTooLow(getContext(), mDsp, print);
         if (tooBigForPrinter) {
            main.runNow(() -> ViewInfoButton.addWarningButtonToParent(mViewPreview, R.drawable.ic_action_warning_light,
                  () -> Dlg.showMessage(getContext(), getContext().getString(R.string.pb_text_image_low_dpi))));
         }

         // check if bitmaps are missing and overdraw the image to indicate that

         final Throwable errBitmaps = DSStateChecker.get().getOrUpdate(dsp, print.resource().get());
         if (errBitmaps != null) {
            // Greys out the bitmap that is already on screen, before the failure path takes over.
            new Canvas(result).drawColor(getContext().getResources().getColor(R.color.print_preview_error_greyout));
            throw new IOException(errBitmaps);
         }

      } catch (InterruptedException ex) {
         // this may occur if another rendering job gets started and we should probably cancel our work
         mProcessingState.set(ProcessingState.CANCELED);
      } catch (Throwable ex) {
         // The fallback preview is built from mImagePreviews; if that also fails it returns null
         // and only the error button is added.
         mProcessingState.set(ProcessingState.ERROR);
         final Bitmap fatBits = createPreviewBitmap(print);

         if (fatBits != null) {
            ImageView iv = createImageView(fatBits);
            main.runNow(() -> setPreviewImage(iv));
         }
         main.runNow(() -> {
            // For the IOException thrown above, its cause is the DSStateChecker error, so that
            // error itself is shown rather than the wrapper.
            mError = Arrays.firstNonNull(ex.getCause(), ex);
            UtilPrintInfo.addPrintErrorButtonToParent(mViewPreview, mError, print, mPrints, mKnownErrors, mOnRefresh);
         });
      } finally {
         // Runs on every outcome, including cancellation, so the spinner never stays visible.
         main.runNow(() -> mProgressDrawable.setAlpha(0));
      }
   }

   /**
    * Scales the stored preview to ROW_HEIGHT while keeping its aspect ratio, applies the print
    * production matrix and greys it out; any failure yields null. Example: a 400×200 source with
    * ROW_HEIGHT 300 gives a 600×300 target.
    */
   protected Bitmap createPreviewBitmap(Print print)  {
      try {
         AndroidBitmap origin = (AndroidBitmap) mImagePreviews.getPreviewOf(print.resource().get()).decode(AndroidGraphics.getInstance());
         Vec2f target = new Vec2f(origin.getWidth() * 1f * ROW_HEIGHT / origin.getHeight(), ROW_HEIGHT);
         IBitmap transformed = UtilWdgBitmap.createTransformedBitmap(
               target,
               UtilPrintProduction.getPrintProductionMatrix(
                     AndroidGraphics.getInstance(),
                     AbsApplicationCewe.getCeweResourcesInMain(getContext()),
                     print,
                     new Vec2f(origin.getWidth(),
                           origin.getHeight()),
                     target), origin);

         // The source is released only when the transform produced a new bitmap; otherwise it is
         // the bitmap being returned.
         if (transformed != origin) {
            origin.destroy();
         }
         transformed.getGraphics().createCanvas(transformed).drawColor(getContext().getResources()
               .getColor(R.color.print_preview_error_greyout));
         return ((AndroidBitmap) transformed).unwrap();
      } catch (Throwable ex) {
         return null;
      }
   }

   protected ImageView createImageView(Bitmap result) {
      ImageView iv = new AppCompatImageView(getContext());
      iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      iv.setImageBitmap(result);
      return iv;
   }

   /**
    * Replaces whatever image is shown; the spinner background stays on the frame.
    */
   protected void setPreviewImage(ImageView imageView) {
      mViewPreview.removeAllViewsInLayout();
      mViewPreview.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
   }


   /**
    * Interrupts any running render, which then ends as CANCELED, and clears the preview area.
    * DESTROYED stops a render that has already finished from posting its image.
    */
   public void destroyPreview() {
      Thread renderThread = mRenderThread;
      if (renderThread != null) {
         renderThread.interrupt();
      }
      mProgressDrawable.setAlpha(0);
      mViewPreview.setBackground(null);
      mViewPreview.removeAllViewsInLayout();
      mProcessingState.set(ProcessingState.DESTROYED);

   }

   /**
    * Passed to the error button when a render fails; a later change does not affect buttons
    * already added.
    */
   public void setOnRefresh(@Nullable final Runnable onRefresh) {
      mOnRefresh = onRefresh;
   }
}
