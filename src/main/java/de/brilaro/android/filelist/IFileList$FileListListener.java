package de.brilaro.android.filelist;

/**
 * Callback that FileList calls after a batch of entries has loaded.
 */
public interface IFileList$FileListListener {
    void onListChanged();
}
