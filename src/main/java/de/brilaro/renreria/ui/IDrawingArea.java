/*
 * Contract for a view that displays and edits a Drawing, with a background bitmap, smoothing and
 * explicit teardown.
 */
package de.brilaro.renreria.ui;

import android.graphics.Bitmap;
import android.view.View;

import de.brilaro.renreria.model.Drawing;

public interface IDrawingArea {

  View getMainView();

  Drawing getCurrentDrawing();

  void setBackgroundBitmap(Bitmap backgroundBitmap);

  void setSmoothAll(boolean animate);

  void destroy();
}
