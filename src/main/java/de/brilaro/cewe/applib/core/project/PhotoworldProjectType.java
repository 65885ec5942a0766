package de.brilaro.cewe.applib.core.project;

/** The kinds of projects, by the id that a project's model kind has. */
public enum PhotoworldProjectType {
   PHOTODESK_XTCI("PHOTO_DESK_XTCI"),
   PHOTODESK_OMS("PHOTO_DESK_OMS"),
   CALENDAR("cwcalendar"),
   POSTCARD("cwpostcard"),
   PHOTOBOOK("cwbook"),
   PUREBOOK("cwpurebook"),
   MOBILECASE("cwmobilecase"),
   POSTER("cwposter"),
   PRINTCREATIVE("cwprintcreative"),
   PHOTOSCREEN("cwphotoscreen"),
   GREETING_CARD("cwcard"),
   ADVENT_CALENDAR("cwadventcalendar"),
   WALLDECO("cwwalldeco"),
   CASES("cwcases"),
   EVENTBOX("cweventbox"),
   GIFT("cwgift");

   private final String mId;

   PhotoworldProjectType(final String id) {
      mId = id;
   }

   public String getId() {
      return mId;
   }

   /** The type of an id, or null for an unknown id. */
   public static PhotoworldProjectType fromId(final String id) {
      for (PhotoworldProjectType type : values()) {
         if (type.mId.equals(id)) {
            return type;
         }
      }
      return null;
   }
}
