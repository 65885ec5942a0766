package com.brilaro.wdg.filter;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.PixelFormat;

import java.util.List;
import java.util.Set;

/**
 * A single image operation applied by a FilterStack to a bitmap in place.
 */
public interface ImageFilter<T extends FilterSettings> {

  /**
   * A unique identifier which must be globally unique among all modules.
   */
  String getId();

  /**
   * Provides a set of formats which this implementation supports.
   */
  Set<PixelFormat> getSupportedFormats();

  /**
   * The version of this filter implementation.
   */
  int getVersion();

  /**
   * The returned list must be immutable and must override {@link #equals(Object)} and {@link
   * #hashCode()}. Templates simply indicates, what purpose this filter might have. The meaning of such categories are project dependent.
   */
  List<Template<T>> getTemplates();

  /**
   * Apply the filter. Jobs must cooperatively check for a given interrupt state.
   *
   * @param srcDst the bitmap to process, locked by the stack while running
   */
  void run(FilterContext<T> context, IBitmap srcDst);
}
