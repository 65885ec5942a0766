/*
 * Maps four layout names to fixed int resource IDs, so code refers to layouts through these
 * constants.
 */
package de.brilaro.applib_giftshop;

public final class R$layout {
    public static final int fragment_photo_selection = 2131624094;
    public static final int fragment_product_selection = 2131624095;
    public static final int fragment_style_selection = 2131624096;
    public static final int tile_article = 2131624374;
}
