package de.brilaro.uni_image.impl;

import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.image_cache.ImageCache;
import de.brilaro.io_binding.NativeInput;

import java.io.ByteArrayInputStream;

import io.Streams;
import std.Result;
import std.datasource.abstractions.dao.Id;

/**
 * The app's image views' binding (the theme's uni_image_default_style names it): besides http(s)
 * URIs it serves the ids of the app's data sources in their JSON form (Id.toString), such as the
 * previews of the design styles held, read through the source manager's data sources.
 */
public class DataSourceIOBinding extends HttpIOBinding {

   @Override
   public boolean canHandle(String uri) {
      return super.canHandle(uri) || uri.startsWith("{") && Id.parse(uri).isPresent();
   }

   @Override
   protected ImageCache.DataAccessor createCacheAccessor(String cacheKey, UriAndHeaders original) {
      if (super.canHandle(original.uri)) {
         return super.createCacheAccessor(cacheKey, original);
      }
      return new HttpDataAccessor(original) {
         @Override
         public NativeInput open(String key, int minSizeX, int minSizeY) {
            byte[] data = SourceManager.getDSP().read(Id.parse(original.uri).get(), in -> Result.ok(Streams.readFully(in))).get();
            return new NativeInput(new ByteArrayInputStream(data), true);
         }
      };
   }
}
