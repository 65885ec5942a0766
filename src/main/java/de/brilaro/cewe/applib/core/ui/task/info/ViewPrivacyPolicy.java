/*
 * Shows the privacy policy: the policy HTML comes from the terms cache on a background thread, is
 * parsed into spans with its URL spans replaced, and is then set on the bound text view on the
 * main thread. Sharing loads the policy again and sends it as HTML, and the action bar gets a
 * share button.
 */
package de.brilaro.cewe.applib.core.ui.task.info;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.databinding.PrivacyPolicyBinding;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.utils.SafeURLSpan;
import de.brilaro.core.concurrent.Forked;

public class ViewPrivacyPolicy extends AbsInfoShareableView
{

   public ViewPrivacyPolicy(Context context)
   {
      super(context);
   }

   @Override
   public View createView()
   {
      // Skips the base createView and returns the bound layout directly.
      return getUI();
   }

   @Override
   protected View getUI()
   {
      PrivacyPolicyBinding view = PrivacyPolicyBinding.inflate(LayoutInflater.from(getContext()));
      // Set before the text arrives so links are clickable as soon as it is shown.
      view.privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
      mViewThreads.forkIgnoreInterrupt(() -> {
         // Fetching and HTML parsing stay on the background thread; only setText is posted to the
         // main thread.
         Spanned spanned =
               Html.fromHtml(TimedCacheTerms.getPrivacyPolicy(AbsApplicationCewe.getXtciService(getContext())));
         mViewThreads.main(() -> {
            view.privacyPolicyText.setText(SafeURLSpan.replaceURLSpans(spanned));
         });
      });
      return view.getRoot();
   }

   @Override
   public void share()
   {
      // Share reloads the policy instead of reading the displayed text, so it sends the raw HTML
      // rather than the processed spans.
      Forked.forkRunIgnoreInterrupt(() -> {
               String privacyStatementPolicy =
               TimedCacheTerms.getPrivacyPolicy(AbsApplicationCewe.getXtciService(getContext()));
               main.runNow(() -> {
                  AbsUISInfo.sendHtml(getContext(), privacyStatementPolicy,getContext().getString(R.string.tabs_privacy_policy));
               });
      });

   }

   @Override
   public void setCustomActionBarView(UIController.CWActionbarConfigurator ab)
   {
      ab.setCustomView(createShareButton());
   }


}
