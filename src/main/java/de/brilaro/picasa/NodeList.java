/*
 * Presents a paged, lazily filled list of nodes for one feed. The first page is built from the
 * entries passed at construction. get maps an index to a page and, when that slot is empty,
 * fetches a 50-entry window through the session, using the folder id as the query, and caches it
 * in mPages. NodePage turns a JSON entry array into File and Folder nodes filtered by kind, or
 * resolves each reference-only entry with its own session request. toJson and fromJson persist the
 * list together with the pages loaded so far.
 */
package de.brilaro.picasa;

import static std.Result.err;
import static std.Result.ok;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.log.Log;
import de.brilaro.picasa.Node.NodeKind;

import java.util.ArrayList;
import java.util.List;

import std.Function;
import std.Result;

public class NodeList {

    private static class NodePage {
        private final List<Node> mNodes;
        /**
         * Set to the page's 1-based start index plus 50: a page starting at 101 stores 151.
         */
        private final int mNextId;
        private final NodeKind mNodeKind;

        private NodePage(List<Node> nodes, int nextId, NodeKind nodeKind) {
            mNodes = nodes;
            mNextId = nextId;
            mNodeKind = nodeKind;
        }

        NodeKind getNodeKind() {
            return mNodeKind;
        }

        static Result<NodePage, PicasaErr> create(NodeList parent, JSONArray shots, Session session, NodeKind nodeKind, int pageIndex) {
            // FIMXE: assumes that the number of requested pages == 50, but this maybe buggy if the mCount is lower than 50
            // or there are no more photos, but the parents mCount is higher than the pages actual mCount.
            List<Node> nodes = new ArrayList<>();
            if (shots == null) {
                // With no entries the page is empty, but it still records its next id.
                return ok(new NodePage(nodes, pageIndex + 50, nodeKind));
            }
            for (int i = 0; i < shots.length(); i++) {
                JSONObject x = shots.getJSONObject(i);
                // An entry is built locally when it has an "entry" key or its id text contains
                // "photoid" or "albumid". Otherwise it is treated as a reference and resolved with
                // a separate session request.
                if (x.has("entry") || x.getJSONObject("id").getString("$t").contains("photoid") || x.getJSONObject("id").getString("$t").contains("albumid")) {
                    NodeKind shotKind = NodeKind.fromId(x.getJSONArray("category").getJSONObject(0).getString("term"));
                    // Only PHOTO and ALBUM entries are kept, and a null nodeKind keeps both; ROOT
                    // and OTHER entries are dropped.
                    switch (shotKind) {
                        case PHOTO:
                            if (nodeKind == null || nodeKind == NodeKind.PHOTO) {
                                nodes.add(new File(parent.mSession, x, null));
                            }
                            break;
                        case ALBUM:
                            if (nodeKind == null || nodeKind == NodeKind.ALBUM) {
                                nodes.add(new Folder(parent.mSession, x, null));
                            }
                            break;
                    }


                } else {
                    Result<Node, PicasaErr> res = session.getNode(x.getJSONArray("link").getJSONObject(0).getString("href"), nodeKind, pageIndex, 50);
                    if (!res.isOk()) {
                        // The first failed lookup aborts the whole page, and the nodes collected
                        // so far are discarded.
                        return Result.err(res.getErr());
                    } else {
                        nodes.add(res.get());
                    }
                }
            }
            return ok(new NodePage(nodes, pageIndex + 50, nodeKind));
        }

        List<Node> getNodes() {
            return mNodes;
        }

        public JSONObject toJson() {

            JSONObject root = new JSONObject();
            root.put("nextId", mNextId);
            if (mNodeKind != null) {
                root.put("nodeKind", mNodeKind.getId());
            }
            if (mNodes != null) {
                JSONArray jsonArray = new JSONArray();
                root.put("nodes", jsonArray);
                for (Node n:mNodes) {
                    jsonArray.put(n.toJson());
                }
            }
            return root;
        }


        static NodePage fromJson(Session session, JSONObject jsonObject) {
            int nextId = jsonObject.getInt("nextId");
            NodeKind nodeKind = null;
            if (jsonObject.has("nodeKind")) {
                nodeKind = NodeKind.fromId(jsonObject.getString("nodeKind"));
            }
            List<Node> nodes = null;
            if (jsonObject.has("nodes")) {
                JSONArray src = jsonObject.getJSONArray("nodes");
                nodes = new ArrayList<>(src.length());
                for (int i = 0,n = src.length();i<n;i++) {
                    Node node = Node.fromJson(session, src.getJSONObject(i));
                    // Nodes that fail to deserialize are logged and skipped, so a restored page
                    // can be shorter than the stored one.
                    if (node == null) {
                        Log.e(NodeList.class, "Failed to de-serialize node: " + src.getJSONObject(i));
                    } else {
                        nodes.add(node);
                    }
                }
            }
            return new NodePage(nodes, nextId, nodeKind);
        }
    }

    private final Session mSession;
    private final int mCount;
    private final NodePage[] mPages;
    private final int mPageSize;
    private final String mFolderId;


    /**
     * Used by fromJson to restore a list from its stored pages without any request.
     */
    protected NodeList(Session session, int count, NodePage[] pages, int pageSize, String folderId) {
        mSession = session;
        mCount = count;
        mPages = pages;
        mPageSize = pageSize;
        mFolderId = folderId;
    }


    private NodeList(Session session, JSONArray photoEntries, int count, NodeKind nodeKind, String folderId) {
        mSession = session;
        mCount = count;
        mFolderId = folderId;

        Result<NodePage, PicasaErr> page = NodePage.create(this, photoEntries, session, nodeKind, 1);
        if (page.isOk() && page.get().getNodes().size() > 0 && count == -1) {
            // In a hybrid list (count -1) this gives one slot whenever the first page has nodes:
            // 30 nodes give ceil(1/30) = 1.
            mPages = new NodePage[(int) Math.ceil(1.0f / page.get().getNodes().size())];
        } else if (page.isOk() && page.get().getNodes().size() > 0) {
            // Example: count 120 with a 50-node first page gives ceil(2.4) = 3 slots.
            mPages = new NodePage[(int) Math.ceil(count / (float) page.get().getNodes().size())];
        } else {
            mPages = new NodePage[1];
        }
        // The page size is the real size of the first page, or 0 when it failed; get divides by
        // this value.
        mPageSize = page.isOk() ? page.get().getNodes().size() : 0;
        if (mPages.length > 0) {
            if (page.isOk()) {
                // Slot 0 stays null when creating the first page failed.
                mPages[0] = page.get();
            }
        }

    }

    @SuppressWarnings("unchecked")
    public static Result<NodeList, PicasaErr> create(Session session, JSONArray photoEntries, int count, String mFeedUri) {
        return create(session, photoEntries, count,null, mFeedUri);
    }

    //hybrid NodeList (mCount = -1) the first page consits of album and photo nodes.
    @SuppressWarnings("unchecked")
    public static Result<NodeList, PicasaErr> create(Session session, JSONArray photoEntries, int count, NodeKind nodeKind, String mFeedUri) {
        // Always returns ok; a failed first page shows up only as an empty slot 0 and a page size
        // of 0.
        return Result.ok(new NodeList(session, photoEntries, count, nodeKind, mFeedUri));
    }


    public int getSize() {
        // Hybrid lists, and lists whose first page is empty or failed, report the first page's
        // size instead of count.
        if (mCount == -1 || mPageSize <= 0) {
            return mPageSize;
        }
        return mCount;
    }

    public Result<Node, PicasaErr> get(int index) {
        // With page size 50, index 123 gives page 2 and position 23.
        int pageId = index / mPageSize;
        int subId = index % mPageSize;
        Result<NodePage, PicasaErr> result = getPage(pageId);

        if (result.isOk()) {
            // A page shorter than the position gives ResourceNotFound.
            if (result.get().getNodes().size() > subId) {
                return ok(result.get().getNodes().get(subId));
            } else {
                return err(new PicasaErr(PicasaErrorType.ResourceNotFound));
            }
        } else {
            return err(result.getErr());
        }
    }

    private Result<NodePage, PicasaErr> getPage(int index) {
        int size = 50;
        final NodePage page = mPages[index];
        if (page == null) {
            int start;
            // Slot 2 starts at 0-based index 100, so the request asks for 50 entries starting at
            // 101.
            start = index * 50;
            // missing pages take the node kind of the first page
            final NodePage firstPage = mPages[0];
            Result<Node, PicasaErr> apnodes = mSession.getNode(mFolderId, null,
                    start + 1, size);

            Result<NodePage, PicasaErr> result = apnodes.match(new Function<Result<NodePage, PicasaErr>, Node>() {
                @Override
                public Result<NodePage, PicasaErr> apply(Node t) {
                    // The fetched node is cast to Folder to read its entries; any other node type
                    // throws ClassCastException.
                    return NodePage.create(NodeList.this, ((Folder) t).getEntries(), mSession, firstPage.getNodeKind(), start + 1);
                }
            });

            // match returns false after caching the fetched page in its slot, and true on an
            // error, which is returned unchanged.
            if (result.match(new Function<Boolean, NodePage>() {
                @Override
                public Boolean apply(NodePage ts) {
                    mPages[index] = ts;
                    return false;
                }
            }, new Function<Boolean, PicasaErr>() {
                @Override
                public Boolean apply(PicasaErr tE) {
                    return true;
                }
            })) {//there has been an error
                return result;
            }


        }
        if (mPages[index] != null) {
            return ok(mPages[index]);
        }
        throw new InternalError("out of bound " + index);
    }

    public JSONObject toJson() {
        JSONObject root = new JSONObject();
        root.put("count", mCount);
        root.put("pageSize", mPageSize);
        root.put("folderId", mFolderId);
        JSONArray pagesRoot = new JSONArray();
        root.put("pages", pagesRoot);
        // Empty slots are skipped in "pages", so the array length is stored separately for
        // fromJson to rebuild the full array.
        root.put("num_pages", mPages.length);
        for (NodePage p:mPages) {
            if (p == null) {
                continue;
            }
            pagesRoot.put(p.toJson());
        }
        return root;
    }

    public static NodeList fromJson(Session session, JSONObject jsonObject) {
        int count = jsonObject.getInt("count");
        int pageSize = jsonObject.getInt("pageSize");
        String folderId = jsonObject.getString("folderId");
        JSONArray pages = jsonObject.getJSONArray("pages");
        NodePage[] nodePages = new NodePage[jsonObject.getInt("num_pages")];
        // Each stored page is placed in the slot given by its nextId.
        for (int i = 0;i<pages.length();i++) {
            NodePage p = NodePage.fromJson(session, pages.getJSONObject(i));
            // Example: nextId 51 (start 1) gives 50/50 - 1 = 0, and nextId 151 (start 101) gives
            // slot 2.
            nodePages[(p.mNextId - 1) / 50 - 1] = p;
        }
        return new NodeList(session, count, nodePages, pageSize, folderId);
    }

}
