/*
 * Presents a project group to the renderer as an RGroup. The constructor converts the group's
 * areas once, in getSortedAreas order, into render objects through WDYPPM2Render and keeps them as
 * an unmodifiable list. The cut, bleed and safe rectangles are looked up on demand from the
 * document planes for this group's id.
 */
package de.brilaro.cewe.ppm;

import com.brilaro.wdg.RectF;

import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.render.model.RGroup;
import de.brilaro.cewe.render.model.RObject;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import std.datasource.DataSourcePool;

public class PPMRGroup implements RGroup {

	private Group group;
	private List<RObject> rObjects;
	private ProjectDocument doc;
	private CWProject<?> project;

	/**
	 * The document is fetched from project.getModel() here, so every later plane lookup uses this
	 * model instance.
	 */
	public PPMRGroup(CWProject<? extends ProjectDocument> project, Group group) {
		this.group = group;
		this.doc = project.getModel().get();
		this.project = project;

		List<Area> sortedAreas = group.getSortedAreas();
		int cntAreas = sortedAreas.size();

		List<RObject> objs = new ArrayList<>(cntAreas);
		// Null areas, and areas for which the converter returns null, are skipped, so the list can
		// be shorter than the group's area count.
		for (Area a : sortedAreas) {
			if (a == null) {
				continue;
			}
			RObject o = WDYPPM2Render.convert(project, a);
			if (o == null) {
				continue;
			}
			objs.add(o);
		}
		this.rObjects = Collections.unmodifiableList(objs);
	}

	/**
	 * Throws IllegalStateException instead of returning null when the document has no
	 * SinglePageCut plane for this group; getBleedArea does the same for SinglePageBleed.
	 */
	@Override
	public RectF getCutArea() {
		Plane p = doc.getPlane(group.getId(), PlaneType.SinglePageCut);

		if (p == null) {
			throw new IllegalStateException("There is no cut plane!");
		}
		return p.getInset().asRectF();
	}

	@Override
	public RectF getBleedArea() {
		Plane p = doc.getPlane(group.getId(), PlaneType.SinglePageBleed);

		if (p == null) {
			throw new IllegalStateException("There is no bleed plane!");
		}
		return p.getInset().asRectF();
	}

	@Override
	public RectF getSafeArea() {
		//usually there should always be a safe area
		return doc.getPlane(group.getId(), PlaneType.SinglePageSafe).getInset().asRectF();
	}

	@Override
	public List<RObject> getObjects() {
		return rObjects;
	}

	@Override
	public DataSourcePool getVFSPool() {
		return project.getDSPool();
	}

	public Group getDelegate() {
		return group;
	}
}
