/*
 * Logs disk usage for two data sources: the resources module's data source from its root, and the
 * default VFS from the app's files directory. For each source, one transaction runs a recursive
 * walk that totals sizes per directory and keeps a record for each file and directory. It then
 * logs every record and finally shows a toast.
 */
package de.brilaro.cewe.applib.core.ui.task.developercfg;

import android.widget.Toast;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.core.log.Log;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import std.Functions.Function3;
import std.Procedure;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTBlobSize;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

class ViewManagementConsoleClosure58 implements ViewManagementConsole.Action.ActionRunnable {
    final UIController controller;

    ViewManagementConsoleClosure58(final UIController controller) {
        this.controller = controller;
    }

    @Override
    public void run(String actionStringWithPossibleArgsOrNull) {

        // sums up the sizes below the given id, recording every file and directory
        Function3<Long, DataSourceTransaction, Id, Collection<DiskUsage>> dser = new Function3<Long, DataSourceTransaction, Id, Collection<DiskUsage>>() {
            @Override
            public Long apply(DataSourceTransaction tx, Id id, Collection<DiskUsage> u) {

                // A failed listing adds nothing, so that directory is recorded with size 0.
                Result<List<DTO>, DSErr> dtoList =  DS.list(tx, id);

                long childrenSum = 0;
                if(dtoList.isOk()) {
                    for (DTO dto : dtoList.get()) {
                        // Only regular files and directories contribute, and any other entry type
                        // is skipped.
                        switch (dto.get(DTEntryType.class).get()) {
                            case Regular:
                                // A file whose size cannot be read counts as 0 bytes.
                                long size = dto.get(DTBlobSize.class).ifErr(dsErr -> {
                                    return Result.ok(0L);
                                }).get();
                                childrenSum += size;

                                synchronized (u) {
                                    String dsId = dto.get(DTId.class).get().toString();
                                    u.add(new DiskUsage(dsId, size));
                                }

                                break;
                            // A subdirectory adds its full recursive total and records itself
                            // inside the nested call.
                            case Directory:
                                Id subId = dto.get(DTId.class).get();

                                childrenSum += apply(tx, subId, u);
                                break;
                        }
                    }
                }
                // The directory is recorded after its contents, so records come out children
                // first. For example, under d a file f of 10 and a subdir s holding 5 give f 10,
                // then s's files, s 5, then d 15.
                synchronized (u) {
                    String dsId = id.toString();
                    u.add(new DiskUsage(dsId, childrenSum));
                }
                return childrenSum;
            }
        };

        Procedure<Collection<DiskUsage>> p = new Procedure<Collection<DiskUsage>>() {
            @Override
            public void apply(Collection<DiskUsage> u) {
                for (DiskUsage usage : u) {
                    // %60s right-aligns each id in 60 characters, and longer ids are printed in
                    // full.
                    Log.d(getClass(), String.format("%60s - %d", usage.path, usage.size));
                }
            }
        };

        // Pairs a data source with the path its walk starts from, where an empty path means the
        // root.
        class DUR {
            DataSource datasource;
            String startPath;

            public DUR(DataSource datasource, String startPath) {
                this.datasource = datasource;
                this.startPath = startPath;
            }
        }

        DUR[] dataSources = new DUR[] {
                new DUR(controller.getCEWE().getModule(CWMResources.class).getFactory().getResources(), ""),
                new DUR(VFS.getDefault(), controller.getContext().getFilesDir().getAbsolutePath()),
        };

        for (int i = 0; i < dataSources.length; i++) {
            DUR dur = dataSources[i];

            // Each source gets its own transaction and its own record list, so their logged
            // records do not mix.
            DS.executeTransaction(dur.datasource, DataSource.IsolationLevel.Default, tx -> {
                LinkedList<DiskUsage> u = new LinkedList<DiskUsage>();
                Id id;
                // An empty start path walks from the data source's empty root id instead of
                // parsing a path.
                if (dur.startPath.isEmpty()) {
                    id = Id.createEmpty(dur.datasource.getId());
                } else {
                    id = Path.parse(dur.startPath).get().toId(dur.datasource.getId());
                }
                // The returned total is ignored, since the root's sum is already the last record.
                dser.apply(tx, id, u);
                p.apply(u);

                return Result.none();
            });
        }

        Toast.makeText(controller.getContext(), "Disk usage logged", Toast.LENGTH_SHORT).show();
    }
}
