/*
 * A scrollable vertical list with one row per running Task or Future. Each row holds an optional
 * description, a progress bar and, for cancelable work, a clear icon, and the row carries the
 * caller's id so removeTask can find it again. Rows whose task reports progress get a determinate
 * horizontal bar wired to that progress. All other rows get an indeterminate spinner. For
 * cancelable rows, clicking the row cancels a Future or interrupts a Task.
 */
package de.brilaro.android.core.ui.dialogs.androidstandard.progress;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import de.brilaro.android.core.R;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.DialogTaskProgress;
import de.brilaro.core.concurrent.FutureProgressCallback;
import de.brilaro.core.concurrent.ListenableFutureTask;
import de.brilaro.core.concurrent.ListenableProgressFuture;
import de.brilaro.core.lang.NotYetImplementedException;

import java.util.concurrent.Future;

import std.Optional;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.concurrent.TaskWithProgress;

public class ViewProgressTaskList extends ScrollView {

    /**
     * Decides whether a row gets the clear icon and a click handler that stops its task.
     */
    public enum TaskType {CANCELABLE, NOT_CANCELABLE}

    /**
     * The ScrollView holds only this container, and every row is added to it so the whole list
     * scrolls.
     */
    LinearLayout mContent;
    private DialogTaskProgress mParent;

    public ViewProgressTaskList(Context context) {
        super(context);

        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        addView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT));
    }

    public void setParentDialog(DialogTaskProgress parent) {
        mParent = parent;
    }

    public void removeTask(int id) {
        // If no view carries the id, nothing is removed, so a repeated or unknown id has no
        // effect.
        View toRemove = mContent.findViewById(id);
        if (toRemove != null) {
            mContent.removeView(toRemove);
        }
    }

    public void addTask(Optional<String> description, int id, TaskType type, Task<?> task) {
        // Passing false lets a Task that is also a TaskWithProgress get a determinate bar. A plain
        // Task still gets a spinner.
        initRow(description, id, type, task, false);
    }

    public void addTaskWithProgress(Optional<String> description, int id, TaskType type, TaskWithProgress<?, Float>
            task) {
        initRow(description, id, type, task, false);
    }

    public void addTask(Optional<String> description, int id, TaskType type, Future task) {
        // Always indeterminate, because a plain Future gives no progress to show.
        initRow(description, id, type, task, true);
    }

    public void addTaskWithProgress(Optional<String> description, int id, TaskType type, ListenableProgressFuture<?, ?>
            task, boolean indeterminate) {
        // The caller may force a spinner. Otherwise the bar is determinate only when the object is
        // a ListenableFutureTask whose hasProgress is true.
        initRow(description, id, type, task, indeterminate);
    }

    private ProgressBar createProgressBarAndSetupHandler(final Future task, final TaskType type, final LinearLayout
            row, boolean indeterminate) {
        ProgressBar progBar;

        // indeterminate is checked first, so forcing a spinner never registers a progress
        // callback.
        if (!indeterminate && task instanceof ListenableFutureTask && ((ListenableFutureTask) task).hasProgress()) {
            // have progress and user wants to see progress
            progBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            progBar.setIndeterminate(false);
            final ProgressBar bar = progBar;

            ((ListenableFutureTask) task).addCallbackProgress(new FutureProgressCallback() {
                @Override
                public void onSuccess(Object result) {
                }

                @Override
                public void onFailure(Throwable thrwbl) {
                }

                @Override
                public void onProgressUpdate(Object progress) {
                    if (progress instanceof Float) {
                        // A Float is read as a fraction. For example, 0.42f becomes 42 on the
                        // bar's default scale of 0 to 100. An Integer is used as it stands, and
                        // any other type throws from inside the callback.
                        bar.setProgress((int) (((Float) progress) * 100f));
                    } else if (progress instanceof Integer) {
                        bar.setProgress((Integer) progress);
                    } else {
                        throw new NotYetImplementedException();
                    }
                }
            });
        } else {
            progBar = new ProgressBar(getContext());
        }

        if (type == TaskType.CANCELABLE) {
            // The click targets the whole row, not just the icon. The row stays until removeTask
            // is called with its id.
            row.setOnClickListener(view -> {
                task.cancel(true);
            });
        }

        return progBar;
    }

    private ProgressBar createProgressBarAndSetupHandler(final Task task, final TaskType type, final LinearLayout row,
                                                         boolean indeterminate) {
        ProgressBar progBar;

        // Any TaskWithProgress gets a determinate bar here, with no extra capability check like
        // the Future path has.
        if (!indeterminate && task instanceof TaskWithProgress) {
            // have progress and user wants to see progress
            progBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            progBar.setIndeterminate(false);
            final ProgressBar bar = progBar;

            ((TaskWithProgress) task).withProgress(Exec.inMain(), (TaskWithProgress.ProgressConsumer<Float>) (task1,
                                                                                                              progress)
                    -> {
                // Null updates are skipped. A value of 0.5 sets the bar to 50.
                if (progress != null) {
                    bar.setProgress((int) (progress * 100f));
                }
            });
        } else {
            progBar = new ProgressBar(getContext());
        }

        if (type == TaskType.CANCELABLE) {
            row.setOnClickListener(view -> {
                // Tasks are stopped by interrupt, whereas Futures use cancel(true).
                task.interrupt();
            });
        }

        return progBar;
    }

    /**
     * One generic builder serves every add method and picks the handler from the task's runtime
     * type.
     */
    private <T> void initRow(Optional<String> description, int id, TaskType type, T task, boolean indeterminate) {
        LinearLayout row = new LinearLayout(getContext());
        // removeTask finds the row by this id later, so ids must stay unique within the list.
        row.setId(id);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Together with the bar's weight of 1, this gives the progress bar the width left over
        // after the description and the icon.
        row.setWeightSum(1.0f);

        int pad = UIProperties.GetPadding();

        if (description.isPresent()) {
            TextView textView = new TextView(getContext());
            textView.setText(description.get());
            textView.setPadding(pad, pad, pad, pad);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            row.addView(textView, params);
        }

        ProgressBar progBar;
        // Task is tested before Future, so an object that is both is treated as a Task. Any other
        // type throws before the row is attached.
        if (task instanceof Task) {
            progBar = createProgressBarAndSetupHandler((Task) task, type, row, indeterminate);
        } else if (task instanceof Future) {
            progBar = createProgressBarAndSetupHandler((Future) task, type, row, indeterminate);
        } else {
            throw new IllegalArgumentException();
        }

        progBar.setPadding(pad, pad, pad, pad);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.weight = 1.0f;
        row.addView(progBar, params);

        // The icon only shows that the row can be cancelled. The click listener was already put on
        // the whole row.
        if (type == TaskType.CANCELABLE) {
            ImageView imageView = new ImageView(getContext());
            imageView.setPadding(pad, pad, pad, pad);
            imageView.setImageResource(R.drawable.ic_clear_black);

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                    .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.gravity = Gravity.CENTER_VERTICAL;
            row.addView(imageView, params1);
        }

        // Rows are appended, so the list keeps the order in which tasks were added.
        mContent.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
