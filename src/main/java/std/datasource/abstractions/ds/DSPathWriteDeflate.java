package std.datasource.abstractions.ds;

/**
 * Defines Write behaviour is able to support deflate with different levels,
 * to reduce file space. All implemented write options must not rely on its base backend implementation.
 */
public interface DSPathWriteDeflate {

   /**
    * The levels are named, not numbered, so each implementation maps them onto its own deflate
    * library.
    */
   enum Compression {
      /**
       * Compression method for no/low compression used in "deflate"
       * compression format.
       */
      NO_COMPRESSION,
      /**
       * Compression method for fastest compression for "deflate"
       * compression format.
       */
      BEST_SPEED,
      /**
       * Compression method for best compression.
       */
      BEST_COMPRESSION,
      /**
       * Default compression level. This default sef level is based on the used library behaviour.
       */
      DEFAULT_COMPRESSION
   }

}
