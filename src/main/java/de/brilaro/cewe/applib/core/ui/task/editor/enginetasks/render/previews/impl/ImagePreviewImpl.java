/*
 * Represents one preview of a source image, tied to the image by the String hash of its Id and to
 * its version by a change date. The first constructor derives hash and date from the source, then
 * calls createNewPreview to decode, encode and write a JPEG file. The second parses the same
 * values back out of an existing file name. Both rely on one naming scheme of hex hash, date,
 * width and height, so building and parsing must stay in step. Field updates and the file swap
 * happen under the instance lock that decode also takes.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.impl;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreview;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreviews;
import de.brilaro.cewe.applib.core.utils.PerfCtr;
import de.brilaro.core.log.Log;
import de.brilaro.wdg.android.AndroidGraphics;

import java.util.StringTokenizer;

import std.Function;
import std.Result;
import std.datasource.DS;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.DataSourceTransaction;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

public class ImagePreviewImpl extends ImagePreview {

	private int mHashOfURI;
	private long mFileDate;
	/**
	 * When null, decode returns null; createNewPreview replaces it with a name that carries the
	 * measured size.
	 */
	private Path mPreviewFile;
	private Dimension mFullImageSize;
	private ImagePreviews mImagePreviews;
	private DataSource mPreviewSource;

	@Override
	public int getHashOfURI() {
		return this.mHashOfURI;
	}

	@Override
	public long getDate() {
		return this.mFileDate;
	}

	@Override
	public Path getPreviewFile() {
		return this.mPreviewFile;
	}

	@Override
	public synchronized IBitmap decode(IGraphics graphics) {
		if (this.mPreviewFile == null) {
			return null;
		}

		try {
			return UtilBitmap.decodeBitmap(
					graphics,
					DS.accessById(mPreviewSource),
					DS.get(mPreviewSource, this.mPreviewFile).get().get(DTId.class).get(),
					Scale.none()
			).get();
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public Dimension getFullImageSize() {
		return this.mFullImageSize;
	}

	@Override
	public void createNewPreview(DataSourceTransaction transaction, DataSourcePool source, final Id vdo)
			throws Exception {
		long t0 = PerfCtr.startMeasure();
		try {
			Log.d(getClass(), "Creating preview of " + vdo.toString());
			final IGraphics instance = SkiaGraphics.getInstance();

			// Decoding and the size lookup both go through this pool, with the VFS cache attached.
			DataSourcePool pool = DataSourcePool.merge(source);
			pool.setCache(VFS.getCache());

			long tDecode = PerfCtr.startMeasure();
			final IBitmap bitmap;
			try {
				// A null bitmap aborts below, before any field or file has changed.
				bitmap = AndroidGraphics.getInstance().meetImage(pool, vdo, ImagePreviews.DefaultPreviewMaxDimensions.getWidth(), ImagePreviews.DefaultPreviewMaxDimensions.getHeight(), 0l);
			}finally {
				PerfCtr.stopMeasure(getClass().getName() + " decode:", tDecode);
			}
			if (bitmap == null) {
				throw new Exception("Decoding failed");
			}

			// Full-resolution size after rotation, written into the file name and returned by
			// getFullImageSize.
			Dimension fullSize = UtilBitmap.getRotatedDimension(SkiaGraphics.getInstance(), pool, vdo, VFS.getCache(), false).get();

			// Stays 0 when the source reports no last-modified value.
			long lastMod = 0l;
			try {
				lastMod = DS.get(pool, vdo).get().get(DTLastMod.class).get();
			} catch (Throwable t) { }



			final long ttx = PerfCtr.startMeasure();
			try {
				// Fields and file change together under the instance lock, so decode sees either
				// the old file or the new one.
				synchronized (this) {
					this.mFullImageSize = fullSize;
					this.mFileDate = lastMod;
					final long tdelete = PerfCtr.startMeasure();

					// Deletes the old file first, then writes under a name rebuilt from the
					// updated fields. For example, hash 0x1a2b, date 0x18f and a 4000 by 3000
					// image give 1a2b_18f_fa0_bb8.
					Function<Result, DataSourceTransaction> inner = tx -> {
						try {
							DS.delete(tx, mPreviewFile);
						} finally {
							PerfCtr.stopMeasure(getClass().getName() + " delete:", tdelete);
						}

						this.mPreviewFile = Path.createChild(
								mImagePreviews.getBaseDirectory(),
								Integer.toHexString(mHashOfURI) + "_" + Long.toHexString(mFileDate)
										+ "_" + Integer.toHexString(this.mFullImageSize.getWidth())
										+ "_" + Integer.toHexString(mFullImageSize.getHeight())
						);

						long twrite = PerfCtr.startMeasure();
						try {
							return DS.write(tx, this.mPreviewFile, outputStream -> {
								long tencode = PerfCtr.startMeasure();
								try {
									instance.encodeStream(
											bitmap,
											outputStream,
											IGraphics.IImageFormat.JPEG,
											20
									);
								} finally {
									PerfCtr.stopMeasure(getClass().getName() + " encode:", tencode);
								}
								return Result.none();
							});
						}finally {
							PerfCtr.stopMeasure(getClass().getName() + " write:", twrite);
						}
					};
					// With no caller transaction the step runs in its own transaction on the
					// preview source; either way its result goes to logErr and is not thrown.
					if (transaction == null) {
						mPreviewSource.execute(DataSource.IsolationLevel.Default, (Function) inner).logErr();
					} else {
						inner.apply(transaction).logErr();
					}
				}
			}finally {
				PerfCtr.stopMeasure(getClass().getName() + " tx:", ttx);
			}
			// Reached only on success; every failure, including the null-bitmap check, reaches the
			// catch below and is rethrown wrapped in one Exception.
			bitmap.destroy();
		} catch (Throwable e) {
			throw new Exception(e);
		} finally {
			PerfCtr.stopMeasure(getClass().getName() + " all:", t0);
		}
	}

	public ImagePreviewImpl(ImagePreviews previews, DataSourceTransaction txOnPreviews, DataSourcePool source, Id vdo) throws Exception {
		this.mImagePreviews = previews;
		this.mPreviewSource = previews.getPreviewSource();
		// ImagePreviewsImpl keys its map with the same expression, so the two must match.
		this.mHashOfURI = vdo.toString().hashCode();
		// Stays 0 by 0 until createNewPreview measures the image, so the first name built below
		// ends in _0_0.
		this.mFullImageSize = new Dimension(0, 0);

		try {
			// Prefers the last-modified time and falls back to a hash of the revision.
			// addOrUpdatePreviewOf compares against this date to decide whether to refresh.
			this.mFileDate = DS.get(source, vdo).get().get(DTLastMod.class).get();
		} catch (Throwable t) {
			this.mFileDate = DS.get(source, vdo).get().get(DTRevision.class).get().hashCode();
		}

		this.mPreviewFile = Path.createChild(
				previews.getBaseDirectory(),
				Integer.toHexString(mHashOfURI) + "_" + Long.toHexString(mFileDate)
						+ "_" + Integer.toHexString(this.mFullImageSize.getWidth())
						+ "_" + Integer.toHexString(mFullImageSize.getHeight())
		);
		// A rendering failure makes the constructor throw, and the factory turns that into null.
		createNewPreview(txOnPreviews, source, vdo);
	}

	public ImagePreviewImpl(ImagePreviews previews, Path preview) throws Exception {
		this.mImagePreviews = previews;
		this.mPreviewSource = previews.getPreviewSource();

		// Preview file name consists of HashOfURI_ChangeDate_FullResWidth_FullResHeight, all in hex
		String filePropertyDelimiter = "_";
		int iPropertyDelim = preview.getName().indexOf(filePropertyDelimiter);
		// Rejects names whose first underscore is missing, at the start, or the last character.
		if (iPropertyDelim <= 0 || iPropertyDelim >= preview.getName().length() - 1) {
			throw new Exception("Malformed preview filename");
		}

		try {
			StringTokenizer st = new StringTokenizer(preview.getName(), filePropertyDelimiter);
			// Parsed as long and then narrowed, because Integer.toHexString writes negative hashes
			// as eight digits beyond Integer.MAX_VALUE: ffffffff parses to 4294967295 and narrows
			// to -1.
			this.mHashOfURI = (int) Long.parseLong(st.nextToken(), 16);
			this.mFileDate = Long.parseLong(st.nextToken(), 16);
			// Fewer than four tokens makes nextToken throw, and the catch below wraps that.
			this.mFullImageSize = new Dimension((int) Long.parseLong(st.nextToken(), 16), (int) Long.parseLong(st.nextToken(), 16));
			this.mPreviewFile = preview;
		} catch (Throwable t) {
			throw new Exception(t);
		}
	}

}
