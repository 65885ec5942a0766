package de.brilaro.android.core.io;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every getter reads the same private preferences file, so keys from all callers share one
 * namespace and must not collide.
 */
public class Storage
{
   // default value if a key does not exist
   private static final String DEFAULT_VALUE_STRING = String.valueOf( 0 );

   private static SharedPreferences getSP( Context ctx )
   {
      return ctx.getSharedPreferences( "wdyStorage", Context.MODE_PRIVATE );
   }

   /**
    * Returns the value from the shared preferences
    * 
    * @param ctx
    * @param key
    * @param defvalue
    * @return String value
    */
   public static String getStringValue( Context ctx, String key, String defvalue )
   {

      // get shared preferences
      SharedPreferences sp = getSP( ctx );

      // Only a missing key yields defvalue, and a null defvalue makes the result null.
      return sp.getString( key, defvalue ); // return defvalue if key does not exist
   }

}
