package de.brilaro.ds.onlineassets;

import java.util.Locale;

import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;

/**
 * A transaction of the online-assets data source, bound to its client. Its abstractions (reading
 * design previews by id, thumbnails, queries) are not written yet: each lookup answers
 * AbstractionNotAvailable. The orientation of a design style's previews is the key of the preview
 * lists a style meta writes and reads back.
 */
public class DataSourceOnlineAssetsTransaction implements DataSourceTransaction {
	public enum PreviewOrientation {
		LANDSCAPE, PORTRAIT, SQUARE;

		/** The orientation that {@link #toString()} wrote. */
		public static PreviewOrientation fromString(String s) {
			return valueOf(s.toUpperCase(Locale.ROOT));
		}
	}

	private final DataSourceOnlineAssets dataSource;
	private final CWClient client;

	public DataSourceOnlineAssetsTransaction(DataSourceOnlineAssets dataSource, CWClient client) {
		this.dataSource = dataSource;
		this.client = client;
	}

	/**
	 * The type of design elements the service offers for a product: design styles (V2) for photo
	 * books, templates for all else (as the design service's client asks for them).
	 */
	public static String getTypeForProductType(String productType) {
		return productType != null && productType.startsWith("ALB") ? "style_v2" : "template";
	}

	@Override
	public <T> Result<T, DSErr> getAbstraction(Class<T> abstraction) {
		return Result.err(DSErr.invalidAbstraction(abstraction));
	}
}
