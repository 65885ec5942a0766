/*
 * Gathers facts about the device and app from Android APIs into one text and shows it in a message
 * dialog titled "Environment". executeCheck() reads memory through ActivityManager and storage
 * through StatFs on every call, so each dialog shows the values of that moment.
 */
package de.brilaro.cewe.applib.core.ui.task.info.checkconstraints.checkenvironment;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.cewe.applib.core.AppLibSpecificsFactory;
import de.brilaro.cewe.applib.core.ui.UIController;

/**
 * Developer console "Check environment": a dialog with what the app runs on (system, device,
 * app version, memory, free storage, screen).
 */
public class EnvironmentCheck {
    private final UIController mController;

    public EnvironmentCheck(UIController controller) {
        mController = controller;
    }

    public void executeCheck() {
        Context context = mController.getContext();
        // getMemoryInfo fills this object in place, so its fields hold nothing useful until the
        // next line runs.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        // StatFs measures the file system that holds the app's private files directory, not
        // external storage.
        StatFs files = new StatFs(context.getFilesDir().getAbsolutePath());
        // Shifting right by 20 divides bytes by 1,048,576 and truncates: 1,610,612,736 bytes shows
        // as 1536 MB, and anything under one MB shows as 0.
        String text = "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"
                + "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "App: " + AppLibSpecificsFactory.getAppSpecifics().getCEWEVersionName() + "\n"
                + "Memory: " + (memory.availMem >> 20) + " of " + (memory.totalMem >> 20) + " MB free"
                + (memory.lowMemory ? " (low)" : "") + "\n"
                + "Storage: " + (files.getAvailableBytes() >> 20) + " of " + (files.getTotalBytes() >> 20) + " MB free\n"
                + "Screen: " + UIProperties.GetDebugScreenSize(context);
        Dlg.showMessage(context, "Environment", text);
    }
}
