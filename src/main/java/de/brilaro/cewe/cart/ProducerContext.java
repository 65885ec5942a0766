package de.brilaro.cewe.cart;

import com.brilaro.wdg.Scalar;

import de.brilaro.cewe.ordertxt.model.TxTObject;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.xtci.model.Split;
import de.brilaro.cewe.xtci.model.Splits;
import de.brilaro.core.io.UtilFile;
import de.brilaro.core.io.UtilHash;
import de.brilaro.core.lang.Interruptable;
import de.brilaro.core.lang.ProgressCallback;

import io.Streams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTBlobSize;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.Id;

/**
 * A producer context is passed between all producers during the importer process. The contract is
 * that every file which is required is stored in this context: The context maintains the directory,
 * name creation etc...
 */
public class ProducerContext
		implements Interruptable, ProgressCallback<XTCIFulfillmentProcessor.FulfillmentProgress> {

	/**
	 * Currenter production density may be set. Production does not really have such an attribute.
	 */
	private Scalar<Scalar.UnitDensity> mProductionDensity;

	/**
	 * The requested overscaling factor which should be used for topical images.
	 */
	private float mHintOverscale;

	/**
	 * The requested filetype which should be used if feasible.
	 */
	private FileType mHintFileType;

	/**
	 * An integer between 1 and 100 where 100 means no compression.
	 */
	private int mHintCompressionQuality;

	private CWProject<?> mProject;
	private CWResources mCWResources;
	private File mBase;
	private AtomicInteger mCounter;
	private ProgressCallback<XTCIFulfillmentProcessor.FulfillmentProgress> mProgressDelegate;
	private DataSourcePool pool;

	private Map<String, TxTObject> mProductionCache;

	public ProducerContext(CWResources cwResources,
												 Map<String,TxTObject> productionCache,
												 CWProject<?> project,
												 File base,
												 float overScale,
												 FileType hintFileType,
												 int hintCompressionQuality,
												 ProgressCallback<XTCIFulfillmentProcessor.FulfillmentProgress> progressCallback) {
		mBase = base;

		int length = 0;
		if (base.list() != null) {
			length = base.list().length;
		}
		// Numbering continues after the count of entries already in the base directory, so a
		// directory holding 3 entries gets names starting at 4; list() is null when base is not a
		// readable directory, and then numbering starts at 1.
		mCounter = new AtomicInteger(length);
		mHintOverscale = overScale;
		mHintFileType = hintFileType;
		mHintCompressionQuality = hintCompressionQuality;
		mCWResources = cwResources;
		mProject = project;
		mProgressDelegate = progressCallback;
		mProductionCache = productionCache;

		// Works on a merged pool built from the project's pool, with the shared VFS cache
		// attached, and every read in this context goes through it.
		pool = DataSourcePool.merge(project.getDSPool());
		pool.setCache(VFS.getCache());
	}

	public CWResources getCWResources() {
	    return mCWResources;
	}

	public DataSourcePool getVFSPool() {
		return pool;
	}

	public CWProject<?> getProject() {
		return mProject;
	}

	public Scalar<Scalar.UnitDensity> getProductionDensity() {
		return mProductionDensity;
	}

	public void setProductionDensity(Scalar<Scalar.UnitDensity> productionDensity) {
		mProductionDensity = productionDensity;
	}

	public Map<String, TxTObject> getProductionCache() {
		return mProductionCache;
	}

	@Override
	public void notifyProgress(XTCIFulfillmentProcessor.FulfillmentProgress progress) {
		mProgressDelegate.notifyProgress(progress);
	}

	@Override
	public boolean isInterrupted() {
		return mProgressDelegate.isInterrupted();
	}

	@Override
	public void interrupt() {
		mProgressDelegate.interrupt();
	}

	/**
	 * Copies the content behind the id into a fresh numbered file whose extension comes from the
	 * id's last segment; a segment with no known extension fails before anything is written, and
	 * read errors surface as IOException.
	 */
	public File newFile(Id uriSource) throws IOException {
		if (uriSource == null) {
			throw new IllegalArgumentException("cannot create a new file based on a null-uri");
		}
		String name = uriSource.getLastSegment();
		FileType fileType = FileType.detectType(name);
			if (fileType == null) {
				throw new RuntimeException("cannot detect type " + name);
			}
			File res = newFile(fileType);

		DS.read(getVFSPool(), uriSource,
				in -> Streams.writeFile(res, out -> Result.ok(Streams.transfer(in, out))))
				.getOrThrowCause(IOException::new);
		return res;
	}


	/**
	 * Create a new unique file
	 */
	public File newFile(FileType fileType) {
		// The counter is atomic, so concurrent producers never get the same number and names
		// within one context stay unique.
		return new File(mBase, mCounter.incrementAndGet() + fileType.getExtension());
	}

	public File newFile(String ext) {
		return new File(mBase, mCounter.incrementAndGet() + ext);
	}

	/**
	 * Copy from some given uri which is a Stream<InputStream> and split it up into n blocks. If an
	 * progressCallback is provided, the progress in percent is sent to it. The total amount of bytes
	 * is determined based on the result DTO for the given uri.
	 */
	public Splits newSplitFile(Id uri, XTCIFulfillmentProcessor.ProducerProgress progressCallback) throws IOException {
		String name = getName(uri);
		String fileExt = UtilFile.getExt(name);
		final int blockSize = 1024 * 1024;
		final Splits splits = new Splits();
		Result<DTO, DSErr> doRes = DS.get(getVFSPool(), uri);
		DTO resultObj = doRes.getOrThrowCause(IOException::new);

		splits.setSplits(new ArrayList<>());
		// total amount of bytes to write
		long max = 1;
		if (progressCallback != null) {
			long blobSize = (long) resultObj.get(DTBlobSize.class, -1l);
			if (blobSize > 0) {
				max = blobSize;
			}

		}
		final long finalMax1 = max;

		Result<Splits, ?> result = DS.read(getVFSPool(), uri,
				in -> {
					int len;
					byte[] buffer = new byte[blockSize];
					int i = 0;
					long written = 0;

					while ((len = in.read(buffer)) != -1) {
						// Interruption stops after the current read and still returns the splits
						// written so far, so callers get a partial result rather than an error.
						if (isInterrupted()) {
							break;
						}

						written += len;
						// The counter value and the split index are both in the name, so splits of
						// different sources never collide; for a source with extension "jpg" the
						// first split is named like "7_0" followed by that extension.
						File target = new File(mBase, mCounter.incrementAndGet() + "_" + i + fileExt);
						FileOutputStream fout = new FileOutputStream(target);
						try {
							fout.write(buffer, 0, len);
						} finally {
							fout.close();
						}
						Split s = new Split();
						s.setFilename(target.getAbsolutePath());
						s.setNo(i);
						s.setFilesize(len);
						splits.getSplits().add(s);
						i++;
						if (progressCallback != null) {
							notifyProgress(
									progressCallback.setProgress((float) written / (float) finalMax1 * 100));

						}
					}

					return Result.ok(splits);
				});

		return result.getOrThrowCause(IOException::new);
	}


	/**
	 * Prefers the display name from the data source and falls back to the id's last segment, so
	 * names and extensions may differ from the raw uri.
	 */
	public String getName(Id uri) throws IOException {
		Result<DTO, DSErr> getRes = DS.get(getVFSPool(), uri);
		DTO dto = getRes.getOrThrowCause(IOException::new);
		String name =  dto.get(DTDisplayName.class, null);
		if (name != null){
			return name;
		}
		return uri.getLastSegment();
	}

	/**
	 * The same ref always maps to the same file, named by its SHA-1 hash, so callers can check for
	 * an existing result before producing it again; a null ref is treated like an empty one.
	 */
	public File reuseFile(String ref, FileType fileType) {
		if (ref == null) {
			ref = "";
		}
		// Uses the platform default charset, so the hash of non-ASCII refs depends on it.
		String hash = UtilHash.getSHA1(ref.getBytes());
		return new File(mBase, hash + fileType.getExtension());
	}

	public float getHintOverscale() {
		return mHintOverscale;
	}

	public FileType getHintFileType() {
		return mHintFileType;
	}

	public int getHintCompressionQuality() {
		return mHintCompressionQuality;
	}

	public enum FileType {
		PNG(".png"), JPG(".jpg"), PDF(".pdf"), SVG(".svg"), RCWX(".rcwx");

		private String ext;

		FileType(String s) {
			ext = s;
		}

		public String getExtension() {
			return ext;
		}

		public boolean isType(String suri) {
			if (suri == null) {
				return false;
			}
			// Compared case-insensitively, so ".PNG" matches PNG.
			return suri.toLowerCase().endsWith(ext);
		}

		/**
		 * Detects the file type based on the ending of the given name. If unsure, null is returned
		 */
		public static FileType detectType(String uri) {
			for (FileType t : values()) {
				if (t.isType(uri)) {
					return t;
				}
			}
			return null;
		}
	}
}
