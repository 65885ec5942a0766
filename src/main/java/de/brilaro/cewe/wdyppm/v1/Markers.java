/*
 * Declares a store of marker sets, one per Namespace, together with the enums whose constants
 * serve as markers inside those sets. Callers fetch a set with get, either as raw strings or typed
 * to an enum class. They then query and edit it through MarkerSet, and remove drops a whole
 * namespace. Each Namespace carries a one-letter id, returned by getId.
 */
package de.brilaro.cewe.wdyppm.v1;

import java.util.Iterator;

public interface Markers {

  enum AreaFlagCategory {
    WARNING, ERROR
  }

  enum Namespace {

    AREA_STATES("s"),
    AREA_RESTRICTION_FLAGS("r"),
    AREA_FLAGS("f"),
    AREA_SET_ENTANGLED("g"),
    AREA_SET_META("l"),
    ADDONS("a"),
    AREA_SUBTYPE("u"),
    AREA_ALTERNATIVE_PRODUCTION_CONTENT("p");

    private final String mId;

    Namespace(String id) {
      mId = id;
    }

    public String getId() {
      return mId;
    }
  }

  enum AreaState {
    ALL_OK, ERR_RES_ONLY_IN_CACHE, ERR_RES_MISSING
  }

  /**
   * Each flag lists the categories it belongs to. ENTRY_NOT_FOUND through SERVICE_ERROR are in
   * both, while LOADING is built with no arguments, so hasCategory returns false for it whatever
   * category is asked.
   */
  enum AreaFlag {

    ENTRY_NOT_FOUND(AreaFlagCategory.WARNING, AreaFlagCategory.ERROR),
    ACCESS_DENIED(AreaFlagCategory.WARNING, AreaFlagCategory.ERROR),
    CHANNEL_ERROR(AreaFlagCategory.WARNING, AreaFlagCategory.ERROR),
    SERVICE_ERROR(AreaFlagCategory.WARNING, AreaFlagCategory.ERROR),

    NOT_DECODABLE(AreaFlagCategory.ERROR),
    IMAGE_MATRIX_WRONG(AreaFlagCategory.WARNING),
    UNKNOWN_ERROR(AreaFlagCategory.ERROR),
    LOADING;


    private final AreaFlagCategory[] categories;

    AreaFlag(AreaFlagCategory... categories) {
      this.categories = categories;
    }

    public boolean hasCategory(AreaFlagCategory category) {
      for (AreaFlagCategory c : categories) {
        if (c == category) {
          return true;
        }
      }

      return false;
    }

  }

  enum AreaRestrictionFlag {
    FIXED_TOP_LEFT,
    FIXED_WIDTH_HEIGHT,
    FIXED_Z,
    FIXED_ROTATION,
    FIXED_REMOVAL_CONTENT,
    FIXED_REMOVAL_AREA,
    FIXED_CONTENT_SWAPPABLE,
    FIXED_AUTO_ROTATION,
    FIXED_ASPECT_RATIO,
    FIXED_INNER_MATRIX,
    FIXED_BORDER,
    KEEP_OUT_ZONE,
    SOLID,
    EDITOR_HINT,
    FIXED_CONTENT_VARIABLE_BACKGROUND,
    TEXT_SINGLE_LINE
  }

  MarkerSet<String> get(Namespace namespace);

  <M extends Enum<M>> MarkerSet<M> get(Namespace namespace, Class<M> type);

  boolean remove(Namespace namespace);

  interface MarkerSet<E> extends Iterable<E> {

    boolean has(E key);

    boolean put(E key);

    boolean remove(E key);

    int getSize();

    void removeAll();

    @Override Iterator<E> iterator();
  }
}
