/*
 * Gives indexed, lazily paged access to a node listing. create fetches the first page with an
 * empty token. The number of pages comes from the total count divided by the first page's size.
 * Later pages are fetched on demand by following each cached page's nextToken. Only folder and
 * file entries become nodes. If a page comes back empty while entries are still expected, the
 * whole listing is reloaded from the start and the cache cleared, up to MAX_LISTING_RETRIES times.
 */
package de.brilaro.acd;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.log.Log;
import de.brilaro.httpclient.HTTPRequest;

import java.util.ArrayList;
import java.util.List;

import std.Function;
import std.Result;

public class NodeList {

	// how often the listing is reloaded from the start when a page unexpectedly comes back empty
	private static int MAX_LISTING_RETRIES = 3;

	static class NodePage {
		private final List<Node> mNodes;
		private final NodeList mParent;
		private final String mNext;

		private NodePage(NodeList parent, List<Node> nodes, String next) {
			mNodes = nodes;
			mParent = parent;
			mNext = next;
		}

		String getNextToken() {
			return mNext;
		}

		/**
		 * Entries of any other kind are dropped, so a page can hold fewer nodes than its data
		 * array. An absent nextToken is stored as null.
		 */
		static NodePage create(NodeList parent, JSONObject json) {
			List<Node> cdsToAdd = new ArrayList<>();
			json.getInt("count");
			JSONArray cds = json.getJSONArray("data");
			for (int i = 0; i < cds.length(); ++i) {
				JSONObject e = cds.getJSONObject(i);

				Node.NodeKind k = Node.NodeKind.fromId(e.getString("kind"));
				switch (k) {
				case FOLDER:
					cdsToAdd.add(new Folder(parent.mSession, e));
					break;
				case FILE:
					cdsToAdd.add(new File(parent.mSession, e));
					break;
				default:
					break;
				}
			}
			return new NodePage(parent, cdsToAdd, json.optString("nextToken", null));
		}

		List<Node> getNodes() {
			return mNodes;
		}
	}

	private final Session mSession;
	private final int mCount;
	private final NodePage[] mPages;
	private final int mPageSize;
	/**
	 * Maps a continuation token to a request; the empty token asks for the first page.
	 */
	private final Function<HTTPRequest, String> mPageCreator;

	private NodeList(Session session, JSONObject json, Function<HTTPRequest, String> pageCreator) {
		mSession = session;
		mCount = json.getInt("count");
		NodePage first = NodePage.create(this, json);
		// The float cast avoids integer division. Example: count 250 with a first page of 100
		// gives ceil(2.5) = 3 pages. Every page is assumed to be as large as the first.
		mPages = new NodePage[(int) Math.ceil((float) mCount / first.getNodes().size())];
		mPageSize = first.getNodes().size();
		mPageCreator = pageCreator;
		// When count is 0 there are no pages, and the first page is not stored.
		if (mPages.length > 0) {
			mPages[0] = first;
		}
	}

	public static Result<NodeList, ACDErr> create(Session session, Function<HTTPRequest, String> pageCreator) {
		return session.getService().handleJSON(pageCreator.apply("")).match(json -> Result.ok(new NodeList(session, json, pageCreator)));
	}

	public int getSize() {
		return mCount;
	}

	/**
	 * Example: idx 215 with page size 100 reads page 2 at offset 15, loading pages 1 and 2 first
	 * if needed.
	 */
	public Result<Node, ACDErr> get(int idx) {
		final int pidx = idx / mPageSize;
		final int poffset = idx % mPageSize;
		final Result<NodePage, ACDErr> p = getPage(pidx);

		Log.d(NodeList.class, "Getting node: idx (" + idx + "), pidx(" + pidx + "), poffset(" + poffset + ")");

		return p.match((NodePage page) -> Result.ok(page.getNodes().get(poffset)));
	}

	private Result<NodePage, ACDErr> getPage(int idx) {
		return getPage(idx, 0);
	}

	/**
	 * Synchronized on this list, so only one thread fills the cache at a time. Pages 1 through idx
	 * are fetched in order, because each token comes from the page before it. Pages already cached
	 * are skipped.
	 */
	@SuppressWarnings("unchecked")
	synchronized private Result<NodePage, ACDErr> getPage(int idx, int retryCounter) {
		NodePage retVal = mPages[idx];
		if (retVal != null) {
			return Result.ok(retVal);
		}

		for (int i = 1; i <= idx; ++i) {
			final int index = i;
			final NodePage p = mPages[i];
			final NodePage pm1 = mPages[i - 1];
			if (p != null) {
				continue;
			}

			String nextToken = pm1.getNextToken();
			if (nextToken == null) {
				throw new InternalError(
						"fix me: should have " + mCount + " which results in " + mPages.length + " pages but no page left at page " + i);
			}

			Result<JSONObject, ACDErr> jsonResult = mSession.getService().handleJSON(mPageCreator.apply(nextToken));

			Log.d(NodeList.class, "Getting JSON: " + jsonResult.get().toString());

			Result<NodeList.NodePage, ACDErr> pagem = jsonResult.match((JSONObject json) -> {
				return Result.ok(NodePage.create(this, json));
			});

			Result<NodePage, ACDErr> page = pagem.match(page2 -> {
				// An empty page counts as wrong only while more entries are expected. Example:
				// count 250, page size 100, idx 2 gives 200 < 250, so a reload is triggered.
				if (page2.getNodes().size() == 0 && mPageSize * idx < mCount) {
					if (retryCounter < MAX_LISTING_RETRIES) { // max 3 retries
						return mSession.getService().handleJSON(mPageCreator.apply("")).match((JSONObject json) -> {
							return Result.ok(NodePage.create(this, json));
						}).match((NodePage retryPage) -> {
							// The reloaded first page replaces the old one. Later pages are
							// dropped because their tokens belong to the old listing. The
							// recursive call then rebuilds up to idx with the counter raised by
							// one.
							mPages[0] = retryPage;

							// invalidate all cached items
							for (int j = 1; j < mPages.length; j++) {
								mPages[j] = null;
							}

							return getPage(idx, retryCounter + 1); // recursive call
						});
					} else {
						return Result.err(new ACDErr(ACDErrorType.Other, "Max retry count reached"));
					}
				}
				return pagem;
			});
			// The inner match yields false on success and true on error. An error stops the loop
			// and is returned to the caller as is.
			if (!page.match((nodePage) -> {
				// A page is only stored if the slot is still empty, since a reload inside the
				// recursive call may already have filled it.
				if (mPages[index] == null) {
					mPages[index] = nodePage;
				}
				return false;
			}, err -> true)) {
				Log.d(NodeList.class, "Getting page failed! (index = " + i + ")");
				return page;
			}

		}
		// Once the loop finishes without an error, every page up to idx has been filled.
		if (mPages[idx] != null) {
			return Result.ok(mPages[idx]);
		} else {
			throw new InternalError("out of bound " + idx);
		}
	}
}
