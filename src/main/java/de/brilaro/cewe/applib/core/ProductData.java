/*
 * Caches two product display names in static fields, filled lazily from string resources on first
 * read unless a setter has stored a value first.
 */
package de.brilaro.cewe.applib.core;

import android.content.Context;

public class ProductData 
{
	private static int _FOTO_STRING_RESOURCE = R.string.fotos;


    private static String sPhotoprintProductName;
    private static String sCreativePrintProductName;

    public static String getPhotoprintProductName(Context std)
    {
        // A null cache, at start or after a setter stores null, makes this call read the resource
        // again; later contexts are then ignored.
        if(sPhotoprintProductName == null)
        {
           sPhotoprintProductName = std.getResources().getString(_FOTO_STRING_RESOURCE);
        }
        return sPhotoprintProductName;
    }

    /**
     * Reads the resource on every call and bypasses any name stored by the setter.
     */
    public static String getDefaultPhotoprintProductName(Context context) {
        return context.getResources().getString(_FOTO_STRING_RESOURCE);
    }

	public static void setPhotoprintProductName(String productName)
    {
         sPhotoprintProductName = productName;
    }

    public static String getCreativePrintProductName(Context std)
    {
        if(sCreativePrintProductName == null)
        {
           sCreativePrintProductName = std.getResources().getString(R.string.pl_product_creative_photos);
        }
        return sCreativePrintProductName;
    }

    public static void setCreativePrintProductName(String productName)
    {
        sCreativePrintProductName = productName;
    }

}
