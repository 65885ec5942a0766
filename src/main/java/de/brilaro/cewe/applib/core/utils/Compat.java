/*
 * Static helpers, with a private constructor so the class is never instantiated.
 * decodeBitmapResource picks a decoding path by SDK level. generateViewId delegates to
 * WDYViewCompat. openAppStore builds a view intent from the app's configured store value and
 * reports failures without throwing.
 */
package de.brilaro.cewe.applib.core.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.Toast;

import com.brilaro.wdg.IBitmap;

import de.brilaro.android.core.api.API;
import de.brilaro.android.core.utils.WDYViewCompat;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;

import java.io.FileInputStream;

import org.slf4j.LoggerFactory;

/**
 * This provides functions which redirect to existing Android versions.
 */
public class Compat {
	private Compat() {
		// do nothing
	}

	/**
	 * Decodes a bitmap resource. Below API level 17 the resource file is opened directly and decoded
	 * with AndroidGraphics instead of BitmapFactory.
	 *
	 * @return decoded bitmap
	 * @see com.brilaro.wdg.IGraphics#decodeStream(java.io.InputStream)
	 */
	public static Bitmap decodeBitmapResource(Context context, int resId) {

		// Below SDK 17, getValue with resolveRefs true yields the resource's file name and asset
		// cookie. openNonAssetFd opens the file and AndroidGraphics decodes it. The nested finally
		// blocks close the stream and then the descriptor, and any exception is rethrown as a
		// RuntimeException.
		if (API.getSdkVersion() < 17) {
			TypedValue value = new TypedValue();
			context.getResources().getValue(resId, value, true);
			String fileName = value.string.toString();
			LoggerFactory.getLogger(Compat.class).info("decodeBitmap " + fileName);
			try {
				AssetFileDescriptor afd = context.getResources().getAssets().openNonAssetFd(value.assetCookie, fileName);
				try {
					FileInputStream in = afd.createInputStream();

					try {
						IBitmap originalBmp = AndroidGraphics.getInstance().decodeStream(in);
						try {
							return AndroidBitmap.createAndroidBitmap(originalBmp).getPlatformBitmap();
						} finally {
							// The platform bitmap has already been taken for the return value when
							// the intermediate IBitmap is destroyed.
							originalBmp.destroy();
						}
					} finally {
						in.close();
					}
				} finally {
					afd.close();
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}


		// Path for SDK 17 and later.
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	public static int generateViewId() {
		return WDYViewCompat.generateViewId();
	}

	/**
	 * Open a specific appstore website
	 */
	public static void openAppStore(Context context) {
		try {
			String appstore = AbsApplicationCewe.getInstance(context).getBuildAppstore();

			// A null, empty or one-character store value opens nothing.
			if (appstore != null && appstore.length() > 1) {
				String packageId = AbsApplicationCewe.getInstance(context).getBuildPackageName();
				Intent i = null;
				// "google" maps to a market: URI and "samsung" to a samsungapps: URI. Any other
				// value is parsed as a URI itself, such as a web address.
				if (appstore.equals("google")) {
					i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId));
				} else if (appstore.equals("samsung")) {
					i = new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/" + packageId));
				} else {  // website
					i = new Intent(Intent.ACTION_VIEW, Uri.parse(appstore));
				}
				context.startActivity(i);
			}
		} catch (ActivityNotFoundException e) {
			// This toast shows when no installed app handles the intent; every other failure is
			// only logged.
			Toast.makeText(context, R.string.sc_completed_order_no_appstore, Toast.LENGTH_LONG).show();
		} catch (Throwable t) {
			LoggerFactory.getLogger(Compat.class).error("fail", t);
		}
	}
}
