/*
 * Editor project model for advent calendars, which starts on the cover group when no group is
 * given. Persisting writes a copy of the current document into the project, registers the project
 * as the working project, saves a preview, and then saves the project as a user save. The editor
 * offers image rotation and move-and-zoom, both scoped to areas. It disallows a null selection and
 * supplies no mask or overlay area.
 */
package de.brilaro.cewe.applib.calendar.ui.task.editor;

import android.content.Context;

import de.brilaro.cewe.adventcalendar.CWProjectAdventCalendar;
import de.brilaro.cewe.adventcalendar.ProjectDocumentAdventCalendar;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.task.editor_new.AbsProjectModel;
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.EditorFeatureImageRotation;
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.EditorFeatureMoveAndZoom;
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.EditorFeatureScopes;
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.IEditorFeature;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.wdyppm.v1.AreaSVGArtwork;
import de.brilaro.cewe.wdyppm.v1.GroupId;

import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

import std.datasource.DataSourcePool;

public class ProjectModelAdventCalendar extends AbsProjectModel<CWProjectAdventCalendar>
{
	public ProjectModelAdventCalendar(Context context, CWProjectAdventCalendar project, DataSourcePool dsp, GroupId group)
	{
		// A null group falls back to GroupId.Cover.
		super(context, project, dsp, group == null ? GroupId.Cover : group);
	}

	@Override
	public void internalPersistData(Context context)
	{
		// The project receives the createCopy result, not the editor's document object.
		ProjectDocumentAdventCalendar prj = ProjectDocumentAdventCalendar.createCopy((ProjectDocumentAdventCalendar)getDocument());
		CWProjectAdventCalendar cprj = getProject();
		// setModel runs before savePreview and save, so both are given the project after the new
		// model has been set.
		cprj.setModel(prj);
		AbsApplicationCewe.setWorkingProject(context, getProject());

		UtilProjectAdventCalenderKt.savePreview(cprj, context);

		getProject().save(CWProject.SafeKind.User);
	}

	@Override
	public List<Pair<EditorFeatureScopes, Class<? extends IEditorFeature>>> getFeatures()
	{
		return CollectionsKt.listOf(new Pair<>(EditorFeatureScopes.AREA, EditorFeatureImageRotation.class),
				new Pair<>(EditorFeatureScopes.AREA, EditorFeatureMoveAndZoom.class));
	}

	@Override
	public boolean allowNullSelection()
	{
		return false;
	}

	@Override
	public AreaSVGArtwork getMaskAndOverlayArea()
	{
		return null;
	}
}
