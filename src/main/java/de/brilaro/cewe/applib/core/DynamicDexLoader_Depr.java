package de.brilaro.cewe.applib.core;

import android.content.Context;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;
import dalvik.system.DexFile;
import dalvik.system.PathClassLoader;

import de.brilaro.android.core.api.API;
import de.brilaro.core.io.UtilFile;
import de.brilaro.core.io.UtilIO;
import de.brilaro.core.lang.NotYetImplementedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A Classloader implementation for dexed jar files, which load dynamically classes which
 * is normally found in an APK.<br>
 * <b>Note: </b> The source class is still a jar file (or any zip). You should use
 * <code>dx --dex --output=classses.dex <source class path></code> to convert a jar to dex.
 */
public class DynamicDexLoader_Depr
{
	private static boolean DEBUG = false;
	@SuppressWarnings("rawtypes")
	private static Class[] sHacks =
	{ICSHack.class, GingerHack.class};

	private ClassLoader mLastClassLoader;
	private Context mContext;
	private boolean mHackApplicationClassloader;

	/**
	 * Constructor<br>
	 * It is your duty to arrange the dexed jar. You generate the <code>dex.jar</code>
	 * from a plain jar by calling: <code>dx --dex --output=classses.dex jar_file</code>
	 *
	 * @param context
	 *            Context
	 * @param hackApplicationClassloader
	 *            true: the loaded dex is injected into the application's classloader, which is
	 *            slightly dangerous! <br>
	 *            false: each loaded dex gets its own classloader, chained to the previous one.
	 */
	public DynamicDexLoader_Depr(Context context, boolean hackApplicationClassloader)
	{
		super();
		this.mContext = context;
		mLastClassLoader = getClass().getClassLoader();
		this.mHackApplicationClassloader = hackApplicationClassloader;

		if(DEBUG)
		{
			debugPrintAPKClasses();
		}
	}

	private void debugPrintAPKClasses()
	{
		try
		{
			ClassLoader classLoader = ICSHack.class.getClassLoader();
			String[] paths = new ICSHack().getPaths(classLoader);
			for(String path : paths)
			{
				System.out.println("starting to load from dex: " + path);
				File source = new File(path);
				DexFile df = DexFile.loadDex(path, new File(getContext().getFilesDir(), source.getName() + ".odex").getAbsolutePath(), 0);
				Enumeration entries = df.entries();
				while(entries.hasMoreElements())
				{
					String entry = (String)entries.nextElement();
					System.out.println("   declared: " + entry);
				}
			}
			System.out.println("bug-test:");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@SuppressWarnings(
	{"rawtypes"})
	private void checkClass(String clazz)
	{
		try
		{
			Class c = Class.forName(clazz);
			System.out.println("exists: " + c);
		}
		catch(Exception e)
		{
			e.printStackTrace();

		}
	}

	/**
	 * This loads the dex
	 *
	 * @param path_or_asset_dex
	 *            The path to the dex, in fact it is copied and loaded from an zipped asset,
	 *            i.e. <code>libs/tools/parser.jar</code>
	 * @return the classloader to use for the loaded classes
	 */
	public synchronized ClassLoader loadDex(String path_or_asset_dex)
	{
		try
		{
			// Only the part after the last slash is used, so the extracted file lands directly in
			// the files directory; a path without any slash is used whole.
			File dexFile_extracted = new File(getContext().getFilesDir(), path_or_asset_dex.substring(path_or_asset_dex.lastIndexOf("/") + 1));

			// The asset is extracted on every load into a temporary file that then replaces the
			// previous copy, so a changed asset or an incomplete earlier extraction is never reused.
			File dexFile_tmp = new File(dexFile_extracted.getPath() + ".tmp");
			dexFile_tmp.delete();
			UtilFile.transfer(getContext().getAssets().open(path_or_asset_dex), dexFile_tmp);
			dexFile_extracted.delete();
			if(!dexFile_tmp.renameTo(dexFile_extracted))
			{
				throw new RuntimeException("could not move extracted dex to " + dexFile_extracted);
			}
			String dexPath = dexFile_extracted.getAbsolutePath();
			File optimizedDexOutputPath = getContext().getDir("dex", 0);

			if(DEBUG)
			{
				File debugjar = new File(dexFile_extracted + "_debug.jar");
				zipIt(dexFile_extracted, debugjar);

				System.out.println("starting to load from dex: " + debugjar);
				DexFile df = DexFile.loadDex(debugjar.getAbsolutePath(), debugjar.getAbsolutePath() + ".odex", 0);
				Enumeration entries = df.entries();
				while(entries.hasMoreElements())
				{
					String entry = (String)entries.nextElement();
					System.out.println("   declared: " + entry);
				}
			}

			// The parent is the loader returned by the previous call, so each new dex can resolve
			// classes from every dex loaded before it in this instance.
			DexClassLoader classloader = new DexClassLoader(dexPath, optimizedDexOutputPath.getAbsolutePath(), null, mLastClassLoader)
			{
				@Override
				protected Class<?> findClass(String className) throws ClassNotFoundException
				{
					Class<?> c = super.findClass(className);
					System.out.println(this + ":========>" + className + "   : " + c);
					return c;
				}
			};

			// Only the first entry of sHacks is ever tried, so the order of that array decides
			// which injection strategy is used.
			if(mHackApplicationClassloader)
			{
				if(sHacks.length > 0)
				{
					AbsClassloaderHack hack = (AbsClassloaderHack)sHacks[0].newInstance();

					/*
					 * Inject the dex elements into the application's classloader, so the classes
					 * become accessible everywhere in the application by Class#forName.
					 */
					if(hack.applyable(mContext) == true)
					{
						hack.applyHack(mContext, classloader);
					}
					else
					{
						throw new RuntimeException("not able to hack the applications classloader");
					}
				}
			}
			else
			{
				/*
				 * Don't hack the application classloader, keep the new classloader as parent for the next dex
				 */
				mLastClassLoader = classloader;
			}
			System.out.println("loaded dex " + path_or_asset_dex);

			// Every failure, including a missing asset or a refused injection, is rethrown as a
			// RuntimeException that wraps the cause and names the path.
			return mLastClassLoader;
		}
		catch(Exception e)
		{
			throw new RuntimeException("failed to classload dex " + path_or_asset_dex, e);
		}
	}

	/**
	 * Wraps a raw dex file as a single classes.dex entry in a zip so DexFile.loadDex can open it
	 * like a jar.
	 */
	private void zipIt(File source, File the_jar)
	{
		try
		{
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(the_jar));

			ZipEntry ze = new ZipEntry("classes.dex");
			zos.putNextEntry(ze);

			FileInputStream in = new FileInputStream(source);
			UtilIO.transfer(in, zos);

			zos.close();

		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public Context getContext()
	{
		return mContext;
	}

	public ClassLoader getClassloader()
	{
		return mLastClassLoader;
	}

	/**
	 * Works on loaders derived from BaseDexClassLoader by rewriting the dexElements array of their
	 * pathList through reflection.
	 */
	public static class ICSHack extends AbsClassloaderHack
	{
		public void injectCustomLoader()
		{
			ClassLoader classLoader = ICSHack.class.getClassLoader();

			BaseDexClassLoader bdcl = (BaseDexClassLoader)classLoader;
		}

		@Override
		public boolean applyable(Context context)
		{
			try
			{
				// The check only looks at the type of this class's loader; the Context is ignored.
				return ICSHack.class.getClassLoader() instanceof BaseDexClassLoader;
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				return false;
			}
		}

		@Override
		public void applyHack(Context context, DexClassLoader dex_classloader) throws Exception
		{
			// The target is the loader of this class, which is assumed to be the application's
			// loader.
			ClassLoader local_classloader = ICSHack.class.getClassLoader();
			String[] paths = getPaths(local_classloader);

			if(local_classloader instanceof BaseDexClassLoader)
			{
				BaseDexClassLoader localClassLoader = (BaseDexClassLoader)local_classloader;
				Object dexElements1 = getDexClassLoaderElements(localClassLoader);
				Object dexElements2 = getDexClassLoaderElements(dex_classloader);

				// altered array
				Object allDexElements = joinArrays(dexElements2, dexElements1);

				setDexClassLoaderElements(localClassLoader, allDexElements); // use combined path
			}
			else
			{
				throw new UnsupportedOperationException("Class loader not supported: " + local_classloader);
			}
		}

		/**
		 * Reads the "file" field of each dex element; if that field is missing, getField returns
		 * null and this throws.
		 */
		public String[] getPaths(ClassLoader localClassLoader) throws Exception
		{
			Object dexElements1 = getDexClassLoaderElements((BaseDexClassLoader)localClassLoader);
			int length = Array.getLength(dexElements1);

			String[] paths = new String[length];
			for(int i = 0; i < length; i++)
			{
				Object element = Array.get(dexElements1, i);
				Class<?> elementClass = element.getClass();
				Field fileField = getField(elementClass, "file");
				File file = (File)fileField.get(element);
				paths[i] = file.getAbsolutePath();
			}
			return paths;
		}

		/**
		 * Uses the private fields pathList and dexElements, which the platform does not guarantee;
		 * a renamed field throws NoSuchFieldException.
		 */
		private static void setDexClassLoaderElements(BaseDexClassLoader dexClassLoader, Object dex_elements) throws Exception
		{
			Object pathList;
			Field pathListField;
			pathListField = BaseDexClassLoader.class.getDeclaredField("pathList");
			pathListField.setAccessible(true);
			pathList = pathListField.get(dexClassLoader);
			Field dexElementsField = pathList.getClass().getDeclaredField("dexElements");
			dexElementsField.setAccessible(true);
			dexElementsField.set(pathList, dex_elements);
		}

		private static Object getDexClassLoaderElements(BaseDexClassLoader dexClassLoader) throws Exception
		{
			Object pathList;
			Field pathListField;
			pathListField = BaseDexClassLoader.class.getDeclaredField("pathList");
			pathListField.setAccessible(true);
			pathList = pathListField.get(dexClassLoader);
			Field dexElementsField = pathList.getClass().getDeclaredField("dexElements");
			dexElementsField.setAccessible(true);
			return dexElementsField.get(pathList);
		}
	}

	public static class GingerHack extends AbsClassloaderHack
	{

		@Override
		public boolean applyable(Context context)
		{
			// Claims to apply only up to SDK 13, yet applyHack always throws
			// NotYetImplementedException.
			if(API.SDK_CURRENT > 13)
			{
				return false;
			}
			return true;
		}

		@Override
		public void applyHack(Context context, DexClassLoader dex_classloader) throws Exception
		{
			PathClassLoader localClassLoader = (PathClassLoader)GingerHack.class.getClassLoader();

			throw new NotYetImplementedException();
		}
	}

	public static abstract class AbsClassloaderHack
	{
		public abstract boolean applyable(Context context);

		public abstract void applyHack(Context context, DexClassLoader dex_classloader) throws Exception;

		/**
		 * Returns a new array of the shared component type with lefts first, then rights; e.g.
		 * lengths 2 and 3 give 5. Differing component types throw IllegalArgumentException.
		 */
		protected static Object joinArrays(Object lefts, Object rights)
		{
			Class<?> localClass = lefts.getClass().getComponentType();
			Class<?> rightClass = rights.getClass().getComponentType();

			if(localClass != rightClass)
			{
				throw new IllegalArgumentException();
			}

			int l = Array.getLength(lefts);
			int r = Array.getLength(rights);
			int n = l + r;

			Object joined = Array.newInstance(localClass, n);

			int o = 0; // output index
			for(int i = 0; i < l; i++, o++)
			{
				Object element = Array.get(lefts, i);
				Array.set(joined, o, element);
			}
			for(int i = 0; i < r; i++, o++)
			{
				Object element = Array.get(rights, i);
				Array.set(joined, o, element);
			}

			return joined;
		}

		/**
		 * Returns null if no declared field has the name; only the given class is searched, not
		 * its superclasses. Each field visited on the way is made accessible.
		 */
		protected static Field getField(Class<?> elementClass, String string)
		{
			Field[] declaredFields = elementClass.getDeclaredFields();
			Field requestedField = null;
			for(Field field : declaredFields)
			{
				if(field.isAccessible() == false)
				{
					field.setAccessible(true);
				}
				String fieldName = field.getName();
				if(fieldName.equals(string))
				{
					requestedField = field;
					break;
				}
			}
			return requestedField;
		}
	}

}
