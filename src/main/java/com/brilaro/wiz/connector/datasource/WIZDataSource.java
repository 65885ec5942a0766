/*
 * Opens or creates a Wiz repository and runs each transaction against one named head while holding
 * the lock of the Wiz instance. Each run gets a fresh stage in a random folder under "stages". If
 * the callback returns ok and changed something, the stage is committed with the current head
 * commit as its only parent, the head moves and a tag may be set. Notifications for the commit
 * hooks are queued per thread and run only after the outermost execute on that thread has
 * returned. A stage that is not committed is discarded in the finally block.
 */
package com.brilaro.wiz.connector.datasource;

import com.brilaro.wiz.Hash;
import com.brilaro.wiz.Options;
import com.brilaro.wiz.Wiz;
import com.brilaro.wiz.node.NodeCommit;
import com.brilaro.wiz.pack.PackVolumeSingle;
import com.brilaro.wiz.pack.Stage;
import com.brilaro.wiz.pack.VolumeLocal;
import com.brilaro.wiz.root.Head;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import std.Destroyable;
import std.Function;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Snapshot;
import std.datasource.abstractions.ds.DSTransactionCommitHook;

/**
 * A data source over one head of a wiz repository. Each transaction reads the head's commit with
 * its own changes on top (staged in a pack under "stages"); when the transaction returns ok with
 * changes, they are committed, the head moves to the new commit and the commit hooks hear of it.
 * Transactions run one after the other.
 */
public class WIZDataSource implements DataSource, Destroyable {
    /**
     * Queue of pending hook notifications for the thread's outermost execute, or null when the
     * thread is in no execute. Because the field is static, a nested execute on a different data
     * source appends to the same queue.
     */
    private static final ThreadLocal<List<Runnable>> COMMITS = new ThreadLocal<>();
    private final String id;
    private final Wiz wiz;
    private final String headName;
    /**
     * Copy-on-write, so hooks can be added while notifyCommit iterates, which happens outside the
     * Wiz lock.
     */
    private final List<DSTransactionCommitHook.CommitHook> commitHooks = new CopyOnWriteArrayList<>();

    private WIZDataSource(String id, Wiz wiz, String headName) {
        this.id = id;
        this.wiz = wiz;
        this.headName = headName;
    }

    /**
     * Any IOException while opening or creating the repository becomes an err result. The head is
     * not checked here: a head that does not exist is treated as empty history by execute.
     */
    public static Result<WIZDataSource, DSErr> createOrOpen(String id, Options options, File folder, String headName) {
        try {
            return Result.ok(new WIZDataSource(id, Wiz.createOrOpen(options, folder), headName));
        } catch (IOException e) {
            return Result.err(DSErr.auto(e));
        }
    }

    @Override
    public String getId() {
        return id;
    }

    public Wiz getWiz() {
        return wiz;
    }

    public String getHeadName() {
        return headName;
    }

    void addCommitHook(DSTransactionCommitHook.CommitHook hook) {
        commitHooks.add(hook);
    }

    /**
     * Builds one snapshot and hands it to each hook in the order they were added. A hook that
     * throws ends the loop, so later hooks are not called.
     */
    void notifyCommit(String commitId, String name, long timestamp, String message, Snapshot.SnapshotKind kind) {
        Snapshot snapshot = Snapshot.create(commitId, name, message, timestamp, kind);
        for (DSTransactionCommitHook.CommitHook hook : commitHooks) {
            hook.onCommit(snapshot);
        }
    }

    /**
     * The commit hooks hear of the commits once the thread has left its outermost transaction (a
     * copy runs one inside another) and so every repository's lock: a hook may wait for locks (the
     * workspace's indices) whose holders wait for one of these repositories.
     */
    @Override
    public <T> Result<T, DSErr> execute(IsolationLevel isolationLevel, Function<Result<T, DSErr>, DataSourceTransaction> transaction) {
        // A nested call reuses the outer queue, so its notifications wait until the outermost call
        // ends.
        if (COMMITS.get() != null) {
            return execute(transaction, COMMITS.get());
        }
        List<Runnable> commits = new ArrayList<>();
        COMMITS.set(commits);
        try {
            return execute(transaction, commits);
        } finally {
            // Removed before the queue runs, so a hook that calls execute starts a new outermost
            // round with its own list instead of appending to the list being iterated. The queue
            // also runs when the transaction threw.
            COMMITS.remove();
            for (Runnable commit : commits) {
                commit.run();
            }
        }
    }

    private <T> Result<T, DSErr> execute(Function<Result<T, DSErr>, DataSourceTransaction> transaction, List<Runnable> commits) {
        // Reading the head, committing and moving the head happen in one critical section, so no
        // other commit on this Wiz can interleave. The monitor is reentrant, so a nested execute
        // on the same thread can enter it again.
        synchronized (wiz) {
            Stage stage = null;
            try {
                Head head = wiz.getHead(headName);
                // A null base means the head does not exist yet: the transaction starts from no
                // commit and the new commit gets no parents.
                Hash base = head == null ? null : head.getCommit();
                NodeCommit.Commit from = base == null ? null : wiz.getReader().getCommit(base);
                // A random folder name keeps the stages of nested transactions on the same
                // repository apart.
                stage = Stage.open(wiz, new StageFolder(new File(new File(wiz.getFolder(), "stages"), UUID.randomUUID().toString())));
                WIZTransaction tx = new WIZTransaction(this, stage, from);
                Result<T, DSErr> res = transaction.apply(tx);
                // An error result or a transaction without changes commits nothing, and the
                // finally block discards the stage.
                if (res.isOk() && tx.hasModifications()) {
                    Long time = tx.getTransactionTime();
                    // A transaction time of, for example, 1000 is used as it is; only a null time
                    // falls back to the current clock.
                    long timestamp = time != null ? time : System.currentTimeMillis();
                    List<Hash> parents = base == null ? Collections.<Hash>emptyList() : Collections.singletonList(base);
                    NodeCommit commit = stage.commit(timestamp, parents, tx.getTransactionMessage(), tx.getTree(), Stage.OnCommitOption.DiscardOnSuccess);
                    // The stage now belongs to the commit, so the finally block must not discard
                    // it. If commit throws, the stage is still set and is discarded.
                    stage = null;
                    Hash hash = commit.getHash();
                    wiz.setHead(headName, hash);
                    // The closure captures the hash and timestamp. It runs later, after the lock
                    // has been released.
                    commits.add(() -> notifyCommit(hash.toString(), headName, timestamp, tx.getTransactionMessage(), Snapshot.SnapshotKind.Transaction));
                    // An empty tag name means no tag was requested.
                    if (!tx.getTransactionTagName().isEmpty()) {
                        wiz.setTag(tx.getTransactionTagName(), hash, tx.getTransactionTagMessage());
                        commits.add(() -> notifyCommit(hash.toString(), tx.getTransactionTagName(), timestamp, tx.getTransactionTagMessage(), Snapshot.SnapshotKind.Tag));
                    }
                } else if (res.isOk() && base != null && !tx.getTransactionTagName().isEmpty()) {
                    wiz.setTag(tx.getTransactionTagName(), base, tx.getTransactionTagMessage());
                }
                return res;
            } catch (IOException e) {
                return Result.err(DSErr.auto(e));
            } finally {
                // A stage that is still set was not committed. A failure to discard it is only
                // logged, so it does not replace the result or exception already on its way out.
                if (stage != null) {
                    try {
                        stage.discard();
                    } catch (IOException e) {
                        org.slf4j.LoggerFactory.getLogger(getClass()).warn("failed to discard stage", e);
                    }
                }
            }
        }
    }

    @Override
    public void destroy() {
        wiz.close();
    }

    @Override
    public String toString() {
        return "WIZDataSource{" + id + ", " + wiz.getFolder() + ", " + headName + "}";
    }

    /**
     * Places a stage's tree file and pack into a folder of its own.
     */
    private final class StageFolder implements Stage.VolumeAllocator {
        private final File folder;
        /**
         * Set on the first allocate; isEmpty reports whether the stage never created a pack
         * volume.
         */
        private boolean allocated;

        StageFolder(File folder) {
            this.folder = folder;
        }

        @Override
        public VolumeLocal allocate() throws IOException {
            allocated = true;
            // Each call creates a new single pack volume in the same folder.
            return new PackVolumeSingle(wiz.getOptions(), wiz.getReader(), folder);
        }

        @Override
        public boolean isEmpty() {
            return !allocated;
        }

        @Override
        public File getFolder() {
            return folder;
        }
    }
}
