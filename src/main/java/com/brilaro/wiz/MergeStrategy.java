package com.brilaro.wiz;

/**
 * How {@link Wiz#pull} and {@link Wiz#push} join a local and a remote head that have diverged.
 */
public enum MergeStrategy {
    /**
     * Diverged heads are joined by a commit on both that keeps the local state.
     */
    AUTO_MERGE_OVERWRITE
}
