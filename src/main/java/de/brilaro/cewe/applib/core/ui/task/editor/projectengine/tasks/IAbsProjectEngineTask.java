/*
 * Common contract for the render, touch and edit engines, generic over the project group id type.
 * It covers teardown, project and group assignment, viewport size and view matrix, selection,
 * per-area info and invalidation. The hosting view polls needMoreInvalidate after each frame to
 * decide whether to draw again.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks;

import com.brilaro.wdg.IMatrix;

import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.infoproviders.IAreaInfoProvider;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;

public interface IAbsProjectEngineTask<PrjGrpId>
	{

		public void destroy();

		public void invalidate();

		public void select(String id);

		public void clearSelection();

		public void clearAreaInfos();

		public void addAreaInfo(Area area, IAreaInfoProvider.IAreaInfo info);

		public void remAreaInfo(String areaId);

		public void setProject(CWProject prj);

		public void setProjectOrientation(UtilWDYPPM.Orientation orientation);

		public PrjGrpId getProjectGroupId();

		public void setProjectGroupId(PrjGrpId prjGrpId);

		public void setViewPort(int w, int h);

		public void setViewMatrix(IMatrix m);

		public ProjectDocument getData();

		public void invalidateBounds();

		public boolean needMoreInvalidate();
	}
