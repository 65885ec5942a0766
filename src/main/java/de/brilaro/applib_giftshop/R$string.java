/*
 * Maps nine string resource names to fixed int IDs; code passes these IDs around, and the readable
 * text is looked up from them at run time.
 */
package de.brilaro.applib_giftshop;

public final class R$string {
    public static final int book_button_to_overview = 2132017371;
    public static final int button_next = 2132017434;
    /**
     * The name is spelled devider as declared, so references must use that exact spelling.
     */
    public static final int devider_with_spaces = 2132017782;
    public static final int editor_product_overview_title = 2132018040;
    public static final int eventbox_choose_design = 2132018115;
    public static final int eventbox_pip_to_photoselection = 2132018121;
    public static final int pip_call_to_action_eventbox = 2132019324;
    public static final int pl_baseprice = 2132019348;
    public static final int startscreen_tile_photo_gifts = 2132020290;
}
