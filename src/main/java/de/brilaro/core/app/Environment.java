/*
 * Lazily created singleton that reads JVM system properties once to describe the runtime: the
 * platform (Android or Java SE), CPU architecture, operating system and native byte order. On Java
 * SE it also picks a cache directory path. Field initializers run in declaration order before the
 * constructor body, so the detection results already exist when the constructor reads them. Values
 * that match none of the known names fall back to the UNKOWN constants.
 */
package de.brilaro.core.app;

import java.io.File;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Environment
{

	public static class Platform
	{
		private final PlatformType type;
		private final int          api;

		private Platform(PlatformType type, int api)
		{
			this.type = type;
			this.api = api;
		}

		/**
		 * Der grundsätzliche Typ
		 */
		public PlatformType getType(){
			return type;
		}
	}

	public enum PlatformType
	{
		JAVA_SE, JAVA_ME, JAVA_EE, ANDROID, UNKOWN, AVIAN
	}

	private static Environment sInstance;

	private final Logger         mLogger          = LoggerFactory.getLogger(Environment.class);
	private final Platform       mPlatform        = determinePlatform();
	private final Architecture   mArchitecture    = determineArchitecture();
	private final OperatingSystem mOperatingSystem = determineOperatingSystem();
	private final File mCacheDir;
	private final ByteOrder      mNativeByteOrder;





	/**
	 * The constructor body may call getPlatform() because the mPlatform initializer has already
	 * run.
	 */
	private Environment()
	{
		
		if(getPlatform().getType() == PlatformType.JAVA_SE)
		{
			File cacheRoot = new File(System.getProperty("java.io.tmpdir"));
			// A random UUID as the folder name gives each instance its own path under the temp
			// root. Building the File object only makes a path; nothing is written to disk here.
			mCacheDir = new File(cacheRoot, UUID.randomUUID().toString());
			mLogger.info("cacheDir is " + mCacheDir);
		}
		else
			mCacheDir = null;
		
		// Converts the JDK's byte order into this class's own enum, so callers never need
		// java.nio.
		if(java.nio.ByteOrder.nativeOrder() == java.nio.ByteOrder.LITTLE_ENDIAN)
		{
			mNativeByteOrder = ByteOrder.Little_Endian;
		}
		else
			mNativeByteOrder = ByteOrder.Big_Endian;
		
	
		

	}


	private Platform determinePlatform()
	{
		// Android is chosen when the vendor string contains "android" in any case; every other
		// vendor is treated as JAVA_SE.
		String spec = System.getProperties().getProperty("java.specification.vendor");
		if(spec.toLowerCase().contains("android"))
		{
			return new Platform(PlatformType.ANDROID, 9);
		}
		

		
		return new Platform(PlatformType.JAVA_SE, 6000000);
	}


	private Architecture determineArchitecture()
	{
		// After lowercasing, the value must match a listed name exactly. For example "AMD64"
		// becomes "amd64" and gives X86_64, while "aarch64" gives UNKOWN.
		String arch = System.getProperty("os.arch").toLowerCase();
		if( "x86".equals(arch) || "i686".equals(arch) || "i386".equals(arch) )
			return Architecture.X86_32;
		if("x86_64".equals(arch) || "amd64".equals(arch))
			return Architecture.X86_64;
		if("arm".equals(arch) || "armv6".equals(arch))
			return Architecture.ARMV6;
		if("armv7".equals(arch) || "armv7l".equals(arch))
			return Architecture.ARMV7;
		return Architecture.UNKOWN;
	}
	


	private OperatingSystem determineOperatingSystem()
	{
		String os = System.getProperty("os.name").toLowerCase();
		// The order of the checks matters: "Mac OS X" is caught first, and "linux" returns LINUX
		// before the broader "nux" test could label it UNIX.
		if(os.contains("os x") || os.contains("mac"))
			return OperatingSystem.OSX;
		if(os.contains("win"))
			return OperatingSystem.WINDOWS;
		if(os.contains("android"))
			return OperatingSystem.ANDROID;
		if(os.contains("linux"))
			return OperatingSystem.LINUX;
		if(os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0 || os.indexOf("aix") > 0 )
			return OperatingSystem.UNIX;
		if(os.contains("sunos"))
			return OperatingSystem.SOLARIS;
		
		return OperatingSystem.UNKOWN;
	}




	public Platform getPlatform()
	{
		return mPlatform;
	}

	public static Environment getInstance()
	{
		// The first call builds the instance and later calls return the same object, so detection
		// runs only once.
		if(sInstance == null)
			sInstance = new Environment();
		return sInstance;
	}
	
	public enum Architecture
	{
		X86_32, X86_64, MIPS, ALPHA, SPARC, ARMV6, ARMV7, PCC, IA64N, UNKOWN,
	}

	public enum OperatingSystem
	{
		WINDOWS, OSX, LINUX, BLACKBERRY, ANDROID, SOLARIS, UNIX, UNKOWN,
	}

	public enum ByteOrder
	{
		Little_Endian, Big_Endian
	}

	

}
