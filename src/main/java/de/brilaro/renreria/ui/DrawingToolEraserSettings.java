/*
 * Shows the eraser's settings by reusing the width picker's layout.
 */
package de.brilaro.renreria.ui;

import android.content.Context;
import android.view.ViewGroup;

import de.brilaro.renreria.model.PenSettings;

/**
 * The settings of the eraser: its width.
 */
class DrawingToolEraserSettings implements ToolSettings {

	private final ViewGroup mainLayout;

	DrawingToolEraserSettings(Context context, PenSettings eraser) {
		// The picker changes the eraser itself, so only its layout is kept.
		mainLayout = (ViewGroup) new DrawingToolWidthPicker(context, eraser).getMainLayout();
	}

	@Override
	public ViewGroup getMainLayout() {
		return mainLayout;
	}
}
