/*
 * Parses one entry of a remote node tree from JSON into its id, kind, name, version, timestamps,
 * parent id and a Path built from ancestor ids. A static root id is shared by all instances.
 * Parsing a node flagged isRoot stores that id, and later parses compare parent ids against it. A
 * child is only given the empty parent id if the root was parsed before it.
 */
package de.brilaro.acd;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import std.datasource.abstractions.dao.Path;

public class Node {
	/**
	 * Static and shared by every Node and session. Each node parsed with isRoot true overwrites
	 * it.
	 */
	private static String ROOT_NODE_ID = ""; // set when the root node is parsed

	public enum NodeKind {
		FOLDER("FOLDER"), FILE("FILE"), OTHER("");
		private static final NodeKind VALUES[] = values();
		private final String mId;

		private NodeKind(String id) {
			mId = id;
		}

		/**
		 * Linear search over the cached values. Any id that is not listed yields OTHER rather than
		 * an error.
		 */
		public static NodeKind fromId(String id) {
			for (NodeKind k : VALUES) {
				if (k.mId.equals(id)) {
					return k;
				}
			}
			return OTHER;
		}
	}

	private final Session mSession;
	private final String mId;
	private final NodeKind mKind;
	private final String mName;
	private final int mVersion;
	private final long mCreatedAt;
	private final long mLastModifiedAt;
	private final String mParentId;
	private final Path mPath;

	public Node(Session session, JSONObject json) {
		mSession = session;
		mId = json.getString("id");
		mKind = NodeKind.fromId(json.getString("kind"));
		mName = json.optString("name");
		mVersion = json.getInt("version");
		// Dates are parsed by the session and kept as epoch milliseconds.
		mCreatedAt = getSession().parseDate(json.getString("createdDate")).getTime();
		mLastModifiedAt = getSession().parseDate(json.getString("modifiedDate")).getTime();
		boolean isRoot = json.optBoolean("isRoot", false);
		if (isRoot) {
			ROOT_NODE_ID = mId;
		}

		String p = null;
		JSONArray parents = json.optJSONArray("parents");
		if (parents != null && parents.length() > 0) {
			// The last entry of the parents array is the parent id. Example: parents [r, a, b] for
			// id x gives parent b and path a/b/x.
			p = parents.getString(parents.length() - 1);

			if (p.equals(ROOT_NODE_ID)) { // the root parent is represented by an empty id
				p = "";
			}

			List<String> pathList = new ArrayList<>(8);

			// Index 0 is skipped, so for parents [r] the path is just [x].
			for (int i = 1; i < parents.length(); ++i) { // omit root part of the growing path
				pathList.add(parents.getString(i));
			}
			pathList.add(mId);
			mPath = Path.create(pathList.toArray(new String[pathList.size()]));
		} else {
			// A node without parents gets the root path and a null parent id.
			mPath = Path.getRoot();
		}
		mParentId = p;
	}

	public Path getPath() {
		return mPath;
	}

	public int getVersion() {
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

	public long getLastModifiedAt() {
		return mLastModifiedAt;
	}

	public String getParentId() {
		return mParentId;
	}

	@Override
	public String toString() {
		return "Node{" + "mId='" + mId + '\'' + ", mKind=" + mKind + ", mName='" + mName + '\'' + ", version='"
				+ mVersion + "'" + '}';
	}
}
