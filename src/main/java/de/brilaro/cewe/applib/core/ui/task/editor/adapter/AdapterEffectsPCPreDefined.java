/*
 * Spinner adapter for four preset correction options. Each item is a string resource id that
 * TextView.setText resolves to its label. The item array is static, so every instance shares it.
 * The constructor fills it after passing it to the superclass, and getCount and getItem read the
 * array directly.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;

public class AdapterEffectsPCPreDefined extends ArrayAdapter<Integer> {
   /**
    * The EFFECT_ID constants match the array positions set in the constructor: 0 manual, 1 default
    * fix, 2 dark, 3 tint.
    */
   public static final int EFFECT_ID_FIX_MANUAL = 0;
   public static final int EFFECT_ID_FIX = 1;
   public static final int EFFECT_ID_FIX_DARK = 2;
   public static final int EFFECT_ID_FIX_TINT = 3;
   private static final int HEIGHT_DPI = 48;
   private static final int EFFECT_FIX = R.string.pb_effect_fix_default;
   private static final int EFFECT_FIX_DARK = R.string.pb_effect_fix_dark;
   private static final int EFFECT_FIX_TINT = R.string.pb_effect_fix_tint;
   private static final int EFFECT_FIX_MANUAL = R.string.pb_effect_fix_manual;
   /**
    * One static array for all instances; each construction rewrites the same four slots with the
    * same values.
    */
   private static Integer[] mListPreDefined = new Integer[4];
   private final int mHeight;
   private Context mContext;

   public AdapterEffectsPCPreDefined(Context context, int textViewResourceId) {
      super(context, textViewResourceId, mListPreDefined);
      mListPreDefined[0] = EFFECT_FIX_MANUAL;
      mListPreDefined[1] = EFFECT_FIX;
      mListPreDefined[2] = EFFECT_FIX_DARK;
      mListPreDefined[3] = EFFECT_FIX_TINT;
      this.mContext = context;
      this.mHeight = UIProperties.dipToPix(48.0F);
   }

   public int getCount() {
      return mListPreDefined.length;
   }

   public Integer getItem(int position) {
      return mListPreDefined[position];
   }

   public long getItemId(int position) {
      return (long)position;
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      TextView view;
      if (convertView == null) {
         view = new TextView(this.mContext);
         // -1 is opaque white.
         view.setTextColor(-1);
      } else {
         view = (TextView)convertView;
      }

      // getItem returns a resource id, so this unboxes to setText(int) and shows the resolved
      // string.
      view.setText(this.getItem(position));
      return view;
   }

   public View getDropDownView(int position, View convertView, ViewGroup parent) {
      TextView view;
      if (convertView == null) {
         view = new TextView(this.mContext);
         view.setTextColor(-1);
         view.setMinHeight(this.mHeight);
         // 17 is Gravity.CENTER.
         view.setGravity(17);
         view.setTextSize(18.0F);
         view.setBackgroundColor(-13619152);
      } else {
         view = (TextView)convertView;
      }

      // The height is reapplied on each call, so reused rows keep the 48 dip minimum set at
      // creation.
      view.setHeight(this.mHeight);
      // 0 is View.VISIBLE, which restores visibility on any reused row.
      view.setVisibility(0);
      view.setText(this.getItem(position));
      // Runs on each dropdown bind and turns off the parent's vertical scrollbar.
      parent.setVerticalScrollBarEnabled(false);
      return view;
   }
}
