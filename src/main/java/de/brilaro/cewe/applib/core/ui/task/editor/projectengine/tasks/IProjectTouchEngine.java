/*
 * Contract for the engine that turns touch events into selection, marking and view-matrix changes,
 * generic over the area object type and the group id type. It reports clicks, selection and
 * marking to one listener and view-matrix start, change and end to another. It switches between a
 * normal mode and a drag-and-drop mode governed by a selection filter.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks;

import android.view.MotionEvent;

import com.brilaro.wdg.IMatrix;

public interface IProjectTouchEngine<ObjType,PrjGrpId> extends IAbsProjectEngineTask<PrjGrpId>
	{
		public static interface ListenerTouchEngine
			{
				public void onClickSelected(String id);

				public void onClickLeftOfPrj();

				public void onClickRightOfPrj();

				public void onSelect(String id);

				public void onRemSelect(String id);

				public void onMark(String id);

				public void onRemMark(String id);
			}

		public static interface ListenerViewMatrix
			{
				public void onViewMatrixStart();

				public void onViewMatrixEnd();

				public void onViewMatrixChanged(IMatrix viewMatrix);
			}

		public void setTouchModeNormal();

		public void setTouchModeDnD(ISelectionFilter selectionFilter);

		public boolean isTouchModeDnD();

		public boolean onTouch(MotionEvent event);

		public float getLastXView();

		public float getLastYView();

		public void setListenerTouchEngine(ListenerTouchEngine listener);

		public void setListenerViewMatrix(ListenerViewMatrix listener);

		/**
		 * The hosting view calls this with false when it gets its first usable size.
		 */
		public void resetViewMatrix(boolean assumeCentered);

		public void resetViewMatrix(boolean animate, boolean addSelectionPadding);

		public void resetViewMatrix(boolean animate, ObjType objRect, Float paddingCM);

		public float getFullViewportScale(boolean withUserZoom);

		public void setPadding(float distLeftWnd, float distTopWnd, float distRightWnd, float distBottomWnd);

		public String getObjMarkedId();

		public ObjType getObjMarked();

		public String getObjSelectedId();

		public ObjType getObjSelected();

		/**
		 * Im SwapModus hat ein Bereich zwei IDs -> OldAreaID -> NewAreaID
		 * Nach dem Swap können Imagedaten z.B. nicht mehr angezeigt werden
		 */
		public ObjType getSwapArea();

		public String getObjMarkedLastId();

		public void remMark();
	}
