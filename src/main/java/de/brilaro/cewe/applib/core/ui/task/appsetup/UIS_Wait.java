/*
 * Shows the splash view as a waiting screen during app setup and turns progress reports into its
 * progress bar. It also hides the action bar, which releasePriorStateChange shows again. A
 * resource-factory frontend is registered on the standard message bus as "ResFacProgress" and
 * unregistered in release. While resource-factory progress arrives, it fills the first 60% of the
 * bar and later setup progress is mapped onto 60 to 100%. Retryable errors block the reporting
 * thread until the user picks retry or fail in a dialog.
 */
package de.brilaro.cewe.applib.core.ui.task.appsetup;

import android.content.Context;

import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.views.ViewSplashScreen;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.resources.CWResourceFactoryFrontend;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.SettableFuture;
import de.brilaro.core.mbus.MessageBusFactory;

import java.util.Timer;
import java.util.concurrent.CancellationException;

import org.slf4j.LoggerFactory;

/**
 * Waiting screen that shows the splash view and the setup progress.
 */
public class UIS_Wait extends AbsUISAppSetup
{

   private ViewSplashScreen mSplashView;
   private CWResourceFactoryFrontend mFrontend;
   private Timer mTimer = new Timer();
   /**
    * Set on the first resource-factory progress event and never reset; it switches the setup
    * callback into scaled mode.
    */
   private boolean mRealProgress = false;
   /**
    * Last value shown on the bar, shared by both callbacks; -1 means nothing has been shown yet.
    */
   private float lastProgress = -1;

   public UIS_Wait(final UIController controller) throws SwitchingException
   {
      this(controller, true, false);
   }

   /**
    * @param showAppearAnimation    show the animation on creation
    * @param showDisappearAnimation show the animation while disappearing
    * @throws SwitchingException
    */
   public UIS_Wait(final UIController controller, boolean showAppearAnimation, boolean showDisappearAnimation) throws SwitchingException
   {
      super(controller, showAppearAnimation, showDisappearAnimation);

      {
         mSplashView = createSplashView(controller.getContext());

         setContentView(mSplashView);
         SetupProgress.setSetupProgressCallback(new SetupProgress.ProgressCallback()
         {

            @Override
            public void setupProgress(float progress)
            {
               String info = "";
               if (mRealProgress)
               {
                  // The resource factory writes 0.6 times its own progress here. For example, 0.5
                  // gives 0.3, so setup updates are dropped while that value is at most 0.6.
                  if (lastProgress <= 0.6)
                  {
                     // only progress for the resource factory
                     return;
                  }

                  // only progress between 60 and 100 is used
                  progress = 0.6f + 0.4f * progress;
                  info = controller.getResources().getString(R.string.splash_loading_first_start_generic);
               }

               // Equal or lower values are dropped, so the bar never moves back.
               if (progress <= lastProgress)
               {
                  // dont progress backwards
                  return;
               }
               lastProgress = progress;

               mSplashView.setProgress(info, progress);
            }
         });

         // The platform action bar is hidden when present, otherwise the support one;
         // releasePriorStateChange uses the same check to show it again.
         if (controller.getActivity().getActionBar() != null)
         {
            controller.getActivity().getActionBar().hide();
         }
         else
         {
            controller.getActivity().getSupportActionBar().hide();
         }
      }

      mFrontend = new CWResourceFactoryFrontend()
      {
         @Override
         public void onProgress(final Progress progress)
         {
            // On the first event only, setup progress restarts as a FIRST_START operation; the
            // flag set just after stops this from repeating.
            if (!mRealProgress)
            {
               SetupProgress.stopOperation();
               SetupProgress.setSetupKind(SetupProgress.SetupKind.FIRST_START);
               SetupProgress.startOperation(false);
            }

            mRealProgress = true;
            System.out.println(progress);
            getController().post(new Runnable()
            {
               @Override
               public void run()
               {
                  // Runs on the controller's thread and overwrites lastProgress without the
                  // backward check used in the setup callback.
                  lastProgress = 0.6f * progress.getProgress();
                  mSplashView.setProgress(progress);
               }
            });
         }

         // The caller blocks on result.get() until the CancellationException branch or one of the
         // posted dialog's actions sets the result.
         @Override
         public OnError onRetryableError(final Throwable t)
         {
            System.out.println("onRetryableError:");
            t.printStackTrace();
            final SettableFuture<OnError> result = SettableFuture.create();

            // Cancellation fails at once without a dialog, finishes the activity and ends the
            // process from a posted runnable.
            if (t instanceof CancellationException)
            {
               result.set(OnError.FAIL);
               getActivity().finish();

               getController().post(new Runnable()
               {
                  @Override
                  public void run()
                  {
                     System.exit(0);
                  }
               });

            }
            else
            {
               getController().post(new Runnable()
               {
                  @Override
                  public void run()
                  {
                     // Retry sets RETRY. The fail action sets FAIL, finishes the activity and
                     // exits. A dismiss with no choice yet sets FAIL, but the activity is not
                     // finished.
                     DefaultFutureManager.showExceptionDialog(mContext, t, new Runnable()
                     {
                        @Override
                        public void run()
                        {
                           result.set(OnError.RETRY);
                        }
                     }, new Runnable()
                     {
                        @Override
                        public void run()
                        {
                           result.set(OnError.FAIL);
                           getActivity().finish();

                           getController().post(new Runnable()
                           {
                              @Override
                              public void run()
                              {
                                 System.exit(0);
                              }
                           });
                        }
                     }, new Dialog.ListenerOnDismiss()
                     {
                        @Override
                        public void onDismiss(final Dialog dialog, final boolean isCancel)
                        {
                           System.out.println("on dismiss");
                           if (!result.isDone())
                           {
                              result.set(OnError.FAIL);
                           }
                        }
                     });
                  }
               });

            }
            try
            {
               return result.get();
            } catch (Exception e)
            {
               // Wraps the checked exceptions from get(), since this callback signature declares
               // none.
               throw new RuntimeException(e);
            }
         }

         @Override
         public void onDeploymentComplete(final long durationMS)
         {
            // Converts milliseconds to seconds for the log, so 2500 ms is logged as 2.5.
            LoggerFactory.getLogger(getClass()).info("Deployment der Datenbank hat {} Sekunden gedauert.", ((float) durationMS) / 1000f);
         }

         @Override
         public boolean canDeploy(final long originalFileSize)
         {
            // Deployment is allowed for any original file size.
            return true;
         }
      };
      // Registration runs on a forked thread; release unregisters the same "ResFacProgress" name.
      Forked.forkRunIgnoreInterrupt(() -> MessageBusFactory.getStandardBus().registerServiceWeakly("ResFacProgress", CWResourceFactoryFrontend.class, mFrontend));


      UtilAppSetup.trackCurrentLoadingScreenState();
   }

   /**
    * Called from the constructor, so an override runs before the subclass's own field
    * initializers.
    */
   protected ViewSplashScreen createSplashView(Context context)
   {
      return new ViewSplashScreen(context);
   }

   public UIS_Wait(final UIController controller, boolean showAppearAnimation) throws SwitchingException
   {
      this(controller, showAppearAnimation, false);
   }

   @Override
   protected boolean releasePriorStateChange(final Runnable proceed)
   {
      // The callback is cleared first so that no later setup update reaches the view after it is
      // filled to 1.0.
      SetupProgress.setSetupProgressCallback(null);
      mSplashView.setProgress("", 1.0f);

      if (mController.getActivity().getActionBar() != null)
      {
         mController.getActivity().getActionBar().show();
      }
      else
      {
         mController.getActivity().getSupportActionBar().show();
      }

      return super.releasePriorStateChange(proceed);
   }

   public void setStringResourcesForFirstStart(final String resLoadingFonts, final String resLoadingGraphics, final String resLoadingLayouts, final String resLoadingTemplates)
   {
      mSplashView.setStringResourcesForFirstStart(resLoadingFonts, resLoadingGraphics, resLoadingLayouts, resLoadingTemplates);
   }

   protected ViewSplashScreen getViewSplashScreen()
   {
      return mSplashView;
   }

   @Override
   protected void release()
   {
      super.release();
      MessageBusFactory.getStandardBus().unregisterService("ResFacProgress");
   }

   @Override
   public String getName()
   {
      return "AppSetupWait";
   }
}
