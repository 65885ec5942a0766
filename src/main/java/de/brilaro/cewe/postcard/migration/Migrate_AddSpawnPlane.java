/*
 * Project migration that adds a "Spawn" plane to postcard XML documents. If no plane has id Spawn
 * and the document's articleId is 7026 or 8838, it appends a Spawn plane on AddressSide with a
 * fixed inset whose right edge is 1360.0 or 740.0. Then every AddressSide group gets a planeid
 * child "Spawn", whether or not a Spawn plane already existed or was added. The changed XML is
 * saved back through the same transaction.
 */
package de.brilaro.cewe.postcard.migration;

import de.brilaro.cewe.resources.internal.XMLDoc;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.xml.dom.XMLElement;
import de.brilaro.projectmanager.ProjectProcessor;

import java.util.List;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;

public class Migrate_AddSpawnPlane implements ProjectProcessor<None> {
		@Override
		public Result<None, DSErr> apply(DataSourceTransaction transaction) {
				try {
						XMLDoc doc = XMLDoc.parse(transaction);
						// A transaction that yields no document counts as success and nothing is
						// written.
						if (doc == null) {
								return Result.none();
						}
						List<XMLElement> docTag = doc.match("//document");
						// Takes the first match as the root element; an empty match throws, which
						// the catch below turns into an error result.
						XMLElement documentElement = docTag.get(0);
						boolean spawnFound = false;
						List<XMLElement> planes = doc.match("//plane");
						for (XMLElement plane : planes) {
								String id = plane.getAttribute("id");
								if (id.equals("Spawn")) {
										spawnFound = true;
										break;
								}
						}

						if (!spawnFound) {
								String articleId = documentElement.getAttribute("articleId");
								// Article ids other than these two get no new plane, but their
								// AddressSide groups still get the planeid below.
								if (articleId.equals("7026")) {
										XMLElement spawnPlaneElement = documentElement.createChildElement("plane");
										spawnPlaneElement.setAttribute("groupId", "AddressSide");
										spawnPlaneElement.setAttribute("id", "Spawn");

										XMLElement inset = spawnPlaneElement.createChildElement("inset");
										inset.setAttribute("bottom", "900.0");
										inset.setAttribute("left", "0.0");
										inset.setAttribute("right", "1360.0");
										inset.setAttribute("top", "0.0");
								} else if (articleId.equals("8838")) {
										XMLElement spawnPlaneElement = documentElement.createChildElement("plane");
										spawnPlaneElement.setAttribute("groupId", "AddressSide");
										spawnPlaneElement.setAttribute("id", "Spawn");

										XMLElement inset = spawnPlaneElement.createChildElement("inset");
										inset.setAttribute("bottom", "900.0");
										inset.setAttribute("left", "0.0");
										inset.setAttribute("right", "740.0");
										inset.setAttribute("top", "0.0");
								}
						}

						List<XMLElement> groups = doc.match("//group");
						for (XMLElement group : groups){
								if (group.getAttribute("id").equals("AddressSide")){
										XMLElement planeId = group.createChildElement("planeid");
										planeId.setValue("Spawn");
								}
						}


						doc.save(transaction);
						return Result.none();
				} catch (Throwable th) {
						return Result.err(DSErr.auto(th));
				}
		}

		@Override
		public JSONObject describe() {
				return new JSONObject();
		}
}
