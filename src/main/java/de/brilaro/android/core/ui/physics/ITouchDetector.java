package de.brilaro.android.core.ui.physics;

import android.view.MotionEvent;
import android.view.View;

/**
 * Link between a view's touch events and the scroll physics. Events go into onTouch, and
 * computeScrollOffset moves the animation forward one step at a time.
 */
public interface ITouchDetector
{
	/**
	 * All coordinates passed here are view coordinates: the touch position plus the view's current
	 * scroll offset.
	 */
	public interface TouchListener
	{
		/**
		 * A short click was detected. This is guaranteed to be called most once during a touch event.
		 * 
		 * @param x
		 *            in coordinates within the view which is touched
		 * @param y
		 *            in coordinates within the view which is touched
		 */
		public void TD_clickAt(int x, int y);

		/**
		 * The touch went down and the touch handler has started tracking it.
		 * 
		 * @param x
		 *            in coordinates within the view which is touched
		 * @param y
		 *            in coordinates within the view which is touched
		 */
		public void TD_downAt(int x, int y);

		/**
		 * Method gets called during touch event when a touch move is detected. <br>
		 * In this method the listener can make decision depending on the movement direction.
		 * 
		 * @param vX
		 *            horizontal movement velocity
		 * @param vY
		 *            vertical movement velocity
		 */
		public void TD_onImmediateTouch(float vX, float vY);

		/**
		 * Method gets called during touch event when a touch move is detected. <br>
		 * In this method the listener can make decision depending on the movement direction.
		 * 
		 * @param vX
		 *            horizontal movement velocity
		 * @param vY
		 *            vertical movement velocity
		 */
		public void TD_onLateTouch(float vX, float vY);

		/**
		 * Method gets called once when the scrolling continues after the touch was released.
		 * 
		 * @param vX
		 *            horizontal movement velocity
		 * @param vY
		 *            vertical movement velocity
		 */
		public void TD_onFling(float vX, float vY);

		/**
		 * This has no special contract or ordering.
		 * 
		 * @param x
		 *            in coordinates within the view which is touched
		 * @param y
		 *            in coordinates within the view which is touched
		 */
		public void TD_upAt(int x, int y);

		/**
		 * Method is called when the scrolling has stopped.
		 */
		public void TD_onIdle();

		/**
		 * Method is called when the touch was held down for the long press timeout.
		 * 
		 * @return true if the long click was consumed
		 */
		public boolean TD_longClickAt(int x, int y);
	}

	public void stop();

	public void setDynamics(Dynamics dynamics);

	public void setScrollAlways(boolean b);

	/**
	 * Returns true when the event was consumed. TouchDetector always returns true.
	 */
	public boolean onTouch(View v, MotionEvent event);

	/**
	 * finalX is a scroll position in the dynamics' coordinates. Both limits are pinned to it, so
	 * the animation settles there.
	 */
	public void snapTo(int finalX);

	/**
	 * Returns true while the scroll animation is still running, so the caller should request
	 * another frame.
	 */
	public boolean computeScrollOffset();
}
