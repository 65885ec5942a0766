package com.brilaro.wiz.remote;

import com.brilaro.wiz.Hash;
import com.brilaro.wiz.Wiz;
import com.brilaro.wiz.node.NodeWizMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of one branch of a local repository against its remote: the local head, the commits
 * of the remote head, the remote's heads and tags, the commits only the local side has (ahead),
 * those only the remote has (behind), and the pack files on the remote.
 */
public final class RemoteStatus {
    private final String branch;
    private final Wiz.CommitEntry localHead;
    private final List<Hash> remoteCommits;
    private final NodeWizMeta.WizMeta remoteWizMeta;
    private final List<Hash> ahead;
    private final List<Hash> behind;
    private final List<WizPackFile> packsRemote;
    private final List<WizPackFile> packsLocal;

    public RemoteStatus(String branch, Wiz.CommitEntry localHead, List<Hash> remoteCommits, NodeWizMeta.WizMeta remoteWizMeta
            , List<Hash> ahead, List<Hash> behind, List<WizPackFile> packsRemote) {
        this(branch, localHead, remoteCommits, remoteWizMeta, ahead, behind, packsRemote, new ArrayList<>());
    }

    public RemoteStatus(String branch, Wiz.CommitEntry localHead, List<Hash> remoteCommits, NodeWizMeta.WizMeta remoteWizMeta
            , List<Hash> ahead, List<Hash> behind, List<WizPackFile> packsRemote, List<WizPackFile> packsLocal) {
        this.branch = branch;
        this.localHead = localHead;
        this.remoteCommits = remoteCommits;
        this.remoteWizMeta = remoteWizMeta;
        this.ahead = ahead;
        this.behind = behind;
        this.packsRemote = packsRemote;
        this.packsLocal = packsLocal;
    }

    public String getBranch() {
        return branch;
    }

    /**
     * @return null if the branch has no local commit
     */
    public Wiz.CommitEntry getLocalHead() {
        return localHead;
    }

    public List<Hash> getRemoteCommits() {
        return remoteCommits;
    }

    /**
     * @return null if the remote has no meta yet
     */
    public NodeWizMeta.WizMeta getRemoteWizMeta() {
        return remoteWizMeta;
    }

    public List<Hash> getAhead() {
        return ahead;
    }

    public List<Hash> getBehind() {
        return behind;
    }

    public List<WizPackFile> getPacksRemote() {
        return packsRemote;
    }

    public List<WizPackFile> getPacksLocal() {
        return packsLocal;
    }
}
