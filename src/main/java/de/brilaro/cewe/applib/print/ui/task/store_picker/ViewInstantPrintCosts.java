/*
 * Shows a scrollable two-column table of print products and their lowest prices for a list of
 * articles. A heading row is added synchronously. A background thread then resolves each article's
 * price, print type and product name, and posts a row to the main thread with a thin grey divider
 * before every row except the first. createView builds the shared row layout for both the heading
 * and entries, and addEntryView gives each row its padding and vertical centring.
 */
package de.brilaro.cewe.applib.print.ui.task.store_picker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.model.PrintType;
import de.brilaro.cewe.applib.print.util.UtilPrintInfo;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.core.concurrent.Forked;

import java.util.List;

public class ViewInstantPrintCosts extends RelativeLayout
{

   ScrollView mScrollView;
   TableLayout mTableLayout;

   public ViewInstantPrintCosts(final Context context, final List<Article> supportedArticles, final ArticleProvider articleProvider)
   {
      super(context);
      setupUI(supportedArticles, articleProvider);
   }

   void setupUI(final List<Article> supportedArticles, final ArticleProvider articleProvider)
   {
      // Existing children are cleared first, so a second call builds a new table instead of
      // appending to the old one.
      removeAllViews();
      final int padding = UIProperties.dipToPix(20.0f);

      final ScrollView scrollView = new ScrollView(getContext());
      mScrollView = scrollView;
      // The scroll view fills the width, wraps its height and is centred horizontally in this
      // RelativeLayout.
      LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      params.addRule(CENTER_HORIZONTAL, TRUE);
      addView(scrollView, params);


      final TableLayout tableLayout = new TableLayout(getContext());
      mTableLayout = tableLayout;
      tableLayout.setPadding(padding, padding, padding, 0);
      scrollView.addView(tableLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));


      {
         final TableRow view = createView(
               getContext().getResources().getString(R.string.st_tile_instantprint_format_price),
               getContext().getResources().getString(R.string.st_tile_instantprint_format_price_vat),
               true
         );

         // addEntryView sets single bottom padding, so the heading's transparent background and
         // doubled bottom padding must be applied after it to take effect.
         addEntryView(tableLayout, view);
         view.setBackgroundColor(Color.TRANSPARENT);
         view.setPadding(UIProperties.GetPadding(), 0, UIProperties.GetPadding(), UIProperties.GetPadding() * 2);
      }





      // Price and product-name lookups run off the main thread; each divider and row is added
      // through main.runNow. With three articles the table reads row, divider, row, divider, row;
      // an empty list leaves only the heading.
      Forked.forkRun(() -> {
         boolean first = true;
         for (Article article : supportedArticles)
         {
            if (!first)
            {
               main.runNow(() -> {
                  View view = new View(getContext());
                  view.setBackgroundColor(Color.LTGRAY);
                  tableLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIProperties.dipToPix(2)));
               });
            }
            first = false;
            final String lowestPrice = UtilProductInfo.getLowestPrice(article, articleProvider, getContext(), false, true);
            final PrintType printType = PrintType.fromArticleId(getContext(), article.getId());
            final String productName = UtilPrintInfo.getProductName(getContext(), printType);
            main.runNow(() -> {
               final TableRow dfmCostView = createView(productName, lowestPrice, false);
               addEntryView(tableLayout, dfmCostView);
            });
         }
      });
   }

   private void addEntryView(final TableLayout tableLayout, final TableRow view)
   {
      view.setPadding(UIProperties.GetPadding(), 0, UIProperties.GetPadding(), UIProperties.GetPadding());
      TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
      tableRowParams.gravity = Gravity.CENTER_VERTICAL;
      tableLayout.addView(view, tableRowParams);
   }

   /**
    * Column 0 holds the name inside a vertical LinearLayout with weight 1 and a 250 dp minimum
    * width, so it takes the spare space. Column 1 holds the price with weight 0, aligned
    * bottom-right. Entry prices are small and bold; the heading's second column uses the footnote
    * style.
    */
   TableRow createView(final String name, final String price, boolean isHeading)
   {
      final TableRow tableRow = new TableRow(getContext());

      final LinearLayout linearLayout = new LinearLayout(getContext());
      linearLayout.setOrientation(LinearLayout.VERTICAL);
      final TextView nameTextView = new TextView(getContext());
      nameTextView.setTextAppearance(getContext(),de.brilaro.cewe.applib.core.R.style.TextAppearance_Small);

      final TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
            TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
      layoutParams.column = 0;
      layoutParams.weight = 1.0f;
      linearLayout.addView(nameTextView);
      tableRow.addView(linearLayout, layoutParams);

      nameTextView.setMinimumWidth(UIProperties.dipToPix(250.0f));
      nameTextView.setText(name);

      // The right padding of twice the standard padding keeps long names from running into the
      // price column.
      nameTextView.setPadding(0, 0, UIProperties.GetPadding() * 2, 0);


      final TextView priceTextView = new TextView(getContext());
      final TableRow.LayoutParams layoutParamsPrice = new TableRow.LayoutParams(
            TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
      layoutParamsPrice.column = 1;
      layoutParamsPrice.weight = 0;
      tableRow.addView(priceTextView, layoutParamsPrice);

      priceTextView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
      if(!isHeading) {
         priceTextView.setTextAppearance(getContext(),de.brilaro.cewe.applib.core.R.style.TextAppearance_Small);
         priceTextView.setTypeface(null, Typeface.BOLD);
      } else
      {
         priceTextView.setTextAppearance(getContext(),de.brilaro.cewe.applib.core.R.style.TextAppearance_Footnote);
      }
      priceTextView.setText(price);

      return tableRow;
   }
}
