package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend;

/**
 * The kinds of projects that the cart and the project lists tell apart, by the project type id
 * that a project's DTO carries. DAMAGED is no stored type: it stands for the damaged projects in
 * the project filters.
 */
public enum ProjectType {
    PHOTODESK_XTCI("PHOTO_DESK_XTCI"),
    PHOTODESK_OMS("PHOTO_DESK_OMS"),
    CALENDAR("cwcalendar"),
    POSTCARD("cwpostcard"),
    PHOTOBOOK("cwbook"),
    PUREBOOK("cwpurebook"),
    POSTER("cwposter"),
    PRINT_CREATIVE("cwprintcreative"),
    PHOTOSCREEN("cwphotoscreen"),
    CARD("cwcard"),
    ADVENT_CALENDAR("cwadventcalendar"),
    WALLDECO("cwwalldeco"),
    CASES("cwcases"),
    EVENTBOX("cweventbox"),
    GIFT("cwgift"),
    DAMAGED("damaged");

    private final String mId;

    ProjectType(String id) {
        mId = id;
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
