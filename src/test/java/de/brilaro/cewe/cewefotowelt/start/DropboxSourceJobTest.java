package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.cewe.applib.core.sources.SourceDropbox;
import de.brilaro.cewe.applib.core.utils.AuthContextProvider;
import de.brilaro.dbx.vfs.DataSourceDropbox;

import org.junit.Test;
import org.junit.runner.RunWith;

import std.concurrent.Task;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.ds.DSBlobLocator;

/**
 * The Dropbox photo source from the app's start (see {@link AppHost}): the order service's offer
 * names the service, the start registers its source over DataSourceDropbox, and as nobody has
 * signed in, the source is not online and its listing is refused as not authenticated.
 */
@RunWith(AppHost.StartRunner.class)
public class DropboxSourceJobTest {
    @Test
    public void theDropboxSourceIsThereAndNotSignedIn() throws Exception {
        AppHost host = AppHost.start();
        try {
            host.awaitStart(300_000);
            ISourceManager.ISource dropbox = SourceManager.get().getSourceBySourceId(SourceDropbox.ID).get();
            assertEquals(DataSourceDropbox.class, dropbox.getDataSource().getClass());
            Task<Boolean> online = dropbox.isOnline(new AuthContextProvider(host.activity()), false);
            host.settle(2000); // the check ends on the main looper
            assertFalse(online.await().get());
            DSErr refused = DS.list(dropbox.getDataSource(), dropbox.getRootDirectory()).getErr();
            assertEquals(DSErr.DSErrType.AuthenticationDenied, refused.getType());
            // finding a photo by name is refused the same way, as the other abstractions do
            DTO hint = DTO.define("dropbox").put(DTDisplayName.class, new DTDisplayName("a.jpg")).create();
            DSErr located = dropbox.getDataSource().execute(DataSource.IsolationLevel.None,
                    tx -> tx.getAbstraction(DSBlobLocator.class).get().locate(hint, 1)).getErr();
            assertEquals(DSErr.DSErrType.AuthenticationDenied, located.getType());
        } finally {
            host.stop();
        }
    }
}
