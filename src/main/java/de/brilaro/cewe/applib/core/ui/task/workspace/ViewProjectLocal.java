/*
 * Shows one locally stored project as a tile. It extends ViewProject by loading a teaser image in
 * the background each time the view is populated, and by filling the popup menu with rename,
 * restore, duplicate, upload, delete and export actions, plus optional cloud upload and
 * file-system check entries. The static helpers onRename, getSnapshots, onRestore, onExport and
 * onUpload take all their inputs as parameters, plus a Runnable that may be null, so they can run
 * without an instance. The instance wrappers pass this view's context, model DTO, project id and
 * ServiceProjects. Restore depends on getSnapshots, which opens the project's data source, filters
 * its transaction snapshots and destroys the source before sorting.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.brilaro.wiz.connector.datasource.WIZDataSource;

import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.ProjectAction;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.applib.core.service.projects.UtilServiceProjects;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.ProjectType;
import de.brilaro.cewe.applib.core.ui.task.developercfg.DialogProjectFSCHK;
import de.brilaro.cewe.applib.core.utils.NewlineFilter;
import de.brilaro.core.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.LoggerFactory;

import std.Features;
import std.Lang;
import std.Optional;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.DTSnapshot;
import std.datasource.abstractions.dao.Snapshot;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryTransactionTags;

public class ViewProjectLocal extends ViewProject {

    /**
     * Starts as a settable task so the first loadTeaserImage can call interrupt on it without a
     * null check; each later load replaces it with the new chained task.
     */
    Task<Bitmap> mLoadTeaserImage = Task.SettableTask.create();
    /**
     * Characters that make isCharSequenceAllowed reject an export file name as soon as any one of
     * them appears.
     */
    private static String specialChars = "/*!@#$%^*\"{}[]|\\?/<>";

    public ViewProjectLocal(final Context context, final ServiceProjects serviceProjects, final ProjectsDataSet dataSet) {
        super(context, serviceProjects, dataSet);
    }

    @Override
    protected void populateView() {
        super.populateView();
        // Both populate variants reload the teaser after the base class has populated the view, so
        // every repopulation requests a fresh preview for the current project id.
        loadTeaserImage(getProjectId());
    }

    @Override
    protected void populateView(final String failedH3) {
        super.populateView(failedH3);
        loadTeaserImage(getProjectId());
    }

    /**
     * A local tile's primary id is its own project id, and every menu action below works on that
     * id.
     */
    @Override
    protected String getPrimaryProjectId() {
        return getProjectId();
    }

    @Override
    protected void onOpenMenu(final PopupMenu pm) {
        super.onOpenMenu(pm);

        // Postcards get no rename entry, but they still get the duplicate action, which clones
        // them without a name prefix.
        if(getProjectType() != ProjectType.POSTCARD) {
            pm.getMenu().add(R.string.pm_action_rename).setOnMenuItemClickListener(item -> {
                onRename();
                return true;
            });
        }

        // Snapshots are read once when the menu opens. The restore lambda captures this list, so
        // the dialog shows the snapshots as they were at that moment.
        final List<Snapshot> snapshots = getSnapshots();
        final MenuItem restoreItem = pm.getMenu().add(R.string.pm_action_restore).setOnMenuItemClickListener(item -> {
            onRestore(snapshots);
            return true;
        });
        // Restore is enabled only when more than one snapshot exists; a list with exactly one
        // snapshot leaves the entry disabled.
        if (snapshots.size() > 1) {
            restoreItem.setEnabled(true);
        } else {
            restoreItem.setEnabled(false);
        }

        pm.getMenu().add(R.string.duplicate_project).setOnMenuItemClickListener(item -> {
            Tracking.logAction(new TrackingAction(ProjectAction.COPY.name(), ActionType.LOG_ONLY));
            ProjectType type = getProjectType();

            // Postcard clones get no name, while other clones get the localized "copy of" text,
            // passed as the clone's optional name argument.
            if (type != null && type.equals(ProjectType.POSTCARD)) {
                getServiceProjects().clone(getPrimaryProjectId(), Optional.none());
            } else {
                getServiceProjects().clone(getPrimaryProjectId(), Optional.some(getContext().getString(R.string.pm_copy_of)));
            }

            return true;
        });

        // Upload is offered only when a source with the id "SourceCWCloud" is registered in the
        // source manager.
        if (SM.get().getSourceBySourceId("SourceCWCloud").isPresent()) {
            pm.getMenu().add(R.string.online_projects_upload).setOnMenuItemClickListener(item -> {
                onUpload(getContext(), getPrimaryProjectId(), null);
                return true;
            });
        }

        pm.getMenu().add(R.string.editor_contextmenu_delete).setOnMenuItemClickListener(item -> {
            onDelete(false);
            return true;
        });

        pm.getMenu().add(R.string.pm_action_export).setOnMenuItemClickListener(item -> {
            onExport(getContext(), getModel().getDTO(), getPrimaryProjectId(), getServiceProjects(), null);
            return true;
        });

        // The file-system check loads the project's data source and takes its folder. It destroys
        // the source before showing the dialog, so the dialog only receives the folder. logErr
        // logs a failed load, and ifOk then skips the dialog.
        if (Features.isActive(AbsApplicationCewe.FeaturesCEWE.ShowProjectFSCHK)) {
            pm.getMenu().add(R.string.pm_project_fs_check).setOnMenuItemClickListener(item -> {

                getServiceProjects()
                        .getWorkspace()
                        .loadProjectDataSource(getPrimaryProjectId())
                        .logErr()
                        .ifOk(ds -> {
                            WIZDataSource wiz = ((WIZDataSource) ds);
                            File folder = wiz.getWiz().getFolder();
                            wiz.destroy();
                            DialogProjectFSCHK.show(getContext(), folder);

                            return Result.none();
                        });

                return true;
            });
        }
    }

    /**
     * Runs the push behind a mobile-data check and a waiting dialog. run is invoked from the push
     * response callback without inspecting the response.
     */
    static void onUpload(final Context ctx, final String projectId, final Runnable run) {
        UtilServiceProjects.runWithMobileDataCheck(ctx, () -> {
            WaitingDialog.forRunnable(ctx, false, null, () -> {
                UtilServiceProjects.push(Collections.singletonList(projectId), ctx, response -> {
                    if (run != null) {
                        run.run();
                    }
                });
            });
        });
    }

    /**
     * Synchronized so that interrupting the previous load and assigning the new task happen as one
     * step when populate calls overlap.
     */
    private void loadTeaserImage(final String prjId) {
        synchronized (this) {
            mLoadTeaserImage.interrupt();
            final int missingResId = getImageMissingRes();
            // Written by loadProjectPreviewOrError during the background load and read later on
            // the main thread to choose the scale type.
            final AtomicBoolean fit = new AtomicBoolean();

            mLoadTeaserImage = Task.create(Exec.inLimitedBackground(), () -> {
                try {
                    // The preview is requested as a square of mImagePreviewSize on a limited
                    // background executor, with missingResId passed in for the case where the
                    // project has no usable image.
                    return Result.ok(ViewProjectDetails.loadProjectPreviewOrError(getContext(), getModelDTO(), getServiceProjects(), mImagePreviewSize, mImagePreviewSize, missingResId, fit));
                } catch (InterruptedException e) {
                    // Interruption becomes an err result carrying AsyncErrType.Interrupted instead
                    // of a thrown exception, so the main-thread step below still runs and clears
                    // the image.
                    return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted, e));
                }
            }).whenDone(Exec.inMain(), imgok -> {
                if (imgok.isOk()) {
                    // When fit was set the bitmap is scaled to fit inside the view; otherwise it
                    // is centered at its own size.
                    if (fit.get()) {
                        getImagePreview().setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else {
                        getImagePreview().setScaleType(ImageView.ScaleType.CENTER);
                    }
                    getImagePreview().setImageBitmap(imgok.get());
                } else {
                    // Any error, including an interruption, clears the preview instead of leaving
                    // the previous project's image in place.
                    getImagePreview().setImageBitmap(null);
                }

                // Returning the same result lets the stored chained task complete with the loaded
                // bitmap or the error.
                return imgok;
            });
        }
    }

    private void onRename() {
        onRename(getContext(), getModel().getDTO(), getPrimaryProjectId(), getServiceProjects(), null);
    }


    /**
     * Builds a vertical container with a message and an edit text pre-filled with the current
     * display name (empty when none is set), then shows it in a rename dialog with cancel and
     * rename buttons.
     */
    public static void onRename(final Context context, final DTO dto, final String projectId, final ServiceProjects serviceProjects, final Runnable run) {
        final LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        final TextView tv = new TextView(context);
        tv.setText(R.string.dlg_rename_project_message);

        final EditText editText = new EditText(context);
        editText.setText(dto.get(DTDisplayName.class, ""));
        // The filter and the TYPE_CLASS_TEXT input type keep the name to one line; IME_ACTION_DONE
        // gives the keyboard a done key.
        InputFilter[] filters = {new NewlineFilter()};
        editText.setFilters(filters);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);

        container.addView(tv);
        container.addView(editText);
        int padding = UIProperties.GetPadding();
        container.setPadding(padding, padding, padding, padding);

        Dlg.buildContent(context)
                .setContent(container)
                .setTitle(R.string.dlg_rename_project)
                .addButtonCancel(Dialog::dismiss)
                .addButton(TextRes.from(R.string.dlg_rename_project_btn), dlg -> {
                    String name = editText.getText().toString();

                    // Only names that are blank after trimming are rejected; for example "   " is
                    // logged and skipped. Otherwise the name is passed to rename untrimmed, so "
                    // Trip " keeps its spaces.
                    if (!name.trim().isEmpty()) {
                        serviceProjects.rename(projectId, name);

                    } else {
                        LoggerFactory.getLogger(ViewProjectLocal.class).info("rename ignored, because the new name is empty");
                    }

                    // The dialog closes and run is invoked even when the rename was skipped.
                    dlg.dismiss();

                    if (run != null) {
                        run.run();
                    }
                })
                .setCancelable(true)
                .create()
                .show();
    }

    private List<Snapshot> getSnapshots() {
        return getSnapshots(getContext(), getServiceProjects(), getPrimaryProjectId());
    }


    /**
     * Collects the snapshots that restore may offer and returns them sorted oldest first. When the
     * project's data source cannot be loaded, the list is empty.
     */
    public static List<Snapshot> getSnapshots(final Context context, final ServiceProjects serviceProjects, final String projectId) {
        final List<Snapshot> snapshots = new ArrayList<>();

        final Result<DataSource, DSErr> loadProjectDataSource = serviceProjects.getWorkspace().loadProjectDataSource(projectId).logErr();
        // The device's ANDROID_ID is compared below with the deviceId stored in each snapshot
        // message.
        String uid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);


        if (loadProjectDataSource.isOk()) {
            DataSource myDs = loadProjectDataSource.get();
            // Lists every DTO from the master transaction-tags query with all projections. A
            // failed listing is logged and adds nothing.
            final Result<List<DTO>, DSErr> result = DS.list(myDs, Queries.getMaster(QueryTransactionTags.class).create(DSQuery.ProjectionBuilder.all())).logErr();
            if (result.isOk()) {
                for (final DTO dto : result.get()) {
                    // assertOk expects each listed DTO to carry a snapshot.
                    final Snapshot snapshot = dto.get(DTSnapshot.class).assertOk().get();

                    // The snapshot message is parsed as JSON; a missing "type" or "desc.deviceId"
                    // defaults to "".
                    final JSONObject jsonObject = new JSONObject(snapshot.getMessage());
                    String type = jsonObject.optString("type", "");
                    String deviceId = "";
                    final JSONObject desc = jsonObject.optJSONObject("desc");
                    if (desc != null) {
                        deviceId = desc.optString("deviceId", "");
                    }

                    // local saves are only offered when made on this device, remote merges always
                    if (type.contains("CWPPSaveNormal") || type.contains("CWPPSaveCrash") || type.contains("CWWorkspace")) {
                        if (deviceId.equals(uid)) {
                            snapshots.add(snapshot);
                        }
                    } else if (type.contains("RemoteMerge")) {
                        snapshots.add(snapshot);
                    }
                }
            }
            // The data source is destroyed once listing has finished, whether it succeeded or not.
            Lang.destroy(myDs);
        }

        // Sorted ascending by timestamp, so index 0 is the oldest snapshot; onRestore relies on
        // list indexes matching dialog rows.
        Collections.sort(snapshots, (a, b) -> Long.compare(a.getTimestamp(), b.getTimestamp()));
        return snapshots;
    }

    private void onRestore(final List<Snapshot> snapshots) {
        onRestore(getContext(), getServiceProjects(), getModel().getDTO(), getPrimaryProjectId(), snapshots, mSdf, null);
    }

    /**
     * Shows the snapshots as a single-choice list of formatted timestamps, with the project's
     * current revision pre-checked, and restores the chosen one.
     */
    public static void onRestore(final Context context, final ServiceProjects serviceProjects, final DTO dto, final String projectId, final List<Snapshot> snapshots, final SimpleDateFormat sdf, final Runnable run) {
        final String currentRevision = dto.get(DTRevision.class, "");
        final List<String> timestamps = new ArrayList<>();
        for (final Snapshot snapshot : snapshots) {
            final Date date = new Date(snapshot.getTimestamp());
            timestamps.add(formatTimestamp(sdf, date));
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, android.R.id.text1, timestamps);
        // Stays -1 when no snapshot id equals the current revision (also when the DTO has no
        // revision and none matches ""); otherwise it is the first matching index.
        int checkedItemPosition = -1;
        for (int i = 0; i < snapshots.size(); i++) {
            if (snapshots.get(i).getId().equals(currentRevision)) {
                checkedItemPosition = i;
                break;
            }
        }
        final ListView listView = new ListView(context);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final android.app.Dialog dialog = builder
                .setTitle(R.string.pm_action_restore)
                .setView(listView)
                .setPositiveButton(R.string.pm_action_restore, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Pressing restore with no row checked returns without restoring anything.
                        if (listView.getCheckedItemPosition() == -1) {
                            return;
                        }

                        dialog.dismiss();
                        // The checked row index maps straight into snapshots, because the adapter
                        // rows were built from the same list in the same order.
                        final Snapshot snapshot = snapshots.get(listView.getCheckedItemPosition());

                        Tracking.logAction(new TrackingAction(ProjectAction.RESTORE.name(), ActionType.LOG_ONLY));
                        serviceProjects.restore(projectId, snapshot);

                        if (run != null) {
                            run.run();
                        }
                    }
                }).create();
        // The adapter is attached before the selection is set, so setItemChecked has a row to
        // mark; for example, a match at index 2 scrolls to and checks the third row.
        listView.setAdapter(adapter);
        if (checkedItemPosition != -1) {
            listView.setSelection(checkedItemPosition);
            listView.setItemChecked(checkedItemPosition, true);
        }
        dialog.show();
    }

    /**
     * Asks for an export file name and, on confirm, hands the name, project id and run to an
     * ExportFragment added to the hosting activity. The confirm button tracks the validity of the
     * name.
     */
    public static void onExport(final Context context, final DTO dto, final String projectId, final ServiceProjects serviceProjects, final Runnable run) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // offset is 5dp in pixels, so the container gets 25dp side and 5dp vertical margins, and
        // each child gets 10dp margins all round.
        int offset = UIProperties.dipToPix(5.0F);
        final LinearLayout.LayoutParams paramsContainer =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsContainer.setMargins(offset * 5, offset, offset * 5, offset);

        final LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(offset * 2, offset * 2, offset * 2, offset * 2);

        final LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(paramsContainer);

        final EditText editText = new EditText(context);
        // Falls back to "photoworld_project" when no display name is set; slashes become dashes,
        // so "Summer/2019" becomes "Summer-2019".
        final String s = dto.get(DTDisplayName.class, "photoworld_project").replaceAll("/", "-");
        editText.setText(s);
        editText.setLayoutParams(params);
        container.addView(editText);

        final AppCompatTextView textView = new AppCompatTextView(context);
        textView.setLayoutParams(params);
        textView.setTextColor(ContextCompat.getColor(context, R.color.error_text));
        // Empty at first; it shows the forbidden-character message while the name contains one.
        container.addView(textView);

        builder.setTitle(context.getString(R.string.export_error_not_name))
                .setView(container)
                .setPositiveButton(R.string.pm_action_export, (dialogInterface, i) -> {
                    // The fragment is added without a container under the tag "ExportFragment";
                    // commitNowAllowingStateLoss runs the transaction immediately, even after the
                    // activity state has been saved.
                    ExportFragment fragment = ExportFragment.newInstance(editText.getText().toString(), projectId, run);
                    // The context must resolve to an AppCompatActivity, because the support
                    // fragment manager is needed.
                    AppCompatActivity activity = (AppCompatActivity) UtilsAndroid.contextToActivity(context);

                    activity
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .add(fragment, "ExportFragment")
                            .commitNowAllowingStateLoss();
                })
                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                });

        // The dialog must be shown before getButton can return the positive button for the checks
        // below.
        AlertDialog dialog = builder.show();
        editText.setSelectAllOnFocus(true);

        // The initial check covers forbidden characters only. A short default name such as "Abc"
        // keeps the button enabled until the text is edited.
        if (!isCharSequenceAllowed(editText.getText().toString(), 0, editText.getText().length())) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
                // The whole text is checked on every change, so the button stays disabled while
                // any forbidden character remains.
                if (!isCharSequenceAllowed(charSequence, 0, charSequence.length())) {
                    textView.setText(context.getString(R.string.export_error_character));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    // Names with fewer than 5 characters disable the button without any message.
                    // For example, "abcd" stays disabled and "abcde" enables it and clears the
                    // error text.
                    if (charSequence.length() < 5) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    } else {
                        textView.setText("");
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(final Editable editable) {
            }
        });
    }

    /**
     * Checks the characters from start up to start + count - 1 and returns false at the first one
     * found in specialChars. For example, "a?b" fails at index 1, and count 0 returns true. The
     * caller must keep start + count within the sequence length, or charAt throws.
     */
    static boolean isCharSequenceAllowed(final CharSequence cs, final int start, final int count) {
        for (int index = start; index < start + count; index++) {
            String character = String.valueOf(cs.charAt(index));
            if (specialChars.contains(character)) {
                return false;
            }
        }
        return true;
    }

    /**
     * These four lifecycle overrides only delegate to the base class.
     */
    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Wraps a data-source id and a project id. Each provideSource call loads a new data source for
     * the project through the workspace, and returnSource destroys it, so each source that is
     * provided should be returned exactly once.
     */
    static class DeferringDataSourceAllocator{
        String dsId;
        String prjId;
        ServiceProjects serviceProjects;

        DeferringDataSourceAllocator(final String dsId, final String prjId, final ServiceProjects serviceProjects){
            this.dsId=dsId;
            this.prjId=prjId;
            this.serviceProjects=serviceProjects;
        }

        /**
         * Returns the data-source id given at construction.
         */
        public String getProvidable(){
            return this.dsId;
        }

        public Result<DataSource,DSErr> provideSource(){
            return serviceProjects.getWorkspace().loadProjectDataSource(prjId);
        }

        public void  returnSource(final DataSource dataSource){
            Lang.destroy(dataSource);
        }
    }
}
