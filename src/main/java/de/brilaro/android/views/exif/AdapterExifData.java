/*
 * Lists file and EXIF attributes of an image as two-column key/value rows for an Android list.
 * Both loadData overloads pull the path, display name and blob size out of a DTO, then
 * setDataInternal rebuilds mExifAttributes. It adds filename, path, file size and image
 * dimensions, then either the requested tags in order or every tag sorted by label.
 * prettyExifEntry turns each raw tag into a localized label and a formatted value. getView reuses
 * ViewEntry rows and alternates their background, and loadData must run before the list asks for
 * getCount, getItem or getView.
 */
package de.brilaro.android.views.exif;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilaro.wdg.ImageInfo;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.skia.ImageDecoder;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.views.R;
import de.brilaro.core.log.Log;
import de.brilaro.image_decoder.ExifData;
import de.brilaro.wdg.android.AndroidGraphics;

import java.io.File;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.LoggerFactory;

import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.DTBlobSize;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;

/**
 * Class for showing exif data
 * 
 * 
 */
@SuppressWarnings("rawtypes")
class AdapterExifData extends BaseAdapter {
	/**
	 * Used to create rows and to look up the localized labels.
	 */
	private Context	mContext;
	// theme switch for light or dark rows
	private boolean invertTheme = false;

	/**
	 * Null until a loadData call runs; setDataInternal replaces the whole list on each load.
	 */
	private ArrayList<ExifEntry>	mExifAttributes;

	private final int				mWidthColumnName;
	private final int				mWidthColumnValue;
	
	private IPrettyPathProvider		mPrettyPathProvider;

	public AdapterExifData(Context context, boolean invertTheme, IPrettyPathProvider pathProvider) {
		mContext = context;
		// Column widths of 110 and 200 dip are converted to pixels once; every row created here
		// gets these widths.
		mWidthColumnName = UIProperties.dipToPix(110);
		mWidthColumnValue = UIProperties.dipToPix(200);
		this.invertTheme = invertTheme;
		this.mPrettyPathProvider = pathProvider;
	}

	@Override
	public int getCount() {
		// Throws NullPointerException if no loadData call has run yet.
		return mExifAttributes.size();
	}

	@Override
	public Object getItem(int position) {
		return mExifAttributes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewEntry view;
		if (convertView == null) {
			// With a single view type every recycled convertView was created here, so the cast
			// below holds.
			view = new ViewEntry(mContext, mWidthColumnName, mWidthColumnValue, invertTheme);
		} else {
			view = (ViewEntry) convertView;
		}

		ExifEntry item = mExifAttributes.get(position);
		view.setModel(item.key, item.value);
		// Parity of the position picks the shade, e.g. rows 0, 2 and 4 share one color and rows 1
		// and 3 the other.
		view.setBackgroundEven(position % 2 == 0);
		return view;
	}


    /**
     * Uses the caller's exifData as is; the path, name and size come from the DTO the same way as
     * in the other overload.
     */
    public void loadData(DataSourcePool pool, DTO dto, ExifData exifData, List<ExifTags> tags){
        String originalPath = dto.get(DTId.class).get().toPath().toString();
        String prettyPath = mPrettyPathProvider != null ? mPrettyPathProvider.getPrettyPath(dto.get(DTId.class).get()) : null;
        String filename = dto.get(DTDisplayName.class).isOk() ? dto.get(DTDisplayName.class).get() : null;

        UtilBitmap.decodeInfo(SkiaGraphics.getInstance(), pool, dto.get(DTId.class).get());

        // A missing blob size is passed as 0, which setDataInternal treats as unknown and replaces
        // with the file's length.
        setDataInternal(exifData, tags, originalPath, filename, dto.get(DTBlobSize.class).isOk() ? dto.get(DTBlobSize.class).get() : 0, prettyPath);
    }

	/**
	 * Reads the exif data from the image info of the given entry; the stream is not used.
	 *
	 * @param tags
	 *            ExifTags to show, or null for all
	 */
	public void loadData(DataSourcePool pool, DTO dto, InputStream stream, List<ExifTags> tags) {
		ExifData exifData = null;
		try {
			// Any failure while reading the image info is logged and leaves exifData null, so only
			// the file rows and the size and dimension fallbacks are shown.
			exifData = UtilBitmap.getImageInfo(AndroidGraphics.getInstance(), pool, dto
					.get(DTId.class).get(), false).get().getExif();
		} catch (Exception e1) {
			Log.e(AdapterExifData.class, e1);
		}
        String originalPath = dto.get(DTId.class).get().toPath().toString();
        String prettyPath = mPrettyPathProvider != null ? mPrettyPathProvider.getPrettyPath(dto.get(DTId.class).get()) : null;
        String filename = dto.get(DTDisplayName.class).isOk() ? dto.get(DTDisplayName.class).get() : null;
        setDataInternal(exifData,tags,originalPath,filename,dto.get(DTBlobSize.class).isOk() ? dto.get(DTBlobSize.class).get() : 0,prettyPath);
	}

	/**
	 * Builds the list of entries to show.
	 *
	 * @param exifData
	 *            ExifData, may be null
	 * @param tags
	 *            ExifTags, die angezeigt werden sollen; null für alle
	 * @param originalPath
	 *            Pfad der Datei
	 * @param displayName
	 *            Name zum Anzeigen
	 * @param size
	 *            Größe in Byte, 0 wenn unbekannt
	 * @param prettyPath
	 *            Pfad zum Anzeigen
	 */
	private void setDataInternal(ExifData exifData, List<ExifTags> tags, String originalPath, String displayName, long size, String prettyPath) {
		Map<String, byte[]> values = null;
		try {
			// A failing asMap is logged and treated like missing EXIF data; the empty map below
			// still gets FileSize and possibly the dimensions.
			values = exifData != null ? exifData.asMap() : null;
		 } catch (Exception ex) {
             Log.e(AdapterExifData.class, ex);
		}
		if (values == null) {
			values = new TreeMap<String, byte[]>();
		}

		File file = null;
		mExifAttributes = new ArrayList<ExifEntry>();
        if (originalPath != null) {
            file = new File(originalPath);

            // Keeps the absolute path up to its last separator, e.g. "/sdcard/DCIM/a.jpg" gives
            // "/sdcard/DCIM".
            String cutTo = file.getAbsolutePath().substring(0,
                    file.getAbsolutePath().lastIndexOf(File.separator));
            // The display name takes precedence; the bare file name is used only when none is
            // given.
            if (displayName != null)
                mExifAttributes.add(new ExifEntry(mContext.getString(R.string.exif_tag_filename),
                        displayName));
            else
                mExifAttributes.add(new ExifEntry(mContext.getString(R.string.exif_tag_filename),
                        file.getName()));

            // At most one path row is produced: the pretty path when it is non-empty (added below,
            // even without an originalPath), otherwise the directory cut from the file path.
            if (prettyPath == null || prettyPath.isEmpty())
                mExifAttributes.add(new ExifEntry(mContext.getString(R.string.exif_tag_path),
                        cutTo));
        }

        if (prettyPath != null && !prettyPath.isEmpty()) {
            mExifAttributes.add(new ExifEntry(mContext.getString(R.string.exif_tag_path), prettyPath));
        }

        // use the file length when no size is given
        if (size == 0)
            size = file != null ? file.length() : -1l;
        // Size in KB; 1000 KB and up is shown in MB. E.g. 500000 bytes gives 488.28 KB, and
        // 2500000 bytes gives 2441.4 KB, shown as 2.38 MB. Values from 1000 to 1023 KB come out as
        // 0.98 to 1.00 MB.
        float m = ((float) size) / 1024f;
        NumberFormat formatter = NumberFormat.getNumberInstance();
        // The formatter uses the default locale, so the decimal separator varies, and the result
        // is cut to two fraction digits.
        formatter.setMaximumFractionDigits(2);
        // The size is -1 only when there was neither a size nor a file path, and then no FileSize
        // row appears. File.length() gives 0 for a file that does not exist, which shows "0 KB".
        if (size >= 0)
            if (m >= 1000)
                values.put("FileSize", (formatter.format(m / 1024f) + " MB").getBytes());
            else
                values.put("FileSize", (formatter.format(m) + " KB").getBytes());

        // add width and height from the file if one of them is missing
        if ((!values.containsKey("ExifImageWidth") || !values.containsKey("ExifImageLength"))) {
            // When either dimension is missing both are overwritten with the decoder's rotated
            // size; decoding errors are only logged.
            if (file != null) {
                if (file.exists()) {
                    ImageInfo info;
                    try {
                        info = ImageDecoder.decodeInfo(file);
                        if (info != null) {
                            values.put("ExifImageWidth",
                                    String.valueOf(info.getRotatedSize().getWidth()).getBytes());
                            values.put(
                                    "ExifImageLength",
                                    String.valueOf(info.getRotatedSize().getHeight())
                                            .getBytes());
                        }
                    } catch (Exception e) {
                        LoggerFactory.getLogger(AdapterExifData.class).warn("failed to parse imageInfo from file ", e);
                    }
                }
            }
        }

		// selected tags or all
		if (tags != null) {
			// Only the requested tags are shown, in the caller's order; this branch does not sort.
			for (ExifTags item : tags) {
				if (values.containsKey(item.getTagName())){
                    if(item.getTagName().equals("Orientation") && values.get(item.getTagName()).equals("1")){
                            continue;
                    }
                    byte[] value = values.get(item.getTagName());
                    if(value.equals("0")){
                        continue;
                    }

					try {
						// The stored bytes are decoded with the platform default charset before
						// formatting.
						ExifEntry entry = prettyExifEntry(exifData, item.getTagName(), new String(values.get(item.getTagName())));
						// avoid double entries
						if (!mExifAttributes.contains(entry))
							mExifAttributes.add(entry);
					} catch (Throwable e) {
						// Any error while formatting a single tag, such as a value that is not a
						// fraction, is logged and drops only that tag.
						Log.e(AdapterExifData.class, e);
					}
				}
			}
		} else {
			// The contains check below relies on ExifEntry.equals, so ExifImageWidth and
			// ImageWidth with the same value map to the same label and yield one row.
			for (Map.Entry<String, byte[]> entry : values.entrySet()) {
                if(entry.getKey().equals("Orientation") && entry.getValue().equals("1")){
                    continue;
                }
				byte[] value = entry.getValue();
				if(value.equals("0")){
					continue;
				}

				try {
					ExifEntry data = prettyExifEntry( exifData, entry.getKey(), new String(entry.getValue()));
					// avoid double entries
					if (!mExifAttributes.contains(data))
						mExifAttributes.add(data);
				} catch (Throwable e) {
					Log.e(AdapterExifData.class, e);
				}
			}
			// sort mExifAttributes by key
			Collections.sort(mExifAttributes, new Comparator<ExifEntry>() {
				// Sorting by the displayed label also moves the filename, path and size rows among
				// the EXIF rows.
				@Override
				public int compare(ExifEntry entry1, ExifEntry entry2) {
					return entry1.key.compareTo(entry2.key);
				}
			});
		}
	}

	/**
	 * @return aktuelles ExifEntry
	 */
	private ExifEntry prettyExifEntry( ExifData exifdata, String key, String value) throws Throwable {

		ExifEntry entry = new ExifEntry();

		// The trimmed key picks the label; keys without a mapping are shown as their trimmed raw
		// name.
		String k = key.trim();
		if ("DateTimeOriginal".equals(k)) {
			entry.key = mContext.getString(R.string.exif_tag_datetaken);
		} else if ("ExifImageLength".equals(k) || "ImageLength".equals(k)) {
			entry.key = mContext.getString(R.string.exif_tag_height);
		} else if ("ExifImageWidth".equals(k) || "ImageWidth".equals(k)) {
			entry.key = mContext.getString(R.string.exif_tag_width);
		} else if ("Orientation".equals(k)) {
			entry.key = mContext.getString(R.string.exif_tag_orientation);
		} else if ("Make".equals(k)) {
			entry.key = mContext.getString(R.string.exif_tag_make);
		} else if ("Model".equals(k)) {
			entry.key = mContext.getString(R.string.exif_tag_model);
		} else if ("FocalLength".equals(k)) {
			entry.key = mContext.getString(R.string.exif_tag_focallength);
		} else if ("ShutterSpeedValue".equals(k)) {
			entry.key = mContext.getString(R.string.exif_tag_shutterspeed);
		} else if ("ISOSpeedRatings".equals(k)) {
			entry.key = mContext.getString(R.string.exif_tag_iso);
		} else if ("Flash".equals(k)) {
			entry.key = mContext.getString(R.string.exif_tag_flash);
		} else if ("ApertureValue".equals(k)) {
			entry.key = mContext.getString(R.string.exif_tag_aperture);
		} else if ("ExposureTime".equals(k)) {
			entry.key = mContext.getString(R.string.exif_tag_exposure);
		} else if ("Software".equals(k)) {
			entry.key = mContext.getString(R.string.exif_tag_software);
		} else if ("Copyright".equals(k)) {
			entry.key = mContext.getString(R.string.exif_tag_copyright);
		} else if ("GPSLatitude".equals(k)) {
			entry.key = mContext.getString(R.string.exif_tag_gpslatitude);
		} else if ("GPSLongitude".equals(k)) {
			entry.key = mContext.getString(R.string.exif_tag_gpslongitude);
		} else if ("GPSAltitude".equals(k)) {
			entry.key = mContext.getString(R.string.exif_tag_altitude);
		} else if ("FileSize".equals(k)) {
			entry.key = mContext.getString(R.string.exif_tag_filesize);
		} else {
			// ColorProfile gets its label from the resource id the enum supplies.
			if (ExifTags.ColorProfile.getTagName().equals(k))
				entry.key = mContext.getString(ExifTags.ColorProfile.getResId());
			else
				entry.key = k;
		}
		String rawVal = value;

		// A digit string of at most nine digits is parsed, which keeps it within int range, and
		// its lowest bit decides. E.g. "16" gives no flash and "25" gives flash used. Non-numeric
		// text or longer numbers count as flash used.
		if ("Flash".equals(k)) {
			// An empty value, or a number whose lowest bit (flash fired) is clear, counts as no
			// flash. Any other value counts as flash used.
			if (rawVal == null || "".equals(rawVal) || "0".equals(rawVal) || rawVal.length() == 0
					|| (rawVal.trim().matches("\\d{1,9}") && (Integer.parseInt(rawVal.trim()) & 1) == 0)) {
				entry.value = mContext.getString(R.string.exif_tag_flash_no);
			} else {
				entry.value = mContext.getString(R.string.exif_tag_flash_used);
			}
		} else if ("Orientation".equals(k)) {

			// Only the orientation codes 1, 3, 6 and 8 have a text; any other value is shown raw.
			if ("1".equals(rawVal)) {
				entry.value = mContext.getString(R.string.exif_tag_orientation_1);
			} else if ("3".equals(rawVal)) {
				entry.value = mContext.getString(R.string.exif_tag_orientation_3);
			} else if ("6".equals(rawVal)) {
				entry.value = mContext.getString(R.string.exif_tag_orientation_6);
			} else if ("8".equals(rawVal)) {
				entry.value = mContext.getString(R.string.exif_tag_orientation_8);
			} else {
				entry.value = rawVal;

			}
		} else if ("DateTimeOriginal".equals(k)) {
			entry.value = rawVal;

		} else if ("FocalLength".equals(k) || "ApertureValue".equals(k) || "GPSAltitude".equals(k)
				|| "ShutterSpeedValue".equals(k)) {

			// The value must be a rational "a/b"; e.g. FocalLength "430/100" gives "4.3 mm" and
			// ApertureValue "28/10" gives "f/2.8". Without a slash, substring throws and the
			// caller skips the tag.
			entry.value = "" + NumberFormat.getNumberInstance().format(Float.parseFloat(rawVal.substring(0, rawVal.indexOf('/')))
					/ Float.parseFloat(rawVal.substring(rawVal.indexOf('/') + 1, rawVal.length())));
			if ("FocalLength".equals(k))
				entry.value += " mm";
			if ("ApertureValue".equals(k))
				entry.value = "f/" + entry.value;
		} else if ("ExposureTime".equals(k)) {
			// The raw exposure text is kept and the localized unit word is appended.
			entry.value = rawVal + " " + mContext.getString(R.string.seconds);
		} else if ("GPSLatitude".equals(k) || "GPSLongitude".equals(k)) {
			NumberFormat formatter = NumberFormat.getNumberInstance();
			// Coordinates already decoded by ExifData are preferred over parsing the raw text.
			if (exifdata != null && exifdata.gpsCoords() != null) {
				ExifData.LatLng coordinates = exifdata.gpsCoords();
				if("GPSLatitude".equals(k))
					entry.value = "" + formatter.format(coordinates.lat);
				else
					entry.value = "" + formatter.format(coordinates.lng);
			} else {
				entry.value = "" + formatter.format(convertToDegree(rawVal));
			}
		} else {
			entry.value = rawVal;
		}

		return entry;
	}

	/**
	 * Parses "d/1,m/1,s/100" (comma- or space-separated rationals) into decimal degrees; e.g.
	 * "48/1,8/1,3000/100" gives 48 + 8/60 + 30/3600 ≈ 48.1417. Fewer than three parts or a part
	 * without a slash throws.
	 */
	private Float convertToDegree(String stringDMS) {
		Float result = null;
		String[] DMS = null;
		String trimmedDMS = stringDMS.trim();
		if (trimmedDMS.contains(",")) {
			DMS = trimmedDMS.split(",", 3);
		} else {
			DMS = trimmedDMS.split(" ", 3);
		}

		String[] stringD = DMS[0].split("/", 2);
		Double D0 = new Double(stringD[0]);
		Double D1 = new Double(stringD[1]);
		Double FloatD = D0 / D1;

		String[] stringM = DMS[1].split("/", 2);
		Double M0 = new Double(stringM[0]);
		Double M1 = new Double(stringM[1]);
		Double FloatM = M0 / M1;

		String[] stringS = DMS[2].split("/", 2);
		Double S0 = new Double(stringS[0]);
		Double S1 = new Double(stringS[1]);
		Double FloatS = S0 / S1;

		result = new Float(FloatD + (FloatM / 60) + (FloatS / 3600));

		return result;
	}

	/**
	 * Private klasse für die Ansicht der eingelesenen Exif-Daten
	 * 
	 * 
	 */
	private class ViewEntry extends LinearLayout {

		// row background and text colors for both themes
		private final int COLOR_EVEN = 0xFF6D6D6D;
		/**
		 * The light variants apply when invertTheme is true; the text colors switch to dark for
		 * them.
		 */
		private final int COLOR_EVEN_LIGHT = 0xFFE6E6E6;
		private final int COLOR_ODD = 0xFF545454;
		private final int COLOR_ODD_LIGHT = 0xFFFFFFFF;
		private final int TEXT_COLOR_LIGHT = 0xFFFFFFFF;
		private final int TEXT_COLOR_DARK = 0xFF000000;

		private TextView	mTextKey;
		private TextView	mTextValue;

		private final int	mWidthColumnName;
		private final int	mWidthColumnValue;

        private boolean invertTheme;

		/**
		 * metodo ViewEntry
		 * 
		 * @param context
		 *            context for View
		 * @param widthColn1
		 *            width of the name column
		 * @param widthColn2
		 *            width of the value column
		 * @param invertTheme
		 *            light theme if true
		 */
        public ViewEntry(Context context, int widthColn1, int widthColn2, boolean invertTheme) {
			super(context);
			// Key and value sit side by side, each with its fixed column width and 1 dip margins.
			setOrientation(LinearLayout.HORIZONTAL);

			mWidthColumnName = widthColn1;
			mWidthColumnValue = widthColn2;
			this.invertTheme = invertTheme;

			mTextKey = new TextView(context);
			// Right-aligned so the bold labels line up against the value column.
			mTextKey.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

			mTextKey.setTextColor(invertTheme ? TEXT_COLOR_DARK : TEXT_COLOR_LIGHT);
			mTextKey.setTextSize(13);
			mTextKey.setTypeface(Typeface.DEFAULT_BOLD);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mWidthColumnName, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(UIProperties.dipToPix(1), UIProperties.dipToPix(1), UIProperties.dipToPix(1), UIProperties.dipToPix(1));
			addView(mTextKey, lp);

			mTextValue = new TextView(context);
			mTextValue.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			mTextValue.setTextColor(invertTheme ? TEXT_COLOR_DARK : TEXT_COLOR_LIGHT);
			mTextValue.setTextSize(13);
			mTextValue.setTypeface(Typeface.DEFAULT);
			lp = new LinearLayout.LayoutParams(mWidthColumnValue, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(UIProperties.dipToPix(1), UIProperties.dipToPix(1), UIProperties.dipToPix(1), UIProperties.dipToPix(1));
			addView(mTextValue, lp);
		}

		/**
		 * Methode setModel
		 * 
		 * @param k
		 *            raw data
		 * @param v
		 *            raw data
		 */
		public void setModel(String k, String v) {

			// The colon is appended here, so labels are stored without it.
			mTextKey.setText(k + ":");
			mTextValue.setText(v);
		}

        /**
         * The theme flag fixed at construction chooses between the light and dark color pairs.
         */
        public void setBackgroundEven(boolean even) {
            if (this.invertTheme)
                setBackgroundColor(even ? COLOR_EVEN_LIGHT : COLOR_ODD_LIGHT);
            else
                setBackgroundColor(even ? COLOR_EVEN : COLOR_ODD);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The row width is set exactly to the children's widths from an earlier measure pass,
            // with margins left out. Before the children have been measured both are 0, so the sum
            // of the configured column widths is used instead.
            int w = 0;
            if (mTextKey != null) {
                w += mTextKey.getMeasuredWidth();
            }
            if (mTextValue != null) {
                w += mTextValue.getMeasuredWidth();
            }

            if (w!= 0){
                super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),heightMeasureSpec);
            } else {
                super.onMeasure(MeasureSpec.makeMeasureSpec((mWidthColumnName + mWidthColumnValue), MeasureSpec.EXACTLY),
                        heightMeasureSpec);
            }

        }

	}

	/**
	 * Klasse für einen Exif Eintrag, enthält key (Bezeichung) und Wert zum Anzeigen
	 * 
	 * 
	 */
	private class ExifEntry {

		/**
		 * Both fields are set directly by prettyExifEntry or through the two-argument constructor.
		 */
		String	key;
		String	value;

		public ExifEntry() {
		}

		/**
		 * Konstruktor
		 * 
		 * @param item
		 * @param value
		 */
		public ExifEntry(String item, String value) {
			key = item;
			this.value = value;
		}

		/**
		 * Methode to get key
		 * 
		 * @return key
		 */
		public String getKey() {
			return key;
		}


		/**
		 * Methode to get value
		 * 
		 * @return value
		 */
		public String getValue() {
			return value;
		}

		/**
		 * Two entries are equal when both key and value match; this is what the duplicate check in
		 * setDataInternal uses. A null key or value on this entry throws.
		 */
		@Override
		public boolean equals(Object o) {
			if (o instanceof ExifEntry) {
				if (this.getKey().equals(((ExifEntry)o).getKey()) && this.getValue().equals(((ExifEntry)o).getValue())) {
                    return true;
                }
			}
			return false;
		}

	}

}
