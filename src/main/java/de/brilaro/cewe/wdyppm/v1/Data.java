/*
 * Holds the persisted content of one area (image, SVG, drawing, background, HTML text or address)
 * as XML attributes and elements, and serves it through the Area interfaces it implements. Ids and
 * the 3x3 image matrix are stored as strings and parsed lazily into transient caches, and the
 * setters keep each string and its cache in step. Filter and border settings are edited in
 * transient fields. beforeMarshal copies them into the serialized wrapper lists before writing,
 * and unmarshalComplete copies them back after reading. Most accessors synchronize on the
 * instance, and the position and size setters forward to the parent Area set by updateParent.
 */
package de.brilaro.cewe.wdyppm.v1;

import com.brilaro.wdg.Color;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.filter.FilterSettings;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.wdyppm.v1.border.BorderSettings;
import de.brilaro.core.lang.HashCalculator;
import de.brilaro.core.lang.Hashable;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.core.lang.OperationNotSupportedException;
import de.brilaro.core.text.UtilText;
import de.brilaro.property.Properties;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.MarshalledObject;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.UnmarshalledObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import std.Optional;
import std.datasource.abstractions.dao.Id;

/**
 * The type which is used to persist the payload. The shape of this structure is mapped by the XML serializer
 * (see {@link MarshalledObject}). After the xml de-serialization, {@link #unmarshalComplete()} has to be called to
 * restore the transient state.
 */
@Root(name = "data")
public class Data implements AreaDecoration, AreaHtml,
		AreaHtmlWithAddress, AreaImage, AreaSVG, AreaProductionBackground, AreaSVGCalendarium, Hashable, MarshalledObject,
		UnmarshalledObject, AreaDrawing, AreaBorder, Serializable, AreaSVGArtwork, AreaImageArtwork, AreaRefinement {

	/**
	 * Returned by getMargin when no margin attribute was read or set.
	 */
	private static float defaultMargin = 6;
	/**
	 * Serialized form of the identity matrix; equals, hashCode and hash substitute it for a null
	 * innerImageMatrix, so an unset matrix and a stored identity string compare and hash alike.
	 */
	private static String identityMatrix = sFlatten(matrixCreateIdentity());
	/**
	 * Taken by equals before the monitors of both compared instances, so two instances are
	 * always locked under the same outer lock.
	 */
	private static final Object EQUALS_LOCK = new Object();
	@Attribute
	private boolean automaticallyManageTextSize;
	@Attribute
	private String backgroundAlignment;
	@Attribute
	private String backgroundFading;
	@Attribute
	private String backgroundHue;
	@Attribute
	private String backgroundRotation;
	@Attribute
	private Integer backgroundColor;
	/**
	 * Starts as CROP here and in the instance initializer; unmarshalComplete turns a null left by
	 * reading back into CROP.
	 */
	@Attribute
	AreaImage.ScaleType scaleType = AreaImage.ScaleType.CROP;
	@Attribute
	private String file;
	@Attribute
	private String styleSheet;
	@Element
	private Address address;
	@Element
	private Markup markup;
	@Element
	private FormattedText mFormattedText;
	/**
	 * Serialized wrapper of borderSettings, written by beforeMarshal and read back by
	 * unmarshalComplete.
	 */
	@Element
	private DataBorder dataBorder;
	/**
	 * Serialized wrappers of mFilterSettings, one ImageEffect per FilterSettings, rebuilt by
	 * beforeMarshal.
	 */
	@ElementList(entry = "filter")
	private List<ImageEffect> imageEffects;
	@Attribute
	private Boolean isPlaceHolderAddress;
	/**
	 * Null means never set; isRefinementEnabled reads null as false.
	 */
	@Attribute(name = "willBeRefined")
	private Boolean refinementEnabled;
	/**
	 * Kept only when positive: the setters store null for zero or negative input, and the getters
	 * read null as 0.
	 */
	@Attribute
	private Float minAutoSize;
	@Attribute
	private Float maxAutoSize;
	/**
	 * Null means use defaultMargin; unlike the auto sizes, setMargin stores any value, including
	 * 0.
	 */
	@Attribute
	private Float margin;

	@Attribute
	private String defaultText;

	// the 9 matrix values, separated by ';'
	@Attribute
	private String innerImageMatrix;

	@Attribute
	private String clipartOverlay;
	/**
	 * Same rule as the auto sizes: null for non-positive input, read back as 0.
	 */
	@Attribute
	private Float overlayRatio;

	@Element
	private Rect overlayRelativeRect;
	@Attribute
	String mask;

	@Element
	private Rect maskRelativeRect;
	/**
	 * Null for non-positive input, read back as 0 by getMaskRatio.
	 */
	@Attribute
	private Float maskRatio;

	@Element
	private Rect originRelativeRect;

	@Attribute
	private String ceweTag;
	// a cache, so we just need to parse the id when set it
	private transient Id fileCache;
	/**
	 * Parsed form of styleSheet, filled on the first getStyleSheet and replaced by setStyleSheet.
	 */
	private transient Id styleSheetCache;
	/**
	 * Parsed form of mask, filled on the first getMask and replaced by setMask.
	 */
	private transient Id maskCache;
	// cache for the rest
	private transient float[] innerImageMatrixCache;
	/**
	 * Owning area. It is neither serialized nor copied, so it must be set through updateParent
	 * before isEmpty, setMarkup or the position setters run.
	 */
	private transient Area parent;
	// these are not serialized directly, see beforeMarshal() and unmarshalComplete()
	private transient List<FilterSettings> mFilterSettings;
	// object pool
	private transient IMatrix mTmpM;
	/**
	 * Live border settings, edited directly; dataBorder is only their serialized wrapper.
	 */
	private transient BorderSettings borderSettings;

	/**
	 * Builds a copy while holding the source's monitor, so no synchronized setter on other can
	 * change it midway. Address, markup, formatted text and rects go through their own copy
	 * routines, and filter and border settings through Properties.mixedCopy. The matrix cache
	 * array is duplicated, while strings, boxed values and the file Id are shared. The style sheet
	 * and mask caches stay null and are parsed from their strings on first read, and parent stays
	 * unset.
	 */
	@SuppressWarnings("deprecation")
	static Data createCopy(Data other) {
		Data result = new Data();
		synchronized (other) {
			if (other.address != null) {
				result.address = Address.createCopy(other.address);
			}

			result.backgroundAlignment = other.backgroundAlignment;
			result.backgroundFading = other.backgroundFading;
			result.backgroundHue = other.backgroundHue;
			result.backgroundRotation = other.backgroundRotation;
			result.backgroundColor = other.backgroundColor == null ? null : other.backgroundColor;
			result.scaleType = other.scaleType;
			result.file = other.file;
			result.styleSheet = other.styleSheet;


			// A new list is built, so adding or removing filters on the copy leaves the source
			// list as it is.
			if (other.mFilterSettings != null) {
				result.mFilterSettings = new ArrayList<>(other.mFilterSettings.size());
				for (int i = 0; i < other.mFilterSettings.size(); i++) {
					result.mFilterSettings.add(Properties.mixedCopy(other.mFilterSettings.get(i)));
				}
			}
			if (other.borderSettings != null) {
				result.borderSettings = Properties.mixedCopy(other.borderSettings);
			}

			result.innerImageMatrix = other.innerImageMatrix;
			if (other.innerImageMatrixCache != null) {
				result.innerImageMatrixCache = Arrays.copyOf(other.innerImageMatrixCache,
						other.innerImageMatrixCache.length);
			}
			// The parsed file Id is reused instead of being parsed again from file.
			result.fileCache = other.fileCache;
			if (other.markup != null) {
				result.markup = Markup.createCopy(other.markup);
			}
			if (other.mFormattedText != null) {
				result.mFormattedText = FormattedText.createCopy(other.mFormattedText);
			}
			result.isPlaceHolderAddress = other.isPlaceHolderAddress;

			result.mask = other.mask;
			result.clipartOverlay = other.clipartOverlay;
			if (other.overlayRelativeRect != null) {
				result.overlayRelativeRect = new Rect(other.overlayRelativeRect);
			}

			if (other.maskRelativeRect != null) {
				result.maskRelativeRect = new Rect(other.maskRelativeRect);
			}

			result.maskRatio = other.maskRatio;
			result.overlayRatio = other.overlayRatio;

			if (other.originRelativeRect != null) {
				result.originRelativeRect = new Rect(other.originRelativeRect);
			}

			result.refinementEnabled = other.refinementEnabled;
			result.automaticallyManageTextSize = other.automaticallyManageTextSize;
			result.minAutoSize = other.minAutoSize;
			result.maxAutoSize = other.maxAutoSize;
			result.margin = other.margin;

			result.defaultText = other.defaultText;

		}
		return result;
	}

	/**
	 * Parses file into fileCache on the first call and returns the cache afterwards; a null file
	 * gives null. An unparsable string throws ValidationException and leaves the cache null, so
	 * every later call parses and throws again. getImage, getDrawing, getBackground and getId all
	 * return this value.
	 */
	@Override
	public synchronized Id getSVG() {
		if (fileCache == null && file != null) {
			Optional<Id> opt = Id.parse(file);
			if (opt.isPresent()) {
				fileCache = opt.get();
			} else {
				throw new ProjectDocument.ValidationException("unparsable id: " + file);
			}
		}
		return fileCache;
	}

	/**
	 * Sets the cache and the string together, the string as the Id's JSON form, so getSVG does not
	 * parse a value set here. A null Id clears both.
	 */
	@Override
	public synchronized void setSVG(Id id) {
		this.fileCache = id;
		if (id == null) {
			this.file = null;
		} else {
			this.file = id.toJson();
		}
	}

	/**
	 * Same lazy parse as getSVG, but for styleSheet; an unparsable string throws
	 * ValidationException on every call.
	 */
	@Override
	public synchronized Id getStyleSheet() {
		if (styleSheetCache == null && styleSheet != null) {
			Optional<Id> opt = Id.parse(styleSheet);
			if (opt.isPresent()) {
				styleSheetCache = opt.get();
			} else {
				throw new ProjectDocument.ValidationException("unparsable id: " + styleSheet);
			}
		}
		return styleSheetCache;
	}

	@Override
	public synchronized void setStyleSheet(Id id) {
		this.styleSheetCache = id;
		if (id == null) {
			this.styleSheet = null;
		} else {
			this.styleSheet = id.toJson();
		}
	}

	/**
	 * Drawing, image, background and id all share the single file attribute, so setting any one of
	 * them replaces the others.
	 */
	@Override
	public synchronized void setDrawing(Id id) {
		setSVG(id);
	}

	@Override
	public synchronized Id getDrawing() {
		return getSVG();
	}

	@Override
	public synchronized Id getImage() {
		return getSVG();
	}

	@Override
	public synchronized void setImage(Id id) {
		setSVG(id);
	}

	@Override
	public synchronized Address getAddress() {
		return address;
	}

	/**
	 * Stores the address before checking the generator, so a null generator throws
	 * IllegalArgumentException with the new address already in place. Otherwise the generator is
	 * handed this object to produce markup, and the markup field is cleared once it returns.
	 */
	@Override
	public synchronized void setAddress(Address address,
																			AddressMarkupGenerator generator) {
		this.address = address;
		if (generator == null) {
			throw new IllegalArgumentException();
		}

		generator.generateAndSetMarkup(this);

		this.markup = null; // cleanup to avoid inconsistence

	}

	@Override
	public synchronized String getMarkup() {
		if (this.markup == null) {
			return null;
		}
		return this.markup.getMarkup();
	}

	/**
	 * Reads the parent's type first, so parent must be set. HtmlWithAddress areas reject direct
	 * markup with OperationNotSupportedException. A null string removes the markup element instead
	 * of storing an empty one.
	 */
	@Override
	public synchronized void setMarkup(String markup) {
		if (getArea().getType() == AreaType.HtmlWithAddress) {
			throw new OperationNotSupportedException("use setAddress with a MarkupFormatter");
		}

		if (markup == null) {
			this.markup = null;
		} else {
			this.markup = new Markup();
			this.markup.setMarkup(markup);
		}

	}

	@Override
	public void setAutomaticallyManagedTextSize(boolean b) {
		this.automaticallyManageTextSize = b;
	}

	@Override
	public boolean isAutomaticallyManagedTextSize() {
		return this.automaticallyManageTextSize;
	}

	@Override
	public synchronized Id getBackground() {
		return getSVG();
	}

	@Override
	public synchronized void setBackground(Id id) {
		setSVG(id);
	}

	/**
	 * Enum values persist by name(), and a null clears the attribute; the getters turn the string
	 * back with fromString.
	 */
	@Override
	public synchronized void setMulticolorHue(BackgroundHue h) {
		if (h == null) {
			this.backgroundHue = null;
		} else {
			this.backgroundHue = h.name();
		}
	}

	@Override
	public synchronized BackgroundHue getMulticolorHue() {
		return BackgroundHue.fromString(backgroundHue);
	}

	@Override
	public synchronized void setMulticolorFading(BackgroundFading fading) {
		if (fading == null) {
			this.backgroundFading = null;
		} else {
			this.backgroundFading = fading.name();
		}
	}

	@Override
	public synchronized BackgroundFading getMulticolorFading() {
		return BackgroundFading.fromString(backgroundFading);
	}

	@Override
	public synchronized BackgroundAlignment getAlignment() {
		return BackgroundAlignment.fromString(this.backgroundAlignment);
	}

	@Override
	public synchronized void setAlignment(BackgroundAlignment alignmentType) {
		if (alignmentType == null) {
			this.backgroundAlignment = null;
		} else {
			this.backgroundAlignment = alignmentType.name();
		}
	}

	/**
	 * Converts the stored name back with fromString.
	 */
	@Override
	public synchronized BackgroundRotation getRotation() {
		return BackgroundRotation.fromString(backgroundRotation);
	}

	/**
	 * Stores the rotation's name(); the call needs a non-null rotation.
	 */
	@Override
	public synchronized void setRotation(BackgroundRotation rotation) {
		this.backgroundRotation = rotation.name();
	}

	@Override
	public synchronized Area getArea() {
		return parent;
	}

	/**
	 * Links this data to its owning area; this is the only method in the class that writes parent.
	 */
	synchronized void updateParent(Area parent) {
		this.parent = parent;
	}

	/**
	 * The position, size, rotation and z setters change the parent area, not this object.
	 */
	@Override
	public synchronized void setLeft(float left) {
		getArea().setLeft(left);
	}

	@Override
	public synchronized void setTop(float top) {
		getArea().setTop(top);
	}

	@Override
	public synchronized void setWidth(float width) {
		getArea().setWidth(width);
	}

	@Override
	public synchronized void setHeight(float height) {
		getArea().setHeight(height);
	}

	@Override
	public synchronized void setRotation(int rotationFixPoint) {
		getArea().setRotation(rotationFixPoint);
	}

	@Override
	public synchronized void setZ(int z) {
		getArea().setZ(z);
	}

	/**
	 * Copies nine values into dst, which must hold at least nine. On first use it fills the cache,
	 * storing the identity through setImageMatrix when no string exists and otherwise parsing the
	 * string. Either way the recursive call then takes the copy branch. The monitor is reentrant,
	 * so the recursion does not block.
	 */
	@Override
	public synchronized void getImageMatrix(float[] dst) {
		if (this.innerImageMatrixCache == null) {
			String m = this.innerImageMatrix;
			if (m == null) {
				setImageMatrix(matrixCreateIdentity());
				getImageMatrix(dst);
				return;
			} else {
				// parseMatrix has already stored the values through setImageMatrix; this
				// assignment swaps in the equal array it returned.
				this.innerImageMatrixCache = parseMatrix(m);
				getImageMatrix(dst);
				return;
			}

		}
		System.arraycopy(this.innerImageMatrixCache, 0, dst, 0, 9);
	}

	/**
	 * Copies the first nine values of m, so later changes to the caller's array do not reach this
	 * object. It rewrites the string through sFlatten. The drawing and inner matrix accessors read
	 * and write this same matrix.
	 */
	@Override
	public synchronized void setImageMatrix(float[] m) {
		if (this.innerImageMatrixCache == null) {
			this.innerImageMatrixCache = new float[9];
		}
		System.arraycopy(m, 0, this.innerImageMatrixCache, 0, 9);
		this.innerImageMatrix = flatten(m);
	}

	/**
	 * Writes each value in Float's text form followed by ';', including a trailing separator. For
	 * example, the identity becomes "1.0;0.0;0.0;0.0;1.0;0.0;0.0;0.0;1.0;".
	 */
	private static String sFlatten(float[] m) {
		StringBuilder sb = new StringBuilder(18);
		for (int i = 0; i < 9; i++) {
			sb.append(m[i]);
			sb.append(";");
		}
		return sb.toString();
	}

	private synchronized String flatten(float[] m) {
		return sFlatten(m);
	}

	/**
	 * Reads the first nine ';'-separated fields as floats, and any later parts are not read. Fewer
	 * than nine parts, or a field that is not a number, throws. The call to setImageMatrix
	 * rewrites innerImageMatrix in sFlatten's form, so "1;0;0;0;1;0;0;0;1" is stored again as
	 * "1.0;0.0;0.0;0.0;1.0;0.0;0.0;0.0;1.0;".
	 */
	private synchronized float[] parseMatrix(String s) {
		float[] m = matrixCreateIdentity();
		String[] parts = UtilText.split(s, ';');
		m[0] = Float.parseFloat(parts[0]);
		m[1] = Float.parseFloat(parts[1]);
		m[2] = Float.parseFloat(parts[2]);
		m[3] = Float.parseFloat(parts[3]);
		m[4] = Float.parseFloat(parts[4]);
		m[5] = Float.parseFloat(parts[5]);
		m[6] = Float.parseFloat(parts[6]);
		m[7] = Float.parseFloat(parts[7]);
		m[8] = Float.parseFloat(parts[8]);
		setImageMatrix(m);
		return m;

	}

	/**
	 * Returns a new array on each call, so callers may change it freely.
	 */
	public static
	final float[] matrixCreateIdentity() {
		return new float[]{
				1.0f, 0, 0,
				0, 1.0f, 0,
				0, 0, 1.0f
		};
	}

	/**
	 * Rebuilds the serialized wrappers from the live settings; a null or empty filter list writes
	 * no filter elements, and a null border writes no border element. hash also calls it, so
	 * hashing sees the current settings.
	 */
	@Override
	public synchronized void beforeMarshal() {
		if (this.mFilterSettings == null || this.mFilterSettings.size() == 0) {
			this.imageEffects = null;
		} else {
			this.imageEffects = new ArrayList<>(this.mFilterSettings.size());
			for (int i = 0; i < this.mFilterSettings.size(); i++) {
				FilterSettings fs = this.mFilterSettings.get(i);
				ImageEffect ie = new ImageEffect();
				ie.setFilterSettings(fs);
				this.imageEffects.add(ie);
			}
		}

		if (this.borderSettings == null) {
			this.dataBorder = null;
		} else {
			this.dataBorder = new DataBorder();
			this.dataBorder.setBorderSettings(borderSettings);
		}


	}

	/**
	 * To be called after reading XML. It turns a missing scale type into CROP, then rebuilds
	 * mFilterSettings and borderSettings from the wrappers just read. With no filter list read,
	 * mFilterSettings becomes null.
	 */
	@Override
	public synchronized void unmarshalComplete() {
		setScaleType(scaleType); //just for default correction

		if (this.imageEffects != null) {
			this.mFilterSettings = new ArrayList<>(this.imageEffects.size());
			for (int i = 0; i < this.imageEffects.size(); i++) {
				ImageEffect fx = this.imageEffects.get(i);
				this.mFilterSettings.add(fx.getFilterSettings());
			}
		} else {
			this.mFilterSettings = null;
		}

		if (this.dataBorder != null) {
			this.borderSettings = this.dataBorder.getBorderSettings();
		} else {
			this.borderSettings = null;
		}
	}

	@Override
	public synchronized List<FilterSettings> getImageEffects() {
		return this.mFilterSettings;
	}

	/**
	 * Keeps the given list itself, so the caller's later changes to it show up at the next
	 * beforeMarshal.
	 */
	@Override
	public synchronized void setImageEffects(List<FilterSettings> data) {
		this.mFilterSettings = data;
	}

	/**
	 * Loads the image matrix into the reused Skia matrix and measures how it scales a radius of 1.
	 * The result is (1 / mapRadius(1)) / (1 / 25.4) * 10, that is 254 / mapRadius(1). The identity
	 * gives 254, and a matrix scaling by 2 gives 127.
	 */
	@Override
	public synchronized float getDPI() {
		if (mTmpM == null) {
			mTmpM = SkiaGraphics.getInstance().createMatrix();
		}
		// The throwaway array only serves to fill innerImageMatrixCache.
		if (innerImageMatrixCache == null) {
			getImageMatrix(matrixCreateIdentity());
		}

		mTmpM.setValues(innerImageMatrixCache);

		//get image diameter at one point
		float nt = 1 / mTmpM.mapRadius(1);
		float cmPerI = 2.54f;
		float iperm = 1 / (10.0f * cmPerI);
		float dpi = nt / iperm * 10.0f;
		return dpi;
	}

	/**
	 * An HtmlWithAddress area with a placeholder address is always empty. An Html area is empty
	 * when it shows neither a background nor text. Every other case is empty only when both file
	 * and address are null. Reads parent, so parent must be set.
	 */
	@Override
	public synchronized boolean isEmpty() {
		if (getArea().getType() == AreaType.Html
				|| (getArea().getType() == AreaType.HtmlWithAddress && isPlaceholderAddress())) {
			if (getArea().getType() == AreaType.HtmlWithAddress && isPlaceholderAddress()) {
				return true;
			}
			return !(hasVisibleBackground() || hasVisibleText());
		}

		return file == null && address == null;
	}

	/**
	 * Falls back to defaultMargin (6) while no margin is stored.
	 */
	@Override
	public float getMargin() {
		if (margin == null) { //use default
			return defaultMargin;
		}
		return margin;
	}

	@Override
	public void setMargin(float margin) {
		this.margin = margin;
	}

	@Override
	public synchronized Object getMonth() {
		throw new NotYetImplementedException();
	}

	/**
	 * Stored as a Boolean so an unset flag stays absent from the XML; isPlaceholderAddress reads
	 * null as false.
	 */
	@Override
	public synchronized void setPlaceholderAddress(boolean v) {
		isPlaceHolderAddress = v;
	}

	@Override
	public synchronized boolean isPlaceholderAddress() {
		return isPlaceHolderAddress == null ? false : isPlaceHolderAddress;
	}

	/**
	 * Feeds the persisted state into c in a fixed order, so changing the order or the set of
	 * fields changes the resulting hashes. beforeMarshal runs first so the wrappers mirror the
	 * live settings, and each wrapper's own beforeMarshal fills its standardized fields before it
	 * is hashed. A null matrix hashes as the identity string, and null auto sizes hash as 0.
	 */
	@Override
	public synchronized void hash(HashCalculator c) {
		beforeMarshal(); //update caches

		c.update(this.address);
		c.update(this.backgroundAlignment);
		c.update(this.backgroundFading);
		c.update(this.backgroundHue);
		// Skipped when null; setBackgroundColor stores 0 as null, so 0 never reaches this call.
		if (backgroundColor != null) {
			c.update(backgroundColor.intValue());
		}
		c.update(this.file);
		c.update(this.styleSheet);
		c.update(this.defaultText);
		if (this.imageEffects != null) {
			for (ImageEffect fx : this.imageEffects) {
				fx.beforeMarshal(); //to create standardized fields
				c.update(fx);
			}
		}
		if (this.dataBorder != null) {
			this.dataBorder.beforeMarshal(); //to create standardized fields
			c.update(this.dataBorder);
		}
		if (innerImageMatrix != null) {
			c.update(innerImageMatrix);
		} else {
			c.update(identityMatrix);
		}
		c.update(this.isPlaceHolderAddress);
		c.update(this.markup);
		c.update(this.mFormattedText);

		c.update(refinementEnabled);
		c.update(automaticallyManageTextSize);
		c.update(minAutoSize == null ? 0 : minAutoSize);
		c.update(maxAutoSize == null ? 0 : maxAutoSize);
		c.update(margin);

		if (this.mFilterSettings != null && !this.mFilterSettings.isEmpty()) {
			c.update(this.mFilterSettings.hashCode());
		}
	}

	/**
	 * Null-aware equals: two nulls match, and exactly one null does not.
	 */
	boolean equalObject(Object a, Object b) {
		if (a == null) {
			return b == null;
		}
		if (b == null) {
			return false;
		}
		return a.equals(b);
	}

	/**
	 * Compares the persisted fields while holding EQUALS_LOCK and both monitors, so neither side
	 * changes mid-compare. A null matrix counts as identity, and a null filter list equals an
	 * empty one, the same rules hashCode applies.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		synchronized (EQUALS_LOCK) {
		synchronized (this) {
		synchronized (o) {
			Data data = (Data) o;

			if (file != null ? !file.equals(data.file) : data.file != null) {
				return false;
			}
			if (address != null ? !address.equals(data.address) : data.address != null) {
				return false;
			}
			if (mFormattedText != null ? !mFormattedText.equals(data.mFormattedText)
					: data.mFormattedText != null) {
				return false;
			}
			if (markup != null ? !markup.equals(data.markup) : data.markup != null) {
				return false;
			}
			if (backgroundHue != null ? !backgroundHue.equals(data.backgroundHue) : data.backgroundHue != null) {
				return false;
			}

			if (backgroundColor != null ? !backgroundColor.equals(data.backgroundColor) : data.backgroundColor != null) {
				return false;
			}

			if (backgroundFading != null ? !backgroundFading.equals(data.backgroundFading)
					: data.backgroundFading != null) {
				return false;
			}
			if (backgroundAlignment != null ? !backgroundAlignment.equals(data.backgroundAlignment)
					: data.backgroundAlignment != null) {
				return false;
			}
			if (backgroundRotation != null ? !backgroundRotation.equals(data.backgroundRotation)
					: data.backgroundRotation != null) {
				return false;
			}

			if (isPlaceHolderAddress != null ? !isPlaceHolderAddress.equals(data.isPlaceHolderAddress)
					: data.isPlaceHolderAddress != null) {
				return false;
			}

			String thisMatrix = this.innerImageMatrix == null ? identityMatrix : this.innerImageMatrix;
			String thatMatrix = data.innerImageMatrix == null ? identityMatrix : data.innerImageMatrix;
			if (!thisMatrix.equals(thatMatrix)) {
				return false;
			}
			// Null and empty filter lists are treated alike on either side.
			if (mFilterSettings != null && !mFilterSettings.isEmpty()) {
				if (!mFilterSettings.equals(data.mFilterSettings)) {
					return false;
				}
			} else {
				if (data.mFilterSettings != null && !data.mFilterSettings.isEmpty()) {
					return false;
				}
			}

			if (borderSettings != null) {
				if (!borderSettings.equals(data.borderSettings)) {
					return false;
				}
			} else {
				if (data.borderSettings != null) {
					return false;
				}
			}

			if (mask != null) {
				if (!mask.equals(data.mask)) {
					return false;
				}
			} else if (data.mask != null) {
				return false;
			}

			if (scaleType != data.scaleType) {
				return false;
			}

			if (refinementEnabled != data.refinementEnabled) {
				return false;
			}

			if (automaticallyManageTextSize != data.automaticallyManageTextSize) {
				return false;
			}

			if (!equalObject(minAutoSize, data.minAutoSize)) {
				return false;
			}

			if (!equalObject(maxAutoSize, data.maxAutoSize)) {
				return false;
			}

			if (!equalObject(margin, data.margin)) {
				return false;
			}

			if (!equalObject(styleSheet, data.styleSheet)) {
				return false;
			}

			if (!equalObject(defaultText, data.defaultText)) {
				return false;
			}

			return true;
		}
		}
		}


	}

	/**
	 * Combines, with the factor 31, the same fields equals compares, and uses the same
	 * substitutions: identity for a null matrix and 0 for an empty or null filter list. The
	 * boolean contributes 1331 when true and 1234 when false.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public synchronized int hashCode() {
		int result = (file != null ? file.hashCode() : 0);
		result = 31 * result + (address != null ? address.hashCode() : 0);
		result = 31 * result + (mFormattedText != null ? mFormattedText.hashCode() : 0);
		result = 31 * result + (markup != null ? markup.hashCode() : 0);
		result = 31 * result + (backgroundHue != null ? backgroundHue.hashCode() : 0);
		result = 31 * result + (backgroundColor != null ? backgroundColor.hashCode() : 0);
		result = 31 * result + (backgroundFading != null ? backgroundFading.hashCode() : 0);
		result = 31 * result + (backgroundAlignment != null ? backgroundAlignment.hashCode() : 0);
		result = 31 * result + (backgroundRotation != null ? backgroundRotation.hashCode() : 0);
		result = 31 * result + (isPlaceHolderAddress != null ? isPlaceHolderAddress.hashCode() : 0);
		result = 31 * result + (innerImageMatrix != null ? innerImageMatrix : identityMatrix).hashCode();
		result = 31 * result + (mFilterSettings != null && !mFilterSettings.isEmpty() ? mFilterSettings.hashCode() : 0);

		result = 31 * result + (borderSettings != null ? borderSettings.hashCode() : 0);
		result = 31 * result + (mask != null ? mask.hashCode() : 0);
		result = 31 * result + scaleType.ordinal();

		result = 31 * result + (refinementEnabled != null ? refinementEnabled.hashCode() : 0);
		result = 31 * result + (automaticallyManageTextSize ? 1331 : 1234);
		result = 31 * result + (minAutoSize != null ? minAutoSize.hashCode() : 0);
		result = 31 * result + (maxAutoSize != null ? maxAutoSize.hashCode() : 0);
		result = 31 * result + (margin != null ? margin.hashCode() : 0);
		result = 31 * result + (styleSheet != null ? styleSheet.hashCode() : 0);
		result = 31 * result + (defaultText != null ? defaultText.hashCode() : 0);
		return result;
	}

	/**
	 * Reads the same matrix as getImageMatrix, with the same lazy filling of the cache on first
	 * use.
	 */
	@Override
	public synchronized void getDrawingMatrix(float[] dst) {
		if (this.innerImageMatrixCache == null) {
			String m = this.innerImageMatrix;
			if (m == null) {
				setImageMatrix(matrixCreateIdentity());
				getImageMatrix(dst);
				return;
			} else {
				this.innerImageMatrixCache = parseMatrix(m);
				getImageMatrix(dst);
				return;
			}

		}
		System.arraycopy(this.innerImageMatrixCache, 0, dst, 0, 9);
	}

	/**
	 * Writes the same matrix as setImageMatrix.
	 */
	@Override
	public synchronized void setDrawingMatrix(float[] m) {
		if (this.innerImageMatrixCache == null) {
			this.innerImageMatrixCache = new float[9];
		}
		System.arraycopy(m, 0, this.innerImageMatrixCache, 0, 9);
		this.innerImageMatrix = flatten(m);
	}

	/**
	 * Reads the same matrix as getImageMatrix.
	 */
	@Override
	public synchronized void getInnerMatrix(float[] dst) {
		if (this.innerImageMatrixCache == null) {
			String m = this.innerImageMatrix;
			if (m == null) {
				setImageMatrix(matrixCreateIdentity());
				getImageMatrix(dst);
				return;
			} else {
				this.innerImageMatrixCache = parseMatrix(m);
				getImageMatrix(dst);
				return;
			}

		}
		System.arraycopy(this.innerImageMatrixCache, 0, dst, 0, 9);
	}

	/**
	 * Writes the same matrix as setImageMatrix.
	 */
	@Override
	public synchronized void setInnerMatrix(float[] m) {
		if (this.innerImageMatrixCache == null) {
			this.innerImageMatrixCache = new float[9];
		}
		System.arraycopy(m, 0, this.innerImageMatrixCache, 0, 9);
		this.innerImageMatrix = flatten(m);
	}

	@Override
	public synchronized BorderSettings getBorderSettings() {
		return borderSettings;
	}

	@Override
	public synchronized void setBorderSettings(BorderSettings s) {
		this.borderSettings = s;
	}

	/**
	 * 0 is stored as null so no attribute is written; getBackgroundColor maps null back to 0.
	 */
	@Override
	public synchronized void setBackgroundColor(int color) {
		if (color == 0) {
			this.backgroundColor = null;
		} else {
			this.backgroundColor = color;
		}
	}

	@Override
	public synchronized int getBackgroundColor() {
		return backgroundColor == null ? 0 : backgroundColor;
	}

	/**
	 * True only when Color.alpha of the stored color is non-zero; an unset color is read as 0.
	 */
	@Override
	public boolean hasVisibleBackground() {
		return Color.alpha(getBackgroundColor()) != 0;
	}

	/**
	 * Shares the file attribute through setImage, so it replaces the image, drawing, background
	 * and SVG Id too.
	 */
	@Override
	public synchronized void setId(Id id) {
		setImage(id);
	}

	@Override
	public synchronized Id getId() {
		return getImage();
	}

	/**
	 * Returns 0 when no positive size was set.
	 */
	@Override
	public float getMaxAutoTextSize() {
		if (maxAutoSize != null) {
			return maxAutoSize;
		}

		return 0;
	}

	@Override
	public float getMinAutoTextSize() {
		if (minAutoSize != null) {
			return minAutoSize;
		}

		return 0;
	}

	/**
	 * Zero or negative input clears the stored value, which then reads back as 0.
	 */
	@Override
	public void setMaxAutoTextSize(float v) {
		if (v > 0) {
			this.maxAutoSize = v;
		} else {
			this.maxAutoSize = null;
		}
	}

	@Override
	public void setMinAutoTextSize(float v) {
		if (v > 0) {
			this.minAutoSize = v;
		} else {
			this.minAutoSize = null;
		}
	}

	@Override
	public String getCeweTag() {
		return ceweTag;
	}

	@Override
	public void setCeweTag(String tag) {
		this.ceweTag = tag;
	}

	/**
	 * Keeps the cache and the JSON string in step, like setSVG; null clears both.
	 */
	@Override
	public synchronized void setMask(Id id) {
		this.maskCache = id;
		if (id == null) {
			this.mask = null;
		} else {
			this.mask = id.toJson();
		}

	}

	/**
	 * Lazy parse with a cache, like getSVG; an unparsable mask throws ValidationException on each
	 * call.
	 */
	@Override
	public synchronized Id getMask() {
		if (maskCache == null && mask != null) {
			Optional<Id> opt = Id.parse(mask);
			if (opt.isPresent()) {
				maskCache = opt.get();
			} else {
				throw new ProjectDocument.ValidationException("unparsable id: " + mask);
			}
		}
		return maskCache;
	}

	@Override
	public void setMaskRatio(float ratio) {
		if (ratio > 0) {
			this.maskRatio = ratio;
		} else {
			this.maskRatio = null;
		}
	}

	@Override
	public float getMaskRatio() {
		if (maskRatio != null) {
			return maskRatio;
		}

		return 0;
	}

	@Override
	public void setMaskRelativeRect(Rect relativeRect) {
		this.maskRelativeRect = relativeRect;
	}

	@Override
	public Rect getMaskRelativeRect() {
		return maskRelativeRect;
	}

	/**
	 * Stores only the JSON string, with no parsed cache; getOverlay parses it on every call.
	 */
	@Override
	public void setOverlay(Id id) {
		if (id != null) {
			this.clipartOverlay = id.toJson();
		} else {
			this.clipartOverlay = null;
		}
	}

	@Override
	public Id getOverlay() {
		if (this.clipartOverlay != null) {
			return Id.parse(this.clipartOverlay).get();
		}
		return null;
	}

	@Override
	public void setOverlayRatio(float ratio) {
		if (ratio > 0) {
			this.overlayRatio = ratio;
		} else {
			this.overlayRatio = null;
		}
	}

	@Override
	public float getOverlayRatio() {
		if (overlayRatio != null) {
			return overlayRatio;
		}

		return 0;
	}

	@Override
	public void setOverlayRelativeRect(Rect relativeRect) {
		this.overlayRelativeRect = relativeRect;
	}

	@Override
	public Rect getOverlayRelativeRect() {
		return overlayRelativeRect;
	}

	@Override
	public Rect getOriginRelativeRect() {
		return originRelativeRect;
	}

	@Override
	public void setOriginRelativeRect(Rect rect) {
		this.originRelativeRect = rect;
	}

	//DEFAULTS
	{
		// Runs on every construction, so scaleType starts as CROP even before any setter or
		// unmarshalComplete.
		scaleType = AreaImage.ScaleType.CROP;
	}

	@Override
	public ScaleType getScaleType() {
		return scaleType;
	}

	/**
	 * A null argument is turned into CROP, so getScaleType does not return null after this call.
	 */
	@Override
	public void setScaleType(ScaleType t) {
		if (t == null) {
			// empty scale type means crop
			t = ScaleType.CROP;
		}
		this.scaleType = t;
	}

	/**
	 * Disabling also clears the minimum auto text size through the non-positive rule; enabling
	 * leaves it unchanged.
	 */
	@Override
	public void setRefinementEnabled(boolean enabled) {
		this.refinementEnabled = enabled;

		if (!enabled) {
			setMinAutoTextSize(0);
		}
	}

	@Override
	public synchronized boolean isRefinementEnabled() {
		return refinementEnabled != null && refinementEnabled;
	}

	private synchronized boolean hasVisibleImage() {
		return this.file != null;
	}

	/**
	 * True only when refinement is enabled, rt is not NONE, and there is either visible text or a
	 * file.
	 */
	@Override
	public synchronized boolean hasVisibleRefinement(RefinementType rt) {
		return isRefinementEnabled() && rt != RefinementType.NONE && (hasVisibleText() || hasVisibleImage());
	}

	@Override
	public String getDefaultText() {
		return defaultText;
	}

	@Override
	public void setDefaultText(String defaultText) {
		this.defaultText = defaultText;
	}

	/**
	 * Creates and keeps an empty FormattedText on the first read, so callers never get null. From
	 * then on, that empty object takes part in equals, hashCode and hash.
	 */
	@Override
	public FormattedText getFormattedText() {
		if (mFormattedText == null) {
			mFormattedText = new FormattedText();
		}
		return mFormattedText;
	}

	/**
	 * Text counts as visible when UtilText.isBlank rejects it. Reading it goes through
	 * getFormattedText and may create the empty FormattedText.
	 */
	@Override
	public boolean hasVisibleText() {
		return !UtilText.isBlank(getFormattedText().getText());
	}

	@Override
	public void setFormattedText(FormattedText mFormattedText) {
		this.mFormattedText = mFormattedText;
	}
}
