package de.brilaro.ds.onlineassets;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;
import de.brilaro.httpclient.HTTPErr;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.HTTPResponse;
import de.brilaro.httpclient.URLBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import std.ExceptionalFunction;
import std.Function;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.DataSourceTransaction;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.DTCategory;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSImageThumbnails;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.abstractions.ds.DSRemote;
import std.datasource.cts.Capabilities;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterId;
import std.datasource.cts.queries.QueryByFilterIdChildren;

/**
 * A transaction of the online-assets data source, bound to its client. The designs of a category
 * for a product are the children of the id {@code onlineassets/<category>/<product>} (as the
 * design service lists them under {@code categories/<category>}); a design's id adds its design
 * element id ({@code x} for the category where it is not known: the design service's design element
 * names its category), and reading it (or a thumbnail of it) gives its preview. The orientation of a design
 * style's previews is the key of the preview lists a style meta writes and reads back.
 */
public class DataSourceOnlineAssetsTransaction implements DataSourceTransaction, DSQuery, DSIdRead, DSImageThumbnails, DSRemote {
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
		if (abstraction.isInstance(this)) {
			return Result.ok(abstraction.cast(this));
		}
		return Result.err(DSErr.invalidAbstraction(abstraction));
	}

	@Override
	public Result<Capabilities, DSErr> getCapabilities() {
		return Result.ok(dataSource.getCapabilities());
	}

	/**
	 * The designs of {@code onlineassets/<category>/<product>}, that folder, a design and a style preview by their
	 * id; other queries are not served.
	 */
	@Override
	public <T> Result<T, DSErr> withEntries(Query query, Function<Result<T, DSErr>, Iterator<DTO>> f) {
		Optional<QueryByFilterId.QueryByFilterIdAccess> byId = Queries.getMaster(QueryByFilterId.class).apply(query);
		if (byId.isPresent() && byId.get().getId().getSegmentCount() == 5) {
			return withStylePreview(byId.get().getId(), f);
		}
		if (byId.isPresent() && byId.get().getId().getSegmentCount() == 2) {
			List<DTO> list = new ArrayList<>();
			list.add(DTOBuilder.define(dataSource.getId())
					.put(DTId.class, new DTId(byId.get().getId()))
					.put(DTParentId.class, new DTParentId(Id.createEmpty(dataSource.getId())))
					.put(DTCategory.class, new DTCategory(byId.get().getId().getSegment(0)))
					.put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Directory))
					.create());
			return f.apply(DS.iteratorFrom(list));
		}
		if (byId.isPresent() && byId.get().getId().getSegmentCount() == 3) {
			Id id = byId.get().getId();
			Result<String, DSErr> design = get(new URLBuilder(apiUrl()).addPath("designElements").addPath(id.getLastSegment())
					.addQuery("clientid", client.getClientId())
					.addQuery("version", client.getVersion())
					.addQuery("language", client.getLanguage())
					.addQuery("keyaccount", client.getKeyaccount()));
			if (design.hasErr()) {
				return Result.castErr(design);
			}
			DesignElement element = new DesignElement(new JSONObject(design.get()));
			String category = id.getSegment(0).equals("x") ? element.getCategory() : id.getSegment(0);
			List<DTO> list = new ArrayList<>();
			list.add(designDto(category, id.getSegment(1), element));
			return f.apply(DS.iteratorFrom(list));
		}
		Optional<QueryByFilterIdChildren.QueryByFilterIdChildrenAccess> children = Queries.getMaster(QueryByFilterIdChildren.class).apply(query);
		if (!children.isPresent() || children.get().getParentId().getSegmentCount() != 2) {
			return Result.err(DSErr.invalidQuery(query));
		}
		Id parent = children.get().getParentId();
		String product = parent.getSegment(1);
		Result<String, DSErr> designs = get(new URLBuilder(apiUrl()).addPath("categories").addPath(parent.getSegment(0))
				.addQuery("type", getTypeForProductType(product))
				.addQuery("clientid", client.getClientId())
				.addQuery("version", client.getVersion())
				.addQuery("language", client.getLanguage())
				.addQuery("keyaccount", client.getKeyaccount())
				.addQuery("product", product));
		if (designs.hasErr()) {
			return Result.castErr(designs);
		}
		List<DTO> list = new ArrayList<>();
		JSONArray arr = new JSONArray(designs.get());
		for (int i = 0; i < arr.length(); i++) {
			list.add(designDto(parent.getSegment(0), product, new DesignElement((JSONObject) arr.get(i))));
		}
		return f.apply(DS.iteratorFrom(list));
	}

	/**
	 * A design of the category for the product, child of {@code onlineassets/<category>/<product>}:
	 * an image, its preview.
	 */
	private DTO designDto(String category, String product, DesignElement design) {
		return DTOBuilder.define(dataSource.getId())
				.put(DTId.class, new DTId(Id.create(dataSource.getId(), category, product, String.valueOf(design.getDesignElementId()))))
				.put(DTParentId.class, new DTParentId(Id.create(dataSource.getId(), category, product)))
				.put(DTCategory.class, new DTCategory(category))
				.put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Regular))
				.put(DTMimeType.class, new DTMimeType(DTMimeType.MimeType.Image))
				.put(DTLastMod.class, new DTLastMod(design.getLastChanged()))
				.put(DTDisplayName.class, new DTDisplayName(design.getName()))
				.create();
	}

	/**
	 * A design style's preview {@code onlineassets/<category>/<product>/<design>/<orientation>/<index>}
	 * (as the style selection asks for it), named as the design service names its design.
	 */
	private <T> Result<T, DSErr> withStylePreview(Id id, Function<Result<T, DSErr>, Iterator<DTO>> f) {
		Result<String, DSErr> design = get(new URLBuilder(apiUrl()).addPath("designElements").addPath(id.getSegment(2)));
		if (design.hasErr()) {
			return Result.castErr(design);
		}
		List<DTO> list = new ArrayList<>();
		list.add(DTOBuilder.define(dataSource.getId())
				.put(DTId.class, new DTId(id))
				.put(DTParentId.class, new DTParentId(Id.create(dataSource.getId(), id.getSegment(0), id.getSegment(1), id.getSegment(2))))
				.put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Regular))
				.put(DTDisplayName.class, new DTDisplayName(new JSONObject(design.get()).optString("name", "")))
				.create());
		return f.apply(DS.iteratorFrom(list));
	}

	/** A design's preview; a style preview's id names its orientation and index. */
	@Override
	public <Res> Result<Res, DSErr> read(Id id, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> r) {
		return read(id, ThumbnailMapping.createWithId(PREVIEW_SIZE), r);
	}

	private static final int PREVIEW_SIZE = 512;

	/** The service's previews have one size. */
	@Override
	public Optional<ThumbnailMapping> mapSize(int w, int h) {
		return Optional.some(ThumbnailMapping.createWithId(PREVIEW_SIZE));
	}

	@Override
	public <Res> Result<Res, DSErr> read(Id id, ThumbnailMapping thumbnailMapping, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> r) {
		if (id.getSegmentCount() != 3 && id.getSegmentCount() != 5) {
			return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound));
		}
		String preview = id.getSegmentCount() == 5 ? id.getSegment(2) + "-preview-" + id.getSegment(3).toLowerCase(Locale.ROOT) + "-" + id.getSegment(4) : id.getLastSegment() + "-preview";
		String url = new URLBuilder(apiUrl()).addPath("designElements").addPath(preview + "-" + thumbnailMapping.getId() + ".png").toString();
		Result<HTTPResponse<Result<Res, DSErr>>, HTTPErr> res = HTTPRequestBuilder.asInputStream(
				new HTTPRequestBuilder().setURL(url).setMethod("GET").prepare(),
				(response, in) -> response.getCode() == 200 ? r.apply(in) : Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, url)));
		if (res.hasErr()) {
			return Result.err(new DSErr(DSErr.DSErrType.ChannelError, res.getErr()));
		}
		return res.get().getResponseContent().get();
	}

	/** The client's design service address, as the design categories ask it. */
	private String apiUrl() {
		String url = client.getAlternateApiLink();
		return url != null ? url : DataSourceOnlineAssets.getApiURL().get();
	}

	private static Result<String, DSErr> get(URLBuilder url) {
		Result<HTTPResponse<String>, HTTPErr> res = HTTPRequestBuilder.asText(new HTTPRequestBuilder().setURL(url).setMethod("GET").prepare());
		if (res.hasErr()) {
			return Result.err(new DSErr(DSErr.DSErrType.ChannelError, res.getErr()));
		}
		if (res.get().getCode() != 200) {
			return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, res.get().toString()));
		}
		return Result.ok(res.get().getResponseContent().get());
	}
}
