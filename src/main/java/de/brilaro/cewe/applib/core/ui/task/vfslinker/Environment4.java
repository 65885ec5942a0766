/*
 * Lists the device's storage volumes by calling StorageManager's getVolumeList through reflection
 * and wrapping each returned volume object in a Partition. getPartitions picks one partition as
 * primary, probes its access to set its state, and attaches the app's external files and cache
 * directories by path prefix. If any step throws, an internal-storage partition built from the
 * Context is appended instead. getPartitions also stores the app path suffix in a static field,
 * which Partition.getFilesDir and getCacheDir append to the mount point, so it must run before
 * those are used. Permission and state are worked out lazily and cached in Partition fields.
 */
package de.brilaro.cewe.applib.core.ui.task.vfslinker;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * Substitute for Environment which lists the storage partitions of the device.
 */
@SuppressWarnings("WeakerAccess")
public class Environment4 {
    /**
     * UNKOWN and CHECKING share the id "checking", and UNKOWN is declared first, so fromAndroidId
     * maps "checking" to UNKOWN.
     */
    public enum PartitionState {
        UNKOWN("checking"),
        REMOVED("removed"),
        UNMOUNTED("unmounted"),
        CHECKING("checking"),
        NOFS("nofs"),
        MOUNTED("mounted"),
        MOUNTED_READ_ONLY("mounted_ro"),
        SHARED("shared"),
        BAD_REMOVAL("bad_removal"),
        UNMOUNTABLE("unmountable"),;

        private final String mAndroidId;

        PartitionState(String androidId) {
            mAndroidId = androidId;
        }

        /**
         * Linear search in declaration order; an id that matches no constant, including null,
         * yields UNKOWN.
         */
        static PartitionState fromAndroidId(String androidId) {
            for (PartitionState s : PartitionState.values()) {
                if (s.mAndroidId.equals(androidId)) {
                    return s;
                }
            }
            return UNKOWN;
        }
    }

    /**
     * Ordered from least to most access; getPermission climbs through them and keeps the last
     * level whose check passed.
     */
    public enum PartitionPermission {
        /**
         * No Access
         */
        NO_ACCESS,
        /**
         * READ the content of files (listable)
         */
        READONLY,
        /**
         * AppOnly write directory
         */
        APPONLY,
        /**
         * Full access to the partition
         */
        READWRITE
    }

    /**
     * Set by the reflective constructor from the primary flag and the mount path; the Context
     * fallback uses INTERNAL.
     */
    public enum PartitionType {
        PRIMARY,
        INTERNAL,
        SDCARD,
        USB,
        UNKOWN
    }

    /**
     * Holds "/Android/data/<package>", is rewritten on every getPartitions call, and is shared by
     * all partitions when they build their default files and cache directories.
     */
    private static String sAppPostfix;

    public static List<Partition> getPartitions(Context ctx) {
        sAppPostfix = "/Android/data/" + ctx.getPackageName();

        List<Partition> result = new ArrayList<Partition>();
        StorageManager sm = (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);

        Class smType;
        smType = sm.getClass();
        try {
            // If getVolumeList is absent, or any volume lacks getPath, the exception falls to the
            // catch below.
            Method method = smType.getMethod("getVolumeList");
            Object[] ss = (Object[]) method.invoke(sm);
            for (int i = 0; i < ss.length; i++) {
                result.add(new Partition(ss[i]));
            }
            Partition primary = null;
            // There is no break, so when several volumes report primary, the last one wins.
            for (Partition e : result) {
                if (e.mPrimary) {
                    primary = e;
                }
            }
            // Fallback: the first non-removable volume is marked primary.
            if (primary == null) {
                for (Partition e : result) {
                    if (!e.mRemovable) {
                        primary = e;
                        primary.mPrimary = true;
                        break;
                    }
                }
            }
            // With an empty volume list, get(0) throws IndexOutOfBoundsException, and the catch
            // then returns just the internal partition.
            if (primary == null) {
                primary = result.get(0);
                primary.mPrimary = true;
            }
            // Only the primary's state is overridden: READWRITE gives MOUNTED and READONLY gives
            // MOUNTED_READ_ONLY, while NO_ACCESS or APPONLY keep the state read from the volume.
            switch (primary.getPermission()) {
                case READWRITE:
                    primary.mState = PartitionState.MOUNTED;
                    break;
                case READONLY:
                    primary.mState = PartitionState.MOUNTED_READ_ONLY;
                    break;
            }
            // Each partition takes the external files and cache directories whose path starts with
            // its mount point. For example, mount /storage/emulated/0 takes
            // /storage/emulated/0/Android/data/<package>/files. A later match overwrites an
            // earlier one. Unmatched partitions keep the directory that getFilesDir or getCacheDir
            // builds.
            File[] files = ContextCompat.getExternalFilesDirs(ctx, null);
            File[] caches = ContextCompat.getExternalCacheDirs(ctx);
            for (Partition e : result) {

                if (files != null) {
                    for (File file : files) {
                        if (file != null) {
                            if (file.getAbsolutePath().startsWith(e.getMountPoint().getAbsolutePath())) {
                                e.mFiles = file;
                            }
                        }
                    }
                }
                if (caches != null) {
                    for (File cache : caches) {
                        if (cache != null) {
                            if (cache.getAbsolutePath().startsWith(e.getMountPoint().getAbsolutePath())) {
                                e.mCache = cache;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Partitions already added stay in the list, and the internal fallback is appended
            // after them.
            LoggerFactory.getLogger(Environment4.class).warn("failed to partitions", e);
            result.add(new Partition(ctx));
        }

        return result;
    }

    /**
     * Represents all informations of a partition.
     */
    public static final class Partition {
        private PartitionState mState;
        private String mUserLabel;
        private String mUuid;
        private final File mPath;
        private boolean mRemovable;
        private boolean mPrimary;
        private boolean mEmulated;
        private boolean mAllowMassStorage;
        private long mMaxFileSize;
        /**
         * Null until getPermission first runs; toString prints it as it stands.
         */
        private PartitionPermission mPermission;
        private PartitionType mType;
        //pointing to ../Android/data/<package>/files
        private File mFiles;
        //pointing to ../Android/data/<package>/cache
        private File mCache;

        /**
         * Fallback for app-private internal storage. It uses the data directory as mount point and
         * the app's own files and cache directories, and is always MOUNTED with APPONLY
         * permission.
         */
        private Partition(Context ctx) {
            mState = PartitionState.MOUNTED;
            mFiles = ctx.getFilesDir();
            mCache = ctx.getCacheDir();
            mType = PartitionType.INTERNAL;
            mPermission = PartitionPermission.APPONLY;
            mPath = Environment.getDataDirectory();
        }

        public File getMountPoint() {
            return mPath;
        }

        /**
         * getPath is required, and its absence throws. The other getters are matched by name, an
         * empty parameter list and the exact return type, so a missing or differently typed getter
         * leaves its field at the default.
         */
        private Partition(Object t) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
            Class vstClass = t.getClass();
            Method method = vstClass.getMethod("getPath");
            String path = (String) method.invoke(t);
            mPath = new File(path);
            Method[] methods = vstClass.getMethods();
            for (Method m : methods) {
                if (m.getName().equals("getUserLabel") && m.getParameterTypes().length == 0 && m.getReturnType() == String.class) {
                    mUserLabel = (String) m.invoke(t);;
                }
                if (m.getName().equals("getUuid") && m.getParameterTypes().length == 0 && m.getReturnType() == String.class) {
                    mUuid = (String) m.invoke(t);
                }
                if (m.getName().equals("getState") && m.getParameterTypes().length == 0 && m.getReturnType() == String.class) {
                    String androidId = (String) m.invoke(t);
                    mState = PartitionState.fromAndroidId(androidId);
                }
                if (m.getName().equals("isRemovable") && m.getParameterTypes().length == 0 && m.getReturnType() == boolean.class) {
                    mRemovable = (Boolean)m.invoke(t);
                }
                if (m.getName().equals("isPrimary") && m.getParameterTypes().length == 0 && m.getReturnType() == boolean.class) {
                    mPrimary = (Boolean)m.invoke(t);
                }
                if (m.getName().equals("isEmulated") && m.getParameterTypes().length == 0 && m.getReturnType() == boolean.class) {
                    mEmulated = (Boolean)m.invoke(t);
                }
                if (m.getName().equals("allowMassStorage") && m.getParameterTypes().length == 0 && m.getReturnType() == boolean.class) {
                    mAllowMassStorage = (Boolean)m.invoke(t);
                }
                if (m.getName().equals("getMaxFileSize") && m.getParameterTypes().length == 0 && m.getReturnType() == long.class) {
                    mMaxFileSize = (Long)m.invoke(t);
                }
            }
            // The volume had no String getState, so the state is queried through Environment
            // instead.
            if (mState == null) {
                mState = getState();
            }
            if (mPrimary) {
                mType = PartitionType.PRIMARY;
            } else {
                // The check skips index 0, and "sd" is tested before "usb". So /storage/sdcard1
                // becomes SDCARD, /mnt/media_rw/usb1 becomes USB, and a path containing both
                // counts as SDCARD.
                String lowerPath = mPath.getAbsolutePath().toLowerCase();
                if (lowerPath.indexOf("sd") > 0) {
                    mType = PartitionType.SDCARD;
                } else if (lowerPath.indexOf("usb") > 0) {
                    mType = PartitionType.USB;
                } else {
                    mType = PartitionType.UNKOWN;
                }
            }
        }

        public PartitionType getType() {
            return mType;
        }

        /**
         * Probes once and caches the result. An unlistable or empty mount point is NO_ACCESS and a
         * listable one is READONLY. Creating and deleting a temp file in getFilesDir() raises it
         * to APPONLY, and doing so at the mount root raises it to READWRITE. An IOException stops
         * at the last level reached, which is cached too; other exceptions propagate.
         */
        public PartitionPermission getPermission() {
            if (mPermission == null) {
                try {
                    mPermission = PartitionPermission.NO_ACCESS;
                    File[] files = mPath.listFiles();
                    if (files == null || files.length == 0) {
                        return mPermission;
                    }
                    mPermission = PartitionPermission.READONLY;
                    // getFilesDir() may create the app directory on this partition as a side
                    // effect.
                    File tmp = File.createTempFile("writecheck", null, getFilesDir());
                    tmp.delete();
                    mPermission = PartitionPermission.APPONLY;

                    tmp = File.createTempFile("writecheck", null, mPath);
                    tmp.delete();
                    mPermission = PartitionPermission.READWRITE;
                } catch (IOException e) {
                    LoggerFactory.getLogger(Partition.class).warn("{} -> {} <- {}", mPath, mPermission, e.getMessage());
                }
            }
            return mPermission;
        }

        /**
         * Goes through getState, so removable partitions are re-queried on each call.
         */
        public boolean isAvailable() {
            PartitionState state = getState();
            return state == PartitionState.MOUNTED || state == PartitionState.MOUNTED_READ_ONLY;
        }

        /**
         * Removable partitions are re-queried on every call, others only while no state is known.
         * SDK 21+ uses getExternalStorageState(File) and SDK 19–20 uses getStorageState(File).
         * Older versions treat a readable path with nonzero total space as mounted and anything
         * else as UNKOWN.
         */
        public PartitionState getState() {
            if (mRemovable || mState == null) {
                String androidId = null;
                if (Build.VERSION.SDK_INT >= 21) {
                    androidId = Environment.getExternalStorageState(mPath);
                } else if (Build.VERSION.SDK_INT >= 19) {
                    androidId = Environment.getStorageState(mPath);
                } else if (mPath.canRead() && mPath.getTotalSpace() > 0) {
                    androidId = PartitionState.MOUNTED.mAndroidId;
                } else if (mState == null || mState.equals(PartitionState.MOUNTED)) {
                    androidId = PartitionState.UNKOWN.mAndroidId;
                }
                mState = PartitionState.fromAndroidId(androidId);
            }
            return mState;
        }

        /**
         * Built lazily as mount point + sAppPostfix + "/files"; mkdirs runs when it is missing,
         * and its result is not checked.
         */
        public File getFilesDir() {
            if (mFiles == null) {
                mFiles = new File(mPath, sAppPostfix + "/files");
                if (!mFiles.isDirectory()) {
                    mFiles.mkdirs();
                }
            }
            return mFiles;
        }

        /**
         * Same lazy scheme as getFilesDir, with a "/cache" suffix.
         */
        public File getCacheDir() {
            if (mCache == null) {
                mCache = new File(mPath, sAppPostfix + "/cache");
                if (!mCache.isDirectory()) {
                    mCache.mkdirs();
                }
            }
            return mCache;
        }

        public boolean isPrimary() {
            return mPrimary;
        }

        public boolean isRemovable() {
            return mRemovable;
        }

        public boolean isEmulated() {
            return mEmulated;
        }

        public boolean isAllowMassStorage() {
            return mAllowMassStorage;
        }

        public long getMaxFileSize() {
            return mMaxFileSize;
        }

        public String getUserLabel() {
            return mUserLabel;
        }

        public String getUuid() {
            return mUuid;
        }

        @Override
        public String toString() {
            return "Partition{" +
                    "mPermission=" + mPermission +
                    ", mType=" + mType +
                    ", mState=" + mState +
                    ", mPath=" + mPath +
                    ", mUserLabel='" + mUserLabel + '\'' +
                    ", mUuid='" + mUuid + '\'' +
                    ", mPrimary=" + mPrimary +
                    ", mRemovable=" + mRemovable +
                    ", mEmulated=" + mEmulated +
                    ", mAllowMassStorage=" + mAllowMassStorage +
                    ", mMaxFileSize=" + mMaxFileSize +
                    '}';
        }
    }


}
