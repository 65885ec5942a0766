/*
 * Shows print settings as three tappable rows: format, aspect ratio and quantity. setData keeps
 * the given object and writes its labels, while each row tap is passed to the OnViewAction if one
 * is set. The aspect-ratio row can be hidden.
 */
package de.brilaro.cewe.applib.print.ui.task.c_editprints.all_settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.model.PrintType;
import de.brilaro.cewe.applib.print.util.UtilPrintInfo;
import de.brilaro.cewe.prints.model.PrintAspectRatio;

/**
 * Shows the settings of prints (format, aspect ratio, quantity) as three rows; a tap on a row is
 * handed to the {@link OnViewAction}, which lets the user change that setting.
 */
public class ViewEditPrintSettings extends FrameLayout {

	/**
	 * The settings shown.
	 */
	public static class Data {
		/**
		 * A null format is shown as "-".
		 */
		public PrintType        format;
		public PrintAspectRatio aspectRatio;
		public int              quantity;

		public Data(PrintType format, PrintAspectRatio aspectRatio, int quantity) {
			this.format = format;
			this.aspectRatio = aspectRatio;
			this.quantity = quantity;
		}

		/**
		 * Copies the three fields; the PrintType and PrintAspectRatio objects are shared, not
		 * duplicated.
		 */
		public Data(Data other) {
			this(other.format, other.aspectRatio, other.quantity);
		}

		public PrintType getFormat() {
			return format;
		}
	}

	public interface OnDataChanged {
		void onDataChanged(Data newData);
	}

	public interface OnViewAction {
		void onClickFormat();

		void onClickAspectRatio();

		void onClickQuantity();
	}

	private final View     mAspectRatio;
	private final TextView mFormatValue;
	private final TextView mAspectRatioValue;
	private final TextView mQuantityValue;
	/**
	 * Null until set; taps before that are ignored.
	 */
	private OnViewAction   mOnViewAction;
	/**
	 * Null until the first setData.
	 */
	private Data           mData;

	public ViewEditPrintSettings(Context context) {
		this(context, null);
	}

	public ViewEditPrintSettings(Context context, AttributeSet attrs) {
		super(context, attrs);
		View settings = LayoutInflater.from(context).inflate(R.layout.edit_print_settings, this, true);
		mAspectRatio = settings.findViewById(R.id.settings_aspect_ratio);
		mFormatValue = settings.findViewById(R.id.settings_format_value);
		mAspectRatioValue = settings.findViewById(R.id.settings_aspect_ratio_value);
		mQuantityValue = settings.findViewById(R.id.settings_quantity_value);
		settings.findViewById(R.id.settings_format).setOnClickListener(v -> {
			// Each row checks the listener at tap time, so a listener set later still gets taps.
			if (mOnViewAction != null) {
				mOnViewAction.onClickFormat();
			}
		});
		mAspectRatio.setOnClickListener(v -> {
			if (mOnViewAction != null) {
				mOnViewAction.onClickAspectRatio();
			}
		});
		settings.findViewById(R.id.settings_quantity).setOnClickListener(v -> {
			if (mOnViewAction != null) {
				mOnViewAction.onClickQuantity();
			}
		});
	}

	public void setOnViewAction(OnViewAction onViewAction) {
		mOnViewAction = onViewAction;
	}

	public void setAspectRatioVisible(boolean visible) {
		// GONE, so a hidden row takes no space.
		mAspectRatio.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * The shown settings (the object last set, null before); changes to it show after setData.
	 */
	public Data getData() {
		return mData;
	}

	public void setData(Data data) {
		mData = data;
		mFormatValue.setText(data.format == null ? "-" : UtilPrintInfo.getProductName(getContext(), data.format));
		// Only ORIGINAL shows the "original" label; any other ratio shows as classic.
		mAspectRatioValue.setText(data.aspectRatio == PrintAspectRatio.ORIGINAL
				? R.string.uis_editprint_aspect_ratio_original : R.string.uis_editprint_aspect_ratio_classic);
		// A quantity of 3 shows as "3×".
		mQuantityValue.setText(data.quantity + "×");
	}
}
