/*
 * Adds overlay buttons for cards on top of the base engine's custom view-tool touch handling. The
 * button found by each hit test is kept in mSelectedExtraButton. While the mode is VIEW_CUSTOM
 * that button is shown pressed. It stays valid only while the finger stays on it, and it is
 * clicked on touch up. Touches that hit no button go to the superclass.
 */
package de.brilaro.cewe.applib.card.ui.task.editor.engines;

import android.content.Context;
import android.graphics.Canvas;

import com.brilaro.wdg.IGraphics;

import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.SnapController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.ImagePreviewsCallbacks;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.ToolMode;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.PTE_Cewe;

public class PTE_CeweCard extends PTE_Cewe {
	private ExtraButtons          mExtraButtons;
	/**
	 * Set by containsToolViewCustom. Null means the current touch belongs to the base engine.
	 * Cleared whenever the mode changes to anything other than VIEW_CUSTOM.
	 */
	private ExtraButtons.Button   mSelectedExtraButton;

	public PTE_CeweCard(Context ctx, IGraphics gfx, int mTouchOutsidePixelOffset,
			float toolRadius, AreaHelper areaHelper,
			SnapController snapController, ImagePreviewsCallbacks imagePrevsCallbacks,
			ExtraButtons extraButtons) {

		super(ctx, gfx, mTouchOutsidePixelOffset, toolRadius, areaHelper, snapController,
				imagePrevsCallbacks);
		mExtraButtons = extraButtons;
	}

	@Override
	protected void onToolModeChanged(ToolMode mode) {
		// Resets every button to plain enabled, so that afterwards only the selected button, if
		// any, is shown pressed.
		for(ExtraButtons.Button b : ExtraButtons.Button.values()) {
			mExtraButtons.setButtonState(b, new int[]{ android.R.attr.state_enabled });
		}

		// In VIEW_CUSTOM with a selected button the superclass is not told of the mode change,
		// because the touch is handled here.
		if(mode == ToolMode.VIEW_CUSTOM) {
			if(mSelectedExtraButton != null) {
				mExtraButtons.setButtonState(mSelectedExtraButton, new int[]{ android.R.attr.state_pressed });
			} else {
				super.onToolModeChanged(mode);
			}
		} else {
			super.onToolModeChanged(mode);
			mSelectedExtraButton = null;
		}

	}
	@Override
	protected boolean containsToolViewCustom(float toolViewX, float toolViewY) {
		// The hit test overwrites the selection each time, so a miss clears an earlier button and
		// the superclass test runs instead.
		mSelectedExtraButton = mExtraButtons.getButtonAt(toolViewX * mViewMatrixS, toolViewY
			* mViewMatrixS);
		if(null != mSelectedExtraButton) {
			return true;
		} else {
			return super.containsToolViewCustom(toolViewX, toolViewY);
		}
	}

	@Override
	protected void onTouchUpViewToolCustom(float toolViewX, float toolViewY) {
		for(ExtraButtons.Button b : ExtraButtons.Button.values()) {
			mExtraButtons.setButtonState(b, new int[]{ android.R.attr.state_enabled });
		}

		if(mSelectedExtraButton != null) {
			mExtraButtons.onClickButton(mSelectedExtraButton);
		} else {
			super.onTouchUpViewToolCustom(toolViewX, toolViewY);
		}
	}

	@Override
	protected boolean onTouchMoveViewToolCustom(float toolViewX, float toolViewY) {
		// Repeats the hit test on each move. The result is true only while the touch stays over
		// the button hit at touch down. Moving onto empty space or onto another button gives
		// false.
		ExtraButtons.Button b = mExtraButtons.getButtonAt(toolViewX * mViewMatrixS,
				toolViewY * mViewMatrixS);
		if(b == null) {
			return false;
		}
		return b == mSelectedExtraButton;
	}

	/**
	 * Supplied by the card edit engine through getExtraButtons when PrjEngineCtrlCard builds this
	 * touch engine.
	 */
	public static interface ExtraButtons {
		public static enum Button {
			MAKE_DUPLEX
		}

		public Button getButtonAt(float viewX, float viewY);

		public boolean drawButtons(Canvas c);

		public void onClickButton(Button b);
		/**
		 * buttonState takes Android drawable state arrays, such as state_enabled or state_pressed.
		 */
		public void setButtonState(Button b, int[] buttonState);

	}
}
