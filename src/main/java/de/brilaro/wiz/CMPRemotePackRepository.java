/*
 * Reads and writes a wiz repository's remote state as the files of one project on the CMP server,
 * through an ISession. open looks up an existing project and createNew creates one; both wrap the
 * result with the session and the order data. Pack files are found by their "pack." title prefix,
 * then downloaded into or uploaded from local files. Each branch's meta is serialised through a
 * byte buffer and replaced as a whole. Uploads and meta writes pass the order id from the order
 * data, or null when there is none.
 */
package de.brilaro.wiz;

import com.brilaro.wiz.Options;
import com.brilaro.wiz.exception.LockException;
import com.brilaro.wiz.node.NodeWizMeta;
import com.brilaro.wiz.remote.WizPackFile;

import de.brilaro.cewe.cmp2.compat.ISession;
import de.brilaro.cewe.cmp2.projects.CMPNewProject;
import de.brilaro.cewe.cmp2.projects.CMPProject;
import de.brilaro.cewe.cmp2.projects.files.CMPFile;

import io.Streams;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import std.None;
import std.Result;
import std.datasource.DSErr;

/**
 * The remote side of a wiz repository: a project on the CMP server whose files are the pack files
 * ("pack.&lt;id&gt;") and, per branch, the heads, tags and tag lists ("commits.&lt;branch&gt;.meta").
 */
public final class CMPRemotePackRepository {
    private static final String PACK_PREFIX = "pack.";

    private final ISession mSession;
    private final CMPProject mProject;
    private final CMPNewProject.OpsOrderData mOpsOrderData;

    private CMPRemotePackRepository(ISession session, CMPProject project, CMPNewProject.OpsOrderData opsOrderData) {
        mSession = session;
        mProject = project;
        mOpsOrderData = opsOrderData;
    }

    public static Result<CMPRemotePackRepository, DSErr> open(ISession session, String remoteProjectId, CMPNewProject.OpsOrderData opsOrderData) {
        // A failed lookup stays the error; map only wraps a found project.
        return session.getProject(remoteProjectId).map(p -> new CMPRemotePackRepository(session, p, opsOrderData));
    }

    /**
     * Creates the remote project; the arguments fill the title, trading partner, article group,
     * article, order text token, product description and client meta info of the new project.
     */
    public static Result<CMPRemotePackRepository, DSErr> createNew(ISession session, String displayName, int keyAccount, int shippingGroup
            , int primaryProductId, String type, String productDescription, String clientMetaInfo, CMPNewProject.OpsOrderData opsOrderData) {
        return session.createProject(displayName, keyAccount, shippingGroup, primaryProductId, type, productDescription, clientMetaInfo, opsOrderData)
                .map(p -> new CMPRemotePackRepository(session, p, opsOrderData));
    }

    public CMPProject getProject() {
        return mProject;
    }

    private String getOrderId() {
        // Null order data gives a null order id, which replace receives as is.
        return mOpsOrderData == null ? null : mOpsOrderData.orderId;
    }

    /**
     * Fails with a {@link LockException} while another device holds the project's lock (its lock
     * hint names the device), unless forceLock is set.
     */
    public void checkLock(boolean forceLock) throws LockException {
        // Throws only when all four hold: forceLock is off, the project has a lock id, it has a
        // lock hint, and the session says the lock is not this device's. A lock id without a hint
        // does not block.
        if (!forceLock && mProject.getLockId() != null && mProject.getLockHint() != null && !mSession.isLockedBySameDevice(mProject)) {
            throw new LockException("the remote project " + mProject.getId() + " is locked by " + mProject.getLockHint());
        }
    }

    /**
     * @return the remote meta of the branch; ResourceNotFound if the remote has none yet
     */
    public Result<NodeWizMeta.WizMeta, DSErr> readMeta(Options options, String branch) {
        return mSession.getFileByName(mProject, getMetaName(branch), in -> Result.ok(NodeWizMeta.WizMeta.read(options, new DataInputStream(in))));
    }

    public Result<CMPFile, DSErr> writeMeta(String branch, NodeWizMeta.WizMeta meta) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The meta is serialised fully into memory first, so its exact byte length can be given to
        // replace.
        meta.write(new DataOutputStream(bytes));
        byte[] data = bytes.toByteArray();
        return mSession.replace(mProject, getMetaName(branch), out -> {
            out.write(data);
            return null;
        }, data.length, getOrderId());
    }

    public Result<List<WizPackFile>, DSErr> listPacks() {
        return mSession.getFiles(mProject).map(files -> {
            List<WizPackFile> res = new ArrayList<>();
            for (CMPFile file : files) {
                // Files without the prefix, such as the branch meta files, are skipped. The pack
                // id is the title after the prefix, so "pack.abc" gives "abc".
                if (file.getTitle().startsWith(PACK_PREFIX)) {
                    res.add(new WizPackFile(file.getTitle().substring(PACK_PREFIX.length()), file.getFilesize()));
                }
            }
            return res;
        });
    }

    public Result<None, DSErr> downloadPack(WizPackFile pack, File dst) {
        return mSession.getFileByName(mProject, PACK_PREFIX + pack.getId(), in -> {
            // The local output file is closed even when the transfer fails; the session's input
            // stream is not closed here.
            try (OutputStream out = new FileOutputStream(dst)) {
                Streams.transfer(in, out);
            }
            return Result.none();
        });
    }

    public Result<CMPFile, DSErr> uploadPack(WizPackFile pack, File src) {
        return mSession.replace(mProject, PACK_PREFIX + pack.getId(), out -> {
            try (InputStream in = new FileInputStream(src)) {
                Streams.transfer(in, out);
            }
            // The local file's length is passed as the upload size, so the file must not change
            // while it is being uploaded.
            return null;
        }, src.length(), getOrderId());
    }

    private static String getMetaName(String branch) {
        // For example, branch "main" is stored as "commits.main.meta". These names do not start
        // with "pack.", so listPacks never returns them.
        return "commits." + branch + ".meta";
    }
}
