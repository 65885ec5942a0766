package std;

import android.app.Application;

import java.io.File;

import std.concurrent.Exec;
import std.concurrent.Task;

public class Environment
{
	public enum JavaPlatform
	{
		Android,
		JavaSE
	}

	public enum JDK
	{
		OPEN_JDK,
		HARMONY
	}

	private static JavaPlatform sJavaPlatform;
	private static File sCacheDir;
	private static JDK sJDK;

	static
	{
		// Dalvik also names the ART runtime; the presence of java.util.Optional tells the newer
		// class library apart. A JVM that hosts the Android framework (Robolectric) counts as
		// Android too, so that the main thread is Android's main looper there as well.
		if (System.getProperty("java.vm.name").equalsIgnoreCase("Dalvik") || hostsAndroidFramework())
		{
			sJavaPlatform = JavaPlatform.Android;
			try
			{
				Class.forName("java.util.Optional");
				sJDK = JDK.OPEN_JDK;
			}
			catch (ClassNotFoundException e)
			{
				sJDK = JDK.HARMONY;
			}
		}
		else
		{
			sJavaPlatform = JavaPlatform.JavaSE;
			sJDK = JDK.OPEN_JDK;
		}
	}

	/**
	 * sCacheDir is never assigned here, so the directory is worked out on each call.
	 */
	public static File getCacheDir()
	{
		if (sCacheDir != null)
		{
			return sCacheDir;
		}
		switch (getJavaPlatform())
		{
			case Android:
			{
				// The application is looked up on the main thread; from another thread the call
				// blocks until that lookup finishes.
				Application application = Exec.isMainThread() ? getApplicationUsingReflection() : Task.create(Exec.inMain(), () -> Result
						.ok(getApplicationUsingReflection())).await().get();
				File d = application.getCacheDir();
				File e = application.getExternalCacheDir();
				// External storage may be unavailable, in which case only the internal cache
				// remains.
				if (e == null)
				{
					return d;
				}
				// prefer whichever cache directory has more free space
				long ds = d.getFreeSpace();
				long es = e.getFreeSpace();
				if (es > ds)
				{
					return e;
				}
				else
				{
					return d;
				}
			}
			case JavaSE:
				return new File(System.getProperty("java.io.tmpdir"));
			default:
				throw new InternalError("not implemented " + getJavaPlatform());
		}
	}

	private static Application getApplicationUsingReflection()
	{
		try
		{
			// Reflective static call to a hidden framework method; any failure becomes a Panic.
			return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null, new Object[0]);
		}
		catch (Exception e)
		{
			throw new Panic(e);
		}
	}

	private static boolean hostsAndroidFramework()
	{
		try
		{
			return Class.forName("android.os.Looper").getMethod("getMainLooper").invoke(null) != null;
		}
		catch (Throwable e)
		{
			return false;
		}
	}

	public static JavaPlatform getJavaPlatform()
	{
		return sJavaPlatform;
	}
}
