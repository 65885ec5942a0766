/*
 * Integer identifiers for the source row layout and the merged source list layout.
 */
package de.brilaro.android.filepicker;

public final class R$layout
{
    public static final int viewsourceitem = 2131624425;
    public static final int viewsourcelocalonlinemerged = 2131624428;
}
