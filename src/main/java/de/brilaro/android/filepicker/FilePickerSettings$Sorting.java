package de.brilaro.android.filepicker;

/**
 * Constant names are referenced as spelled, so renaming one changes every caller.
 */
public enum FilePickerSettings$Sorting {
    /**
     * The oldest (lowest 'last modified') files will be first.
     */
    LastModifiedAscedning,


    /**
     * The newest (biggest 'last modified') files will be first.
     */
    LastModifiedDescending,


    /**
     * Do not sort by 'last modified'.
     */
    DoNotSortByLastModified
}
