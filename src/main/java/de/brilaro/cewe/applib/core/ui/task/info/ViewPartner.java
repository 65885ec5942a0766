/*
 * Shows the current partner in a compound view: after inflating its layout it loads the partner
 * logo on a background thread and shows either the logo or, if that fails or the bitmap is too
 * small, the partner name. Whichever view is shown gets a gesture detector, and a double tap or
 * long press opens the change-partner dialog behind a waiting dialog. The customization flag is
 * published into a trigger value, and showTextPartnerChosen waits for it before it shows the
 * chosen-partner label.
 */
package de.brilaro.cewe.applib.core.ui.task.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.appsetup.UtilPartnerSelection;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.ServiceProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.concurrent.TriggerValue;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;

import org.slf4j.LoggerFactory;

import std.Result;

public class ViewPartner extends LinearLayoutCompat{

    public ViewPartner(Context context) {
        // Delegates with no attributes so both constructors share the same setup.
        this(context,null);
    }




   @SuppressLint("ClickableViewAccessibility")
   public ViewPartner(final Context context, AttributeSet attrs) {
      super(context, attrs);
      // Inflated synchronously so the background task below can find the child views.
      LayoutInflater.from(context).inflate(R.layout.view_partner, this);
      setOrientation(VERTICAL);

        new ViewThreads(this) .switchThreadIgnoreInterrupt(() -> {
           // Set before the logo work, so an exception while loading the logo does not leave
           // pending showTextPartnerChosen callbacks waiting.
           mIsCustomerPixum.set(AbsApplicationCewe.getCWMCustomization(context).isCustPixum());
           // load the logo of the current customer for menu entry
           try
           {
              CWResources resources = AbsApplicationCewe.getCeweResources(context);
              Result<IBitmap, DecErr> logo = UtilBitmap.decodeBitmap(
                      AndroidGraphics.getInstance(),
                      resources.getResources(),
                      resources.getServiceProvider()
                              .getKeyaccountLogo(ServiceProvider.LogoType.Square, true),
                      Scale.none());
              AppCompatImageButton mPartnerLogo =  findViewById(R.id.image_partner_logo);
              AppCompatTextView mPartnerName = findViewById(R.id.partner_name);
              if (logo.isOk())
              {
                 Bitmap b = AndroidBitmap.createAndroidBitmap(logo.get()).unwrap();
                 // A bitmap of one pixel or less in either direction counts as no logo; a 1x1
                 // result, for example, falls back to the name.
                 if (b.getWidth() > 1 && b.getHeight() > 1)
                 {
                    // The bitmap was decoded off the main thread; only the view update is posted.
                    main.runLater(() -> {
                       mPartnerLogo.setImageBitmap(b);
                       setGestureDetector(context, mPartnerLogo);
                    });
                 }
                 else
                 {
                    showPartnerName(context, mPartnerLogo,mPartnerName, resources);
                 }
              }
              else
              {
                 LoggerFactory.getLogger(getClass()).warn("failed to load menubar bitmap");
                 showPartnerName(context, mPartnerLogo,mPartnerName, resources);
              }
           }
           catch (Exception e)
           {
              // Any failure, including a missing entity while reading the name, is rethrown
              // unchecked with its cause.
              throw new RuntimeException("Failed to get the logo partner", e);
           }
       });


    }


    private boolean mDialogOpened = false;
    /**
     * Filled once from the background task; readers register callbacks with then instead of
     * blocking.
     */
    private final TriggerValue<Boolean> mIsCustomerPixum = new TriggerValue<>();
    private ViewThreads mThreads = new ViewThreads(this);
    public void showTextPartnerChosen(boolean flag){
        if(flag){
            // Showing waits until the flag is known and happens only when it is false; hiding
            // takes effect without waiting.
            mIsCustomerPixum.then(isCustomerPixum -> {
                if(!isCustomerPixum){
                    mThreads.main(() -> findViewById(R.id.partner_chosen_text).setVisibility(VISIBLE));
                }
            });
        }else{
            mThreads.main(()-> findViewById(R.id.partner_chosen_text).setVisibility(GONE));
        }
     }

    private void showPartnerName(final Context context, final ImageButton imageBtn, final TextView partnerName,CWResources resources) throws EntityNotFoundException {
        // The name is read on the calling background thread; only the view changes run on the main
        // thread.
        final CharSequence out = resources.getServiceProvider().getKeyaccountName();
        main.run(() -> {
            imageBtn.setVisibility(GONE);
            partnerName.setText(out);
            partnerName.setVisibility(VISIBLE);
            setGestureDetector(context,partnerName);
        });
    }

    private void setGestureDetector(Context context, View imageBtn) {
        // A new detector per call, bound to whichever view ended up visible.
        final GestureDetector gestureDetector = new GestureDetector(context, new GestureListener());
        imageBtn.setOnTouchListener(new OnTouchListener()
        {
           @Override
           public boolean onTouch(View v, MotionEvent event)
           {
              // Every touch goes to the detector; because onDown returns true, the rest of the
              // gesture keeps being delivered.
              return gestureDetector.onTouchEvent(event);
           }
        });
    }


    private class  GestureListener extends GestureDetector.SimpleOnGestureListener{


        private void onAction() {
            // The dialog is opened from the waiting dialog's runnable; a missing entity is turned
            // into an unchecked exception.
            WaitingDialog.forRunnable(getContext(), false, null, () -> {
               try {
                  UtilPartnerSelection.openChangePartnerDialog(getContext());
                } catch (EntityNotFoundException e) {
                    throw new RuntimeException("Cannot open dialog to change partner", e);
                }
           });
        }

      @Override
      public boolean onDown(MotionEvent e) {
         // consume the down event so that double tap and long press are detected
         return true;
      }

      @Override
        public boolean onDoubleTap(MotionEvent e) {
           onAction();
           return true;
        }
        @Override
        public void onLongPress(MotionEvent e) {
           // A long press does the same as a double tap.
           onAction();
        }
      }
    }
