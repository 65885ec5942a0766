/*
 * Integer view identifiers used to find a source row's name, description and icon.
 */
package de.brilaro.android.filepicker;

public final class R$id
{
    public static final int onlineSources = 2131428164;
    public static final int source_description = 2131428498;
    public static final int source_icon = 2131428499;
    public static final int source_name = 2131428500;
}
