/*
 * Builds an article tile whose child layout is inflated inside a runnable handed to
 * UIController.asyncViewInit, so the constructor can return before the child views exist. That
 * runnable assigns the child view fields, hands the attach of the content to main.run and then
 * signals mLoaded. Every public setter first waits on mLoaded, does any HTML parsing on the
 * calling thread, and hands the actual view changes to main.run. Because of this, setters can be
 * called straight after construction, but the calling thread may block. The image frame holds one
 * image view at a time, because each setImage variant clears it before adding the new one.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.ViewFixedAspectRatio;
import de.brilaro.cewe.applib.core.ui.views.MaskedFrameLayout;
import de.brilaro.cewe.applib.core.utils.CustomTagHandler;
import de.brilaro.cewe.applib.core.utils.UtilAnimation;
import de.brilaro.cewe.applib.core.utils.UtilOrientation;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.applib.core.utils.WDYHtml;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.IAsyncLoader;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.SimpleCondition;
import de.brilaro.core.text.UtilText;
import de.brilaro.uni_image.BaseUniImage;
import de.brilaro.uni_image.UniImage;

import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

public class ViewTileArticle extends MaskedFrameLayout implements IAsyncLoader
{
   /**
    * Signalled by the init runnable once the child view fields are assigned; each setter and
    * isLoaded wait on it before touching those fields.
    */
   private final SimpleCondition mLoaded              = new SimpleCondition();
   private ViewFixedAspectRatio  mContent;
   private TextView              mTitle;
   private FrameLayout           mInfoButton;
   private ViewGroup             mImageFrame;
   private ViewThreads           mViewThreads         = new ViewThreads(this);
   private TextView              mSubtitleText;
   private TextView              mSubtitlePrice;
   protected Runnable            mInfoAction;
   private final String          dividerString;

   public ViewTileArticle(Context context)
   {
      this(context, null);
   }

   public ViewTileArticle(Context context, AttributeSet attrs)
   {
      this(context, attrs, 0);
   }

   public ViewTileArticle(final Context context, AttributeSet attrs, int defStyle)
   {
      super(context, attrs, defStyle);
      // Read once here and prefixed to every price in setPrice.
      dividerString = getResources().getString(R.string.devider_with_spaces);
      // Priority of the constructing thread, reapplied inside the init runnable so the inflation
      // runs at that same priority.
      final int mProjectIndex = Thread.currentThread().getPriority();

      TypedArray custom = getContext().obtainStyledAttributes(attrs, R.styleable.ViewTileArticle, defStyle, 0);
      // Index 0 of the ViewTileArticle styleable, or -1 when absent; only a positive value is
      // applied to the content further down.
      final float aspectRatio = custom.getFloat(0, -1.f);
      custom.recycle();

      if (UtilOrientation.isDeviceInLandscapeMode(context))
      {
         setUseChildBackgroundAsMask(true);
      }

      UIController.asyncViewInit(new Runnable()
         {
            @Override
            public void run()
            {
               Thread.currentThread().setPriority(mProjectIndex);
               // Inflated without a parent; its layout params are supplied when it is added to
               // this tile below.
               mContent = (ViewFixedAspectRatio) LayoutInflater.from(context).inflate(R.layout.tile_article, null);

               mContent.setDrawingCacheEnabled(true);

               mTitle = (TextView) mContent.findViewById(R.id.product_title);
               mInfoButton = (FrameLayout) mContent.findViewById(R.id.info_button);
               mImageFrame = (ViewGroup) mContent.findViewById(R.id.image_frame);
               mSubtitleText = (TextView) mContent.findViewById(R.id.product_subtitle_text);
               mSubtitlePrice = (TextView) mContent.findViewById(R.id.product_subtitle_price);

               if (aspectRatio > 0)
               {
                  mContent.setAspectRatio(aspectRatio);
               }

               main.run(new Runnable()
               {
                  @Override
                  public void run()
                  {
                     // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the content takes the full
                     // tile width and its own height.
                     addView(mContent, new FrameLayout.LayoutParams(-1, -2));
                  }
               });
               // Signalled after all fields are set and the attach has been handed to main.run,
               // which unblocks every waiting setter.
               mLoaded.signal();
            }
         });
      // Clears the flag a ViewGroup sets by default, so the framework calls this view's own
      // drawing.
      setWillNotDraw(false);
   }

   public void setTitle(String title)
   {
      mLoaded.awaitUninterruptibly();
      // The HTML is parsed on the calling thread; only setting the text is handed to main.run.
      final CharSequence html = WDYHtml.fromHtml(title, 63, null, new CustomTagHandler());
      main.run(new Runnable()
         {
            @Override
            public void run()
            {
               mTitle.setText(html);
            }
         });
   }

   public void setSubtitle(String subtitle)
   {
      mLoaded.awaitUninterruptibly();
      final CharSequence html = WDYHtml.fromHtml(subtitle, 63, null,
                                                 new CustomTagHandler());
      main.run(new Runnable()
         {
            @Override
            public void run()
            {
               mSubtitleText.setText(html);
            }
         });
   }

   /**
    * Joins only the non-blank strings, with the divider between them but never before the first;
    * for example (" / ", "A", "", "B") gives "A / B", and all-blank input gives an empty string.
    */
   private String joinNonBlankStrings(String divider, String... strings)
   {
      StringBuilder outString = new StringBuilder();
      boolean first = true;
      for (String s : strings)
      {
         if (UtilText.isNotBlank(s))
         {
            if (first)
               first = false;
            else
               outString.append(divider);
            outString.append(s);
         }
      }
      return outString.toString();
   }

   public void setPrice(String price)
   {
      // Prepends the divider read in the constructor, so the combined string, not the bare price,
      // is what gets parsed as HTML.
      final String streamlinedPrice =  dividerString + price;
      mLoaded.awaitUninterruptibly();
      final CharSequence html = WDYHtml.fromHtml(streamlinedPrice, 63, null,
                                                 new CustomTagHandler());
      main.run(new Runnable()
         {
            @Override
            public void run()
            {
               mSubtitlePrice.setText(html);
            }
         });
   }

   public void setImage(final DataSourcePool p, final Id id)
   {
      mLoaded.awaitUninterruptibly();
      main.run(new Runnable()
         {
            @Override
            public void run()
            {
               // Only this setImage variant makes the tile visible and plays the appearance
               // animation; the other variants leave visibility as it is.
               setVisibility(View.VISIBLE);
               UtilAnimation.animateAppearance(ViewTileArticle.this);
               ViewImage2 image2 = new ViewImage2(getContext());
               // Transparent loading and error colours let the frame show through while the image
               // loads or if loading fails.
               image2.setLoadingColor(Color.TRANSPARENT);
               image2.setErrorColor(Color.TRANSPARENT);
               image2.setScaleTypeFitInside();
               image2.setInfoButtonEnabled(true);
               image2.setImageAsync(p, id);
               // Clearing first keeps a single image child in the frame; -1, -1 makes the new view
               // fill it.
               mImageFrame.removeAllViews();
               mImageFrame.addView(image2, -1, -1);
            }
         });
   }

   public void setImage(final int resourceId)
   {
      mLoaded.awaitUninterruptibly();
      main.run(new Runnable()
         {
            @Override
            public void run()
            {
               ViewResourceImage img = new ViewResourceImage(getContext());
               // Crops to fill the frame, unlike the fit-inside and fit-center scaling used for
               // the other image sources.
               img.setImageScaleType(ViewResourceImage.ScaleType.CENTER_CROP);
               img.setImageResource(resourceId);
               mImageFrame.removeAllViews();
               mImageFrame.addView(img, -1, -1);
            }
         });
   }

   public void setImage(String url)
   {
      setImage(url, null);
   }

   public void setImage(final String url, final BaseUniImage.OnErrorListener onErrorListener)
   {
      mLoaded.awaitUninterruptibly();
      main.run(new Runnable()
         {
            @Override
            public void run()
            {
               BaseUniImage uniImg = new UniImage(getContext());
               uniImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
               // onErrorListener is null when this is reached through setImage(String).
               uniImg.setOnErrorListener(onErrorListener);
               uniImg.setImageURI(url);
               mImageFrame.removeAllViews();
               mImageFrame.addView(uniImg, -1, -1);
            }
         });
   }

   public void setImagePadding(final int left, final int top, final int right, final int bottom)
   {
      mLoaded.awaitUninterruptibly();
      main.run(new Runnable()
         {
            @Override
            public void run()
            {
               // Padding is set on the frame itself, so it also applies to image views added to it
               // later.
               mImageFrame.setPadding(left, top, right, bottom);
            }
         });
   }

   public void setInfoAction(final Runnable action)
   {
      // Stored before the wait so getInfoAction returns it even while this call is still blocked;
      // the click listener runs the passed action, not this field.
      mInfoAction = action;
      mLoaded.awaitUninterruptibly();
      main.run(new Runnable()
         {
            @Override
            public void run()
            {
               mInfoButton.setVisibility(VISIBLE);
               mInfoButton.setOnClickListener(new OnClickListener()
                  {
                     @Override
                     public void onClick(View v)
                     {
                        action.run();
                     }
                  });
            }
         });
   }

   public Runnable getInfoAction(){
      return mInfoAction;
   }

   /**
    * Returns nothing; it only blocks until the init runnable has signalled mLoaded.
    */
   @Override
   @SuppressWarnings("UnusedDeclaration")
   public void isLoaded()
   {
      mLoaded.awaitUninterruptibly();
   }

   /**
    * Synchronized so concurrent callers hand their jobs to mViewThreads one at a time.
    */
   public synchronized void set(Forked.Job job)
   {
      mViewThreads.switchThreadIgnoreInterrupt(job);
   }

   /**
    * Only delegates to the superclass, so measuring behaves as in MaskedFrameLayout.
    */
   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
   {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
   }

   /**
    * Returns the same ViewThreads instance that set passes jobs to.
    */
   public ViewThreads getThreads(){
      return mViewThreads;
   }
}
