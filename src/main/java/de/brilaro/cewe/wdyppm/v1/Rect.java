/*
 * Stores a rectangle as four float edges serialized as XML attributes, derives width and height
 * from them, and converts to and from RectF. Width and height are never stored, so setting an edge
 * changes them at once.
 */
package de.brilaro.cewe.wdyppm.v1;

import com.brilaro.wdg.RectF;

import de.brilaro.core.lang.HashCalculator;
import de.brilaro.core.lang.Hashable;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name = "rect") public class Rect implements Hashable, Serializable {

  @Attribute private float left;
  @Attribute private float top;
  @Attribute private float right;
  @Attribute private float bottom;

  public Rect() {
  }

  /**
   * Reads the four edges while holding the monitor of other, which keeps out only code that also
   * synchronizes on that instance; a null argument throws NullPointerException.
   */
  public Rect(Rect other) {
    synchronized (other) {
      this.left = other.getLeft();
      this.right = other.getRight();
      this.top = other.getTop();
      this.bottom = other.getBottom();
    }
  }

  public Rect(float left, float top, float right, float bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  static Rect createCopy(Rect r) {
    return new Rect(r);
  }

  public float getLeft() {
    return left;
  }

  public void setLeft(float left) {
    this.left = left;
  }

  public float getTop() {
    return top;
  }

  public void setTop(float top) {
    this.top = top;
  }

  public float getRight() {
    return right;
  }

  public void setRight(float right) {
    this.right = right;
  }

  public float getBottom() {
    return bottom;
  }

  public void setBottom(float bottom) {
    this.bottom = bottom;
  }

  public float getWidth() {

    // No ordering of the edges is enforced, so the result can be negative: left 10 and right 4
    // give -6.
    return right - left;
  }

  public float getHeight() {
    return bottom - top;
  }

  public RectF asRectF() {
    return new RectF(left, top, right, bottom);
  }

  public void set(RectF rectF) {
    left = rectF.left;
    top = rectF.top;
    right = rectF.right;
    bottom = rectF.bottom;
  }

  @Override
  public void hash(HashCalculator with) {
    with.update(left);
    with.update(top);
    with.update(right);
    with.update(bottom);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    Rect rect = (Rect) o;

    // Float.compare rather than == makes NaN edges equal to each other and tells -0.0f apart from
    // +0.0f.
    if (Float.compare(rect.left, left) != 0) {
      return false;
    }
    if (Float.compare(rect.top, top) != 0) {
      return false;
    }
    if (Float.compare(rect.right, right) != 0) {
      return false;
    }
    return Float.compare(rect.bottom, bottom) == 0;

  }

  @Override
  public int hashCode() {
    // Both +0.0f and -0.0f add 0 here, since -0.0f != +0.0f is false. equals still separates them,
    // which is allowed, because equal rectangles still hash alike.
    int result = (left != +0.0f ? Float.floatToIntBits(left) : 0);
    result = 31 * result + (top != +0.0f ? Float.floatToIntBits(top) : 0);
    result = 31 * result + (right != +0.0f ? Float.floatToIntBits(right) : 0);
    result = 31 * result + (bottom != +0.0f ? Float.floatToIntBits(bottom) : 0);
    return result;
  }
}
