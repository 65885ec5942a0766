/*
 * Wraps one feed entry as a node. The constructor reads, once, the id (first link href), the kind
 * (from the category term), the name, a version and two timestamps. It keeps the raw entry and the
 * query URI so that toJson can store them and fromJson can rebuild the same class. fromJson
 * chooses Node, Folder or File from the stored simple class name.
 */
package de.brilaro.picasa;

import de.brilaro.core.json.JSONObject;

public class Node {

    public enum NodeKind {
        ROOT("user"),
        ALBUM("album"),
        PHOTO("photo"),
        OTHER("");           //if not supported, we do not use "null" because of nullability, we use "other" instead


        private final String mId;
        private static final NodeKind[] VALUES = NodeKind.values();

        NodeKind(String id) {
            mId = id;
        }

        public static NodeKind fromId(String id) {
            // Only the part after the last '#' counts: "...#album" gives "album" and so ALBUM. An
            // id with no '#' is compared whole, since lastIndexOf returns -1.
            id = id.substring(id.lastIndexOf('#') + 1);
            for (NodeKind k : VALUES) {
                if (k.mId.equals(id)) {
                    return k;
                }
            }
            // Any unmatched term maps to OTHER. A term ending in '#' reduces to "" and matches
            // OTHER's empty id in the loop.
            return OTHER;
        }

        String getId() {
            return mId;
        }

    }

    private final Session mSession;
    private final String mId;
    private final NodeKind mKind;
    private final String mName;
    private final long mCreatedAt;
    private final long mLastModifiedAt;
    private final String mQueryUri;
    private final JSONObject mJsonObject;
    private final long mVersion;


    public Node(Session session, JSONObject entry, String queryUri) {
        mSession = session;
        mQueryUri = queryUri;
        mJsonObject = entry;
        // The id is the href of the first "link" element; getJSONArray throws if the entry has no
        // link array.
        mId = entry.getJSONArray("link").getJSONObject(0).getString("href");
        mKind = NodeKind.fromId(entry.getJSONArray("category").getJSONObject(0).getString("term"));
        mName = entry.getJSONObject("title").getString("$t");
        //version can be a timestamp or 1

        if (entry.has("gphoto$timestamp")) {
            mVersion = entry.getJSONObject("gphoto$timestamp").getLong("$t");
        } else {
            mVersion = 1;
        }
        //but not necissarly present
        if (entry.has("published")) {
            // A missing "published" falls back to the current time, so two nodes built from the
            // same entry can differ in createdAt.
            mCreatedAt = getSession().parseDate(entry.getJSONObject("published").getString("$t")).getTime();
        } else {
            mCreatedAt = System.currentTimeMillis();
        }
        if (entry.has("updated")) {
            mLastModifiedAt = getSession().parseDate(entry.getJSONObject("updated").getString("$t")).getTime();
        } else {
            mLastModifiedAt = System.currentTimeMillis();
        }
    }

    public long getVersion() {
        return mVersion;
    }

    public Session getSession() {
        return mSession;
    }

    public String getId() {
        return mId;
    }


    public NodeKind getKind() {
        return mKind;
    }

    public String getName() {
        return mName;
    }

    public long getCreatedAt() {
        return mCreatedAt;
    }

    public long getLastModifiedAt() {
        return mLastModifiedAt;
    }


    @Override
    public String toString() {
        return "Node{" + "mId='" + mId + '\'' + ", mKind=" + mKind + ", mName='" + mName + '\'' + ", version='" + mVersion + '\'' + '}';
    }

    public String getQuery() {
        return mQueryUri;
    }

    /**
     * Produces {"$$Node": {"type", "query", "jsonObject"}}. The type is the runtime simple class
     * name, so Folder and File instances come back as their own class.
     */
    public JSONObject toJson() {
        JSONObject root = new JSONObject();
        JSONObject inner = new JSONObject();
        root.put("$$Node", inner);
        inner.put("type", getClass().getSimpleName());
        if (mQueryUri != null) {
            inner.put("query", mQueryUri);
        }
        if (mJsonObject != null) {
            inner.put("jsonObject", mJsonObject);
        }

        return root;
    }

    public static Node fromJson(Session session, JSONObject jsonObject) {
        JSONObject root = jsonObject.optJSONObject("$$Node");
        // Returns null when the wrapper is missing or the type is unknown, so callers must check
        // for null.
        if (root == null) {
            return null;
        }
        String type = root.getString("type");
        // toJson omits a null query; the null default here restores it.
        String query = root.optString("query", null);
        JSONObject obj = root.optJSONObject("jsonObject");
        if (type.equals(Node.class.getSimpleName())) {
            return new Node(session, obj, query);
        } else if (type.equals(Folder.class.getSimpleName())) {
            return new Folder(session, obj, query);
        } else if (type.equals(File.class.getSimpleName())) {
            return new File(session, obj, query);
        } else {
            return null;
        }
    }
}
