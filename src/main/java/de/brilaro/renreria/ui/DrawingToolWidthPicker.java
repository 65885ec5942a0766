/*
 * Inflates the width dialog and keeps its seek bar and number field in step with each other and
 * with the pen, for widths from 1 to MAX_WIDTH. The seek bar listener writes the width to the pen
 * and redraws the point preview. The text watcher parses and clamps what was typed and moves the
 * seek bar, and the seek bar's listener then sets the pen.
 */
package de.brilaro.renreria.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import de.brilaro.renreria.R;
import de.brilaro.renreria.model.PenSettings;
import de.brilaro.renreria.ui.util.PointDraw;

/**
 * The content of the pen width dialog: a preview of the pen's point, a seek bar and a number field
 * for the width, from 1 to MAX_WIDTH. Both change the pen at once.
 */
public class DrawingToolWidthPicker {

	public static final int MAX_WIDTH = 50;

	private final View mainLayout;

	public DrawingToolWidthPicker(Context context, final PenSettings pen) {
		mainLayout = LayoutInflater.from(context).inflate(R.layout.drawing_tool_width_picker, null);
		final View samplePoint = mainLayout.findViewById(R.id.sample_point);
		samplePoint.setBackground(new PointDraw(context, (int) pen.getWidth(), pen));
		final SeekBar seeker = mainLayout.findViewById(R.id.width_seeker);
		final EditText edit = mainLayout.findViewById(R.id.width_edit);

		// The pen's width is rounded and clamped, so progress stays within 0..49 and the field
		// shows a valid number.
		int width = clamp(Math.round(pen.getWidth()));
		seeker.setMax(MAX_WIDTH - 1);
		seeker.setProgress(width - 1);
		edit.setText(String.valueOf(width));

		seeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// This runs for changes made in code as well, so a width typed in the field
				// reaches the pen through the setProgress call in the text watcher.
				pen.setWidth(progress + 1);
				// The text is rewritten only for drags; otherwise the setProgress call from the
				// watcher would overwrite what the user is typing. For example, typing 70 clamps
				// to 50 and sets the pen to 50, while the field still shows 70.
				if (fromUser) {
					edit.setText(String.valueOf(progress + 1));
				}
				samplePoint.invalidate();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int typed;
				try {
					typed = clamp(Integer.parseInt(s.toString().trim()));
				} catch (NumberFormatException e) {
					// Text that is empty or not a number, such as a field cleared before typing,
					// leaves both the bar and the pen as they are.
					return;
				}
				if (typed - 1 != seeker.getProgress()) {
					seeker.setProgress(typed - 1);
				}
			}
		});
	}

	private static int clamp(int width) {
		return Math.max(1, Math.min(MAX_WIDTH, width));
	}

	public View getMainLayout() {
		return mainLayout;
	}
}
