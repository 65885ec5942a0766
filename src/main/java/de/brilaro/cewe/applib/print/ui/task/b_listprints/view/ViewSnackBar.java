/*
 * Builds a black bar whose centred white TextView shows a fixed German information string. Its own
 * layout params are RelativeLayout params, 48 dip tall and aligned to the parent bottom, so the
 * bottom rule only applies inside a RelativeLayout parent.
 */
package de.brilaro.cewe.applib.print.ui.task.b_listprints.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;

public class ViewSnackBar extends LinearLayout {
   TextView mTvInformation;

   public ViewSnackBar(Context context) {
      super(context);
      setBackgroundColor(Color.BLACK);
      setGravity(Gravity.CENTER);

      mTvInformation = new TextView(context);
      mTvInformation.setText("31 Fotos, 31 Abzüge - 4,35 Euro");
      mTvInformation.setTextColor(Color.WHITE);
      // The bar spans the parent's full width, set here on the bar itself rather than on the text.
      RelativeLayout.LayoutParams settings = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIProperties.dipToPix(48));
      settings.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

      setLayoutParams(settings);
      addView(mTvInformation);



   }
}
