/*
 * Integer resource identifiers for this library's drawables: a cart icon and product images for
 * phone cases. Code refers to them by name, never by their numeric values.
 */
package de.brilaro.applib_mobilecase;

public final class R$drawable {
  public R$drawable() {
  }

  public static final int ico_common_cart_add = 2131231250;

  /**
   * Each case type has a base image ending in "_01" and detail images whose names add a colour or
   * finish; images exist only for the combinations listed, so a variant name without an entry has
   * no image here.
   */
  public static final int prod_case_hard_01 = 2131231427;

  public static final int prod_case_hard_detail_black_01 = 2131231428;

  public static final int prod_case_hard_detail_black_matte_01 = 2131231429;

  public static final int prod_case_hard_detail_white_01 = 2131231430;

  public static final int prod_case_premium_01 = 2131231431;

  public static final int prod_case_premium_detail_white_01 = 2131231432;

  public static final int prod_case_premium_detail_white_matte_01 = 2131231433;

  public static final int prod_case_silicone_01 = 2131231434;

  public static final int prod_case_silicone_detail_black_01 = 2131231435;

  public static final int prod_case_silicone_detail_black_matte_01 = 2131231436;

  public static final int prod_case_silicone_detail_creme_01 = 2131231437;

  public static final int prod_case_silicone_detail_pink_01 = 2131231438;

  public static final int prod_case_silicone_detail_white_01 = 2131231439;

  public static final int prod_case_sleeve_bag_01 = 2131231440;

  public static final int prod_case_sleeve_bag_detail_black_01 = 2131231441;

  public static final int prod_case_sleeve_bag_detail_brown_01 = 2131231442;

  public static final int prod_case_sleeve_bag_detail_white_01 = 2131231443;

  public static final int prod_case_tough_01 = 2131231444;

  public static final int prod_case_tough_detail_black_01 = 2131231445;

  public static final int prod_case_tough_detail_black_matte_01 = 2131231446;
}
