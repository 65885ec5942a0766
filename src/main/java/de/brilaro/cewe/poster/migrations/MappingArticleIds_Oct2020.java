/*
 * Supplies a fixed lookup table from old poster article ids to their replacement ids, used by the
 * article-id migration to decide whether a project's article is switched and to what. The keys and
 * the values form two ranges that do not overlap, so a replacement id is never itself looked up
 * again.
 */
package de.brilaro.cewe.poster.migrations;

import java.util.HashMap;

/**
 * Old and new article ids for poster
 */
public class MappingArticleIds_Oct2020 {
	/**
	 * Builds a new mutable map of 60 entries on each call, so a caller may modify the result
	 * without affecting later calls; the migration rebuilds it for every project. Lookup example:
	 * 7142 maps to 6238, while an id that is not a key, such as 6238 itself, yields no entry.
	 */
	public static HashMap<Integer, Integer> getMapping() {
		HashMap<Integer, Integer> mapping = new HashMap<>();
		mapping.put( 7059 , 6235 );
		mapping.put( 7060 , 6236 );
		mapping.put( 7061 , 6237 );
		mapping.put( 7142 , 6238 );
		mapping.put( 7143 , 6239 );
		mapping.put( 7062 , 6240 );
		mapping.put( 7063 , 6241 );
		mapping.put( 7064 , 6242 );
		mapping.put( 7065 , 6243 );
		mapping.put( 7066 , 6244 );
		mapping.put( 7067 , 6245 );
		mapping.put( 7068 , 6246 );
		mapping.put( 7069 , 6247 );
		mapping.put( 7070 , 6248 );
		mapping.put( 7071 , 6249 );
		mapping.put( 7144 , 6250 );
		mapping.put( 7145 , 6251 );
		mapping.put( 7072 , 6252 );
		mapping.put( 7073 , 6253 );
		mapping.put( 7074 , 6254 );
		mapping.put( 7075 , 6255 );
		mapping.put( 7076 , 6256 );
		mapping.put( 7077 , 6257 );
		mapping.put( 7078 , 6258 );
		mapping.put( 7079 , 6259 );
		mapping.put( 7080 , 6260 );
		mapping.put( 7081 , 6261 );
		mapping.put( 7146 , 6262 );
		mapping.put( 7147 , 6263 );
		mapping.put( 7082 , 6264 );
		mapping.put( 7083 , 6265 );
		mapping.put( 7084 , 6266 );
		mapping.put( 7085 , 6267 );
		mapping.put( 7086 , 6268 );
		mapping.put( 7087 , 6269 );
		mapping.put( 7088 , 6270 );
		mapping.put( 7089 , 6271 );
		mapping.put( 7090 , 6272 );
		mapping.put( 7091 , 6273 );
		mapping.put( 7148 , 6274 );
		mapping.put( 7149 , 6275 );
		mapping.put( 7092 , 6276 );
		mapping.put( 7093 , 6277 );
		mapping.put( 7094 , 6278 );
		mapping.put( 7095 , 6279 );
		mapping.put( 7096 , 6280 );
		mapping.put( 7097 , 6281 );
		mapping.put( 7098 , 6282 );
		mapping.put( 7270 , 6284 );
		mapping.put( 7271 , 6285 );
		mapping.put( 7272 , 6286 );
		mapping.put( 7273 , 6287 );
		mapping.put( 7274 , 6288 );
		mapping.put( 7275 , 6289 );
		mapping.put( 7276 , 6290 );
		mapping.put( 7277 , 6291 );
		mapping.put( 7278 , 6292 );
		mapping.put( 7279 , 6293 );
		mapping.put( 7280 , 6294 );
		mapping.put( 7281 , 6295 );
		return mapping;
	}
}
