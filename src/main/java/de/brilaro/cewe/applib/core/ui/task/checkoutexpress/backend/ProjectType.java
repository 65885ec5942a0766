package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend;

import android.content.Context;

import de.brilaro.cewe.applib.core.R;

/**
 * The kinds of projects that the cart and the project lists tell apart, by the project type id
 * that a project's DTO carries. DAMAGED is no stored type: it stands for the damaged projects in
 * the project filters.
 */
public enum ProjectType {
    PHOTODESK_XTCI("PHOTO_DESK_XTCI", R.string.fotos),
    PHOTODESK_OMS("PHOTO_DESK_OMS", R.string.fotos),
    CALENDAR("cwcalendar", R.string.calendars),
    POSTCARD("cwpostcard", R.string.postcard),
    PHOTOBOOK("cwbook", R.string.pl_product_photobook),
    PUREBOOK("cwpurebook", R.string.pl_product_photobook_pure),
    POSTER("cwposter", R.string.st_tile_title_poster),
    PRINT_CREATIVE("cwprintcreative", R.string.pl_product_creative_photos),
    PHOTOSCREEN("cwphotoscreen", R.string.pl_product_photoscreens),
    CARD("cwcard", R.string.pl_product_greetingcards),
    ADVENT_CALENDAR("cwadventcalendar", R.string.pl_product_adventcalendar),
    WALLDECO("cwwalldeco", R.string.startscreen_tile_wallart),
    CASES("cwcases", R.string.pl_product_mobilecase),
    EVENTBOX("cweventbox", R.string.productgroup_eventbox),
    GIFT("cwgift", R.string.startscreen_tile_photo_gifts),
    DAMAGED("damaged", 0);

    private final String mId;
    private final int mNameResId;

    ProjectType(String id, int nameResId) {
        mId = id;
        mNameResId = nameResId;
    }

    /**
     * The shown name of the type; types of one kind (such as the two photo desks) share it. DAMAGED
     * has none: its id is returned.
     */
    public String getName(Context context) {
        return mNameResId != 0 ? context.getString(mNameResId) : mId;
    }

    public String getId() {
        return mId;
    }

    /**
     * Returns null for an unknown id.
     */
    public static ProjectType fromId(String id) {
        for (ProjectType t : values()) {
            if (t.mId.equals(id)) {
                return t;
            }
        }
        return null;
    }
}
