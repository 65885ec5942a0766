/*
 * Integer resource identifiers for this library's text entries, covering phone case types, their
 * descriptions and colour or material variant names. Code refers to each entry by its constant
 * name.
 */
package de.brilaro.applib_mobilecase;

public final class R$string {
  public R$string() {
  }

  /**
   * Each case type has three entries: a name, one ending in "_info" and one ending in
   * "_subheadline"; a new case type needs all three for the set to stay uniform.
   */
  public static final int mc_case_for = 2132018655;

  public static final int mc_case_hard = 2132018656;

  public static final int mc_case_hard_info = 2132018657;

  public static final int mc_case_hard_subheadline = 2132018658;

  public static final int mc_case_premium = 2132018662;

  public static final int mc_case_premium_info = 2132018663;

  public static final int mc_case_premium_subheadline = 2132018664;

  public static final int mc_case_silicon = 2132018666;

  public static final int mc_case_silicon_info = 2132018667;

  public static final int mc_case_silicon_subheadline = 2132018668;

  public static final int mc_case_sleeve = 2132018669;

  public static final int mc_case_sleeve_info = 2132018670;

  public static final int mc_case_sleeve_subheadline = 2132018671;

  public static final int mc_case_tough = 2132018674;

  public static final int mc_case_tough_info = 2132018675;

  public static final int mc_case_tough_subheadline = 2132018676;

  public static final int mc_overview_title = 2132018687;

  /**
   * Variant names are separate from case types, so any variant label can be paired with any case
   * name.
   */
  public static final int mc_variant_anthracite = 2132018690;

  public static final int mc_variant_bamboo = 2132018691;

  public static final int mc_variant_black = 2132018692;

  public static final int mc_variant_brown = 2132018694;

  public static final int mc_variant_caramel = 2132018695;

  public static final int mc_variant_glossy = 2132018696;

  public static final int mc_variant_gold = 2132018697;

  public static final int mc_variant_mat = 2132018698;

  public static final int mc_variant_rosegold = 2132018699;

  public static final int mc_variant_transparent = 2132018700;

  public static final int mc_variant_walnut = 2132018701;

  public static final int mc_variant_white = 2132018702;
}
