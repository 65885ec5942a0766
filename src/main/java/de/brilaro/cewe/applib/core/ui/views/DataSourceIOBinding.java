package de.brilaro.cewe.applib.core.ui.views;

import de.brilaro.android.sourcemanager.SM;
import de.brilaro.image_cache.ImageCache;
import de.brilaro.io_binding.NativeInput;
import de.brilaro.uni_image.impl.HttpIOBinding;

import java.io.ByteArrayInputStream;

import io.Streams;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Id;

/**
 * The image views' binding of the app (the theme's uni_image_default_style): the lists hand them
 * the ids of their entries (as {@link Id#toString()} writes them), which are read from the source
 * manager's data sources; http(s) addresses are fetched as by {@link HttpIOBinding}.
 */
public class DataSourceIOBinding extends HttpIOBinding {

	@Override
	public boolean canHandle(String uri) {
		return super.canHandle(uri) || Id.parse(uri).isPresent();
	}

	@Override
	protected ImageCache.DataAccessor createCacheAccessor(String cacheKey, UriAndHeaders original) {
		if (super.canHandle(original.uri)) {
			return super.createCacheAccessor(cacheKey, original);
		}
		return new HttpDataAccessor(original) {
			@Override
			public NativeInput open(String key, int minSizeX, int minSizeY) {
				byte[] data = DS.read(SM.getDSP(), Id.parse(original.uri).get(), in -> Result.<byte[], DSErr>ok(Streams.readFully(in)))
						.getOrThrow(err -> new RuntimeException(err.asException()));
				return new NativeInput(new ByteArrayInputStream(data), true);
			}
		};
	}
}
