/*
 * Eases an alpha value toward a target one frame at a time, scaling each step by the wall-clock
 * time since the previous frame. set() jumps straight to a value and restarts the timing, and
 * get() clamps the result to 0..255.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements;

public class RenderElementAnimationAlpha {
	private static float TOLERANCE = .25f;

	private Long mLastTimeTick = null;
	private float mSpeed = 300;
	private float mAlpha = 0;

	public void set(float alpha) {
		mAlpha = alpha;
		mLastTimeTick = null;
	}

	public float get() {
		return Math.min(255.f, Math.max(0.f, mAlpha));
	}

	/** interpolates one frame */
	public boolean computeFrame(float targetValue) {
		long now = System.currentTimeMillis();
		if (mLastTimeTick == null)
			mLastTimeTick = now;

		float delta = Math.max(1, now - mLastTimeTick); // ms
		mLastTimeTick = now;
		// With speed 300 and 30 ms since the last frame, delta becomes 10, so this frame closes a
		// tenth of the remaining distance; once within the tolerance the value snaps to the target
		// and returns false.
		delta = mSpeed / delta;

		float dist = mAlpha - targetValue;
		if (Math.abs(dist) > TOLERANCE) {
			mAlpha -= dist / delta;
			return true;
		} else {
			mAlpha = targetValue;
			mLastTimeTick = null;
			return false;
		}
	}
}
