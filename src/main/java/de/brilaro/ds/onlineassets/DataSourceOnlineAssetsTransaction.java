package de.brilaro.ds.onlineassets;

/**
 * The online-assets transaction's types that its callers name: the orientation of a design
 * style's previews (the key of the preview lists a style meta writes and reads back).
 */
public class DataSourceOnlineAssetsTransaction {
	public enum PreviewOrientation {
		LANDSCAPE, PORTRAIT, SQUARE;

		/** The orientation that {@link #toString()} wrote. */
		public static PreviewOrientation fromString(String s) {
			return valueOf(s.toUpperCase(java.util.Locale.ROOT));
		}
	}
}
