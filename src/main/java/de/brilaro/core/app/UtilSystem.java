package de.brilaro.core.app;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.util.Date;

public class UtilSystem
{
	private static Integer sAndroidSDK;
	
	/**
	 * Gibt die Android API Version zurück. Falls nicht auf Android, so kommt 0 zurück.
	 * 
	 * @return
	 */
	public static int getAndroidSDK()
	{
		// The result is cached; 0 means the Android Build class was not found or could not be
		// read.
		if(sAndroidSDK == null)
		{
			try
			{
				final Class<?> mBuildClass = Class.forName("android.os.Build$VERSION");
				Field f = mBuildClass.getDeclaredField("SDK_INT");
				sAndroidSDK = (Integer) f.get(mBuildClass);
			}
			catch(Exception ignored)
			{
				sAndroidSDK = 0;
			}
		}

		return sAndroidSDK;
	}
	
	/**
	 * Eine Hilfsfunktion, welche je nach API Level angibt, wieviele Netzwerkrequests maximal parallel ausgeführt werden können.
	 * @return
	 */
	public static int getMaxSimultaneousNetworkRequests()
	{
		// Outside Android the limit is 16; Android below 21 gets 4, 21 and 22 get 8, 23 and above
		// get 16.
		if(getAndroidSDK() == 0)
			return 16;
		if(getAndroidSDK() < 21)
			return 4;//android 5 wäre int 21
		if(getAndroidSDK() < 23)
			return 8;// android 5 lollipop
		
		return 16;
	}

	
	public static String currentTimeStamp()
	{
		// LocalDateTime is used off Android or from API 26 on; otherwise Date, whose text format
		// differs.
		if(getAndroidSDK() == 0 || getAndroidSDK() >= 26)
			return LocalDateTime.now().toString();
		return new Date().toString();
	}
	
}
