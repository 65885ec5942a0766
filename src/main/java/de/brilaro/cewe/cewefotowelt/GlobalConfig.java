package de.brilaro.cewe.cewefotowelt;

import android.content.res.Resources;

import de.brilaro.core.app.Build;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Build facts of this app, from {@link BuildConfig}: the build, the CEWE client version
 * (number-date-build-device, as CWVersion parses it), and the versions of the cache and the
 * blob store; raising one of these makes the app drop what it stored under the older one.
 */
public final class GlobalConfig {
   public static final Build BUILD = new Build(BuildConfig.APPLICATION_ID, Integer.toString(BuildConfig.VERSION_CODE),
         BuildConfig.HOST, buildDate(), BuildConfig.BUILDREPOID, BuildConfig.BRANCH, BuildConfig.REPOREVISION,
         BuildConfig.DEBUG ? Build.Target.DEBUG : Build.Target.RELEASE, BuildConfig.VERSION_NAME);
   public static final int CACHE_VERSION = 1;
   public static final int BLOB_STORE_VERSION = 1;

   private GlobalConfig() {
   }

   private static Date buildDate() {
      try {
         return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).parse(BuildConfig.BUILDDATE);
      } catch (ParseException e) {
         return null;
      }
   }

   /** e.g. 5.4.3-20211209-59999-phone; "tablet" on screens of 600dp and more. */
   public static String getCEWE_VERSION_NAME() {
      final boolean tablet = Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
      return BuildConfig.VERSION_NAME + "-" + BuildConfig.BUILDDATE + "-" + BuildConfig.SHORTREPOREVISION
            + (tablet ? "-tablet" : "-phone");
   }
}
