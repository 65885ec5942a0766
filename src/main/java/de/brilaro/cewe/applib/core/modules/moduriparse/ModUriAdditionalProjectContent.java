/*
 * Parses the JSON of an editor link's project content once, in the constructor, into final fields:
 * the style and an array of pages, each built from its own JSON object by the nested Page class.
 * Malformed JSON throws JSONException out of the constructor.
 */
package de.brilaro.cewe.applib.core.modules.moduriparse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The project content that an editor link carries as JSON in its "content" parameter: the design
 * style, and per page a template, a background, texts and images, e.g.
 * {"style":"488-CAL11-SF","pages":[{"template":"t1","background":"b1","texts":["Hi"],"images":["uri"]}]}.
 * Missing members are null.
 */
public class ModUriAdditionalProjectContent {
	private final String mStyle;
	private final Page[] mPages;

	public ModUriAdditionalProjectContent(String json) throws JSONException {
		final JSONObject o = new JSONObject(json);
		mStyle = o.optString("style", null);
		final JSONArray pages = o.optJSONArray("pages");
		// A missing "pages" member leaves the pages null, not an empty array, so callers must
		// check for null.
		if (pages == null) {
			mPages = null;
		} else {
			mPages = new Page[pages.length()];
			for (int i = 0; i < mPages.length; i++) {
				// getJSONObject throws when an entry is not an object, so one bad page fails the
				// whole content.
				mPages[i] = new Page(pages.getJSONObject(i));
			}
		}
	}

	public String getStyle() {
		return mStyle;
	}

	public Page[] getPages() {
		return mPages;
	}

	public static class Page {
		private final String mTemplate;
		private final String mBackground;
		private final String[] mTexts;
		private final String[] mImages;

		Page(JSONObject o) throws JSONException {
			mTemplate = o.optString("template", null);
			mBackground = o.optString("background", null);
			mTexts = strings(o.optJSONArray("texts"));
			mImages = strings(o.optJSONArray("images"));
		}

		/**
		 * Null for a missing array keeps it apart from an empty one, e.g. "texts":[] gives a
		 * zero-length array.
		 */
		private static String[] strings(JSONArray a) throws JSONException {
			if (a == null) {
				return null;
			}
			final String[] out = new String[a.length()];
			for (int i = 0; i < out.length; i++) {
				out[i] = a.getString(i);
			}
			return out;
		}

		public String getTemplate() {
			return mTemplate;
		}

		public String getBackground() {
			return mBackground;
		}

		public String[] getTexts() {
			return mTexts;
		}

		public String[] getImages() {
			return mImages;
		}
	}
}
