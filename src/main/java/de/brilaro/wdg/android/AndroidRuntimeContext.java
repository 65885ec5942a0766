/*
 * Supplies the RuntimeContext values on Android, namely the private directory, the cache directory
 * and the screen list, taken from an Application. init must run first: it installs a main-looper
 * handler as the default handler, picks the cache directory and builds a one-entry screen list
 * from the display metrics. Every overridden getter calls check and throws until init has run;
 * setCacheDirectory is not checked and can replace the chosen cache directory at any time.
 */
package de.brilaro.wdg.android;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.brilaro.wdg.RuntimeContext;
import com.brilaro.wdg.Scalar;

import de.brilaro.core.concurrent.HandlerFactory;
import de.brilaro.core.concurrent.IHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AndroidRuntimeContext extends RuntimeContext{
	private boolean mInit;
	private Application mApp;

	private File mCacheDir;
	private File mPrivateDir;


	private List<Screen> mScreens;

	/**
	 * Lets an Android Handler bound to a given Looper act as the library's IHandler.
	 */
	private static class HandlerAndroid extends Handler implements IHandler{
		public HandlerAndroid(Looper looper){
			super(looper);
		}
	}

	public void init(Application app){
		HandlerFactory.getInstance().setDefaultHandler(new HandlerAndroid(Looper.getMainLooper()));

		mApp = app;
		// The external cache is preferred; when it is null or not writable, the app's internal
		// cache directory is used instead.
		mCacheDir = mApp.getExternalCacheDir();
		if(mCacheDir==null||!mCacheDir.canWrite()){
			mCacheDir=app.getCacheDir();
		}
		mPrivateDir = mApp.getFilesDir();

		DisplayMetrics dm = mApp.getResources().getDisplayMetrics();
		mScreens = new ArrayList<>();
		// Describes a single screen with the display density and with width and height given as
		// pixel lengths; for example, a 1080×1920 display at density 2.75 yields lengths of 1080
		// and 1920 pixels with a density of 2.75.
		mScreens.add(new Screen(0,dm.density, Scalar.UnitLength.length(dm.widthPixels, Scalar.UnitLength.Pixel),Scalar.UnitLength.length(dm.heightPixels, Scalar.UnitLength.Pixel),false));
		// Made unmodifiable so that callers of getScreens cannot alter the list.
		mScreens= Collections.unmodifiableList(mScreens);
		mInit = true;
	}

	private void check(){
		if(!mInit){
			throw new RuntimeException("You are on Android. You must do something like: ((AndroidRuntimeContext)RuntimeContext.getInstance()).init((Application)getContext().getApplicationContext());");
		}
	}

	/**
	 * Replaces the cache directory without any check; calling init later overwrites it again.
	 */
	public void setCacheDirectory(File newDir){
		mCacheDir = newDir;
	}

	@Override
	public File getPrivateDirectory(){
		check();
		return mPrivateDir;
	}

	@Override
	public File getCacheDirectory(){
		check();
		return mCacheDir;
	}

	@Override
	public List<Screen> getScreens(){
		check();
		return mScreens;
	}
}
