package de.brilaro.renreria.ui;

import android.view.ViewGroup;

/**
 * Provides the settings view of a given tool.
 *
 */
interface ToolSettings {
  /**
   * May be called again after the view is rebuilt, so callers should not cache the result.
   */
  ViewGroup getMainLayout();
}
