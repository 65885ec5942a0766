/*
 * Builds a dialog that offers a search for missing entries and returns at once a task that is
 * completed when the dialog closes. Confirming runs search on a background executor and completes
 * the task with its finds. Cancelling, backing out or pressing one of the caller's extra buttons
 * completes it with an empty map. search builds one wanted entry per missing id, asks each data
 * source of the pool in turn and gathers the matches under the id they were wanted for.
 */
package de.brilaro.android.sourcemanager.dslinker;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.brilaro.android.sourcemanager.ContextProvider;
import de.brilaro.android.sourcemanager.ErrHandlerBuilder;
import de.brilaro.cewe.cewefotowelt.R;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DSStatic00PublicDeclarations;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;

/**
 * Relinks entries that can no longer be read: asks the user to start a search, looks through every
 * data source of the pool for entries named like the missing ones and hands the finds back per
 * missing id. Backing out, or one of the caller's extra buttons, hands back an empty map.
 */
public final class DSLinkerDialogBuilder {

    private DSLinkerDialogBuilder() {
    }

    public static Task<HashMap<Id, List<DTO>>> showDialogStart(ContextProvider cp, DataSourcePool pool, List<Id> missing, List<ErrHandlerBuilder.ButtonData> buttons) {
        // Completed exactly once, by whichever way the user closes the dialog; callers wait on it
        // and not on the dialog.
        Task.SettableTask<HashMap<Id, List<DTO>>> task = Task.SettableTask.create();
        Context context = cp.getContext();
        // One-element array so the extra-button lambdas, created before the dialog exists, can
        // still reach and dismiss it.
        AlertDialog[] dialog = new AlertDialog[1];
        LinearLayout extraButtons = new LinearLayout(context);
        extraButtons.setOrientation(LinearLayout.VERTICAL);
        for (ErrHandlerBuilder.ButtonData data : buttons) {
            Button button = new Button(context);
            button.setText(data.label);
            // The dialog is dismissed first, then the caller's own listener runs, then the task is
            // settled with an empty map.
            button.setOnClickListener(v -> {
                dialog[0].dismiss();
                data.onClickListener.onClick(v);
                task.set(Result.ok(new HashMap<>()));
            });
            extraButtons.addView(button);
        }
        // The positive button hands search to the Exec.inLimitedBackground executor, so the click
        // handler returns without waiting; the result goes through task.set, which is why the
        // inner task only returns Result.none.
        dialog[0] = new AlertDialog.Builder(context)
                .setTitle(R.string.filesearch_start_title)
                .setMessage(R.string.filesearch_start_message)
                .setView(extraButtons)
                .setPositiveButton(android.R.string.ok, (d, which) -> Task.create(Exec.inLimitedBackground(), () -> { task.set(Result.ok(search(pool, missing))); return Result.none(); }))
                .setNegativeButton(android.R.string.cancel, (d, which) -> task.set(Result.ok(new HashMap<>())))
                .setOnCancelListener(d -> task.set(Result.ok(new HashMap<>())))
                .show();
        return task;
    }

    /**
     * Every missing id gets an entry, empty if nothing of its name was found.
     */
    static HashMap<Id, List<DTO>> search(DataSourcePool pool, List<Id> missing) {
        List<DTO> wanted = new ArrayList<>();
        HashMap<Id, List<DTO>> found = new HashMap<>();
        for (Id id : missing) {
            // The DTId lets each find be mapped back to its missing id, and the last segment of
            // the id becomes the display name the matcher compares.
            wanted.add(DTO.define(id.getDataSourceId()).put(DTId.class, new DTId(id)).put(DTDisplayName.class, new DTDisplayName(id.getLastSegment())).create());
            // Filled up front so every missing id has a list, even when no data source returns
            // anything for it.
            found.put(id, new ArrayList<>());
        }
        DSStatic00PublicDeclarations.BlobSearchConfig config = new DSStatic00PublicDeclarations.BlobSearchConfig(
                (file, candidate) -> file.get(DTDisplayName.class, "").equals(candidate.get(DTDisplayName.class, null)) ? 1 : 0);
        for (DataSource dataSource : pool.getDataSources()) {
            // Each data source is searched from its root, given by the empty id of that source.
            Result<Map<DTO, List<DTO>>, DSErr> res = DS.locateBlobGeneric(dataSource, Id.createEmpty(dataSource.getId()), wanted, config);
            // A data source that fails is skipped without reporting its error; finds from the
            // other sources are still kept.
            if (res.isOk()) {
                for (Map.Entry<DTO, List<DTO>> entry : res.get().entrySet()) {
                    // Finds from several sources are appended to the same list, so one missing id
                    // can collect matches from more than one source.
                    found.get(entry.getKey().get(DTId.class).get()).addAll(entry.getValue());
                }
            }
        }
        return found;
    }
}
