/*
 * Shows the terms and conditions in a padded vertical panel holding one text view. The terms HTML
 * is fetched on a background thread through the service module's client, parsed, stripped of plain
 * URL spans through the replacement helper, and posted back to the view. Sharing fetches the terms
 * again and sends them as HTML, and the action bar gets a share button.
 */
package de.brilaro.cewe.applib.core.ui.task.info;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.utils.SafeURLSpan;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.core.concurrent.Forked;

public class ViewTerms extends AbsInfoShareableView
{
   public ViewTerms(Context context)
   {
      super(context);
   }

   @Override
   protected View getUI()
   {
      LinearLayout pnl = new LinearLayout(getContext());
      pnl.setOrientation(LinearLayout.VERTICAL);
      int padding = UIProperties.GetPadding();
      pnl.setPadding(padding, padding, padding, padding);

      final TextView view = new TextView(getContext());
      // Link color and movement method are set up front; the text itself arrives later from the
      // background task.
      view.setLinkTextColor(getContext().getResources().getColor(R.color.href));
      view.setMovementMethod(LinkMovementMethod.getInstance());
      Forked.fork(() -> {
         final Spanned spanned = Html.fromHtml(TimedCacheTerms.getTermsAndConditions(UIController
               .getInstance(getContext()).getCEWE()
               .getModule(CWMXTCIService.class).getXTCI()));
         // post queues the update on this view's UI thread, so setText never runs on the worker
         // thread.
         post(() -> {
                    view.setText(SafeURLSpan.replaceURLSpans(spanned));
                 }
         );
      });
      pnl.addView(view);

      return pnl;
   }


   @Override
   public void share()
   {
      Forked.fork(() -> {
               // Share fetches the terms again instead of using the displayed spans, so the raw
               // HTML is what gets sent.
               String termsAndConditions = TimedCacheTerms.getTermsAndConditions(UIController.getInstance(getContext())
                       .getCEWE()
                       .getModule(CWMXTCIService.class).getXTCI());

               // The send is run on the main thread because it needs the context from the UI side.
               main.run(() -> AbsUISInfo.sendHtml(getContext(), termsAndConditions, getContext().getString(R.string.tabs_agb)));
            });

   }

   @Override
   public void setCustomActionBarView(UIController.CWActionbarConfigurator ab)
   {
      ab.setCustomView(createShareButton());
   }
}
