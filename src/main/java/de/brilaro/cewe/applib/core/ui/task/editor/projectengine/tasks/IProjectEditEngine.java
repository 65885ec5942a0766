/*
 * Contract for the editing layer, which the hosting view draws over the rendered page. It performs
 * area operations such as creating, swapping, emptying and filling areas, changing z-order, and
 * selecting and marking, and it reports stale content through a dirty-objects listener. Content is
 * placed either at a point or into an area picked by a selection filter, and the result arrives as
 * an optional new area id plus a history action.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks;

import com.brilaro.wdg.RectF;
import com.brilaro.wdg.bitmap.VideoFrameDTO;

import de.brilaro.android.core.concurrent.RunnableOnce;
import de.brilaro.android.core.ui.dnd.DataFlavor;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.HistoryAction;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewDragTargets;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.core.math.Vec2f;

import std.Optional;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;

public interface IProjectEditEngine<Gfx, PrjGrpId> extends IAbsProjectEngineTask<PrjGrpId>
	{
		/**
		 * Signals a stale group preview, a change to everything, or a need to redraw only.
		 */
		public static interface ListenerOnDirtyObjects
			{
				public void onPreviewInvalidated(GroupId affectedGroupId);

				public void onDirtyObjectsAll();

				public void onRedraw();
			}

		public void setListenerOnDirtyObjects(ListenerOnDirtyObjects l);

		public void setViewPort(int w, int h);

		/**
		 * The hosting view ignores this return value; requests for more frames must come through
		 * needMoreInvalidate.
		 */
		public boolean draw(Gfx canvas);

		public void setContentSection(ViewDragTargets.DropSection section);

		public String createAreaFrom(String rawDataAreaIdFrom, Vec2f at, RunnableOnce r);

		public void removeContent(String areaIdFrom);

		public String removeContent();

		public String delete();

		public void swapContent(String areaIdFrom, String areaIdTo);

		public void swapAreas(String areaIdFrom, String areaIdTo);

		/**
		 * Kontent in eine Area kopieren oder eine Area anlegen und mit Inhalt hinzufügen
		 * 
		 * @return Liefert true wenn etwas exeptionless geschehen konnte
		 */
		public boolean setContent(Object content, Vec2f at, OnSetContentListener listener);

		/**
		 * Like the point-based variant, but a selection filter chooses the target.
		 */
		public boolean setContent(Object content, ISelectionFilter filter, OnSetContentListener listener);

		/**
		 * Liefert die Bounding Box des EditTools in ViewportCoordinates zurück
		 */
		public RectF getBoundsWnd();

		public boolean canChangeZUp();

		public boolean changeZUp();

		public boolean canChangeZDown();

		public boolean changeZDown();

		public void showSelection();

		public void hideSelection();

		public void showEditTools();

		public void hideEditTools();

		public boolean isEditToolsVisible();

		public void remSelect(String areaId);

		public void mark(String areaId);

		public void remMark(String areaId);

		public void select(String areaId);

		public static interface OnSetContentListener
			{
				public void onSetContent(Optional<String> newAreaId, HistoryAction action);
			}

		/**
		 * Pairs a data object with its content flavour and the position of the video frame to
		 * show.
		 */
		public static class VirtualDataObjectWithType
			{
				private DataFlavor mContentType;

				private float mFrameToShow;

				private DTO mVdo;

				public VirtualDataObjectWithType(DTO vdo, DataFlavor contentType)
					{
						// Delegates with frame 0, then replaces it with the extracted frame-index
						// fraction for video frame data; any other data keeps 0.
						this(vdo, contentType, 0);
						if (VideoFrameDTO.isInstance(vdo))
							{
								mFrameToShow = (float)VideoFrameDTO.extractFrameIndex(vdo).getFraction();
							}
					}

				public VirtualDataObjectWithType(DTO vdo, DataFlavor contentType, float frameToShow)
					{
						this.mVdo = vdo;
						this.mContentType = contentType;
						this.mFrameToShow = frameToShow;
					}

				public DTO getVDO()
					{
						return mVdo;
					}

				public Id getId()
					{
						// Unwraps the DTId entry with get(), so the data object must carry one.
						return mVdo.get(DTId.class).get();
					}

				public DataFlavor getContentType()
					{
						return mContentType;
					}

				public float getFrameToShow()
					{
						return mFrameToShow;
					}
			}
	}
