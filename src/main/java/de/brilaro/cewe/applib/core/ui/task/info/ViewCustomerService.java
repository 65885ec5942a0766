/*
 * Builds a customer-service info screen: a header with an image and teaser text, then a wait
 * indicator while the service text is computed on a background thread, after which the text with
 * tracked links and a version footer are appended on the main thread. Long-pressing the header
 * image opens a code-entry dialog that runs the first management-console action whose code is a
 * prefix of the lowercased input. Tapping the version line toggles between the short version name
 * and an extended form. On a configuration change the same root layout is cleared and rebuilt, but
 * only while the module is running, and the orientation decides the left padding of the body.
 */
package de.brilaro.cewe.applib.core.ui.task.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.lifecycle.ViewPleaseWait;
import de.brilaro.android.core.utils.UtilOrientation;
import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.cewe.applib.core.AppLibSpecificsFactory;
import de.brilaro.cewe.applib.core.IAppLibSpecifics;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.developercfg.ViewManagementConsole;
import de.brilaro.cewe.applib.core.ui.task.info.hotlinedynamic.HotlineDynamic;
import de.brilaro.cewe.applib.core.ui.task.info.hotlinedynamic.HotlineUtils;
import de.brilaro.cewe.applib.core.ui.views.IActionBarConfigurable;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.log.Log;

import java.util.List;

import std.services.ServiceContainer;

public class ViewCustomerService extends AbsInfoView implements IActionBarConfigurable
{

   /**
    * Pixel side of the square header image; in landscape it is also the left padding of the wait
    * indicator, body text and footer, so that content starts at the same x offset as the header
    * text beside the image.
    */
   public static int INFO_IMAGE_SIZE = UIProperties.dipToPix(100);

   /**
    * Kept as a field so onConfigurationChanged can clear and refill this same layout instead of
    * replacing the returned view.
    */
   private LinearLayout mLayout;

   public ViewCustomerService(Context context)
   {
      super(context);
   }

   @Override
   public View createView()
   {
      // Runs before the base class builds the view, so the no-padding setting is in effect when it
      // does.
      setNoPadding();
      return super.createView();
   }

   @Override
   protected View getUI()
   {
      // A fresh layout each time; onConfigurationChanged then works on this latest one.
      mLayout = new LinearLayout(getContext());
      return initUI(mLayout);
   }

   private LinearLayout initUI(LinearLayout pnl)
   {
      // Read once and captured by the background callback, so the text and footer use the
      // orientation seen when initUI started, not when loading finishes.
      final boolean landscapeMode = UtilOrientation.isDeviceInLandscapeMode(getContext());
      pnl.setPadding(0, 0, 0, UIProperties.GetPadding());
      pnl.setOrientation(LinearLayout.VERTICAL);
      pnl.addView(getHeader(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
      final ViewPleaseWait wait = new ViewPleaseWait(getContext());
      wait.setPadding(landscapeMode ? INFO_IMAGE_SIZE : UIProperties.GetPadding(), UIProperties.dipToPix(25), 0,
            UIProperties.dipToPix(25));
      pnl.addView(wait, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
      // The service text is built off the main thread and only the view changes are posted back,
      // so the panel ends up as header, hidden wait indicator, text, footer in that order.
      Forked.fork(() -> {
         UIController uiController = UIController.getInstance(getContext());
         HotlineDynamic hotlineDynamic = new HotlineDynamic(uiController);
         Spanned text = HotlineUtils.getServiceText(uiController, hotlineDynamic);
         main.run(() -> {
            // Hidden rather than removed; GONE takes no space, so the text appears directly under
            // the header.
            wait.setVisibility(View.GONE);
            TextView textLayout = new AppCompatTextView(getContext());
            textLayout.setPadding(landscapeMode ? INFO_IMAGE_SIZE : UIProperties.GetPadding(), UIProperties.dipToPix(25), 0,
                  UIProperties.dipToPix(25));
            // Link taps go through the tracking movement method, which is given the controller.
            textLayout.setMovementMethod(OmnitureTrackingLinkMovementMethod.getInstance(uiController));
            textLayout.setLinkTextColor(getContext().getResources().getColor(R.color.href));
            textLayout.setText(text);
            textLayout.setTextColor(getResources().getColor(R.color.text));
            pnl.addView(textLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                  ViewGroup.LayoutParams.WRAP_CONTENT));

            // The footer is only added once the text has loaded, so it always sits below the text.
            pnl.addView(getFooter(landscapeMode),
                  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
         });
      });
      // Returned at once with only the header and the wait indicator; the rest arrives later.
      return pnl;
   }

   private View getHeader()
   {
      UIController uiController = UIController.getInstance(getContext());
      LinearLayout headerContainer = new LinearLayout(getContext());
      headerContainer.setOrientation(LinearLayout.HORIZONTAL);
      headerContainer.setGravity(Gravity.CENTER_VERTICAL);
      headerContainer
            .setBackgroundColor(uiController.getContext().getResources().getColor(R.color.view_customer_header_color));
      headerContainer.setPadding(0, 0, 0, 0);

      ImageView headerImage = new AppCompatImageView(getContext());
      headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
      headerImage.setImageResource(R.drawable.uis_info_customer_service);
      // Hidden entry point: a long press opens a dialog with a single text field for a code.
      headerImage.setOnLongClickListener(v2 -> {
         AppCompatEditText etCode = new AppCompatEditText(getContext());
         etCode.setInputType(
               InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
         etCode.setMinimumWidth(UIProperties.dipToPix(200));
         Dlg.buildContent(getContext())
               .setTitle(TextRes.from(R.string.message_title_hint))
               .setContent(etCode)
               .addButton(TextRes.from(R.string.button_okay), new de.brilaro.android.core.ui.dialogs.OnClickListener()
               {
                  @Override
                  public void onClick(final Dialog dialog)
                  {
                     // The action list is rebuilt on every OK press; each action gets a runnable
                     // that dismisses this dialog.
                     List<ViewManagementConsole.Action> model =
                           ViewManagementConsole.createModel(uiController, new Runnable()
                           {
                              @Override
                              public void run()
                              {
                                 dialog.dismiss();
                              }
                           });

                     String s = etCode.getText().toString();
                     // Empty input matches nothing and leaves the dialog open.
                     if (s != null && !s.isEmpty())
                     {
                        for (ViewManagementConsole.Action a : model)
                        {
                           String code = a.getCode();
                           // Only the input is lowercased, so a code containing capitals can never
                           // match. Example: input "ABC123" becomes "abc123" and matches code
                           // "abc"; the first match in list order wins, and the action still
                           // receives the original "ABC123".
                           if (code != null && s.toLowerCase().startsWith(code))
                           {
                              // The keyboard is closed using the field's window token, which is
                              // taken before the dialog is dismissed.
                              UtilsAndroid.closeKeyboard(getContext(), etCode.getWindowToken());

                              dialog.dismiss();
                              a.getAction().run(s);
                              break;
                           }
                        }
                     }

                  }
               })
               .create()
               .show();
         // Returning true consumes the long press, so no ordinary click follows it.
         return true;
      });
      headerContainer.addView(headerImage,
            new LinearLayout.LayoutParams(INFO_IMAGE_SIZE, INFO_IMAGE_SIZE));
      TextView headerText = new TextView(getContext());
      headerText.setText(R.string.hotline_detail_teaser);
      headerText.setTextColor(Color.BLACK);
      headerContainer.addView(headerText);
      return headerContainer;
   }

   private View getFooter(boolean landscapeMode)
   {
      RelativeLayout tmpLayout = new RelativeLayout(getContext());
      tmpLayout.setPadding(landscapeMode ? INFO_IMAGE_SIZE : UIProperties.GetPadding(), 0, UIProperties.GetPadding(),
            0);
      TextView versionCode = new TextView(getContext());

      // The footer starts with the short version name; the click listener switches to the long
      // form.
      IAppLibSpecifics appSpecifics = AppLibSpecificsFactory.getAppSpecifics();
      final String versionName = appSpecifics.getVersionName();
      versionCode.setText(getContext().getString(R.string.view_about_version, versionName));
      versionCode.setGravity(Gravity.RIGHT);
      versionCode.setOnClickListener(new View.OnClickListener()
      {
         // Per-listener toggle, false at first, so the first tap shows the full version and the
         // second restores the short one.
         private boolean mShowFull;

         @Override
         public void onClick(View v)
         {
            IAppLibSpecifics appSpecifics = AppLibSpecificsFactory.getAppSpecifics();
            mShowFull = !mShowFull;
            if (mShowFull)
            {
               // Stays null if the package lookup fails; the text is then shown without the
               // versionCode suffix.
               PackageInfo packageInfo = null;
               try
               {
                  packageInfo =
                        getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
               }
               catch (PackageManager.NameNotFoundException e)
               {
                  Log.e(this.getClass(), "Couldn't fetch PackageInfo", e);
               }
               // The longer prefix is removed first; removing the shorter one first would leave
               // the rest of the longer prefix in front of the name.
               String ddcPackage = appSpecifics.getPackageName().replaceFirst("de.brilaro.photiety.", "")
                     .replaceFirst("de.brilaro.", "");

               if (packageInfo != null)
               {

                  // The version code is appended outside the formatted string, after the package
                  // suffix, which sits on its own line.
                  versionCode.setText(getContext().getString(R.string.view_about_version,
                        appSpecifics.getCEWEVersionName() + "\n" + ddcPackage)
                        + " versionCode: " + packageInfo.versionCode);
               }
               else
               {
                  versionCode.setText(getContext().getString(R.string.view_about_version,
                        appSpecifics.getCEWEVersionName() + "\n" + ddcPackage));
               }
            }
            else
            {
               // Second tap: back to the same text the footer was created with.
               versionCode.setText(getContext().getString(R.string.view_about_version, appSpecifics.getVersionName()));
            }
         }
      });
      RelativeLayout.LayoutParams params =
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      // Anchored bottom-right, with a top margin separating it from the service text.
      params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      params.topMargin = UIProperties.GetMargin();
      tmpLayout.addView(versionCode, params);
      return tmpLayout;
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig)
   {
      super.onConfigurationChanged(newConfig);
      // Without a layout yet, a new one is created but not attached anywhere by this method.
      if (mLayout != null)
      {
         mLayout.removeAllViews();
      }
      else
      {
         mLayout = new LinearLayout(getContext());
      }
      // Rebuilds only while the module is running; otherwise the layout is left empty after the
      // clear.
      if (mModule != null && mModule.getStatus() == ServiceContainer.ServiceStatus.Running)
      {
         initUI(mLayout);
      }
   }

   /**
    * No action-mode behaviour for this screen; both callbacks are left empty.
    */
   @Override
   public void enterActionMode()
   {

   }

   @Override
   public void exitActionMode()
   {

   }
}
