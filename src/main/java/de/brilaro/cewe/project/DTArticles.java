/*
 * Holds a project's article ids as an immutable value inside a data-transfer wrapper. CWArticles
 * keeps an ordered list of CWArticle, each of which holds one id string. It reads and writes that
 * list as a JSON array of id strings, under a key the caller chooses.
 */
package de.brilaro.cewe.project;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import std.Optional;
import std.datasource.abstractions.dao.Field;
import std.datasource.abstractions.dao.ImmutableDataTransfer;

/**
 * This Wrapper for the Resource: <articles></articles>, the article ids of a project (the primary
 * article first).
 */
public final class DTArticles extends ImmutableDataTransfer<DTArticles.CWArticles> implements Field<DTArticles.CWArticles> {

	public DTArticles(CWArticles value) {
		super(value);
	}

	@Override
	public DTArticles setValue(CWArticles value) {
		// Builds a new wrapper rather than changing this one, since the value is immutable.
		return new DTArticles(value);
	}

	/**
	 * The ordered, immutable list of articles of a project.
	 */
	public static final class CWArticles {
		private static final CWArticles EMPTY = new CWArticles(Collections.<CWArticle>emptyList());

		private final List<CWArticle> mArticles;

		private CWArticles(List<CWArticle> articles) {
			// Wraps without copying; this is safe because create and EMPTY pass lists that nothing
			// else keeps.
			mArticles = Collections.unmodifiableList(articles);
		}

		public static CWArticles create(String... ids) {
			List<CWArticle> articles = new ArrayList<>(ids.length);
			for (String id : ids) {
				articles.add(new CWArticle(id));
			}
			return new CWArticles(articles);
		}

		public static CWArticles empty() {
			return EMPTY;
		}

		public List<CWArticle> getArticles() {
			return mArticles;
		}

		/**
		 * Reads the array of article ids stored under the given key; none if the key is missing.
		 */
		public static Optional<CWArticles> read(String key, JSONObject src) {
			JSONArray array = src.optJSONArray(key);
			// Only a missing key gives none; an empty array gives a CWArticles with no articles,
			// which is a different instance from EMPTY.
			if (array == null) {
				return Optional.none();
			}
			String[] ids = new String[array.length()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = array.getString(i);
			}
			return Optional.some(create(ids));
		}

		public void write(String key, JSONObject dst) {
			JSONArray array = new JSONArray();
			for (CWArticle article : mArticles) {
				array.put(article.getId());
			}
			// Writes the ids in list order, so read with the same key gives back an equal value.
			dst.put(key, array);
		}

		@Override
		public boolean equals(Object o) {
			// Compares the ids in order, so ids "1","2" and "2","1" are not equal.
			return o instanceof CWArticles && mArticles.equals(((CWArticles) o).mArticles);
		}

		@Override
		public int hashCode() {
			return mArticles.hashCode();
		}

		@Override
		public String toString() {
			return mArticles.toString();
		}
	}

	/**
	 * One article of a project, given by its id.
	 */
	public static final class CWArticle {
		private final String mId;

		public CWArticle(String id) {
			mId = id;
		}

		public String getId() {
			return mId;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof CWArticle && mId.equals(((CWArticle) o).mId);
		}

		@Override
		public int hashCode() {
			return mId.hashCode();
		}

		@Override
		public String toString() {
			return mId;
		}
	}
}
