/*
 * Holds int resource IDs for three drawables referenced by name from code.
 */
package de.brilaro.applib_giftshop;

public final class R$drawable {
    public static final int ic_ico_home = 2131231142;
    public static final int ico_common_cart_add = 2131231250;
    public static final int rounded_corners = 2131231542;
}
