/*
 * Describes one entry of the drawing tool spinner: its icon resource and label for display, plus
 * the flags DrawingToolbar applies to the current pen when the entry is picked.
 */
package de.brilaro.renreria.ui;

import de.brilaro.renreria.model.PenSettings;

public class ToolSpinnerItem {
  private int imageRes;
  private String text;
  private PenSettings penSettings;
  private boolean isEraser;
  private boolean hasVariableWidth;

  public ToolSpinnerItem(int imageRes, String text, PenSettings penSettings, boolean isEraser, boolean hasVariableWidth) {
    this.imageRes = imageRes;
    this.text = text;
    this.penSettings = penSettings;
    this.isEraser = isEraser;
    this.hasVariableWidth = hasVariableWidth;
  }

  public int getImageRes() {
    return imageRes;
  }

  public String getText() {
    return text;
  }

  /**
   * Eraser takes precedence in the toolbar; the variable width flag is only applied when this is
   * false.
   */
  public boolean isEraser() {
    return isEraser;
  }

  public boolean isHasVariableWidth() {
    return hasVariableWidth;
  }
}
