/*
 * Builds a menu row as a horizontal LinearLayout of left icon, stretching text and right icon.
 * Pressing paints a translucent black overlay; on release an AlphaAnimation is sampled in draw to
 * fade that overlay out, calling invalidate every frame until it ends. Icon tint, size and
 * disabled look are applied to both icons together.
 */
package de.brilaro.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.model.IViewWithIcon;
import de.brilaro.android.core.ui.model.IViewWithText;

public class ViewMenuItemIconText extends LinearLayout implements IViewWithText, IViewWithIcon
{

   /**
    * Row height in dip; also the base for the icon cell size in getIconLayoutParams.
    */
   private final int ITEM_HEIGHT_DIP = 48;
   private final int COLOR_SELECTION_A = 50;
   private final int COLOR_SELECTION_R = 0;
   private final int COLOR_SELECTION_G = 0;
   private final int COLOR_SELECTION_B = 0;
   /**
    * Black at alpha 50 out of 255, the pressed overlay and the fade's starting value.
    */
   private final int COLOR_SELECTION_ARGB = Color.argb(COLOR_SELECTION_A, COLOR_SELECTION_R, COLOR_SELECTION_G,
         COLOR_SELECTION_B);

   /**
    * -1 means no tint has been set; setEnabled only treats values above 0 as a tint resource.
    */
   private int mIconColorRes = -1;
   private int mIconSize = UIProperties.dipToPix(18f);

   private ImageView mLeftIcon;
   private TextView mText;
   private ImageView mRightIcon;
   private AlphaAnimation mAnimSelection;
   private Transformation mTransformation;



   public ViewMenuItemIconText(Context context)
   {
      super(context);

      setOrientation(HORIZONTAL);
      setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
      setWillNotDraw(false);

      setMinimumHeight(UIProperties.dipToPix(ITEM_HEIGHT_DIP));

      mLeftIcon = new AppCompatImageView(context);
      mLeftIcon.setAdjustViewBounds(false);
      addView(mLeftIcon, getIconLayoutParams(mIconSize));

      mText = new TextView(context);
      mText.setTextColor(Color.WHITE);
      mText.setTextSize(17);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
      // Weight 1 lets the text take the remaining width and pushes the right icon to the end of
      // the row.
      params.weight = 1;
      addView(mText, params);

      mRightIcon = new AppCompatImageView(context);
      mRightIcon.setAdjustViewBounds(false);
      addView(mRightIcon, getIconLayoutParams(mIconSize));

      // Animates from 50 to 0 rather than 1 to 0, because draw uses the interpolated value
      // directly as the alpha byte of the overlay colour.
      mAnimSelection = new AlphaAnimation(COLOR_SELECTION_A, 0f);
      mAnimSelection.setDuration(300);
      mAnimSelection.setInterpolator(new DecelerateInterpolator());
      mTransformation = new Transformation();
   }

   /**
    * Centres an icon in a cell 48 dip high and 46 dip wide, e.g. if dipToPix gives 48, 46 and 18,
    * the margins are (48 - 18) / 2 = 15 vertical and (46 - 18) / 2 = 14 horizontal.
    */
   private LinearLayout.LayoutParams getIconLayoutParams(int iconSize)
   {
      LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
      int itemHeight = UIProperties.dipToPix(ITEM_HEIGHT_DIP);
      int itemWidth = UIProperties.dipToPix(ITEM_HEIGHT_DIP - 2);
      int iconMarginVert = (itemHeight - iconSize) / 2;
      int iconMarginHoriz = (itemWidth - iconSize) / 2;
      iconLayoutParams.setMargins(iconMarginHoriz, iconMarginVert, iconMarginHoriz, iconMarginVert);

      return iconLayoutParams;
   }

   @Override
   public void setPressed(boolean pressed)
   {
      if (isPressed() == pressed)
      {
         return;
      }
      // The fade only starts on release; while pressed, draw paints the full overlay.
      if (!pressed)
      {
         mAnimSelection.start();
      }
      invalidate();
      super.setPressed(pressed);
   }

   @Override
   public void setEnabled(boolean enabled)
   {
      super.setEnabled(enabled);

      float disabledAlpha = 0.3f;

      // a stateful icon tint list handles the disabled state of the icons itself
      if (mIconColorRes > 0 && ContextCompat.getColorStateList(getContext(), mIconColorRes).isStateful())
      {
         mLeftIcon.setEnabled(enabled);
         mRightIcon.setEnabled(enabled);
         float alphaText = enabled ? 1f : disabledAlpha;
         mText.setAlpha(alphaText);
      } else
      {
         // Without a stateful tint the whole row, icons included, is faded to 30 %.
         float alpha = enabled ? 1f : disabledAlpha;
         this.setAlpha(alpha);
      }
   }


   @Override
   public void draw(Canvas canvas)
   {
      if (isPressed())
      {
         // Drawn before super.draw, so text and icons appear over the overlay.
         canvas.drawColor(COLOR_SELECTION_ARGB);
      } else if (!mAnimSelection.hasEnded())
      {
         // Samples the fade at the current animation time; invalidate requests the next frame
         // until hasEnded is true.
         mAnimSelection.getTransformation(AnimationUtils.currentAnimationTimeMillis(), mTransformation);
         canvas.drawColor(Color.argb((int) mTransformation.getAlpha(), 0, 0, 0));
         invalidate();
      }
      super.draw(canvas);
   }

   public void setLeftIcon(int iconRes)
   {
      if (iconRes < 0)
      {
         // INVISIBLE keeps the left icon's space, so the text keeps its indent; the right icon
         // uses GONE and frees its space.
         mLeftIcon.setVisibility(View.INVISIBLE);
      } else
      {
         mLeftIcon.setVisibility(View.VISIBLE);
         mLeftIcon.setImageResource(iconRes);
      }
   }

   public void setRightIcon(int iconRes)
   {
      if (iconRes < 0)
      {
         mRightIcon.setVisibility(View.GONE);
      } else
      {
         mRightIcon.setVisibility(View.VISIBLE);
         mRightIcon.setImageResource(iconRes);
      }
   }


   public void setText(int stringRes)
   {
      // A negative resource id hides the text instead of setting it.
      if (stringRes < 0)
      {
         mText.setVisibility(View.GONE);
         return;
      }
      mText.setVisibility(View.VISIBLE);
      mText.setText(stringRes);
   }

   public void setText(String string)
   {
      if (string == null)
      {
         mText.setVisibility(View.GONE);
      } else
      {
         mText.setVisibility(View.VISIBLE);
         mText.setText(string);
      }
   }

   @Override
   public void setTextColor(int textColor)
   {
      mText.setTextColor(textColor);
   }

   @Override
   public void setIconColorRes(int iconColorRes)
   {
      // Ignores 0, -1 and the current value, so mIconColorRes only holds a real resource id.
      if (iconColorRes == mIconColorRes || iconColorRes == 0 || iconColorRes == -1)
      {
         return;
      }
      mIconColorRes = iconColorRes;
      // Both icons get the same tint list.
      ImageViewCompat.setImageTintList(mLeftIcon, getResources().getColorStateList(mIconColorRes));
      ImageViewCompat.setImageTintList(mRightIcon, getResources().getColorStateList(mIconColorRes));
   }

   @Override
   public void setIconSize(int iconSize)
   {
      if (iconSize == mIconSize)
      {
         return;
      }
      // New layout params also recompute the margins, so a changed icon size stays centred in its
      // cell.
      mIconSize = iconSize;
      mLeftIcon.setLayoutParams(getIconLayoutParams(iconSize));
      mRightIcon.setLayoutParams(getIconLayoutParams(iconSize));
   }

   public void setLeftIconScaling(ImageView.ScaleType scaleType)
   {
      mLeftIcon.setScaleType(scaleType);
   }

   public void setRightIconScaling(ImageView.ScaleType scaleType)
   {
      mRightIcon.setScaleType(scaleType);
   }

}
