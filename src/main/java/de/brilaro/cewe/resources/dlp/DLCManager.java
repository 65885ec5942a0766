package de.brilaro.cewe.resources.dlp;

import de.obberix.dlp.model.Design;
import de.obberix.dlp.model.DesignCategory;
import de.obberix.dlp.model.FontFamily;
import de.brilaro.cewe.resources.DesignDefinition;
import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2;
import de.brilaro.cewe.resources.designstyle.V2.model.OrientationEnum;
import de.brilaro.cewe.wdyppm.v1.DTDependencies;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssetsTransaction;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import std.Err;
import std.None;
import std.Result;
import std.concurrent.Task;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Id;

public interface DLCManager {
	/**
	 * Expiry values in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000, which is one day.
	 */
	long defaultExpiry = 1000l * 60 * 60 * 24;
	/**
	 * Zero and minus one are sentinel expiry values, distinct from any positive duration.
	 */
	long forceExpiry = 0;
	long ignoreExpiry = -1;

	void addDefault(DTDependencies.CWDependencies dependencies);

	/**
	 * Add default dependencies to be shipped with the APK.
	 * Default dependencies will only added, if there are no files downloaded.
	 * The last added is the first to be used, so that the latest APK galleries
	 * get the right dependencies.
	 */
	void addDefault(DLCType type, List<String> resources);

	/**
	 * Returns the default dependencies provided through
	 * {@link #addDefault(DTDependencies.CWDependencies)}.
	 * If it is required to have default dependencies, but none is provided,
	 * an empty dependencies object is returned.
	 *
	 * @return
	 */
	DTDependencies.CWDependencies getDefaultDependencies();

	/**
	 * Varargs, so a call may pass no types, one type or several.
	 */
	List<String> getDefault(DLCType... types);

	/**
	 * Sets the default dependencies returned by {@link #getDefaultDependencies()}.
	 */
	void setDefaultDependencies(DTDependencies.CWDependencies dependencies);

	Task<DesignDefinition> getDesign(String id);

	DesignStyleV2 getDesignStyle(String id) throws DLCManagerException, InterruptedException;

	/**
	 * Triggers loading all design style previews by means of the first DesignDefinition to be found.
	 * Loading is completely asynchronous, existing previews are automatically invalidated,
	 * so subsequent calls to getDesignStyle() should return the new previews.
	 *
	 * @param id
	 * @throws DLCManagerException
	 * @throws InterruptedException
	 */
	void ensureDesignStylePreviews(String id) throws DLCManagerException, InterruptedException;

	Id getLayoutCollection(String name) throws DLCManagerException, InterruptedException;

	DLP getDLP();

	Task<Id> getClipart(String name);

	Task<Id> getBackground(String name);

	/**
	 * Ensures that the font is downloaded, if this was not the case.
	 *
	 * @param id
	 */
	Task<None> ensureFont(String id);

	/**
	 * Ensures that the font is downloaded, if this was not the case.
	 * In case of forceDownload == true this forces a redownload of the font
	 *
	 * @param id
	 * @param forceDownload
	 */
	Task<None> ensureFont(String id, boolean forceDownload);

	Result<String, DSErr> getFontNameForDownload(String name);


	DesignStyleMeta[] getAllLocallyPresentDesignStyles() throws IOException, InterruptedException;

	/**
	 * Returns true if the design style with the given id is present locally.
	 * This does not trigger any downloads.
	 *
	 * @param id
	 * @return true if present
	 */
	boolean isDesignStylePresentLocally(String id) throws InterruptedException;

	/**
	 * Returns true if the design with the given id is present locally.
	 * This does not trigger any downloads.
	 *
	 * @param id
	 * @return true if present
	 */
	boolean isDesignPresentLocally(String id);

	/**
	 * Returns true if the layout collection with the given name is present locally.
	 * This does not trigger any downloads.
	 *
	 * @param name
	 * @return true if present
	 */
	boolean isLayoutCollectionPresentLocally(String name);

	/**
	 * Returns true if the clipart with the given name is present locally.
	 * This does not trigger any downloads.
	 *
	 * @param name
	 * @return true if present
	 */
	boolean isClipartPresentLocally(String name);

	/**
	 * Returns true if the background with the given name is present locally.
	 * This does not trigger any downloads.
	 *
	 * @param name
	 * @return true if present
	 */
	boolean isBackgroundPresentLocally(String name);

	/**
	 * Returns true if the font with the given name is present locally.
	 * This does not trigger any downloads.
	 *
	 * @param name
	 * @return true if present
	 */
	boolean isFontPresentLocally(String name);


	/**
	 * Returns a list of Names for DLCTypes that are available online
	 * This does not trigger any downloads.
	 *
	 * @param types to list
	 * @return List of Names
	 */
	List<String> getAvailable(DLCType... types);

	/**
	 * Removes all resources related to the given design style from this manager.
	 *
	 * @param styleId
	 * @return
	 */
	Result<None, DSErr> removeDesignStyle(String styleId);

	/**
	 * Removes all resources related to the given design from this manager.
	 *
	 * @param id
	 * @return
	 */
	Result<None, DSErr> removeDesign(String id);

	/**
	 * Removes all resources related to the given layout collection from this manager.
	 *
	 * @param name
	 * @return
	 */
	Result<None, DSErr> removeLayoutCollection(String name);

	/**
	 * Removes all resources related to the given clipart from this manager.
	 *
	 * @param name
	 * @return
	 */
	Result<None, DSErr> removeClipart(String name);

	/**
	 * Removes all resources related to the given background from this manager.
	 *
	 * @param name the background name
	 * @return
	 */
	Result<None, DSErr> removeBackground(String name);

	/**
	 * Removes all resources related to the given font from this manager.
	 *
	 * @param name the font name
	 * @return
	 */
	Result<None, DSErr> removeFont(String name);


	void compact();

	interface DLP {
		List<DesignCategory> getCategories(GetCategories param)
				throws InterruptedException, Err.ErrException;

		List<Design> getDesignsForCategory(GetDesignsForCategory request)
				throws InterruptedException, Err.ErrException;

		List<FontFamily> getFonts(GetFonts what)
				throws InterruptedException, Err.ErrException;

		List<Design> getAllDesigns(GetAllDesigns payload)
				throws InterruptedException, Err.ErrException;

		/**
		 * The request classes below use defaultExpiry and useCachedDataOnly false unless changed
		 * through their setters.
		 */
		class GetCategories {
			String productOrderTxt;
			long expiry = defaultExpiry;
			boolean useCachedDataOnly = false;

			public GetCategories(String productOrderTxt) {
				this.productOrderTxt = productOrderTxt;
			}

			public void setProductOrderTxt(String productOrderTxt) {
				this.productOrderTxt = productOrderTxt;
			}

			public void setExpiry(long expiry) {
				this.expiry = expiry;
			}

			public void setUseCachedDataOnly(boolean useCachedDataOnly) {
				this.useCachedDataOnly = useCachedDataOnly;
			}

			/**
			 * Equality and hash use only productOrderTxt; expiry and useCachedDataOnly are
			 * ignored, so requests differing only in those compare equal.
			 */
			@Override
			public boolean equals(Object o) {
				if (this == o) return true;
				if (o == null || getClass() != o.getClass()) return false;
				GetCategories that = (GetCategories) o;
				// Throws NullPointerException when this request's productOrderTxt is null.
				return productOrderTxt.equals(that.productOrderTxt);
			}

			@Override
			public int hashCode() {
				return Objects.hash(productOrderTxt);
			}
		}

		class GetDesignsForCategory {
			String productOrderTxt;
			String categoryId;
			long expiry = defaultExpiry;
			boolean useCachedDataOnly = false;

			public GetDesignsForCategory(String productOrderTxt, String categoryId) {
				this.productOrderTxt = productOrderTxt;
				this.categoryId = categoryId;
			}

			public void setProductOrderTxt(String productOrderTxt) {
				this.productOrderTxt = productOrderTxt;
			}

			public void setCategoryId(String categoryId) {
				this.categoryId = categoryId;
			}

			public void setExpiry(long expiry) {
				this.expiry = expiry;
			}

			public void setUseCachedDataOnly(boolean useCachedDataOnly) {
				this.useCachedDataOnly = useCachedDataOnly;
			}

			@Override
			public boolean equals(Object o) {
				if (this == o) return true;
				if (o == null || getClass() != o.getClass()) return false;
				GetDesignsForCategory that = (GetDesignsForCategory) o;
				// Both productOrderTxt and categoryId must be non-null on the receiver, or this
				// throws NullPointerException.
				return productOrderTxt.equals(that.productOrderTxt) && categoryId.equals(that.categoryId);
			}

			@Override
			public int hashCode() {
				return Objects.hash(productOrderTxt, categoryId);
			}
		}

		class GetAllDesigns {
			long expiry = defaultExpiry;
			String productOrderTxt;
			boolean useCachedDataOnly = false;

			public GetAllDesigns(String productOrderTxt) {
				this.productOrderTxt = productOrderTxt;
			}

			public void setProductOrderTxt(String productOrderTxt) {
				this.productOrderTxt = productOrderTxt;
			}

			public void setExpiry(long expiry) {
				this.expiry = expiry;
			}

			public void setUseCachedDataOnly(boolean useCachedDataOnly) {
				this.useCachedDataOnly = useCachedDataOnly;
			}

			@Override
			public boolean equals(Object o) {
				if (this == o) return true;
				if (o == null || getClass() != o.getClass()) return false;
				GetAllDesigns that = (GetAllDesigns) o;
				// Like GetCategories, only productOrderTxt counts; a null value on the receiver
				// throws.
				return productOrderTxt.equals(that.productOrderTxt);
			}

			@Override
			public int hashCode() {
				return Objects.hash(productOrderTxt);
			}
		}

		/**
		 * Has no equals or hashCode, so two instances compare equal only when they are the same
		 * object.
		 */
		class GetFonts {
			long expiry = defaultExpiry;
			boolean useCachedDataOnly = false;

			public void setExpiry(long expiry) {
				this.expiry = expiry;
			}

			public void setUseCachedDataOnly(boolean useCachedDataOnly) {
				this.useCachedDataOnly = useCachedDataOnly;
			}
		}

		Design getDesign(GetDesign design) throws InterruptedException, Err.ErrException;

		class GetDesign {
			int designElementId;
			long expiry = defaultExpiry;
			boolean useCachedDataOnly = false;

			public GetDesign(int designElementId) {
				this.designElementId = designElementId;
			}

			public void setDesignElementId(int designElementId) {
				this.designElementId = designElementId;
			}

			public void setExpiry(long expiry) {
				this.expiry = expiry;
			}

			public void setUseCachedDataOnly(boolean useCachedDataOnly) {
				this.useCachedDataOnly = useCachedDataOnly;
			}

			@Override
			public boolean equals(Object o) {
				if (this == o) return true;
				if (o == null || getClass() != o.getClass()) return false;
				GetDesign getDesign = (GetDesign) o;
				// Only the element id counts; expiry and cache flags are ignored.
				return designElementId == getDesign.designElementId;
			}

			@Override
			public int hashCode() {
				return Objects.hash(designElementId);
			}
		}

		void getDesign(DownloadDesign download, OutputStream dst)
				throws InterruptedException, Err.ErrException;

		class DownloadDesign {
			int designElementId;

			public DownloadDesign(int designElementId) {
				this.designElementId = designElementId;
			}

			public void setDesignElementId(int designElementId) {
				this.designElementId = designElementId;
			}
		}

		FontFamily getFont(GetFont familyName) throws InterruptedException, Err.ErrException;

		class GetFont {
			String family;
			long expiry = defaultExpiry;
			boolean useCachedDataOnly = false;

			public GetFont(String family) {
				this.family = family;
			}

			public void setFamily(String family) {
				this.family = family;
			}

			public void setExpiry(long expiry) {
				this.expiry = expiry;
			}

			public void setUseCachedDataOnly(boolean useCachedDataOnly) {
				this.useCachedDataOnly = useCachedDataOnly;
			}

			@Override
			public boolean equals(Object o) {
				if (this == o) return true;
				if (o == null || getClass() != o.getClass()) return false;
				GetFont getFont = (GetFont) o;
				// Objects.equals tolerates a null family on either side, unlike the other request
				// classes.
				return Objects.equals(family, getFont.family);
			}

			@Override
			public int hashCode() {
				return Objects.hash(family);
			}
		}

		void getFont(DownloadFont param, OutputStream dst)
				throws InterruptedException, Err.ErrException;

		class DownloadFont {
			String family;

			public DownloadFont(String family) {
				this.family = family;
			}

			public void setFamily(String family) {
				this.family = family;
			}
		}

		String getDesignPreviewUrl(DesignPreviewUrl param)
				throws InterruptedException, Err.ErrException;

		class DesignPreviewUrl {
			Design design;

			int previewSize;

			/**
			 * The index of the design in the list of previews of one design element.
			 */
			int previewIndex;

			String previewOrientation;

			/**
			 * Defaults to preview index 0 and a null orientation.
			 */
			public DesignPreviewUrl(Design design, int previewSize) {
				this(design, previewSize, 0, null);
			}

			public DesignPreviewUrl(Design design, int previewSize, int previewIndex, String previewOrientation) {
				this.design = design;
				this.previewSize = previewSize;
				this.previewIndex = previewIndex;
				this.previewOrientation = previewOrientation;
			}

			/**
			 * Copies size, index and orientation from the element-id request, but takes the design
			 * from the argument.
			 */
			public DesignPreviewUrl(Design design, DesignPreviewUrlByDesignElementId download) {
				this.design = design;
				this.previewSize = download.previewSize;
				this.previewIndex = download.previewIndex;
				this.previewOrientation = download.previewOrientation;
			}
		}

		/**
		 * Returns an URL to download the preview image for the requested design element.
		 */
		String getDesignPreviewUrl(DesignPreviewUrlByDesignElementId param)
				throws InterruptedException, Err.ErrException;

		class DesignPreviewUrlByDesignElementId {
			int designElementId;

			int previewSize;
			/**
			 * The index of the design in the list of previews of one design element.
			 */
			int previewIndex;

			String previewOrientation;

			/**
			 * Defaults to preview index 0 and a null orientation.
			 */
			public DesignPreviewUrlByDesignElementId(int designElementId, int previewSize) {
				this(designElementId, previewSize, 0, null);
			}

			public DesignPreviewUrlByDesignElementId(int designElementId, int previewSize, int previewIndex, String previewOrientation) {
				this.designElementId = designElementId;
				this.previewSize = previewSize;
				this.previewIndex = previewIndex;
				this.previewOrientation = previewOrientation;
			}
		}
	}

	/**
	 * Each constant maps one-to-one onto a DTDependencies.Type through depType.
	 */
	enum DLCType {
		DESIGN(DTDependencies.Type.DT_DESIGN),
		CLIPART(DTDependencies.Type.DT_CLIPART),
		FONT(DTDependencies.Type.DT_FONT),
		LAYOUT_COLLECTION(DTDependencies.Type.DT_LAYOUTCOLLECTION),
		BACKGROUND(DTDependencies.Type.DT_BACKGROUND),
		DESIGN_STYLE(DTDependencies.Type.DT_DESIGNSTYLE);

		DTDependencies.Type depType;

		DLCType(DTDependencies.Type depType) {
			this.depType = depType;
		}

		public DTDependencies.Type getDepType() {
			return depType;
		}
	}

	interface DesignStyleMeta {
		List<Integer> getSupportedArticles();

		String[] getCliparts();

		String[] getPassepartouts();

		String[] getLayoutCollections(OrientationEnum orientation);

		String[] getBackgrounds();

		String[] getFonts();

		DTDependencies.CWDependencies getDependencies();

		boolean isCompletelyDownloadedWithDependencies(DLCManager manager);

		String getName();

		String getColor();

		String getDesignElementId();

		String getDescription();

		long getScore();

		boolean isVisible();

		Map<DataSourceOnlineAssetsTransaction.PreviewOrientation, List<Id>> getStylePreviews();

		void setStylePreviews(Map<DataSourceOnlineAssetsTransaction.PreviewOrientation, List<Id>> stylePreviews);

		void write(OutputStream dst) throws IOException;
	}

	/**
	 * Checked exception shared by download and lookup calls; UtilDownload wraps non-DLC failures
	 * in it as the cause.
	 */
	class DLCManagerException extends Exception {
		public DLCManagerException() {
		}

		public DLCManagerException(String message) {
			super(message);
		}

		public DLCManagerException(String message, Throwable cause) {
			super(message, cause);
		}

		public DLCManagerException(Throwable cause) {
			super(cause);
		}
	}
}
