/*
 * Contract for the engine that paints the project page, generic over graphics and group id types,
 * with listeners for render progress, completion, failure and invalidation. RenderMode chooses
 * whether a selected area is painted as an overlay or clipped. The hosting view calls draw first
 * in each frame and draws again while draw returns true.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks;

import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.AbsProjectEngineController;
import de.brilaro.cewe.render.IArtworkDrawer;

public interface IProjectRenderEngine<Gfx, PrjGrpId> extends IAbsProjectEngineTask<PrjGrpId>
	{
		public static interface ListenerRenderer
			{
				public void onRender();

				public void onRender(float progress);

				public void onRendered();

				public void onRenderFailed(Throwable t);
			}

		public static interface ListenerOnInvalidated
			{
				public void onInvalidated();
			}

		public void setListenerOnInvalidated(ListenerOnInvalidated l);

		public enum RenderMode
			{
				RENDER_AS_OVERLAY,
				RENDER_CLIPPED
			}

		public void setSelectedAreaRenderMode(RenderMode renderMode);

		public void setListenerOnRender(AbsProjectEngineController.ListenerOnRender l);

		public void setArtworkDrawer(IArtworkDrawer artworkDrawer);

		public boolean draw(Gfx canvas);

		public void updateEntangledAreas(String entangledOtherId);
	}
