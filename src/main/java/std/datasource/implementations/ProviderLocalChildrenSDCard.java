/*
 * Lists the children of a local directory while presenting the device's storage volumes as a
 * virtual tree. Storage roots come from environment variables, the primary external storage
 * directory and a fixed set of USB OTG mount points, and getParentDirs computes every ancestor
 * directory of those roots. A request for "/" or for any such ancestor returns the full flat list
 * of storage roots instead of the real directory contents, while other paths are listed from the
 * file system. The optional one-element storageRoot array is an out parameter telling the caller
 * whether the listed path sits at the storage-root level.
 */
package std.datasource.implementations;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import std.Result;
import std.datasource.DSErr;

public class ProviderLocalChildrenSDCard implements IProviderLocalChildren {

    private static final Pattern DIR_SEPARATOR = Pattern.compile("/");

    @Override
    public Result<List<File>, DSErr> getLocalPathChildren(String path, final boolean[]storageRoot /* nullable */) {
        File parent = new File(path);
        // getStorageDirectories returns a new ArrayList each time, so appending the OTG mount
        // points here changes no list held elsewhere.
        List<String> storageRootChildren = getStorageDirectories();
        storageRootChildren.addAll(getKnownOtgStorageDirectories());
        List<String> parentChildren = new ArrayList<>();
        for (String storage_root : storageRootChildren) {
            // For a root such as /storage/emulated/0 this adds /storage/emulated and /storage;
            // roots that share ancestors add duplicates, which do not change the results of the
            // contains checks below.
            getParentDirs(parentChildren, storage_root);
        }

        File[] children;
        // An ancestor path such as /storage is answered with all storage roots, not only the ones
        // directly under it, so browsing goes straight from "/" to the volumes.
        if(path.equals("/") || parentChildren.contains(path)) {
            if(storageRoot != null) {
                storageRoot[0] = true;
            }
            children = new File[storageRootChildren.size()];
            for(int i = 0; i < storageRootChildren.size(); i++) {
                children[i] = new File(storageRootChildren.get(i));
            }

        } else {
            if(storageRoot != null) {
                File parentF = new File(path);
                // True when the path's parent is an ancestor of some root: for /storage/emulated/0
                // the parent /storage/emulated is in the list, so the path is reported as being at
                // root level.
                storageRoot[0] = parentChildren.contains(parentF.getParent());
            }
            children = parent.listFiles();
        }
        // listFiles returns null when the path is not a directory or cannot be read; the
        // storage-root branch above always produces a non-null array.
        if(children == null) {
            if(parent.isDirectory()) //no access to parent
                return Result.err(new DSErr(DSErr.DSErrType.PermissionDenied,
                        "cannot list children of " + parent));
            else
                return Result.ok(new ArrayList<>()); //not a parent
        } else {
            ArrayList<File> ret = new ArrayList<>(children.length);
            for(File child : children)
                ret.add(child);
            return Result.ok(ret);
        }
    }

    /**
     * Recursion ends when no "/" is left or the cut-off prefix is empty, which happens at the top
     * segment because lastIndexOf returns 0 for "/storage".
     */
    private void getParentDirs(List<String> list, String path) {
        String parent;
        if(path.contains("/")) {
            parent = path.substring(0, path.lastIndexOf("/"));
            if(!parent.isEmpty()) {
                list.add(parent);
                getParentDirs(list, parent);
            }
        }
    }


    private static List<String> getKnownOtgStorageDirectories() {
        List<String> filteredPaths = new ArrayList<>();
        filteredPaths.add("/storage/UsbDriveA");
        filteredPaths.add("/storage/USBstorage1");
        filteredPaths.add("/storage/usbdisk");
        filteredPaths.add("/storage/usbotg");
        filteredPaths.add("/storage/UDiskA");
        filteredPaths.add("/storage/usb-storage");
        filteredPaths.add("/storage/usbcard");
        filteredPaths.add("/storage/usb");

        // Iterates over a copy because entries are removed from filteredPaths inside the loop; a
        // mount point is kept only if it is an existing directory whose listing is readable and
        // non-empty.
        for (String path : new ArrayList<>(filteredPaths)) {
            File file = new File(path);
            if (!file.exists() || !file.isDirectory()) {
                filteredPaths.remove(path);
            } else {
                File[] files = file.listFiles();
                if (files == null || files.length == 0) {
                    filteredPaths.remove(path);
                }
            }
        }

        return filteredPaths;
    }

    /**
     * Get a list of external SD card paths.
     *
     * @return A list of external SD card paths.
     */
    private static List<String> getStorageDirectories() {
        String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
        String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
        String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");
        List<String> preRet = new ArrayList<>();

        // When EMULATED_STORAGE_TARGET is unset, a primary path such as /storage/emulated/0 is
        // taken as the target because it contains "emulated".
        if(TextUtils.isEmpty(rawEmulatedStorageTarget)) {
            // fall back to the primary external storage path if it is emulated
            String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            if(externalPath.contains("emulated")) {
                rawEmulatedStorageTarget = externalPath;
            }
        }

        if(TextUtils.isEmpty(rawEmulatedStorageTarget)) {
            // Device has physical external storage; use plain paths.
            if(TextUtils.isEmpty(rawExternalStorage)) {
                // EXTERNAL_STORAGE undefined; fallback to default.
                preRet.add("/storage/sdcard0");
            } else {
                preRet.add(rawExternalStorage);
            }
        } else {
            // Device has emulated storage; external storage paths should have
            // userId burned into them.
            String rawUserId;
            if (Build.VERSION.SDK_INT < 17) {
                rawUserId = "";
            } else {
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                // The last path segment counts as the user id only if Integer.valueOf parses it,
                // e.g. "0" from /storage/emulated/0; a segment like "sdcard0" gives an empty id.
                String[] folders = DIR_SEPARATOR.split(path);
                String lastFolder = folders[folders.length - 1];
                boolean isDigit = false;
                try {
                    Integer.valueOf(lastFolder);
                    isDigit = true;
                } catch (NumberFormatException ignored) {
                }
                rawUserId = isDigit ? lastFolder : "";
            }
            // /storage/emulated/0[1,2,...]
            if (TextUtils.isEmpty(rawUserId)) {
                preRet.add(rawEmulatedStorageTarget);
            } else {
                // Avoids appending the id twice: with target /storage/emulated/0 and id 0 the
                // target already contains "emulated/0" and is added unchanged, while
                // /storage/emulated becomes /storage/emulated/0.
                if(!rawEmulatedStorageTarget.contains("emulated" + File.separator + rawUserId))
                    preRet.add(rawEmulatedStorageTarget + File.separator + rawUserId);
                else
                    preRet.add(rawEmulatedStorageTarget);
            }
        }
        // Add all secondary storages
        if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
            // All Secondary SD-CARDs split into array
            Collections.addAll(preRet, rawSecondaryStoragesStr.split(File.pathSeparator));
        }

        return preRet;
    }

}
