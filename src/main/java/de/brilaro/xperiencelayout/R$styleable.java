/*
 * Tables of attribute resource ids grouped by styleable, followed by int positions into those
 * tables; reading one attribute needs both its group's array and the matching position constant.
 */
package de.brilaro.xperiencelayout;

public final class R$styleable {
  public static final int[] ColorStateListItem = new int[]{
    16843173, 16843551, 2130968632
  };
  public static final int[] FontFamily = new int[]{
    2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061
  };
  public static final int[] FontFamilyFont = new int[]{
    16844082, 16844083, 16844095, 16844143, 16844144, 2130969053, 2130969062,
    2130969063, 2130969064, 2130969844
  };
  public static final int[] GradientColor = new int[]{
    16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051
  };
  public static final int[] GradientColorItem = new int[]{
    16843173, 16844052
  };
  public static final int[] RecyclerView = new int[]{
    16842948, 16842987, 16842993, 2130969023, 2130969024, 2130969025, 2130969026, 2130969027, 2130969198, 2130969275, 2130969591, 2130969598, 2130969599, 2130969600, 2130969661, 2130969662, 2130969663, 2130969672
  };
  /**
   * A single-entry table, so its only valid position is the layout_startsNewRow constant below, 0.
   */
  public static final int[] Xperience_Layout = new int[]{
    2130969280
  };
  /**
   * These positions count from 0 into the RecyclerView array above, e.g. rowMaxHeight = 11 selects
   * its twelfth element, so they must stay in step with that array's order.
   */
  public static final int RecyclerView_layout_mode = 9;
  public static final int RecyclerView_rowMaxHeight = 11;
  public static final int RecyclerView_rowMinHeight = 12;
  public static final int RecyclerView_rowTargetHeight = 13;
  public static final int RecyclerView_spacing_horizontal = 14;
  public static final int RecyclerView_spacing_vertical = 15;
  public static final int Xperience_Layout_layout_startsNewRow = 0;
}
