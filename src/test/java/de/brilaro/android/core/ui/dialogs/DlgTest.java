/*
 * Drives dialogs built through Dlg on a WDYActivity, and each test first creates UIProperties. The
 * tests click a message dialog's button and the retry of an internet-error dialog. They remove a
 * finished task's row from a shared progress list, set a title after creation and show a number
 * dialog. Views are found by their exact text, and the main looper is idled so that posted work
 * runs.
 */
package de.brilaro.android.core.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.androidstandard.DefaultDialogBuilderNumber;
import de.brilaro.android.core.ui.dialogs.androidstandard.progress.TaskListener;
import de.brilaro.android.core.ui.dialogs.androidstandard.progress.ViewProgressTaskList;

import io.SocketErr;
import std.Optional;
import std.Result;
import std.concurrent.Task;

/**
 * A message dialog runs the callback of the button chosen; the internet-error dialog offers a
 * retry that runs the retry callback. A finished task's row leaves the progress dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class DlgTest {

    /**
     * Sets an AppCompat theme before super.onCreate so the dialogs and views are built with it.
     */
    public static class Screen extends WDYActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    /**
     * Depth-first search for a TextView whose whole text equals the string, not just contains it;
     * it returns null when no view matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Idles so the dialog is shown, clicks the matching view in the latest dialog, then idles
     * again so the click's callbacks run before the assertions.
     */
    private static void press(String text) {
        ShadowLooper.idleMainLooper();
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertTrue("no button " + text, button != null);
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void messageChoiceAndInternetErrorRetry() {
        UIProperties.create(new UIProperties.Builder(RuntimeEnvironment.getApplication(), ColorStateList.valueOf(Color.BLACK)));
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        List<String> chosen = new ArrayList<>();

        // The two buttons record different words, so the list shows which callback ran.
        Dlg.buildMessage(screen).setMessage("Delete the project?")
           .addButton("Keep", d -> chosen.add("keep"))
           .addButton("Delete", d -> chosen.add("delete"))
           .create().show();
        press("Delete");
        // Only the Delete callback ran; Keep's did not.
        assertEquals(1, chosen.size());
        assertEquals("delete", chosen.get(0));

        // An unknown-host socket error with a retry callback; the other two arguments are null and
        // Optional.none.
        Dlg.fixShowError(screen, new SocketErr(SocketErr.SocketErrType.UnknownHost), () -> chosen.add("retry"), null, Optional.none());
        press(screen.getString(de.brilaro.android.core.R.string.retry));
        // Reads the last entry, because the list already holds "delete" from the first dialog.
        assertEquals("retry", chosen.get(chosen.size() - 1));
    }

    @Test
    public void finishedTaskLeavesOnlyTheOtherRow() {
        UIProperties.create(new UIProperties.Builder(RuntimeEnvironment.getApplication(), ColorStateList.valueOf(Color.BLACK)));
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // These tasks stay pending until set is called, so the test decides when each one
        // finishes.
        Task.SettableTask<Integer> first = Task.SettableTask.create();
        Task.SettableTask<Integer> second = Task.SettableTask.create();
        // Both tasks show in the same progress dialog, as one row each.
        Dlg.showTask(screen, Optional.some("first"), ViewProgressTaskList.TaskType.NOT_CANCELABLE, first);
        Dlg.showTask(screen, Optional.some("second"), ViewProgressTaskList.TaskType.NOT_CANCELABLE, second);
        // Gets the list view of the progress dialog for this activity, which holds the rows of
        // both tasks.
        ViewProgressTaskList list = TaskListener.getInstance().getDialogInstance(screen).getCurrentView();

        // Completes only the first task, and the idle lets the row removal run.
        first.set(Result.ok(1));
        ShadowLooper.idleMainLooper();

        assertTrue(find(list, "first") == null);
        assertTrue(find(list, "second") != null);
        // Completes the second task as well, so no task is left pending.
        second.set(Result.ok(2));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void titleSetOnADialogBuiltWithoutOne() {
        UIProperties.create(new UIProperties.Builder(RuntimeEnvironment.getApplication(), ColorStateList.valueOf(Color.BLACK)));
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // Built with content but no title.
        DialogContent dialog = Dlg.buildContent(screen).setContent(new View(screen)).create();
        dialog.setTitle("Later");
        // show returns the dialog, so it can be dismissed at once; the test passes if neither call
        // throws.
        dialog.show().dismiss();
    }

    @Test
    public void numberDialogShowsTheValueSetInItsRange() {
        UIProperties.create(new UIProperties.Builder(RuntimeEnvironment.getApplication(), ColorStateList.valueOf(Color.BLACK)));
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        DefaultDialogBuilderNumber builder = new DefaultDialogBuilderNumber();
        // onCreate gives the builder the activity before the range and value are set.
        builder.onCreate(screen);
        // 2024 lies within 1990 to 2030.
        builder.setMinValue(1990).setMaxValue(2030).setValue(2024).create().show();
        ShadowLooper.idleMainLooper();
        // The exact-text search finds the value as the dialog shows it.
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "2024") != null);
    }
}
