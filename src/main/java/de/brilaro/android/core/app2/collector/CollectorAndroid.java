/*
 * Gathers crash-time diagnostics about the device build, identifiers, storage, memory and the
 * running app. Each group goes to the crash collector context as its own JSON document: build, id,
 * storage, memory and app. The constructor starts a background task that fills a random
 * identifier, and collect() later reads it without synchronisation; collect() itself runs
 * everything synchronously on the caller's thread. Fields that only exist on newer API levels are
 * added only when SDK_INT reaches that level, so older devices simply produce fewer keys.
 */
package de.brilaro.android.core.app2.collector;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.services.services.ServiceCrashDataCollector;

/**
 * Collects as much as possible Android/platform/application related data to find a cause for a crash.
 */
public class CollectorAndroid implements ServiceCrashDataCollector.DataCollector {
	private final Application mApplication;
	/**
	 * Written once by the constructor's background task and read by collect(); stays null until
	 * that task has run.
	 */
	private       String      mBrilaroId; // not thread safe, but does not matter in this case.

	/**
	 * The id is filled by a background task, so a collect() that runs before the task finishes
	 * writes a null brilaroId.
	 */
	public CollectorAndroid(Application app) {
		mApplication = app;
		// The task result is not kept; its only effect is the assignment to mBrilaroId.
		Task.create(Exec.inBackground(),
				() -> {
					// generate a kind of unique id
					mBrilaroId = getBrilaroUniqueId();
					return Result.none();
				});
	}

	@Override
	public void collect(ServiceCrashDataCollector.CollectorContext ctx) {

		// android build info
		JSONObject buildJSON = new JSONObject();
		buildJSON.put("board", Build.BOARD);
		buildJSON.put("bootloader", Build.BOOTLOADER);
		buildJSON.put("brand", Build.BRAND);
		buildJSON.put("device", Build.DEVICE);
		buildJSON.put("display", Build.DISPLAY);
		buildJSON.put("fingerprint", Build.FINGERPRINT);
		buildJSON.put("hardware", Build.HARDWARE);
		buildJSON.put("host", Build.HOST);
		buildJSON.put("id", Build.ID);
		buildJSON.put("manufacturer", Build.MANUFACTURER);
		buildJSON.put("model", Build.MODEL);
		buildJSON.put("serial", Build.SERIAL);
		buildJSON.put("product", Build.PRODUCT);
		buildJSON.put("tags", Build.TAGS);
		buildJSON.put("time", Build.TIME);
		buildJSON.put("user", Build.USER);
		buildJSON.put("versionCodename", Build.VERSION.CODENAME);
		buildJSON.put("versionIncremental", Build.VERSION.INCREMENTAL);
		buildJSON.put("versionRelease", Build.VERSION.RELEASE);
		int sdkInt = Build.VERSION.SDK_INT;
		buildJSON.put("versionSdk", sdkInt);

		// Each SDK_INT guard matches the API level where the Build member it reads appeared;
		// reading it below that level would fail with a missing method or field.
		if (sdkInt >= 14) {
			buildJSON.put("radioVersion", Build.getRadioVersion());
		}

		if (sdkInt >= 21) {
			buildJSON.put("supported32BitABIs", Build.SUPPORTED_32_BIT_ABIS);
			buildJSON.put("supported64BitABIs", Build.SUPPORTED_64_BIT_ABIS);
			buildJSON.put("supportedABIs", Build.SUPPORTED_ABIS);
		}
		if (sdkInt >= 23) {
			buildJSON.put("previewSDK", Build.VERSION.PREVIEW_SDK_INT);
			buildJSON.put("baseOS", Build.VERSION.BASE_OS);
			buildJSON.put("securityPatch", Build.VERSION.SECURITY_PATCH);
		}

		ctx.write("build.json", buildJSON);

		// ids
		JSONObject idObj = new JSONObject();
		// ANDROID_ID is read through Settings.Secure and needs no runtime permission, unlike the
		// telephony device id below.
		idObj.put("secureId", Settings.Secure.getString(mApplication.getContentResolver(), Settings.Secure.ANDROID_ID));

		// requires <uses-permission android:name="android.permission.READ_PHONE_STATE"/>
		try {
			// Without READ_PHONE_STATE the device id lookup throws SecurityException, which is
			// caught so id.json is still written, just without deviceId.
			TelephonyManager telephonyManager = (TelephonyManager) mApplication.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				idObj.put("deviceId", telephonyManager.getDeviceId());
			}
		} catch (SecurityException e) {
			//ignore -> just do not have the id
		}
		// May be null if the constructor's background task has not finished yet.
		idObj.put("brilaroId", mBrilaroId);
		ctx.write("id.json", idObj);

		// storage info
		JSONObject storageObj = new JSONObject();
		// Neither volume lookup is wrapped in exception handling, so anything thrown here
		// propagates out of collect() and the remaining JSON files are not written.
		StorageInfo dataFS = getStatFS(Environment.getDataDirectory());
		StorageInfo extFS = getStatFS(Environment.getExternalStorageDirectory());


		storageObj.put("data", dataFS.toJson());
		storageObj.put("external", extFS.toJson());
		ctx.write("storage.json", storageObj);

		// memory info
		JSONObject memObj = new JSONObject();
		ActivityManager actMan = (ActivityManager) mApplication.getSystemService(Context.ACTIVITY_SERVICE);
		if (actMan != null) {
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			actMan.getMemoryInfo(memInfo);
			// The memory class values are per-app heap limits in megabytes, while availMem,
			// threshold and totalMem are in bytes.
			memObj.put("class", actMan.getMemoryClass());
			if (Build.VERSION.SDK_INT >= 13)
				memObj.put("largeClass", actMan.getLargeMemoryClass());
			memObj.put("avail", memInfo.availMem);
			memObj.put("low", memInfo.lowMemory);
			memObj.put("threshold", memInfo.threshold);
			if (Build.VERSION.SDK_INT >= 16) {
				memObj.put("total", memInfo.totalMem);
			}
		}
		memObj.put("nativeTotal", Debug.getNativeHeapSize());
		memObj.put("nativeFree", Debug.getNativeHeapFreeSize());
		memObj.put("nativeAlloc", Debug.getNativeHeapAllocatedSize());
		JSONObject runtimeObj = new JSONObject();
		// Below API 23 runtimeStats is written as an empty object, so the key is present on every
		// level.
		if (Build.VERSION.SDK_INT >= 23) {
			Map<String, String> runtime = Debug.getRuntimeStats();
			Iterator<Map.Entry<String, String>> it = runtime.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				runtimeObj.put(entry.getKey(), entry.getValue());
			}
		}
		memObj.put("runtimeStats", runtimeObj);
		ctx.write("memory.json", memObj);


		// app and signature info
		JSONObject appDataObj = new JSONObject();
		appDataObj.put("packageName", mApplication.getPackageName());


		try {
			// GET_SIGNATURES fills PackageInfo.signatures; each signature's bytes are hashed with
			// MD5 and written as lower-case hex, one object per signature.
			Signature[] signatures = mApplication.getPackageManager().getPackageInfo(mApplication.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			JSONArray sigArr = new JSONArray();
			for (Signature sig : signatures) {
				JSONObject sigObj = new JSONObject();
				MessageDigest md = MessageDigest.getInstance("MD5");
				byte[] messageDigest = md.digest(sig.toByteArray());
				BigInteger number = new BigInteger(1, messageDigest);
				// The positive signum keeps the BigInteger unsigned, and %032x left-pads with
				// zeros so a digest beginning with zero bytes still prints as 32 hex digits, e.g.
				// one starting 0x00 0x0f prints as 000f followed by the rest.
				String toaMD5 = String.format("%032x", number);
				sigObj.put("signature", toaMD5);
				sigArr.put(sigObj);
			}

			appDataObj.put("signatures", sigArr);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		appDataObj.put("currentTime", getCurrentTime());
		appDataObj.put("timeSinceBoot", SystemClock.elapsedRealtime());
		try {
			// Flag 0 asks for basic package info only; if the lookup fails, versionCode is simply
			// missing from app.json.
			appDataObj.put("versionCode", mApplication.getPackageManager().getPackageInfo(mApplication.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		ctx.write("app.json", appDataObj);
	}

	private String getCurrentTime() {
		// The formatter is given a GMT calendar so the string is in UTC; the pattern carries no
		// zone suffix, so readers must assume UTC.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		SimpleDateFormat srcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		srcFormat.setCalendar(cal);
		String date = srcFormat.format(cal.getTime());
		return date;
	}

	/**
	 * Returns a fresh random UUID on every call and nothing is persisted, so the id differs for
	 * each CollectorAndroid instance and process start.
	 */
	private String getBrilaroUniqueId() {
		File externalData = Environment.getExternalStorageDirectory();
		File filesDir = mApplication.getFilesDir();
		File cacheDir = Environment.getDownloadCacheDirectory();
		File hardPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

		String uuid = UUID.randomUUID().toString();
		return uuid;
	}

	private StorageInfo getStatFS(File path) {
		StatFs stat = new StatFs(path.getAbsolutePath());
		StorageInfo ret = new StorageInfo();
		ret.path = path.getAbsolutePath();
		// The block count is widened to long before multiplying so large volumes do not overflow
		// int; e.g. block size 4096, 1000 blocks and 250 free give size 4096000, used 3072000 and
		// free 1024000 bytes.
		ret.size = stat.getBlockSize() * (long) stat.getBlockCount();
		ret.used = stat.getBlockSize() * (long) (stat.getBlockCount() - stat.getFreeBlocks());
		ret.free = stat.getBlockSize() * (long) stat.getFreeBlocks();
		return ret;
	}

	/**
	 * Plain holder for one volume's byte counts and absolute path, serialised by toJson.
	 */
	private static class StorageInfo {
		long   size;
		long   used;
		long   free;
		String path;

		JSONObject toJson() {
			JSONObject obj = new JSONObject();
			obj.put("size", size);
			obj.put("used", used);
			obj.put("free", free);
			obj.put("path", path);
			return obj;
		}
	}
}
