/*
 * Holds image previews stored as files under one base directory of a data source, with lookup,
 * creation, refresh and removal keyed by a source image Id. The create factories build
 * ImagePreviewsImpl and return null if construction throws anything, including errors. The
 * two-argument form uses the 128 by 128 default.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews;

import com.brilaro.wdg.Dimension;

import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.impl.ImagePreviewsImpl;

import java.util.List;

import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

public abstract class ImagePreviews {

	/**
	 * ImagePreviewImpl decodes every new preview for these bounds, whatever dimensions the store
	 * was created with.
	 */
	public static final Dimension DefaultPreviewMaxDimensions = new Dimension(128, 128);

	public static ImagePreviews create(DataSource dest, Path previewsBasePath, Dimension maxPreviewDimensions) {
		try {
			return new ImagePreviewsImpl(dest, previewsBasePath, maxPreviewDimensions);
		} catch (Throwable e) {
			return null;
		}
	}

	public static ImagePreviews create(DataSource dest, Path previewsBasePath) {
		return create(dest, previewsBasePath, DefaultPreviewMaxDimensions);
	}

	protected ImagePreviews() {
	}

	public abstract Path getBaseDirectory();

	public abstract void removePreviewOf(Id uri);

	public abstract void removePreview(ImagePreview preview);

	public abstract void queuePreviewUpdate(DataSourcePool source, Id uri);

	public abstract void queuePreviewRemoval(Id uri);

	public abstract List<ImagePreview> getAllPreviews();

	public abstract ImagePreview getPreviewOf(Id uri);

	public abstract void addOrUpdatePreviewOf(DataSourcePool src, Id uri);


	public abstract void addOrUpdatePreviewOf(DataSourceTransaction tx, DataSourcePool src, Id uri);

	public abstract Dimension getMaxPreviewDimensions();

	public abstract DataSource getPreviewSource();
}
