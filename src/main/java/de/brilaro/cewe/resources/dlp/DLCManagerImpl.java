/*
 * Makes design service content available on disk. The getters for designs, design styles, layout
 * collections, cliparts and backgrounds first call download, which fetches the element's zip
 * through the lazily created DLP client and unpacks it under a per-element lock. They then return
 * an Id in the dlc folder, a parsed style, or a design definition over files copied into the
 * resources. Fonts skip that folder and are written straight into the resources. Slow work is
 * wrapped as Tasks by inBackground, whose failures become DSErr results, and parsed design styles
 * stay cached in memory until removeDesignStyle.
 */
package de.brilaro.cewe.resources.dlp;

import de.obberix.dlp.model.Design;
import de.obberix.dlp.model.FontFamily;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.DesignDefinition;
import de.brilaro.cewe.resources.designstyle.V2.dlp.UtilDesignStyleDLP;
import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2;
import de.brilaro.cewe.wdyppm.v1.DTDependencies;
import de.brilaro.ds.onlineassets.CWClient;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssetsTransaction;
import de.brilaro.cewe.resources.provider.fontsprovider.FontsProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.LoggerFactory;

import std.Err;
import std.None;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSPathSubSet;

/**
 * Downloadable content kept in a folder. Designs, design styles, layout collections, cliparts and
 * backgrounds are design elements of the design service (DLP): each is downloaded as a zip and
 * unpacked into &lt;folder&gt;/&lt;type&gt;/&lt;design element id&gt;/. Fonts are unpacked into the
 * "fonts" folder of the resources, where CWFonts reads them, and registered through the font
 * bindings. The service's answers are cached in the folder (DLPDSCache).
 */
public class DLCManagerImpl implements DLCManager {

	/**
	 * Registers a downloaded font family (or a single font) with the app's graphics.
	 */
	public interface FontManagerBindings {
		/**
		 * Called by ensureFont with the family id once all of that family's files are written into
		 * the resources.
		 */
		void addFontFamily(String family, CWResources resources) throws IOException;

		void addFont(FontsProvider.FontDefinition fontDefinition, CWResources resources);
	}

	private static final int PREVIEW_SIZE = 512;

	private final File dir;
	private final CWResources resources;
	private final FontManagerBindings fontBindings;
	private final CWClient client;
	private final DataSource folder;
	/**
	 * Holds one monitor object per "TYPE/id" key, created on first use and kept for the manager's
	 * lifetime.
	 */
	private final Map<String, Object> locks = new HashMap<>();
	/**
	 * Parsed design styles by id; filled by getDesignStyle and emptied per id only by
	 * removeDesignStyle.
	 */
	private final Map<String, DesignStyleV2> styles = new HashMap<>();
	/**
	 * Default ids per type, with the newest additions first.
	 */
	private final Map<DLCType, LinkedHashSet<String>> defaults = new EnumMap<>(DLCType.class);
	private final List<DTDependencies.CWDependencies> defaultDependencies = new ArrayList<>();
	private DLP dlp;

	public DLCManagerImpl(File dir, CWResources resources, FontManagerBindings fontBindings, CWClient client) {
		this.dir = dir;
		this.resources = resources;
		this.fontBindings = fontBindings;
		this.client = client;
		dir.mkdirs();
		this.folder = VFS.getDefault().execute(DataSource.IsolationLevel.None, t -> {
			return t.<DSPathSubSet>getAbstraction(DSPathSubSet.class).ifOk(vfs -> vfs.subset("dlc", Path.fromFile(dir)));
		}).assertOk().get();
	}

	/** The folder's data source ("dlc"), in which the ids of the downloaded elements' files lie. */
	public DataSource getDataSource() {
		return folder;
	}

	/**
	 * DESIGN_STYLE gives "design_style"; Locale.ROOT keeps the folder name independent of the
	 * device locale.
	 */
	private static String folderOf(DLCType type) {
		return type.name().toLowerCase(Locale.ROOT);
	}

	private File fileOf(DLCType type, String id) {
		return new File(new File(dir, folderOf(type)), id);
	}

	private Id idOf(DLCType type, String id) {
		return Id.create(folder.getId(), folderOf(type), id);
	}

	/**
	 * The map access is synchronized because HashMap is not thread-safe; the same key, e.g.
	 * "CLIPART/17", always yields the same object, so callers can synchronize on it.
	 */
	private Object lockOf(DLCType type, String id) {
		synchronized (locks) {
			return locks.computeIfAbsent(type + "/" + id, k -> new Object());
		}
	}

	/**
	 * Design element ids are numeric: "42" gives 42, while a name such as "Arial" throws
	 * DLCManagerException.
	 */
	private static int elementId(String id) throws DLCManagerException {
		try {
			return Integer.parseInt(id);
		} catch (NumberFormatException e) {
			throw new DLCManagerException("not a design element id: " + id, e);
		}
	}

	/**
	 * Downloads the design element unless it is present; the folder appears only when complete.
	 */
	private File download(DLCType type, String id) throws DLCManagerException, InterruptedException {
		File target = fileOf(type, id);
		// Checking for the folder under the per-element lock makes a second caller for the same
		// element wait and then find the finished folder instead of downloading again.
		synchronized (lockOf(type, id)) {
			if (target.isDirectory()) {
				return target;
			}
			int designElementId = elementId(id);
			// The whole zip is held in memory before anything is written.
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			try {
				getDLP().getDesign(new DLP.DownloadDesign(designElementId), zip);
			} catch (Err.ErrException e) {
				throw new DLCManagerException("download of " + type + " " + id + " failed", e);
			}
			// Unpacking into a sibling "<id>.part" folder and renaming it afterwards means an
			// "<id>" folder appears only once unpacking has finished; leftovers from an earlier
			// attempt are deleted first.
			File part = new File(target.getPath() + ".part");
			try {
				deleteRecursive(part);
				unzip(new ByteArrayInputStream(zip.toByteArray()), part);
			} catch (IOException e) {
				deleteRecursive(part);
				throw new DLCManagerException("unpacking " + type + " " + id + " failed", e);
			}
			if (!part.renameTo(target)) {
				deleteRecursive(part);
				throw new DLCManagerException("not able to place " + target);
			}
			return target;
		}
	}

	/**
	 * Entries whose canonical path does not lie inside target, such as "../x", are rejected with
	 * IOException. Directory entries only create folders, and each file's parent folders are made
	 * before writing.
	 */
	private static void unzip(InputStream in, File target) throws IOException {
		target.mkdirs();
		ZipInputStream zin = new ZipInputStream(in);
		for (ZipEntry entry = zin.getNextEntry(); entry != null; entry = zin.getNextEntry()) {
			File file = new File(target, entry.getName());
			if (!file.getCanonicalPath().startsWith(target.getCanonicalPath() + File.separator)) {
				throw new IOException("zip entry outside its folder: " + entry.getName());
			}
			if (entry.isDirectory()) {
				file.mkdirs();
				continue;
			}
			file.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(file)) {
				copy(zin, out);
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		// Stops when read returns -1 (or 0); on a ZipInputStream, -1 comes at the end of the
		// current entry, so one call copies exactly one entry.
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
	}

	/**
	 * Children are deleted first because File.delete fails on a non-empty directory; the result is
	 * true when the path no longer exists, including when it never did.
	 */
	private static boolean deleteRecursive(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		return !file.exists() || file.delete();
	}

	/**
	 * Removing an element that was never downloaded succeeds; the lock keeps a removal from
	 * running during a download of the same element.
	 */
	private Result<None, DSErr> remove(DLCType type, String id) {
		synchronized (lockOf(type, id)) {
			return deleteRecursive(fileOf(type, id)) ? Result.none()
					: Result.err(new DSErr(DSErr.DSErrType.ResourceLocked, "not able to remove " + type + " " + id));
		}
	}

	/**
	 * Runs the job on the background executor; a returned value becomes an Ok result and any
	 * exception becomes an Err through DSErr.auto.
	 */
	private <T> Task<T> inBackground(Job<T> job) {
		return Task.create(Exec.inBackground(), () -> {
			try {
				return Result.ok(job.run());
			} catch (Exception e) {
				return Result.err(DSErr.auto(e));
			}
		});
	}

	private interface Job<T> {
		T run() throws Exception;
	}

	@Override
	public synchronized void addDefault(DTDependencies.CWDependencies dependencies) {
		// only while nothing has been downloaded yet
		for (DLCType type : DLCType.values()) {
			// fileOf(type, "") is the type's folder. list gives null when that folder doesn't
			// exist, which counts as empty, and the font folder is not checked.
			String[] present = fileOf(type, "").list();
			if (type != DLCType.FONT && present != null && present.length > 0) {
				return;
			}
		}
		// Inserted in front, so getDefaultDependencies returns the most recently added set.
		defaultDependencies.add(0, dependencies);
	}

	@Override
	public synchronized void addDefault(DLCType type, List<String> resources) {
		// New ids come first and older ones follow, with duplicates keeping their first position:
		// old [a, b] plus new [b, c] gives [b, c, a].
		LinkedHashSet<String> list = new LinkedHashSet<>(resources);
		LinkedHashSet<String> old = defaults.get(type);
		if (old != null) {
			list.addAll(old);
		}
		defaults.put(type, list);
	}

	@Override
	public synchronized DTDependencies.CWDependencies getDefaultDependencies() {
		// With nothing added, a new CCWDependencies is returned on each call and is not stored.
		return defaultDependencies.isEmpty() ? new DTDependencies.CCWDependencies() : defaultDependencies.get(0);
	}

	@Override
	public synchronized List<String> getDefault(DLCType... types) {
		List<String> result = new ArrayList<>();
		for (DLCType type : types) {
			if (defaults.containsKey(type)) {
				result.addAll(defaults.get(type));
			}
		}
		return result;
	}

	@Override
	public synchronized void setDefaultDependencies(DTDependencies.CWDependencies dependencies) {
		defaultDependencies.clear();
		defaultDependencies.add(dependencies);
	}

	@Override
	public Task<DesignDefinition> getDesign(String id) {
		return inBackground(() -> {
			// the design's files lie in the resources, designs/elements/<design element id>/<design id>/,
			// where the calendar's and the event box's code read them
			Path designPath = Path.create("designs", "elements", id);
			// The design's lock is held across download, which takes the same reentrant monitor,
			// and across the copy, so a parallel call for the same id waits until the copy is
			// finished.
			synchronized (lockOf(DLCType.DESIGN, id)) {
				File downloaded = download(DLCType.DESIGN, id);
				// Copies the top-level entries of the downloaded folder into
				// designs/elements/<id>/<id> only when that path is missing, so an existing copy
				// is left as it is.
				if (!DS.get(resources.getResources(), Path.createChild(designPath, id)).isOk()) {
					for (File file : downloaded.listFiles()) {
						DS.write(resources.getResources(), Path.createChild(Path.createChild(designPath, id), file.getName()), out -> {
							try (InputStream in = new java.io.FileInputStream(file)) {
								copy(in, out);
							}
							return Result.none();
						}).assertOk();
					}
				}
			}
			return new DesignDefinition(resources.getResources(), designPath, elementId(id), id);
		});
	}

	@Override
	public DesignStyleV2 getDesignStyle(String id) throws DLCManagerException, InterruptedException {
		// Uses the same lock as download for this style, so download, parsing, meta writing and
		// caching happen once per id even with parallel callers.
		synchronized (lockOf(DLCType.DESIGN_STYLE, id)) {
			DesignStyleV2 style = styles.get(id);
			if (style != null) {
				return style;
			}
			download(DLCType.DESIGN_STYLE, id);
			Id theme = idOf(DLCType.DESIGN_STYLE, id);
			try {
				style = UtilDesignStyleDLP.parseDesignStyleXML(folder, theme);
				// A meta file with empty maps and lists and zero is written only when none exists,
				// so the previews stored by ensureDesignStylePreviews survive later loads.
				if (!DS.get(folder, UtilDesignStyleDLP.makeMetaInfoFileId(theme)).isOk()) {
					UtilDesignStyleDLP.writeMetaInfoFile(folder, theme, style, new HashMap<>(), true,
							new ArrayList<>(), 0, new ArrayList<>());
				}
			} catch (InterruptedException e) {
				// Interruption is passed on unwrapped; every other failure becomes
				// DLCManagerException.
				throw e;
			} catch (Exception e) {
				throw new DLCManagerException("design style " + id + " can't be read", e);
			}
			styles.put(id, style);
			return style;
		}
	}

	@Override
	public void ensureDesignStylePreviews(String id) throws DLCManagerException, InterruptedException {
		// Runs synchronously first, so the style is downloaded and its meta file exists before the
		// background job reads it; its failures reach the caller.
		getDesignStyle(id);
		int designElementId = elementId(id);
		// Returns without waiting; errors of the background job are only logged through logErr.
		inBackground(() -> {
			Map<DataSourceOnlineAssetsTransaction.PreviewOrientation, List<Id>> previews = new EnumMap<>(DataSourceOnlineAssetsTransaction.PreviewOrientation.class);
			for (DataSourceOnlineAssetsTransaction.PreviewOrientation orientation : DataSourceOnlineAssetsTransaction.PreviewOrientation.values()) {
				String url = getDLP().getDesignPreviewUrl(new DLP.DesignPreviewUrlByDesignElementId(designElementId, PREVIEW_SIZE, 0, orientation.toString().toLowerCase(Locale.ROOT)));
				// previews/<orientation>/<design element>/: the assistant reads the style from the third
				// segment (InfoAssistent.setStyle) and from the preview's folder (findMetaForId)
				Id preview = Id.create(folder.getId(), "previews", orientation.toString(), id, "preview.png");
				// An orientation whose preview cannot be opened is logged and left out of the map,
				// so the meta file lists only the previews that were written.
				try (InputStream in = new URL(url).openStream()) {
					DS.write(folder, preview, out -> {
						copy(in, out);
						return Result.none();
					}).assertOk();
					previews.put(orientation, Collections.singletonList(preview));
				} catch (IOException e) {
					LoggerFactory.getLogger(DLCManagerImpl.class).info("no {} preview of design style {}", orientation, id);
				}
			}
			Id theme = idOf(DLCType.DESIGN_STYLE, id);
			DesignStyleMeta meta = UtilDesignStyleDLP.readMetaInfoFile(folder, theme);
			meta.setStylePreviews(previews);
			return UtilDesignStyleDLP.updateMetaInfoFile(folder, theme, meta);
		}).logErr();
	}

	@Override
	public Id getLayoutCollection(String name) throws DLCManagerException, InterruptedException {
		download(DLCType.LAYOUT_COLLECTION, name);
		return idOf(DLCType.LAYOUT_COLLECTION, name);
	}

	@Override
	public synchronized DLP getDLP() {
		if (dlp == null) {
			dlp = new DLPImpl(client, new DLPDSCache(folder));
		}
		return dlp;
	}

	@Override
	public Task<Id> getClipart(String name) {
		return inBackground(() -> {
			download(DLCType.CLIPART, name);
			return idOf(DLCType.CLIPART, name);
		});
	}

	@Override
	public Task<Id> getBackground(String name) {
		return inBackground(() -> {
			download(DLCType.BACKGROUND, name);
			return idOf(DLCType.BACKGROUND, name);
		});
	}

	@Override
	public Task<None> ensureFont(String id) {
		return ensureFont(id, false);
	}

	/**
	 * Unpacks the family's download into fonts/&lt;id&gt;/ of the resources and registers it.
	 */
	@Override
	public Task<None> ensureFont(String id, boolean forceDownload) {
		return inBackground(() -> {
			synchronized (lockOf(DLCType.FONT, id)) {
				// A family counts as present when fonts/<id> exists in the resources;
				// forceDownload writes its files again.
				if (!forceDownload && isFontPresentLocally(id)) {
					return None.NIL;
				}
				ByteArrayOutputStream zip = new ByteArrayOutputStream();
				getDLP().getFont(new DLP.DownloadFont(id), zip);
				ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()));
				for (ZipEntry entry = zin.getNextEntry(); entry != null; entry = zin.getNextEntry()) {
					if (!entry.isDirectory()) {
						// Entries are flattened to their file name: "x/Regular.ttf" becomes
						// fonts/<id>/Regular.ttf, and equal names in different zip folders
						// overwrite each other.
						String name = new File(entry.getName()).getName();
						DS.write(resources.getResources(), Path.create("fonts", id, name), out -> {
							copy(zin, out);
							return Result.none();
						}).assertOk();
					}
				}
				// Registered only after every entry has been written.
				fontBindings.addFontFamily(id, resources);
				return None.NIL;
			}
		});
	}

	/**
	 * The family of the design service that the name stands for: the same name (case aside), or
	 * the longest family that the name begins with (a style suffix such as "Arial Bold").
	 */
	@Override
	public Result<String, DSErr> getFontNameForDownload(String name) {
		try {
			String best = null;
			for (FontFamily family : getDLP().getFonts(new DLP.GetFonts())) {
				// An exact match returns at once, even if a prefix match was seen before it.
				if (family.getFamily().equalsIgnoreCase(name)) {
					return Result.ok(family.getFamily());
				}
				// Example: with the families "Arial" and "Arial Bold", the name "Arial Bold
				// Italic" gives "Arial Bold", the longer prefix.
				if (name.toLowerCase(Locale.ROOT).startsWith(family.getFamily().toLowerCase(Locale.ROOT))
						&& (best == null || family.getFamily().length() > best.length())) {
					best = family.getFamily();
				}
			}
			return best != null ? Result.ok(best) : Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "no font family " + name));
		} catch (Exception e) {
			// Failures of the service come back as an Err result rather than an exception.
			return Result.err(DSErr.auto(e));
		}
	}

	@Override
	public DesignStyleMeta[] getAllLocallyPresentDesignStyles() throws IOException, InterruptedException {
		// Only complete style folders count: plain files and ".part" leftovers are filtered out,
		// and a missing folder gives null.
		String[] ids = fileOf(DLCType.DESIGN_STYLE, "").list((d, name) -> new File(d, name).isDirectory() && !name.endsWith(".part"));
		List<DesignStyleMeta> metas = new ArrayList<>();
		if (ids != null) {
			Arrays.sort(ids);
			for (String id : ids) {
				try {
					// Loads each style, which also writes its meta file when missing, before the
					// meta file is read.
					getDesignStyle(id);
				} catch (DLCManagerException e) {
					throw new IOException(e);
				}
				metas.add(UtilDesignStyleDLP.readMetaInfoFile(folder, idOf(DLCType.DESIGN_STYLE, id)));
			}
		}
		return metas.toArray(new DesignStyleMeta[0]);
	}

	@Override
	public boolean isDesignStylePresentLocally(String id) throws InterruptedException {
		return fileOf(DLCType.DESIGN_STYLE, id).isDirectory();
	}

	@Override
	public boolean isDesignPresentLocally(String id) {
		return fileOf(DLCType.DESIGN, id).isDirectory();
	}

	@Override
	public boolean isLayoutCollectionPresentLocally(String name) {
		return fileOf(DLCType.LAYOUT_COLLECTION, name).isDirectory();
	}

	@Override
	public boolean isClipartPresentLocally(String name) {
		return fileOf(DLCType.CLIPART, name).isDirectory();
	}

	@Override
	public boolean isBackgroundPresentLocally(String name) {
		return fileOf(DLCType.BACKGROUND, name).isDirectory();
	}

	@Override
	public boolean isFontPresentLocally(String name) {
		// Looks in the resources' fonts folder, where ensureFont writes, not in the dlc folder.
		return DS.get(resources.getResources(), Path.create("fonts", name)).isOk();
	}

	/**
	 * Fonts: the families of the design service; design styles: the ids of its style elements;
	 * the other types: the ids of its other design elements.
	 */
	@Override
	public List<String> getAvailable(DLCType... types) {
		List<String> result = new ArrayList<>();
		try {
			for (DLCType type : types) {
				if (type == DLCType.FONT) {
					for (FontFamily family : getDLP().getFonts(new DLP.GetFonts())) {
						result.add(family.getFamily());
					}
				} else {
					for (Design design : getDLP().getAllDesigns(new DLP.GetAllDesigns(null))) {
						// Both sides are booleans: DESIGN_STYLE collects designs whose element
						// type starts with "style", and every other non-font type collects the
						// rest, so DESIGN and CLIPART get the same ids.
						if ((type == DLCType.DESIGN_STYLE) == design.getElementType().startsWith("style")) {
							result.add(String.valueOf(design.getDesignElementId()));
						}
					}
				}
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag and returns what was gathered so far.
			Thread.currentThread().interrupt();
		} catch (Err.ErrException e) {
			LoggerFactory.getLogger(DLCManagerImpl.class).warn("design service not available", e);
		}
		return result;
	}

	@Override
	public Result<None, DSErr> removeDesignStyle(String styleId) {
		synchronized (lockOf(DLCType.DESIGN_STYLE, styleId)) {
			// The cached style is dropped under the same lock as getDesignStyle, so no caller gets
			// it back after the folder is deleted.
			styles.remove(styleId);
			return remove(DLCType.DESIGN_STYLE, styleId);
		}
	}

	@Override
	public Result<None, DSErr> removeDesign(String id) {
		// Deletes the copy that getDesign made in the resources before deleting the downloaded
		// folder.
		DS.delete(resources.getResources(), Path.create("designs", "elements", id));
		return remove(DLCType.DESIGN, id);
	}

	@Override
	public Result<None, DSErr> removeLayoutCollection(String name) {
		return remove(DLCType.LAYOUT_COLLECTION, name);
	}

	@Override
	public Result<None, DSErr> removeClipart(String name) {
		return remove(DLCType.CLIPART, name);
	}

	@Override
	public Result<None, DSErr> removeBackground(String name) {
		return remove(DLCType.BACKGROUND, name);
	}

	@Override
	public Result<None, DSErr> removeFont(String name) {
		return DS.delete(resources.getResources(), Path.create("fonts", name));
	}

	/**
	 * Drops what interrupted downloads left behind.
	 */
	@Override
	public void compact() {
		for (DLCType type : DLCType.values()) {
			// Each type's folder is scanned for "*.part" entries only; a missing folder gives null
			// and is skipped.
			File[] parts = fileOf(type, "").listFiles((d, name) -> name.endsWith(".part"));
			if (parts != null) {
				for (File part : parts) {
					deleteRecursive(part);
				}
			}
		}
	}
}
