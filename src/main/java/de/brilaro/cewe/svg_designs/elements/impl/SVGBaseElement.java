/*
 * Holds the transform and aspect-ratio settings used by design elements and converts an element
 * box into a rectangle plus a rotation angle. parseXML stores the element's own transform combined
 * with the parent transform, and convertTransform later applies a further parent matrix on top of
 * that stored transform.
 */
package de.brilaro.cewe.svg_designs.elements.impl;

import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.core.lang.Pair;
import de.brilaro.core.math.Matrix3f;

import org.w3c.dom.Element;

public class SVGBaseElement {
   protected SVGUtils.PreserveAspectRatio mPreserveAspectRatio;
   protected Matrix3f mTransform;


   /**
    * Both fields are written together under the instance lock so code locking this object reads a
    * matching pair; the transform attribute goes to the shared parser from Layer even when it is
    * empty.
    */
   protected void parseXML(Element element, Matrix3f parentTransform) throws Design.ParseException {
      Matrix3f transform = new Matrix3f(Layer.getTransformParser().parseTransform(element.getAttribute("transform")));
      transform.postConcat(parentTransform);

      SVGUtils.PreserveAspectRatio preserveAspectRatio = SVGUtils.parsePreserveAspectRatio(element.getAttribute("preserveAspectRatio"));

      synchronized (this) {
         mTransform = transform;
         mPreserveAspectRatio = preserveAspectRatio;
      }
   }

   /**
    * Maps the top-left, top-right and bottom-right corners of dim through parentTransform combined
    * with mTransform. The mapped top edge gives the width and rotation, the mapped right edge
    * gives the height, and the sign of the original height is carried over. Returns the bounds and
    * the angle in degrees.
    */
   protected Pair<RectF, Float> convertTransform(Matrix3f parentTransform, RectF dim) {
      float startH = Math.signum(dim.bottom - dim.top);
      float[] dest = {dim.left, dim.top, dim.right, dim.top, dim.right, dim.bottom};

      Matrix3f transform = new Matrix3f(parentTransform);
      transform.preConcat(mTransform);
      transform.mapPoints(dest);
      float w = dest[2] - dest[0];
      float topY = dest[3] - dest[1];
      w = (float) Math.sqrt((double) (w * w + topY * topY));
      // acos yields 0 to π, so a top edge pointing upward (topY below zero) is reflected to 2π
      // minus that value; an edge from (0,0) to (0,-10) gives π/2, reflected to 3π/2, which is 270
      // degrees. A zero-length top edge divides zero by zero and gives a NaN angle.
      float radian = (float) Math.acos((double) ((dest[2] - dest[0]) / w));
      if (topY < 0.0F) {
         radian = (float) (6.283185307179586D - (double) radian);
      }

      float angle = (float) (radian * 360.0F / 6.283185307179586D);
      float h = startH * (float) Math.sqrt((double) ((dest[4] - dest[2]) * (dest[4] - dest[2]) + (dest[5] - dest[3]) * (dest[5] - dest[3])));
      Matrix3f destRotated = new Matrix3f();
      // Rotation about the box centre; only its translation part is used below.
      destRotated.preRotate(angle, w / 2.0F, h / 2.0F);
      float[] source = {0.0F, 0.0F, 0.0F, w, w, h};
      IMatrix sourceInDestCoord = SkiaGraphics.getInstance().createMatrix();
      sourceInDestCoord.setPolyToPoly(source, 0, dest, 0, 3);
      float[] destRotatedVals = new float[9];
      float[] sourceInDestCoordVals = new float[9];
      destRotated.getValues(destRotatedVals);
      sourceInDestCoord.getValues(sourceInDestCoordVals);
      // Entries 2 and 5 are the translation terms of a row-major 3×3 matrix; their difference
      // gives the left and top of the returned rectangle, which is w wide and h high.
      float[] sourceInDestRotatedCoord = new float[]{sourceInDestCoordVals[2] - destRotatedVals[2], sourceInDestCoordVals[5] - destRotatedVals[5]};
      RectF resultBounds = new RectF(sourceInDestRotatedCoord[0], sourceInDestRotatedCoord[1], sourceInDestRotatedCoord[0] + w, sourceInDestRotatedCoord[1] + h);
      return new Pair(resultBounds, angle);
   }
}
