/*
 * Draws a straight line between two anchor points of its bounds, each chosen by Gravity flags,
 * with an arrow head at both ends and an optional text label placed at a fraction of the way along
 * the line. draw finds both anchors with getRectPoint, draws the line and two heads through
 * drawArrow and drawArrowTip, then places the text with drawText. The label can sit on a bubble
 * drawable that is tinted with the line color and sized either from the measured text or from a
 * fixed rect. Text, text size, bubble and bounds changes all re-run updateBubblePadding so the
 * bubble's size and padding stay current. Setters call invalidateSelf so the owning view redraws.
 */
package de.brilaro.cewe.applib.core.drawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.Gravity;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.core.math.Vec2f;

public class ArrowDrawable extends Drawable
   {
      /**
       * the size of the desired arrow tip
       */
      private int tipSize = UIProperties.dipToPix(40);
      /**
       * the tip angles. usually no more than 90deg
       */
      private int tipAngles = 30;
      /**
       * the start gravity, will be filled before the drawing starts
       */
      private int startGravity;
      /**
       * the end gravity, will be filled before the drawing starts
       */
      private int endGravity;
      /**
       * the width of the paint
       */
      private float strokeWidth = UIProperties.dipToPix(8);
      /**
       * the midpoint on the line where the text will be drawn. value 0 to 1, value of 0 equals center of the start rect
       * and a value of 1 equals center of the end rect
       */
      private float textMidpointOnLine = 0.38200003f;        // default is 1 minus the golden ratio conjugate
      /**
       * Used for the line and both heads; drawArrow sets its stroke style and width on every draw,
       * so setStrokeWidth takes effect on the next draw.
       */
      private Paint linePaint;
      private String text;
      private Drawable textBubbleDrawable;
      /**
       * When set, this rect replaces the measured text rect as the area the bubble wraps; only
       * copies of it are moved, so the stored rect keeps its original position.
       */
      private Rect fixedBubbleSize;
      private TextPaint textPaint;

      /**
       * Gravities are Android Gravity flags; the line starts black with round caps, and the text
       * paint keeps its default color until setTextColor is called.
       */
      public ArrowDrawable(int startGravity, int endGravity)
      {
         this.startGravity = startGravity;
         this.endGravity = endGravity;

         linePaint = new Paint();
         linePaint.setAntiAlias(true);
         linePaint.setColor(Color.BLACK);
         linePaint.setStrokeCap(Paint.Cap.ROUND);

         textPaint = new TextPaint();
         textPaint.setAntiAlias(true);
      }

      /**
       * Calculate the anchor point on the rect (direction independent is the same point) depending on the gravity of
       * the arrow drawable
       */
      protected Vec2f getRectPoint(Rect bounds, int gravity)
      {
         Vec2f retval = new Vec2f();
         // LEFT and RIGHT pick that edge; any other horizontal value, including none, uses the
         // centre. For example TOP|RIGHT on bounds (0,0,200,100) gives (200,0).
         switch(gravity & Gravity.HORIZONTAL_GRAVITY_MASK)
         {
            case Gravity.LEFT:
               retval.x = bounds.left;
               break;
            case Gravity.RIGHT:
               retval.x = bounds.right;
               break;
            default:
               retval.x = bounds.centerX();
               break;
         }
         // The vertical axis follows the same rule with TOP and BOTTOM, so a gravity of 0 yields
         // the rect centre.
         switch(gravity & Gravity.VERTICAL_GRAVITY_MASK)
         {
            case Gravity.TOP:
               retval.y = bounds.top;
               break;
            case Gravity.BOTTOM:
               retval.y = bounds.bottom;
               break;
            default:
               retval.y = bounds.centerY();
               break;
         }

         return retval;
      }

   public Rect getFixedBubbleSize()
   {
      return fixedBubbleSize;
   }

   public void setFixedBubbleSize(Rect fixedBubbleSize)
   {
      this.fixedBubbleSize = fixedBubbleSize;
   }

   @Override
   public void draw(Canvas canvas)
   {
      Rect bounds = getBounds();

      Vec2f start = getRectPoint(bounds, getStartGravity());
      Vec2f end = getRectPoint(bounds, getEndGravity());
      drawArrow(canvas, start, end);
      // lineDir is not normalized, so the fraction scales the full start-to-end length.
      Vec2f lineDir = end.sub(start);
      Vec2f textPos = start.add(lineDir.mul(textMidpointOnLine));
      drawText(canvas, textPos);
   }

      private Rect measureText(String txt)
         {
            // A null text yields null rather than an empty rect.
            if(txt == null)
            {
               return null;// null string does not have any size
            }

            Rect textbounds = new Rect();
            textPaint.getTextBounds(txt, 0, txt.length(), textbounds);
            return textbounds;
         }

      /**
       * Measures the text and moves the center of the rect to the coordinate origin.
       * @return the measured text as axis aligned rect
       */
      public Rect measureText()
         {
            Rect retval = measureText(text);
            // Centres the rect on the origin: bounds (0,-20,60,4) have centre (30,-8) and become
            // (-30,-12,30,12).
            retval.offset(-retval.centerX(), -retval.centerY());
            return retval;
         }

      public Rect getFixedTextBounds()
         {
            if(fixedBubbleSize != null)
            {
               // A copy is returned so callers such as drawText can offset it without moving the
               // stored rect.
               return new Rect(fixedBubbleSize);
            }
            return null;
         }

      /**
       * measures the text plus it's bubble if any
       * @return the measured bounds as axis aligned rect
       */
      public Rect measureBubble()
         {
            // A fixed size takes precedence over the measured text.
            Rect textBounds = getFixedTextBounds();
            if(textBounds == null)
            {
               textBounds = measureText();
            }

            if(textBubbleDrawable != null)
            {
               Rect bubblePadding = new Rect();
               textBubbleDrawable.getPadding(bubblePadding);

               // The padding rect is reused to hold the outer bounds: the text rect grown by each
               // inset, so text (-30,-12,30,12) with 10 on every side gives (-40,-22,40,22).
               bubblePadding.left = textBounds.left - bubblePadding.left;
               bubblePadding.top = textBounds.top - bubblePadding.top;
               bubblePadding.right = textBounds.right + bubblePadding.right;
               bubblePadding.bottom = textBounds.bottom + bubblePadding.bottom;

               return bubblePadding;
            }
            else
            {
               return textBounds;
            }
         }

      protected void drawText(Canvas canvas, Vec2f position)
         {
            if(text == null)
            {
               return;
            }
            // getTextBounds reports the box relative to the baseline start, so subtracting its
            // centre places the box centre on position. With position (100,50) and bounds
            // (0,-20,60,4), centre (30,-8), the text is drawn at (70,58) and its box spans (70,38)
            // to (130,62).
            Rect textBounds = measureText(text);
            float textCenterX = textBounds.centerX();
            float textCenterY = textBounds.centerY();
            textBounds.offset((int)(position.x - textCenterX), (int)(position.y - textCenterY));

            if(textBubbleDrawable != null)
            {
               Rect bubblePadding = new Rect();
               updateBubblePadding(textBubbleDrawable, text); // ensure padding is updated (can occur on runtime)
               textBubbleDrawable.getPadding(bubblePadding);

               // With a fixed size the bubble wraps that rect centred on the same position instead
               // of the measured text box.
               Rect fixedBounds = getFixedTextBounds();
               if(fixedBounds != null)
               { // use bounds of fixed size from now on, and move it to the desired location
                  fixedBounds.offset((int)(position.x - fixedBounds.centerX()),
                     (int)(position.y - fixedBounds.centerY()));
                  textBounds = fixedBounds;
               }

               bubblePadding.left = textBounds.left - bubblePadding.left;
               bubblePadding.top = textBounds.top - bubblePadding.top;
               bubblePadding.right = textBounds.right + bubblePadding.right;
               bubblePadding.bottom = textBounds.bottom + bubblePadding.bottom;

               // The bubble is drawn before the text, so the text appears on top of it.
               textBubbleDrawable.setBounds(bubblePadding);
               textBubbleDrawable.draw(canvas);
            }

            canvas.drawText(text, position.x - textCenterX, position.y - textCenterY, textPaint);
         }

      /**
       * Draws an arrow line starting at start.x/start.y with the dir as line direction.
       */
      protected void drawArrowTip(Canvas canvas, Vec2f start, Vec2f dir)
      {
         // dir must have unit length for the stroke to be exactly tipSize long; drawArrow passes a
         // normalized vector.
         Vec2f arrowTipDir = dir.mul(tipSize);

         canvas.save();
         try
         {
            int angle = getTipAngles();

            Vec2f tip1End = start.add(arrowTipDir);
            // The first rotation turns the stroke by +angle around the anchor; rotating by -2 *
            // angle leaves a net -angle for the second stroke, which mirrors the first across the
            // line. The finally block's restore undoes both rotations even if drawing throws.
            canvas.rotate(angle, start.x, start.y);
            canvas.drawLine(start.x, start.y, tip1End.x, tip1End.y, linePaint);

            canvas.rotate(-2 * angle, start.x, start.y);
            canvas.drawLine(start.x, start.y, tip1End.x, tip1End.y, linePaint);
         }
         finally
         {
            canvas.restore();
         }
      }

      protected void drawArrow(Canvas canvas, Vec2f start, Vec2f end)
         {
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(strokeWidth);

            canvas.drawLine(start.x, start.y, end.x, end.y, linePaint);

            // Normalized so the head length depends only on tipSize, not on the line length.
            Vec2f line = end.sub(start).normalize();

            drawArrowTip(canvas, start, line);
            // The end head uses the reversed direction, so at both ends the strokes lean back
            // along the line.
            drawArrowTip(canvas, end, line.mul(-1));
         }

      @Override
      public int getOpacity()
      {
         return PixelFormat.TRANSLUCENT;
      }

      @Override
      public void setAlpha(int alpha)
      {
         // Alpha and color filter affect only the line paint; text and bubble keep their own.
         linePaint.setAlpha(alpha);
         invalidateSelf();
      }

      @Override
      public void setColorFilter(ColorFilter colorFilter)
      {
         linePaint.setColorFilter(colorFilter);
         invalidateSelf();
      }

      public void setLineColor(int color)
      {
         linePaint.setColor(color);
         // The bubble is tinted with SRC_IN, so it takes the line color and keeps its own shape.
         updateBubbleColor(getTextBubbleDrawable(), color);
         invalidateSelf();
      }

      public int getStartGravity()
      {
         return startGravity;
      }

      public void setStartGravity(int startGravity)
      {
         this.startGravity = startGravity;
         invalidateSelf();
      }

      public int getEndGravity()
      {
         return endGravity;
      }

      public void setEndGravity(int endGravity)
      {
         this.endGravity = endGravity;
         invalidateSelf();
      }

      public int getTipSize()
      {
         return tipSize;
      }

      public void setTipSize(int tipSize)
      {
         this.tipSize = tipSize;
         invalidateSelf();
      }

      public int getTipAngles()
      {
         return tipAngles;
      }

      public void setTipAngles(int tipAngles)
      {
         // Taken in degrees by Canvas.rotate in drawArrowTip.
         this.tipAngles = tipAngles;
         invalidateSelf();
      }

      public float getStrokeWidth()
      {
         return strokeWidth;
      }

      public void setStrokeWidth(float strokeWidth)
      {
         this.strokeWidth = strokeWidth;
         invalidateSelf();
      }

      public void setTextColor(int color)
      {
         textPaint.setColor(color);
         invalidateSelf();
      }

      public String getText()
      {
         return text;
      }

      protected void updateBubblePadding(Drawable d, String text)
         {
            // Nothing is sized when the text or the bubble is null. The bounds set here only let
            // the bubble compute its padding; drawText sets the final position before drawing.
            if(text != null && d != null)
            {
               Rect fixedBounds = getFixedTextBounds();
               if(fixedBounds != null)
               {
                  d.setBounds(fixedBounds);
               }
               else
               {
                  d.setBounds(measureText(text));
               }
            }
         }

      protected void updateBubbleColor(Drawable d, int color)
         {
            if(d != null)
            {
               // SRC_IN keeps the bubble's alpha shape and replaces its colors with the given
               // color.
               d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
         }

      public void setText(String text)
         {
            this.text = text;
            // A new text changes the measured size, so the bubble is sized again before the
            // redraw.
            updateBubblePadding(getTextBubbleDrawable(), text);
            invalidateSelf();
         }

      public Drawable getTextBubbleDrawable()
         {
            return textBubbleDrawable;
         }

      public void setTextBubbleDrawable(Drawable textBubbleDrawable)
         {
            // A new bubble is sized for the current text and tinted with the current line color
            // right away, so later setLineColor calls keep it in step.
            this.textBubbleDrawable = textBubbleDrawable;
            updateBubblePadding(textBubbleDrawable, getText());
            updateBubbleColor(textBubbleDrawable, linePaint.getColor());
            invalidateSelf();
         }

      public void setTextSize(float textSize)
         {
            textPaint.setTextSize(textSize);
            // Text size changes the measured text rect, so the bubble is sized again.
            updateBubblePadding(getTextBubbleDrawable(), text);
            invalidateSelf();
         }

      @Override
      public void setBounds(int l, int t, int r, int b)
      {
         // The platform's setBounds(Rect) forwards to this overload, so both ways of setting
         // bounds resize the bubble.
         super.setBounds(l, t, r, b);
         updateBubblePadding(getTextBubbleDrawable(), getText());
      }

}
