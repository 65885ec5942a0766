/*
 * Defines the JSON serializers for the project metadata types that Scrapers uses, and opens a
 * workspace from a directory. Static blocks register the project type, status and health status
 * serializers with the shared DTOFactory when the class loads. The version, display name, lastMod
 * and createdAt serializers are defined here but not registered in this class.
 */
package de.brilaro.projectmanager;

import de.brilaro.projectmanager.meta.DTProjectHealthStatus;
import de.brilaro.projectmanager.meta.DTProjectStatus;
import de.brilaro.projectmanager.meta.DTProjectType;

import java.io.File;
import java.io.IOException;

import std.Result;
import std.datasource.DSErr;
import std.datasource.DTOFactory;
import std.datasource.abstractions.dao.DTCreatedAt;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTVersion;

public class Workspaces {

    /**
     * The field name given to each serializer is hashed into Scrapers.uniqueId. Renaming it
     * changes index revisions, even though the meta JSON files use their own keys, such as "type"
     * versus "projectType".
     */
    static final DTOFactory.DTOJSONSerializer<DTVersion> S_DTVERSION = new DTOFactory.DTOJSLong<>(DTVersion.class, "version", DTVersion::new);
    static final DTOFactory.DTOJSONSerializer<DTProjectType> S_DTPROJECT_TYPE = new DTOFactory.DTOJSString<>(DTProjectType.class, "projectType", DTProjectType::new);

    static {
        // Static initializers run in textual order, so each block must follow the field it
        // registers, or it would see null.
        DTOFactory.getFactory().registerSerializer(S_DTPROJECT_TYPE);
    }

    static final DTOFactory.DTOJSONSerializer<DTProjectStatus> S_DTPROJECT_STATUS = new DTOFactory.DTOJSEnum<>(DTProjectStatus.class, "projectStatus", DTProjectStatus::new);

    static {
        DTOFactory.getFactory().registerSerializer(S_DTPROJECT_STATUS);
    }

    static final DTOFactory.DTOJSONSerializer<DTDisplayName> S_DTDISPLAYNAME = new DTOFactory.DTOJSString<>(DTDisplayName.class, "name", DTDisplayName::new);
    static final DTOFactory.DTOJSONSerializer<DTLastMod> S_DTLASTMOD = new DTOFactory.DTOJSLong<>(DTLastMod.class, "lastMod", DTLastMod::new);
    static final DTOFactory.DTOJSONSerializer<DTCreatedAt> S_DTCREATEDAT = new DTOFactory.DTOJSLong<>(DTCreatedAt.class, "createdAt", DTCreatedAt::new);
    static final DTOFactory.DTOJSONSerializer<DTProjectHealthStatus> S_DTPROJECT_HEALTH_STATUS = new DTOFactory.DTOJSEnum<>(DTProjectHealthStatus.class, "projectHealthStatus", DTProjectHealthStatus::new);

    static {
        DTOFactory.getFactory().registerSerializer(S_DTPROJECT_HEALTH_STATUS);
    }

    /**
     * Only an IOException from building the workspace is turned into a DSErr result; any other
     * exception propagates to the caller.
     */
    public static Result<Workspace, DSErr> fromDirectory(final File dir) {
        try {

            return Result.ok(new ImplWizWorkspace(dir));
        } catch (IOException e) {
            return Result.err(DSErr.auto(e));
        }
    }
}
