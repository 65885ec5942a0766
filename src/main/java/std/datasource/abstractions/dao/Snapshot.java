package std.datasource.abstractions.dao;

/**
 * An immutable record of a snapshot's id, name, message, timestamp and kind, made only through
 * create. Values are stored as given, including null.
 */
public final class Snapshot {
    private final String mId;
    private final String mName;
    private final String mMessage;
    private final long mTimestamp;
    private final SnapshotKind mKind;

    private Snapshot(String id, String name, String message, long timestamp, SnapshotKind kind) {
        mId = id;
        mName = name;
        mMessage = message;
        mKind = kind;
        mTimestamp = timestamp;
    }

    public static Snapshot create(String id, String name, String message, long timestamp, SnapshotKind kind) {
        return new Snapshot(id, name, message, timestamp, kind);
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getMessage() {
        return mMessage;
    }

    public SnapshotKind getKind() {
        return mKind;
    }

    /**
     * Two kinds of snapshot, a transaction and a tag; the class only stores the kind and does not
     * act on it.
     */
    public enum SnapshotKind {
        Transaction,
        Tag
    }
}
