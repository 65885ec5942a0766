/*
 * Builds a product tile with deferred setup: a runnable handed to UIController.asyncViewInit
 * inflates tile_product, looks up the title, image and brand-text views, schedules the attach with
 * main.runLater and signals mLoaded. setTitle and setImage wait on mLoaded, then pass their view
 * changes to main.runLater, so they may block the calling thread until that setup has run.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.views.MaskedFrameLayout;
import de.brilaro.cewe.applib.core.utils.CustomTagHandler;
import de.brilaro.cewe.applib.core.utils.UtilOrientation;
import de.brilaro.cewe.applib.core.utils.WDYHtml;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.core.concurrent.SimpleCondition;

/**
 * This ViewTile is used as a Tile for products
 */
public class ViewTileProduct extends MaskedFrameLayout
{
   /**
    * Signalled once the child fields are assigned; both setters and isLoaded wait on it before
    * using them.
    */
   private final SimpleCondition mLoaded = new SimpleCondition();
   private TextView              mTitle;
   private ViewResourceImage     mImage;
   private View                  mContent;
   private ViewGroup             mBrandTextFrame;

   public ViewTileProduct(Context context)
   {
      this(context, null);
   }

   public ViewTileProduct(Context context, AttributeSet attrs)
   {
      this(context, attrs, 0);
   }

   public ViewTileProduct(final Context context, AttributeSet attrs, int defStyle)
   {
      super(context, attrs, defStyle);

      if (UtilOrientation.isDeviceInLandscapeMode(context))
      {
         setUseChildBackgroundAsMask(true);
      }

      UIController.asyncViewInit(new Runnable()
         {
            @Override
            public void run()
            {
               // Inflated without a parent and added later with default layout params.
               mContent = LayoutInflater.from(context).inflate(R.layout.tile_product, null);
               mTitle = (TextView) mContent.findViewById(R.id.product_title);
               mImage = (ViewResourceImage) mContent.findViewById(R.id.product_image);
               mBrandTextFrame = (ViewGroup) mContent.findViewById(R.id.product_tile_brand_text);

               main.runLater(new Runnable()
               {
                  @Override
                  public void run()
                  {
                     ViewTileProduct.this.addView(mContent);
                  }
               });
               // Signalled right after the attach is scheduled, which unblocks the setters.
               mLoaded.signal();
            }
         });
      // Clears the ViewGroup default so this view's own drawing is called.
      setWillNotDraw(false);
   }

   public void setTitle(String title)
   {
      mLoaded.awaitUninterruptibly();
      // The HTML is parsed on the calling thread before the text change is handed off.
      final Spanned html = WDYHtml.fromHtml(title, 63, null, new CustomTagHandler());
      main.runLater(new Runnable()
         {
            @Override
            public void run()
            {
               // The brand text frame becomes visible only once a title has been set.
               mBrandTextFrame.setVisibility(VISIBLE);
               mTitle.setText(html);
            }
         });

   }

   public void setImage(final int resource)
   {
      mLoaded.awaitUninterruptibly();
      main.runLater(new Runnable()
         {
            @Override
            public void run()
            {

               mImage.setImageResource(resource);
            }
         });
   }

   /**
    * Returns nothing; it only blocks until the init runnable has signalled mLoaded.
    */
   @SuppressWarnings("UnusedDeclaration")
   public void isLoaded()
   {
      mLoaded.awaitUninterruptibly();
   }
}
