/*
 * Builds the pen settings panel: a colour swatch and two seek bars that write the width and the
 * alpha straight into the pen. The width bar maps progress 0 to MAX_WIDTH-1 onto widths 1 to
 * MAX_WIDTH. The alpha bar replaces only the alpha byte of the pen's colour and repaints the
 * swatch.
 */
package de.brilaro.renreria.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import de.brilaro.android.views.colorpicker.RecentColorController;
import de.brilaro.renreria.R;
import de.brilaro.renreria.model.PenSettings;

/**
 * The settings of the pen: its colour, its width (1 to DrawingToolWidthPicker.MAX_WIDTH) and the
 * opacity of its colour; the bars change the pen at once. The colour itself is chosen with the
 * toolbar's colour button.
 */
class DrawingToolPenSettings implements ToolSettings {

	private final ViewGroup mainLayout;

	DrawingToolPenSettings(Context context, final PenSettings pen, RecentColorController recentColorController) {
		mainLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.drawing_pensettings_layout, null);
		final View color = mainLayout.findViewById(R.id.pen_color);
		color.setBackgroundColor(pen.getColor());
		SeekBar width = mainLayout.findViewById(R.id.pen_width);
		// Progress starts at 0, so a maximum of MAX_WIDTH-1 gives widths 1 to 50.
		width.setMax(DrawingToolWidthPicker.MAX_WIDTH - 1);
		// The width is rounded, shifted down by one and clamped; for example, a width of 0.4
		// rounds to 0, gives -1 and clamps to progress 0, and a width of 80 clamps to 49.
		width.setProgress(Math.max(0, Math.min(DrawingToolWidthPicker.MAX_WIDTH - 1, Math.round(pen.getWidth()) - 1)));
		width.setOnSeekBarChangeListener(new Change() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only drags by the user write to the pen; changes made in code leave it alone.
				if (fromUser) {
					pen.setWidth(progress + 1);
				}
			}
		});
		SeekBar alpha = mainLayout.findViewById(R.id.pen_alpha);
		alpha.setMax(255);
		alpha.setProgress(Color.alpha(pen.getColor()));
		alpha.setOnSeekBarChangeListener(new Change() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					// The mask keeps the red, green and blue bytes and the shift puts progress
					// into the alpha byte; progress 128 gives an alpha of 0x80 with the same
					// colour.
					pen.setColor((pen.getColor() & 0x00ffffff) | (progress << 24));
					color.setBackgroundColor(pen.getColor());
				}
			}
		});
	}

	@Override
	public ViewGroup getMainLayout() {
		return mainLayout;
	}

	/**
	 * Leaves the tracking callbacks empty, so each listener above only needs onProgressChanged.
	 */
	private abstract static class Change implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
}
