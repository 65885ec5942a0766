package com.brilaro.wiz;

import com.brilaro.wiz.exception.ChecksumMismatchException;
import com.brilaro.wiz.exception.LockException;
import com.brilaro.wiz.exception.PullException;
import com.brilaro.wiz.exception.PushException;
import com.brilaro.wiz.exception.NodeNotFoundException;
import com.brilaro.wiz.exception.WrongNodeTypeException;
import com.brilaro.wiz.node.NodeBlob;
import com.brilaro.wiz.node.NodeCommit;
import com.brilaro.wiz.node.NodeIndex;
import com.brilaro.wiz.node.NodeWizMeta;
import com.brilaro.wiz.node.RawNode;
import com.brilaro.wiz.node.StatNode;
import com.brilaro.wiz.pack.MasterIndex;
import com.brilaro.wiz.pack.OpenPackFileCache;
import com.brilaro.wiz.pack.PackFileWriter;
import com.brilaro.wiz.remote.RemoteStatus;
import com.brilaro.wiz.remote.WizPackFile;
import com.brilaro.wiz.root.Head;
import com.brilaro.wiz.root.Tag;
import com.brilaro.wiz.root.TagList;

import de.brilaro.wiz.CMPRemotePackRepository;

import io.Base16;
import io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import std.Destroyable;
import std.ExceptionalFunction;
import std.Result;
import std.ThreadSafe;
import std.concurrent.Progress;
import std.datasource.DSErr;

/**
 * A repository of content-addressed nodes in pack files, with named heads, tags and tag lists.
 * Folder layout: "packs" (pack files named by their hash, fanned out by the first two hex
 * digits), "heads", "tags", "taglists", "index" (the master index: node hash to pack file) and
 * "packs.log". With repository pooling, opening a folder twice hands out the same instance,
 * which closes when each opener has closed it.
 */
public final class Wiz implements Destroyable, ThreadSafe {
    private static final Map<File, Wiz> OPEN = new HashMap<>();

    private final Options options;
    private final File folder;
    private final MasterIndex index;
    private final OpenPackFileCache packs;
    private final WizReader reader = new WizReader();
    private int openCount = 1;
    private boolean closed;

    private Wiz(Options options, File folder) throws IOException {
        this.options = options;
        this.folder = folder;
        for (String dir : new String[]{"packs", "heads", "tags", "taglists"}) {
            Files.mkdirs(new File(folder, dir));
        }
        options.setPackLogger(options.getPackLoggerFactory().createLogger(new File(folder, "packs.log")));
        index = MasterIndex.open(options, new File(folder, "index"), getPacksFolder());
        packs = new OpenPackFileCache(folder, options);
    }

    public static Wiz createOrOpen(Options options, File folder) throws IOException {
        File key = folder.getAbsoluteFile();
        synchronized (OPEN) {
            Wiz wiz = OPEN.get(key);
            if (wiz != null && options.isRepositoryPooling()) {
                wiz.openCount++;
                return wiz;
            }
            wiz = new Wiz(options, key);
            if (options.isRepositoryPooling()) {
                OPEN.put(key, wiz);
            }
            return wiz;
        }
    }

    /**
     * Closes the pooled repository of the folder, however often it was opened.
     */
    public static void forceClose(File folder) throws IOException {
        Wiz wiz;
        synchronized (OPEN) {
            wiz = OPEN.get(folder.getAbsoluteFile());
            if (wiz != null) {
                wiz.openCount = 1;
            }
        }
        if (wiz != null) {
            wiz.close();
        }
    }

    public Options getOptions() {
        return options;
    }

    public File getFolder() {
        return folder;
    }

    private File getPacksFolder() {
        return new File(folder, "packs");
    }

    public WizReader getReader() {
        return reader;
    }

    /**
     * Makes the nodes of newly placed pack files readable.
     */
    public void notifyChanges(List<File> packFiles) throws IOException {
        synchronized (index) {
            for (File file : packFiles) {
                MasterIndex.FPack pack = MasterIndex.FPack.create(folder, file);
                index.startModification();
                try {
                    for (NodeIndex.IndexEntry entry : NodeIndex.read(options, file)) {
                        if (!entry.isDeleted()) {
                            index.put(pack, entry, false);
                        }
                    }
                } finally {
                    index.stopModification();
                }
            }
        }
    }

    /**
     * Rewrites the pack files as the strategy says and indexes the result anew.
     */
    public void repack(Repack repack) throws IOException {
        synchronized (index) {
            packs.lockWrite();
            try {
                packs.evict();
                repack.apply(options, getPacksFolder(), null);
                index.rebuild(getPacksFolder());
            } finally {
                packs.unlockWrite();
            }
        }
    }

    /**
     * Truncates the repository to what its heads, tags and commits still reach, rewritten into one
     * pack file; the progress of the rewrite goes to the given listener.
     */
    public void truncpack(Progress<Float> progress) throws IOException {
        synchronized (index) {
            packs.lockWrite();
            try {
                packs.evict();
                Repack.gcPackReachable().apply(options, getPacksFolder(), progress);
                index.rebuild(getPacksFolder());
            } finally {
                packs.unlockWrite();
            }
        }
    }

    /**
     * The bytes that the pack files take on disk.
     */
    public long getSize() {
        long size = 0;
        for (WizPackFile file : getPackFiles()) {
            size += file.getSize();
        }
        return size;
    }

    public List<WizPackFile> getPackFiles() {
        List<WizPackFile> res = new ArrayList<>();
        for (File file : Files.listRecursive(getPacksFolder())) {
            if (file.isFile() && !file.getName().startsWith(".")) {
                res.add(new WizPackFile(file.getParentFile().getName() + file.getName(), file.length()));
            }
        }
        return res;
    }

    public List<String> getHeads() throws IOException {
        return Head.getHeads(new File(folder, "heads"));
    }

    /**
     * @return null if there is no such head
     */
    public Head getHead(String name) throws IOException {
        return Head.read(new File(folder, "heads"), name);
    }

    public void setHead(String name, Hash commit) throws IOException {
        new Head(name, commit).write(options, new File(folder, "heads"));
        options.getPackLogger().setHead(name, commit);
    }

    public List<String> getTags() throws IOException {
        return Tag.getTags(new File(folder, "tags"));
    }

    /**
     * @return null if there is no such tag
     */
    public Tag getTag(String name) throws IOException {
        return Tag.read(new File(folder, "tags"), name);
    }

    public void setTag(String name, Hash commit, String message) throws IOException {
        new Tag(name, commit, message).write(new File(folder, "tags"));
    }

    public Tag removeTag(String name) throws IOException {
        return Tag.remove(new File(folder, "tags"), name);
    }

    public List<String> getTagLists() throws IOException {
        return TagList.getTagLists(new File(folder, "taglists"));
    }

    public TagList getTagList(String name) throws IOException {
        return TagList.read(new File(folder, "taglists"), name);
    }

    public void setTagList(String name, List<Tag> tags, String message) throws IOException {
        new TagList(name, message, tags).write(new File(folder, "taglists"));
    }

    /**
     * The commits of a head, newest first, along the first parents.
     */
    public List<CommitEntry> getCommits(String head) throws IOException {
        List<CommitEntry> res = new ArrayList<>();
        Head h = getHead(head);
        Hash next = h == null ? null : h.getCommit();
        while (next != null) {
            NodeCommit.Commit commit = reader.getCommit(next);
            if (commit == null) {
                break;
            }
            res.add(new CommitEntry(next, commit));
            next = commit.getParents().isEmpty() ? null : commit.getParents().get(0);
        }
        return res;
    }

    /**
     * Fetches the remote's pack files that this repository lacks and compares the local head of
     * the branch "master" with the remote's; a remote without a meta yet (never pushed to) has no
     * status. Reading takes no lock, so forceLock does not matter.
     */
    public List<RemoteStatus> getRemoteStatus(CMPRemotePackRepository remote, boolean forceLock) throws PullException, LockException {
        Result<NodeWizMeta.WizMeta, DSErr> meta = remote.readMeta(options, "master");
        if (meta.hasErr() && meta.getErr().getType() == DSErr.DSErrType.ResourceNotFound) {
            return Collections.emptyList();
        }
        return Collections.singletonList(fetch("master", remote, null));
    }

    /**
     * Fetches the remote and moves the local head of the branch to the remote head when the
     * local side has no commit the remote lacks. When both sides have commits of their own, the
     * strategy decides; {@link MergeStrategy#AUTO_MERGE_OVERWRITE} makes a commit on both heads
     * with the local state, which the next push sends. A pull only reads the remote, so forceLock
     * does not matter.
     */
    public RemoteStatus pull(String branch, CMPRemotePackRepository remote, MergeStrategy strategy, boolean forceLock, Progress<Float> progress) throws PullException, LockException {
        RemoteStatus status = fetch(branch, remote, progress);
        if (status.getBehind().isEmpty()) {
            return status;
        }
        try {
            if (status.getAhead().isEmpty()) {
                setHead(branch, status.getRemoteCommits().get(0));
            } else {
                setHead(branch, writeMergeCommit(status.getLocalHead(), status.getRemoteCommits().get(0)));
            }
        } catch (IOException e) {
            throw new PullException("failed to move head " + branch, e);
        }
        return status;
    }

    /**
     * Writes a commit on both heads that keeps the local trees (the local state overwrites the
     * remote one) into a new pack file.
     */
    private Hash writeMergeCommit(CommitEntry local, Hash remote) throws IOException {
        File part = new File(getPacksFolder(), ".merge.part");
        PackFileWriter writer = PackFileWriter.create(options, part);
        NodeCommit commit;
        Hash packHash;
        try {
            commit = writer.writeCommit(NodeCommit.Commit.create(System.currentTimeMillis(), Arrays.asList(local.getHash(), remote)
                    , local.getCommit().getTree(), local.getCommit().getRelationalTree(), "merge"));
            packHash = writer.getCurrentHash();
        } finally {
            writer.close();
        }
        String name = Base16.encode(packHash);
        File pack = new File(new File(getPacksFolder(), name.substring(0, 2)), name.substring(2));
        Files.mkdirs(pack.getParentFile());
        if (!part.renameTo(pack)) {
            throw new IOException("cannot move " + part + " to " + pack);
        }
        options.getPackLogger().addPack(packHash, pack.length());
        notifyChanges(Collections.singletonList(pack));
        return commit.getHash();
    }

    /**
     * Uploads the pack files the remote lacks, then the heads, tags and tag lists as the remote
     * meta of the branch, so the remote head becomes the local one.
     */
    public void push(String branch, CMPRemotePackRepository remote, boolean forceLock, MergeStrategy strategy, Progress<Float> progress) throws PushException, LockException {
        remote.checkLock(forceLock);
        Result<List<WizPackFile>, DSErr> remotePacks = remote.listPacks();
        if (remotePacks.hasErr()) {
            throw new PushException("failed to list the remote pack files", remotePacks.getErr().asException());
        }
        List<WizPackFile> toUpload = new ArrayList<>(getPackFiles());
        toUpload.removeAll(remotePacks.get());
        long total = 0;
        for (WizPackFile pack : toUpload) {
            total += pack.getSize();
        }
        long done = 0;
        for (WizPackFile pack : toUpload) {
            if (progress != null && progress.isInterrupted()) {
                throw new PushException("push interrupted");
            }
            Result<?, DSErr> upload = remote.uploadPack(pack, getPackFile(pack));
            if (upload.hasErr()) {
                throw new PushException("failed to upload pack file " + pack, upload.getErr().asException());
            }
            done += pack.getSize();
            if (progress != null) {
                progress.publishProgress(total == 0 ? 1f : done / (float) total);
            }
        }
        try {
            Result<?, DSErr> meta = remote.writeMeta(branch, NodeWizMeta.WizMeta.create(this));
            if (meta.hasErr()) {
                throw new PushException("failed to write the remote meta of " + branch, meta.getErr().asException());
            }
        } catch (IOException e) {
            throw new PushException("failed to write the remote meta of " + branch, e);
        }
        if (progress != null) {
            progress.publishProgress(1f);
        }
    }

    private RemoteStatus fetch(String branch, CMPRemotePackRepository remote, Progress<Float> progress) throws PullException {
        Result<NodeWizMeta.WizMeta, DSErr> meta = remote.readMeta(options, branch);
        if (meta.hasErr()) {
            throw new PullException("failed to read the remote meta of " + branch, meta.getErr().asException());
        }
        Result<List<WizPackFile>, DSErr> remotePacks = remote.listPacks();
        if (remotePacks.hasErr()) {
            throw new PullException("failed to list the remote pack files", remotePacks.getErr().asException());
        }
        List<WizPackFile> missing = new ArrayList<>(remotePacks.get());
        missing.removeAll(getPackFiles());
        long total = 0;
        for (WizPackFile pack : missing) {
            total += pack.getSize();
        }
        try {
            long done = 0;
            List<File> fetched = new ArrayList<>();
            for (WizPackFile pack : missing) {
                if (progress != null && progress.isInterrupted()) {
                    throw new PullException("pull interrupted");
                }
                File dst = getPackFile(pack);
                Files.mkdirs(dst.getParentFile());
                // a partly downloaded file stays hidden from getPackFiles until it is complete
                File part = new File(dst.getParentFile(), "." + dst.getName() + ".part");
                Result<?, DSErr> download = remote.downloadPack(pack, part);
                if (download.hasErr() || !part.renameTo(dst)) {
                    part.delete();
                    throw new PullException("failed to download pack file " + pack, download.hasErr() ? download.getErr().asException() : null);
                }
                fetched.add(dst);
                done += pack.getSize();
                if (progress != null) {
                    progress.publishProgress(total == 0 ? 1f : done / (float) total);
                }
            }
            notifyChanges(fetched);

            Hash remoteHead = null;
            for (Head head : meta.get().getHeads()) {
                if (head.getName().equals(branch)) {
                    remoteHead = head.getCommit();
                }
            }
            Head local = getHead(branch);
            CommitEntry localHead = local == null ? null : new CommitEntry(local.getCommit(), reader.getCommit(local.getCommit()));
            Set<Hash> localCommits = getAncestors(local == null ? null : local.getCommit());
            Set<Hash> remoteCommits = getAncestors(remoteHead);
            List<Hash> ahead = new ArrayList<>(localCommits);
            ahead.removeAll(remoteCommits);
            List<Hash> behind = new ArrayList<>(remoteCommits);
            behind.removeAll(localCommits);
            return new RemoteStatus(branch, localHead, new ArrayList<>(remoteCommits), meta.get(), ahead, behind, remotePacks.get(), getPackFiles());
        } catch (PullException e) {
            throw e;
        } catch (IOException e) {
            throw new PullException("failed to fetch " + branch, e);
        }
    }

    /**
     * The commit and all commits it descends from, the commit first; a commit whose node is
     * missing is listed without its parents.
     */
    private Set<Hash> getAncestors(Hash commit) throws IOException {
        Set<Hash> res = new LinkedHashSet<>();
        Deque<Hash> open = new ArrayDeque<>();
        if (commit != null) {
            open.add(commit);
        }
        while (!open.isEmpty()) {
            Hash next = open.poll();
            if (res.add(next)) {
                NodeCommit.Commit c = reader.getCommit(next);
                if (c != null) {
                    open.addAll(c.getParents());
                }
            }
        }
        return res;
    }

    private File getPackFile(WizPackFile pack) {
        return new File(new File(getPacksFolder(), pack.getId().substring(0, 2)), pack.getId().substring(2));
    }

    public void close() {
        synchronized (OPEN) {
            if (closed || --openCount > 0) {
                return;
            }
            closed = true;
            if (OPEN.get(folder) == this) {
                OPEN.remove(folder);
            }
        }
        packs.evict();
        index.destroy();
        options.getPackLogger().close();
    }

    @Override
    public void destroy() {
        close();
    }

    /**
     * A commit and its hash.
     */
    public static final class CommitEntry {
        private final Hash hash;
        private final NodeCommit.Commit commit;

        CommitEntry(Hash hash, NodeCommit.Commit commit) {
            this.hash = hash;
            this.commit = commit;
        }

        public Hash getHash() {
            return hash;
        }

        public NodeCommit.Commit getCommit() {
            return commit;
        }
    }

    /**
     * Reads the committed nodes through the master index.
     */
    public final class WizReader implements NodeReader, ThreadSafe {
        private MasterIndex.FPackEntry find(Hash key) throws IOException {
            MasterIndex.FPackEntry entry = index.get(key);
            return entry == null || entry.getEntry().isDeleted() ? null : entry;
        }

        @Override
        public NodeType getType(Hash key) throws IOException {
            MasterIndex.FPackEntry entry = find(key);
            return entry == null ? null : entry.getEntry().getType();
        }

        @Override
        public Node readNode(Hash key) throws IOException {
            MasterIndex.FPackEntry entry = find(key);
            return entry == null ? null : packs.readFromPackFile(entry.getPack().getName(), key);
        }

        @Override
        public StatNode readStat(Hash key, StatNode dst) throws IOException {
            MasterIndex.FPackEntry entry = find(key);
            return entry == null ? null : packs.readFromPackFile(entry.getPack().getName(), key, dst);
        }

        @Override
        public RawNode readRaw(Hash key, RawNode dst) throws IOException {
            MasterIndex.FPackEntry entry = find(key);
            return entry == null ? null : packs.readFromPackFile(entry.getPack().getName(), key, dst);
        }

        /**
         * @return null if no commit has that hash
         */
        public NodeCommit.Commit getCommit(Hash hash) throws IOException {
            Node node = readNode(hash);
            return node instanceof NodeCommit ? ((NodeCommit) node).getCommit() : null;
        }

        /**
         * @return the size of the blob's stream, null if there is no such blob
         */
        public Long getBlobSize(Hash hash) throws IOException {
            Node node = readNode(hash);
            return node instanceof NodeBlob ? ((NodeBlob) node).getStreamSize() : null;
        }

        public <R> BlobWriter.StreamInfo<R> readStream(Hash hash, ExceptionalFunction<R, InputStream, IOException> f) throws IOException, NodeNotFoundException, ChecksumMismatchException, WrongNodeTypeException {
            return new BlobReader(options, this).readStream(hash, f);
        }
    }
}
