package de.brilaro.cewe.ppm.migration.common;

import de.brilaro.cewe.project.CWProject;
import de.brilaro.core.json.JSONObject;
import de.brilaro.projectmanager.ProjectProcessor;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Id;

/**
 * The qr-code images have moved from their own "qrcode" directory into the "raw" directory of the resources: each id
 * of the area data which lies in a "qrcode" directory is rewritten to the same name in "raw".
 */
public class Migrate_ChangeQRCodeDirectoryToRAW implements ProjectProcessor<None> {
    private static final String QRCODE = "qrcode";
    private static final String RAW = "raw";

    public Migrate_ChangeQRCodeDirectoryToRAW(CWProject<?> project) {
    }

    @Override
    public Result<None, DSErr> apply(DataSourceTransaction tx) {
        return Migrate_RewriteVirtualFileSystemToDataSource.rewriteIds(tx, Migrate_ChangeQRCodeDirectoryToRAW::toRaw, false);
    }

    static Id toRaw(Id id) {
        int n = id.getSegmentCount();
        if (n < 2 || !id.getSegment(n - 2).equalsIgnoreCase(QRCODE)) {
            return id;
        }
        String[] path = new String[n];
        for (int i = 0; i < n; i++) {
            path[i] = id.getSegment(i);
        }
        path[n - 2] = RAW;
        return Id.create(id.getDataSourceId(), path);
    }

    @Override
    public JSONObject describe() {
        return new JSONObject();
    }
}
