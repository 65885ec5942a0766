/*
 * Finds a design style in a datasource tree by searching depth-first for the first XML entry that
 * unmarshals into a DesignStyleV2. It also stores a compact binary summary of that style as a
 * "meta.inf" child of the theme id, together with preview ids, visibility, supported articles,
 * score and colors. writeMetaInfoFile builds a DesignStyleMetaV1 from a parsed style and writes
 * it, readMetaInfoFile restores one, and updateMetaInfoFile deletes the file and writes it again.
 * Each of these three turns a datasource error into InterruptedException when the error's trace
 * contains an interrupt, and into IOException otherwise. DesignStyleMetaV1 can also report whether
 * every font, background, clipart, layout collection and passepartout it references is present
 * locally, and it caches that answer.
 */
package de.brilaro.cewe.resources.designstyle.V2.dlp;

import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2;
import de.brilaro.cewe.resources.designstyle.V2.model.OrientationEnum;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.wdyppm.v1.DTDependencies;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssetsTransaction;
import de.brilaro.xml.serializer.reflection.CustomUnmarshalling;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.w3c.dom.Document;

import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DSHandle;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;

public class UtilDesignStyleDLP {
	/**
	 * Public entry point for the recursive search: a null result, meaning no usable XML anywhere
	 * below id, becomes FileNotFoundException, so callers never receive null.
	 */
	public static DesignStyleV2 parseDesignStyleXML(DSHandle ds, Id id) throws InterruptedException, CustomUnmarshalling.UnmarshallingException, IOException {
		DesignStyleV2 result = recParseDesignStyleXML(ds, id);
		if (result == null) {
			throw new FileNotFoundException("no style xml found in " + id.toString());
		}
		return result;
	}

	/**
	 * Depth-first search in listing order; the first match wins. An XML entry that cannot be
	 * loaded is skipped, but one that loads and then fails to unmarshal ends the whole search with
	 * UnmarshallingException instead of trying its siblings. Returns null when the listing fails
	 * or nothing under id matches.
	 */
	private static DesignStyleV2 recParseDesignStyleXML(DSHandle ds, Id id) throws CustomUnmarshalling.UnmarshallingException, IOException, InterruptedException {
		// The existence check also runs for each subdirectory reached by recursion, so a missing
		// child throws rather than returning null.
		if (!DS.get(ds, id).isOk()) {
			throw new FileNotFoundException(String.format("no style-xml for '%s'", id.toString()));
		}

		Result<List<DTO>, DSErr> result = DS.list(ds, id);
		if (!result.isOk()) {
			return null;
		}

		List<DTO> dtoList = result.get();
		for (DTO dto : dtoList) {
			// Assumes every listed entry carries an entry type; a type that is neither Regular nor
			// Directory falls through the switch and is ignored.
			DTEntryType.EntryType type = dto.get(DTEntryType.class).get();
			switch (type) {
			case Regular:
				String segment = dto.get(DTId.class).get().getLastSegment();
				// Matches any name ending in the three letters "xml", so both "style.xml" and a
				// name like "fooxml" are tried.
				if (segment.endsWith("xml")) {
					Result<Document, DSErr> xmlload = DS
							.read(ds, dto.get(DTId.class).get(), in -> {
								try {
									return Result.ok(XMLHelper.load(in));
								} catch (Exception e) {
									return Result.err(DSErr.auto(e));
								}
							});

					// A parse or read failure is skipped here, which lets the loop go on to later
					// entries and subdirectories.
					if (xmlload.hasErr()) {
						continue;
					}

					XMLUnmarshaller unmarshaller = new XMLUnmarshaller();
					try {
						DesignStyleV2 designStyle = unmarshaller.unmarshal(xmlload.get().getDocumentElement(),
								DesignStyleV2.class);
						return designStyle;
					} catch (Exception e) {
						throw new CustomUnmarshalling.UnmarshallingException(e);
					}

				}
				break;
			case Directory:
				// Recurses into the child directory; a non-null result returns at once, otherwise
				// the loop keeps scanning this level.
				DesignStyleV2 sub = recParseDesignStyleXML(ds, dto.get(DTId.class).get());
				if (sub != null) {
					return sub;
				}
				break;
			}
		}
		return null;

	}

	/**
	 * Single place that derives the meta file location, so write, update and read all address the
	 * same file, e.g. theme ".../style1" maps to ".../style1/meta.inf".
	 */
	public static Id makeMetaInfoFileId(Id theme) {
		return Id.createChild(theme, "meta.inf");
	}

	/**
	 * Writes a meta information file to the datasource. The file is removed again if writing fails.
	 */
	public static DLCManager.DesignStyleMeta writeMetaInfoFile(DSHandle ds, Id theme, DesignStyleV2 designStyle,
	                                                Map<DataSourceOnlineAssetsTransaction.PreviewOrientation, List<Id>> stylePreviews, boolean visible,
	                                                List<Integer> supportedArticles, long score, List<String> colors)
			throws IOException, InterruptedException {
		Id path = makeMetaInfoFileId(theme);
		// Captures all style data up front, so the write lambda below only serializes and does no
		// lookups on designStyle.
		DesignStyleMetaV1 meta = new DesignStyleMetaV1(designStyle, stylePreviews, visible, supportedArticles, score,
				colors);

		// IOException thrown by meta.write inside the callback is turned into a DSErr, so every
		// failure arrives through the Result checked below.
		Result<None, DSErr> result = DS.write(ds, path, out -> {
			try {
				meta.write(out);
				return Result.none();
			} catch (IOException e) {
				return Result.err(DSErr.auto(e));
			}
		});

		if (result.isOk())
			return meta;

		//rm file if write was not successful
		DS.delete(ds, path);

		// The result of the cleanup delete is ignored; the caller always sees the original write
		// error, translated to InterruptedException or IOException.
		if (Interrupt.traceContainsInterrupt(result.getErr().asException()))
			throw new InterruptedException();
		else
			throw new IOException(result.getErr().asException());
	}

	/**
	 * Removes the file with the given id of a meta info file from the datasource and writes the new one to the datasource.
	 */
	public static DLCManager.DesignStyleMeta updateMetaInfoFile(DSHandle ds, Id id, DLCManager.DesignStyleMeta meta) throws IOException, InterruptedException {
		Id path = makeMetaInfoFileId(id);
		// Deletes first: if the delete fails, the method throws before writing and the old file
		// stays. If the later write fails, the old file has already been removed.
		Result<None, DSErr> result = DS.delete(ds, path);
		if (result.hasErr()) {
			if (Interrupt.traceContainsInterrupt(result.getErr().asException())) {
				throw new InterruptedException();
			} else {
				throw new IOException(result.getErr().asException());
			}
		}
		result = DS.write(ds, path, out -> {
			try {
				meta.write(out);
				return Result.none();
			} catch (IOException e) {
				return Result.err(DSErr.auto(e));
			}
		});

		if (result.isOk()) {
			return meta;
		}

		if (Interrupt.traceContainsInterrupt(result.getErr().asException())) {
			throw new InterruptedException();
		} else {
			throw new IOException(result.getErr().asException());
		}
	}


	/**
	 * Reads the DesignStyleMeta from the given datasource.
	 */
	public static DLCManager.DesignStyleMeta readMetaInfoFile(DSHandle ds, Id id) throws IOException, InterruptedException {
		// Reads with version checking on, so files of version 1 or 2 are accepted. Any other
		// version raises VersionMismatchException, which reaches the caller as the cause of an
		// IOException.
		Result<DLCManager.DesignStyleMeta, DSErr> result = DS.read(ds, makeMetaInfoFileId(id), in -> {
			try {
				DesignStyleMetaV1 meta = new DesignStyleMetaV1();
				meta.read(in, true);
				return Result.ok(meta);
			} catch (Exception e) {
				return Result.err(DSErr.auto(e));
			}
		});

		if (result.isOk()) {
			return result.get();
		}

		if (Interrupt.traceContainsInterrupt(result.getErr().asException())) {
			throw new InterruptedException();
		} else {
			throw new IOException(result.getErr().asException());
		}
	}


	/**
	 * In-memory summary of one design style, with a hand-written binary format. The field order in
	 * write and read must stay identical.
	 */
	public static class DesignStyleMetaV1 implements DLCManager.DesignStyleMeta {

		/**
		 * Written as the first byte of every file. read accepts this value or 1; version 1 files
		 * end after the score and carry no color list.
		 */
		public static final byte version = 2;

		String designElementId;
		/**
		 * TreeMap keyed by the enum, so entries are written in enum declaration order.
		 */
		Map<OrientationEnum, String[]> layoutCollections = new TreeMap<>();
		String[] fonts = new String[0];
		String[] backgrounds = new String[0];
		String[] cliparts = new String[0];
		String[] passepartouts = new String[0];
		/**
		 * Color names; only the first is exposed through getColor, and the array stays empty when
		 * no colors were given.
		 */
		String[] color = new String[0];

		String name;
		String description;

		/**
		 * Key order in the written file follows HashMap iteration; read restores the entries into
		 * this same map after clearing it.
		 */
		Map<DataSourceOnlineAssetsTransaction.PreviewOrientation, List<Id>> stylePreviews = new HashMap<>();
		boolean visible = true;

		List<Integer> supportedArticles = new ArrayList<>();

		/**
		 * Tri-state cache for isCompletelyDownloadedWithDependencies: null means not computed yet.
		 */
		Boolean isDownloadedCompletely = null;

		long score;

		/**
		 * Used before read, which fills every field from a stream.
		 */
		public DesignStyleMetaV1() {
		}

		/**
		 * The articles list must be non-null because Collections.unmodifiableList rejects null.
		 * The stylePreviews map is kept by reference, not copied, and a null colors list leaves
		 * color empty.
		 */
		public DesignStyleMetaV1(DesignStyleV2 designStyle, Map<DataSourceOnlineAssetsTransaction.PreviewOrientation, List<Id>> stylePreviews,
		                         boolean visible, List<Integer> articles, long score, List<String> colors) {
			setDesignElementId(designStyle.getDesignElementId());
			setName(designStyle.getDisplayName());
			setDescription(designStyle.getDescription());
			fonts = designStyle.gatherRequiredFonts();
			backgrounds = designStyle.gatherRequiredBackgrounds();
			cliparts = designStyle.gatherRequiredCliparts();
			passepartouts = designStyle.gatherRequiredPassepartouts();
			this.stylePreviews = stylePreviews;
			// Stores an entry for every orientation constant, so a style built here has one layout
			// entry per OrientationEnum value.
			for (OrientationEnum oe : OrientationEnum.values()) {
				setLayoutCollections(oe, designStyle.gatherRequiredLayoutCollections(oe));
			}
			this.visible = visible;
			this.supportedArticles = Collections.unmodifiableList(articles);
			this.score = score;
			if (colors != null) {
				color = colors.toArray(new String[colors.size()]);
			}
		}

		@Override
		public String getColor() {
			if (color.length > 0) {
				return color[0];
			}
			return null;
		}

		@Override
		public Map<DataSourceOnlineAssetsTransaction.PreviewOrientation, List<Id>> getStylePreviews() {
			return stylePreviews;
		}

		@Override
		public void setStylePreviews(Map<DataSourceOnlineAssetsTransaction.PreviewOrientation, List<Id>> stylePreviews) {
			this.stylePreviews = stylePreviews;
		}

		@Override
		public List<Integer> getSupportedArticles() {
			return supportedArticles;
		}

		@Override
		public boolean isVisible() {
			return visible;
		}

		@Override
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		@Override
		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		@Override
		public String[] getLayoutCollections(OrientationEnum oe) {
			if (oe == null) {
				Set<String> result = new TreeSet<>();
				for (String[] a : layoutCollections.values()) {
					result.addAll(Arrays.asList(a));
				}
				return result.toArray(new String[result.size()]);
			}
			String[] col = layoutCollections.get(oe);
			if (col == null) {
				return new String[0];
			}
			return col;
		}

		@Override
		public String[] getFonts() {
			return fonts;
		}

		@Override
		public String[] getBackgrounds() {
			return backgrounds;
		}

		@Override
		public String[] getCliparts() {
			return cliparts;
		}

		@Override
		public String[] getPassepartouts() {
			return passepartouts;
		}

		public void setLayoutCollections(final OrientationEnum orientationEnum, final String[] id) {
			layoutCollections.put(orientationEnum, id);
		}

		public void setDesignElementId(final String designElementId) {
			this.designElementId = designElementId;
		}

		@Override
		public long getScore() {
			return score;
		}

		@Override
		public String getDesignElementId() {
			return designElementId;
		}

		@Override
		public void write(final OutputStream outputStream) throws IOException {
			final DataOutputStream out = new DataOutputStream(outputStream);
			out.writeByte(version);

			out.writeUTF(designElementId);
			out.writeUTF(name);
			out.writeUTF(description);

			// layouts
			out.writeByte(layoutCollections.size());
			for (final Map.Entry<OrientationEnum, String[]> entry : layoutCollections.entrySet()) {
				out.writeByte(entry.getKey().ordinal());
				String[] value = entry.getValue();
				out.writeShort(value.length);
				for (String s : value) {
					out.writeUTF(s);
				}
			}

			out.writeByte(fonts.length);
			for (final String font : fonts) {
				out.writeUTF(font);
			}

			out.writeByte(backgrounds.length);
			for (final String background : backgrounds) {
				out.writeUTF(background);
			}

			out.writeByte(cliparts.length);
			for (final String clipart : cliparts) {
				out.writeUTF(clipart);
			}

			out.writeByte(passepartouts.length);
			for (String pp : passepartouts) {
				out.writeUTF(pp);
			}

			// style previews
			out.writeByte(stylePreviews.size());
			for (Map.Entry<DataSourceOnlineAssetsTransaction.PreviewOrientation, List<Id>> entry : stylePreviews.entrySet()) {
				// The key is written with toString and read back through
				// PreviewOrientation.fromString, so those two must stay inverses.
				out.writeUTF(entry.getKey().toString());
				List<Id> value = entry.getValue();
				out.writeShort(value.size());
				for (Id id : value) {
					out.writeUTF(id.toString());
				}
			}

			//is visible?
			out.writeBoolean(visible);

			//supported articles
			out.writeByte(supportedArticles.size());
			for (Integer i : supportedArticles) {
				out.writeInt(i);
			}

			//score, 64 bit
			out.writeLong(score);

			//colors, count as a single byte
			out.writeByte(color.length);
			for (String c : color) {
				out.writeUTF(c);
			}
		}

		/**
		 * With checkVersion false, the stream must start directly at designElementId and is
		 * treated as the current version. Every field is read in exactly the order write produced
		 * it.
		 */
		public void read(final InputStream inputStream, boolean checkVersion) throws IOException {
			DataInputStream in = new DataInputStream(inputStream);
			byte version = DesignStyleMetaV1.version;
			if (checkVersion) {
				version = in.readByte();
				if ((version != DesignStyleMetaV1.version) && (version != 1)) {
					throw new VersionMismatchException();
				}
			}

			designElementId = in.readUTF();
			name = in.readUTF();
			description = in.readUTF();

			// layouts
			layoutCollections.clear();
			byte layoutsSize = in.readByte();
			for (byte i = 0; i < layoutsSize; i++) {
				byte readOrientationEnum = in.readByte();
				// The stored byte is used as an index into values(), so changing the order of
				// OrientationEnum constants changes the meaning of existing files. An out-of-range
				// byte throws ArrayIndexOutOfBoundsException.
				OrientationEnum orientationEnum = OrientationEnum.values()[readOrientationEnum];
				short readArraySize = in.readShort();
				String[] data = new String[readArraySize];
				for (short j = 0; j < readArraySize; j++) {
					data[j] = in.readUTF();
				}
				layoutCollections.put(orientationEnum, data);
			}

			// fonts
			byte inFontsSize = in.readByte();
			String[] inFonts = new String[inFontsSize];
			for (short i = 0; i < inFontsSize; i++) {
				inFonts[i] = in.readUTF();
			}
			this.fonts = inFonts;

			// backgrounds
			byte backgroundsSize = in.readByte();
			String[] backgroundsArray = new String[backgroundsSize];
			for (short i = 0; i < backgroundsSize; i++) {
				backgroundsArray[i] = in.readUTF();
			}

			this.backgrounds = backgroundsArray;

			// cliparts
			byte clipartsSize = in.readByte();
			String[] cliparts = new String[clipartsSize];
			for (short i = 0; i < clipartsSize; i++) {
				cliparts[i] = in.readUTF();
			}

			this.cliparts = cliparts;


			byte passepartoutSize = in.readByte();
			String[] passepartoutsArray = new String[passepartoutSize];
			for (short i = 0; i < passepartoutSize; i++) {
				passepartoutsArray[i] = in.readUTF();
			}
			this.passepartouts = passepartoutsArray;


			// Cleared first so that entries from an earlier state do not mix with the file's
			// contents.
			stylePreviews.clear();
			byte stylePreviewSize = in.readByte();
			for (byte i = 0; i < stylePreviewSize; i++) {
				DataSourceOnlineAssetsTransaction.PreviewOrientation orientation = DataSourceOnlineAssetsTransaction.PreviewOrientation.fromString(in.readUTF());
				short collectionSize = in.readShort();
				List<Id> idList = new ArrayList<Id>();
				for (short j = 0; j < collectionSize; j++) {
					idList.add(Id.parse(in.readUTF()).get());
				}
				stylePreviews.put(orientation, idList);
			}

			//is visible?
			this.visible = in.readBoolean();

			//supported articles
			byte supportedArticlesSize = in.readByte();
			List<Integer> supportedArticles = new ArrayList<Integer>();
			for (short i = 0; i < supportedArticlesSize; i++) {
				supportedArticles.add(in.readInt());
			}
			this.supportedArticles = supportedArticles;

			//score, 64 bit
			score = in.readLong();

			// Only version 2 files carry the color list; for version 1 the color field keeps its
			// prior value, which is an empty array on a fresh instance.
			if (version >= 2) {
				//colors, count as a single byte
				byte colorSize = in.readByte();
				color = new String[colorSize];
				for (int i = 0; i < color.length; i++) {
					color[i] = in.readUTF();
				}
			}

		}

		@Override
		public boolean isCompletelyDownloadedWithDependencies(final DLCManager manager) {
			if (isDownloadedCompletely != null) {
				return isDownloadedCompletely;
			}

			for (final CheckTuple tup : sDependencyChecks) {
				if (!tup.isEverythingPresent(manager, this)) {
					isDownloadedCompletely = Boolean.FALSE;
					return false;
				}
			}
			isDownloadedCompletely = Boolean.TRUE;
			return true;
		}

		@Override
		public DTDependencies.CWDependencies getDependencies() {
			DTDependencies.CCWDependencies deps = new DTDependencies.CCWDependencies();
			deps.addCliparts(getCliparts());
			deps.addLayoutCollections(getLayoutCollections(null));
			deps.addCliparts(getPassepartouts());
			deps.addFonts(getFonts());
			deps.addDesignStyles(getDesignElementId());
			deps.addBackgrounds(getBackgrounds());
			return deps;
		}


		/**
		 * Five checks, each pairing a source of element ids from the meta with a local-presence
		 * test on the manager; shared by every instance.
		 */
		static CheckTuple[] sDependencyChecks = new CheckTuple[]{
				new CheckTuple(new CheckTuple.DesignElementIdGenerator() {
					@Override
					public String[] getElementIds(final DLCManager.DesignStyleMeta meta) {
						return meta.getFonts();
					}
				}, new CheckTuple.AvailabilityChecker() {
					@Override
					public boolean isAvailable(final DLCManager man, final String elementId) {
						return man.isFontPresentLocally(elementId);
					}
				}),

				new CheckTuple(new CheckTuple.DesignElementIdGenerator() {
					@Override
					public String[] getElementIds(final DLCManager.DesignStyleMeta meta) {
						return meta.getBackgrounds();
					}
				}, new CheckTuple.AvailabilityChecker() {
					@Override
					public boolean isAvailable(final DLCManager man, final String elementId) {
						return man.isBackgroundPresentLocally(elementId);
					}
				}),

				new CheckTuple(new CheckTuple.DesignElementIdGenerator() {
					@Override
					public String[] getElementIds(final DLCManager.DesignStyleMeta meta) {
						return meta.getCliparts();
					}
				}, new CheckTuple.AvailabilityChecker() {
					@Override
					public boolean isAvailable(final DLCManager man, final String elementId) {
						return man.isClipartPresentLocally(elementId);
					}
				}),

				new CheckTuple(new CheckTuple.DesignElementIdGenerator() {
					@Override
					public String[] getElementIds(final DLCManager.DesignStyleMeta meta) {
						return meta.getLayoutCollections(null);
					}
				}, new CheckTuple.AvailabilityChecker() {
					@Override
					public boolean isAvailable(final DLCManager man, final String elementId) {
						return man.isLayoutCollectionPresentLocally(elementId);
					}
				}),

				new CheckTuple(new CheckTuple.DesignElementIdGenerator() {
					@Override
					public String[] getElementIds(final DLCManager.DesignStyleMeta meta) {
						return meta.getPassepartouts();
					}
				}, new CheckTuple.AvailabilityChecker() {
					@Override
					public boolean isAvailable(final DLCManager man, final String elementId) {
						return man.isClipartPresentLocally(elementId); //Passepartouts are cliparts
					}
				}),
		};

		/**
		 * Pairs an id source with a presence test; a meta passes a tuple only if every id it
		 * yields is available.
		 */
		static class CheckTuple {

			DesignElementIdGenerator generator;
			AvailabilityChecker checker;

			public CheckTuple(final DesignElementIdGenerator generator, final AvailabilityChecker checker) {
				this.generator = generator;
				this.checker = checker;
			}

			/**
			 * An empty id array passes, so a style with no elements of a kind needs nothing of
			 * that kind downloaded.
			 */
			public boolean isEverythingPresent(final DLCManager dlcManager, final DLCManager.DesignStyleMeta metaData) {
				for (final String filterString : this.generator.getElementIds(metaData)) {
					if (!checker.isAvailable(dlcManager, filterString)) {
						return false;
					}
				}
				return true;
			}

			interface DesignElementIdGenerator {
				String[] getElementIds(DLCManager.DesignStyleMeta constructionPlanMetaData);
			}

			interface AvailabilityChecker {
				boolean isAvailable(DLCManager dlcManager, String designElementId);
			}

		}

		public static class VersionMismatchException extends IOException {
		}

	}
}
