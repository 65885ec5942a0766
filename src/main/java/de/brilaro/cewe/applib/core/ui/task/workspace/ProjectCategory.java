/*
 * Groups the backend project types into coarser categories, with each constant listing the types
 * it covers. fromType maps a type back to its category.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace;

import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.ProjectType;

public enum ProjectCategory {
    PUREBOOK(ProjectType.PUREBOOK),
    PHOTOBOOK(ProjectType.PHOTOBOOK),
    PHOTO(ProjectType.PHOTODESK_XTCI, ProjectType.PHOTODESK_OMS, ProjectType.PRINT_CREATIVE),
    PHOTOSCREEN(ProjectType.PHOTOSCREEN, ProjectType.POSTER, ProjectType.WALLDECO),
    CARD(ProjectType.CARD),
    POSTCARD(ProjectType.POSTCARD),
    CALENDAR(ProjectType.CALENDAR, ProjectType.ADVENT_CALENDAR),
    MOBILECASE(ProjectType.CASES),
    EVENTBOX(ProjectType.EVENTBOX),
    GIFT(ProjectType.GIFT),
    /**
     * DAMAGED lists no types, so fromType never returns it.
     */
    DAMAGED();

    /**
     * Cached once so fromType does not copy the array on every call.
     */
    private static final ProjectCategory[] VALUES = ProjectCategory.values();

    private ProjectType[] types;

    ProjectCategory(ProjectType... types) {
        this.types = types;
    }

    public ProjectType[] getTypes() {
        return types;
    }

    /**
     * Scans categories in declaration order and compares by identity, returning the first category
     * that lists the type; an unlisted or null type gives null.
     */
    public static ProjectCategory fromType(ProjectType projectType) {
        for(ProjectCategory category:VALUES){
            for(ProjectType candidate:category.types){
                if(candidate == projectType){
                    return category;
                }
            }
        }
        return null;
    }
}
