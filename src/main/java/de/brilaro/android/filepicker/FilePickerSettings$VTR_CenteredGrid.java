package de.brilaro.android.filepicker;

/**
 * @see ViewType#CenteredGrid
 */
public class FilePickerSettings$VTR_CenteredGrid extends FilePickerSettings$ViewTypeRoot
{

    /**
     * Stays null unless a value is passed in; the builder has no setter for it.
     */
    private final String mText;


    /**
     * Private, so instances come only from the Builder.
     */
    private FilePickerSettings$VTR_CenteredGrid(String text)
    {
        super(ViewType.CenteredGrid, true);
        mText = text;
    }


    public static class Builder
    {

        private String mText;


        /**
         * Create the file picker settings view type roots object.
         *
         * @return file picker settings view type roots object with the given settings
         */
        public FilePickerSettings$VTR_CenteredGrid create()
        {
            // mText is never assigned in the builder, so the text is always null here.
            return new FilePickerSettings$VTR_CenteredGrid(mText);
        }
    }
}
