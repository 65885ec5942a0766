package std.datasource.abstractions.ds;

import java.io.IOException;
import java.io.InputStream;

import std.ExceptionalFunction;
import std.Optional;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Id;

/**
 * Defines the read access with the possibility to mount multiple different models of providing thumbnails.
 * Thumbnails cannot be managed with the {@link DSPathWrite} or {@link DSIdWrite} in general but instead pass to a Data source
 * when adding them.
 */
public interface DSImageThumbnails {
   /**
    * Instances only come from createWithId, so the id is fixed at creation.
    */
   final class ThumbnailMapping{
      private final long mId;

      private ThumbnailMapping(long id){
         mId = id;
      }

      public static ThumbnailMapping createWithId(long id) {
         return new ThumbnailMapping(id);
      }

      public long getId() {
         return mId;
      }
   }

   /**
    * An empty result means no thumbnail model covers w by h, so there is nothing to pass to read.
    */
   Optional<ThumbnailMapping> mapSize(int w, int h);

   <Res> Result<Res, DSErr> read(Id id, ThumbnailMapping thumbnailMapping, ExceptionalFunction<Result<Res,DSErr>, InputStream, IOException> r);
}
