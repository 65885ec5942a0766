/*
 * Maps twenty resource ID names to fixed int values, so code refers to views, fragments and
 * actions through these constants instead of raw numbers.
 */
package de.brilaro.applib_giftshop;

public final class R$id {
    public static final int FragmentEmptyHome = 2131427338;
    public static final int UISGiftOverview = 2131427358;
    public static final int disclaimer = 2131427721;
    public static final int fragmentLayout = 2131427852;
    public static final int goToPhotoSelection = 2131427863;
    /**
     * Shares its name with the goToPip navigation call AdapterShop makes when a tapped journey has
     * a product.
     */
    public static final int goToPip = 2131427864;
    public static final int goToStyleSelection = 2131427865;
    public static final int image_frame = 2131427920;
    public static final int info_button = 2131427932;
    public static final int items = 2131427946;
    public static final int loadingViewLayout = 2131427971;
    public static final int photoSelection = 2131428246;
    public static final int productPip = 2131428325;
    public static final int productSelection = 2131428326;
    public static final int product_subtitle_price = 2131428328;
    public static final int product_subtitle_text = 2131428329;
    public static final int product_title = 2131428331;
    /**
     * Shares its name with the selectCategory navigation call AdapterShop makes when a tapped
     * journey has a category.
     */
    public static final int selectCategory = 2131428430;
    public static final int styleSelection = 2131428554;
    public static final int styleSelectionController = 2131428555;
}
