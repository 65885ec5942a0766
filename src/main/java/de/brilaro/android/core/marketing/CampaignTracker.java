/*
 * Reads the campaign and tracker source strings through Storage, returning null when either key
 * has never been stored.
 */
package de.brilaro.android.core.marketing;

import android.content.Context;

import de.brilaro.android.core.io.Storage;

public class CampaignTracker
{
   public static String getCampaign( Context ctx )
   {
      return Storage.getStringValue( ctx, "ct_campaign", null );
   }

   public static String getCampaignTrackerSource( Context ctx )
   {
      return Storage.getStringValue( ctx, "ct_src", null );
   }

}
