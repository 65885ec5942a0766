package de.brilaro.cewe.applib.core.sources;

import android.content.Context;

import de.brilaro.android.sourcemanager.AuthCacheProvider;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.cewe.applib.core.utils.AuthContextProvider;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.wdyppm.v1.ProjectResourceAccess;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import std.None;
import std.Optional;
import std.Result;
import std.concurrent.AsyncErr;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Id;

/**
 * What the app's photo sources share.
 */
public class Common {

    /**
     * A source that signs out forgets the sign-in stored for its data source, so the next start
     * does not sign in again with it.
     */
    public static void onSourceLogout(AuthCacheProvider authCacheProvider, DataSource dataSource) {
        AuthCacheProvider.AuthCache authCache = authCacheProvider.getAuthCache();
        authCache.putAuthenticationAuthDataToken(dataSource, null);
        authCache.putAuthenticationOAuth2(dataSource, null);
    }

    /**
     * The data source ids of the online sources (sign-in needed) that the project's resources
     * come from, each once.
     */
    public static Result<List<String>, DSErr> scanProjectForOnlineSources(CWWorkspace workspace, String projectId) {
        Result<? extends CWProject<?>, DSErr> project = workspace.load(projectId);
        if (project.hasErr()) {
            return Result.err(project.getErr());
        }
        List<String> res = new ArrayList<>();
        try {
            Object model = project.get().getModel().asNullable();
            if (model instanceof ProjectResourceAccess) {
                for (ProjectResourceAccess.ResourceHolder holder : ((ProjectResourceAccess) model).getResources()) {
                    Id id = holder.getId();
                    if (id == null || res.contains(id.getDataSourceId())) {
                        continue;
                    }
                    Optional<ISourceManager.ISource> source = SM.get().guessSourceByDataSourceId(id.getDataSourceId());
                    if (source.isPresent() && source.get().isOnlineSource()) {
                        res.add(id.getDataSourceId());
                    }
                }
            }
        } finally {
            project.get().destroy();
        }
        return Result.ok(res);
    }

    /**
     * Signs in to the sources of the given data source ids, one after another; the first that
     * fails or is cancelled ends it with its error.
     */
    public static Result<None, AsyncErr> bringSourcesOnline(Context context, Collection<String> dataSourceIds) {
        AuthContextProvider contextProvider = new AuthContextProvider(context);
        for (String dataSourceId : dataSourceIds) {
            Optional<ISourceManager.ISource> source = SM.get().guessSourceByDataSourceId(dataSourceId);
            if (source.isPresent() && source.get().isOnlineSource()) {
                Result<None, AsyncErr> login = source.get().login(contextProvider).await();
                if (login.hasErr()) {
                    return login;
                }
            }
        }
        return Result.none();
    }
}
