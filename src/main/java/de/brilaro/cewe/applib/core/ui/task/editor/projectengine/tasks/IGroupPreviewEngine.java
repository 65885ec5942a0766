/*
 * Contract for creating and drawing per-group preview images, generic over graphics, paint and
 * group id types; its listener receives each created group together with a progress value.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks;

import de.brilaro.cewe.wdyppm.v1.GroupId;

public interface IGroupPreviewEngine<Gfx,GfxPaint,PrjGrpId>
	{
		public void setListener(PreviewEngineListener l);

		public void destroy();

		public void createGroupPreviews(int widthScaled, int heightScaled);

		public void invalidateGroupPreview(GroupId groupId);

		public void draw(Gfx canvas, GfxPaint paint, PrjGrpId projectGroupId);

		public static interface PreviewEngineListener
			{
				public void onPreviewCreated(GroupId groupIdCreated, float progress);
			}
	}
