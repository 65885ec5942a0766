/*
 * Edits the raw project XML in three passes. First it collects the inset edges of the ungrouped
 * LeftPageCut and RightPageCut planes. Then it appends two Spawn planes under the document
 * element, for DoublePage0 and for the last double page, and links them from those groups. Finally
 * it tags the white first and last page artwork areas through their JSON metadata. Nothing is
 * saved until the final doc.save, and any throwable becomes an error result.
 */
package de.brilaro.cewe.book.migration;

import de.brilaro.cewe.resources.internal.XMLDoc;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.xml.dom.XMLElement;
import de.brilaro.projectmanager.ProjectProcessor;

import java.util.List;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;

/**
 * Adds a "Spawn" plane to the first and the last double page, using the insets of the right and left page cut planes.
 *
 * Extends the artworks areas of each empty page (first and last) with the meta restriction "KEEP_OUT_ZONE".
 */
public class Migrate_AddSpawnPlanesSettingKeepOut implements ProjectProcessor<None> {
	@Override
	public Result<None, DSErr> apply(DataSourceTransaction trans) {
		try {
			XMLDoc doc = XMLDoc.parse(trans);
			if (doc == null) {
				return Result.none();
			}
			// Parent for the new planes; get(0) throws when no document element exists, and the
			// catch turns that into an error result.
			XMLElement document = doc.match("//document").get(0);

			// Insets stay raw strings and are copied unchanged. If a cut plane is absent, its four
			// values remain null.
			String doc_LeftPageCut_insetLeft = null;
			String doc_LeftPageCut_insetTop = null;
			String doc_LeftPageCut_insetRight = null;
			String doc_LeftPageCut_insetBottom = null;
			String doc_RightPageCut_insetLeft = null;
			String doc_RightPageCut_insetTop = null;
			String doc_RightPageCut_insetRight = null;
			String doc_RightPageCut_insetBottom = null;

			// When several planes match, the last one in document order wins, because later
			// matches overwrite the stored values.
			for (XMLElement plane : doc.match("//plane")) {
				// check that it is not a double page plane
				if (plane.getAttribute("groupId") == null && plane.getAttribute("id").equals("LeftPageCut")) {
					XMLElement inset = plane.getChildElement("inset");

					doc_LeftPageCut_insetLeft = inset.getAttribute("left");
					doc_LeftPageCut_insetTop = inset.getAttribute("top");
					doc_LeftPageCut_insetRight = inset.getAttribute("right");
					doc_LeftPageCut_insetBottom = inset.getAttribute("bottom");
				} else if (plane.getAttribute("groupId") == null && plane.getAttribute("id").equals("RightPageCut")) {
					XMLElement inset = plane.getChildElement("inset");
					
					doc_RightPageCut_insetLeft = inset.getAttribute("left");
					doc_RightPageCut_insetTop = inset.getAttribute("top");
					doc_RightPageCut_insetRight = inset.getAttribute("right");
					doc_RightPageCut_insetBottom = inset.getAttribute("bottom");
				}
			}

			List<XMLElement> groupsBase = doc.match("//group");
			// Used both as the groupId of the second Spawn plane and to find the group that must
			// reference it.
			String lastDoublePageId = UtilMigration.getLastDoublePageId(groupsBase);

			// The first double page takes the RightPageCut insets, and the last double page takes
			// the LeftPageCut insets.
			XMLElement planeSpawn1 = document.createChildElement("plane");
			planeSpawn1.setAttribute("groupId", "DoublePage0");
			planeSpawn1.setAttribute("id", "Spawn");

			XMLElement insetSpawn1 = planeSpawn1.createChildElement("inset");
			insetSpawn1.setAttribute("bottom", doc_RightPageCut_insetBottom);
			insetSpawn1.setAttribute("left", doc_RightPageCut_insetLeft);
			insetSpawn1.setAttribute("right", doc_RightPageCut_insetRight);
			insetSpawn1.setAttribute("top", doc_RightPageCut_insetTop);

			XMLElement planeSpawn2 = document.createChildElement("plane");
			planeSpawn2.setAttribute("groupId", lastDoublePageId);
			planeSpawn2.setAttribute("id", "Spawn");

			XMLElement insetSpawn2 = planeSpawn2.createChildElement("inset");
			insetSpawn2.setAttribute("bottom", doc_LeftPageCut_insetBottom);
			insetSpawn2.setAttribute("left", doc_LeftPageCut_insetLeft);
			insetSpawn2.setAttribute("right", doc_LeftPageCut_insetRight);
			insetSpawn2.setAttribute("top", doc_LeftPageCut_insetTop);

			// Each matching group gets a planeid child naming Spawn. If the last double page is
			// DoublePage0 itself, only the first branch runs, so just one link is added.
			for (XMLElement group : groupsBase) {
				if (group.getAttribute("id").equals("DoublePage0")) {
					XMLElement planeId = group.createChildElement("planeid");
					planeId.setValue("Spawn");
				} else if (group.getAttribute("id").equals(lastDoublePageId)) {
					XMLElement planeId = group.createChildElement("planeid");
					planeId.setValue("Spawn");
				}
			}

			// An area is changed only if it has an m child with non-empty JSON text holding an r
			// array. Otherwise it is skipped unchanged. KEEP_OUT_ZONE is appended to the end of
			// that array.
			for (XMLElement area : doc.match("//area")) {
				String areaId = area.getAttribute("id");
				if (areaId.equals("ARTWORK_IMAGE_WHITE_PAGE_FIRST") || areaId.equals("ARTWORK_IMAGE_WHITE_PAGE_LAST")) {
					XMLElement areaMeta = area.getChildElement("m");
					if (areaMeta == null) {
						// there's no meta data, so it clearly can't be one of the pages we are looking for
						continue;
					}
					String strAreaMeta = areaMeta.getTextContent();
					if (strAreaMeta != null && strAreaMeta.length() >= 1) {
						JSONObject json = new JSONObject(strAreaMeta);
						JSONArray restrictions = json.optJSONArray("r");
						if (restrictions == null) {
							continue;
						}
						restrictions.put("KEEP_OUT_ZONE"); // add keep out zone to restrictions
						// The edited JSON is serialised back as the m element's value, replacing
						// the old text.
						areaMeta.setValue(json.toString());
					}
				}

			}

			doc.save(trans);
			return Result.none();
		} catch (Throwable t) {
			return Result.err(DSErr.auto(t));
		}
	}

	@Override
	public JSONObject describe() {
		return null;
	}
}
