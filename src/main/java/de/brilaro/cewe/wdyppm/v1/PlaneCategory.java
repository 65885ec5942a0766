package de.brilaro.cewe.wdyppm.v1;

/**
 * The planeIds can be categorized by this enums. A single plane at a page can be {@link #CUT}, {@link #BLEED} or
 * {@link #SAFE}. Furthermore may planes be {@link #FULL}, {@link #LEFT} or {@link #RIGHT}
 * according to the page boundary. The {@link #PARTIAL} is not combined with the sides.
 */
public enum PlaneCategory {
  /**
   * A plane with {@link #CUT} flag forms the outer border of the page.
   */
  CUT,
  /**
   * A plane is a {@link #BLEED} when its draw artwork beyond the {@link #CUT} plane.
   */
  BLEED,
  /**
   * A plane is a {@link #SAFE} when its draw artwork not beyond the {@link #CUT} plane.
   */
  SAFE,

  /**
   * A plane is {@link #LEFT}, when it belongs to the left side of the double page.
   */
  LEFT,
  /**
   * A plane is {@link #RIGHT}, when it belongs to the right side of the double page.
   */
  RIGHT,
  /**
   * A plane is {@link #FULL}, when its designed to span the whole double page.
   */
  FULL,
  /**
   * A plane is {@link #PARTIAL} when it not belongs to a designated side of the double page.
   */
  PARTIAL
}
