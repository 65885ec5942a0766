package de.brilaro.android.filepicker;

/**
 * @see ViewType#ScrollListHorz
 */
public class FilePickerSettings$VTR_ScrollListHorz extends FilePickerSettings$ViewTypeRoot
{
    /**
     * Private, so instances come only from the Builder; adapter reload is always on.
     */
    private FilePickerSettings$VTR_ScrollListHorz()
    {
        super(ViewType.ScrollListHorz, true);
    }


    public static class Builder
    {
        /**
         * Create the file picker settings view type roots object.
         *
         * @return file picker settings view type roots object with the given settings
         */
        public FilePickerSettings$VTR_ScrollListHorz create()
        {
            return new FilePickerSettings$VTR_ScrollListHorz();
        }
    }
}
