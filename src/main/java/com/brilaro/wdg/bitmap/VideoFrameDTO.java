/*
 * Stores a video frame index inside a DTO as two fields, the index type as its enum ordinal and
 * the value as a decimal string, and reads them back. create copies a source DTO with both fields
 * added, while extractFrameIndex and isInstance need both fields to be present.
 */
package com.brilaro.wdg.bitmap;

import std.Result;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.abstractions.dao.FieldLong;
import std.datasource.abstractions.dao.FieldString;

public class VideoFrameDTO {
   public static DTO create(DTO src, VideoCreatorQueue.VideoFrameIndex index) {
      return DTOBuilder.define(src)
            .put(DTFrameIndexType.class, new DTFrameIndexType(index.getType()))
            .put(DTFrameIndexValue.class, new DTFrameIndexValue(index.getValue()))
            .create();
   }

   /**
    * Returns null unless both fields are present, so a DTO holding only one of them counts as
    * having no index.
    */
   public static VideoCreatorQueue.VideoFrameIndex extractFrameIndex(DTO vdocopy) {
      Result t = vdocopy.getAbstraction(DTFrameIndexType.class);
      Result v = vdocopy.getAbstraction(DTFrameIndexValue.class);
      if (t.hasErr() || v.hasErr()) {
         return null;
      }

      return new VideoCreatorQueue.VideoFrameIndex(((DTFrameIndexType) t.get()).getType(), ((DTFrameIndexValue) v.get()).getDouble());

   }

   public static boolean isInstance(DTO vdodto) {
      Result t = vdodto.getAbstraction(DTFrameIndexType.class);
      Result v = vdodto.getAbstraction(DTFrameIndexValue.class);
      if (t.hasErr() || v.hasErr()) {
         return false;
      } else {
         return true;
      }

   }

   static class DTFrameIndexType implements FieldLong {
      long value;

      DTFrameIndexType(VideoCreatorQueue.VideoFrameIndex.IndexType type) {
         // Stores the ordinal, e.g. FRACTION becomes 2.
         this.value = (long) type.ordinal();
      }

      @Override
      public Long getValue() {
         return value;
      }

      public VideoCreatorQueue.VideoFrameIndex.IndexType getType() {
         // Maps the stored ordinal back through values(), so it depends on the enum's declaration
         // order.
         return VideoCreatorQueue.VideoFrameIndex.IndexType.values()[(int) value];
      }
   }

   static class DTFrameIndexValue implements FieldString {
      String value;

      public DTFrameIndexValue(double value) {
         // Double.toString output parses back to the same double, so getDouble returns exactly the
         // stored value, e.g. 0.5 is kept as "0.5".
         this.value = Double.toString(value);
      }

      @Override
      public String getValue() {
         return value;
      }

      public double getDouble() {
         return Double.parseDouble(value);
      }
   }
}
